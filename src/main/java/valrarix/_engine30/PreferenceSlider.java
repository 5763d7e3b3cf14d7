/*
 * Stores a whole number as text and edits it on a slider laid inline in the preference row. The
 * bounds and end labels come from XML attributes, with min 0 and max 10 when absent. Binding maps
 * the value onto a bar that starts at zero, and user moves map back, ask the change listener and
 * persist. Instance state carries the value so it is restored and persisted again when the screen
 * is rebuilt.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A whole number between min and max, picked on a slider and stored as its text.
 */
public class PreferenceSlider extends Preference implements SeekBar.OnSeekBarChangeListener {
    private final int min;
    private final int max;
    private final String minLabel;
    private final String maxLabel;
    private int value;
    private TextView valueLabel;

    public PreferenceSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.preferenceSlider);
        min = a.getInt(StyleableIds.preferenceSlider_min, 0);
        max = a.getInt(StyleableIds.preferenceSlider_max, 10);
        minLabel = a.getString(StyleableIds.preferenceSlider_minLabel);
        maxLabel = a.getString(StyleableIds.preferenceSlider_maxLabel);
        a.recycle();
        setLayoutResource(LayoutIds.value_slider);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the fallback is the current value, 0 before any set; the stored or
        // default text must be a decimal integer for parseInt.
        setValue(Integer.parseInt(restoreValue ? getPersistedString(String.valueOf(value)) : (String)defaultValue));
    }

    /**
     * Every assignment is persisted at once, including values from restore and from initial setup.
     */
    private void setValue(int value) {
        this.value = value;
        persistString(String.valueOf(value));
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar bar = (SeekBar)view.findViewById(ViewIds.SliderBar);
        bar.setOnSeekBarChangeListener(this);
        // The bar runs from 0 to max minus min, so with min 5 and max 15 it runs to 10 and a value
        // of 8 sits at progress 3.
        bar.setMax(max - min);
        bar.setProgress(value - min);
        ((TextView)view.findViewById(ViewIds.SliderLabelLeft)).setText(minLabel);
        ((TextView)view.findViewById(ViewIds.SliderLabelRight)).setText(maxLabel);
        // Kept so onProgressChanged can update the number without rebinding the row.
        valueLabel = (TextView)view.findViewById(ViewIds.SliderLabelCenter);
        valueLabel.setText(String.valueOf(value));
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Changes not made by the user, such as the setProgress during binding, are skipped.
        // Progress is shifted back by min, and the value and label change only if the change
        // listener accepts; the bar keeps its new position either way.
        if (fromUser && callChangeListener(String.valueOf(progress + min))) {
            setValue(progress + min);
            valueLabel.setText(String.valueOf(value));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.value = value;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Set after the superclass restore, and notifyChanged rebinds so the bar and label show
        // it.
        setValue(savedState.value);
        notifyChanged();
    }

    public static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new PreferenceSliderSavedStateCreator();
        int value;

        SavedState(Parcel in) {
            super(in);
            value = in.readInt();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }
    }
}
