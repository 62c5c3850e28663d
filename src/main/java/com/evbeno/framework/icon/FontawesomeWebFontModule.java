/*
 * Describes an icon font for Iconify: the TTF asset path and the icons, taken from the
 * FontawesomeWebFontModuleIcons values.
 */
package com.evbeno.framework.icon;

import com.joanzapata.iconify.Icon;
import com.joanzapata.iconify.IconFontDescriptor;

public class FontawesomeWebFontModule implements IconFontDescriptor {
    @Override
    public String ttfFileName() {
        return "iconify/fontawesome-webfont.ttf";
    }

    @Override
    public Icon[] characters() {
        return FontawesomeWebFontModuleIcons.values();
    }
}
