/*
 * A ListPreference that shows an icon for the current value in its row and an icon beside each
 * choice in its dialog. The constructor reads the prefix attribute and sets the widget layout.
 * onBindView then fills the icon for the current value. onPrepareDialogBuilder swaps in the icon
 * adapter and saves a choice as soon as it is tapped. bindIcon is package-visible, so other
 * classes in this package can use the same lookup.
 */
package valrarix._engine30;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A ListPreference whose choices each show an icon: the drawable named by the prefix attribute plus the value.
 */
public class ListPreferenceWithIcon extends ListPreference {
    ColorStateList tintList;
    private final String prefix;

    public ListPreferenceWithIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ListPreferenceWithIcon);
        prefix = a.getString(StyleableIds.ListPreferenceWithIcon_prefix);
        // The TypedArray is recycled once prefix has been read, because it is not used again.
        a.recycle();
        setWidgetLayoutResource(LayoutIds.listpreferencewithicon_widget);
    }

    void bindIcon(String value, ImageView icon) {
        Context context = getContext();
        // The drawable is found by name at run time. For example, prefix "icon_" and value "2"
        // look up icon_2; getIdentifier returns 0 when no drawable has that name.
        icon.setImageResource(context.getResources().getIdentifier(prefix + value, "drawable", context.getPackageName()));
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Before any value is set, getValue may return null, and string concatenation then looks
        // up a name ending in "null".
        bindIcon(getValue(), (ImageView)view.findViewById(ViewIds.listpreference_icon));
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        builder.setAdapter(new ListPreferenceWithIconAdapter(this), (dialog, which) -> {
            String value = getEntryValues()[which].toString();
            // The value is stored only if the change listener accepts it.
            if (callChangeListener(value)) {
                setValue(value);
            }
        });
        // Removes the OK button, since tapping a row already applies the choice.
        builder.setPositiveButton(null, null);
    }
}
