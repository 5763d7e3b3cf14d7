/*
 * Shows a list preference's choices as list rows with a label and an icon, and highlights the row
 * whose value matches the preference's current value. getCount and getEntry read the entries
 * (labels), while getItem reads the entry values, so both arrays are indexed by the same position.
 * getView inflates or reuses a row, fills in its text and colors, and passes the icon view to the
 * preference's bindIcon.
 */
package valrarix._engine30;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListPreferenceWithIconAdapter extends BaseAdapter {
    final ListPreferenceWithIcon preference;

    protected ListPreferenceWithIconAdapter(ListPreferenceWithIcon preference) {
        super();
        this.preference = preference;
    }

    public Object getEntry(int position)
    {
    	return preference.getEntries()[position];
    }

    @Override
    public int getCount() {
        return preference.getEntries().length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the stored value, not the label. getCount counts entries, so if the entry values
        // array is shorter, positions past its end throw an out-of-bounds exception.
        return preference.getEntryValues()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout view;
        
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)preference.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            
            // API 10 and lower get their own row layout. Both layouts need the text and icon view
            // ids that are looked up below.
            if(Build.VERSION.SDK_INT <= 10){
            	view = (LinearLayout)inflater.inflate(LayoutIds.listpreferencewithicon_listitem_23, null);
            }
            else{
            	view = (LinearLayout)inflater.inflate(LayoutIds.listpreferencewithicon_listitem, null);
            }

            TextView text = (TextView)view.findViewById(ViewIds.listpreferencewithicon_listitem_text);
            
            // Saves the text view's default color list on the preference. Reused rows are never
            // inflated here, so they rely on this saved value to restore unselected text.
            preference.tintList = text.getTextColors();
            
        } else {
            view = (LinearLayout)convertView;
        }

        TextView text = (TextView)view.findViewById(ViewIds.listpreferencewithicon_listitem_text);
        
        String value = (String)getItem(position);
        String name = (String)getEntry(position);
        
        // TextUtils.equals also matches two nulls, so an entry whose value is null is highlighted
        // when the preference has no value.
        if (TextUtils.equals(value, preference.getValue())) {
        	if(Build.VERSION.SDK_INT <= 15){
                view.setBackgroundDrawable(preference.getContext().getResources().getDrawable(DrawableIds.listpreferencewithicon_listitem_highlight));
        	}
        	else{
        		view.setBackground(preference.getContext().getResources().getDrawable(DrawableIds.listpreferencewithicon_listitem_highlight));
        	}
            text.setTextColor(Color.BLACK);
        } else {
           	if(Build.VERSION.SDK_INT <= 15){
        		view.setBackgroundDrawable(null);
        	}
        	else{
        		view.setBackground(null);
        	}
            text.setTextColor(preference.tintList);
        }

        text.setText(name);
        
        ImageView icon = (ImageView)view.findViewById(ViewIds.listpreferencewithicon_listitem_icon);
        preference.bindIcon(value, icon);

        return view;
    }
}
