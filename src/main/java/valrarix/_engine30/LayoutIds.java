/*
 * Named layout ids, held as int constants in the same way as the drawable ids. The values rise by
 * one from the first entry to the last.
 */
package valrarix._engine30;

public final class LayoutIds {
    public static final int baseappwidget_configurationactivity = 2130903040;
    public static final int color_picker = 2130903041;
    public static final int howto = 2130903042;
    public static final int howto_landscape = 2130903043;
    public static final int howto_nook = 2130903044;    
    public static final int howto_nosupport = 2130903045;
    public static final int listpreferencewithicon_listitem = 2130903046;
    /**
     * The listpreferencewithicon and preferencecolor entries each come as a plain id plus a 23
     * variant. Each is a separate id, and the caller picks which one to use.
     */
    public static final int listpreferencewithicon_listitem_23 = 2130903047;
    public static final int listpreferencewithicon_widget = 2130903048;
    public static final int listpreferencewithicon_widget_23 = 2130903049;
    public static final int preferencecolor_layout = 2130903050;
    /**
     * This name has no underscore before 23, unlike the other variant names, so refer to it
     * exactly as spelled.
     */
    public static final int preferencecolor_layout23 = 2130903051;
    public static final int preferencecolor_widget = 2130903052;
    public static final int preferencecolor_widget_23 = 2130903053;
    public static final int ringtone_preview_dialog = 2130903054;
    public static final int testactivitylayout = 2130903055;
    public static final int upsell = 2130903056;
    public static final int upsell_landscape = 2130903057;
    public static final int value_slider = 2130903058;
}
