package com.main.Ui;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.main.util.ImageLoader;
import com.main.ui.HotkeyMenu;
import com.main.ui.MainMenuAdapter;
import com.main.ui.SubMenuAdapter;
import com.main.ui.VerticalSeekBar;
import info.mlap.wificamera.R;
import java.util.ArrayList;

public class UI_RemoteCtrlMain extends BaseActivity {

	private UI_ModeMain modeMain;
	private int screenWidth = 0;
	private ImageView previewView = null;
	private ImageView imageViewSecond = null;
	private LinearLayout layoutFirst = null;
	private LinearLayout layoutSecond = null;
	private LinearLayout settingsPanel = null;
	private LinearLayout flashLayout = null;
	private LinearLayout flashLayout2 = null;
	private LinearLayout albumPanel = null;
	private LinearLayout layoutSeventh = null;
	private LinearLayout layoutEighth = null;
	private LinearLayout bottomLayout = null;
	private LinearLayout cameraVdoSwitchLayout = null;

	private LinearLayout layoutTenth = null;
	private LinearLayout extraLayout = null;

	private FrameLayout frameLayoutMain = null;
	private FrameLayout[] cellFrames = null;
	private FrameLayout[] altCellFrames = null;
	private FrameLayout frameLayoutA = null;
	private FrameLayout evIcon = null;
	private FrameLayout frameLayoutC = null;
	private FrameLayout frameLayoutD = null;
	private FrameLayout bottomFrame = null;
	private FrameLayout batteryIcon = null;

	private VerticalSeekBar dataHolder = null;
	private FrameLayout flashMenuLayout = null;
	private HotkeyMenu flashMenuView = null;
	private Button setupButton = null;
	private Button flashButton = null;
	private Button buttonThird = null;
	private Button buttonFourth = null;
	private Button buttonFifth = null;
	private Button buttonSixth = null;
	private ProgressBar loadingBar = null;
	private Button buttonSeventh = null;
	private LinearLayout layoutBottom = null;
	private Button albumButton = null;
	private Button cameraLinkButton = null;
	private Button geotaggingButton = null;
	private Button myAlbumButton = null;
	private TextView countdownText = null;

	private ArrayList<String> menuItems = null;
	private ArrayList<String> displayItems = null;
	private ArrayList<String> flashItems = null;
	private ListView optionList = null;
	private ListView flashListView = null;
	private MainMenuAdapter adapterFirst = null;
	private SubMenuAdapter adapterSecond = null;
	private int counterFirst = 0;
	Bitmap[] bitmaps = new Bitmap[2];
	Bitmap bitmap = null;
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	private WifiManager wifiManager = null;
	private PowerManager.WakeLock wakeLock = null;

	ArrayList<String> itemsD = null;
	ArrayList<String> fileNames = null;
	ArrayList<String> evCompensationOptions = null;
	ArrayList<String> cachedItems = null;
	ArrayList<String> focusModes = null;
	ArrayList<String> cachedFiles = null;
	ArrayList<String> folderNames = null;
	ArrayList<String> itemsK = null;
	ArrayList<String> fileNames2 = null;
	ArrayList<String> dateNames = null;
	ArrayList<String> itemsN = null;
	ArrayList<String> afAreaOptions = null;
	ArrayList<String> afLampModes = null;
	ArrayList<String> exposureModeOptions = null;
	ArrayList<String> dateStampModes = null;
	ArrayList<String> itemsS = null;
	ArrayList<String> itemsT = null;
	ArrayList<String> cameraNames = null;
	ArrayList<String> videoNames = null;
	ArrayList<String> continuousAfOptions = null;
	long elapsedTicks = 0;
	long lastStatusTime = 0;
	long lastClickTime = 0;
	int bufferIndex = 0;

	boolean flag = false;

	private BitmapDrawable[] digitDrawables = null;

