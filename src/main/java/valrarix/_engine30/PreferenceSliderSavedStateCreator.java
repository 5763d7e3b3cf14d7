/*
 * Same pattern as the color creator, but for PreferenceSlider.SavedState. createFromParcel and
 * newArray delegate to createSavedState and newSavedStateArray.
 */
package valrarix._engine30;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved State Creator for the PreferenceSlider Preference
 */
class PreferenceSliderSavedStateCreator implements Parcelable.Creator<PreferenceSlider.SavedState> {
    public PreferenceSlider.SavedState createSavedState(Parcel in) {
        // The reading order comes from the SavedState constructor, so it must match whatever wrote
        // the Parcel.
        return new PreferenceSlider.SavedState(in);
    }

    public PreferenceSlider.SavedState[] newSavedStateArray(int size) {
        // Returns an array filled with nulls. A negative size throws.
        return new PreferenceSlider.SavedState[size];
    }

    @Override
    public PreferenceSlider.SavedState createFromParcel(Parcel in) {
        return createSavedState(in);
    }

    @Override
    public PreferenceSlider.SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }
}
