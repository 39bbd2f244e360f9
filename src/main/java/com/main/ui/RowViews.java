package com.main.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Plain holder grouping one row's views; every field starts null.
 */
public class RowViews {
	public ImageView preview;
	public ProgressBar progressBar;
	public ImageView icon;
	public ImageView badge;
}
