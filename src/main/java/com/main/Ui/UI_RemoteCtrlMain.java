package com.main.Ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.main.ui.HotkeyMenu;
import com.main.ui.MainMenuAdapter;
import com.main.ui.SubMenuAdapter;
import com.main.ui.VerticalSeekBar;
import java.util.ArrayList;

public class UI_RemoteCtrlMain extends BaseActivity
{
	private UI_ModeMain modeMain;
	/**
	 * Both dimensions stay zero until assigned, so any size or ratio derived from them before then
	 * is zero or a division by zero.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private ImageView previewView = null;
	private ImageView imageViewSecond = null;
	private LinearLayout layoutFirst = null;
	private LinearLayout layoutSecond = null;
	private LinearLayout settingsPanel = null;

	private LinearLayout flashLayout = null;
	private LinearLayout flashLayout2 = null;
	private LinearLayout albumPanel = null;

	private LinearLayout bottomLayout = null;
	private LinearLayout cameraVdoSwitchLayout = null;
	private LinearLayout topLayout = null;
	private LinearLayout leftLayout = null;
	private LinearLayout rightLayout = null;
	private LinearLayout centerLayout = null;
	private LinearLayout statusLayout = null;
	private FrameLayout[] frameLayouts = null;
	private LinearLayout menuLayout = null;

	private FrameLayout extraLayout = null;

	private FrameLayout[] cellFrames = null;
	private FrameLayout[] altCellFrames = null;
	private FrameLayout topFrame = null;
	private FrameLayout bottomFrame = null;
	private FrameLayout leftFrame = null;
	private FrameLayout rightFrame = null;
	private FrameLayout centerFrame = null;
	private FrameLayout menuFrame = null;
	private FrameLayout statusFrame = null;
	private FrameLayout overlayFrame = null;
	private VerticalSeekBar dataHolder = null;
	private FrameLayout seekBarFrame = null;

	private HotkeyMenu flashMenuView = null;
	private Button flashButton = null;
	private Button backButton = null;
	private Button shutterButton = null;
	private Button menuButton = null;
	private Button modeButton = null;
	private Button settingsButton = null;

	private ProgressBar loadingBar = null;
	private Button recordButton = null;

	private LinearLayout layoutBottom = null;
	private Button photoButton = null;
	private Button videoButton = null;
	private Button playbackButton = null;
	private Button albumButton = null;
	private TextView statusText = null;
	private TextView timeText = null;
	/**
	 * Every option list starts as null; calling a method on one before it is assigned throws
	 * NullPointerException.
	 */
	private ArrayList<String> mainMenuItems = null;
	private ArrayList<String> subMenuItems = null;
	private ArrayList<String> hotkeyItems = null;

	private ListView optionList = null;
	private ListView flashListView = null;
	private MainMenuAdapter adapterFirst = null;
	private SubMenuAdapter adapterSecond = null;
	/**
	 * The two flags start in opposite states: flagFirst true, flagSecond false.
	 */
	private boolean flagFirst = true;
	private boolean flagSecond = false;
	private int counterFirst = 0;
	private int counterSecond = 0;
	private int countdownSeconds = 0;

	/**
	 * The array has a fixed length of two, so only indexes 0 and 1 are valid; any other index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	Bitmap[] bitmaps = new Bitmap[2];
	Bitmap bitmap = null;
	/**
	 * A single Options instance belongs to the activity, so any field set on it stays in effect
	 * for every later decode that passes it.
	 */
	BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

	private int selectedIndex = 0;
	private WifiManager wifiManager = null;
	private PowerManager.WakeLock wakeLock = null;

	/**
	 * Starts at -1, which matches no array or list index, so using it as an index before it is
	 * assigned throws.
	 */
	private int stateIndex = -1;
	private long savedRecordTime = 0;
	ArrayList<String> evCompensationOptions = null;

	ArrayList<String> focusModes = null;
	ArrayList<String> folderNames = null;

	ArrayList<String> dateNames = null;
	ArrayList<String> afAreaOptions = null;
	ArrayList<String> afLampModes = null;
	ArrayList<String> exposureModeOptions = null;
	ArrayList<String> dateStampModes = null;

	ArrayList<String> videoNames = null;
	ArrayList<String> continuousAfOptions = null;
	ArrayList<String> whiteBalanceOptions = null;
	ArrayList<String> isoOptions = null;
	ArrayList<String> imageSizeOptions = null;
	ArrayList<String> imageQualityOptions = null;
	ArrayList<String> videoSizeOptions = null;
	ArrayList<String> meteringOptions = null;
	ArrayList<String> driveModeOptions = null;
	ArrayList<String> timerOptions = null;
	ArrayList<String> sceneModeOptions = null;
	ArrayList<String> colorEffectOptions = null;
	long timeRemaining = 0;
	long lastStatusTime = 0;

	long lastClickTime = 0;
	int bufferIndex = 0;
	boolean flag = false;

}
