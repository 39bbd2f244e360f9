/*
 * Builds a row of five labelled image buttons under a title and adds it to the given parent.
 * Option i draws with three drawables: index 3*i when idle, 3*i+1 when selected or pressed, 3*i+2
 * when locked; its label switches among a locked colour, white and grey to match. Touch listeners
 * give pressed feedback and let only one button claim pressedIndex at a time. A click records the
 * button's index and calls the listener from setItemClickListener, which reads it back through
 * getPressedIndex. select() changes selection and lock flags and repaints via refresh(); release()
 * drops views and recycles every bitmap.
 */
package com.main.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.mlap.wificamera.R;

import java.io.IOException;
import java.io.InputStream;

public class HotkeyMenu {

	/**
	 * Three drawables per option in idle, selected, locked order.
	 */
	private BitmapDrawable[] buttonDrawables = null;
	/**
	 * Per option; a locked option is disabled and drawn with its locked drawable. select()
	 * replaces the whole array.
	 */
	private boolean[] lockedFlags = null;
	private View menuView = null;
	/**
	 * Receives every touch event that a non-selected button handles, when set.
	 */
	private View.OnTouchListener touchListener = null;
	private View.OnClickListener clickListener = null;

	private LinearLayout background = null;
	private Button optionButton0 = null;
	private Button optionButton1 = null;
	private Button optionButton2 = null;
	private Button optionButton3 = null;
	private Button optionButton4 = null;
	private TextView titleText = null;
	private TextView label0 = null;
	private TextView label1 = null;
	private TextView label2 = null;
	private TextView label3 = null;
	private TextView label4 = null;

	/**
	 * The selected option; its button gives no press feedback and forwards no touches.
	 */
	private int currentIndex = -1;
	/**
	 * -1 when no button holds a press; otherwise the button that claimed ACTION_DOWN or was last
	 * clicked.
	 */
	private int pressedIndex = -1;
	/**
	 * Number of options refresh() repaints, starting from option 0.
	 */
	private int optionCount = 0;
	/**
	 * When false, labels 1 and 3 are drawn at two thirds of the label size.
	 */
	private boolean fullSizeText;

	//constructor
	
