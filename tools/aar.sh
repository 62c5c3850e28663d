#!/usr/bin/env bash
# Puts the library AARs on the class paths and links the resources with Debian's aapt
# (run by Maven in generate-sources, after copy-dependencies has put the AARs in target/aars).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/assets $T/generated-sources/r
mkdir -p $T/aar-x $T/assets $T/classes $T/test-classes $T/generated-sources/r $T/tmp
cp -r src/main/assets/. $T/assets/

res_args=()
packages=()
for aar in $T/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    name=$(basename "$aar" .aar)
    x=$T/aar-x/$name
    unzip -q -o "$aar" -d "$x"
    out=$T/classes
    [ "$scope" = test ] && out=$T/test-classes
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ -d "$x/assets" ] && cp -r "$x/assets/." $T/assets/
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
        # the support appcompat and compat res clash with their androidx copies: R only
        case "$name" in
            com.android.support.appcompat-v7-*|com.android.support.support-compat-*) ;;
            *) res_args+=(-S "$x/res") ;;
        esac
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
    -S src/main/res "${res_args[@]}" -A $T/assets --extra-packages "$extra" \
    -J $T/generated-sources/r -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.ant.antdrg
EOF
