/*
 * Shows the phone's current time, date and time-zone location, and on request sends that time to
 * the camera from a worker thread. onCreate loads the background images and posts code 2. The
 * handler then takes a full wake lock, binds the application object as modeMain, starts syncTask
 * and a one-second clock timer, and builds the views. Taps, the back key and the worker report
 * through action codes passed to modeMain.sendAction, and the handler has a case for each of them.
 * The UI-side cases set bits in the shared modeMain.appState.processFlags, which syncTask polls
 * and clears while it calls the camera. timeSyncState in the same shared state records the current
 * step, and the worker reads it before it asks for code 1, which disconnects and ends the process.
 */
package com.main.Ui;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.util.ImageLoader;
import com.main.util.UiDialog;

import info.mlap.wificamera.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class UI_TimeSyncMain extends BaseActivity {

    /**
     * Display size in pixels, read in onCreate before code 2 is posted, so the text sizes computed
     * from screenHeight in initViews use real values and not 0.
     */
    private int                 screenWidth         = 0;
    private int                 screenHeight        = 0;

    private FrameLayout         titleLayout         = null;
    private LinearLayout        controlLayout       = null;
    private Button              syncButton          = null;
    private Button              cancelButton        = null;

    private TextView            titleText           = null;
    private TextView            timeText            = null;
    private TextView            locationText        = null;
    private TextView            dateText            = null;

    private Dialog              dialog              = null;
    /**
     * Taken in code 2. The isHeld check in onDestroy keeps it from being released a second time
     * after code 6 has already released it.
     */
    private PowerManager.WakeLock wakeLock          = null;
    private WifiManager         wifiManager         = null;

    /**
     * The application object, bound only when code 2 runs and set to null in onDestroy. Any code
     * that can run outside that window has to check it for null, as onKeyDown does.
     */
    private UI_ModeMain         modeMain;

    /**
     * A Handler built without a Looper binds to the thread that creates the activity, the main
     * thread, so every case here may touch views. syncTask and the timer touch no views and only
     * pass codes to sendAction.
     */
    private Handler             handler             = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            UI_ModeMain.log("UI_TimeSyncMain", "TimeSyncHandler MSG: 0x" + Integer.toHexString(msg.what), 1);

            switch (msg.what) {
            case 1:
                // Wi-Fi is dropped only when connectState is 4, and the shared value is reset to 0
                // before the disconnect call.
                if (modeMain.appState.selection.connectState == 4) {
                    modeMain.appState.selection.connectState = 0;
                    wifiManager.disconnect();
                }
                // killProcess ends the app at once, so onDestroy does not run after it and the
                // wake lock and timer go with the process.
                android.os.Process.killProcess(android.os.Process.myPid());
                break;

            case 2:
                // Setup runs here, after onCreate has returned. The full wake lock is released
                // in case 6, or in onDestroy when the screen ends another way.
                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Lexiconda");
                wakeLock.acquire();

                wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                modeMain = (UI_ModeMain) getApplication();
                // State and flags are reset before the worker starts, so the first pass of
                // syncTask sees processFlags 0 and sleeps instead of acting on bits left from an
                // earlier screen.
                modeMain.appState.timeSyncState = 0;
                modeMain.setCurrentScreen(UI_TimeSyncMain.this);
                modeMain.appState.processFlags = 0;
                modeMain.workingThread = new Thread(syncTask);
                modeMain.workingThread.start();
                // The mask 268435455 includes every key bit this class checks: 1, 67108864 and
                // 134217728.
                modeMain.enableKey(268435455L);

                // Views are built before the timer starts because the timer's first tick fires
                // with no delay, and code 5123 writes to timeText and dateText.
                initViews();
                startTimer();
                break;

            case 6:
                syncButton.setEnabled(false);
                cancelButton.setEnabled(false);
                modeMain.setCurrentScreen(null);
                modeMain.appState.timeSyncState = 3;
                // While another switch is in progress, this message re-posts itself every 100 ms.
                // onDestroy clears isSwitching, which lets a waiting retry through.
                if (!modeMain.isSwitching) {
                    modeMain.isSwitching = true;
                    wakeLock.release();
                    startActivity(modeMain.appState.launchIntent);
                    finish();
                    break;
                }
                // Another screen switch is in progress, try again shortly
                handleAction(6, 100);
                break;

            case 5124:
                // State 4 is set before bit 2, because after closing the link the worker requests
                // code 1 and stops only when timeSyncState is 4.
                modeMain.appState.timeSyncState = 4;
                stopTimer();

                // With a live link the worker closes it, so the network call stays off the UI
                // thread. With no link, code 1 is requested at once.
                if (modeMain.appState.selection.connectState == 4) {
                    modeMain.appState.processFlags |= 2L;
                } else {
                    modeMain.sendAction(1);
                }
                break;

            case 5121:
                // The clock timer stops first, so the displayed time stays at the moment of the
                // request. Bit 1 then asks the worker to run camera.setDateTime.
                stopTimer();
                modeMain.appState.timeSyncState = 5121;
                modeMain.appState.processFlags |= 1L;
                break;

            case 5122:
                // 5124 goes with the OK label, which is the same code that cancel and back send to
                // end the screen.
                UiDialog.showAlertWithButton(UI_TimeSyncMain.this, true, false, null,
                        "The time is synchronized", "OK", 5124);
                break;

            case 4353:
                // With connectState anything but 4 this case changes nothing: the clock timer
                // stays stopped and timeSyncState stays 5121.
                if (modeMain.appState.selection.connectState == 4) {
                    modeMain.appState.selection.connectState = 0;
                    wifiManager.disconnect();
                    // Unlike code 1, this also turns Wi-Fi off.
                    wifiManager.setWifiEnabled(false);

                    UiDialog.showAlertWithButton(UI_TimeSyncMain.this, true, false, null,
                            "Connection has been interrupted", "OK", 5124);
                }
                break;

            case 5123:
                updateClock();
                break;

            default:
                break;
            }

        }
    };

    // ----------------------------------------------------------------------
    // Threads

    // TimeSync thread
    public Runnable             syncTask            = new Runnable() {
                                                        public void run() {

                                                            while (true) {
                                                                // onDestroy nulls modeMain, which ends it too.
                                                                if (modeMain == null || modeMain.endRequested == true) {
                                                                    break;
                                                                }

                                                                // With no flag set, the thread polls every 20 ms.
                                                                // endRequested is checked first on each pass, so
                                                                // setting it ends the thread within about one sleep.
                                                                if (modeMain.appState.processFlags == 0) {
                                                                    try {
                                                                        Thread.sleep(20); // ms

                                                                    } catch (InterruptedException e) {
                                                                        UI_ModeMain.log("UI_TimeSyncMain", "TimeSyncProcess sleep Exception", 0);
                                                                        e.printStackTrace();
                                                                    }
                                                                    continue;
                                                                }

                                                                UI_ModeMain.log("UI_TimeSyncMain", "TimeSyncProcess Flag: 0x"
                                                                        + Long.toHexString(modeMain.appState.processFlags), 1);

                                                                boolean synced;
                                                                // Process Messages sent from UI thread
                                                                if ((modeMain.appState.processFlags & 1L) > 0) {
                                                                    // The branch runs only when the bit is set, so XOR
                                                                    // clears it. It is cleared before the slow camera
                                                                    // call, so a request set during the call is seen on
                                                                    // the next pass.
                                                                    modeMain.appState.processFlags ^= 1L;

                                                                    // This timeout covers only the setDateTime call. It
                                                                    // goes back to 0 as soon as the call returns.
                                                                    modeMain.camera.setTimeout(2000);

                                                                    synced = modeMain.camera.setDateTime();

                                                                    modeMain.camera.setTimeout(0);

                                                                    if (synced) {
                                                                        // The result goes back as code 5122 on success or
                                                                        // 4353 on failure, not by touching views, because
                                                                        // this is not the UI thread.
                                                                        modeMain.sendAction(5122);
                                                                    } else {
                                                                        modeMain.sendAction(4353);
                                                                    }

                                                                } else if ((modeMain.appState.processFlags & 2L) > 0) {

                                                                    modeMain.camera.closePtpIp();
                                                                    modeMain.waitAction(260, 30L, 2000L);
                                                                    // Bit 2 is cleared only after the close and wait, so
                                                                    // processFlags stays nonzero and the loop does not
                                                                    // sleep while the link is being taken down.
                                                                    modeMain.appState.processFlags ^= 2L;

                                                                    if (modeMain.appState.timeSyncState == 4) {
                                                                        modeMain.sendAction(1);
                                                                        // Leaving the loop ends the thread right after it
                                                                        // asks for exit, and any flags set later are not
                                                                        // read.
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    };

    // ----------------------------------------------------------------------

    private int[] backgroundIds = { ImageLoader.ImageId.TIMESYNC_TOOLBAR_BG.ordinal(),
                                    ImageLoader.ImageId.TIMESYNC_TITLE_BG.ordinal() };

    /**
     * Prepares the background images used by this screen.
     */
    private void applyTheme() {
        // Called in onCreate ahead of code 2, whose initViews fetches these ids with
        // ImageLoader.getDrawable.
        ImageLoader.loadImages(this, backgroundIds);
    }

    /**
     * Clears backgrounds and releases the background images.
     */
    private void clearBackgrounds() {
        // The layouts drop their drawables before the images are released, so no view still shows
        // a released image.
        titleLayout.setBackgroundDrawable(null);
        controlLayout.setBackgroundDrawable(null);
        ImageLoader.releaseImages(backgroundIds);
        backgroundIds = null;
    }

    /**
     * Releases all view references and listeners
     */
    private void releaseViews() {
        // The anonymous listeners hold a reference to this activity, so they are detached along
        // with the views.
        syncButton.setOnTouchListener(null);
        syncButton.setOnClickListener(null);
        syncButton = null;

        cancelButton.setOnTouchListener(null);
        cancelButton.setOnClickListener(null);
        cancelButton = null;

        titleText = null;
        timeText = null;
        locationText = null;
        dateText = null;
        dialog = null;
        wakeLock = null;
        wifiManager = null;
        handler = null;
        // Nulling the field does not stop the worker, because its Thread holds its own reference.
        // It ends when modeMain becomes null or endRequested is set.
        syncTask = null;
    }

    // Refreshes the displayed time and date
    private void updateClock() {
        String timeStr = formatTime();
        timeText.setText(timeStr);

        String dateStr = formatDate();
        dateText.setText(dateStr);
    }

    private void startTimer() {
        // The timer is kept on modeMain so that codes 5121 and 5124 and onDestroy can cancel it.
        // TimerTask runs on the Timer's own thread, so it only sends code 5123, first at 0 ms and
        // then every 1000 ms.
        modeMain.timer = new Timer();
        modeMain.timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                modeMain.sendAction(5123);
            }
        }, 0, 1000);
    }

    private void stopTimer() {
        // stopTimer can be reached more than once, for example through 5121 and then 5124, and the
        // null check makes the later calls do nothing.
        if (modeMain.timer != null) {
            modeMain.timer.cancel();
            modeMain.timer = null;
        }
    }

    private String formatTime() {
        // The 24-hour text is reduced to 12-hour form. For example "15:07:09" becomes "3:07:09
        // PM", "12:07:09" stays "12:07:09 PM", and "09:30:00" keeps its zero as "09:30:00 AM".
        String tempStr = new SimpleDateFormat("HH':'mm':'ss").format(new Date());
        int hr = Integer.parseInt(tempStr.substring(0, 2));
        String timeStr;

        if (hr >= 12) {
            if (hr > 12) {
                hr -= 12;
            }
            timeStr = hr + tempStr.substring(2) + " PM";
        } else {
            timeStr = tempStr + " AM";
        }

        return timeStr;
    }

    private String formatDate() {
        // The pattern yields digits such as "0305,<year>". Month 03 maps to "Mar ", and since the
        // third character is '0' the day's zero is dropped, giving "Mar 5,<year>". A day of 21
        // gives "Mar 21,<year>".
        String tempStr = new SimpleDateFormat("MMdd','yyyy").format(new Date());
        String mon = null;

        switch (Integer.parseInt(tempStr.substring(0, 2))) {
        case 1:
            mon = "Jan ";
            break;
        case 2:
            mon = "Feb ";
            break;
        case 3:
            mon = "Mar ";
            break;
        case 4:
            mon = "Apr ";
            break;
        case 5:
            mon = "May ";
            break;
        case 6:
            mon = "Jun ";
            break;
        case 7:
            mon = "Jul ";
            break;
        case 8:
            mon = "Aug ";
            break;
        case 9:
            mon = "Sep ";
            break;
        case 10:
            mon = "Oct ";
            break;
        case 11:
            mon = "Nov ";
            break;
        case 12:
            mon = "Dec ";
            break;
        }

        String dateStr;

        if (tempStr.substring(2, 3).equals("0")) {
            dateStr = mon + tempStr.substring(3);
        } else {
            dateStr = mon + tempStr.substring(2);
        }

        return dateStr;
    }

    /**
     * Sets up all views of the time sync screen.
     */
    public void initViews() {
        // Each init method looks up its view by id, so it needs the layout set in onCreate, and
        // the text sizes need screenHeight.
        initTitleLayout();
        initControlLayout();
        initSyncButton();
        initCancelButton();
        initTitleText();
        initTimeText();
        initLocationText();
        initDateText();
    }

    @Override
    public void handleAction(int msg, long delay) {
        // The message carries only the code in what. The delay is in milliseconds: 0 from onCreate
        // and 100 for the retry in code 6.
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = msg;
            handler.sendMessageDelayed(message, delay);
        }
    }

    /**
     * sync button.
     */
    public void initSyncButton() {
        syncButton = (Button) findViewById(R.id.timeSync_syncButton);
        // Converts a pixel share of the screen to a text size and rounds it. With screenHeight
        // 1920 and density 3.0, 1920/30 is 64 and 64/3.0 + 0.5 is 21.83, so the size is 21 and the
        // text is about a thirtieth of the screen height.
        int textsize = (int) ((screenHeight / 30) / getResources().getDisplayMetrics().density + 0.5f);
        syncButton.setTextSize(textsize);

        syncButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // On press the button's own bit 134217728 is checked. The mask 134217727 is
                    // one below it, so that bit is not in the mask and the onClick check on the
                    // same bit can still pass.
                    if (!modeMain.isKeyEnabled(134217728L)) {
                        return false;
                    }
                    modeMain.disableKey(134217727L);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Sliding the finger off the button passes the full mask back to enableKey, so
                    // a press that leaves the button does not keep other keys disabled.
                    if (event.getX() < 0 || event.getX() > syncButton.getWidth() || event.getY() < 0
                            || event.getY() > syncButton.getHeight()) {
                        if (!modeMain.isKeyEnabled(134217728L)) {
                            return false;
                        }
                        modeMain.enableKey(268435455L);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                // Returning false lets the button's own touch handling run, so onClick still fires
                // on release.
                return false;
            }
        });

        syncButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!modeMain.isKeyEnabled(134217728L)) {
                    return;
                }

                // The full mask also contains this button's bit, so a second tap fails the check
                // above until that bit is enabled again.
                modeMain.disableKey(268435455L);
                modeMain.sendAction(5121);
            }
        });
    }

    /**
     * cancel button.
     */
    public void initCancelButton() {
        cancelButton = (Button) findViewById(R.id.timeSync_cancelButton);
        int textsize = (int) ((screenHeight / 30) / getResources().getDisplayMetrics().density + 0.5f);
        cancelButton.setTextSize(textsize);

        cancelButton.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!modeMain.isKeyEnabled(67108864L)) {
                        return false;
                    }
                    // 201326591 contains every bit below 268435456 except 67108864, this button's
                    // own bit, which the onClick check reads.
                    modeMain.disableKey(201326591L);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < 0 || event.getX() > cancelButton.getWidth() || event.getY() < 0
                            || event.getY() > cancelButton.getHeight()) {
                        if (!modeMain.isKeyEnabled(67108864L)) {
                            return false;
                        }
                        modeMain.enableKey(268435455L);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                }
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!modeMain.isKeyEnabled(67108864L)) {
                    return;
                }

                modeMain.disableKey(268435455L);
                // This is the same code the back key sends: it stops the clock and then ends
                // through the worker or code 1.
                modeMain.sendAction(5124);
            }
        });
    }

    /**
     * title layout.
     */
    public void initTitleLayout() {
        titleLayout = (FrameLayout) findViewById(R.id.timeSync_titleLayout);
        titleLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.TIMESYNC_TITLE_BG));
    }

    /**
     * control layout.
     */
    public void initControlLayout() {
        controlLayout = (LinearLayout) findViewById(R.id.timeSync_controlLayout);
        controlLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.TIMESYNC_TOOLBAR_BG));
    }

    /**
     * title.
     */
    public void initTitleText() {
        titleText = (TextView) findViewById(R.id.timeSync_titleText);
        titleText.setText("Sync Time to Camera");

        // The title uses a twenty-fifth of the screen height, and the time and date use a twelfth,
        // with the same conversion as initSyncButton.
        int textsize = (int) ((screenHeight / 25) / getResources().getDisplayMetrics().density + 0.5f);
        titleText.setTextSize(textsize);
    }

    /**
     * time text.
     */
    public void initTimeText() {
        timeText = (TextView) findViewById(R.id.timeSync_timeText);
        String timeStr = formatTime();
        timeText.setText(timeStr);

        int textsize = (int) ((screenHeight / 12) / getResources().getDisplayMetrics().density + 0.5f);
        timeText.setTextSize(textsize);
    }

    /**
     * location text.
     */
    public void initLocationText() {
        locationText = (TextView) findViewById(R.id.timeSync_locationText);
        TimeZone tz = TimeZone.getDefault();
        String timeZoneId = tz.getID(); // e.g. America/Los_Angeles
        int slash = timeZoneId.indexOf("/");
        // Only the first slash splits the id, so "America/Argentina/Buenos_Aires" becomes
        // "Argentina/Buenos_Aires,America", and an id with no slash, such as "UTC", is shown as
        // is.
        String locationStr = slash < 0 ? timeZoneId
                : timeZoneId.substring(slash + 1) + "," + timeZoneId.substring(0, slash);
        locationText.setText(locationStr);

        int textsize = (int) ((screenHeight / 25) / getResources().getDisplayMetrics().density + 0.5f);
        locationText.setTextSize(textsize);
    }

    /**
     * date text.
     */
    public void initDateText() {
        dateText = (TextView) findViewById(R.id.timeSync_dateText);
        String dateStr = formatDate();
        dateText.setText(dateStr);

        int textsize = (int) ((screenHeight / 12) / getResources().getDisplayMetrics().density + 0.5f);
        dateText.setTextSize(textsize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before content is set, so this call
        // must stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去除頭部標題

        setContentView(R.layout.layout_time_sync);

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();

        screenWidth = display.getWidth();

        screenHeight = display.getHeight();

        applyTheme();
        // applyTheme runs first, so the images are loaded before code 2 builds the views that use
        // them.
        handleAction(2, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        UI_ModeMain.log("UI_TimeSyncMain", "onDestroy ", 1);

        // The clock's timer stops here however the screen ends (case 6 leaves it running). The
        // wake lock is still held when the screen ended without case 6 (turned, closed by the
        // system).
        stopTimer();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        clearBackgrounds();
        // releaseViews nulls handler, so any later handleAction call does nothing.
        releaseViews();
        System.gc();

        // Clearing isSwitching lets the next screen switch go ahead.
        modeMain.isSwitching = false;
        modeMain = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // modeMain is null before code 2 runs and after onDestroy. The back key is then
            // consumed with no effect, because ret stays true.
            if (modeMain == null) {
                break;
            }
            if (!modeMain.isKeyEnabled(1L)) {
                break;
            }

            modeMain.disableKey(268435455L);
            // Back ends the screen the same way the cancel button does.
            modeMain.sendAction(5124);
            break;

        default:
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    @Override
    public void onPause() {
        super.onPause();
        UI_ModeMain.log("UI_TimeSyncMain", "onPause ", 1);
        handleAction(4, 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        UI_ModeMain.log("UI_TimeSyncMain", "onResume ", 1);
        handleAction(3, 0);
    }
}
