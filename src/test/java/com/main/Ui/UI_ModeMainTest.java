/*
 * Runs the first step of wifiDetectTask once on its own thread with Wi-Fi switched off, then
 * checks the folders and files it creates and the save folder it picks. Today's folder with suffix
 * _0 is made beforehand, so the first unused one, and the expected savePath, is the _1 folder.
 * stopWifiDetect ends the task's loop afterwards so that the thread can be joined.
 */
package com.main.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UI_ModeMainTest {

    @Test
    public void firstStepPreparesFoldersAndPicksTheFirstUnusedSaveFolder() throws Exception {
        UI_ModeMain app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        String ext = Environment.getExternalStorageDirectory().getPath();
        String date = new SimpleDateFormat("yyyy_MM_dd").format(new Date());
        assertTrue(new File(ext + "/DCIM/WiFiCamera/" + date + "_0/").mkdirs());
        app.wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        app.wifiManager.setWifiEnabled(false);

        // Bit 0 set marks the first step as pending; the loop below waits up to 10 s for the task
        // to clear it.
        app.appState.connectFlags = 1;
        Thread machine = new Thread(app.wifiDetectTask);
        machine.start();
        long end = System.currentTimeMillis() + 10000;
        while ((app.appState.connectFlags & 1L) != 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        app.stopWifiDetect = true;
        machine.join(5000);

        // Exactly 2 afterwards: bit 0 cleared and only the next flag set.
        assertEquals(2L, app.appState.connectFlags);
        String data = ext + "/Android/data/com.example.cameraapp/";
        assertTrue(new File(data + "temp/thumb").isDirectory());
        // The config and gps files must hold exactly these lines with CRLF endings.
        assertEquals("version:1.0\r\ntestmode:0\r\n",
                new String(Files.readAllBytes(new File(data + "data/config.txt").toPath())));
        assertEquals("totalGpsDataNum:0\r\n",
                new String(Files.readAllBytes(new File(data + "data/gps/gps.txt").toPath())));
        assertTrue(new File(data + "data/gps/gpx").isDirectory());
        assertEquals(ext + "/DCIM/WiFiCamera/" + date + "_1/", app.appState.settings.savePath);
    }
}
