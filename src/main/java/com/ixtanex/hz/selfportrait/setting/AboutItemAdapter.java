/*
 * Supplies the rows of an about-screen list, each an icon beside a label. The rows come from two
 * parallel resource arrays kept in the same order, and a row's position picks the entry from both.
 */
package com.ixtanex.hz.selfportrait.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.AppConfig;
import com.ixtanex.hz.selfportrait.R;

public class AboutItemAdapter extends BaseAdapter {
     /**
      * Icons and labels pair up by index, so both arrays must keep the same length and order;
      * getCount reads only this one.
      */
     private int[] iconRes = {
         R.drawable.icn_email,
         R.drawable.icn_web,
         R.drawable.sina
         
     }; 
     private int[] txtRes = {
       R.string.email_about,
       R.string.web_about,
       R.string.self_about  
     };
     
    @Override
    public int getCount() {
        return iconRes.length;
    }

    @Override
    public Object getItem(int positon) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int positon, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused; inflation goes
        // through the application context held by AppConfig.
        View view = LayoutInflater.from(AppConfig.getInstance().appContext).inflate(R.layout.about_list_item, null);
		ImageView iconImage = (ImageView) view.findViewById(R.id.logo_image);
		iconImage.setImageResource(iconRes[positon]);
		TextView txt = (TextView) view.findViewById(R.id.logo_txt); 
		txt.setText(AppConfig.getInstance().appContext.getString(txtRes[positon]));
		return view;
    }

}
