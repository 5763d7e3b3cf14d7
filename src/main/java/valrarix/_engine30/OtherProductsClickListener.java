package valrarix._engine30;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/** Opens the store's search for the maker's products; the maker is the first part of appPackage. */
public class OtherProductsClickListener implements View.OnClickListener
{
	final UpsellActivity activity;
	
	public OtherProductsClickListener( UpsellActivity activity )
	{
		this.activity = activity;
	}
	
	public void onClick( View v )
	{
		String publisher = activity.appPackage.split( "\\." )[0];
		activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://search?q=pub:" + publisher ) ) );
	}
}
