/*
 * Draws check rows whose labels come from string resources and whose ticked state is decided by
 * matching text. A screen code fixed at construction picks the rule: code 1 ticks the one row
 * equal to smartShutItem, and any other code ticks rows whose text is in txtList. Under code 0 the
 * text is first prefixed with one of two strings chosen by isHate. Callers change the selection
 * through the two setters, which refresh the rows.
 */
package com.ixtanex.hz.selfportrait.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanex.hz.selfportrait.R;

import java.util.List;

public class SettingCheckItemAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Context mContext;
    private List<String> txtList;
    private int[] checkTxtRes;
    boolean isHate;
    /**
     * Starts empty until setSmartShutItem supplies the chosen row's text.
     */
    private String smartShutItem = "";
    private int currScreen;
    public SettingCheckItemAdapter(Context c, List<String> res, int[] resTxt, boolean isHate, int currScreen) {
    	inflater = LayoutInflater.from(c);
    	mContext = c;
    	txtList = res;
    	checkTxtRes = resTxt;
    	this.isHate = isHate;
    	this.currScreen = currScreen;
    }
	@Override
    public int getCount() {
        return checkTxtRes.length;
    }

    @Override
    public Object getItem(int positon) {
        // Returns the position itself, boxed, not any row data.
        return positon;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int positon, View convertView, ViewGroup viewGroup) {
        CheckViewHolder holder;
        if (convertView == null) {
            holder = new CheckViewHolder();
            convertView = inflater.inflate(R.layout.setting_radio_item, null);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.check_image);
            holder.checkTxt = (TextView) convertView.findViewById(R.id.check_txt);
            holder.isHate = isHate;
            holder.mScreen = currScreen;
            convertView.setTag(holder);
        } else {
            holder = (CheckViewHolder) convertView.getTag();
        }
        String msg = (String) mContext.getText(checkTxtRes[positon]);
        // The label shows the plain text, and the prefixed form built next is used only for
        // matching. For example, with code 0 and isHate false, a row with text T is ticked only if
        // txtList holds the self_like_msg4 string followed by T.
        holder.checkTxt.setText(msg);
        if(holder.mScreen == 0) {
       if(holder.isHate)
       	msg = mContext.getString(R.string.self_like_msg5) + msg; 
       else 
       	msg = mContext.getString(R.string.self_like_msg4) + msg; 
        }
        if(holder.mScreen == 1) {
        	if(smartShutItem.equals(msg))
            	holder.checkImage.setImageResource(R.drawable.choice_box_pressed);
            else 
            	holder.checkImage.setImageResource(R.drawable.choice_box_normal);
        } else {
        if(txtList.contains(msg))
        	holder.checkImage.setImageResource(R.drawable.choice_box_pressed);
        else 
        	holder.checkImage.setImageResource(R.drawable.choice_box_normal);
        }
        return convertView;
    }

    public void setSmartShutItem(String smartShutItem) {
		this.smartShutItem = smartShutItem;
		notifyDataSetChanged();
	}

	public void setCheckIcon(List<String> res) {
    	// Replaces the list reference rather than copying it, so later changes to the caller's
    	// list show on the next refresh.
    	txtList = res;
    	notifyDataSetChanged();
    }

    public class CheckViewHolder {
        ImageView checkImage;
        TextView checkTxt;
        boolean isHate;
        int mScreen;
    }

}
