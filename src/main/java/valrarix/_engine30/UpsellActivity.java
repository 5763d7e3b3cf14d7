/*
 * Shows a promotion screen with three buttons, a description and five bullet lines. Subclasses
 * replace the protected strings before onCreate reads them. onCreate picks the portrait or
 * landscape layout from the current orientation, wires each button to its own listener and copies
 * the strings into the text views.
 */
package valrarix._engine30;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class UpsellActivity extends Activity
{
	/**
	 * Default texts. bullet5 is empty, so its line shows nothing unless a subclass fills it.
	 */
	protected String
	appPackage = "valrarix.aquarium",
	description = "default description",
	bullet1 = "default bullet1",
	bullet2 = "default bullet2",
	bullet3 = "default bullet3",
	bullet4 = "default bullet4",
	bullet5 = "";
	
	Context context;
	OtherProductsClickListener otherProductsListener;
	UpgradeClickListener upgradeListener;
	WebClickListener webListener;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		context = getBaseContext();
		
		// The no-title feature must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		
		// The layout is chosen once, at creation, so every view id looked up below must exist in
		// both layouts.
		if ( this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
		{
			setContentView( LayoutIds.upsell_landscape );
		}
		else
		{
			setContentView( LayoutIds.upsell );
		}
		
		Button otherProductsButton = this.findViewById( ViewIds.button_otherproducts );
		// Each listener is kept in a field and is given this activity.
		otherProductsListener = new OtherProductsClickListener( this );
		otherProductsButton.setOnClickListener( otherProductsListener );
		
		Button upgradeButton = this.findViewById( ViewIds.button_upgrade );
		upgradeListener = new UpgradeClickListener( this );
		upgradeButton.setOnClickListener( upgradeListener );
		
		Button webButton = this.findViewById( ViewIds.button_web );
		webListener = new WebClickListener( this );
		webButton.setOnClickListener( webListener );
		
		( (TextView) this.findViewById( ViewIds.upsell_desc ) ).setText( description );
		( (TextView) this.findViewById( ViewIds.upsell_bullet1 ) ).setText( bullet1 );
		( (TextView) this.findViewById( ViewIds.upsell_bullet2 ) ).setText( bullet2 );
		( (TextView) this.findViewById( ViewIds.upsell_bullet3 ) ).setText( bullet3 );
		( (TextView) this.findViewById( ViewIds.upsell_bullet4 ) ).setText( bullet4 );
		( (TextView) this.findViewById( ViewIds.upsell_bullet5 ) ).setText( bullet5 );
	}
}
