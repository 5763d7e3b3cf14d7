/*
 * Drives the how-to launcher screen and the upsell screen through the app's own activities under
 * Robolectric. assertTexts compares each listed view's text with its string resource, formatted
 * with the app name. The button tests read the next started intent from the activity shadow. A
 * subclass stands for the paid build by changing only the app name id. The upsell checks run
 * twice, once in landscape, so both layouts are covered.
 */
package valrarix.fire_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import valrarix._engine30.StringIds;
import valrarix._engine30.ViewIds;

/** The how-to (launcher) and upsell screens, driven through the app's own activities. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/** The paid build: the engine's how-to screen with isFree left false. */
	public static class PaidHowToActivity extends valrarix._engine30.HowToActivity {
		/**
		 * appNameId is set before super.onCreate runs. The paid test expects every formatted text
		 * to read "Fire Full".
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			appNameId = R.string.app_name_paid;
			super.onCreate(savedInstanceState);
		}
	}

	/**
	 * Listed in the same order as the string id arrays passed with it, because assertTexts pairs
	 * views and texts by position.
	 */
	private static final int[] HOWTO_VIEWS = { ViewIds.TextView06, ViewIds.howto_description, ViewIds.TextView02, ViewIds.TextView03, ViewIds.TextView04 };

	/**
	 * Each shown text must be non-empty and equal the resource formatted with name as its
	 * argument. Upsell passes null because its texts take no name.
	 */
	private static void assertTexts(Activity a, int[] views, int[] texts, String name) {
		for (int i = 0; i < views.length; i++) {
			String shown = ((TextView) a.findViewById(views[i])).getText().toString();
			assertTrue(shown, shown.length() > 0);
			assertEquals(a.getString(texts[i], name), shown);
		}
	}

	@Test
	public void howToShowsFreeTextsAndItsButtonsOpenPickerUpsellAndClose() {
		HowToActivity a = Robolectric.buildActivity(HowToActivity.class).setup().get();
		assertTexts(a, HOWTO_VIEWS, new int[] { StringIds.howto_title, StringIds.howto_text1, StringIds.howto_text2, StringIds.howto_text3, StringIds.howto_text4 }, "Fire");
		assertTrue(((TextView) a.findViewById(ViewIds.TextView06)).getText().toString().contains("Fire"));
		// The free build shows the upgrade button.
		assertEquals(View.VISIBLE, a.findViewById(ViewIds.button_upgrade).getVisibility());

		ShadowActivity shadow = shadowOf(a);
		// The take-me button asks the system to change the live wallpaper and names this package's
		// WallpaperService as the component.
		a.findViewById(ViewIds.button_takeme).performClick();
		Intent picker = shadow.getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName("valrarix.fire_free", "valrarix.fire_free.WallpaperService"),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		a.findViewById(ViewIds.button_upgrade).performClick();
		assertEquals(UpsellActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		a.findViewById(ViewIds.button_close).performClick();
		// Close finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void howToFallsBackToTheWallpaperListWithoutThePicker() {
		HowToActivity a = Robolectric.buildActivity(HowToActivity.class).setup().get();
		// With activity checking on, starting an intent that nothing resolves fails. Only the
		// wallpaper list is registered, so the picker intent cannot resolve and the button must
		// fall back to ACTION_LIVE_WALLPAPER_CHOOSER.
		shadowOf(a.getApplication()).checkActivities(true);
		ResolveInfo list = new ResolveInfo();
		list.activityInfo = new ActivityInfo();
		list.activityInfo.packageName = "android";
		list.activityInfo.name = "android.WallpaperList";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER), list);
		a.findViewById(ViewIds.button_takeme).performClick();
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void howToForThePaidAppThanksAndHidesUpgrade() {
		Activity a = Robolectric.buildActivity(PaidHowToActivity.class).setup().get();
		// The paid build uses the paid first text, formatted with "Fire Full", and hides the
		// upgrade button.
		assertTexts(a, HOWTO_VIEWS, new int[] { StringIds.howto_title, StringIds.howto_text1_paid, StringIds.howto_text2, StringIds.howto_text3, StringIds.howto_text4 }, "Fire Full");
		assertEquals(View.GONE, a.findViewById(ViewIds.button_upgrade).getVisibility());
	}

	@Test
	public void upsellShowsTextsAndButtonsOpenTheStore() {
		checkUpsell();
	}

	@Test
	@Config(qualifiers = "land")
	public void upsellInLandscapeShowsTextsAndButtonsOpenTheStore() {
		checkUpsell();
	}

	private static void checkUpsell() {
		UpsellActivity a = Robolectric.buildActivity(UpsellActivity.class).setup().get();
		// Six upsell texts, each compared in order with its resource string.
		assertTexts(a, new int[] { ViewIds.upsell_desc, ViewIds.upsell_bullet1, ViewIds.upsell_bullet2, ViewIds.upsell_bullet3, ViewIds.upsell_bullet4, ViewIds.upsell_bullet5 },
				new int[] { R.string.upsell_text1, R.string.upsell_text2, R.string.upsell_text3, R.string.upsell_text4, R.string.upsell_text5, R.string.upsell_text6 }, null);
		int[] buttons = { ViewIds.button_upgrade, ViewIds.button_otherproducts, ViewIds.button_web };
		String[] uris = { "market://details?id=valrarix.fire", "market://search?q=pub:valrarix", "https://play.google.com/store/apps/details?id=valrarix.fire" };
		// The buttons and URIs pair by position. Each click must start an ACTION_VIEW intent whose
		// data is exactly that URI.
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(uris[i], started.getDataString());
		}
	}
}
