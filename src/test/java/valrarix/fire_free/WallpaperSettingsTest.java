/*
 * Opens the wallpaper settings activity under Robolectric and checks it against the WallpaperPrefs
 * file the renderer reads. Every key must be backed by that file and seeded with the renderer's
 * defaults, and every background and hotspot choice must have its drawables. The slider, colour
 * picker and icon list are then driven through their own listeners and dialogs, and each saved
 * value is read back from the file and the row view. roundTrip parcels a preference's saved state
 * so that restoring it goes through the same path as a real activity restart.
 */
package valrarix.fire_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import valrarix._engine30.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {
	/**
	 * Every preference key the settings screen must show.
	 */
	private static final String[] KEYS = { "pref_background", "pref_usecustombg", "pref_custombg", "pref_cameraspeed",
			"pref_flamedensity", "pref_flamenoise", "pref_hotspot", "pref_usecolorshift", "pref_startcolor",
			"pref_destcolor", "pref_leftstartcolor", "pref_leftdestcolor", "pref_rightstartcolor",
			"pref_rightdestcolor", "pref_heatdistortion", "pref_useflameburst" };

	private WallpaperSettings settings;
	private SharedPreferences prefs;

	@Before
	public void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WallpaperSettings.class);
		// setup() runs the activity through create, start and resume before any preference is
		// looked up.
		settings = Robolectric.buildActivity(WallpaperSettings.class, intent).setup().get();
		prefs = settings.getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
	}

	@Test
	public void showsEveryKeyOverWallpaperPrefsWithTheRenderersDefaults() {
		for (String key : KEYS) {
			// Each preference must read and write WallpaperPrefs instead of the app's default
			// preferences.
			assertSame(key, prefs, settings.findPreference(key).getSharedPreferences());
		}
		// Opening the screen already wrote the defaults: a flame density of "5" and the start
		// colour from its resource.
		assertEquals("5", prefs.getString("pref_flamedensity", null));
		assertEquals(settings.getString(R.string.pref_startcolor_def), prefs.getString("pref_startcolor", null));
		// every choice has its textures (named as the value) and its icon
		for (String value : settings.getResources().getStringArray(R.array.background_values)) {
			assertDrawables(value, "icon_" + value);
		}
		for (String value : settings.getResources().getStringArray(R.array.hotspot_values)) {
			// Each hotspot value needs three textures, named as the value plus 1, 3 and 4, and an
			// icon.
			assertDrawables(value + "1", value + "3", value + "4", "icon_" + value);
		}
	}

	@Test
	public void sliderSavesKeepsAndShowsItsValue() {
		Preference slider = settings.findPreference("pref_flamedensity");
		View row = slider.getView(null, settings.getListView());
		SeekBar bar = row.findViewById(ViewIds.SliderBar);
		// The slider runs from 0 to 10 and starts at the saved default of 5.
		assertEquals(10, bar.getMax());
		assertEquals(5, bar.getProgress());
		assertEquals("Sparse", text(row, ViewIds.SliderLabelLeft));
		assertEquals("Dense", text(row, ViewIds.SliderLabelRight));

		// Calls the listener as a user drag to 8 would. The value is saved as the string "8", and
		// the centre label shows it.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 8, true);
		assertEquals("8", prefs.getString("pref_flamedensity", null));
		assertEquals("8", text(row, ViewIds.SliderLabelCenter));

		// State is saved at 8, then the slider moves to 2. Restoring must bring back 8 in both the
		// file and the row.
		Bundle state = roundTrip(slider);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 2, true);
		slider.restoreHierarchyState(state);
		assertEquals("8", prefs.getString("pref_flamedensity", null));
		assertEquals("8", text(slider.getView(null, settings.getListView()), ViewIds.SliderLabelCenter));
	}

	@Test
	public void colorPickerKeepsThePickAcrossASavedStateThenSavesAndShowsIt() {
		Preference color = settings.findPreference("pref_startcolor");
		color.performClick(settings.getPreferenceScreen());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(ViewIds.hue)).setProgress(120);
		((SeekBar) dialog.findViewById(ViewIds.saturation)).setProgress(100);
		((SeekBar) dialog.findViewById(ViewIds.value)).setProgress(100);
		// The saved state is taken while the dialog is open with the unsaved pick. Cancelling must
		// leave the stored default untouched.
		Bundle state = roundTrip(color);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dialog's posted work run before the file is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.pref_startcolor_def), prefs.getString("pref_startcolor", null));

		// Restoring reopens the dialog with the pick. Confirming saves it as red, green, blue and
		// alpha floats, and the row's swatch shows Color.GREEN.
		color.restoreHierarchyState(state);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0.0 1.0 0.0 1.0", prefs.getString("pref_startcolor", null));
		View swatch = color.getView(null, settings.getListView()).findViewById(ViewIds.swatch);
		assertEquals(Color.GREEN, ((ColorDrawable) swatch.getBackground()).getColor());
	}

	@Test
	public void iconListShowsEachChoiceWithItsIconAndSavesThePick() {
		Preference hotspot = settings.findPreference("pref_hotspot");
		hotspot.performClick(settings.getPreferenceScreen());
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Item 1 of the list must show the Torch label and the torch icon.
		View torch = list.getAdapter().getView(1, null, list);
		assertEquals("Torch", text(torch, ViewIds.listpreferencewithicon_listitem_text));
		assertEquals(R.drawable.icon_hotspot_torch, iconOf(torch, ViewIds.listpreferencewithicon_listitem_icon));

		// Clicking the item saves its value, and the preference row then shows the same icon.
		shadowOf(list).performItemClick(1);
		assertEquals("hotspot_torch", prefs.getString("pref_hotspot", null));
		View row = hotspot.getView(null, settings.getListView());
		assertEquals(R.drawable.icon_hotspot_torch, iconOf(row, ViewIds.listpreference_icon));
	}

	private void assertDrawables(String... names) {
		for (String name : names) {
			// getIdentifier returns 0 when no drawable has that name, so the name itself is the
			// failure message.
			assertNotEquals(name, 0, settings.getResources().getIdentifier(name, "drawable", settings.getPackageName()));
		}
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static int iconOf(View view, int id) {
		// Reads, through the drawable's shadow, the resource id the drawable was created from.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The preference's saved state, written to a Parcel and read back through its CREATOR. */
	private static Bundle roundTrip(Preference preference) {
		Bundle state = new Bundle();
		preference.saveHierarchyState(state);
		Parcel parcel = Parcel.obtain();
		// Writing the bundle to a parcel and reading it back sends each saved state through its
		// writeToParcel and CREATOR, not just a copy held in memory.
		parcel.writeBundle(state);
		// Rewinds the parcel so readBundle starts at the first byte written.
		parcel.setDataPosition(0);
		// The preference's class loader is passed so its own saved-state classes can be found
		// while reading.
		Bundle restored = parcel.readBundle(preference.getClass().getClassLoader());
		parcel.recycle();
		return restored;
	}
}
