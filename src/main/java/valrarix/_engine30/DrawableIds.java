/*
 * Named drawable ids, held as int compile-time constants in a final class that has only static
 * fields.
 */
package valrarix._engine30;

public final class DrawableIds {
    /**
     * Java copies each constant's value into every class that reads it, so a changed number takes
     * effect only once those classes are recompiled.
     */
    public static final int color_picker_frame = 2130837504;
    public static final int color_picker_hues = 2130837505;
    public static final int color_picker_saturation = 2130837506;
    public static final int color_picker_saturation_bg = 2130837507;
    public static final int color_picker_value = 2130837508;
    public static final int fifty_percent_black = 2130837509;
    public static final int listpreferencewithicon_listitem_highlight = 2130837511;
    public static final int preferencecolor_swatch = 2130837513;
    public static final int twentyfive_percent_black = 2130837515;
    public static final int white_dot = 2130837516;
}
