/*
 * Click handler that builds a market: details link from the activity's appPackage and starts a
 * view intent through that activity.
 */
package valrarix._engine30;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the store page of the activity's app. */
public class UpgradeClickListener implements View.OnClickListener
{
	final UpsellActivity activity;
	
	public UpgradeClickListener( UpsellActivity activity )
	{
		this.activity = activity;
	}
	
	public void onClick( View v )
	{
		activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + activity.appPackage ) ) );
	}
}
