/*
 * Pairs int arrays of attribute ids with index constants. Each index constant names a position in
 * the array whose name it starts with, and every index lies within that array's length.
 */
package valrarix._engine30;

public final class StyleableIds {
    public static final int ListPreferenceWithIcon_prefix = 0;
    /**
     * These constants are listed by name, not by index. For preferenceCheckBoxList, entries is 0,
     * entryValues 1, defaultSelection 2, separator 3, minSelection 4, minSelectionText 5 and
     * minSelection1Text 6.
     */
    public static final int preferenceCheckBoxList_defaultSelection = 2;
    public static final int preferenceCheckBoxList_entries = 0;
    public static final int preferenceCheckBoxList_entryValues = 1;
    public static final int preferenceCheckBoxList_minSelection = 4;    
    public static final int preferenceCheckBoxList_minSelection1Text = 6;
    public static final int preferenceCheckBoxList_minSelectionText = 5;
    public static final int preferenceCheckBoxList_separator = 3;
    public static final int preferenceColor_icon = 0;
    public static final int preferenceSaveLoad_cancelText = 5;
    public static final int preferenceSaveLoad_emptyText = 2;
    public static final int preferenceSaveLoad_loadText = 4;
    public static final int preferenceSaveLoad_savePrefs = 1;
    public static final int preferenceSaveLoad_saveSlots = 0;
    public static final int preferenceSaveLoad_saveText = 3;    
    public static final int preferenceSlider_max = 1;
    public static final int preferenceSlider_maxLabel = 3;
    public static final int preferenceSlider_min = 0;
    public static final int preferenceSlider_minLabel = 2;
    public static final int[] ListPreferenceWithIcon = {2130771969};
    /**
     * Has seven entries, matching indexes 0 to 6 above. A new attribute goes at the end and gets
     * the next index.
     */
    public static final int[] preferenceCheckBoxList = {2130771970, 2130771971, 2130771972, 2130771973, 2130771974,
            2130771975, 2130771976};
    public static final int[] preferenceSaveLoad = {2130771977, 2130771978, 2130771979, 2130771980, 2130771981,
            2130771982};
    /**
     * Has four entries: min at 0, max at 1, minLabel at 2 and maxLabel at 3.
     */
    public static final int[] preferenceSlider = {2130771983, 2130771984, 2130771985, 2130771986};
    /**
     * Has a single entry, reached through preferenceColor_icon at index 0.
     */
    public static final int[] preferenceColor = {2130771968};
}
