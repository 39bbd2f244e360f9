/*
 * Single-choice list: each row shows a value beside a dot drawn from one of two shared bitmaps,
 * selected or unselected. select marks exactly one row and refresh redraws the list.
 * recycleDrawables frees both bitmaps, so it belongs after the list stops drawing rows.
 */
package com.main.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mlap.wificamera.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SubMenuAdapter extends BaseAdapter{
	private LayoutInflater inflater = null;
	private List<String> list = null;
	private int mItemHeight = 0;
	private int[] selected = null;	
	private BitmapDrawable selectedPoint = null;
	private BitmapDrawable unselectedPoint = null;
	public SubMenuAdapter(Context context, ArrayList<String> values, int itemHeight) {
		inflater = LayoutInflater.from(context);
		list = values;
		mItemHeight = itemHeight;
		selected = new int[list.size()];
		for(int i = 0; i < list.size(); i++)
			selected[i] = 0;
		
		// Both bitmaps are decoded once and shared by every row. Try-with-resources closes both
		// streams whether or not decoding throws.
		Resources r = context.getResources();
		try (InputStream select = r.openRawResource(R.drawable.remote_shutter_setting_select);
				InputStream unselect = r.openRawResource(R.drawable.remote_shutter_setting_unselect)) {
			selectedPoint = new BitmapDrawable(r, select);
			unselectedPoint = new BitmapDrawable(r, unselect);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clearing each callback detaches the drawable from the views it was drawn on before its
	 * bitmap is recycled. After this, getView sets a null background.
	 */
	public void recycleDrawables(){
		selectedPoint.setCallback(null);
		selectedPoint.getBitmap().recycle();
		selectedPoint = null;
		unselectedPoint.setCallback(null);
		unselectedPoint.getBitmap().recycle();
		unselectedPoint = null;		
	}
	/**
	 * Builds a new all-zero array at the current list size and sets only index to 1, so any
	 * earlier choice is dropped. An index outside the list throws.
	 */
	public void select(int index){
		selected = new int[list.size()];
		for(int i = 0; i < list.size(); i++)
			selected[i] = 0;
		selected[index] = 1;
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
		SubMenuHolder holder = null;
		if (convertView == null) {
			holder = new SubMenuHolder();
			convertView = inflater.inflate(R.layout.style_sub_menu, null);	
			holder.choiceText = (TextView)convertView.findViewById(R.id.sub_menu_choiceText);
			holder.pointView = (LinearLayout)convertView.findViewById(R.id.sub_menu_selectPoint);
			convertView.setTag(holder);		
		}else {
			holder = (SubMenuHolder)convertView.getTag();
		}	
		// Text is a third of the row height in dp. For example, itemHeight 96 at density 2 gives
		// 32 px, 16 dp and size 16.
		float px = mItemHeight/3;
	    Resources resources = convertView.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / metrics.density;
	    int textSize = (int)(dp + 0.5f);
	    holder.choiceText.setTextSize(textSize);
		holder.choiceText.getLayoutParams().height = mItemHeight;
		holder.choiceText.setText(list.get(position));
		
		if(selected[position] == 1)
			holder.pointView.setBackgroundDrawable(selectedPoint);
		else
			holder.pointView.setBackgroundDrawable(unselectedPoint);
		return convertView;
	}
	class SubMenuHolder {
	    public TextView choiceText;
	    public LinearLayout pointView;
	}
}
