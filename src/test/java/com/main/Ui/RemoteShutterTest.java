package com.main.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import camera.standin.CameraStandIn;

import com.main.CameraTestSupport;
import com.main.util.ImageLoader;
import com.main.util.ImageLoader.ImageId;

import info.mlap.wificamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

// The remote shutter screen as a user drives it, against the camera stand-in (a movie camera) on 127.0.0.1
@RunWith(RobolectricTestRunner.class)
public class RemoteShutterTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Lets open see which test is about to run and choose the connection to match.
     */
    @Rule
    public TestName test = new TestName();

    private UI_ModeMain app;
    private Thread machine;
    private File card;
    private ActivityController<UI_RemoteCtrlMain> controller;
    private UI_RemoteCtrlMain screen;

    @Before
    public void open() throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        card = CameraTestSupport.makeCard(temp.newFolder("card"), 2);
        // The suffix is the only switch between the two set-ups, so a new test on the camera
        // network must keep this ending.
        if (test.getMethodName().endsWith("OnTheCameraNetwork")) {
            // the phone on the camera's own network (192.168.0.x): live view by RTSP, the flash in use
            CameraStandIn.start(card, 1, CameraStandIn.PORT);
            CameraTestSupport.joinCameraNetwork(app);
            shadowOf(app.wifiManager.getConnectionInfo()).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 0, 100}));
            // Set before wifiDetectTask starts, which reads appState on its own thread.
            app.appState.connectFlags = 1;
            // The app's own detection task runs on a thread held in machine, so close stops it as
            // it stops startConnection's thread.
            machine = new Thread(app.wifiDetectTask);
            machine.start();
        } else {
            machine = CameraTestSupport.startConnection(app, card, 1);
        }
        CameraTestSupport.waitForConnected(app);
        start();
    }

    private void start() throws InterruptedException {
        // Also called again by toolbarLeadsToTheOtherScreens to build a fresh screen after each
        // one it leaves.
        controller = Robolectric.buildActivity(UI_RemoteCtrlMain.class).setup();
        screen = controller.get();
        waitForIdle();
    }

    @After
    public void close() throws Exception {
        // a screen left open would go on with its worker into the next test
        if (!screen.isDestroyed()) {
            // Tests that destroy the screen themselves are skipped here, as destroying it twice
            // would fail.
            controller.pause().stop().destroy();
        }
        CameraTestSupport.stopConnection(app, machine);
    }

    // runs the screen (its clock five times as fast as this machine's) until done
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        do {
            // 100 ms of looper time for each 20 ms of real sleep, the five-fold clock. do/while
            // runs at least one round even when done already holds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        // done is asked once more, so a condition met right at the deadline still passes.
        assertTrue(done.getAsBoolean());
    }

    // waits until the screen is idle with every control on
    private void waitForIdle() throws InterruptedException {
        // All three must hold in the same check: the fixed screen state, every key bit in the mask
        // enabled and no process flags set.
        waitFor(() -> app.appState.remoteCtrlState == 515 && app.isKeyEnabled(0xFFFFFFFL) && app.appState.processFlags == 0);
    }

    private <T extends View> T view(int id) {
        // The generic return lets the caller's declared type choose the view type without a cast.
        return screen.findViewById(id);
    }

    private void touch(View v, int action) {
        // One event at the view's centre, with both times set to now and no meta state, sent
        // straight to the view's touch handling.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, v.getWidth() / 2, v.getHeight() / 2, 0));
    }

    // a finger down and up on the view, as a user taps it
    private void tap(View v) {
        touch(v, MotionEvent.ACTION_DOWN);
        touch(v, MotionEvent.ACTION_UP);
        // idle() after the finger is lifted runs whatever the screen posted in answer to the tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int property(int code) {
        byte[] value = CameraStandIn.property(code);
        // The first two bytes as a little-endian value: {0x01, 0x80} gives 0x8001.
        return (value[0] & 0xFF) | (value[1] & 0xFF) << 8;
    }

    // the picture decoded from a file or the bytes (a picture that cannot be read would be 100x100)
    private boolean shows(ImageView v, int width, int height) {
        if (!(v.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) v.getDrawable()).getBitmap() == null) {
            return false;
        }
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        // The size check tells a decoded picture from an unreadable one, which would come out
        // 100x100.
        return b.getWidth() == width && b.getHeight() == height;
    }

    private BitmapDrawable image(ImageId id) {
        // assertSame on these relies on ImageLoader.getDrawable returning the very object the
        // screen set as a background.
        return ImageLoader.getDrawable(id);
    }

    private int files() {
        return card.list().length;
    }

    // opens the settings list, picks the row's choice, waits for the camera's answer
    private void choose(int row, int choice) throws InterruptedException {
        tap(view(R.id.remoteControl_ControlSettingButton));
        waitFor(() -> view(R.id.remoteControl_menu_layout).getVisibility() == View.VISIBLE);
        ListView rows = view(R.id.remoteControl_menu_listOption);
        rows.performItemClick(null, row, row);
        waitFor(() -> view(R.id.remoteControl_submenu_layout).getVisibility() == View.VISIBLE);
        ListView choices = view(R.id.remoteControl_submenu_listOption);
        choices.performItemClick(null, choice, choice);
        // Done only when the submenu has closed, the 0x200000L key is enabled and no process flag
        // is set; the camera's new value is then in place.
        waitFor(() -> view(R.id.remoteControl_submenu_layout).getVisibility() != View.VISIBLE && app.isKeyEnabled(0x200000L)
                && app.appState.processFlags == 0);
    }

    private String shown(int row) {
        ListView rows = view(R.id.remoteControl_menu_listOption);
        // A fresh row view is built from the adapter, so the row's text is read even if that row
        // is not laid out on screen.
        View line = rows.getAdapter().getView(row, null, rows);
        return ((TextView) line.findViewById(R.id.main_menu_choiceText)).getText().toString();
    }

    private void closeMenu() throws InterruptedException {
        // The settings button both opens and closes the list.
        tap(view(R.id.remoteControl_ControlSettingButton));
        waitForIdle();
    }

    @Test
    public void liveViewShowsTheCameraPictures() throws Exception {
        ImageView preview = view(R.id.remoteControl_Preview);
        waitFor(() -> shows(preview, 320, 240));
    }

    @Test
    public void photoAddsAFileAndShowsItsQuickview() throws Exception {
        int before = files();
        tap(view(R.id.remoteControl_CameraButton));
        waitFor(() -> files() == before + 1);
        ImageView quickview = view(R.id.remoteControl_ThumbFrame);
        // The new shot's quickview decodes at 160x120.
        waitFor(() -> shows(quickview, 160, 120));
        assertEquals(View.VISIBLE, quickview.getVisibility());
        waitForIdle();
        // the quickview leads to the camera's files
        tap(view(R.id.remoteControl_ThumbButton));
        waitFor(() -> screen.isFinishing());
        assertEquals(UI_BrowseDSCMultiMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // the flash up and in auto: the shot waits for the flash's charge; the live view stops and starts again around it
    @Test
    public void photoWithTheFlashAndRtspLiveViewOnTheCameraNetwork() throws Exception {
        ImageView preview = view(R.id.remoteControl_Preview);
        waitFor(() -> shows(preview, 320, 240));
        int before = files();
        tap(view(R.id.remoteControl_CameraButton));
        waitFor(() -> files() == before + 1);
        waitForIdle();
        // The preview is cleared after the shot, so the next 320x240 picture can only come from
        // live view started again.
        preview.setImageBitmap(null);
        waitFor(() -> shows(preview, 320, 240));
    }

    @Test
    public void selfTimerTwoShotsReachesTheCameraAndShootsTwice() throws Exception {
        choose(1, 3);
        assertEquals(4, property(CameraStandIn.SELF_TIMER));
        closeMenu();
        int before = files();
        tap(view(R.id.remoteControl_CameraButton));
        waitFor(() -> view(R.id.remoteControl_timerCountBg).getVisibility() == View.VISIBLE);
        // The countdown is showing and no file has been added yet.
        assertEquals(before, files());
        waitFor(() -> files() == before + 2 && app.appState.config.timerMode == 0);
        waitForIdle();
        assertEquals(1, property(CameraStandIn.SELF_TIMER));
    }

    @Test
    public void movieRecordsBetweenStartAndStop() throws Exception {
        View change = view(R.id.remoteControl_CameraVdoSwitchButton);
        assertTrue(change.isEnabled());
        // A finger down alone switches to movie mode; no ACTION_UP is sent.
        touch(change, MotionEvent.ACTION_DOWN);
        waitForIdle();
        assertTrue(app.movieMode);
        int before = files();
        tap(view(R.id.remoteControl_CameraButton));
        waitFor(() -> CameraStandIn.recording());
        waitForIdle();
        assertEquals(View.VISIBLE, view(R.id.remoteControl_recordTimeRecPoint).getVisibility());
        Thread.sleep(1500);
        tap(view(R.id.remoteControl_CameraButton));
        waitFor(() -> !CameraStandIn.recording() && files() == before + 1);
        waitForIdle();
        // The recording is saved as DSCN0004.AVI, the next name after the card's existing files,
        // and must not be empty.
        assertTrue(new File(card, "DSCN0004.AVI").length() > 0);
        assertTrue(shows(view(R.id.remoteControl_ThumbFrame), 160, 120));
    }

    @Test
    public void flashMenuSetsEachModeAndTheButtonShowsIt() throws Exception {
        // Indexed by the hotkey button picked: button 3 must leave property 0x500C at 0x8001 and
        // the flash button showing FLASH_SL. The loop starts at 1 so that each pick differs from
        // the auto flash the screen starts in.
        int[] codes = {1, 4, 3, 0x8001, 2};
        ImageId[] shown = {ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT, ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT,
                ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT, ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT, ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT};
        int[] buttons = {R.id.hotkeyMenu_Button0, R.id.hotkeyMenu_Button1, R.id.hotkeyMenu_Button2, R.id.hotkeyMenu_Button3, R.id.hotkeyMenu_Button4};
        for (int mode : new int[] {1, 2, 3, 4, 0}) {
            tap(view(R.id.remoteControl_ControlFlashButton));
            waitFor(() -> view(R.id.remoteControl_flash_layout).getVisibility() == View.VISIBLE);
            tap(view(buttons[mode]));
            waitForIdle();
            assertEquals(codes[mode], property(0x500C));
            // Picking a mode closes the flash panel.
            assertEquals(View.INVISIBLE, view(R.id.remoteControl_flash_layout).getVisibility());
            assertSame(image(shown[mode]), view(R.id.remoteControl_ControlFlashButton).getBackground());
        }
    }

    @Test
    public void zoomBarMovesTheCameraZoomAndShowsIt() throws Exception {
        tap(view(R.id.remoteControl_ControlZoomingButton));
        waitFor(() -> view(R.id.remoteControl_zoom_layout).getVisibility() == View.VISIBLE);
        ViewGroup bar = view(R.id.remoteControl_seekbar_content_layout);
        View pointer = bar.findViewById(R.id.vertical_seekbar_style_pointer);
        // The pointer starts with its top margin at bar height minus pointer height: fully wide
        // sits at the bottom of the bar.
        int wide = ((ViewGroup.MarginLayoutParams) pointer.getLayoutParams()).topMargin;
        assertEquals(bar.getHeight() - pointer.getLayoutParams().height, wide);
        View tele = view(R.id.remoteControl_zoom_tele);
        touch(tele, MotionEvent.ACTION_DOWN);
        waitFor(() -> CameraStandIn.zoom() == CameraStandIn.ZOOM_STEPS);
        touch(tele, MotionEvent.ACTION_UP);
        waitForIdle();
        waitFor(() -> ((ViewGroup.MarginLayoutParams) pointer.getLayoutParams()).topMargin == 0);
        View wideKey = view(R.id.remoteControl_zoom_wide);
        touch(wideKey, MotionEvent.ACTION_DOWN);
        waitFor(() -> CameraStandIn.zoom() <= 2);
        touch(wideKey, MotionEvent.ACTION_UP);
        waitForIdle();
        // the step under way when the key is let go ends at the camera first, then on the bar
        waitFor(() -> Math.abs(wide - wide * CameraStandIn.zoom() / CameraStandIn.ZOOM_STEPS - ((ViewGroup.MarginLayoutParams) pointer.getLayoutParams()).topMargin) <= 1);
        assertTrue(CameraStandIn.zoom() < CameraStandIn.ZOOM_STEPS);
    }

    @Test
    public void settingsRowsSetTheCameraAndShowItsValues() throws Exception {
        // row, the choice picked, its property and the code the camera holds for it
        int[][] rows = {{0, 2, 0x5010, 3}, {2, 1, 0x500A, 2}, {4, 0, 0xDA31, 1}, {5, 2, 0x5005, 3}, {6, 3, 0xDA32, 4}, {7, 0, 0xDA33, 1},
                {8, 2, 0x500B, 3}, {9, 1, 0xDA23, 3}, {10, 1, 0xDA24, 2}, {11, 0, 0xDA26, 1}, {12, 1, 0xDA29, 2}};
        tap(view(R.id.remoteControl_ControlSettingButton));
        waitFor(() -> view(R.id.remoteControl_menu_layout).getVisibility() == View.VISIBLE);
        // Photo mode has 14 settings rows; movie mode below has 3.
        assertEquals(14, ((ListView) view(R.id.remoteControl_menu_listOption)).getAdapter().getCount());
        // as the camera started: EV 0.0, date stamp off, max ISO 800
        assertEquals(screen.getString(R.string.EV_0), shown(0));
        assertEquals(screen.getString(R.string.off), shown(11));
        assertEquals(screen.getString(R.string.maxISO_800), shown(7));
        closeMenu();
        for (int[] row : rows) {
            choose(row[0], row[1]);
            assertEquals(row[3], property(row[2]));
            ListView choices = view(R.id.remoteControl_submenu_listOption);
            View picked = choices.getAdapter().getView(row[1], null, choices);
            // The main row must then show the same text as the choice picked in the submenu.
            assertEquals(((TextView) picked.findViewById(R.id.sub_menu_choiceText)).getText().toString(), shown(row[0]));
            closeMenu();
        }
        choose(3, 4);
        byte[] size = CameraStandIn.property(0x5003);
        // Byte 0 counts UTF-16LE characters and the characters follow from byte 1: "640x480" is 7
        // characters, so 14 bytes are read.
        assertEquals("640x480", new String(size, 1, size[0] * 2, StandardCharsets.UTF_16LE));
        closeMenu();

        // movie mode's rows: movie size, wind cut, continuous AF
        touch(view(R.id.remoteControl_CameraVdoSwitchButton), MotionEvent.ACTION_DOWN);
        waitForIdle();
        int[][] movieRows = {{0, 1, 0xDA13, 2}, {1, 0, 0xDA2B, 1}, {2, 1, 0xDA25, 2}};
        for (int[] row : movieRows) {
            choose(row[0], row[1]);
            assertEquals(3, ((ListView) view(R.id.remoteControl_menu_listOption)).getAdapter().getCount());
            assertEquals(row[3], property(row[2]));
            closeMenu();
        }
    }

    @Test
    public void statusIconsShowWhatTheCameraReports() throws Exception {
        assertSame(image(ImageId.REMOTESHUTTER_CAMERASTATUS_BATTERY_FULL), view(R.id.remoteControl_batteryIcon).getBackground());
        assertSame(image(ImageId.REMOTESHUTTER_CAMERASTATUS_EV_0), view(R.id.remoteControl_evIcon).getBackground());
        assertSame(image(ImageId.REMOTESHUTTER_CAMERASTATUS_ISO_AUTO), view(R.id.remoteControl_isoIcon).getBackground());
        assertSame(image(ImageId.REMOTESHUTTER_CAMERASTATUS_WB_AUTO), view(R.id.remoteControl_wbIcon).getBackground());
        assertSame(image(ImageId.REMOTESHUTTER_CAMERASTATUS_FOCUS_AF), view(R.id.remoteControl_focusIcon).getBackground());
        int[] digits = {R.id.remoteControl_RemainNumber3, R.id.remoteControl_RemainNumber4, R.id.remoteControl_RemainNumber5, R.id.remoteControl_RemainNumber6};
        for (int digit : digits) {
            // The remaining-shots digits 3 to 6 all show the 9 drawable.
            assertSame(image(ImageId.REMOTE_CONTROL_CAMERA_STATUS_NUMBER_9), view(digit).getBackground());
        }
        assertSame(image(ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT), view(R.id.remoteControl_ControlFlashButton).getBackground());
    }

    @Test
    public void cameraGoneShowsTheLostLinkAndGoesBackToWelcome() throws Exception {
        CameraStandIn.stop();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog lost = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.connect_offline), shadowOf(lost).getMessage().toString());
        lost.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing());
        assertEquals(UI_WelcomeMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    // the app started again on this screen (no camera yet): it goes to Welcome and lets go of the screen's wake lock
    @Test
    public void withoutACameraGoesToWelcomeAndLetsTheScreenSleep() throws Exception {
        // The screen from open is ended first, so only one remote screen is live.
        controller.pause().stop().destroy();
        String guid = UI_ModeMain.serverGuid;
        UI_ModeMain.serverGuid = null;
        controller = Robolectric.buildActivity(UI_RemoteCtrlMain.class).setup();
        screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Restored right after the new screen has run its start-up, so close and later tests see
        // the original value.
        UI_ModeMain.serverGuid = guid;
        assertTrue(screen.isFinishing());
        assertEquals(UI_WelcomeMain.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // The screen is destroyed here, so close skips it and only stops the connection.
        controller.pause().stop().destroy();
        assertFalse(lock.isHeld());
    }

    @Test
    public void toolbarLeadsToTheOtherScreens() throws Exception {
        // 0 marks the back key, which is sent through onKeyDown instead of a tap.
        int[] keys = {R.id.remoteControl_BrowseCameraModeButton, R.id.remoteControl_GeotaggingModeButton, R.id.remoteControl_BrowsePictureModeButton, 0};
        Class<?>[] next = {UI_BrowseDSCMultiMain.class, UI_GeoTaggingMain.class, UI_BrowseLocalMultiMain.class, UI_WelcomeMain.class};
        for (int i = 0; i < keys.length; i++) {
            if (i > 0) {
                start();
            }
            // The worker is captured before leaving, so the test can wait for that thread itself
            // to end after the screen finishes.
            Thread worker = app.workingThread;
            if (keys[i] != 0) {
                tap(view(keys[i]));
            } else {
                screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            }
            waitFor(() -> screen.isFinishing());
            Intent started = shadowOf(screen).getNextStartedActivity();
            assertEquals(next[i].getName(), started.getComponent().getClassName());
            // The screen's worker must stop once the screen has finished, before the next screen
            // starts its own.
            waitFor(() -> !worker.isAlive());
            controller.pause().stop().destroy();
        }
    }
}
