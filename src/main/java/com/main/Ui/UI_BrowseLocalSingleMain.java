/*
 * Displays one local photo or movie at a time from the path list in
 * modeMain.appState.settings.albumPaths, with arrow and swipe navigation, pinch zoom on photos,
 * delete, share, and movie playback in the built-in VideoView or an external app. Nearly all of
 * the work runs as numbered actions in the Handler at the end of the class. onCreate posts 1051 to
 * ask for permissions; case 2 then binds modeMain, starts the processTask thread and builds the
 * views, and 1027 picks the file type for the current index and hands off through 1028. The thread
 * sees a bit in appState.processFlags, decodes into currentBitmap off the UI thread and requests
 * 1029, which shows the result and re-enables input. The two threads share currentBitmap, isImage
 * and exifOrientation, while browseLocalSingleState and the modeMain key masks mark which phase is
 * running and which inputs may act; leaving goes through case 6.
 */
package com.main.Ui;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.main.util.ImageLoader;
import com.main.util.ImageLoader.ImageId;
import com.main.util.UiDialog;

import info.mlap.wificamera.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UI_BrowseLocalSingleMain extends BaseActivity
{
	// UI variables
	private int screenWidth = 0;
	private int screenHeight = 0;
	
	private LinearLayout toolbarLayout = null;
	private LinearLayout controlSettingLayout = null;
	
	private Button	deleteButton = null;
	private Button	shareButton = null;
	private Button	thumbnailButton = null;
	private Button  videoPlayButton = null;
	
	private Button	leftButton = null;
	private Button	rightButton = null;
	private TextView infoText = null;
	private ImageView imageView = null;
	private VideoView videoView = null;
	private MediaController mediaController = null;
	private ProgressBar progressBar = null;
	private String wifiCameraDir = Environment.getExternalStorageDirectory().getPath() + "/dcim/WiFiCamera/";
	public ArrayList<String> fileNames = null;
	
	private WifiManager wifiManager = null;
	
	private PowerManager.WakeLock wakeLock = null;
	
	/**
	 * When set, the back key sends action 1036 instead of returning to the multi view, and it is
	 * cleared after that one use; in this class it is only ever cleared, never set.
	 */
	private boolean backKeyPending = false;
	/**
	 * The matrix applied to imageView. showImage and clampScale rebuild it from scratch, while the
	 * touch handler rebuilds it on every move from savedMatrix plus the current gesture.
	 */
	private Matrix displayMatrix = new Matrix();
	/**
	 * Snapshot taken when a drag or pinch begins, so each move starts again from the same base
	 * instead of piling up small steps; clampScale also restores it when zoom passes 8x.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF startPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger distance when the second finger went down; the ratio of the current distance to it
	 * gives the pinch factor.
	 */
	private float startSpacing;
	/**
	 * Fit-to-view scale found by fitBitmapToView for the current bitmap; clampScale uses it as the
	 * lowest allowed zoom.
	 */
	private float minScale;
	/**
	 * One of the TOUCH_MODE_ values: set to drag on the first finger, to zoom when a second finger
	 * lands far enough away, and back to normal on any finger up.
	 */
	private int touchMode = 0;
	private static final int TOUCH_MODE_NORMAL = 0;
	private static final int TOUCH_MODE_DRAG = 1;
	private static final int TOUCH_MODE_ZOOM = 2;

	/**
	 * EXIF orientation of the current photo, or -1 when the tag is missing or unreadable. Case
	 * 1027 sets it before each load, and movies get ORIENTATION_NORMAL.
	 */
	private int exifOrientation=-1;
	
	/**
	 * Written by the process thread in loadImageBitmap or loadVideoThumbnail and read on the UI
	 * thread by showImage, centerMatrix and fitBitmapToView. Every writer recycles the previous
	 * bitmap first.
	 */
	private Bitmap currentBitmap = null;	
	
	/**
	 * Set by showImage: false only when a photo failed to decode and the error image is shown.
	 * Case 1090 then skips the share, and pinch zoom stays off.
	 */
	private boolean shareable = true;
	/**
	 * Set by case 1027 before it sets the load bit, so the process thread knows whether to decode
	 * a photo or to leave currentBitmap empty for a movie.
	 */
	private boolean isImage = true;
	private float swipeOffset = 0;     // Horizontal swipe offset from touch down position
	private boolean movingForward = true;
	
	private UI_ModeMain modeMain = null;
	// Ends the background loop when the page is left, before the grid, which runs its own loop on
	// the same flag word, asks for its rescan.
	private boolean stopProcess = false;
	/**
	 * Guards case 1032 so that a second error or play request cannot start another external player
	 * while one is open; case 1033 clears it on return.
	 */
	private boolean videoLaunched = false;
	
	private boolean shareReady = true;
	/**
	 * listSize is the path count captured in case 2 and refreshed by case 1027 after a delete.
	 * Forward navigation in handleSwipe and case 1094 stops at listSize - 1. leftIndex and
	 * rightIndex hold the last video-only neighbour found by cases 1093 and 1094.
	 */
	private int listSize, leftIndex, rightIndex;
	
	//UI Variables End
	
	Intent welcomeIntent = null;

	/**
	 * Euclidean distance between the first two pointers; for example, fingers at (0,0) and (30,40)
	 * give 50. The caller must make sure the event has at least two pointers.
	 */
	private float pointerSpacing(MotionEvent event)
	{
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(dx * dx + dy * dy);
	}
	
	// Finds the next (or previous) file that is not a jpg, or -1 if there is none
	private int findNeighborIndex(int index, boolean forward)
	{
	    // The test compares the text after the last dot with "jpg" in lower case. For paths a.jpg,
	    // b.mp4, c.jpg, d.mov: going forward from 0 gives 1, forward from 1 skips c.jpg and gives
	    // 3, forward from 3 gives -1, and backward from 1 gives -1. Passing -1 with forward finds
	    // the first non-jpg in the list.
	    if (forward)
	    {
	    	index++;
	    	while(index < modeMain.appState.settings.albumPaths.size())
	    	{
		    	String filePath = modeMain.appState.settings.albumPaths.get(index);
		        if (filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase().equals("jpg"))
		        {
		        	index = index + 1;
		            continue;
		        }
	    		return index;
	    	}
	    	return -1;
	    }
	    index--;
    	while(index >= 0)
    	{
	    	String filePath = modeMain.appState.settings.albumPaths.get(index);
	        if (filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length()).toLowerCase().equals("jpg"))
	        {
	        	index = index - 1;
	            continue;
	        }
    		return index;
    	}
		return -1;
	}

	/**
	 * Looks up the media store row whose _data column equals the full path. It tries the external
	 * video table, then the internal video table, then the external files table, and returns the
	 * first match as that table Uri plus "/" plus the row id (for example ".../video/media/42"),
	 * or null when no table has the path. Each cursor is closed before the next query.
	 */
	public static String findVideoMediaUri(Context context, String filePath)
	{
		String mediaUri = null;
		ContentResolver resolver = context.getContentResolver();
		long videoId = -1;
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "Loading file " + filePath, 3);
		String[] projection = new String[1];
		projection[0] = "_id";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = filePath;
		Uri externalUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		mediaUri = externalUri.toString();
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "Find in MediaUri = " + mediaUri, 3);
		Cursor cursor = resolver.query(externalUri, projection, "_data=?", selectionArgs, null);
		// When there is no row, videoId stays -1 and the next table is tried.
		if (cursor.moveToFirst())
		{
			videoId = cursor.getLong(cursor.getColumnIndex(projection[0]));
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "Video ID is " + videoId, 3);
		}
		cursor.close();
		if (videoId != -1L)
		{
			return externalUri.toString() + "/" + videoId;
		}
		Uri internalUri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
		mediaUri = internalUri.toString();
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "Find in MediaUri = " + mediaUri, 3);
		cursor = resolver.query(internalUri, projection, "_data=?", selectionArgs, null);
		if (cursor.moveToFirst())
		{
			videoId = cursor.getLong(cursor.getColumnIndex(projection[0]));
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "Video ID is " + videoId, 3);
		}
		cursor.close();
		if (videoId != -1L)
		{
			return internalUri.toString() + "/" + videoId;
		}
		// The generic files table also holds rows the video tables do not list, so it is the last
		// place tried.
		Uri filesUri = Uri.parse("content://media/external/file");
		mediaUri = filesUri.toString();
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "Find in MediaUri = " + mediaUri, 3);
		cursor = resolver.query(filesUri, projection, "_data=?", selectionArgs, null);
		if (cursor.moveToFirst())
		{
			videoId = cursor.getLong(cursor.getColumnIndex(projection[0]));
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "Video ID is " + videoId, 3);
		}
		cursor.close();
		if (videoId != -1L)
		{
			return filesUri.toString() + "/" + videoId;
		}
		return null;
	}

	/**
	 * Stores the midpoint of the first two pointers into point; a pinch then scales around this
	 * spot, so it stays put on screen.
	 */
	private void computeMidPoint(PointF point, MotionEvent event)
	{
		point.set((event.getX(0) + event.getX(1)) / 2.0F, (event.getY(0) + event.getY(1)) / 2.0F);
	}

	/**
	 * Returns the TAG_ORIENTATION value, or -1 when the tag is absent or the file cannot be read.
	 * showImage and clampScale treat -1 like an unrotated photo.
	 */
	private int readExifOrientation(String filePath)
	{
		try
		{
			return new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	/**
	 * When any permission in the list is denied, all of them are requested together with code 300
	 * and the answer arrives in onRequestPermissionsResult. When every one is already granted,
	 * case 2 is posted at once, so the main setup runs on either path only after the permissions
	 * are in place.
	 */
	private void requestStoragePermissions() {
		// Ask for the permissions if any of them is not granted yet.
		for (String perm : PermissionList.PERMISSIONS) {
			if (ActivityCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_DENIED) {
				ActivityCompat.requestPermissions(this, PermissionList.PERMISSIONS, 300);
				return;
			}
		}
		// All of the permissions are ready
		handleAction(2, 0);
	}
	
	/**
	 * ImageId ordinals handed to ImageLoader, loaded in onCreate and released in onDestroy. Each
	 * ImageId this class fetches through ImageLoader.getDrawable appears here.
	 */
	private int drawableIds[] = {
		ImageId.BROWSE_SINGLE_TOOLBAR_BG.ordinal(),
		ImageId.BROWSE_SINGLE_THUMBNAIL_SELECT.ordinal(),
		ImageId.BROWSE_SINGLE_THUMBNAIL_UNSELECT.ordinal(),
		ImageId.BROWSE_SINGLE_ARROWLEFT_SELECT.ordinal(),
		ImageId.BROWSE_SINGLE_ARROWLEFT_UNSELECT.ordinal(),
		ImageId.BROWSE_SINGLE_ARROWRIGHT_SELECT.ordinal(),
		ImageId.BROWSE_SINGLE_ARROWRIGHT_UNSELECT.ordinal(),
		ImageId.BROWSE_SINGLE_DELETE_SELECT.ordinal(),
		ImageId.BROWSE_SINGLE_DELETE_UNSELECT.ordinal(),
		ImageId.BROWSE_SINGLE_SHARE_SELECT.ordinal(),
		ImageId.BROWSE_SINGLE_SHARE_UNSELECT.ordinal(),
		ImageId.BROWSE_SINGLE_SETTINGCHOOSE_BG.ordinal(),
		ImageId.BROWSE_SINGLE_FILE_ERROR_BIG.ordinal(),
		ImageId.BROWSE_SINGLE_MOVIE_FILE_BIG.ordinal(),
		ImageId.BROWSE_SINGLE_VIDEO_PLAY_ICON.ordinal(),
		ImageId.BROWSE_SINGLE_ARROWLEFT_DISABLE.ordinal(),
		ImageId.BROWSE_SINGLE_ARROWRIGHT_DISABLE.ordinal()
	};
	
	/**
	 * Runs in onCreate ahead of the permission request, so the images are ready by the time case 2
	 * builds the views.
	 */
	private void loadDrawables()
	{
		ImageLoader.loadImages(this, drawableIds);
	}
	
	/**
	 * Backgrounds are detached before ImageLoader.releaseImages so no view keeps drawing a released
	 * image. drawableIds is null afterwards, so this may run only once.
	 */
	private void releaseDrawables()
	{
		toolbarLayout.setBackgroundDrawable(null);
		controlSettingLayout.setBackgroundDrawable(null);
		thumbnailButton.setBackgroundDrawable(null);
		leftButton.setBackgroundDrawable(null);
		rightButton.setBackgroundDrawable(null);
		deleteButton.setBackgroundDrawable(null);
		shareButton.setBackgroundDrawable(null);
		
		ImageLoader.releaseImages(drawableIds);
		drawableIds = null;
	}
	
	/**
	 * Detaches both listeners from each button and then nulls the field. onDestroy calls it after
	 * releaseDrawables, which still needs these button fields.
	 */
	private void clearButtonListeners()
	{
		deleteButton.setOnTouchListener(null);
		deleteButton.setOnClickListener(null);
		deleteButton = null;
		
		shareButton.setOnTouchListener(null);
		shareButton.setOnClickListener(null);
		shareButton = null;
		
		thumbnailButton.setOnTouchListener(null);
		thumbnailButton.setOnClickListener(null);
		thumbnailButton = null;
		
		leftButton.setOnTouchListener(null);
		leftButton.setOnClickListener(null);
		leftButton = null;
		
		rightButton.setOnTouchListener(null);
		rightButton.setOnClickListener(null);
		rightButton = null;
	}
	
	/**
	 * The progress bar comes first so it shows during the first load. initLeftButton and
	 * initRightButton read currentIndex, which case 2 sets beforehand, and initVideoPlayButton
	 * sizes itself from screenWidth, which onCreate reads.
	 */
	private void initViews()
	{
		showProgressBar();
		initToolbar();
		initSettingLayout();
		initVideoPlayButton();
		initImageView();
		initVideoView();
		initThumbnailButton();
		initLeftButton();
		initRightButton();
		initDeleteButton();
		initShareButton();
	}
	
	/**
	 * Starts hidden. Prepared playback leads to action 1031, which shows the video paused at its
	 * start, and any playback error leads to 1032, which hands the file to an external player.
	 */
	private void initVideoView()
	{
		this.videoView = ((VideoView)findViewById(R.id.browsePictureSingle_videoFrame));
		this.videoView.setVisibility(View.INVISIBLE);
		this.mediaController = new MediaController(this);
		this.mediaController.setAnchorView(this.videoView);
		this.videoView.setMediaController(this.mediaController);
		this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				modeMain.sendAction(1031);
			}
		});
		// A swipe is measured as down x minus up x and is checked only while nothing plays. For
		// example, down at 600 and up at 100 gives 500, which on a 720 px view is more than half
		// the width, so handleSwipe moves to the next file.
		this.videoView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
					mediaController.show();
					swipeOffset = event.getX();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					if (!videoView.isPlaying())
					{
						swipeOffset -= event.getX();
						handleSwipe();
					}
				}
				return true;
			}
		});
		this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
		{
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				modeMain.sendAction(1032);
				return true;
			}
		});
	}

	/**
	 * A jpg is looked up in the image table and any other file in the video table. When a row
	 * matches, it is removed through the content resolver; when there is none, the file itself is
	 * deleted. The path then leaves albumPaths while currentIndex stays the same, so it points at
	 * the following file or one past the end, which case 1027 corrects.
	 */
	private void deleteCurrentFile()
	{
		String filePath = modeMain.appState.settings.albumPaths.get(modeMain.appState.settings.currentIndex);
		File file = new File(filePath);
		if (filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase().equals("jpg"))
		{
			Uri fileUri = Uri.fromFile(file);
			String[] projection = new String[1];
			projection[0] = "_id";
			String[] selectionArgs = new String[1];
			selectionArgs[0] = filePath;
			if (fileUri != null)
			{
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_data=?", selectionArgs, null);
				if ((cursor == null) || (!cursor.moveToFirst()))
					file.delete();
				else {
					long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					UI_ModeMain.log("UI_BrowseLocalSingleMain", "Delete image id : " + id, 2);
					Uri rowUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
					getContentResolver().delete(rowUri, null, null);
				}
				if (cursor != null)
				{
					cursor.close();
					cursor = null;
				}
			}
		}else
		{
			Uri fileUri = Uri.fromFile(file);
			String[] projection = new String[1];
			projection[0] = "_id";
			String[] selectionArgs = new String[1];
			selectionArgs[0] = filePath;
			if (fileUri != null)
			{
				Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, "_data=?", selectionArgs, null);
				if ((cursor == null) || (!cursor.moveToFirst()))
					file.delete();
				else {
					long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
					UI_ModeMain.log("UI_BrowseLocalSingleMain", "Delete video id : " + id, 2);
					Uri rowUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
					getContentResolver().delete(rowUri, null, null);
				}
				if (cursor != null)
				{
					cursor.close();
					cursor = null;
				}
			}
			
		}
		// The list is created on first use, and the index is recorded before removal, so each
		// entry is a position in the list as it stood at that delete.
		if (modeMain.deletedPositions == null)
			modeMain.deletedPositions = new ArrayList<Integer> ();
		modeMain.deletedPositions.add(Integer.valueOf(modeMain.appState.settings.currentIndex));
		modeMain.appState.settings.albumPaths.remove(modeMain.appState.settings.currentIndex);			
	}
	
	/**
	 * Runs on the process thread. It frees the previous bitmap, picks a sample size, and decodes
	 * at full colour depth. An OutOfMemoryError gets one retry at double the sample size, and a
	 * null decode falls back to the thumbnail embedded in the EXIF data. When both fail,
	 * currentBitmap stays null and showImage puts up the error image.
	 */
	private void loadImageBitmap()
	{
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();			
		String filePath = modeMain.appState.settings.albumPaths.get(modeMain.appState.settings.currentIndex);
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "filePath " + filePath, 1);
		if (currentBitmap != null && !currentBitmap.isRecycled())
		{
			currentBitmap.recycle();
			currentBitmap = null;
		}
		options.inSampleSize = 1; 
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// On this one device model every fourth pixel is kept in each direction, so a 4000x3000
		// photo decodes as 1000x750, sixteen times fewer pixels; all other models decode at full
		// size.
		if (Build.MODEL.equals("GT-P5110")) 
		{
			options.inSampleSize = 4; 
		}
		else
			options.inSampleSize = 1; 
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		try {
				// The field is set by reflection so the code runs on platforms where it does not
				// exist; there NoSuchFieldException is printed and the decode goes on without it.
				BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		try {
			currentBitmap = BitmapFactory.decodeFile(filePath, options);	
		}catch(OutOfMemoryError e){
			// The retry halves the width and height of the failed attempt: 1 gives 2, 4 gives 8.
			options.inSampleSize *= 2;
			currentBitmap = BitmapFactory.decodeFile(filePath, options);
		}
		
		// Null covers files BitmapFactory cannot read. The EXIF thumbnail, when present, is much
		// smaller but still lets the photo be seen.
		if (currentBitmap == null) {
			ExifInterface exif = null;
			try {
				exif = new ExifInterface(filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
			 
			byte[] thumbnail = exif != null ? exif.getThumbnail() : null;
			if(thumbnail!=null)
			{
				currentBitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
				UI_ModeMain.log("UI_BrowseLocalSingleMain", "thumbnial " + currentBitmap, 1);
			}
		}
	}
	
	/**
	 * Runs on the UI thread from case 1029. It shows either the loaded bitmap or a placeholder,
	 * then builds a new displayMatrix in three steps: EXIF rotation, fit to view, centering.
	 */
	private void showImage()
	{
		String filePath = modeMain.appState.settings.albumPaths.get(modeMain.appState.settings.currentIndex);
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "filePath " + filePath, 2);
		if (currentBitmap == null)
		{
			if (isImage)
			{
				// The placeholder is copied because currentBitmap is recycled on the next load, on
				// pause and on leaving, and a copy keeps the ImageLoader bitmap itself from being
				// recycled.
				currentBitmap = ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_FILE_ERROR_BIG).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
				imageView.setImageBitmap(currentBitmap);
				shareable = false;
			} else {
				currentBitmap = ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_MOVIE_FILE_BIG).getBitmap().copy(Bitmap.Config.ARGB_8888, true);
				imageView.setImageBitmap(currentBitmap);
				// A movie without a thumbnail stays shareable, since the share sends the movie
				// file and not the picture shown.
				shareable = true;
			}
		} else {
			imageView.setImageBitmap(this.currentBitmap);
			shareable = true;
		}
		progressBar.setVisibility(View.INVISIBLE);
		this.displayMatrix = new Matrix();
		// postRotate turns the image about the origin, which can move it off screen (90 degrees
		// puts it at negative x); centerImage later maps the bitmap bounds through the matrix and
		// translates it back into view.
		if (exifOrientation == ExifInterface.ORIENTATION_NORMAL)
			displayMatrix.postRotate(0);
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
			displayMatrix.postRotate(90);
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
			displayMatrix.postRotate(180);
		else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
			displayMatrix.postRotate(270);
		this.savedMatrix = new Matrix();
		// The fit uses the unrotated bitmap size: a 4000x3000 bitmap in a 1080x1920 view gives
		// min(0.27, 0.64) = 0.27.
		fitBitmapToView();
		centerImage();
		imageView.setImageMatrix(this.displayMatrix);
	}

	/**
	 * Starts and at once pauses playback, then seeks to 0 and shows the controls, so the movie
	 * waits paused at its start until the user presses play.
	 */
	private void resetVideo()
	{
		this.videoView.start();
		this.videoView.pause();
		this.videoView.seekTo(0);
		this.mediaController.show();
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Outside zoom mode this only recentres the image. During a pinch, a scale below minScale
	 * rebuilds the fit-to-view matrix (for example, 0.2 against a minScale of 0.27 snaps back to
	 * 0.27, and any panning is lost), while a scale above 8x restores the matrix saved when the
	 * pinch began.
	 */
	private void clampScale()
	{
		float[] m = new float[9];
		this.displayMatrix.getValues(m);
		float scale = 0, rotationAngle = 0;
		// Once the EXIF rotation is applied, the scale sits in a different matrix cell. A 90°
		// rotation at scale s gives m[1] = -s, 180° gives m[0] = -s and 270° gives m[1] = s, so
		// the sign is flipped to recover s. Any other value, such as 0 or -1 for a photo without
		// the tag, is shown unrotated, so its scale is m[0] as well.
		if (exifOrientation != ExifInterface.ORIENTATION_ROTATE_90 && exifOrientation != ExifInterface.ORIENTATION_ROTATE_180 && exifOrientation != ExifInterface.ORIENTATION_ROTATE_270)
		{
			scale = m[0];						
			rotationAngle = 0;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
		{								
			scale = -m[1];
			rotationAngle = 90;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
		{
			scale = -m[0];
			rotationAngle = 180;
		} else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
		{
			scale = m[1];
			rotationAngle = 270;
		}
		if (this.touchMode == TOUCH_MODE_ZOOM)
		{
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "p[1]:" + m[1] + " minScaleR:" + minScale + " MAX_SCALE:" + 8.0f , 3);
			if (scale < minScale)
			{
				this.displayMatrix = new Matrix();
				// Rotation and then scale, the same order showImage uses, so the rebuilt matrix
				// matches the initial fit before centering.
				this.displayMatrix.postRotate(rotationAngle);
				this.displayMatrix.postScale(minScale, minScale);
				centerImage();
			}
			if (scale > 8.0f)
			{
				displayMatrix.set(savedMatrix);
			}
		}
		centerImage();
	}

	/**
	 * Needs imageView to be laid out and currentBitmap to be non-null; showImage ensures the
	 * bitmap. minScale is the smaller of the width and height ratios, so the whole bitmap fits
	 * inside the view.
	 */
	private void fitBitmapToView()
	{
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "witdh" + imageView.getWidth() + " " + imageView.getHeight(), 2);
		minScale = Math.min((float) imageView.getWidth() / currentBitmap.getWidth(), (float) imageView.getHeight() / currentBitmap.getHeight());
		this.displayMatrix.postScale(minScale, minScale);
	}

	private void centerImage()
	{
		centerMatrix(true, true);
	}

	/**
	 * Returns true when the index did not change, either because the offset was too short or
	 * because the end of the list was reached, and false after it moved and asked for action 1027.
	 * A negative offset (finger moved right) goes to the previous file and a positive one to the
	 * next. In video-only mode the neighbour is the next non-jpg; otherwise it is the next index,
	 * kept between 0 and listSize - 1.
	 */
	private boolean handleSwipe()
	{
		boolean unchanged = true;
		int w = imageView.getWidth();
		// Integer halves: for a width of 721, the thresholds are -360 and 360, so the offset must
		// be below -360 or above 360.
		if (swipeOffset < -w / 2)
		{
			if (modeMain.videoOnly) {
				int neighborIndex = findNeighborIndex(modeMain.appState.settings.currentIndex, false);
				if (neighborIndex == -1)
				{
					return true;
				}
				modeMain.appState.settings.currentIndex = neighborIndex;
			}else
			{
				if (modeMain.appState.settings.currentIndex <= 0)
				{
					return true;
				}
				modeMain.appState.settings.currentIndex = modeMain.appState.settings.currentIndex - 1;
			}
			movingForward = false;
			modeMain.sendAction(1027);
			unchanged = false;
		} else if (swipeOffset > w / 2)
		{
			if (modeMain.videoOnly) {
				int neighborIndex = findNeighborIndex(modeMain.appState.settings.currentIndex, true);
				if (neighborIndex == -1)
				{
					return true;
				}
				modeMain.appState.settings.currentIndex = neighborIndex;
			}else
			{
				if (modeMain.appState.settings.currentIndex >= listSize - 1)
				{
					return true;
				}
				modeMain.appState.settings.currentIndex = modeMain.appState.settings.currentIndex + 1;
			}
			movingForward = true;
			modeMain.sendAction(1027);
			unchanged = false;
		}
		return unchanged;
	}

	/**
	 * Called by case 1029 after every load to enable or grey out each arrow. In video-only mode it
	 * depends on whether a non-jpg neighbour exists; otherwise the current index is compared with
	 * 0 and with albumPaths.size() - 1.
	 */
	private void updateArrowButtons()
	{
		int previousIndex = -1;
		int nextIndex = -1;
		if (modeMain.videoOnly)
		{
			previousIndex = findNeighborIndex(modeMain.appState.settings.currentIndex, false);
			if (previousIndex != -1)
			{
				leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_UNSELECT));
				leftButton.setEnabled(true);
			}else
			{
				leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_DISABLE));
				leftButton.setEnabled(false);
			}
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "nBrowseIndex : " + modeMain.appState.settings.currentIndex + " resultLeft " + previousIndex, 0);
			nextIndex = findNeighborIndex(modeMain.appState.settings.currentIndex, true);
			if (nextIndex != -1)
			{
				rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_UNSELECT));
				rightButton.setEnabled(true);
			}else
			{
				rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_DISABLE));
				rightButton.setEnabled(false);
			}
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "nBrowseIndex : " + modeMain.appState.settings.currentIndex + " resultRight " + nextIndex, 0);
		}else
		{
			if(modeMain.appState.settings.currentIndex == 0){
				leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_DISABLE));
				leftButton.setEnabled(false);
			}else{
				leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_UNSELECT));
				leftButton.setEnabled(true);
			}
			if(modeMain.appState.settings.currentIndex == modeMain.appState.settings.albumPaths.size()-1){
				rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_DISABLE));
				rightButton.setEnabled(false);
			}else{
				rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_UNSELECT));
				rightButton.setEnabled(true);
			}
		}
	}

	public Intent createShareIntent(String filePath)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		File shareFile = new File(filePath);
		
		shareReady = true;
				
		if (filePath.substring(filePath.lastIndexOf(".") + 1).toLowerCase().equals("jpg"))
		{
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "image", 3);
			intent.setType("image/*");
			Uri uri = Uri.fromFile(shareFile);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				uri = FileProvider.getUriForFile(this, "info.mlap.wificamera.fileprovider", shareFile);
			}
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		else
		{
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "video type:" + filePath.substring(filePath.lastIndexOf(".") + 1) + " file name:" + filePath.substring(filePath.lastIndexOf("/") + 1), 3);
			intent.setType("video/*");
			// The title, MIME type, path and size are built for every movie, but only the last
			// branch below inserts them into the media store.
			ContentValues values = new ContentValues(4);
			values.put("title", filePath.substring(filePath.lastIndexOf("/") + 1));
			values.put("mime_type", "video/*");
			values.put("_data", filePath);
			File file = new File(filePath);
			values.put("_size", Long.valueOf(file.length()));
			
			ContentResolver resolver = getContentResolver();
			Uri streamUri = null;
			// From API 24 a movie is shared as a photo is, through the FileProvider: a file Uri
			// may not leave the app there, and the media store refuses the row below.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				streamUri = FileProvider.getUriForFile(this, "info.mlap.wificamera.fileprovider", file);
			} else
			if (Build.MODEL.equals("ASUS_T00J")) 
			{
				// On this one device model the share uses the existing media row for the file and
				// falls back to a file Uri when no table lists it.
				String mediaUri = findVideoMediaUri(this, filePath);
				if (mediaUri != null)
					streamUri = Uri.parse(mediaUri);
				else
					streamUri = Uri.fromFile(file);
			}
			else 
			{
				// A new row is inserted into the external video table first and the internal one
				// second. When both return null, the file's existing row or, failing that, a plain
				// file Uri is used.
				streamUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				if (streamUri == null)
				{
					streamUri = resolver.insert(MediaStore.Video.Media.INTERNAL_CONTENT_URI, values);
				}
				if (streamUri == null)
				{
					String mediaUri = findVideoMediaUri(this, filePath);
					if (mediaUri != null)
						streamUri = Uri.parse(mediaUri);
					else
						streamUri = Uri.fromFile(file);
				}
			}
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "uri:" + streamUri, 3);
			intent.putExtra(Intent.EXTRA_STREAM, streamUri);
		}
		return intent;
	}

	/**
	 * Also binds the progressBar field; initViews calls this first, because case 1027 and
	 * showImage use that field later.
	 */
	public void showProgressBar()
	{
		progressBar = ((ProgressBar)findViewById(R.id.browsePictureSingle_watiProgressBar));
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Queues the action on this activity's handler even with a delay of 0, so it runs after the
	 * current callback returns. The null check covers calls made before the handler field is
	 * initialised during construction.
	 */
	@Override
	public void handleAction(int what, long delayMillis)
	{
		if (handler != null)
		{
			Message message = handler.obtainMessage();
			message.what = what;
			handler.sendMessageDelayed(message, delayMillis);
		}
	}

	/**
	 * Maps the bitmap bounds through displayMatrix to find where the image lies on screen, then
	 * corrects each requested axis. An image smaller than the view is centred; a larger one that
	 * leaves a gap at the top or left is pulled back to that edge, and one that leaves a gap at
	 * the bottom or right is pushed the other way.
	 */
	protected void centerMatrix(boolean panX, boolean panY)
	{
		float deltaY = 0, deltaX = 0;
		Matrix matrix = new Matrix();
		matrix.set(displayMatrix);
        RectF rectF = new RectF(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
        matrix.mapRect(rectF);
        float imageHeight = rectF.height();
        float imageWidth = rectF.width();
        if (panY) 
        {
            int viewHeight = this.imageView.getHeight();
            if (imageHeight < viewHeight)
            {
            	// For example, a view 1920 high holding an image 810 high with its top at 0 gets
            	// deltaY = (1920 - 810) / 2 - 0 = 555.
            	deltaY = (viewHeight - imageHeight) / 2 - rectF.top;
            } else if (rectF.top > 0)
            {
            	deltaY = -rectF.top;
            } else if (rectF.bottom < viewHeight)
            {
            	deltaY = imageView.getHeight() - rectF.bottom;
            }
        }

        if (panX) 
        {
            int viewWidth = this.imageView.getWidth();
            if (imageWidth < viewWidth)
            {
            	deltaX = (viewWidth - imageWidth) / 2 - rectF.left;
            } else if (rectF.left > 0) 
            {
            	deltaX = -rectF.left;
            } else if (rectF.right < viewWidth)
            {
            	deltaX = screenWidth - rectF.right;
            }
        }
        // The horizontal correction doubles as the swipe distance handleSwipe reads. A centred
        // image narrower than the view that is dragged 400 px to the right needs deltaX = -400 to
        // recentre, which counts as a swipe toward the previous file; a wider, zoomed image counts
        // only once it is dragged past its edge.
        swipeOffset = deltaX;
        displayMatrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Handles drag, pinch zoom and swipe on the image. Each event ends by applying displayMatrix
	 * and then clamping and recentring it, unless a swipe has just started loading another file.
	 */
	public void initImageView()
	{
		this.imageView = ((ImageView)findViewById(R.id.browsePictureSingle_imageFrame));
		this.imageView.setVisibility(View.INVISIBLE);
		this.imageView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean result = true;
				ImageView view = (ImageView)v;
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
				case MotionEvent.ACTION_DOWN:
					videoPlayButton.setVisibility(View.INVISIBLE);
					// The gesture is ignored unless modeMain reports the key checked here as
					// enabled. The down event then disables the keys with this mask so buttons
					// cannot act mid-gesture, and finger up enables them again.
					if(!modeMain.isKeyEnabled(32L))
					{
						return true;
					}
					modeMain.disableKey(268435455L);
					savedMatrix.set(displayMatrix);
					startPoint.set(event.getX(), event.getY());
					touchMode = TOUCH_MODE_DRAG;
					break;
				case  MotionEvent.ACTION_POINTER_UP:
				case  MotionEvent.ACTION_UP:
					modeMain.enableKey(268435455L);
					touchMode = TOUCH_MODE_NORMAL;
					// A false result means a new file is loading, so the old matrix is not applied
					// again and the play button stays hidden until case 1029 decides on it.
					result = handleSwipe();
					if(result == true && !isImage){
						videoPlayButton.setVisibility(View.VISIBLE);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Only the vertical axis is recentred here, so the horizontal offset survives
					// until clampScale's centerImage turns it into swipeOffset.
					if (touchMode == TOUCH_MODE_DRAG)
					{
						displayMatrix.set(savedMatrix);
						displayMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
						centerMatrix(false, true);
					} else if (touchMode == TOUCH_MODE_ZOOM) {
				        // Pinch zoom does nothing on the error image or on movie thumbnails.
				        if (!shareable || !isImage)
				        {
				        	
				        } else {
					        float f = pointerSpacing(event);
				            // Spacings of 10 px or less are skipped, which keeps the factor from
				            // jumping when the two fingers are almost together. For example, a
				            // start spacing of 200 and a current one of 300 give a factor of 1.5
				            // around midPoint.
				            if (f > 10.0F)
				            {
				                displayMatrix.set(savedMatrix);
				                f /= startSpacing;
				                displayMatrix.postScale(f, f, midPoint.x, midPoint.y);
				            }				        	
				        }
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger starts a pinch only when it is more than 10 px from the
					// first; otherwise the mode stays drag.
					startSpacing = pointerSpacing(event);
					if (startSpacing > 10.0F)
					{
						savedMatrix.set(displayMatrix);
						computeMidPoint(midPoint, event);
						touchMode = TOUCH_MODE_ZOOM;
					}
				}
				if(result){
					view.setImageMatrix(displayMatrix);
					clampScale();
				}
				return true;
			}
		});
	}

	/**
	 * Runs on the process thread. It frees the previous bitmap and takes a small frame from the
	 * movie file. When that frame cannot be made, currentBitmap ends up null and showImage shows
	 * the movie placeholder.
	 */
	public void loadVideoThumbnail()
	{			
		String filePath = modeMain.appState.settings.albumPaths.get(modeMain.appState.settings.currentIndex);
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "filePath " + filePath, 1);
		if (currentBitmap != null && !currentBitmap.isRecycled())
		{
			currentBitmap.recycle();
			currentBitmap = null;
		}
		currentBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);		
	}

	public void initToolbar()
	{
		toolbarLayout = ((LinearLayout)findViewById(R.id.browsePictureSingle_ToolbarLayout));
		toolbarLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_TOOLBAR_BG));
		toolbarLayout.setVisibility(View.VISIBLE);
	}

	public void initSettingLayout()
	{
		this.controlSettingLayout = ((LinearLayout)findViewById(R.id.browsePictureSingle_ControlSettingLayout));
		this.controlSettingLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_SETTINGCHOOSE_BG));
		this.controlSettingLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Every button in this class uses the same two-listener pattern. The touch listener only swaps
	 * the pressed and unpressed backgrounds and holds or releases keys, and it returns false so
	 * the button's own click handling still runs and onClick fires. onClick checks the key again
	 * before acting, so a press the touch listener refused does nothing.
	 */
	public void initThumbnailButton()
	{
		this.thumbnailButton = ((Button)findViewById(R.id.browsePictureSingle_Thumbnail));
		this.thumbnailButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_THUMBNAIL_UNSELECT));
		this.thumbnailButton.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(!modeMain.isKeyEnabled(33554432L))
					{
						return false;
					}
					modeMain.disableKey(234881023L);
					thumbnailButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_THUMBNAIL_SELECT));
				}
                // A finger that slides outside the button bounds cancels the press: the keys are
                // enabled again and the unpressed image comes back.
                if (event.getAction() == MotionEvent.ACTION_MOVE && 
                		(event.getX() < 0.0F
                		|| event.getX() > thumbnailButton.getWidth() 
                		|| event.getY() < 0.0F
                		|| event.getY() > thumbnailButton.getHeight()))
				{
					if(!modeMain.isKeyEnabled(33554432L))
					{
						return false;
					}
					modeMain.enableKey(268435455L);
					thumbnailButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_THUMBNAIL_UNSELECT));
				}
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                	thumbnailButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_THUMBNAIL_UNSELECT));
                }
				return false;
			}
		});
		// Sends action 20, which sets the multi view as target and leaves through case 6.
		this.thumbnailButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(modeMain.isKeyEnabled(33554432L))
				{
					modeMain.disableKey(268435455L);
					modeMain.sendAction(20);
				}
			}
		});
	}
	
	/**
	 * A transparent button over the centre of the picture that shows the play icon only while
	 * pressed; case 1027 hides it and case 1029 shows it for movies.
	 */
	public void initVideoPlayButton()
	{
		this.videoPlayButton = ((Button)findViewById(R.id.browsePictureSingle_videoPlayButton));
		this.videoPlayButton.setBackgroundColor(getResources().getColor(R.color.transparent));
		this.videoPlayButton.setVisibility(View.INVISIBLE);
		// Square with a side of 6/21 of the screen width, for example 308 px on a 1080 px wide
		// screen, because the integer division happens after the multiplication.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth * 6/21, screenWidth * 6/21);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		this.videoPlayButton.setLayoutParams(params);
		this.videoPlayButton.setOnTouchListener(new View.OnTouchListener() 
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(!modeMain.isKeyEnabled(131072L))
					{
						return false;
					}
					modeMain.disableKey(268304383L);
					videoPlayButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_VIDEO_PLAY_ICON));
				}
                if (event.getAction() == MotionEvent.ACTION_MOVE && 
                		(event.getX() < 0.0F
                		|| event.getX() > videoPlayButton.getWidth() 
                		|| event.getY() < 0.0F
                		|| event.getY() > videoPlayButton.getHeight()))
				{
					if(!modeMain.isKeyEnabled(131072L))
					{
						return false;
					}
					modeMain.enableKey(268435455L);
					videoPlayButton.setBackgroundColor(getResources().getColor(R.color.transparent));
				}
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                	videoPlayButton.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
				return false;
			}
		});
		// Records the pending action, then goes through 1097 to 1032, which opens the movie in an
		// external player.
		this.videoPlayButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(modeMain.isKeyEnabled(131072L))
				{
					modeMain.pendingAction = 131072L;
					modeMain.disableKey(268435455L);
					modeMain.sendAction(1097);
				}
			}
		});
	}

	/**
	 * Sets the arrow's first state with the same rules as updateArrowButtons and attaches the
	 * listeners. Case 1088 runs it again after a delete is cancelled to restore the arrow, and the
	 * click leads to action 1093.
	 */
	public void initLeftButton()
	{
		this.leftButton = ((Button)findViewById(R.id.browsePictureSingle_Left));
		if (modeMain.videoOnly)
		{
			int previousIndex = findNeighborIndex(modeMain.appState.settings.currentIndex, false);
			if (previousIndex != -1)
			{
				leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_UNSELECT));
				leftButton.setEnabled(true);
			} else
			{
				leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_DISABLE));
				leftButton.setEnabled(false);
			}
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "nBrowseIndex : " + modeMain.appState.settings.currentIndex + " resultLeft " + previousIndex, 0);
		}else
		{
			if(modeMain.appState.settings.currentIndex == 0){
				this.leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_DISABLE));
				this.leftButton.setEnabled(false);
			}else{
				this.leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_UNSELECT));
				this.leftButton.setEnabled(true);
			}
		}
		this.leftButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(!modeMain.isKeyEnabled(67108864L))
					{
						return false;
					}
					modeMain.disableKey(201326591L);
					leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_SELECT));
				}
                if (event.getAction() == MotionEvent.ACTION_MOVE && 
                		(event.getX() < 0.0F
                		|| event.getX() > leftButton.getWidth() 
                		|| event.getY() < 0.0F
                		|| event.getY() > leftButton.getHeight()))
				{
					if(!modeMain.isKeyEnabled(67108864L))
					{
						return false;
					}
					modeMain.enableKey(268435455L);
					leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_UNSELECT));
				}
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                	leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_UNSELECT));
                }
				return false;
			}
		});
		this.leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(modeMain.isKeyEnabled(67108864L))
				{
					modeMain.disableKey(268435455L);
					modeMain.sendAction(1093);
				}
			}
		});
	}

	/**
	 * Mirror of initLeftButton for the next file. Outside video-only mode the last index is taken
	 * from albumPaths.size(), and the click leads to action 1094.
	 */
	public void initRightButton()
	{
		this.rightButton = ((Button)findViewById(R.id.browsePictureSingle_Right));
		if (modeMain.videoOnly)
		{
			int nextIndex = findNeighborIndex(modeMain.appState.settings.currentIndex, true);
			if (nextIndex != -1)
			{
				rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_UNSELECT));
				rightButton.setEnabled(true);
			} else
			{
				rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_DISABLE));
				rightButton.setEnabled(false);
			}
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "nBrowseIndex : " + modeMain.appState.settings.currentIndex + " resultRight " + nextIndex, 0);
		}else
		{
			if(modeMain.appState.settings.currentIndex == modeMain.appState.settings.albumPaths.size()-1){
				this.rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_DISABLE));
				this.rightButton.setEnabled(false);
			}else{
				this.rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_UNSELECT));
				this.rightButton.setEnabled(true);
			}
		}
		this.rightButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(!modeMain.isKeyEnabled(134217728L))
					{
						return false;
					}
					modeMain.disableKey(134217727L);
					rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_SELECT));
				}
                if (event.getAction() == MotionEvent.ACTION_MOVE && 
                		(event.getX() < 0.0F
                		|| event.getX() > rightButton.getWidth() 
                		|| event.getY() < 0.0F
                		|| event.getY() > rightButton.getHeight()))
				{
					if(!modeMain.isKeyEnabled(134217728L))
					{
						return false;
					}
					modeMain.enableKey(268435455L);
					rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_UNSELECT));
				}
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                	rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_UNSELECT));
                }
				return false;
			}
		});
		this.rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(modeMain.isKeyEnabled(134217728L))
				{
					modeMain.disableKey(268435455L);
					modeMain.sendAction(1094);
				}
			}
		});
	}
	
	/**
	 * The click leads to action 1095, which asks for confirmation before anything is removed.
	 */
	public void initDeleteButton()
	{
		this.deleteButton = ((Button)findViewById(R.id.browsePictureSingle_Delete));
		this.deleteButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_DELETE_UNSELECT));
		this.deleteButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(!modeMain.isKeyEnabled(8388608L))
					{
						return false;
					}
					modeMain.disableKey(260046847L);
					deleteButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_DELETE_SELECT));
				}
                if (event.getAction() == MotionEvent.ACTION_MOVE && 
                		(event.getX() < 0.0F
                		|| event.getX() > deleteButton.getWidth() 
                		|| event.getY() < 0.0F
                		|| event.getY() > deleteButton.getHeight()))
				{
					if(!modeMain.isKeyEnabled(8388608L))
					{
						return false;
					}
					modeMain.enableKey(268435455L);
					deleteButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_DELETE_UNSELECT));
				}
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                	deleteButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_DELETE_UNSELECT));
                }
				return false;
			}
		});
		this.deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)	
			{
				if(modeMain.isKeyEnabled(8388608L))
				{
					modeMain.disableKey(268435455L);
					modeMain.sendAction(1095);
				}
			}
		});
	}
	

	/**
	 * The click leads to action 1090, which builds the share intent for the current path.
	 */
	public void initShareButton()
	{
		this.shareButton = ((Button)findViewById(R.id.browsePictureSingle_Share));
		this.shareButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_SHARE_UNSELECT));
		this.shareButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					if(!modeMain.isKeyEnabled(16777216L))
					{
						return false;
					}
					modeMain.disableKey(251658239L);
					shareButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_SHARE_SELECT));
				}
                if (event.getAction() == MotionEvent.ACTION_MOVE && 
                		(event.getX() < 0.0F
                		|| event.getX() > shareButton.getWidth() 
                		|| event.getY() < 0.0F
                		|| event.getY() > shareButton.getHeight()))
				{
					if(!modeMain.isKeyEnabled(16777216L))
					{
						return false;
					}
					modeMain.enableKey(268435455L);
					shareButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_SHARE_UNSELECT));
				}
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                	shareButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_SHARE_UNSELECT));
                }
				return false;
			}
		});
		this.shareButton.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				if(modeMain.isKeyEnabled(16777216L))
				{
					modeMain.disableKey(268435455L);
					modeMain.sendAction(1090);
				}
			}
		});
	}

	/**
	 * Request code 4 is the external player started by case 1032, and its return leads to 1033.
	 * Other codes, such as 2 from the share, only reach the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "onActivityResult requestCode:" + requestCode, 1);
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "BackFromVideoPlayer modeMain Pointer: " + modeMain, 1);
		
		if (modeMain != null) {
			switch (requestCode) {

			// returned from the external video player
			case 4:
				modeMain.sendAction(1033);
				
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the screen size before any view is built and loads the images, then posts 1051 for the
	 * permission check. Everything that needs modeMain waits for case 2.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_browse_picture_single);
		Display display = ((WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();
		loadDrawables();
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "onCreate ", 1);
		handleAction(1051, 0);
	}

	/**
	 * modeMain is still null when the permissions were never granted, because case 2 never ran and
	 * no views were bound, so both cleanups are skipped. releaseDrawables must come before
	 * clearButtonListeners, which nulls the button fields the first one uses.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "onDestroy ", 1);
		if (modeMain != null)
		{
			releaseDrawables();
			clearButtonListeners();
			System.gc();
			modeMain.isSwitching = false;
		}
		// Ends the background loop. modeMain stays set, since a pass of the loop may still be
		// reading it.
		stopProcess = true;
	}

	/**
	 * Back is always consumed here, so the default back handling never finishes the activity. It
	 * leaves through action 20 only when browseLocalSingleState is 0 and the key is enabled, so
	 * during a load back does nothing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			if (modeMain != null)
			{
				if(backKeyPending)
				{
					UI_ModeMain.log("UI_BrowseLocalSingleMain", "KEYCODE_BACK ", 1);
					modeMain.sendAction(1036);
					backKeyPending = false;		
				}
				else if(modeMain.appState.browseLocalSingleState == 0)
				{
					if(modeMain.isKeyEnabled(1L))
					{
						modeMain.pendingAction = 1L;
						modeMain.disableKey(268435455L);
						modeMain.sendAction(20);
					}
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "onPause ", 1);
		// browseLocalSingleState 3 is set by case 6 while leaving, and in that case the pause cleanup is
		// skipped.
		if ((modeMain != null) && (modeMain.appState.browseLocalSingleState != 3))
		{
			handleAction(4, 0);
		}
	}
	
	/**
	 * The first denied permission stops the check and shows one of two locked dialogs, depending
	 * on whether the system would still show a rationale. Only when nothing is denied does case 2
	 * start.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty permissions array skips the loop and goes straight to case 2.
		if (permissions.length != 0) {
			// Check and filtering permission-denied items
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					// shouldShowRequestPermissionRationale is false means the user trigger the
					// "never ask again" option.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
						UiDialog.showAlertWithButtonLocked(this, true, false, null, getResources().getString(R.string.permission_deny_msg), getResources().getString(R.string.ok), 1, true);
					}else
					{
						UiDialog.showAlertWithButtonLocked(this, true, false, null, getResources().getString(R.string.permissions_disabled_permanently), getResources().getString(R.string.ok), 1, true);
					}
					return;
				}
			}
		}
		
		// All of the permissions are ready
		handleAction(2, 0);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "onRestoreInstanceState ", 1);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "onResume ", 1);
		// Case 3 runs only after case 4 has set browseLocalSingleState to 1. On first start modeMain is still
		// null at this point.
		if ((modeMain != null) && (modeMain.appState.browseLocalSingleState == 1))
		{
			handleAction(3, 0);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "onSaveInstanceState ", 1);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		UI_ModeMain.log("UI_BrowseLocalSingleMain", "onStop ", 1);
	}
	
	/**
	 * Every touch or key press tells the idle checker that the user is active, once case 2 has
	 * bound modeMain.
	 */
	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		if ((this.modeMain != null) && (this.modeMain.idleChecker != null))
		{
			this.modeMain.idleChecker.markActive();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	    super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so every action below runs on
	 * the UI thread; the process thread hands work back by requesting actions such as 1029.
	 */
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			UI_ModeMain.log("UI_BrowseLocalSingleMain", "BrowseLocalSingleHandler_MSG: 0x" + Integer.toHexString(msg.what), 1);
			
			switch(msg.what)
			{
			// finish and kill the process
			case 1:
			    // The Wi-Fi link is dropped before the process is killed. Nothing after
			    // killProcess runs. Sent by the permission notice too, before case 2 has set
			    // modeMain.
			    if (modeMain != null && modeMain.appState.selection.connectState == 4)
			    {
			      modeMain.appState.selection.connectState = 0;
			      wifiManager.disconnect();
			    }
			    if (modeMain != null)
			      modeMain.stopIdleCheck();
			    android.os.Process.killProcess(android.os.Process.myPid());	
				break;
				
			// initialization once the permissions are granted
			case 2:
				// The wake lock is held from here until case 4 on pause or case 6 on leaving, and
				// both release it.
				PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Lexiconda");
				wakeLock.acquire();
				modeMain = (UI_ModeMain) getApplication();
				modeMain.setCurrentScreen(UI_BrowseLocalSingleMain.this);
				// listSize is read here and again by case 1027 after a delete. handleSwipe and case
				// 1094 bound forward navigation by it.
				listSize = modeMain.appState.settings.albumPaths.size();
				wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				modeMain.appState.processFlags = 0L;
				// The thread starts while appState.processFlags is 0, as set above, so it stays idle until
				// case 1028 sets a bit.
				modeMain.processThread = new Thread( processTask );
				modeMain.processThread.start();
				modeMain.processThread.setName("BrowseLocalSingleProcess");
				modeMain.enableKey(268435455L);
				modeMain.pendingAction = -1L;
				modeMain.appState.browseLocalSingleState = 0;
				modeMain.startIdleCheck();
				// The video-only start index is chosen before initViews,
				// because initLeftButton and initRightButton read the index to set up the arrows.
				if(modeMain.videoOnly)
				{
					modeMain.appState.settings.currentIndex = findNeighborIndex(-1, true);
				}
				initViews();
				// The first load follows the same chain as every later one: 1027, then 1028, the
				// process thread, and 1029.
				modeMain.postDelayedAction(1027, 100L);
				break;
				
			// resume
			case 3:
				// With the connection state and camera mode tested here, the resume shows the
				// dialog of action 34 instead of reloading. Otherwise state 0 is restored and the
				// file is loaded again through 1035, because case 4 recycled the bitmap.
				if(modeMain.appState.selection.connectState == 4 && modeMain.appState.selection.cameraMode == 2)
				{
					modeMain.sendAction(34);
					break;
				}
				modeMain.pendingAction = -1L;
				modeMain.appState.browseLocalSingleState = 0;
				modeMain.postDelayedAction(1035, 100L);
				break;
				
			// pause
			case 4:
				// The drawable is detached before the bitmap is recycled, so the view never draws
				// a freed bitmap. State 1 then tells onResume to reload.
				imageView.setImageDrawable(null);
				if ((currentBitmap != null) && (!currentBitmap.isRecycled()))
				{
					currentBitmap.recycle();
					currentBitmap = null;
				}
				modeMain.appState.browseLocalSingleState = 1;
				if (wakeLock != null)
				{
					wakeLock.release();
					wakeLock = null;
				}
				System.gc();
				break;
				
			// switch to the target activity
			case 6:
				if (modeMain != null)
				{
					// Stops the process loop, clears videoOnly for the next entry into this
					// screen, unregisters this screen from modeMain and disables every input, so
					// nothing starts while the switch is pending.
					stopProcess = true;
					modeMain.videoOnly = false;
					modeMain.setCurrentScreen(null);
					imageView.setEnabled(false);	
					videoView.setEnabled(false);
					deleteButton.setEnabled(false);
					shareButton.setEnabled(false);
					thumbnailButton.setEnabled(false);
					leftButton.setEnabled(false);
					rightButton.setEnabled(false);
					modeMain.appState.browseLocalSingleState = 3;
					imageView.setImageDrawable(null);
					// isSwitching allows one switch at a time. While it is set, the switch
					// is retried every 100 ms. onDestroy clears it.
					if (!modeMain.isSwitching)
					{
						modeMain.isSwitching = true;
						if ((currentBitmap != null) && (!currentBitmap.isRecycled()))
						{
							currentBitmap.recycle();
							currentBitmap = null;
						}
						// browseLocalSingleState 3 makes onPause skip case 4, so the wake lock is released here.
						if (wakeLock != null)
						{
							wakeLock.release();
							wakeLock = null;
						}
						// Going back to the multi view only finishes this activity without
						// starting launchIntent, which is why case 20 sets no intent.
						if (modeMain.appState.targetActivity == UI_BrowseLocalMultiMain.class)
						{
							finish();
						} else
						{
							modeMain.finishListScreen();
							startActivity(modeMain.appState.launchIntent);
							// albumPaths is dropped only on this branch, when browsing is left for
							// another screen; returning to the multi view keeps the list.
							modeMain.appState.settings.albumPaths = null;
							finish();
						}
					}else
					{
						handleAction(6, 100L);
					}
				}
				break;
				
			case 17:
	            // Cases 17, 18, 22 and 23 differ only in the target class. Each stores it together
	            // with a launch intent and leaves through case 6.
	            modeMain.appState.targetActivity = UI_RemoteCtrlMain.class;
	            modeMain.appState.launchIntent = new Intent();
	            modeMain.appState.launchIntent.setClass(UI_BrowseLocalSingleMain.this, UI_RemoteCtrlMain.class);
	            modeMain.sendAction(6);
	            break;
	            
			case 18:
	            modeMain.appState.targetActivity = UI_BrowseDSCMultiMain.class;
	            modeMain.appState.launchIntent = new Intent();
	            modeMain.appState.launchIntent.setClass(UI_BrowseLocalSingleMain.this, UI_BrowseDSCMultiMain.class);
	            modeMain.sendAction(6);
				break;
				
			case 20:
                modeMain.appState.targetActivity = UI_BrowseLocalMultiMain.class;
				modeMain.sendAction(6);
	            break;
			    	
			case 22:
                modeMain.appState.targetActivity = UI_GeoTaggingMain.class;
                modeMain.appState.launchIntent = new Intent();
                modeMain.appState.launchIntent.setClass(UI_BrowseLocalSingleMain.this, UI_GeoTaggingMain.class);
                modeMain.sendAction(6);
                break;
            
			case 23:
                modeMain.appState.targetActivity = UI_ReceiveFileMain.class;
                modeMain.appState.launchIntent = new Intent();
                modeMain.appState.launchIntent.setClass(UI_BrowseLocalSingleMain.this, UI_ReceiveFileMain.class);
                modeMain.sendAction(6);
			    break;
			    
			case 34:
                UiDialog.showAlertWithButton(UI_BrowseLocalSingleMain.this, true, false, null, getResources().getString(R.string.receive_img_from_camera), getResources().getString(R.string.start), 23);
                break;
				
			// prepare the current file for display
			case 1027:
				videoPlayButton.setVisibility(View.INVISIBLE);
				imageView.setEnabled(false);	
				videoView.setEnabled(false);
				modeMain.disableKey(268435455L);
				modeMain.appState.browseLocalSingleState = 2055;
				progressBar.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(null);
				
				// With no files left, for example after the last one is deleted, the screen
				// returns to the multi view.
				if(modeMain.appState.settings.albumPaths.size() == 0)
				{
					modeMain.sendAction(20);
					break;
				}
				
				// After a delete the index can be one past the end. With 5 files, deleting index 4
				// leaves size 4, and the index drops to 3. In video-only mode the first remaining
				// non-jpg is used instead, and if there is none the view returns to the multi
				// view.
				// fileDeleted stays set until the multi view has taken the deletions in, so the
				// shorter list tells the first load after a delete; listSize then follows it.
				if(modeMain.fileDeleted == true && listSize != modeMain.appState.settings.albumPaths.size())
				{
					listSize = modeMain.appState.settings.albumPaths.size();
					if(modeMain.videoOnly)
					{
						modeMain.appState.settings.currentIndex = findNeighborIndex(-1, true);
						if(modeMain.appState.settings.currentIndex == -1)
						{
							modeMain.sendAction(20);
							break;
						}
					}
					else
					{
						if(modeMain.appState.settings.currentIndex == modeMain.appState.settings.albumPaths.size()){
							modeMain.appState.settings.currentIndex -= 1;
						}
					}
				}
				
				// The extension decides the path: jpg loads as a photo, while mov, avi and mp4
				// load as movies. Both go through 1028, since the process thread reads isImage to
				// tell them apart.
				String filePath = modeMain.appState.settings.albumPaths.get(modeMain.appState.settings.currentIndex);
				String extension = filePath.substring(filePath.lastIndexOf(".") + 1,filePath.length()).toLowerCase();
				
				if (extension.equals("jpg")){
					isImage = true;
					imageView.setVisibility(View.VISIBLE);
			    	videoView.setVisibility(View.INVISIBLE);		
			    	// The orientation is read here on the UI thread before the bitmap is decoded,
			    	// so showImage can rotate it once loading ends.
			    	exifOrientation = readExifOrientation(filePath);
					modeMain.sendAction(1028);
				} else if(extension.equals("mov") || extension.equals("avi") || extension.equals("mp4")){
					isImage = false;
					imageView.setVisibility(View.VISIBLE);
			    	videoView.setVisibility(View.INVISIBLE);
			    	exifOrientation = ExifInterface.ORIENTATION_NORMAL;
					modeMain.sendAction(1028);
				}
				
				break;
			
			// let the process thread load the image
			case 1028:
		    	// Sets the load bit that processTask polls. The thread clears the bit before it
		    	// decodes, and state 2056 marks the load as running.
		    	modeMain.appState.browseLocalSingleState = 2056;
		    	modeMain.appState.processFlags |= 1L;
				break;
				
			// loading finished
			case 1029:
				// Reached from the process thread once currentBitmap is ready. After the picture
				// is shown, input is enabled again and state 0 marks the screen idle.
				showImage();
				if(isImage)
				{
					videoPlayButton.setVisibility(View.INVISIBLE);
				}else
				{
					videoPlayButton.setVisibility(View.VISIBLE);
				}
				updateArrowButtons();
				imageView.setEnabled(true);
				videoView.setEnabled(true);
				modeMain.enableKey(268435455L);
				modeMain.appState.browseLocalSingleState = 0;
				break;
				
			// let the process thread load the video thumbnail
			case 1030:
		    	modeMain.appState.browseLocalSingleState = 2057;
		    	// Sets bit 2, which makes processTask take a movie frame with loadVideoThumbnail.
		    	modeMain.appState.processFlags |= 2L;
				break;
				
			// video prepared
			case 1031:
				// Comes from the VideoView prepared listener. The view is shown paused at its
				// start and input is enabled again.
				resetVideo();
				videoView.setVisibility(View.VISIBLE);
				imageView.setEnabled(true);
				videoView.setEnabled(true);
				modeMain.enableKey(268435455L);
				modeMain.appState.browseLocalSingleState = 0;
		    	break;
		    	
			// play the video with an external player
			case 1032:
		    	// The view is hidden before the external player opens. The player's return comes
		    	// back through onActivityResult with request code 4.
		    	if (!videoLaunched)
		    	{	
		    		videoView.setVisibility(View.INVISIBLE);
		    		videoLaunched = true;
		    		
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						
				        // A content Uri from the FileProvider, which a player can open and match.
				        intent.setDataAndType(FileProvider.getUriForFile(UI_BrowseLocalSingleMain.this, "info.mlap.wificamera.fileprovider", new File(modeMain.appState.settings.albumPaths.get(modeMain.appState.settings.currentIndex))), "video/*");
				        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			    		startActivityForResult(intent, 4);
					}catch(ActivityNotFoundException e){
						// With no app able to play the movie, the current file is loaded again
						// through 1028, which ends in 1029 and enables the keys again.
						Toast.makeText(UI_BrowseLocalSingleMain.this, "No app can play this movie", Toast.LENGTH_SHORT).show();
						modeMain.sendAction(1028);
						e.printStackTrace();
					}
		    	}
		    	break;
		    	
			// back from the external player
			case 1033:
		    	// Clears the guard set by 1032. When modeMain is gone, the welcome screen is
		    	// started instead.
		    	videoLaunched = false;
		    	if(modeMain == null)
		    	{
		    		welcomeIntent = new Intent();
		    		welcomeIntent.setClass(UI_BrowseLocalSingleMain.this, UI_WelcomeMain.class);
		    		startActivity(welcomeIntent);
		    	}
		    	break;
		    	
			case 1034:
				UiDialog.showAlert(UI_BrowseLocalSingleMain.this, false, false, null, null);
				modeMain.enableKey(268435455L);
				break;
				
			case 1035:
				// Forwarding step used after resume and after a delete, both of which need a full
				// reload of the current index.
				modeMain.sendAction(1027);
				break;
				
			case 1051:
				requestStoragePermissions();
				break;
				
			// delete cancelled
			case 1088:
				// Enables the keys and buttons again after the delete dialog is cancelled; the
				// arrows are rebuilt by calling their init methods again.
				modeMain.enableKey(268435455L);
				deleteButton.setEnabled(true);
				shareButton.setEnabled(true);
				thumbnailButton.setEnabled(true);
				initLeftButton();
				initRightButton();
				break;
				
			// delete confirmed
			case 1089:
				// fileDeleted lets case 1027 notice the shorter list and adjust currentIndex
				// before it loads.
				deleteCurrentFile();
				modeMain.fileDeleted = true;
				modeMain.sendAction(1035);
				break;
				
			case 1090:
				// The error image cannot be shared, so only the keys are enabled again. Otherwise
				// the intent from createShareIntent is started directly with request code 2.
				if (!shareable){
					modeMain.enableKey(268435455L);
				}else{
					Intent shareIntent = createShareIntent(modeMain.appState.settings.albumPaths.get(modeMain.appState.settings.currentIndex));
					startActivityForResult(shareIntent, 2);
				}
				break;
				
			case 1092:
				modeMain.sendAction(20);
				break;
				
			// left button
			case 1093:
				// In video-only mode the previous non-jpg is taken and 1027 redraws both arrows
				// after the load. Otherwise the index steps back by one and the arrows are set at
				// once: right becomes enabled and left greys out on reaching 0.
				if(modeMain.videoOnly)
				{
					leftIndex = findNeighborIndex(modeMain.appState.settings.currentIndex, false);
					UI_ModeMain.log("UI_BrowseLocalSingleMain", "nBrowseIndex : " + modeMain.appState.settings.currentIndex + " resultLeft " + leftIndex, 0);
					modeMain.appState.settings.currentIndex = leftIndex;
					
					UI_ModeMain.log("UI_BrowseLocalSingleMain", "nBrowseIndex : " + modeMain.appState.settings.currentIndex + " resultRight " + findNeighborIndex(modeMain.appState.settings.currentIndex, true), 0);
					modeMain.sendAction(1027);
				}else
				{
					if (modeMain.appState.settings.currentIndex <= 0)
					{
						modeMain.enableKey(268435455L);
						break;
				    }
					modeMain.appState.settings.currentIndex = modeMain.appState.settings.currentIndex - 1;
					movingForward = false;
					rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_UNSELECT));
					rightButton.setEnabled(true);
					if (modeMain.appState.settings.currentIndex == 0)
					{
						leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_DISABLE));
						leftButton.setEnabled(false);
					}
					modeMain.sendAction(1027);
					clampScale();
				}
				break;
				
			// right button
			case 1094:
				if(modeMain.videoOnly){
					rightIndex = findNeighborIndex(modeMain.appState.settings.currentIndex, true);
					UI_ModeMain.log("UI_BrowseLocalSingleMain", "nBrowseIndex : " + modeMain.appState.settings.currentIndex + " resultRight " + rightIndex, 0);
					modeMain.appState.settings.currentIndex = rightIndex;
					
					UI_ModeMain.log("UI_BrowseLocalSingleMain", "nBrowseIndex : " + modeMain.appState.settings.currentIndex + " resultLeft " + findNeighborIndex(modeMain.appState.settings.currentIndex, false), 0);
					modeMain.sendAction(1027);
				}else{
					// Forward steps stop at listSize - 1; on that edge the keys are simply enabled
					// again and no load starts.
					if ((modeMain.appState.settings.currentIndex >= (listSize - 1)))
					{
						modeMain.enableKey(268435455L);
						break;
					}
					modeMain.appState.settings.currentIndex = modeMain.appState.settings.currentIndex + 1;
					movingForward = true;
					leftButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWLEFT_UNSELECT));
					leftButton.setEnabled(true);
					if (modeMain.appState.settings.currentIndex == listSize - 1)
					{
						rightButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.BROWSE_SINGLE_ARROWRIGHT_DISABLE));
						rightButton.setEnabled(false);
					}
					modeMain.sendAction(1027);
					clampScale();
				}
				break;
				
			// ask before deleting
			case 1095:
				// The two labels pair with the two action codes in order: Delete sends 1089 and
				// Cancel sends 1088.
				UiDialog.showAlertTwoButtons(UI_BrowseLocalSingleMain.this, true, false, null, getResources().getString(R.string.delete_this_file),
						new String[] {
								getResources().getString(R.string.delete),
								getResources().getString(R.string.cancel)
						},
						new int[] {
							1089,
							1088
						});
				break;
				
			case 1097:
				modeMain.sendAction(1032);
				break;

			case 4353:
				// Runs only in the connection state tested here. It resets the state, closes the
				// camera session in AP mode, resets modeMain, drops Wi-Fi, stops the idle check
				// and tells the user the link is offline.
				if(modeMain.appState.selection.connectState == 4){
					modeMain.appState.selection.connectState = 0;
					if(modeMain.apMode){
						modeMain.camera.stopUdpReceive();
						modeMain.camera.closeSession();
					}
					modeMain.reset();
					wifiManager.disconnect();
					modeMain.stopIdleCheck();
					UiDialog.showAlertWithButton(UI_BrowseLocalSingleMain.this, true, false, null, getResources().getString(R.string.connect_offline), getResources().getString(R.string.ok), 0);
				}
				break;
				
			case 4357:
				// The locked dialog comes with every key disabled, so nothing else on the screen
				// can act while it is open.
				UiDialog.showAlertWithButtonLocked(UI_BrowseLocalSingleMain.this, true, false, null, getResources().getString(R.string.massstorage_hint), getResources().getString(R.string.ok), 1, true);
				modeMain.disableKey(268435455L);
				break;	
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on the thread started by case 2 and handles one request per pass. Each bit is cleared
	 * with XOR before the work starts, so a new request set during a load is not lost, and each
	 * finished load requests 1029.
	 */
	public Runnable processTask = new Runnable() 
	{
		@Override
		public void run() 
		{		
			while(modeMain != null && !stopProcess)
			{
				// While no request is pending, the thread polls every 20 ms. It ends once
				// stopProcess is set, by case 6 or onDestroy.
				if(modeMain.appState.processFlags == 0L)
				{
					try {Thread.sleep(20);} 
					catch (InterruptedException e) {UI_ModeMain.log("UI_BrowseLocalSingleMain", "BrowseLocalSingleProcess sleep Exception", 0);e.printStackTrace();}
					continue;
				}
				
				UI_ModeMain.log("UI_BrowseLocalSingleMain", "BrowseLocalSingleProcess Flag: 0x" + Long.toHexString(modeMain.appState.processFlags), 0);
				
				// Bit 1 is checked before bit 2. With flags 3, the first pass handles bit 1 and
				// leaves 2, and the next pass takes the movie frame.
				if((modeMain.appState.processFlags & 1L) > 0L)
				{
					modeMain.appState.processFlags ^= 1L;
					if(isImage){
						loadImageBitmap();
					}else{
						// A movie reaching the bit 1 load ends up with a null bitmap here, and
						// showImage then shows the movie placeholder.
						if ((currentBitmap != null) && (!currentBitmap.isRecycled()))
						{
							currentBitmap.recycle();
							currentBitmap = null;
						}
					}
					modeMain.sendAction(1029);
					continue;
				}
				if((modeMain.appState.processFlags & 2L) > 0L)
				{
					modeMain.appState.processFlags ^= 2L;
					loadVideoThumbnail();
					modeMain.sendAction(1029);
					continue;
				}
			}
		}
	};
}
