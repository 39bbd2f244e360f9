/*
 * Checks the time-sync screen with the camera connection started in mode 2, through each of its
 * three ways out. open starts the connection, waits for it, builds the activity and idles the
 * looper once; each test calls it first, since tearDown needs app. cameraClock turns
 * CameraStandIn's date string into epoch milliseconds so it can be compared with the phone clock.
 * Leaving ends the process and sets connectState to 0, which assertLeft waits for.
 */
package com.main.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

import java.text.SimpleDateFormat;
import java.util.Date;

// The time-sync screen with the camera stand-in in time-sync mode
@RunWith(RobolectricTestRunner.class)
public class TimeSyncTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private UI_ModeMain app;
    private Thread machine;
    /**
     * Kept so the third test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<UI_TimeSyncMain> controller;
    private UI_TimeSyncMain screen;

    private void open() throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        machine = CameraTestSupport.startConnection(app, CameraTestSupport.makeCard(temp.newFolder("card"), 1), 2);
        CameraTestSupport.waitForConnected(app);
        controller = Robolectric.buildActivity(UI_TimeSyncMain.class).setup();
        screen = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }


    private long cameraClock() throws Exception {
        // The 15-character yyyyMMdd'T'HHmmss form is parsed in the default time zone, the same
        // zone new Date() is compared in.
        return new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(CameraStandIn.dateTime()).getTime();
    }

    // the screen closed the camera's session and ended the app
    private void assertLeft() throws InterruptedException {
        // Polls until the process is recorded as killed, then checks that the session state went
        // back to 0.
        CameraTestSupport.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(0, app.appState.selection.connectState);
    }

    @After
    public void tearDown() throws Exception {
        // Sets endRequested and cancels app.timer before the connection is stopped, since a test
        // may end before the screen has stopped them itself.
        app.endRequested = true;
        if (app.timer != null) {
            app.timer.cancel();
        }
        CameraTestSupport.stopConnection(app, machine);
    }

    @Test
    public void theClockRunsSyncSetsTheCameraClockAndOkLeaves() throws Exception {
        open();
        TextView time = (TextView) screen.findViewById(R.id.timeSync_timeText);
        String first = time.getText().toString();
        // Waits for the text to change and to contain the phone's current minutes and seconds,
        // which shows the clock follows real time.
        CameraTestSupport.waitFor(() -> !time.getText().toString().equals(first)
                && time.getText().toString().contains(new SimpleDateFormat("mm:ss").format(new Date())));

        screen.findViewById(R.id.timeSync_syncButton).performClick();
        CameraTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The sync has to bring the camera clock within 3 s of the phone's.
        assertTrue(Math.abs(cameraClock() - new Date().getTime()) < 3000);

        // OK on the confirmation is what ends the app.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertLeft();
    }

    @Test
    public void cancelLeavesWithTheCameraClockUnset() throws Exception {
        open();
        screen.findViewById(R.id.timeSync_cancelButton).performClick();
        assertLeft();
        // Cancel leaves the camera clock within 60000 ms of the value it started with.
        assertEquals(new SimpleDateFormat("yyyyMMdd").parse("20000101").getTime(), cameraClock(), 60000);
    }

    // the screen turned or closed by the system: its clock and thread stop without an error, the screen may sleep
    @Test
    public void aScreenEndedAnotherWayStopsItsClockAndLetsTheScreenSleep() throws Exception {
        open();
        Thread worker = app.workingThread;
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        Throwable crash = CameraTestSupport.crashWhile(() -> {
            controller.pause().stop().destroy();
            worker.join(5000);
            // The extra 1.5 s keeps crashWhile watching long enough for a clock tick after destroy
            // to show up.
            Thread.sleep(1500);
        });
        assertFalse(worker.isAlive());
        assertNull(crash);
        assertFalse(lock.isHeld());
    }
}
