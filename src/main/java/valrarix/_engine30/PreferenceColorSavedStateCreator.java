/*
 * Rebuilds PreferenceColor.SavedState objects for the Parcelable machinery. The two Creator
 * overrides only forward to the public helpers, which build one state from a Parcel or an empty
 * array.
 */
package valrarix._engine30;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Saved State Creator for the PreferenceColor Preference
 */
class PreferenceColorSavedStateCreator implements Parcelable.Creator<PreferenceColor.SavedState> {
    public PreferenceColor.SavedState createSavedState(Parcel in) {
        // The SavedState constructor decides what is read from the Parcel and in what order.
        return new PreferenceColor.SavedState(in);
    }

    public PreferenceColor.SavedState[] newSavedStateArray(int size) {
        // Returns an array of nulls of the given length. A negative size throws
        // NegativeArraySizeException.
        return new PreferenceColor.SavedState[size];
    }

    @Override
    public PreferenceColor.SavedState createFromParcel(Parcel in) {
        return createSavedState(in);
    }

    @Override
    public PreferenceColor.SavedState[] newArray(int size) {
        return newSavedStateArray(size);
    }
}
