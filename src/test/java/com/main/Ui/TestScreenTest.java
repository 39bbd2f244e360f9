/*
 * Presses each button of the test screen against CameraStandIn and checks the message of the
 * dialog it raises, then the state it leaves in the camera. connect builds a card with one file,
 * starts the connection thread and waits until the app reports it is connected; each test calls it
 * first. The answers are regular expressions, so values that vary, such as clock seconds and
 * remaining counts, are written as \d patterns. The second test ends the screen through its
 * lifecycle instead of a key, then checks its thread, anything thrown meanwhile, and the wake
 * lock.
 */
package com.main.Ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.PowerManager;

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

import java.io.File;

// The test screen's buttons, each one camera call against the camera stand-in
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Application set by connect; tearDown reads it, so every test must call connect first.
     */
    private UI_ModeMain app;
    private Thread machine;

    @After
    public void tearDown() throws Exception {
        CameraTestSupport.stopConnection(app, machine);
    }

    private File connect() throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        File card = CameraTestSupport.makeCard(temp.newFolder("card"), 1);
        machine = CameraTestSupport.startConnection(app, card, 1);
        CameraTestSupport.waitForConnected(app);
        return card;
    }

    @Test
    public void eachButtonShowsTheCamerasAnswer() throws Exception {
        File card = connect();
        UI_TestMain screen = Robolectric.buildActivity(UI_TestMain.class).setup().get();

        int[] buttons = { R.id.Button00, R.id.Button01, R.id.Button02, R.id.Button03, R.id.Button04, R.id.Button05, R.id.Button06,
                R.id.Button07, R.id.Button08, R.id.Button09, R.id.Button10 };
        // focal length at wide, remote mode set, Wi-Fi mode, movie started, clock, live view, functional
        // mode, functional mode set, status, zoom range, capture with its half-press
        String[] answers = { "get choose:430", "action success:true", "get choose:1", "action success:true",
                "result str:20000101T00\\d{4}", "result str:EncodeType:26height:240width:320", "get choose:0",
                "action success:true", "result str:RemainNum\\d+ BatteryLevel:3 RemainVideoSec:\\d+ OpticalZoomStep:0",
                "result str:zoom:5dzoom:0", "result str:NumberElements:0" };
        for (int i = 0; i < buttons.length; i++) {
            // before is the last dialog from any earlier button. A button counts as answered only
            // once a different dialog object becomes the latest; shown starts equal to before so
            // the loop runs at least once.
            AlertDialog before = ShadowAlertDialog.getLatestAlertDialog(), shown = before;
            screen.findViewById(buttons[i]).performClick();
            // Up to 20 s per button; on timeout the loop stops and assertNotSame fails with the
            // button's index.
            long end = System.currentTimeMillis() + 20000;
            while (shown == before && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                shown = ShadowAlertDialog.getLatestAlertDialog();
            }
            assertNotSame("button " + i, before, shown);
            String message = shadowOf(shown).getMessage().toString();
            // String.matches must cover the whole message, so a pattern such as "get choose:1"
            // fails if any text follows.
            assertTrue(i + ": " + message, message.matches(answers[i]));
        }
        // Camera-side checks after all eleven buttons: two properties read back from
        // CameraStandIn, its recording flag, and the card, made with a count of 1, now listing
        // three entries.
        assertArrayEquals(new byte[] { 1, 0 }, CameraStandIn.property(0xDA22));
        assertArrayEquals(new byte[] { 2, (byte) 0x80 }, CameraStandIn.property(0x5002));
        assertTrue(CameraStandIn.recording());
        assertEquals(3, card.list().length);
    }

    // the screen turned or closed by the system, not left through back: its thread ends without an error, the screen may sleep
    @Test
    public void aScreenEndedAnotherWayEndsItsThreadAndLetsTheScreenSleep() throws Exception {
        connect();
        ActivityController<UI_TestMain> screen = Robolectric.buildActivity(UI_TestMain.class).setup();
        // Taken before destroy so the test keeps a reference to the thread whatever the screen
        // does with the field.
        Thread worker = app.workingThread;
        // The most recent wake lock, which the screen took during setup.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // crashWhile gives back what was thrown while the block ran, or null; join waits at most 5
        // s, so a thread still alive after that fails the next assert.
        Throwable crash = CameraTestSupport.crashWhile(() -> {
            screen.pause().stop().destroy();
            worker.join(5000);
        });
        assertFalse(worker.isAlive());
        assertNull(crash);
        assertFalse(lock.isHeld());
    }
}
