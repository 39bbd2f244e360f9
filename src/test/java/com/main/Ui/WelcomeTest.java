/*
 * Drives the Welcome screen as a user would, with the phone on the camera's network and
 * CameraStandIn started in a chosen mode or not at all. open grants the permissions, joins the
 * network, makes a two-file card and then shows the screen, which starts the connection thread
 * itself; tearDown stops that thread through app.wifiThread. The helpers wait by polling:
 * waitForConnected until connectState is 4, nextScreen until an activity has been started, and
 * dialog until a dialog with the given message is showing. Each test ends by checking the next
 * screen, the camera's state or the connection state.
 */
package com.main.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.wifi.WifiInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import camera.standin.CameraStandIn;

import com.main.CameraTestSupport;

import info.mlap.wificamera.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

// The Welcome screen as a user drives it, with the camera stand-in on 127.0.0.1
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private UI_ModeMain app;
    /**
     * Controller used to recreate or destroy the screen; welcome is its current activity.
     */
    private ActivityController<UI_WelcomeMain> screen;
    private UI_WelcomeMain welcome;
    /**
     * Kept so that tests can restart CameraStandIn on the same card.
     */
    private File card;

    // the phone on the camera's network, the camera in mode (0: none yet), then the Welcome screen
    private void open(int mode) throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        CameraTestSupport.joinCameraNetwork(app);
        card = CameraTestSupport.makeCard(temp.newFolder("card"), 2);
        // With mode 0 nothing answers yet, so the screen goes on trying to connect.
        if (mode > 0) {
            CameraStandIn.start(card, mode, CameraStandIn.PORT);
        }
        showWelcome();
    }

    private void showWelcome() {
        screen = Robolectric.buildActivity(UI_WelcomeMain.class).setup();
        welcome = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
    }


    private void waitForConnected() throws InterruptedException {
        CameraTestSupport.waitFor(() -> app.appState.selection.connectState == 4);
    }

    private void click(int button) {
        welcome.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Class<?> nextScreen() throws Exception {
        // Peeks first so nothing is taken before it exists; getNextStartedActivity then removes
        // it, so a second call waits for a newer start.
        CameraTestSupport.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        return Class.forName(shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    // waits for the dialog with this message and returns it
    private AlertDialog dialog(int message) throws InterruptedException {
        return dialog(welcome.getString(message));
    }

    private AlertDialog dialog(String message) throws InterruptedException {
        CameraTestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // String.valueOf turns a missing message into "null" instead of throwing, so the poll
            // simply goes on.
            return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        // The tests never start a connection themselves; the screen's own wifiThread is the one to
        // stop.
        CameraTestSupport.stopConnection(app, app.wifiThread);
    }

    // Welcome on the camera's network, the stand-in running, the permissions not yet granted
    private void showWelcomeAskingForPermissions() throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        CameraTestSupport.joinCameraNetwork(app);
        CameraStandIn.start(CameraTestSupport.makeCard(temp.newFolder("card"), 1), 1, CameraStandIn.PORT);
        showWelcome();
    }

    @Test
    public void asksForThePermissionsThenConnects() throws Exception {
        showWelcomeAskingForPermissions();

        // Before the grant, the request is pending and no connection thread exists.
        assertEquals(300, shadowOf(welcome).getLastRequestedPermission().requestCode);
        assertEquals(null, app.wifiThread);
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        // An array of zeros reports every permission as PERMISSION_GRANTED.
        int[] granted = new int[PermissionList.PERMISSIONS.length];
        welcome.onRequestPermissionsResult(300, PermissionList.PERMISSIONS, granted);
        waitForConnected();
        // Same key mask as the lost-link test checks after it reconnects.
        assertTrue(app.isKeyEnabled(268435455L));
    }

    // the phone turned while the permissions are asked for, then again once connected: the old screen goes
    // quietly and its worker ends, the new screen's goes on
    @Test
    public void turningThePhoneLeavesOneWorker() throws Exception {
        showWelcomeAskingForPermissions();
        assertEquals(300, shadowOf(welcome).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        // Recreated while the permission request is still pending.
        screen.recreate();
        waitForConnected();
        Thread worker = app.workingThread;
        screen.recreate();
        // After the second turn the old screen's worker must end, while the new screen's worker is
        // still running.
        CameraTestSupport.waitFor(() -> !worker.isAlive());
        assertTrue(app.workingThread.isAlive());
    }

    @Test
    public void remoteShutterReadsTheCameraStatusAndOpensTheRemoteControl() throws Exception {
        open(1);
        waitForConnected();

        click(R.id.controlButton);

        assertEquals(UI_RemoteCtrlMain.class, nextScreen());
        // the status as the stand-in read it (a new connection starts at 0)
        assertTrue(app.appState.config.battery > 0);
        assertTrue(app.appState.config.remainNum > 0);
    }

    @Test
    public void remoteShutterBeforeTheConnectionWaitsForItThenOpensTheRemoteControl() throws Exception {
        open(0);
        // The remote shutter is pressed only after the app has started trying, while nothing
        // answers yet.
        CameraTestSupport.waitFor(() -> app.appState.selection.connectState > 0);

        click(R.id.controlButton);
        dialog(R.string.connecting);
        // The camera appears only while the connecting dialog is up.
        CameraStandIn.start(card, 1, CameraStandIn.PORT);

        assertEquals(UI_RemoteCtrlMain.class, nextScreen());
        assertTrue(app.appState.config.remainNum > 0);
    }

    @Test
    public void cameraLinkOpensTheCameraBrowser() throws Exception {
        open(1);
        waitForConnected();

        click(R.id.browseButton);

        assertEquals(UI_BrowseDSCMultiMain.class, nextScreen());
    }

    @Test
    public void myAlbumOpensThePhoneAlbum() throws Exception {
        open(0);

        click(R.id.browsePictureButton);

        assertEquals(UI_BrowseLocalMultiMain.class, nextScreen());
    }

    @Test
    public void geotaggingOpensTheGeotaggingScreen() throws Exception {
        open(0);

        click(R.id.geotaggingButton);

        assertEquals(UI_GeoTaggingMain.class, nextScreen());
    }

    @Test
    public void testButtonShowsInTestModeAndOpensTheTestScreen() throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        CameraTestSupport.joinCameraNetwork(app);
        // Written before the screen opens so the connection reads testmode:1 and the camera line
        // from it.
        FileWriter config = new FileWriter(new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.example.cameraapp/data/config.txt"));
        config.write("version:1.0\r\ntestmode:1\r\ncamera:127.0.0.1\r\n");
        config.close();
        showWelcome();
        // the configuration is read as the connection starts; the user goes to the album and comes back
        CameraTestSupport.waitFor(() -> app.testMode == 1);
        click(R.id.browsePictureButton);
        nextScreen();
        // The first screen is destroyed and a new one built, so the Test button's visibility is
        // decided after testMode is 1.
        screen.pause().stop().destroy();
        showWelcome();

        assertEquals(View.VISIBLE, welcome.findViewById(R.id.TestButton).getVisibility());
        click(R.id.TestButton);
        assertEquals(UI_TestMain.class, nextScreen());
    }

    @Test
    public void timeSyncModeSetsTheCameraClock() throws Exception {
        open(2);

        // Mode 2 shows two dialogs in turn, and OK on each moves on.
        press(dialog("Synchronize the time to Camera."));
        press(dialog("The time is synchronized."));

        long camera = new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(CameraStandIn.dateTime()).getTime();
        // The camera clock must be within 5 s of the phone's, and the flow ends on the geotagging
        // screen.
        assertTrue(Math.abs(camera - new Date().getTime()) < 5000);
        assertEquals(UI_GeoTaggingMain.class, nextScreen());
    }

    @Test
    public void cameraOfferingFilesLeadsToTheReceiveScreen() throws Exception {
        open(4);

        press(dialog(R.string.receive_img_from_camera));

        assertEquals(UI_ReceiveFileMain.class, nextScreen());
    }

    @Test
    public void idleScreenRefreshesTheCameraStatus() throws Exception {
        open(1);
        waitForConnected();
        // Still 0 just after connecting; only the idle check below fills it in.
        assertEquals(0, app.appState.config.remainNum);

        // the idle checker asks after five seconds without a touch
        CameraTestSupport.waitFor(() -> app.appState.config.remainNum > 0);
        // The refresh must not open any screen.
        assertEquals(null, shadowOf(welcome).peekNextStartedActivity());
    }

    @Test
    public void leavingTheCameraNetworkShowsTheLostLinkAndOkConnectsAgain() throws Exception {
        open(1);
        waitForConnected();
        // Kept so the test can check that reconnecting reuses the same thread.
        Thread machine = app.wifiThread;

        // the phone goes to another network, away from the camera
        WifiInfo home = ShadowWifiInfo.newInstance();
        shadowOf(home).setSSID("HOME");
        shadowOf(app.wifiManager).setConnectionInfo(home);
        // CameraStandIn stops with the network change, so the loss is seen from both sides.
        CameraStandIn.stop();
        AlertDialog lost = dialog(R.string.connect_offline);
        assertNotEquals(4, app.appState.selection.connectState);

        // back with the camera, the user reads the message and presses OK
        CameraTestSupport.joinCameraNetwork(app);
        CameraStandIn.start(card, 1, CameraStandIn.PORT);
        // Waits for the app to begin connecting again before OK is pressed on the old dialog.
        CameraTestSupport.waitFor(() -> app.appState.selection.connectState > 0);
        press(lost);
        waitForConnected();
        assertSame(machine, app.wifiThread);
        assertTrue(app.isKeyEnabled(268435455L));
        // the idle screen refreshes the camera status again
        CameraTestSupport.waitFor(() -> app.appState.config.remainNum > 0);
    }

    @Test
    public void backKeyDisconnectsTheCameraAndExits() throws Exception {
        open(1);
        waitForConnected();

        // onKeyDown is called directly, without the up event.
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        CameraTestSupport.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Leaving closes the command socket and sets connectState back to 0.
        assertTrue(app.camera.ptpCamera.wifiParam.cmdSocket.isClosed());
        assertEquals(0, app.appState.selection.connectState);
    }
}
