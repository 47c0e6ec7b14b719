/*
 * Asset paths of the bundled font files, which callers pass to Typeface.createFromAsset.
 */
package my.altetia.altetia.utils;

public class CustomTypeface {
    public static String FONT_REGULAR = "fonts/Sofia_Pro_Regular.otf";
    public static String FONT_ITALIC = "fonts/Sofia_Pro_Italic.otf";
    public static String FONT_BOLD = "fonts/Sofia_Pro_Bold.otf";
    public static String FONT_MEDIUM = "fonts/Sofia_Pro_Medium.otf";

    public static String FONT_HERO = "fonts/Hero.otf";
}
