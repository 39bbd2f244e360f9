package com.main.Ui;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.TextView;

import com.main.util.ImageLoader;
import info.mlap.wificamera.R;
import java.util.ArrayList;

/**
 * Remote-control screen. Each toolbar button owns one action bit (camera link 4, geotagging 8,
 * album 16, back key 1), and presses are gated through modeMain's allowed and blocked action
 * masks.
 */
public class UI_RemoteCtrlMain extends BaseActivity {

    private UI_ModeMain modeMain;
    /** 手机屏幕的宽度和高度 */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private ImageView imageViewSecond = null;
    
    private LinearLayout layoutFirst = null;
    private LinearLayout layoutSecond = null;
    
    private FrameLayout countdownLayout = null;

    // 相机连接、地图标记以及 我的相册按钮
    private Button cameraLinkButton = null;
    private Button geotaggingButton = null;
    private Button myAlbumButton = null;
    // 拍摄Timer
    private TextView countdownText = null;
    // 状态信息栏
    private TextView statusText = null;
    private boolean flagSecond = false;
    /**
     * Selects which event the back key sends: 1 to 4 each map to their own event, and any other
     * value falls through to the normal return path.
     */
    private int counterFirst = 0;
    Bitmap[] bitmaps = new Bitmap[2];

    Bitmap bitmap = null;
    
    ArrayList<String> fileNames2 = null;

    ArrayList<String> afLampModes = null;

    ArrayList<String> exposureModeOptions = null;

    ArrayList<String> dateStampModes = null;

    ArrayList<String> itemsS = null;

    ArrayList<String> itemsT = null;

    ArrayList<String> cameraNames = null;

    ArrayList<String> videoNames = null;

    ArrayList<String> continuousAfOptions = null;

    long lastTime = 0L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不显示标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This must stay after requestWindowFeature, because Android throws if a window feature is
        // requested once content has been set.
        this.setContentView(R.layout.layout_remote_control);

