/*
 * Sets the package name, free flag and app name resource for the shared how-to screen before the
 * base onCreate runs.
 */
package valrarix.fire_free;

import android.os.Bundle;

public class HowToActivity extends valrarix._engine30.HowToActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	appPackage = "valrarix.fire";
    	isFree = true;
    	
    	if (isFree) {
    		appNameId = R.string.app_name;
    	} else {
    		appNameId = R.string.app_name_paid;
    	}
        super.onCreate(savedInstanceState);
    }
}
