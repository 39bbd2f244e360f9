/*
 * Shows one text row per name. A row is grey when the matching locked flag is true and white
 * otherwise. Rows are inflated once and then reused through a ListHolder stored as the view's tag.
 * Text size and row height are set only when a row is first inflated, from the item height given
 * to the constructor.
 */
package com.main.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mlap.wificamera.R;

import java.util.ArrayList;
import java.util.List;

public class CheckListAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	private List<String> list = null;	
	private int mItemHeight = 0;
	private int[] selected = null;	
	private ArrayList<Boolean> lockedList = null;
	/**
	 * names and locked are kept by reference. locked needs at least as many entries as names,
	 * because getView reads both lists at the same position.
	 */
	public CheckListAdapter(Context context, ArrayList<String> names, ArrayList<Boolean> locked, int itemHeight) {
		inflater = LayoutInflater.from(context);
		list = names;
		lockedList = locked;
		mItemHeight = itemHeight;
		selected = new int[list.size()];
		for(int i = 0; i < list.size(); i++)
			selected[i] = 0;
	}
	public void refresh(){
		this.notifyDataSetChanged();
	}
	public int getCount() {
		return list.size();
	}
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		ListHolder holder = null;
		if (convertView == null) {
			holder = new ListHolder();
			convertView = inflater.inflate(R.layout.style_list, null);	
			holder.text = (TextView)convertView.findViewById(R.id.list_text);	
			holder.layout = (LinearLayout)convertView.findViewById(R.id.list_layout);
			convertView.setTag(holder);		
			// Text takes a third of the row height, converted from pixels to dp. For example,
			// itemHeight 90 on a density-2 screen gives 30 px, 15 dp and size 15. Integer division
			// runs first, so 100 gives 33 px.
			float px = mItemHeight/3;
		    Resources resources = convertView.getResources();
		    DisplayMetrics metrics = resources.getDisplayMetrics();
		    float dp = px / metrics.density;
		    int textSize = (int)(dp + 0.5f);
			holder.text.setTextSize(textSize);
			holder.text.getLayoutParams().height = mItemHeight;
		}else {
			holder = (ListHolder)convertView.getTag();
		}	
		if(lockedList.get(position) == true)
			holder.text.setTextColor(Color.GRAY);
		else
			holder.text.setTextColor(Color.WHITE);
		
		holder.text.setText(list.get(position));
		return convertView;
	}
	class ListHolder {
	    public TextView text;
	    public LinearLayout layout;
	}
}
