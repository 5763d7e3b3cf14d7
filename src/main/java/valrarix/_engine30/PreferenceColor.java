/*
 * Edits a colour preference through a dialog with hue, saturation and value sliders. The one color
 * object holds the stored colour, paints the row's swatch and preview, and is changed live as any
 * slider moves. Closing the dialog either persists its text or reloads it from storage, and
 * instance state carries the text so an unfinished choice is kept when the screen is rebuilt.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A colour picked by hue, saturation and value, stored as the text Color4 writes and parses.
 */
public class PreferenceColor extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private final Color4 color = new Color4(); // the colour shown, and picked while the dialog is open
    private SeekBar hue;
    private SeekBar saturation;
    private SeekBar value;
    private View preview;

    public PreferenceColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(LayoutIds.color_picker);
        setWidgetLayoutResource(LayoutIds.preferencecolor_widget);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the current colour's text is the fallback if nothing is stored;
        // otherwise the XML default is used and written back, so storage always holds text after
        // this.
        String text = restoreValue ? getPersistedString(color.toText()) : (String)defaultValue;
        color.parse(text, 0, 1);
        persistString(text);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        view.findViewById(ViewIds.swatch).setBackgroundColor(color.toArgb());
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        float[] hsv = new float[3];
        Color.colorToHSV(color.toArgb(), hsv);
        hue = (SeekBar)view.findViewById(ViewIds.hue);
        saturation = (SeekBar)view.findViewById(ViewIds.saturation);
        value = (SeekBar)view.findViewById(ViewIds.value);
        preview = view.findViewById(ViewIds.preview);
        // Hue goes on as degrees and saturation and value as percentages, so a value of 0.75
        // becomes progress 75.
        hue.setProgress(Math.round(hsv[0]));
        saturation.setProgress(Math.round(hsv[1] * 100));
        value.setProgress(Math.round(hsv[2] * 100));
        // Listeners are attached only after all three bars are set, because setProgress reports
        // changes and the handler would otherwise rebuild the colour from a mix of new and old
        // positions.
        hue.setOnSeekBarChangeListener(this);
        saturation.setOnSeekBarChangeListener(this);
        value.setOnSeekBarChangeListener(this);
        preview.setBackgroundColor(color.toArgb());
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // All three bars are read on every change, so it does not matter which one moved or
        // whether the user moved it.
        float[] hsv = { hue.getProgress(), saturation.getProgress() / 100.0f, value.getProgress() / 100.0f };
        // Alpha is kept from the current colour, scaled from 0 to 1 up to 0 to 255; 0.5 gives
        // 127.5, rounded to 128.
        color.setArgb(Color.HSVToColor(Math.round(color.alpha * 255), hsv));
        preview.setBackgroundColor(color.toArgb());
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        String text = color.toText();
        // The colour was already changed while picking, so a cancelled dialog or a rejected change
        // reloads the stored text, and notifyChanged repaints the swatch either way.
        if (positiveResult && callChangeListener(text)) {
            persistString(text);
        } else {
            color.parse(getPersistedString(text), 0, 1);
        }
        notifyChanged();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.color = color.toText();
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The colour is parsed before the superclass restores, which may reopen the dialog, so the
        // dialog starts from the saved choice.
        SavedState savedState = (SavedState)state;
        color.parse(savedState.color, 0, 1);
        super.onRestoreInstanceState(savedState.getSuperState());
        notifyChanged();
    }

    public static class SavedState extends BaseSavedState {
        /**
         * Found by the framework under the name CREATOR, which rebuilds a SavedState from a
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new PreferenceColorSavedStateCreator();
        String color;

        SavedState(Parcel in) {
            super(in);
            // Read after the superclass state, in the same order writeToParcel writes them.
            color = in.readString();
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(color);
        }
    }
}