	public HotkeyMenu(Context context, ViewGroup parent, int imageIds[], String[] labels, String title,int count,int selected,int pixelSize,boolean[] locked,boolean fullSize)
	{
		// The labels and locked arrays need at least five entries, because setupLabels and
		// bindButtons read indexes 0 to 4 whatever count is. imageIds needs 3*count entries, and
		// count must be at least 5 since bindButtons reads drawables up to index 14.
		menuView = LayoutInflater.from(context).inflate(R.layout.style_hotkey_menu, null);
		optionCount = count;
		currentIndex = selected;
		fullSizeText = fullSize;
		
		// Title size is pixelSize times 1.3 divided by density, rounded, e.g. pixelSize 30 at
		// density 2 gives 30*1.3/2+0.5 = 20.
		int lbSize=(int)(pixelSize*1.3f/menuView.getResources().getDisplayMetrics().density+0.5f);
		Log.e("", "ps:"+lbSize+labels[0]);
		titleText = (TextView) menuView.findViewById(R.id.hotkeyMenu_titleText);
		titleText.setText(title);
		titleText.setTextSize(lbSize);
		titleText.setTextColor(Color.WHITE);
		titleText.setBackgroundColor(Color.TRANSPARENT);
		
		
		background = (LinearLayout) menuView.findViewById(R.id.hotkeyMenu_background);
		background.setBackgroundColor(Color.TRANSPARENT);
		
		
		lockedFlags = locked;
		// Only closing the stream can throw IOException here, so a caught exception leaves the
		// already-built drawable in place.
		buttonDrawables = new BitmapDrawable[3*count];
		for(int i=0;i<3*count;i++)
		{
			try (InputStream in = context.getResources().openRawResource(imageIds[i])) {
				buttonDrawables[i] = new BitmapDrawable(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		//texts
		setupLabels(labels,pixelSize);
		
		//buttons
		bindButtons();

		// The menu joins the parent only after every view is configured.
		parent.addView(menuView);
	}
	
	private void setupLabels(String[] labels,int pixelSize)
	{
		// Labels skip the 1.3 factor, e.g. pixelSize 30 at density 2 gives 15, and the two-thirds
		// size is 10.
		int lbSize=(int)(pixelSize/menuView.getResources().getDisplayMetrics().density+0.5f);
		Log.e("", "ps:"+lbSize+labels[0]);
		
		label0 = (TextView) menuView.findViewById(R.id.hotkeyMenu_Text0);
		label0.setText(labels[0]);
		label0.setTextSize(lbSize);
		// Colour priority is locked first, then selected in white, otherwise grey; bindButtons and
		// refresh follow the same order.
		if(lockedFlags[0]==true) label0.setTextColor(0xFF3b4448);
		else if(currentIndex == 0) label0.setTextColor(Color.WHITE);
		else label0.setTextColor(0xFF999999);
		
		label1 = (TextView) menuView.findViewById(R.id.hotkeyMenu_Text1);
		label1.setText(labels[1]);
		if(fullSizeText) label1.setTextSize(lbSize);
		else label1.setTextSize(lbSize*2/3);
		if(lockedFlags[1]==true) label1.setTextColor(0xFF3b4448);
		else if(currentIndex == 1) label1.setTextColor(Color.WHITE);
		else label1.setTextColor(0xFF999999);
		
		label2 = (TextView) menuView.findViewById(R.id.hotkeyMenu_Text2);
		label2.setText(labels[2]);
		label2.setTextSize(lbSize);
		if(lockedFlags[2]==true) label2.setTextColor(0xFF3b4448);
		else if(currentIndex == 2) label2.setTextColor(Color.WHITE);
		else label2.setTextColor(0xFF999999);
		
		label3 = (TextView) menuView.findViewById(R.id.hotkeyMenu_Text3);
		label3.setText(labels[3]);
		if(fullSizeText) label3.setTextSize(lbSize);
		else label3.setTextSize(lbSize*2/3);
		if(lockedFlags[3]==true) label3.setTextColor(0xFF3b4448);
		else if(currentIndex == 3) label3.setTextColor(Color.WHITE);
		else label3.setTextColor(0xFF999999);
		
		label4 = (TextView) menuView.findViewById(R.id.hotkeyMenu_Text4);
		label4.setText(labels[4]);
		label4.setTextSize(lbSize);
		if(lockedFlags[4]==true) label4.setTextColor(0xFF3b4448);
		else if(currentIndex == 4) label4.setTextColor(Color.WHITE);
		else label4.setTextColor(0xFF999999);
	}
	
	private void bindButtons()
	{
		optionButton0= (Button) menuView.findViewById(R.id.hotkeyMenu_Button0);
		// The background follows the label rule: drawable 2 and disabled when locked, 1 when
		// selected, else 0.
		if(lockedFlags[0]==true)
		{
			optionButton0.setBackgroundDrawable(buttonDrawables[2]);
			optionButton0.setEnabled(false);
		}
		else if(currentIndex == 0)
		{
			optionButton0.setBackgroundDrawable(buttonDrawables[1]);
		}
		else
		{
			optionButton0.setBackgroundDrawable(buttonDrawables[0]);
		}
		// On ACTION_DOWN a button claims pressedIndex only if it is free; if another index is
		// held, the event is refused without feedback. A claimed press shows the selected drawable
		// and white label until the finger leaves the bounds or lifts.
		optionButton0.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (currentIndex != 0) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (pressedIndex == -1)
							pressedIndex = 0;
						else
							return false;
						optionButton0
								.setBackgroundDrawable(buttonDrawables[1]);
						label0.setTextColor(Color.WHITE);
					}
					// Dragging outside the button's bounds restores the idle look and frees
					// pressedIndex if this button held it, so an abandoned press leaves no claim.
					if (event.getAction() == MotionEvent.ACTION_MOVE
							&& (event.getX() < 0
									|| event.getX() > optionButton0.getWidth()
									|| event.getY() < 0 || event.getY() > optionButton0
									.getHeight())) {
						if (pressedIndex == 0)
							pressedIndex = -1;
						optionButton0
								.setBackgroundDrawable(buttonDrawables[0]);
						label0.setTextColor(0xFF999999);
					}
					// ACTION_UP restores the idle look but keeps pressedIndex; the click handler
					// then sets it again, and only select() or a drag-off sets it back to -1.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						optionButton0
								.setBackgroundDrawable(buttonDrawables[0]);
						label0.setTextColor(0xFF999999);
					}
					if (touchListener != null)
						touchListener.onTouch(v, event);
				}
				// Returning false hands the event on to the Button, so its normal click detection
				// still runs.
				return false;
			}
		});
		// pressedIndex is set before the listener runs so the listener can read the clicked
		// option; this also fires for the selected button, whose touch listener skips everything
		// else.
		optionButton0.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				pressedIndex = 0;
				if (clickListener != null) clickListener.onClick(v);
			}});
		
		// Option 1 follows option 0 with drawables 5, 4 and 3.
		optionButton1= (Button) menuView.findViewById(R.id.hotkeyMenu_Button1);
		if(lockedFlags[1]==true)
		{
			optionButton1.setBackgroundDrawable(buttonDrawables[5]);
			optionButton1.setEnabled(false);
		}
		else if(currentIndex == 1)
		{
			optionButton1.setBackgroundDrawable(buttonDrawables[4]);
		}
		else
		{
			optionButton1.setBackgroundDrawable(buttonDrawables[3]);
		}
		// Same press handling as option 0, claiming index 1 and using drawables 4 and 3.
		optionButton1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (currentIndex != 1) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (pressedIndex == -1)
							pressedIndex = 1;
						else
							return false;
						optionButton1
								.setBackgroundDrawable(buttonDrawables[4]);
						label1.setTextColor(Color.WHITE);
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE
							&& (event.getX() < 0
									|| event.getX() > optionButton1.getWidth()
									|| event.getY() < 0 || event.getY() > optionButton1
									.getHeight())) {
						if (pressedIndex == 1)
							pressedIndex = -1;
						optionButton1
								.setBackgroundDrawable(buttonDrawables[3]);
						label1.setTextColor(0xFF999999);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						optionButton1
								.setBackgroundDrawable(buttonDrawables[3]);
						label1.setTextColor(0xFF999999);
					}
					if (touchListener != null)
						touchListener.onTouch(v, event);
				}
				return false;
			}
		});
		// Records index 1 before notifying the listener.
		optionButton1.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				pressedIndex = 1;
				if (clickListener != null) clickListener.onClick(v);
			}});
		
		// Option 2 uses drawables 8, 7 and 6.
		optionButton2= (Button) menuView.findViewById(R.id.hotkeyMenu_Button2);
		if(lockedFlags[2]==true)
		{
			optionButton2.setBackgroundDrawable(buttonDrawables[8]);
			optionButton2.setEnabled(false);
		}
		else if(currentIndex == 2)
		{
			optionButton2.setBackgroundDrawable(buttonDrawables[7]);
		}
		else
		{
			optionButton2.setBackgroundDrawable(buttonDrawables[6]);
		}
		// Same press handling as option 0, claiming index 2 and using drawables 7 and 6.
		optionButton2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (currentIndex != 2) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (pressedIndex == -1)
							pressedIndex = 2;
						else
							return false;
						optionButton2
								.setBackgroundDrawable(buttonDrawables[7]);
						label2.setTextColor(Color.WHITE);
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE
							&& (event.getX() < 0
									|| event.getX() > optionButton2.getWidth()
									|| event.getY() < 0 || event.getY() > optionButton2
									.getHeight())) {
						if (pressedIndex == 2)
							pressedIndex = -1;
						optionButton2
								.setBackgroundDrawable(buttonDrawables[6]);
						label2.setTextColor(0xFF999999);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						optionButton2
								.setBackgroundDrawable(buttonDrawables[6]);
						label2.setTextColor(0xFF999999);
					}
					if (touchListener != null)
						touchListener.onTouch(v, event);
				}
				return false;
			}
		});
		optionButton2.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				pressedIndex = 2;
				if (clickListener != null) clickListener.onClick(v);
			}});
		
		// Option 3 uses drawables 11, 10 and 9.
		optionButton3= (Button) menuView.findViewById(R.id.hotkeyMenu_Button3);
		if(lockedFlags[3]==true)
		{
			optionButton3.setBackgroundDrawable(buttonDrawables[11]);
			optionButton3.setEnabled(false);
		}
		else if(currentIndex == 3)
		{
			optionButton3.setBackgroundDrawable(buttonDrawables[10]);
		}
		else
		{
			optionButton3.setBackgroundDrawable(buttonDrawables[9]);
		}
		// Same press handling as option 0, claiming index 3 and using drawables 10 and 9.
		optionButton3.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (currentIndex != 3) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (pressedIndex == -1)
							pressedIndex = 3;
						else
							return false;
						optionButton3
								.setBackgroundDrawable(buttonDrawables[10]);
						label3.setTextColor(Color.WHITE);
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE
							&& (event.getX() < 0
									|| event.getX() > optionButton3.getWidth()
									|| event.getY() < 0 || event.getY() > optionButton3
									.getHeight())) {
						if (pressedIndex == 3)
							pressedIndex = -1;
						optionButton3
								.setBackgroundDrawable(buttonDrawables[9]);
						label3.setTextColor(0xFF999999);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						optionButton3
								.setBackgroundDrawable(buttonDrawables[9]);
						label3.setTextColor(0xFF999999);
					}
					if (touchListener != null)
						touchListener.onTouch(v, event);
				}
				return false;
			}
		});
		optionButton3.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				pressedIndex = 3;
				if (clickListener != null) clickListener.onClick(v);
			}});
		
		// Option 4 uses drawables 14, 13 and 12, the last three slots of a five-option array.
		optionButton4= (Button) menuView.findViewById(R.id.hotkeyMenu_Button4);
		if(lockedFlags[4]==true)
		{
			optionButton4.setBackgroundDrawable(buttonDrawables[14]);
			optionButton4.setEnabled(false);
		}
		else if(currentIndex == 4)
		{
			optionButton4.setBackgroundDrawable(buttonDrawables[13]);
		}
		else
		{
			optionButton4.setBackgroundDrawable(buttonDrawables[12]);
		}
		// Same press handling as option 0, claiming index 4 and using drawables 13 and 12.
		optionButton4.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (currentIndex != 4) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (pressedIndex == -1)
							pressedIndex = 4;
						else
							return false;
						optionButton4
								.setBackgroundDrawable(buttonDrawables[13]);
						label4.setTextColor(Color.WHITE);
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE
							&& (event.getX() < 0
									|| event.getX() > optionButton4.getWidth()
									|| event.getY() < 0 || event.getY() > optionButton4
									.getHeight())) {
						if (pressedIndex == 4)
							pressedIndex = -1;
						optionButton4
								.setBackgroundDrawable(buttonDrawables[12]);
						label4.setTextColor(0xFF999999);
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						optionButton4
								.setBackgroundDrawable(buttonDrawables[12]);
						label4.setTextColor(0xFF999999);
					}
					if (touchListener != null)
						touchListener.onTouch(v, event);
				}
				return false;
			}
		});
		optionButton4.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				pressedIndex = 4;
				if (clickListener != null) clickListener.onClick(v);
			}});
	}
	
	/**
	 * Repaints the first optionCount options from lockedFlags and currentIndex, and re-enables
	 * unlocked buttons that an earlier lock disabled; e.g. option 2 selected uses drawable 1+3*2 =
	 * 7.
	 */
	public void refresh()
	{
		TextView[] labels;
		labels = new TextView[]{label0,label1,label2,label3,label4};
		Button[] buttons;
		buttons = new Button[]{optionButton0,optionButton1,optionButton2,optionButton3,optionButton4};
		
		for(int i=0;i<optionCount;i++)
		{
			if(lockedFlags[i]==true)
			{
				labels[i].setTextColor(0xFF3b4448);
				buttons[i].setBackgroundDrawable(buttonDrawables[2+3*i]);
				buttons[i].setEnabled(false);
			}
			else if(currentIndex == i)
			{
				labels[i].setTextColor(Color.WHITE);
				buttons[i].setBackgroundDrawable(buttonDrawables[1+3*i]);
				buttons[i].setEnabled(true);
			}
			else
			{
				labels[i].setTextColor(0xFF999999);
				buttons[i].setBackgroundDrawable(buttonDrawables[3*i]);
				buttons[i].setEnabled(true);
			}
		}
	}
	
	/**
	 * Clearing pressedIndex re-arms the touch listeners, which refuse a new press while any index
	 * is held.
	 */
	public void select(int index,boolean[] lockFlags)
	{
		pressedIndex = -1;
		currentIndex = index;
		lockedFlags = lockFlags;
		refresh();
	}
	
	public void setItemClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}
	
	
	/**
	 * The last clicked or currently held option, or -1 after select() or a drag-off.
	 */
	public int getPressedIndex() {
		return pressedIndex;
	}
	
	/**
	 * Backgrounds are removed before the bitmaps are recycled so no button still draws one; after
	 * this refresh and select must not be called, as the views are null.
	 */
	public void release() {
		
		optionButton0.setBackgroundDrawable(null);
		optionButton1.setBackgroundDrawable(null);
		optionButton2.setBackgroundDrawable(null);
		optionButton3.setBackgroundDrawable(null);
		optionButton4.setBackgroundDrawable(null);
		
		for(int i=0;i<buttonDrawables.length;i++)
		{
			// The callback is detached before recycling so the drawable no longer refers to its
			// former view.
			buttonDrawables[i].setCallback(null);
			buttonDrawables[i].getBitmap().recycle();
			buttonDrawables[i] = null;
		}
		
		optionButton0 = null;
		optionButton1 = null;
		optionButton2 = null;
		optionButton3= null;
		optionButton4 = null;			
		
		titleText = null;
		label0 = null;
		label1 = null;
		label2 = null;
		label3 = null;
		label4 = null;
	}

}
