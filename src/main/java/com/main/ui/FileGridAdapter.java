/*
 * Backs a grid of media files. Each cell shows a thumbnail from a ThumbnailCache, a type icon, a
 * progress spinner and a check badge, driven by the parallel path, check-state and media-type
 * lists handed in. getView builds or reuses a cell, requests its thumbnail, then layers badge,
 * icon and error images according to viewMode and movieMode. The load listener records
 * per-position failure in loadFailed, which later getView calls read. clearImages sets released so
 * cells draw blank until resume(); destroy drops all references and recycles shared bitmaps, after
 * which the adapter is unusable.
 */
package com.main.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import info.mlap.wificamera.R;

import java.util.ArrayList;
import java.util.List;

public class FileGridAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> paths;
	/**
	 * Check state per position, read by getView to pick the check drawable; the caller's list
	 * object is kept, so its later changes show on the next refresh.
	 */
	ArrayList<Boolean> checked;
	/**
	 * Media type per position: zero gets no type icon, any positive value is handled as a
	 * movie-like entry, and 4 gets the gif icon instead of the movie icon.
	 */
	ArrayList<Integer> mediaTypes;
	/**
	 * Set by the thumbnail listener or setLoadFailed; a true entry makes getView show an error
	 * image instead of the spinner.
	 */
	private boolean[] loadFailed;
	/**
	 * Cells indexed by the position they were first inflated for, so clearImages and destroy can
	 * reach each created cell through its RowViews tag.
	 */
	private View[] itemViews;
	
	private ThumbnailCache thumbLoader;
	/**
	 * Value 2 also picks the disabled error image in movie mode and fills badges of movie entries.
	 */
	private int viewMode=0;	//0 hides the check badges
	private int thumbSize=0;
	/**
	 * When true, positive-type entries skip thumbnail loading and show the fixed movie drawable.
	 */
	private boolean movieMode = false;
	private BitmapDrawable checkDrawable=null;
	private BitmapDrawable errorDrawable=null;
	private BitmapDrawable errorDisabledDrawable=null;
	private BitmapDrawable movieDrawable=null;
	private BitmapDrawable movieIconDrawable=null;
	private BitmapDrawable gifIconDrawable=null;
	
	/**
	 * Set by clearImages and cleared by resume; while true getView only blanks image and badge.
	 */
	private boolean released=false;
	
	//constructor
	public FileGridAdapter(Context context, ArrayList<String> paths,ArrayList<Boolean> checked,ArrayList<Integer> types,int imgSize,boolean movie) {
		inflater = LayoutInflater.from(context);
		this.paths = paths;
		this.checked = checked;
		this.thumbSize = imgSize;
		this.mediaTypes = types;
		this.movieMode = movie;
		
		// getCount() uses paths.size(), so paths and checked must have the same length.
		loadFailed = new boolean[checked.size()];
		itemViews = new View[checked.size()];
		thumbLoader = new ThumbnailCache();
		for(int i=0;i<checked.size();i++) {
			itemViews[i]=null;
		}
		// Thumbnails are requested at 4/3 of the cell height, e.g. imgSize 150 gives 200.
		thumbLoader.setThumbSize((imgSize*4/3));
		// Shared drawables are decoded once here and reused by every cell.
		checkDrawable = new BitmapDrawable(context.getResources(),context.getResources().openRawResource(R.drawable.cameralink_select_145));
		errorDrawable = new BitmapDrawable(context.getResources(),context.getResources().openRawResource(R.drawable.file_error));
		errorDisabledDrawable = new BitmapDrawable(context.getResources(),context.getResources().openRawResource(R.drawable.file_error_disable));
		movieDrawable = new BitmapDrawable(context.getResources(),context.getResources().openRawResource(R.drawable.movie_file));
		movieIconDrawable = new BitmapDrawable(context.getResources(),context.getResources().openRawResource(R.drawable.movie_icon));
		gifIconDrawable = new BitmapDrawable(context.getResources(),context.getResources().openRawResource(R.drawable.myalbum_gif));
	}

	public void refresh() {
		notifyDataSetChanged();
	}
	
	public void setViewMode(int mode) {
		viewMode = mode;
		refresh();		
	}
	
	public void setLoadFailed(int pos, boolean fail) {
		loadFailed[pos] = fail;
	}
	
	/**
	 * The drawable callback is detached before the image is cleared so the old drawable stops
	 * referring to the view; the refresh afterwards sends getView down the released branch.
	 */
	public void clearImages(){
		for(int i=0;i<itemViews.length;i++) {
			if(itemViews[i] != null) {
				RowViews holder = (RowViews)itemViews[i].getTag();
				if(holder.image.getDrawable()!=null) {
					holder.image.getDrawable().setCallback(null);
				}
				holder.image.setImageBitmap(null);
				holder.typeIcon.setBackgroundDrawable(null);
				holder.badge.setBackgroundDrawable(null);
			}
		}
		released = true;
		refresh();
	}
	
	public boolean isLoadFailed(int pos) {
		return loadFailed[pos];
	}
	
	
	/**
	 * Re-enables drawing after clearImages and calls clearCache on the loader; cells stay blank
	 * until the next refresh redraws them.
	 */
	public void resume() {
		released = false;
		thumbLoader.clearCache();
	}
	
	/**
	 * Final teardown; once paths is null, getCount and getView throw, so nothing may use the
	 * adapter afterwards.
	 */
	public void destroy() {
		
		for(int i=0;i<itemViews.length;i++) {
			if(itemViews[i] != null) {
				RowViews holder = (RowViews)itemViews[i].getTag();
				if(holder.image.getDrawable()!=null) {
					holder.image.getDrawable().setCallback(null);
					holder.image.setImageBitmap(null);
					holder.image =null;
					
					holder.typeIcon.setBackgroundDrawable(null);
					holder.typeIcon =null;
					
					holder.badge.setBackgroundDrawable(null);
					holder.badge =null;
					holder.progressBar = null;
				}
				itemViews[i]=null;
			}
		}
		thumbLoader.clearCache();
		
		inflater = null;
		paths = null;
		checked = null;	
		loadFailed = null;
		itemViews = null;
		thumbLoader = null;
		checkDrawable.setCallback(null);
		checkDrawable.getBitmap().recycle();
		checkDrawable = null;
		
		errorDrawable.setCallback(null);
		errorDrawable.getBitmap().recycle();
		errorDrawable = null;
		
		movieDrawable.setCallback(null);
		movieDrawable.getBitmap().recycle();
		movieDrawable = null;
		
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are identified by position only; callers index the shared lists themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final RowViews holder;
		
		final String path = paths.get(position);
		
		if (convertView == null)
		{
			holder = new RowViews();
			// Inflated only when the grid offers no view to recycle; image and badge get the same
			// fixed height.
			convertView = inflater.inflate(R.layout.style_grid, null);
			
			//图片路径项
			holder.image = (ImageView) convertView.findViewById(R.id.grid_img);
			holder.typeIcon= (ImageView) convertView.findViewById(R.id.grid_movieIcon);
			holder.progressBar= (ProgressBar) convertView.findViewById(R.id.grid_progressBar);
			holder.badge = (ImageView) convertView.findViewById(R.id.grid_checkbox);
			holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.image.getLayoutParams().height = thumbSize;
			holder.badge.getLayoutParams().height = thumbSize;
			
			// The type icon sits bottom-left at a quarter of thumbSize with a 1/32 margin, e.g.
			// thumbSize 160 gives a 40-pixel icon 5 pixels from the edges.
			FrameLayout.LayoutParams typeIconParams = new FrameLayout.LayoutParams(holder.typeIcon.getLayoutParams());
			
			typeIconParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			typeIconParams.height = thumbSize/4;
			typeIconParams.width = thumbSize/4;
			typeIconParams.setMargins(thumbSize/32, 0, 0, thumbSize/32);
			holder.typeIcon.setLayoutParams(typeIconParams);

			convertView.setTag(holder);
			// Stored under the position it was inflated for; a recycled view keeps that slot.
			itemViews[position] = convertView;

		} else {
			holder = (RowViews) convertView.getTag();
		}
		
		Bitmap bitmap=null;
		if(released) {
			Log.e("", "position:"+position);
			holder.image.setImageBitmap(null);
			holder.badge.setBackgroundDrawable(null);
		}else {
			if(movieMode && mediaTypes.get(position)>0) {
				// movie entries in movie mode get no thumbnail
			}else {

				// On failure the listener marks loadFailed for the requested position and shows an
				// error drawable chosen by the same movieMode and viewMode rule as the final pass
				// below; on success it shows the thumbnail and, outside movie mode, the movie or
				// gif type icon.
				bitmap = thumbLoader.requestThumbnail(path, position, this,holder.image,new ThumbnailCache.LoadListener(){
					@Override
					public void onThumbnailLoaded(Bitmap thumb,int pos,FileGridAdapter adapter,ImageView imageView,String filepath) {
						
						if(holder != null) {
							if(holder.progressBar != null)
								holder.progressBar.setVisibility(View.INVISIBLE);
							if(thumb == null) {
								adapter.loadFailed[pos] = true;
								holder.typeIcon.setBackgroundDrawable(null);
								if( movieMode){
									if(viewMode == 2){
										holder.image.setImageDrawable(errorDisabledDrawable);
									}else{
										holder.image.setImageDrawable(errorDrawable);
									}
								}else{
									holder.image.setImageDrawable(errorDisabledDrawable);
								}
								
							}else {
								if(adapter != null )
									adapter.loadFailed[pos] = false;
								imageView.setImageBitmap(thumb);
								if(!movieMode  && mediaTypes.get(pos) >0) {
									{
										if(mediaTypes.get(pos) != 4)
											holder.typeIcon.setBackgroundDrawable(movieIconDrawable);
										else {
											holder.typeIcon.setBackgroundDrawable(gifIconDrawable);
										}
									}
								}
							}
						}
					}
				});
			}
			
			//bitmap for display
			if (bitmap != null) {
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.image.setImageBitmap(bitmap);
			} else if(movieMode && mediaTypes.get(position)>0) {
				holder.progressBar.setVisibility(View.INVISIBLE);
			}else if(bitmap == null && loadFailed[position] == false) {
				holder.progressBar.setVisibility(View.VISIBLE );
				holder.image.setImageBitmap(null);
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.image.setImageBitmap(null);
			}
			
			// With badges on, movie entries in movie mode under mode 2 get a fixed-colour fill,
			// failed loads outside movie mode hide the badge, and others show the check drawable
			// only when checked.
			if (viewMode > 0) {
				if(movieMode && mediaTypes.get(position)>0  && viewMode == 2){
					holder.badge.setVisibility(View.VISIBLE);
					holder.badge.setBackgroundColor(0xbf000000);
				}else if(loadFailed[position] && !movieMode){
					holder.badge.setVisibility(View.INVISIBLE);
				}else {
					holder.badge.setVisibility(View.VISIBLE);
					if (checked.get(position) == true) {
						holder.badge.setBackgroundDrawable(checkDrawable);
					} else {
						holder.badge.setBackgroundDrawable(null);
					}
				}
			} else {
				// With badges off, type 4 outside movie mode still gets the fixed-colour badge
				// fill.
				if(movieMode && mediaTypes.get(position)>0){
					holder.typeIcon.setVisibility(View.INVISIBLE);
					holder.typeIcon.setBackgroundDrawable(null);
				}
				holder.badge.setVisibility(View.INVISIBLE);
				if(!movieMode && mediaTypes.get(position)==4){
					holder.badge.setVisibility(View.VISIBLE);
					holder.badge.setBackgroundColor(0xbf000000);
				}
			}
				// Final pass: failure overrides the image with an error drawable, type 4 with a
				// ready bitmap gets the badge fill, other positive types get the movie drawable in
				// movie mode or the movie icon once a bitmap is shown.
				if (loadFailed[position] == true) {
					
					if(movieMode){
						if(viewMode == 2){
							holder.image.setImageDrawable(errorDisabledDrawable);
						}else{
							holder.image.setImageDrawable(errorDrawable);
						}
					}else{
						holder.image.setImageDrawable(errorDisabledDrawable);
					}
					
					holder.typeIcon.setBackgroundDrawable(null);
				}else if(mediaTypes.get(position) == 4) {
					if(bitmap != null){
						holder.badge.setVisibility(View.VISIBLE);
						holder.badge.setBackgroundColor(0xbf000000);
					}
				}else if(mediaTypes.get(position) > 0){
					if(movieMode) {
						{
							holder.image.setImageDrawable(movieDrawable);
						}
					}else {
						if(bitmap != null)
							holder.typeIcon.setBackgroundDrawable(movieIconDrawable);
					}
				}			
				else {
					holder.typeIcon.setBackgroundDrawable(null);
				}

		}

		return convertView;
	}



}
