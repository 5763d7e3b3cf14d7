/*
 * Fills the package name, description and five bullet strings of the shared upsell screen from
 * this app's resources, setting them before calling the base onCreate.
 */
package valrarix.fire_free;

import android.os.Bundle;

public class UpsellActivity extends valrarix._engine30.UpsellActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		appPackage = "valrarix.fire";
		
		description = getBaseContext().getString(R.string.upsell_text1);
		
		bullet1 = getBaseContext().getString(R.string.upsell_text2);
		bullet2 = getBaseContext().getString(R.string.upsell_text3);
		bullet3 = getBaseContext().getString(R.string.upsell_text4);
		bullet4 = getBaseContext().getString(R.string.upsell_text5);
		bullet5 = getBaseContext().getString(R.string.upsell_text6);
		
		super.onCreate(savedInstanceState);
	}
}
