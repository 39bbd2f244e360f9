package com.main.Ui;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.main.util.ImageLoader;
import com.main.util.ImageLoader.ImageId;
import com.main.ui.HotkeyMenu;
import com.main.ui.MainMenuAdapter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

public class UI_RemoteCtrlMain extends BaseActivity
{
    private UI_ModeMain modeMain;
    long lastClickTime = 0;
    boolean flag = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private ImageView preview = null;
    private ImageView quickView = null;
    private LinearLayout menuFirst = null;
    private LinearLayout menuSecond = null;
    private LinearLayout menuThird = null;
    private LinearLayout menuFourth = null;
    private LinearLayout menuFifth = null;
    private FrameLayout evIcon = null;
    private FrameLayout isoIcon = null;
    private FrameLayout wbIcon = null;
    private FrameLayout focusIcon = null;
    private FrameLayout timerIcon = null;
    private FrameLayout batteryIcon = null;
    private FrameLayout flashMenuLayout = null;
    private HotkeyMenu flashMenuView = null;
    private Button flashButton = null;
    private Button menuButton = null;
    private Button albumButton = null;
    private ArrayList<String> itemsL = null;
    private ArrayList<String> itemsR = null;
    private ListView menu_listviewL = null;
    private MainMenuAdapter menuItemAdapterL = null;
    private int counterFirst = 0;

    private int counterSecond = 0;
    Bitmap[] bitmaps = new Bitmap[2];
    Bitmap mBitmap = null;
    BitmapFactory.Options options1 = new BitmapFactory.Options();
    ArrayList<String> itemsD = null;
    ArrayList<String> itemsV = null;
    ArrayList<String> itemsC = null;
    ArrayList<String> deviceIp = null;
    ArrayList<String> subitemsIso = null;

