/*
 * Drives UI_ModeMain's camera connection under Robolectric and checks the states and data it
 * reaches. connect installs a BaseActivity as the current screen, and its handleAction records
 * every action code. It then either starts the connection through CameraTestSupport on a card
 * folder in the given mode or, with no card, joins the network and runs wifiDetectTask on a thread
 * of its own. Tests that expect success wait with waitForConnected and read app.camera and
 * appState, while the two failing cases poll connectFlags instead. tearDown stops whichever thread
 * connect left in machine after every test, passed or failed.
 */
package com.main.c.ptpip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import camera.standin.CameraStandIn;

import com.main.CameraTestSupport;
import com.main.Ui.BaseActivity;
import com.main.Ui.UI_ModeMain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// The connection state machine of UI_ModeMain against the camera stand-in on 127.0.0.1
@RunWith(RobolectricTestRunner.class)
public class CameraConnectionTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private UI_ModeMain app;
    private Thread machine;
    /**
     * Written by handleAction on the connection's thread while the test thread checks it, so each
     * add takes the list's lock.
     */
    private final List<Integer> actions = new ArrayList<Integer>();

    // card null: no camera on the network
    private void connect(int mode, File card) throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        // The screen is set before the machine starts, so actions raised early in the connection
        // are recorded too.
        app.setCurrentScreen(new BaseActivity() {
            @Override
            public void handleAction(int action, long delay) {
                synchronized (actions) {
                    actions.add(action);
                }
            }
        });
        if (card != null) {
            machine = CameraTestSupport.startConnection(app, card, mode);
        } else {
            CameraTestSupport.joinCameraNetwork(app);
            // connectFlags starts at 1 here by hand; assertGoesBackToWaitForWifi later expects it
            // to pass through 8 and end at 2.
            app.appState.connectFlags = 1;
            machine = new Thread(app.wifiDetectTask);
            machine.start();
        }
    }

    private File card() throws Exception {
        return CameraTestSupport.makeCard(temp.newFolder("card"), 3);
    }

    @After
    public void tearDown() throws Exception {
        CameraTestSupport.stopConnection(app, machine);
    }

    @Test
    public void connectsAndReadsTheCameraFolder() throws Exception {
        connect(1, card());
        CameraTestSupport.waitForConnected(app);

        assertEquals("VSE1200Z-STANDIN", UI_ModeMain.serverGuid);
        assertTrue(app.camera.ptpCamera.wifiParam.ptpReady);
        assertEquals("100MEDIA", app.camera.ptpCamera.wifiParam.folderNames[0]);
        assertArrayEquals(new int[] {4}, app.camera.getObjectCountsPerDir());
        assertTrue(app.appState.selection.hasFiles);
        assertEquals(0, app.appState.selection.cameraMode);
    }

    @Test
    public void timeSyncModeSetsTheCameraClockToThePhoneTime() throws Exception {
        connect(2, card());
        CameraTestSupport.waitForConnected(app);
        // Checked only after waitForConnected, so action 32 must have been raised by the time the
        // connection counts as connected.
        assertTrue(actions.contains(32));

        // the time-sync screen's call
        app.camera.setTimeout(2000);
        assertTrue(app.camera.setDateTime());
        app.camera.setTimeout(0);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        // The clock is read back from CameraStandIn.dateTime() and parsed in the same format in
        // this JVM's default time zone, so no zone offset enters; the format keeps whole seconds
        // only, so a clock set at 12:00:00.900 reads back as 12:00:00.000, already 900 ms off,
        // which the 3000 ms bound allows for along with the call's delay.
        long camera = format.parse(CameraStandIn.dateTime()).getTime();
        assertTrue(Math.abs(camera - new Date().getTime()) < 3000);
    }

    @Test
    public void receiveModeAsksTheScreenToReceive() throws Exception {
        connect(4, card());
        CameraTestSupport.waitForConnected(app);

        assertTrue(actions.contains(34));
        assertEquals(2, app.appState.selection.cameraMode);
    }

    @Test
    public void withoutTheCameraTheConnectionGoesBackToWaitForWifi() throws Exception {
        connect(1, null);
        assertGoesBackToWaitForWifi();
    }

    // a camera without a card lists no storage: its PTP/IP opening fails the same way
    @Test
    public void withoutTheCardTheConnectionGoesBackToWaitForWifi() throws Exception {
        connect(1, new File(temp.getRoot(), "no card"));
        assertGoesBackToWaitForWifi();
    }

    /**
     * Polls every 2 ms for up to 10 s; opening latches once connectFlags has been 8, and the loop
     * ends only at a 2 seen after that, so a 2 before any 8 does not end it; for 1, 8, 2 the loop
     * sets opening at 8 and exits at 2.
     */
    private void assertGoesBackToWaitForWifi() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        boolean opening = false;
        while (System.currentTimeMillis() < end && !(opening && app.appState.connectFlags == 2)) {
            opening |= app.appState.connectFlags == 8;
            Thread.sleep(2);
        }
        assertTrue(opening);
        assertEquals(2, app.appState.connectFlags);
        // Besides the flags returning to 2, the selection must not have reached connectState 3 or
        // above.
        assertTrue(app.appState.selection.connectState < 3);
    }
}
