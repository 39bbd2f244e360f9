/*
 * Checks that live view frames reach a screen handler and decode to pictures, for both the RTSP
 * path and the AP-mode UDP path, with app.camera driving each. Before every test the connection is
 * started on a two-file card in mode 1 and the test waits until it is connected; after every test
 * it is stopped. Each test runs start, frames and stop twice, so a stop that left something behind
 * would fail the second start. The handler counts messages whose what is 515, the code both tests
 * pass to setConfig, and assertFramesShown delivers those messages by idling the main looper.
 */
package com.main.c.ptpip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.main.CameraTestSupport;
import com.main.Ui.UI_ModeMain;
import com.main.camera.EncodedFrame;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

// The live view as the remote shutter starts and stops it through the controller, against the stand-ins on 127.0.0.1
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private UI_ModeMain app;
    private Thread machine;
    /**
     * Counted by handleMessage, which runs when the test thread idles the main looper, so it is
     * only touched on the test thread.
     */
    private int frames;
    private final Handler screen = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 515) frames++;
        }
    };

    @Before
    public void connect() throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        machine = CameraTestSupport.startConnection(app, CameraTestSupport.makeCard(temp.newFolder("card"), 2), 1);
        CameraTestSupport.waitForConnected(app);
    }

    @After
    public void disconnect() throws Exception {
        CameraTestSupport.stopConnection(app, machine);
    }

    // frames reach the screen's handler, and the one the screen pulls decodes to the pictures' 320x240
    private void assertFramesShown(Supplier<EncodedFrame> pull) throws InterruptedException {
        frames = 0;
        long end = System.currentTimeMillis() + 10000;
        // Each pass idles the main looper to deliver queued frame messages, then sleeps 10 ms; it
        // stops at 3 frames or after 10 s.
        while (frames < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(frames >= 3);
        EncodedFrame frame = pull.get();
        // Only the first frame.length bytes of frame.data are decoded.
        Bitmap bitmap = BitmapFactory.decodeByteArray(frame.data, 0, frame.length);
        assertNotNull(bitmap);
        assertEquals(320, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
    }

    @Test
    public void rtspLiveViewShowsThePicturesAndStopTearsDownSoASecondStartWorks() throws Exception {
        // With apMode off this test takes the RTSP calls; the AP test below sets it on and uses
        // startLiveView with the UDP receive calls.
        app.apMode = false;
        for (int run = 0; run < 2; run++) {
            // setConfig is called again before each start with the same handler and codes, so the
            // second run does not rely on settings kept from the first.
            app.camera.setConfig(screen, 515, 0, 0, 540, 541, 0, 0, 0);
            app.camera.startRtspStream(0);
            // A start counts as done when waitAction for 513 gives 0, and a stop when it gives 0
            // for 521.
            assertEquals(0, app.waitAction(513, 30, 9000));
            assertFramesShown(app.camera::getRtspFrame);

            // 0x9003, TEARDOWN answered (else the client ends in error), 0xCA04, the client released
            app.camera.stopRtspStream();
            assertEquals(0, app.waitAction(521, 30, 9000));
            // A null rtspClient shows the stop released the client, which lets the second run's
            // start create a new one.
            assertNull(app.camera.ptpCamera.wifiParam.rtspClient);
            // Drops frame messages still queued from this run; otherwise the next run's first idle
            // would count them even though frames is reset to 0.
            screen.removeMessages(515);
        }
    }

    // the second start comes while the first receive thread still waits on the socket: it goes on, no second thread beside it
    @Test
    public void apModeLiveViewShowsThePicturesAndStopsSoASecondStartWorksAndCloseFreesThePort() throws Exception {
        app.apMode = true;
        // A session is opened once for both runs, and before any receive has started there is no
        // UDP frame to pull.
        assertTrue(app.camera.openSession());
        assertNull(app.camera.getUdpFrame());
        Thread first = null;
        for (int run = 0; run < 2; run++) {
            app.camera.setConfig(screen, 515, 0, 0, 540, 541, 0, 0, 0);
            assertTrue(app.camera.startLiveView());
            app.camera.startUdpReceive();
            Thread receiver = app.camera.ptpCamera.wifiParam.udpReceiver.receiveThread;
            // On the first run first is null; on the second the receiver must be the same thread
            // going on, or the earlier one must have ended, so two receive threads never run side
            // by side.
            assertTrue(first == null || first == receiver || !first.isAlive());
            first = receiver;
            assertEquals(0, app.waitAction(513, 30, 9000));
            assertFramesShown(app.camera::getUdpFrame);

            assertTrue(app.camera.stopLiveView());
            app.camera.stopUdpReceive();
            assertEquals(0, app.waitAction(521, 30, 9000));
            screen.removeMessages(515);
        }
        app.camera.closeSession();
        // the port binds again: this JVM frees it once the receive thread blocked on it wakes, Android at the close
        boolean opened = false;
        // Retries openSession every 20 ms for up to 2 s and stops at the first success; the sleep
        // sits in the update part, so it runs only after a failed try.
        for (long end = System.currentTimeMillis() + 2000; !opened && System.currentTimeMillis() < end; Thread.sleep(20)) {
            opened = app.camera.openSession();
        }
        assertTrue(opened);
    }
}
