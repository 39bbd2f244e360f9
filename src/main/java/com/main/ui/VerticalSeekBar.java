/*
 * Builds a vertical slider inside a given container. It inflates a pointer and a touch area,
 * scales the pointer image to the container's width, and moves the pointer by setting its top
 * margin. When touch is enabled, dragging moves the pointer. setProgress maps 0 to 100 onto the
 * free height, and release clears the views and recycles the bitmap.
 */
package com.main.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import info.mlap.wificamera.R;

import java.io.IOException;
import java.io.InputStream;

public class VerticalSeekBar {
	private LinearLayout	pointer = null;
	private Button	touchArea = null;
	private BitmapDrawable pointerDrawable = null;
	private ViewGroup containerView = null;
	private int position = 0;
	private int maxOffset = 0;
	/**
	 * The container must already be laid out, because its width and height size the pointer and
	 * fix maxOffset here. A container of zero width gives a pointer of zero size.
	 */
	public VerticalSeekBar(Context context, ViewGroup container, int pointerRes, boolean useTouch){
		containerView = container;
		View seekBar = LayoutInflater.from(context).inflate(R.layout.style_vertical_seekbar, null);
		containerView.addView(seekBar);		

		try (InputStream in = context.getResources().openRawResource(pointerRes)) {
			pointerDrawable = new BitmapDrawable(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		pointer = (LinearLayout)seekBar.findViewById(R.id.vertical_seekbar_style_pointer);
		// Scales the image to the container's width and keeps its aspect. A 40x20 image in an
		// 80-wide container gives a ratio of 2 and an 80x40 pointer.
		float ratio = (float)container.getWidth() / pointerDrawable.getIntrinsicWidth();
		ViewGroup.LayoutParams lp = pointer.getLayoutParams();
		lp.width = container.getWidth();
		lp.height = (int)(ratio * pointerDrawable.getIntrinsicHeight());
		pointer.setBackgroundDrawable(pointerDrawable);
		pointer.setLayoutParams(lp);
		
		maxOffset = containerView.getHeight() - lp.height;
				
		touchArea = (Button)seekBar.findViewById(R.id.vertical_seekbar_style_touch_area);
		if(useTouch == true){
			touchArea.setOnTouchListener(new View.OnTouchListener(){
			     public boolean onTouch(View v, MotionEvent event) {
			            // Down and move events both reposition the pointer, so it follows the
			            // finger, and the touch point becomes the pointer's centre. With a
			            // 400-high container and a 40-high pointer, y 200 gives margin 180 and y
			            // 390 clamps to 360.
			            if(event.getAction() == MotionEvent.ACTION_DOWN||event.getAction() == MotionEvent.ACTION_MOVE){
			            	float location = event.getY();
			            	float realPosition = 0;
			            	// keep the pointer fully inside the container
			            	if(location < pointer.getHeight()/2)
			            		realPosition = 0;
			            	else if(location > containerView.getHeight() - pointer.getHeight()/2)
			            		realPosition = containerView.getHeight() - pointer.getHeight();
			            	else
			            		realPosition = location - pointer.getHeight()/2;
			                position = (int)realPosition;
							MarginLayoutParams mlp = new MarginLayoutParams(pointer.getLayoutParams());  
					        mlp.setMargins(0, (int)realPosition, 0, 0);  
					        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mlp);  
					        pointer.setLayoutParams(rlp);
			            }
			            if(event.getAction() == MotionEvent.ACTION_UP){

			            }
			            if(touchListener != null)
			            	touchListener.onTouch(v, event);
			       // Returning false leaves the event unconsumed, so the Button's own touch
			       // handling still runs.
			       return false;
			    }        
			});	
		}
	}
	private OnTouchListener touchListener = null;
	public void release(){
		pointer.setBackgroundDrawable(null);
		pointer = null;
		touchArea.setOnTouchListener(null);
		touchArea = null;
		pointerDrawable.setCallback(null);
		pointerDrawable.getBitmap().recycle();
		pointerDrawable = null;
		containerView = null;
	}
	public void setProgress(int progress){
		// Maps a percentage onto the free travel: with maxOffset 360, progress 50 sets the top
		// margin to 180. Multiplying before dividing keeps small percentages from rounding to
		// zero.
		int realPosition = maxOffset * progress / 100;
		MarginLayoutParams mlp = new MarginLayoutParams(pointer.getLayoutParams());  
        mlp.setMargins(0, realPosition, 0, 0);  
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mlp);  
        pointer.setLayoutParams(rlp);
        position = realPosition;	
	}
}
