/*
 * Opens every screen of the app in turn over one camera connection and checks four things for
 * each: it starts a worker thread, inflates a layout, shows a bitmap background somewhere in its
 * view tree, and stops that worker once it is left. openAndLeave clears the application's two
 * worker fields before it builds each activity, so whichever field is set afterwards belongs to
 * that screen. run pumps the main looper while real time passes, because the workers are real
 * threads that post their results back to the main thread. The connection thread is kept in
 * machine and stopped after the test.
 */
package com.main.Ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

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

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

// Every screen opens with its layout and images, and leaving it ends its worker thread
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The one application object that every screen shares; its workingThread and processThread
     * fields are how the test finds each screen's worker.
     */
    private UI_ModeMain app;
    /**
     * Connection thread returned by startConnection, which tearDown hands back to stopConnection.
     */
    private Thread machine;

    @After
    public void tearDown() throws Exception {
        CameraTestSupport.stopConnection(app, machine);
    }

    /**
     * Loops for real time rather than idling once, since results come from other threads; each
     * pass runs the main-looper tasks that are due and then sleeps 20 ms, so run(1500) makes about
     * 75 passes.
     */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Depth-first search for a visible view with a BitmapDrawable background. A hidden group's
     * children are still searched, because visibility only gates the first return.
     */
    private static boolean showsImage(View view) {
        if (view.getVisibility() == View.VISIBLE && view.getBackground() instanceof BitmapDrawable) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsImage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    // Leaves by the back key, or by a button (and the Yes of the dialog it may raise)
    private void openAndLeave(Class<? extends BaseActivity> screen, int leaveButton) throws Exception {
        // Cleared so that a worker left by the previous screen cannot pass this screen's checks.
        app.workingThread = null;
        app.processThread = null;
        ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(screen).setup();
        BaseActivity activity = controller.get();
        run(1500);
        // workingThread wins when both are set; processThread is used only when workingThread
        // stays null.
        Thread worker = app.workingThread != null ? app.workingThread : app.processThread;
        assertNotNull(screen.getSimpleName() + " runs its worker", worker);
        assertTrue(screen.getSimpleName() + " runs its worker", worker.isAlive());
        assertTrue(screen.getSimpleName() + " shows its layout", ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
        // the test screen is the one without images
        assertTrue(screen.getSimpleName() + " shows its images", screen == UI_TestMain.class || showsImage(activity.getWindow().getDecorView()));

        // A leaveButton of 0 means leave by the back key; both the down and up events are sent.
        if (leaveButton == 0) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            activity.findViewById(leaveButton).performClick();
            run(500);
            // The latest dialog may be left over from an earlier screen, so it is pressed only
            // while it is still showing.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
        }
        run(1000);
        // the time-sync screen is left by ending the app
        assertTrue(screen.getSimpleName() + " is left", activity.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
        // The lifecycle is driven to destroy even when the activity is already finishing, because
        // the worker is expected to end only after this.
        controller.pause().stop().destroy();
        run(500);
        assertFalse(screen.getSimpleName() + " ends its worker", worker.isAlive());
    }

    @Test
    public void everyScreenOpensAndEndsItsWorkerWhenLeft() throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        // Granted up front so that no screen stops at a permission request.
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        File card = CameraTestSupport.makeCard(temp.newFolder("card"), 3);
        // a picture the app saved, for the phone album
        File saved = CameraTestSupport.makeCard(new File(Environment.getExternalStorageDirectory(), "DCIM/WiFiCamera/2024_05_01_0"), 1);
        // The connection thread is started once here and reused by every screen below.
        machine = CameraTestSupport.startConnection(app, card, 1);
        CameraTestSupport.waitForConnected(app);

        openAndLeave(UI_WelcomeMain.class, R.id.browsePictureButton);
        openAndLeave(UI_RemoteCtrlMain.class, 0);
        openAndLeave(UI_BrowseDSCMultiMain.class, 0);
        openAndLeave(UI_BrowseDSCSingleMain.class, 0);
        openAndLeave(UI_BrowseLocalMultiMain.class, 0);
        // the grid hands its list on to the single view
        app.appState.settings.albumPaths = new ArrayList<String>(Arrays.asList(new File(saved, "DSCN0001.JPG").getPath()));
        openAndLeave(UI_BrowseLocalSingleMain.class, 0);
        openAndLeave(UI_GeoTaggingMain.class, 0);
        openAndLeave(UI_ReceiveFileMain.class, R.id.receiveFile_cancelButton);
        openAndLeave(UI_TestMain.class, 0);
        openAndLeave(UI_TimeSyncMain.class, 0);
    }
}
