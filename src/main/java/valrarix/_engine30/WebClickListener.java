package valrarix._engine30;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the store page of the activity's app in a browser. */
public class WebClickListener implements View.OnClickListener
{
	final UpsellActivity activity;
	
	public WebClickListener( UpsellActivity activity )
	{
		this.activity = activity;
	}
	
	public void onClick( View v )
	{
		activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=" + activity.appPackage ) ) );
	}
}
