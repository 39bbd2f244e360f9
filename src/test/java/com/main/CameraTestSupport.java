package com.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import camera.standin.CameraStandIn;

import com.main.Ui.UI_ModeMain;
import com.main.util.UiDialog;

import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

// What the tests share: a camera card, a phone on the camera's network, the connection to the stand-in
public class CameraTestSupport {

    // pictures JPEGs of 320x240 (DSCN0001.JPG ...) and one small movie, the last file
    public static File makeCard(File card, int pictures) throws IOException {
        card.mkdirs();
        for (int i = 1; i <= pictures; i++) {
            BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            // One white pixel at (i, i) makes each picture's content differ from the others.
            image.setRGB(i, i, 0xFFFFFF);
            ImageIO.write(image, "jpg", new File(card, "DSCN000" + i + ".JPG"));
        }
        // The movie is 4096 zero bytes numbered after the pictures, e.g. 3 pictures give
        // DSCN0004.MOV.
        Files.write(new File(card, "DSCN000" + (pictures + 1) + ".MOV").toPath(), new byte[4096]);
        return card;
    }

    // The phone joined the camera's network (Wi-Fi on, SSID CAMERA, 192.168.1.100), the app pointed at 127.0.0.1
    public static void joinCameraNetwork(UI_ModeMain app) throws Exception {
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.cameraapp/data");
        data.mkdirs();
        FileWriter config = new FileWriter(new File(data, "config.txt"));
        config.write("version:1.0\r\ntestmode:0\r\ncamera:127.0.0.1\r\n");
        config.close();

        app.wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        app.wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CAMERA");
        // The casts are needed because 192 and 168 lie outside a byte's range of -128 to 127.
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 100}));
        shadowOf(app.wifiManager).setConnectionInfo(info);
    }

    // Starts the stand-in on card in mode and the app's connection state machine; returns the machine's thread
    public static Thread startConnection(UI_ModeMain app, File card, int mode) throws Exception {
        CameraStandIn.start(card, mode, CameraStandIn.PORT);
        joinCameraNetwork(app);
        // Set before start(), which makes the write visible to the new thread from its first read.
        app.appState.connectFlags = 1;
        Thread machine = new Thread(app.wifiDetectTask);
        machine.start();
        return machine;
    }

    public static void waitForConnected(UI_ModeMain app) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Polls every 20 ms for up to 20 s; the assertion after the loop fails the test if
        // connectState never reached 4.
        while (app.appState.selection.connectState != 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(4, app.appState.selection.connectState);
    }

    // Runs the main looper until done holds, 20 s at the most
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Unlike waitForConnected, each round also idles the main looper, so main-thread work
            // that the condition depends on gets to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    // A touch with one pointer per x, y pair
    public static MotionEvent touch(int action, float... xy) {
        // An odd count drops the last value: five floats give two pointers.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the trailing arguments set meta and button state
        // to 0, x and y precision to 1, and device, edge flags, source and flags to 0.
        return MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    // A locked notice's OK ends the process on a phone, and the next start has no lock; the next test
    // runs in the same process
    public static void unlockDialogs() throws Exception {
        // Reached by reflection, so renaming the field breaks this only at run time with
        // NoSuchFieldException; the field is static, hence set(null, ...).
        Field locked = UiDialog.class.getDeclaredField("suppressed");
        locked.setAccessible(true);
        locked.set(null, false);
    }

    /** Steps of a test that may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    // what another thread throws while the steps run, or null
    public static Throwable crashWhile(Steps steps) throws Exception {
        // A one-element array lets the lambda store the exception, since captured locals must be
        // effectively final; a later crash overwrites an earlier one.
        Throwable[] crash = { null };
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            steps.run();
        } finally {
            // Restored in finally, so the previous handler comes back even when the steps throw.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        return crash[0];
    }

    public static void stopConnection(UI_ModeMain app, Thread machine) throws InterruptedException {
        app.stopWifiDetect = true;
        // the screens' workers, the idle checker and the Welcome screen's monitor end with the test
        app.endRequested = true;
        app.stopIdleCheck();
        if (app.statusTimer != null) {
            app.statusTimer.cancel();
        }
        // frees the live view's UDP port as a lost link does (the next test's app binds it again)
        app.camera.stopUdpReceive();
        app.camera.closeSession();
        if (machine != null) {
            // Waits at most 5 s and does not check whether the thread actually ended.
            machine.join(5000);
        }
        CameraStandIn.stop();
    }
}
