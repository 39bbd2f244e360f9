/*
 * Draws two-column menu rows, with an option name on the left and its current choice in cyan on
 * the right. Options marked through markSelected are drawn cyan and the rest white, until reset or
 * clearSelections zeroes the marks. refresh must follow a change so the list redraws.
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
import android.widget.TextView;

import info.mlap.wificamera.R;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	private List<String> list = null;
	private List<String> value = null;
	private int mItemHeight = 0;
	private int[] selected = null;	
	/**
	 * names and values are paired by position, so values needs an entry for every name. The mark
	 * array is sized to names here.
	 */
	public MainMenuAdapter(Context context, ArrayList<String> names, ArrayList<String> values, int itemHeight) {
		inflater = LayoutInflater.from(context);
		list = names;
		value = values;
		mItemHeight = itemHeight;
		selected = new int[list.size()];
		for(int i = 0; i < list.size(); i++)
			selected[i] = 0;
	}
	public void refresh(){
		this.notifyDataSetChanged();
	}
	/**
	 * index must lie within the array's length from the last construction or reset, or the write
	 * throws.
	 */
	public void markSelected(int index){
		selected[index] = 1;
	}
	/**
	 * Allocates a new array at the list's current size, so it picks up a list that has grown.
	 * clearSelections only zeroes the existing length.
	 */
	public void reset(){
		selected = new int[list.size()];
		for(int i = 0; i < list.size(); i++)
			selected[i] = 0;
	}
	public void clearSelections(){
		for(int i = 0; i < list.size(); i++)
			selected[i] = 0;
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
		MainMenuHolder holder = null;
		if (convertView == null) {
			holder = new MainMenuHolder();
			convertView = inflater.inflate(R.layout.style_main_menu, null);	
			holder.optionText = (TextView)convertView.findViewById(R.id.main_menu_optionText);	
			holder.choiceText = (TextView)convertView.findViewById(R.id.main_menu_choiceText);
			convertView.setTag(holder);		
		}else {
			holder = (MainMenuHolder)convertView.getTag();
		}	
		// Sizing runs on every bind, not only on inflation. Text is a quarter of the row height in
		// dp: itemHeight 120 at density 3 gives 30 px, 10 dp and size 10. The side padding is a
		// fifth of the height, here 24 px.
		float px = mItemHeight/4;
	    Resources resources = convertView.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / metrics.density;
	    int textSize = (int)(dp + 0.5f);
		holder.optionText.setTextSize(textSize);
		holder.choiceText.setTextSize(textSize);
		holder.optionText.getLayoutParams().height = mItemHeight;
		holder.choiceText.getLayoutParams().height = mItemHeight;
		holder.optionText.setPadding(mItemHeight/5, 0, 0, 0);
		holder.choiceText.setPadding(0, 0, mItemHeight/5, 0);
		holder.choiceText.setTextColor(Color.CYAN);
		holder.optionText.setText(list.get(position));
		if(selected[position] == 1)
			holder.optionText.setTextColor(Color.CYAN);
		else
			holder.optionText.setTextColor(Color.WHITE);
		holder.choiceText.setText(value.get(position));
		return convertView;
	}
	class MainMenuHolder {
	    public TextView optionText;
	    public TextView choiceText;
	}
}