	/**
	 * The array order is fixed: indices 0-9 hold the digits, 10 the colon, 11 the left bracket and
	 * 12 the right bracket. Callers index by that position.
	 */
	private void loadStatusDrawables() {
		ImageLoader.loadImages(this, imageIds);
		digitDrawables = new BitmapDrawable[] { ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_0),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_1),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_2),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_3),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_4),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_5),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_6),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_7),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_8),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_9),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_COLON),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_LEFT_SQUARE_BRACKET),
				ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_RIGHT_SQUARE_BRACKET) };
	}
	/**
	 * Views drop their drawables before ImageLoader recycles the images, so no view is left
	 * drawing a recycled bitmap. Afterwards digitDrawables and imageIds are null, so this must run
	 * only once per loadStatusDrawables().
	 */
	private void clearBackgrounds() {
		layoutSecond.setBackgroundDrawable(null);
		flashLayout.setBackgroundDrawable(null);
		buttonSixth.setBackgroundDrawable(null);
		layoutEighth.setBackgroundDrawable(null);
		imageViewSecond.setBackgroundDrawable(null);
		bottomLayout.setBackgroundDrawable(null);
		cameraVdoSwitchLayout.setBackgroundDrawable(null);
		setupButton.setBackgroundDrawable(null);
		buttonSeventh.setBackgroundDrawable(null);
		flashButton.setBackgroundDrawable(null);
		buttonThird.setBackgroundDrawable(null);
		if (buttonFourth != null) {
			buttonFourth.setBackgroundDrawable(null);
		}
		if (buttonFifth != null) {
			buttonFifth.setBackgroundDrawable(null);
		}
		if (flashMenuLayout != null) {
			flashMenuLayout.setBackgroundDrawable(null);
		}
		if (layoutSeventh != null) {
			layoutSeventh.setBackgroundDrawable(null);
		}
		layoutBottom.setBackgroundDrawable(null);
		albumButton.setBackgroundDrawable(null);
		cameraLinkButton.setBackgroundDrawable(null);
		geotaggingButton.setBackgroundDrawable(null);
		myAlbumButton.setBackgroundDrawable(null);
		frameLayoutMain.setBackgroundDrawable(null);
		evIcon.setBackgroundDrawable(null);
		frameLayoutC.setBackgroundDrawable(null);
		frameLayoutD.setBackgroundDrawable(null);
		bottomFrame.setBackgroundDrawable(null);
		batteryIcon.setBackgroundDrawable(null);
		for (int i = 0; i < cellFrames.length; i++) {
			cellFrames[i].setBackgroundDrawable(null);
		}
		// Only the array slots are cleared here; the images themselves are recycled by ImageLoader
		// below.
		for (int i = 0; i < digitDrawables.length; i++) {
			digitDrawables[i] = null;
		}
		digitDrawables = null;
		ImageLoader.recycleImages(imageIds);
		imageIds = null;
	}

	/**
	 * Assumes init() has run. Most views are dereferenced without a null check; only buttonFourth,
	 * buttonFifth, dataHolder, flashMenuLayout, flashMenuView and adapterSecond are checked.
	 */
	private void release() {
		if (bitmaps != null) {
			// A slot is nulled only when it is recycled here. A bitmap that was already recycled
			// keeps its reference in the array.
			if ((bitmaps[0] != null) && !bitmaps[0].isRecycled()) {
				bitmaps[0].recycle();
				bitmaps[0] = null;
			}
			if ((bitmaps[1] != null) && !bitmaps[1].isRecycled()) {
				bitmaps[1].recycle();
				bitmaps[1] = null;
			}
		}
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		previewView = null;
		layoutFirst = null;
		layoutSecond = null;
		settingsPanel = null;
		flashLayout = null;
		flashLayout2 = null;
		albumPanel = null;
		layoutEighth = null;
		imageViewSecond = null;
		bottomLayout = null;
		// Listeners are detached before each reference is dropped, because the anonymous listeners
		// hold this activity.
		setupButton.setOnTouchListener(null);
		setupButton = null;
		flashButton.setOnTouchListener(null);
		flashButton = null;
		layoutSeventh = null;
		frameLayoutA = null;
		if (dataHolder != null) {
			dataHolder.release();
		}
		dataHolder = null;
		buttonThird.setOnTouchListener(null);
		buttonThird.setOnClickListener(null);
		buttonThird = null;
		if (buttonFourth != null) {
			buttonFourth.setOnTouchListener(null);
			buttonFourth.setOnClickListener(null);
			buttonFourth = null;
		}
		if (buttonFifth != null) {
			buttonFifth.setOnTouchListener(null);
			buttonFifth.setOnClickListener(null);
			buttonFifth = null;
		}
		buttonSeventh.setOnTouchListener(null);
		buttonSeventh = null;
		cameraVdoSwitchLayout.setOnTouchListener(null);
		cameraVdoSwitchLayout = null;
		layoutBottom = null;
		albumButton.setOnTouchListener(null);
		albumButton.setOnClickListener(null);
		albumButton = null;
		cameraLinkButton.setOnTouchListener(null);
		cameraLinkButton.setOnClickListener(null);
		cameraLinkButton = null;
		geotaggingButton.setOnTouchListener(null);
		geotaggingButton.setOnClickListener(null);
		geotaggingButton = null;
		myAlbumButton.setOnTouchListener(null);
		myAlbumButton.setOnClickListener(null);
		myAlbumButton = null;
		countdownText = null;
		loadingBar = null;
		decodeOptions = null;
		wifiManager = null;
		wakeLock = null;
		// With remoteHandler null, postDelayedMessage() becomes a no-op, so messages posted after
		// teardown are dropped.
		remoteHandler = null;
		remoteCtrlLoop = null;
		if (adapterSecond != null) {
			// Only the submenu adapter owns drawables to recycle; the main menu adapter is simply
			// dropped.
			adapterSecond.recycleDrawables();
			adapterSecond = null;
		}
		adapterFirst = null;
		if (flashMenuLayout != null) {
			flashMenuLayout.setBackgroundDrawable(null);
			flashMenuLayout = null;
		}
		if (flashMenuView != null) {
			flashMenuView.release();
			flashMenuView = null;
		}
		menuItems = null;
		displayItems = null;
		flashItems = null;
		optionList = null;
		flashListView = null;
		itemsD = null;
		fileNames = null;
		evCompensationOptions = null;
		cachedItems = null;
		focusModes = null;
		cachedFiles = null;
		folderNames = null;
		itemsK = null;
		fileNames2 = null;
		dateNames = null;
		itemsN = null;
		afAreaOptions = null;
		afLampModes = null;
		exposureModeOptions = null;
		dateStampModes = null;
		itemsS = null;
		itemsT = null;
		cameraNames = null;
		videoNames = null;
		continuousAfOptions = null;
		layoutTenth = null;
		extraLayout = null;
		frameLayoutMain = null;
		cellFrames = null;
		altCellFrames = null;
		evIcon = null;
		frameLayoutC = null;
		frameLayoutD = null;
		bottomFrame = null;
		batteryIcon = null;
	}

	private void releaseBuffers() {
		layoutFirst = (LinearLayout) findViewById(R.id.remoteControl_menu_layout);
		layoutSecond = (LinearLayout) findViewById(R.id.remoteControl_menu_bg);
		layoutFirst.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					modeMain
							.sendCommand(564);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				// false lets the view's own click handling run after the command is sent on
				// ACTION_DOWN.
				return false;
			}
		});
		// An empty click listener still makes the view clickable. The view then consumes the whole
		// gesture, so MOVE and UP reach the touch listener and the touch does not fall through to
		// views underneath.
		layoutFirst.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void setupSubmenuLayout() {
		settingsPanel = (LinearLayout) findViewById(R.id.remoteControl_submenu_layout);
		flashLayout = (LinearLayout) findViewById(R.id.remoteControl_submenu_bg);
		settingsPanel.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// When canOperate refuses, nothing is sent and the touch is left unhandled.
					if (!modeMain
							.canOperate(131072L)) {
						return false;
					}
					modeMain
							.sendCommand(564);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				}

				else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});
		settingsPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	private void resetPreview() {
		flashLayout2 = (LinearLayout) findViewById(R.id.remoteControl_flash_layout);
		flashLayout2.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!modeMain
							.canOperate(65536L)) {
						return false;
					}
					modeMain
							.sendCommand(566);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});
		flashLayout2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Every step looks views up by id, so the layout must already be set. modeMain must be
	 * assigned, because several steps read movieMode and settings. The menu lists are created
	 * first, before any listener can run.
	 */
	public void init() {
		menuItems = new ArrayList<String>();
		displayItems = new ArrayList<String>();
		flashItems = new ArrayList<String>();
		releaseBuffers();
		setupSubmenuLayout();
		resetPreview();
		setupZoomLayout();
		initOptionLists();
		refreshPreview();
		setupPreview();
		setupTimerCount();
		updateStatusBar();
		setupControlSettingButton();
		setupRemoteType();
		setupCameraVdoSwitch();
		refreshLayoutState();
		hideSettingsPanel();
		setupCameraButton();
		setupThumbButton();
		restartCapture();
		setupCaptureInfo();
		releaseResources();
		restoreState();
		setupControlModeButton();
		setupCameraLinkButton();
		setupGeotaggingButton();
		setupAlbumButton();
	}

	/**
	 * Does nothing once release() has cleared the handler.
	 */
	@Override
	public void postDelayedMessage(int what, long delayMillis) {
		if (remoteHandler != null) {
			Message message = remoteHandler.obtainMessage();
			message.what = what;
			remoteHandler.sendMessageDelayed(message, delayMillis);
		}
	}

	public void setupPreview() {

		previewView = (ImageView) findViewById(R.id.remoteControl_Preview);
		previewView.setBackgroundColor(getResources().getColor(R.color.black));
	}

	public void refreshPreview() {
		loadingBar = (ProgressBar) findViewById(R.id.remoteControl_viewWaitBar);
		// The wait bar is shown as soon as init runs.
		loadingBar.setVisibility(View.VISIBLE);
	}

	public void releaseResources() {
		layoutBottom = (LinearLayout) findViewById(R.id.remoteControl_ToolBarLayout);
		layoutBottom.setBackgroundDrawable(ImageLoader
				.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_BG));
	}

	/**
	 * The panel ends up visible in both modes; only the background depends on movieMode.
	 */
	public void restoreState() {
		bottomLayout = (LinearLayout) findViewById(R.id.remoteControl_ControlSettingLayout);
		bottomLayout.setVisibility(View.INVISIBLE);
		if (!modeMain.movieMode) {
			bottomLayout.setBackgroundDrawable(ImageLoader
					.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_SETTINGCHOOSE_SHUTTER_BG));
		} else {
			bottomLayout.setBackgroundDrawable(ImageLoader
					.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_SETTINGCHOOSE_MOVIE_BG));
		}
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the zoom bar only on the first call; later calls only move the pointer. Both branches
	 * multiply by 100 before the integer division so that small ratios are not lost. Mode 0 with
	 * zoomCurrent 0, zoomMax 10, zoomTotal 10 gives 100 - 10*100/20 = 50. Otherwise zoomPosition 3
	 * with zoomMax 10 gives 100 - 300/10 = 70, where 3/10*100 would give 0.
	 */
	public void prepareSettingsPanel() {
		// layoutSeventh and dataHolder are assigned together below, so a non-null layoutSeventh
		// means the seek bar exists. release() nulls both, so the next call builds them again.
		if (layoutSeventh != null) {
			if (modeMain.state.settings.mode == 0) {
				dataHolder
						.setProgress(100
								- (modeMain.state.settings.zoomCurrent + modeMain.state.settings.zoomMax)
								* 100
								/ (modeMain.state.settings.zoomTotal + modeMain.state.settings.zoomMax));
			} else {
				dataHolder.setProgress(100
						- modeMain.state.settings.zoomPosition * 100
						/ modeMain.state.settings.zoomMax);
			}
		} else {
			layoutSeventh = (LinearLayout) findViewById(R.id.remoteControl_ZoomBarLayout);
			layoutSeventh.setBackgroundDrawable(ImageLoader
					.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_ZOOMBAR_BG));
			frameLayoutA = (FrameLayout) findViewById(R.id.remoteControl_seekbar_content_layout);
			dataHolder = new VerticalSeekBar(this, frameLayoutA,
					R.drawable.remote_shutter_zoom_pointer, false);
			if (modeMain.state.settings.mode == 0) {
				dataHolder
						.setProgress(100
								- (modeMain.state.settings.zoomCurrent + modeMain.state.settings.zoomMax)
								* 100
								/ (modeMain.state.settings.zoomTotal + modeMain.state.settings.zoomMax));
			} else {
				dataHolder.setProgress(100
						- modeMain.state.settings.zoomPosition * 100
						/ modeMain.state.settings.zoomMax);
			}
			// The tele and wide buttons are wired once, together with the seek bar, so repeated
			// progress updates do not add listeners again.
			setupZoomTeleButton();
			setupZoomWideButton();
		}
	}

	public void setupRemoteType() {
		layoutEighth = (LinearLayout) findViewById(R.id.remoteControl_RemoteTypeLayout);
		layoutEighth.setBackgroundDrawable(ImageLoader
				.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_BG));
		imageViewSecond = (ImageView) findViewById(R.id.remoteControl_ThumbFrame);
		// The thumbnail starts empty and hidden.
		imageViewSecond.setImageBitmap(null);
		imageViewSecond.setVisibility(View.INVISIBLE);
	}

	public void setupCameraVdoSwitch() {
		cameraVdoSwitchLayout = (LinearLayout) findViewById(R.id.remoteControl_CameraVdoSwitchButton);
		// The switch is visible only when serverGuid contains one of these three strings. The
		// contains check is case-sensitive.
		if (!UI_ModeMain.serverGuid.contains("VSE1200Z")) {
			if (!UI_ModeMain.serverGuid.contains("VSD2200Z")) {
				if (!UI_ModeMain.serverGuid.contains("MTD2200S")) {
					cameraVdoSwitchLayout.setVisibility(View.INVISIBLE);
				} else {
					cameraVdoSwitchLayout.setVisibility(View.VISIBLE);
				}
			} else {
				cameraVdoSwitchLayout.setVisibility(View.VISIBLE);
			}
		} else {
			cameraVdoSwitchLayout.setVisibility(View.VISIBLE);
		}
		if (modeMain.movieMode) {
			cameraVdoSwitchLayout
					.setBackgroundDrawable(ImageLoader
							.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_VIDEO));
		} else if (modeMain.state.settings.shutterState != 1) {
			// A disabled view does not deliver events to its OnTouchListener, so in this state the
			// press handler below never runs.
			cameraVdoSwitchLayout.setEnabled(false);
			cameraVdoSwitchLayout
					.setBackgroundDrawable(ImageLoader
							.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER_DISABLE));
		} else {
			cameraVdoSwitchLayout
					.setBackgroundDrawable(ImageLoader
							.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER));
		}
		cameraVdoSwitchLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// only the central part of the switch reacts to a press
					if (event.getX() > cameraVdoSwitchLayout.getWidth() / 4
							&& event.getX() < cameraVdoSwitchLayout.getWidth() * 3 / 4
							&& event.getY() > cameraVdoSwitchLayout.getHeight() / 3
							&& event.getY() < cameraVdoSwitchLayout.getHeight() * 2 / 3) {
						if (!modeMain.canOperate(134217728L)) {
							return false;
						}
						modeMain.setCommand(268435455L);
						modeMain.sendCommand(532);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (!(event.getX() < 0) && !(event.getX() > cameraVdoSwitchLayout.getWidth()) && !(event.getY() < 0) && (event.getY() > cameraVdoSwitchLayout.getHeight())) {
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				}
				return false;
			}
		});
	}

	public void setupControlSettingButton() {
		setupButton = (Button) findViewById(R.id.remoteControl_ControlSettingButton);
		setupButton.setBackgroundDrawable(ImageLoader
				.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_UNSELECT));
		setupButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (!modeMain
							.canOperate(2097152L)) {
						return false;
					}
					modeMain.setCommand(266338303L);
					setupButton.setBackgroundDrawable(ImageLoader
							.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_SELECT));
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// A press dragged outside the button bounds drops the command set on
					// ACTION_DOWN and restores the unselected image, so the button does not stay
					// in its selected look.
					if ((event.getX() < 0) || (event.getX() > setupButton.getWidth()) || (event.getY() < 0) || (event.getY() > setupButton.getHeight())) {
						if (!modeMain.canOperate(2097152L)){
							return false;
						}
						modeMain.clearCommand(268435455L);
						setupButton.setBackgroundDrawable(ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_UNSELECT));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setupButton.setBackgroundDrawable(ImageLoader.loadImage(ImageLoader.ImageId.REMOTE_CONTROL_SETUP_UNSELECT));
				}
				// Returning false leaves the event to the click listener, which does the actual
				// send.
				return false;
			}
		});
		setupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (modeMain
						.canOperate(2097152L)) {
					modeMain.setCommand(268435455L);
					// Only counterFirst values 0, 1 and 2 send a command. Any other value leaves
					// the command set but sends nothing.
					if (counterFirst == 0) {
						modeMain.sendCommand(560);
					} else if (counterFirst == 1) {
						modeMain.sendCommand(561);
					} else if (counterFirst == 2) {
						modeMain.sendCommand(564);
					}
				}
			}
		});
	}

}
