package com.main.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Plain holder grouping one row's views; every field starts null.
 */
public class RowViews {
	public ImageView typeIcon;
	public ProgressBar progressBar;
	public ImageView image;
	public ImageView badge;
}
