package com.main.c.ptpip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import camera.standin.CameraStandIn;

import com.main.Ui.BaseActivity;
import com.main.Ui.UI_ModeMain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

// The connection state machine of UI_ModeMain against the camera stand-in on 127.0.0.1
@RunWith(RobolectricTestRunner.class)
public class CameraConnectionTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private UI_ModeMain app;
    private Thread machine;
    private final List<Integer> actions = new ArrayList<Integer>();

    // A phone on the camera's network, the app pointed at this machine, the stand-in in the given mode
    private void connect(int mode, boolean standInRunning) throws Exception {
        File card = temp.newFolder("card");
        for (int i = 1; i <= 3; i++) {
            BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            image.setRGB(i, i, 0xFFFFFF);
            ImageIO.write(image, "jpg", new File(card, "DSCN000" + i + ".JPG"));
        }
        Files.write(new File(card, "DSCN0004.MOV").toPath(), new byte[4096]);
        if (standInRunning) {
            CameraStandIn.start(card, mode, CameraStandIn.PORT);
        }

        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.cameraapp/data");
        assertTrue(data.mkdirs());
        FileWriter config = new FileWriter(new File(data, "config.txt"));
        config.write("version:1.0\r\ntestmode:0\r\ncamera:127.0.0.1\r\n");
        config.close();

        app.wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        app.wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("CAMERA");
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {(byte) 192, (byte) 168, 1, 100}));
        shadowOf(app.wifiManager).setConnectionInfo(info);

        app.setRightPanel(new BaseActivity() {
            @Override
            public void handleAction(int action, long delay) {
                synchronized (actions) {
                    actions.add(action);
                }
            }
        });
        app.appState.startTime = 1;
        machine = new Thread(app.wifiDetectTask);
        machine.start();
    }

    private void waitForConnected() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (app.appState.selection.connectState != 4 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(4, app.appState.selection.connectState);
    }

    @After
    public void tearDown() throws Exception {
        app.stopWifiDetect = true;
        machine.join(5000);
        CameraStandIn.stop();
    }

    @Test
    public void connectsAndReadsTheCameraFolder() throws Exception {
        connect(1, true);
        waitForConnected();

        assertEquals("127.0.0.1-CAMERA", UI_ModeMain.serverGuid);
        assertTrue(app.camera.state.wifiParam.ptpReady);
        assertEquals("100MEDIA", app.camera.state.wifiParam.folderNames[0]);
        assertArrayEquals(new int[] {4}, app.camera.getObjectCountsPerDir());
        assertTrue(app.appState.selection.hasFiles);
        assertEquals(0, app.appState.selection.playbackMode);
    }

    @Test
    public void timeSyncModeSetsTheCameraClockToThePhoneTime() throws Exception {
        connect(2, true);
        waitForConnected();
        assertTrue(actions.contains(32));

        // the time-sync screen's call
        app.camera.setTimeout(2000);
        assertTrue(app.camera.isPaused());
        app.camera.setTimeout(0);

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        long camera = format.parse(CameraStandIn.dateTime()).getTime();
        assertTrue(Math.abs(camera - new Date().getTime()) < 3000);
    }

    @Test
    public void receiveModeAsksTheScreenToReceive() throws Exception {
        connect(4, true);
        waitForConnected();

        assertTrue(actions.contains(34));
        assertEquals(2, app.appState.selection.playbackMode);
    }

    @Test
    public void withoutTheCameraTheConnectionGoesBackToWaitForWifi() throws Exception {
        connect(1, false);
        long end = System.currentTimeMillis() + 10000;
        boolean opening = false;
        while (System.currentTimeMillis() < end && !(opening && app.appState.startTime == 2)) {
            opening |= app.appState.startTime == 8;
            Thread.sleep(2);
        }
        assertTrue(opening);
        assertEquals(2, app.appState.startTime);
        assertTrue(app.appState.selection.connectState < 3);
    }
}