    private void showShutterLayout(){
        // Indexes 0..12 step from +2.0 down to -2.0 in thirds, with 6 as 0. An index outside a
        // case list here or below leaves the icon as it was.
        switch (modeMain.camera.config.ev) //EV
        {
            case 0://+2.0
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE20));
                break;
            case 1://+1.67
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE17));
                break;
            case 2://+1.33
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE13));
                break;
            case 3://+1.00
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE10));
                break;
            case 4://+0.67
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE07));
                break;
            case 5://+0.33
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_POSITIVE03));
                break;
            case 6://0
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_0));
                break;
            case 7://-0.33
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE03));
                break;
            case 8://-0.67
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE07));
                break;
            case 9://-1.00
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE10));
                break;
            case 10://-1.33
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE13));
                break;
            case 11://-1.67
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE17));
                break;
            case 12://-2.0
                evIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_NEGATIVE20));
                break;
        }

        switch (modeMain.camera.config.iso){
            case 0:
                isoIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_AUTO));
                break;
            case 1:
                // ISO index 1 shows 125 on these two models and 100 on all others. The other
                // indexes mean the same on every model.
                if (modeMain.serverGuid.contains("VSD2200Z") ||
                        modeMain.serverGuid.contains("MTD2200S")) {
                    isoIcon.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_125));
                } else {
                    isoIcon.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_100));
                }
                break;
            case 2:
                isoIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_200));
                break;
            case 3:
                isoIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_400));
                break;
            case 4:
                isoIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_800));
                break;
            case 5:
                isoIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_1600));
                break;
            case 6:
                isoIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_3200));
                break;
            case 7:
                isoIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_6400));
                break;
        }

        switch (modeMain.camera.config.whiteBalance){
            case 0:
                wbIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_AUTO));
                break;
            case 1:
                wbIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_DAYLIGHT));
                break;
            case 2:
                wbIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_CLOUDY));
                break;
            case 3:
                wbIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_TUNGSTEN));
                break;
            case 4:
                wbIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_FLUORESCENT_1));
                break;
            case 5:
                wbIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_FLUORESCENT_2));
                break;
            case 6:
                wbIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_CUSTOM));
                break;

        }

        switch (modeMain.camera.config.selfTimer) {
            case 0:
                // Index 0 clears the icon, so no timer icon shows when the self-timer is off.
                timerIcon.setBackgroundDrawable(null);
                break;
            case 1:
                timerIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_SELFTIMER_10));
                break;
            case 2:
                timerIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_SELFTIMER_2));
                break;
            case 3:
                timerIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_SELFTIMER_DOUBLE));
                break;

        }

        switch (modeMain.camera.config.focus) {
            case 0:
                focusIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_AF));
                break;
            case 1:
                focusIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_MACRO));
                break;
            case 2:
                focusIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_SUPERMACRO));
                break;
            case 3:
                focusIcon.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_INFINITY));
                break;
        }

        // The icon follows flashType only when flashStatus is 1 and the button is enabled; in
        // every other case it shows off.
        if (modeMain.camera.config.flashStatus == 1 && flashButton.isEnabled()) {
            switch (modeMain.camera.config.flashType) {
                case 0:
                    flashButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT));
                    break;
                case 1:
                    flashButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT));
                    break;
                case 2:
                    flashButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT));
                    break;
                case 3:
                    flashButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT));
                    break;
                case 4:
                    flashButton
                            .setBackgroundDrawable(ImageLoader
                                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));
                    break;

            }
        } else {
            flashButton.setBackgroundDrawable(ImageLoader
                    .getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));
        }
        // these models report the battery as a level 0..3, the others as a percentage
        if (modeMain.serverGuid.contains("VSE1200Z") ||
                modeMain.serverGuid.contains("VSF1200Z") ||
                modeMain.serverGuid.contains("VSD2200Z") ||
                modeMain.serverGuid.contains("MTD2200S")) {
            // Levels 3, 2 and 1 map to full, half and low. Any other value, including 0, negatives
            // or a percentage, shows empty.
            switch (modeMain.camera.config.battery) {
            case 3:
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_FULL));
                break;
            case 2:
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_HALF));
                break;
            case 1:
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_LOW));
                break;
            default:   
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_EMPTY));
                break;
            }
            
        } else {
            // Percentage thresholds: 66 and up is full, 16..65 half, 1..15 low, and 0 or below
            // empty. Example: 65 shows half, 66 shows full.
            if (modeMain.camera.config.battery > 65) {
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_FULL));
            } else if (modeMain.camera.config.battery > 15) {
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_HALF));
            } else if (modeMain.camera.config.battery > 0) {
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_LOW));
            } else {
                batteryIcon.setBackgroundDrawable(ImageLoader.getDrawable(
                        ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_EMPTY));
            }
        }
        
        // The count is padded to six characters. Example: 42 becomes "[    42]". A larger number
        // widens the brackets.
        drawStatus(String.format("[%6d]", modeMain.camera.config.remainingPhotos));

    }
    
    private void loadQuickView(){
        menuButton.setVisibility(View.VISIBLE);
        quickView.setVisibility(View.VISIBLE);
        // The view drops the old bitmap before it is recycled, so it never draws a recycled
        // bitmap.
        quickView.setImageBitmap(null);
        if(mBitmap != null){
            mBitmap.recycle();
            mBitmap = null;
        }
        // A sample size of 1 decodes the image at full size.
        options1.inSampleSize = 1;
        // 让系统自动调度内存
        options1.inPurgeable = true;
        options1.inInputShareable = true;
        // the field is hidden on some platform versions, so it is set by reflection
        try {
            // getField finds public fields only. Every failure is ignored and decoding goes on
            // without the flag.
            Field privateStringField = BitmapFactory.Options.class.getField("inNativeAlloc");
            privateStringField.setBoolean(options1, true);
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
        // decodeFile returns null when the file is missing or can't be decoded, and then the view
        // stays empty.
        mBitmap=BitmapFactory.decodeFile(Environment.getExternalStorageDirectory().getPath() +
                "/Android/data/com.example.WiFiCamera/temp/quickview.jpg",options1);
        quickView.setImageBitmap(mBitmap);
    }
    private void setupControlModeButton() {

        albumButton = (Button) findViewById(info.mlap.wificamera.R.id.remoteControl_ControlModeButton);
        // The button is enabled only while state.mode is 4.
        albumButton.setEnabled(modeMain.camera.state.mode == 4);
        // Pixels are turned into a density-independent size and rounded. The division by 60 is
        // integer. Example: height 1920, density 3 gives 1920/60 = 32, 32/3 + 0.5 = 11.17, so size
        // 11.
        int tmpfontSize = (int) (screenHeight / 60 / getResources().
                getDisplayMetrics().density + 0.5f);
        albumButton.setTextSize(tmpfontSize);
        albumButton.setText(info.mlap.wificamera.R.string.remote_shutter);
        albumButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        albumButton.setTextColor(getResources().getColor(info.mlap.wificamera.R.color.gray7));
        albumButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_REMOTESHUTTER_SELECT));

    }
    
    // true when no shot is left in photo mode (a double self-timer needs two)
    private boolean canShoot() {
        // In video mode this is always false whatever the counts. When flag is set the two-shot
        // rule for the double self-timer is skipped, so only zero remaining shots counts.
        return ((modeMain.camera.config.remainingShots < 1) || ((modeMain.camera.config.remainingShots < 2)
                && (modeMain.camera.config.selfTimer == 3) && !flag)) && !modeMain.videoMode;
    }

    // true when no photo is left in photo mode or no video is left in video mode
    private boolean canCapture() {
        // Photo and video mode use separate counters. The two-photo rule applies only to the
        // double self-timer (selfTimer 3) in photo mode, and flag turns it off. Example:
        // remainingPhotos 1, selfTimer 3, flag false gives true; with selfTimer 1 it gives false.
        return ((!this.modeMain.videoMode && ((modeMain.camera.config.remainingPhotos < 1)
                || ((modeMain.camera.config.remainingPhotos < 2) && (modeMain.camera.config.selfTimer == 3) && !this.flag))) ||
                (this.modeMain.videoMode && (modeMain.camera.config.remainingVideo < 1)));
    }
    
    private void prepareOptionList() {
        // Clearing first keeps the list from growing on every call. It takes the photo items or
        // the video items by mode.
        itemsL.clear();
        if (!modeMain.videoMode){
            itemsL.addAll(0, itemsD);
        } else {
            itemsL.addAll(0, itemsV);
        }
        updateDisplayItems();
        // init title
        TextView textview = (TextView) findViewById(info.mlap.wificamera.R.id.remoteControl_menu_title);
        textview.setText(info.mlap.wificamera.R.string.setting);
        // Same conversion with 50. Example: height 1920, density 3 gives 38/3 + 0.5 = 13.17, so
        // size 13.
        int tmpfontSize = (int) (screenHeight / 50 / getResources().
                getDisplayMetrics().density + 0.5f);
        textview.setTextSize(tmpfontSize);
        textview.setPadding(screenWidth / 40, 0, 0, 0);

        // The list view and adapter are built on the first call only. Later calls reset and
        // refresh that adapter and move the selection back to the top.
        if (menu_listviewL == null) {
            menu_listviewL = (ListView) findViewById(info.mlap.wificamera.R.id.remoteControl_menu_listOption);
            menu_listviewL.setBackgroundColor(Color.TRANSPARENT);
            menuItemAdapterL = new MainMenuAdapter(this, itemsL, itemsR,
                    screenHeight / 12);
            menu_listviewL.setAdapter(menuItemAdapterL);

        } else {
            menuItemAdapterL.reset();
            menuItemAdapterL.refresh();
            menu_listviewL.requestFocusFromTouch();
            menu_listviewL.setSelection(0);
        }

        // Each call replaces the earlier click listener.
        menu_listviewL.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                    int position, long arg3)
            {

                counterSecond = position;
                menuItemAdapterL.markSelected(position);
                menuItemAdapterL.refresh();
                // The list is disabled right after a tap, so further taps are ignored until it is
                // enabled again.
                menu_listviewL.setEnabled(false);
                modeMain.postCommand(1179648L);
                setDisplayMode(position);
            }
        });
    }
    private void refreshCaptureMode(){
        // The flash menu is built once. Later calls only update the selected type and the enable
        // flags.
        if (flashMenuLayout == null) {
            flashMenuLayout = (FrameLayout) findViewById(info.mlap.wificamera.R.id.remoteControl_flashMenu);

            flashMenuLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_MENU_BG));
            // Each flash item takes three icons in the order unselect, select, disable. 15 icons /
            // 3 = 5 items, which must match the five texts and the five enable flags.
            int[] item_icon = { info.mlap.wificamera.R.drawable.remote_shutter_flash_menu_auto_unselect,
                    info.mlap.wificamera.R.drawable.remote_shutter_flash_menu_auto_select,
                    info.mlap.wificamera.R.drawable.remoteshutter_flashmenu_auto_disable,
                    info.mlap.wificamera.R.drawable.remote_shutter_flash_menu_eye_unselect,
                    info.mlap.wificamera.R.drawable.remote_shutter_flash_menu_eye_select,
                    info.mlap.wificamera.R.drawable.remoteshutter_flashmenu_eye_disable,
                    info.mlap.wificamera.R.drawable.remote_shutter_flash_menu_on_unselect,
                    info.mlap.wificamera.R.drawable.remote_shutter_flash_menu_on_select,
                    info.mlap.wificamera.R.drawable.remoteshutter_flashmenu_on_disable,
                    info.mlap.wificamera.R.drawable.remote_shutter_flash_menu_sl_unselect,
                    info.mlap.wificamera.R.drawable.remote_shutter_flash_menu_sl_select,
                    info.mlap.wificamera.R.drawable.remoteshutter_flashmenu_sl_disable,
                    info.mlap.wificamera.R.drawable.remote_shutter_flash_menu_off_unseelct,
                    info.mlap.wificamera.R.drawable.remote_shutter_flash_menu_off_select,
                    info.mlap.wificamera.R.drawable.remoteshutter_flashmenu_off_disable };
            String[] item_text = {
                    this.getResources().getString(info.mlap.wificamera.R.string.flash_auto_flash),
                    this.getResources().getString(info.mlap.wificamera.R.string.flash_red_eye_reduction),
                    this.getResources().getString(info.mlap.wificamera.R.string.flash_forced_on),
                    this.getResources().getString(info.mlap.wificamera.R.string.flash_slow_sync),
                    this.getResources().getString(info.mlap.wificamera.R.string.flash_forced_off) };

            // With flashStatus 1 all five items are disabled. Otherwise the first four are enabled
            // and the last (off) is disabled.
            boolean[] enables = new boolean[]{false,false,false,false,false};
            if((modeMain.camera.config.flashStatus == 1)){
                enables = new boolean[]{false,false,false,false,false};
            }else{
                enables = new boolean[]{true,true,true,true,false};
            }
            
            // True only for the exact string "zh_CN"; a locale such as "zh" or one with a script
            // suffix gives false.
            boolean isChina = 
                    (Locale.getDefault().toString().equals("zh_CN"))? true : false;
            UI_ModeMain.logMessage("UI_RemoteCtrlMain", "Locale getDefault(): " + Locale.getDefault() + " " + isChina, 2);
            flashMenuView = new HotkeyMenu(this, flashMenuLayout, item_icon, item_text,
                    getResources().
                    getString(info.mlap.wificamera.R.string.remote_shutter_flash), item_icon.length / 3,
                    modeMain.camera.config.flashType,  screenHeight / 45, enables, isChina);
            flashMenuView
                    .setItemClickListener(new android.view.View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // The flash type changes only when tryLock succeeds; otherwise the
                            // click does nothing.
                            if(modeMain.tryLock(524288L))
                            {
                                // The pressed index follows the item_text order, 0 auto, 1
                                // red-eye, 2 forced on, 3 slow sync, 4 off. This is the same order
                                // the flashType switch in showShutterLayout uses, so both lists
                                // must change together.
                                modeMain.camera.config.flashType =
                                        flashMenuView.getPressedIndex();
                                UI_ModeMain.logMessage("UI_RemoteCtrlMain", "setOnClickListener nFlashType:"
                                        + modeMain.camera.config.flashType,
                                    3);

                                modeMain.updateCommand(
                                        268435455L);
                                
                                // The counters are set before showMenu is called.
                                counterSecond = 0;
                                counterFirst = 3;
                                modeMain.showMenu(533);
                            }

                        }
                    });
        } else {
            boolean[] enables = new boolean[]{false,false,false,false,false};
            if((modeMain.camera.config.flashStatus == 1)){
                enables = new boolean[]{false,false,false,false,false};
            }else{
                enables = new boolean[]{true,true,true,true,false};
            }
            flashMenuView.select(
                    modeMain.camera.config.flashType, enables);
        }
    }
    
}
