/*
 * The launcher screen: tells how to set the live wallpaper. Subclasses set appPackage, isFree and
 * appNameId before onCreate reads them. Every text may name the app through a %1$s placeholder.
 */
package valrarix._engine30;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class HowToActivity extends Activity implements View.OnClickListener
{
	protected String appPackage;
	protected boolean isFree;
	protected int appNameId;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( LayoutIds.howto );
		
		String name = getString( appNameId );
		int[] views = { ViewIds.TextView06, ViewIds.howto_description, ViewIds.TextView02, ViewIds.TextView03, ViewIds.TextView04 };
		int[] texts = { StringIds.howto_title, isFree ? StringIds.howto_text1 : StringIds.howto_text1_paid, StringIds.howto_text2, StringIds.howto_text3, StringIds.howto_text4 };
		for ( int i = 0; i < views.length; i++ )
		{
			( (TextView) findViewById( views[i] ) ).setText( getString( texts[i], name ) );
		}
		
		findViewById( ViewIds.button_takeme ).setOnClickListener( this );
		findViewById( ViewIds.button_upgrade ).setOnClickListener( this );
		findViewById( ViewIds.button_upgrade ).setVisibility( isFree ? View.VISIBLE : View.GONE );
		findViewById( ViewIds.button_close ).setOnClickListener( this );
	}
	
	public void onClick( View v )
	{
		// The wallpaper service and the upsell screen are the app's own classes, in the subclass's package.
		String classes = getClass().getPackage().getName();
		if ( v.getId() == ViewIds.button_takeme )
		{
			Intent intent = new Intent( WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER );
			intent.putExtra( WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName( this, classes + ".WallpaperService" ) );
			try
			{
				startActivity( intent );
			}
			catch ( ActivityNotFoundException e )
			{
				startActivity( new Intent( WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER ) );
			}
		}
		else if ( v.getId() == ViewIds.button_upgrade )
		{
			startActivity( new Intent().setClassName( this, classes + ".UpsellActivity" ) );
		}
		else
		{
			finish();
		}
	}
}
