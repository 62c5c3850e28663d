/*
 * Icon set for Iconify: two font glyphs, each looked up by a key made from its constant name.
 */
package com.evbeno.framework.icon;

import com.joanzapata.iconify.Icon;

/**
 * fontawesome-webfont.ttf 中用到的图标
 */
public enum FontawesomeWebFontModuleIcons implements Icon {
    icon_circle('\uf111'),
    icon_circle_blank('\uf10c');

    private final char character;

    FontawesomeWebFontModuleIcons(char character) {
        this.character = character;
    }

    @Override
    public String key() {
        // Underscores become hyphens, so icon_circle_blank gives the key "icon-circle-blank".
        return name().replace('_', '-');
    }

    @Override
    public char character() {
        return character;
    }
}