        WindowManager wm = (WindowManager) this.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Captured once here; every text size and the countdown box size below are derived from
        // these values.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        UI_ModeMain.log("UI_RemoteCtrlMain", "sdk version:" + Build.VERSION.SDK_INT + Build.MODEL, 0);
        // FLAG_HARDWARE_ACCELERATED exists only from API 11. The model named here is left out and
        // keeps software rendering.
        if (Build.VERSION.SDK_INT >= 11 && !Build.MODEL.equals("ME172V")) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            UI_ModeMain.log("UI_RemoteCtrlMain", "REMOTE CONTROL HW ACCELERATED", 0);
        }
        loadStatusDrawables();
        postDelayedMessage(2, 0L);
    } // onCreate

    @Override
    public void onDestroy() {
        super.onDestroy();
        UI_ModeMain.log("UI_RemoteCtrlMain", "onDestroy ", 1);
        // 回收相关图像
        if (bitmaps[0] != null && !bitmaps[0].isRecycled()) {
            bitmaps[0].recycle();
        }
        if (bitmaps[1] != null && !bitmaps[1].isRecycled()) {
            bitmaps[1].recycle();
        }
        // When keepResources is set, shared backgrounds and resources survive this activity; only
        // the two bitmaps above are always recycled.
        if (!modeMain.keepResources) {
            clearBackgrounds();
            release();
        }
        // 回收内存
        System.gc();
        // isRunning is cleared before the interrupt, so the worker thread sees the stop flag when
        // it wakes.
        modeMain.isRunning = false;
        if (modeMain.workerThread != null) {
            modeMain.workerThread.interrupt();
        }
        // Cleared last. onKeyDown and onUserInteraction check for null, so late callbacks after
        // destroy do nothing.
        modeMain = null;
    } // onDestroy

    /**
     * 重写后退键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UI_ModeMain.log("UI_RemoteCtrlMain", "KEYCODE_BACK ", 1);
            if (modeMain != null) {
                // Back is still consumed when the action is disallowed, so a press during a
                // blocked state is swallowed rather than closing the activity.
                if (!modeMain.isActionAllowed(1L)) {
                    return true;
                } else {
                    // 这时有一些特殊处理
                    if (counterFirst == 2) {
                        modeMain.sendEvent(563);
                    } else if (counterFirst == 1) {
                        modeMain.sendEvent(561);
                    } else if (counterFirst == 4) {
                        modeMain.sendEvent(568);
                    } else if (counterFirst == 3) {
                        modeMain.sendEvent(566);
                    } else {
                        ////////////// 正常情况下的返回 ///////////////////
                        // 屏蔽所有操作
                        modeMain.blockActions(268435455L);
                        // All 28 action bits are blocked first (268435455 = 0x0FFFFFFF), so
                        // nothing else can start while the mode switch is pending. Bit 1 records
                        // the back key as the pending action.
                        modeMain.pendingAction = 1L;
                        if (flagSecond) {
                            modeMain.sendEvent(530);
                        } else {
                            modeMain.sendEvent(16);
                        }
                    }
                }
            }
            // Always true, even when modeMain is null, so the default back handling never finishes
            // this activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    } // onKeyDown

    @Override
    public void onPause() {
        super.onPause();
        UI_ModeMain.log("UI_RemoteCtrlMain", "onPause ", 1);
        postDelayedMessage(4, 0L);
    } // onPause

    @Override
    public void onResume() {
        super.onResume();
        UI_ModeMain.log("UI_RemoteCtrlMain", "onResume ", 1);
        postDelayedMessage(3, 0L);
    } // onResume

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any key or touch on this screen restarts the idle timer.
        if (modeMain != null && modeMain.idleTimer != null) {
            modeMain.idleTimer.reset();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }// onWindowFocusChanged

    /**
     * 相机连接按钮初始化
     */
    public void setupCameraLinkButton() {
        cameraLinkButton = (Button) findViewById(R.id.remoteControl_BrowseCameraModeButton);
        // 相机处于连接状态才有效
        cameraLinkButton.setEnabled(modeMain.cameraStatus.connection.state == 4);
        // 设置字体大小文字
        int textSize = (int) (screenHeight / 60
                / getResources().getDisplayMetrics().density + 0.5f);
        // Integer division happens before the float division. For example, height 1280 gives
        // 1280/60 = 21; with density 2.0 that is 10.5, plus 0.5 is 11 sp. This is roughly one
        // sixtieth of the screen height, rounded.
        cameraLinkButton.setTextSize(textSize);
        cameraLinkButton.setText(R.string.camera_link);
        cameraLinkButton.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.BOTTOM);
        // 设置文字为灰色
        cameraLinkButton.setTextColor(getResources().getColor(
                R.color.gray6));
        // 设置按钮样式(unselected)
        cameraLinkButton
                .setBackgroundDrawable(ImageLoader
                        .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_UNSELECT));
        // 设置按钮相应 手势的事件
        cameraLinkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 按下
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only bit 4 is checked. The mask blocked next is 268435451 = 0x0FFFFFFB,
                    // which is every bit except 4, so this button stays usable while its press
                    // lasts.
                    if (!modeMain.isActionAllowed(4L)) {
                        return false;
                    }
                    // 屏蔽除本按钮外的其他操作
                    modeMain.blockActions(268435451L);
                    // 设置为选中样式
                    cameraLinkButton
                            .setBackgroundDrawable(ImageLoader
                                    .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_SELECT));
                    cameraLinkButton.setTextColor(getResources().getColor(
                            R.color.gray7));

                } // if : down  code

                // 手指移出按钮范围
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < 0
                            || event.getX() > cameraLinkButton.getWidth()
                            || event.getY() < 0
                            || event.getY() > cameraLinkButton.getHeight()) {
                        // This passes because bit 4 was left unblocked on down. It runs for every
                        // move outside the bounds, so the unblock and restyle repeat harmlessly.
                        if (!modeMain.isActionAllowed(4L)) {
                            return false;
                        }
                        // 解除所有操作的屏蔽
                        modeMain.unblockActions(268435455L);
                        cameraLinkButton
                                .setBackgroundDrawable(ImageLoader
                                        .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_UNSELECT));
                        cameraLinkButton.setTextColor(getResources().getColor(
                                R.color.gray6));
                    }
                } // if : move code

                // 抬起
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Up only restores the look. Unblocking is left to whatever handles the click
                    // event sent below.
                    cameraLinkButton
                            .setBackgroundDrawable(ImageLoader
                                    .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_UNSELECT));
                    cameraLinkButton.setTextColor(getResources().getColor(
                            R.color.gray6));
                } // if : up code

                // Returning false lets the Button handle the event itself, so the click listener
                // still fires. If this returned true, clicks would be lost.
                return false;
            } // onTouch
        });

        // 设置相机连接按钮点击后事件
        cameraLinkButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After the full block, a second tap is refused until something unblocks bit 4.
                // pendingAction records which button started the switch.
                if (modeMain.isActionAllowed(4L)) {
                    // 屏蔽所有操作
                    modeMain.blockActions(268435455L);
                    // 处理 同步进入 modeMain 的下一个状态
                    modeMain.pendingAction = 4L;
                    modeMain.sendEvent(18);
                }
            } // onClick
        });
    } // setupCameraLinkButton

    /**
     * 地图标记按钮初始化
     */
    public void setupGeotaggingButton() {
        geotaggingButton = (Button) findViewById(R.id.remoteControl_GeotaggingModeButton);
        geotaggingButton.setEnabled(true);
        // 设置字体大小文字
        int textSize = (int) (screenHeight / 60
                / getResources().getDisplayMetrics().density + 0.5f);
        // Same rounding as the camera link button: height divided by 60, then by density.
        geotaggingButton.setTextSize(textSize);
        geotaggingButton.setText(R.string.geotagging);
        geotaggingButton.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.BOTTOM);
        // 设置文字为灰色
        geotaggingButton.setTextColor(getResources().getColor(
                R.color.gray6));
        // 设置按钮样式(unselected)
        geotaggingButton
                .setBackgroundDrawable(ImageLoader
                        .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_UNSELECT));

        // 设置按钮相应 手势的事件
        geotaggingButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 按下
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Same scheme as the camera link button with bit 8: 268435447 = 0x0FFFFFF7,
                    // every bit except 8.
                    if (!modeMain.isActionAllowed(8L)) {
                        return false;
                    }
                    // 屏蔽除本按钮外的其他操作
                    modeMain.blockActions(268435447L);
                    // 设置为选中样式
                    geotaggingButton
                            .setBackgroundDrawable(ImageLoader
                                    .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_SELECT));
                    geotaggingButton.setTextColor(getResources().getColor(
                            R.color.gray7));

                } // if : down code

                // 手指移出按钮范围
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < 0
                            || event.getX() > geotaggingButton.getWidth()
                            || event.getY() < 0
                            || event.getY() > geotaggingButton.getHeight()) {
                        if (!modeMain.isActionAllowed(8L)) {
                            return false;
                        }
                        // 解除所有操作的屏蔽
                        modeMain.unblockActions(268435455L);
                        geotaggingButton
                                .setBackgroundDrawable(ImageLoader
                                        .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_UNSELECT));
                        geotaggingButton.setTextColor(getResources().getColor(
                                R.color.gray6));
                    }
                } // if : move code

                // 抬起
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    geotaggingButton
                            .setBackgroundDrawable(ImageLoader
                                    .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_UNSELECT));
                    geotaggingButton.setTextColor(getResources().getColor(
                            R.color.gray6));
                } // if : up code

                return false;
            } // onTouch
        });

        // 设置地图标记点击后事件
        geotaggingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeMain.isActionAllowed(8L)) {
                    // 屏蔽所有操作
                    modeMain.blockActions(268435455L);
                    // 处理 同步进入 modeMain 的下一个状态
                    modeMain.pendingAction = 8L;
                    modeMain.sendEvent(22);
                }
            } // onClick
        });

    } // setupGeotaggingButton

    /**
     * 我的相册按钮初始化
     */
    public void setupAlbumButton() {
        myAlbumButton = (Button) findViewById(R.id.remoteControl_BrowsePictureModeButton);
        // 设置按钮样式(unselected)
        myAlbumButton
                .setBackgroundDrawable(ImageLoader
                        .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_UNSELECT));
        // 设置字体大小文字
        int textSize = (int) (screenHeight / 60
                / getResources().getDisplayMetrics().density + 0.5f);
        // Same rounding as the camera link button: height divided by 60, then by density.
        myAlbumButton.setTextSize(textSize);
        myAlbumButton.setText(R.string.my_albums);
        myAlbumButton.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.BOTTOM);
        // 设置文字为灰色
        myAlbumButton.setTextColor(getResources().getColor(
                R.color.gray6));

        // 设置按钮相应 手势的事件
        myAlbumButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // 按下
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Same scheme with bit 16: 268435439 = 0x0FFFFFEF, every bit except 16.
                    if (!modeMain.isActionAllowed(16L)) {
                        return false;
                    }
                    // 屏蔽除本按钮外的其他操作
                    modeMain.blockActions(268435439L);
                    // 设置为选中样式
                    myAlbumButton
                            .setBackgroundDrawable(ImageLoader
                                    .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_SELECT));
                    myAlbumButton.setTextColor(getResources().getColor(
                            R.color.gray7));

                } // if : down code

                // 手指移出按钮范围
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (event.getX() < 0
                            || event.getX() > myAlbumButton.getWidth()
                            || event.getY() < 0
                            || event.getY() > myAlbumButton.getHeight()) {
                        if (!modeMain.isActionAllowed(16L)) {
                            return false;
                        }
                        // 解除所有操作的屏蔽
                        modeMain.unblockActions(268435455L);
                        myAlbumButton
                                .setBackgroundDrawable(ImageLoader
                                        .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_UNSELECT));
                        myAlbumButton.setTextColor(getResources().getColor(
                                R.color.gray6));
                    }
                } // if : move code

                // 抬起
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    myAlbumButton
                            .setBackgroundDrawable(ImageLoader
                                    .load(ImageLoader.ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_UNSELECT));
                    myAlbumButton.setTextColor(getResources().getColor(
                            R.color.gray6));
                } // if : up code

                return false;
            } // onTouch
        });

        // 设置我的相册按钮点击后事件
        myAlbumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeMain.isActionAllowed(16L)) {
                    // 屏蔽所有操作
                    modeMain.blockActions(268435455L);
                    // 处理 同步进入 modeMain 的下一个状态
                    modeMain.pendingAction = 16L;
                    modeMain.sendEvent(20);
                }
            } // onClick
        });
    } // setupAlbumButton

    /**
     * 初始化显示倒计时的控件
     */
    public void setupTimerCount() {
        // text View
        countdownText = (TextView) findViewById(R.id.remoteControl_timerCountText);
        countdownText.setText("");
        // 设置字体大小文字
        int textSize = (int) (screenHeight / 14
                / getResources().getDisplayMetrics().density + 0.5f);
        // For example, height 1280 gives 1280/14 = 91; with density 2.0 that is 45.5, plus 0.5 is
        // 46 sp.
        countdownText.setTextSize(textSize);
        // 不显示
        countdownText.setVisibility(View.INVISIBLE);
        // frame layout
        countdownLayout = (FrameLayout) findViewById(R.id.remoteControl_timerCountBg);
        // Both sides come from the width, so the box is square. For example, width 720 gives 120
        // px by 120 px.
        countdownLayout.getLayoutParams().width = screenWidth / 6;
        countdownLayout.getLayoutParams().height = screenWidth / 6;
        // INVISIBLE rather than GONE keeps the box's space in the layout while it is hidden.
        countdownLayout.setVisibility(View.INVISIBLE);
    } // setupTimerCount

    /**
     * 更新警告信息文字
     */
    public void updateStatusBar() {
        // The view is looked up and sized only on the first call; later calls only change text and
        // visibility.
        if (statusText == null) {
            // get view
            statusText = (TextView) findViewById(R.id.remoteControl_warningMsgText);
            // set color black
            statusText.setBackgroundColor(Color.BLACK);
            // 设置字体大小文字
            int textSize = (int) (screenHeight / 40
                    / getResources().getDisplayMetrics().density + 0.5f);
            // For example, height 1280 gives 1280/40 = 32; with density 2.0 that is 16.0, plus 0.5
            // is 16 sp.
            statusText.setTextSize(textSize);
        }
        // The checks run in priority order and only the first match is shown. A write-protected
        // card hides every other message, and the two card-state messages apply only while
        // recording is active.
        if (!modeMain.deviceInfo.storage.sdCard.writable) {
            // SD card is locked
            statusText.setText(R.string.card_locked);
            statusText.setVisibility(View.VISIBLE);
        } else if (modeMain.cameraStatus.recording.sdCardState == 2 && modeMain.recordingActive) {
            // SD card is slow while recording
            statusText.setText(R.string.recording_slow_sdcard);
            statusText.setVisibility(View.VISIBLE);
        } else if (modeMain.cameraStatus.recording.sdCardState == 3 && modeMain.recordingActive) {
            // SD card is missing while recording
            statusText.setText(R.string.recording_without_sdcard);
            statusText.setVisibility(View.VISIBLE);
        } else if (canShoot()) {
            // 文件夹无法创建
            statusText.setText(R.string.folder_not_create);
            statusText.setVisibility(View.VISIBLE);
        } else if (canCapture()) {
            // 内存已满
            statusText.setText(R.string.memory_full);
            statusText.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden, so a stale message cannot reappear when the
            // view is shown again.
            statusText.setText("");
            statusText.setVisibility(View.INVISIBLE);            
        }
    } // updateStatusBar
    
} // class : UI_RemoteCtrlMain
