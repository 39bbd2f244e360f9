/*
 * Holds the app-wide state for a Wi-Fi camera client: the AppState, the camera controller, and
 * many flags, threads and timers that screens read and set directly. The connection runs as a
 * bit-flag state machine in wifiDetectTask. Each pass handles the lowest set step bit, calls the
 * camera controller, uses waitAction to poll for the result, and then sets the next bit. reset
 * restarts it by setting appState.connectFlags to 1. Results reach the UI through sendAction and
 * postDelayedAction, which call handleAction on the current screen from the worker thread.
 * prepareDirectories sets up storage paths and reads config.txt, and gpsSaveTask appends GPS
 * points to a GPX file about once a minute.
 */
package com.main.Ui;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;

import app.log.RtspClient;

import com.main.c.ptpip.PtpIpClient;
import com.main.c.ptpip.UdpReceiver;
import com.main.c.ptpip.WifiCameraController;
import com.main.gps.GpxFile;
import com.main.gps.TrackPoint;
import com.main.state.AppState;
import com.main.util.DefaultValues;
import com.main.util.IdleChecker;
import com.main.util.PendingAction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

public class UI_ModeMain extends Application {
    /**
     * Set from the camera's wifi parameters once the PTP/IP sockets open in the bit 8 step; being
     * static, it stays readable after reset replaces the camera controller.
     */
    public static String serverGuid;

    //view status
    public AppState appState;

    //camera status
    public WifiCameraController camera = null;

    //wifi mode
    public WifiManager wifiManager = null;

    public RtspClient rtspClient = null;
    public UdpReceiver udpReceiver = null;
    public boolean gpsStopped = false;
    public boolean stopWifiDetect = false;
    /**
     * Set by ensureWorkingThreadEnd to the thread that waits for workingThread to finish before
     * sending the requested action.
     */
    public Thread endThread = null;
    /**
     * ensureWorkingThreadEnd polls this until it is null or no longer alive, then sets it back to
     * null.
     */
    public Thread workingThread = null;
    public Thread processThread = null;
    public Thread auxThread = null;
    /**
     * Created in onCreate only when mtbfMode is set, and not started there.
     */
    public Thread mtbfThread = null;

    public boolean busy = false;
    public boolean ready = false;

    public Timer statusTimer = null;
    public Timer retryTimer = null;
    public Timer scanTimer = null;
    public boolean initialized = false;
    public long lastActionTime = 0;
    public boolean firstRun = false;
    public long lastPollTime = -1;
    public boolean gpsReady = false;
    public ArrayList<Integer> deletedPositions = null;

    //wifi
    public boolean checkingWifi = false;
    /**
     * Cleared to 0 by reset.
     */
    public int lastObjectCount = 0;
    public boolean mtbfMode = false;
    /**
     * Parsed from the testmode: line of config.txt in prepareDirectories; left at 0 when the file
     * is created new.
     */
    public int testMode = 0;
    public boolean autoConnect = true;
    /**
     * While true, waitAction ignores its timeout and keeps polling until the camera reports a
     * result.
     */
    public boolean waiting = false;
    /**
     * Guards ensureWorkingThreadEnd so only one end thread waits at a time; that thread clears it
     * when it finishes.
     */
    public boolean endRequested;
    public boolean optionH = false;
    /**
     * Chosen in the bit 4 step from the phone's IP address: true for a 192.168.1 address, false
     * for 192.168.0. It changes how waitAction answers 513 and 521, and whether startIdleCheck
     * does anything.
     */
    public boolean apMode = false;

    /**
     * When true and config.txt already exists, prepareDirectories opens log.txt and routes all
     * logging to it.
     */
    static boolean logToFile = false;
    /**
     * When non-null, log writes to this file instead of Log.e; prepareDirectories also hands it to
     * PtpIpClient so both share one file.
     */
    static FileWriter logWriter = null;

    //idle check
    public IdleChecker idleChecker = null;
    public Timer pollTimer = null;
    int decodedFrameCount = 0;
    int errorCount = 0;

    long lastTime = 0;



    // Appends a line to the log file, if one is open.
    public static void writeLogLine(String log) {
        if (logWriter != null) {
            // Lines end in CR LF. The writer is not flushed here, so text reaches the file as the
            // FileWriter buffer fills or when it is closed.
            String line = log + "\r\n";
            try {
                logWriter.write(line.toCharArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only levels below 4 are recorded. Without a log file every kept message goes to Log.e
     * whatever its level; with one, it is written as [elapsed ms][tag]message.
     */
    public static void log(String tag, String log, int level) {
        if(level < 4) {
            if (logWriter == null) {
                Log.e(tag, log);
            } else {
                writeLogLine("[" + SystemClock.elapsedRealtime() + "][" + tag + "]" + log);
            }
        }
    }

    //get the version name
    public static String getAppVersion(Context ctx) {
        // Returns the empty string when the package lookup fails, so the config.txt writer then
        // records an empty version.
        String version = "";
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = pi.versionName;
            log("UI_ModeMain", version, 1);

        } catch (PackageManager.NameNotFoundException e) {
            log("UI_ModeMain", e.getMessage(), 1);
        }

        return version;
    }


    // Connection state machine, driven by the flag bits in appState.connectFlags
    public Runnable wifiDetectTask = new Runnable() {
        public void run() {
            // Runs until stopWifiDetect is set; with no step bit set it idles in 100 ms sleeps.
            while (!stopWifiDetect) {
                if (appState.connectFlags == 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        log("UI_ModeMain", "WifiControlProcess sleep Exception", 0);
                        e.printStackTrace();
                    }
                    continue;
                }

                log("UI_ModeMain", "WifiDetectProcess Flag: 0x" + Long.toHexString(appState.connectFlags), 0);
                // prepare the directories and configure the camera connection
                if ((appState.connectFlags & 1L) > 0) {
                    prepareDirectories();

                    camera.resetIndex = true;
                    camera.setWifiManager(wifiManager);
                    camera.setDeviceName("ability");
                    camera.setPort(25740);
                    // Fixed 16-byte GUID handed to the controller; the same bytes are logged as a
                    // UTF-8 string below.
                    byte[] guid = new byte[]{67, 72, 65, 78, 78, 69, 76, 95, 65, 78, 68, 82, 79, 73, 68, 48};
                    try {
                        camera.setGuid(guid);
                        log("UI_ModeMain", new String(guid, "UTF-8"), 0);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    appState.connectFlags = appState.connectFlags ^ 1L;
                    appState.connectFlags = appState.connectFlags | 2L;
                }

                // wait for wifi and the camera's network
                else if ((appState.connectFlags & 2L) > 0) {
                    // prepareDirectories may have started thumbThread to clear old thumbnails. The
                    // state machine blocks here, checking every 200 ms, until that clearing is
                    // complete, and only then goes on.
                    if (thumbThread != null) {
                        while (thumbThread.isAlive()) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    thumbThread = null;

                    // connectState 1 means wifi is on but the controller has no SSID yet, and 0
                    // means wifi is off. Both cases keep bit 2 set and retry after 500 ms.
                    if (wifiManager.isWifiEnabled()) {
                        appState.selection.connectState = 1;
                        String ssid = camera.getSsid();
                        if (ssid != null) {
                            camera.setSsid(ssid);

                            appState.connectFlags = appState.connectFlags ^ 2L;
                            appState.connectFlags = appState.connectFlags | 4L;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        appState.selection.connectState = 0;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ((appState.connectFlags & 4L) > 0) {
                    // Joining polls status 258 every 30 ms with no timeout, so this pass waits
                    // until the controller reports success or failure.
                    camera.joinWifi();
                    waitAction(258, 30, 0);
                    // There are three outcomes. Joined with an IP moves to bit 8. Joined without
                    // an IP keeps bit 4, so the next pass joins again after 500 ms. Not joined
                    // falls back to bit 2 and rechecks wifi.
                    if (camera.ptpCamera.wifiParam.apConnected) {
                        if (camera.ptpCamera.wifiParam.ipGot) {
                            appState.selection.connectState = 2;
                            appState.connectFlags = appState.connectFlags ^ 4L;

                            if (camera.ptpCamera.wifiParam.phoneIp.contains("192.168.0")) {
                                camera.setDeviceIp("192.168.0.1");
                                apMode = false;
                            } else if (camera.ptpCamera.wifiParam.phoneIp.contains("192.168.1")) {
                                camera.setDeviceIp("192.168.1.1");
                                apMode = true;
                            }
                            if (cameraAddress != null) {
                                camera.setDeviceIp(cameraAddress);
                            }

                            appState.connectFlags = appState.connectFlags | 8L;
                        } else {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                log("UI_ModeMain", "WiFi_AP_Init sleep Exception", 0);
                                e.printStackTrace();
                            }
                        }
                    } else {
                        appState.connectFlags = appState.connectFlags ^ 4L;
                        appState.connectFlags = appState.connectFlags | 2L;

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // open the PTP/IP sockets
                else if ((appState.connectFlags & 8L) > 0) {
                    // With a limit of 0 this waits until the open succeeds (0) or fails (1). A
                    // failure returns to bit 2 after 500 ms, so the whole join is repeated.
                    camera.openPtpIp();
                    int result = waitAction(259, 30, 0);

                    appState.connectFlags = appState.connectFlags ^ 8L;
                    if (result == 0) {
                        appState.selection.connectState = 3;
                        appState.connectFlags = appState.connectFlags | 0x20L;
                        serverGuid = camera.ptpCamera.wifiParam.serverGuid;

                        log("UI_ModeMain", "PTPIP Socket open all complete, ServerGUID:" + serverGuid, 0);
                    } else {
                        appState.connectFlags = appState.connectFlags | 2L;
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ((appState.connectFlags & 0x20L) > 0) {
                    // Bit 0x20 is cleared before the mode is read, so this step runs once per
                    // connection whatever the outcome. No further bit is set, leaving connectFlags
                    // at 0 unless something else sets it.
                    appState.connectFlags = appState.connectFlags ^ 0x20L;

                    int dscMode = camera.getDscMode();
                    log("UI_ModeMain", "WiFi_GetDSCMode mode:" + dscMode, 2);

                    // Mode -1 sends 4353. Modes 2, 3 and 4 set connectState 4 and send 32, 33 and
                    // 34, and modes 3 and 4 also set cameraMode to 1 and 2. Any other value sends
                    // nothing and leaves connectState at 3.
                    if (dscMode == -1) {
                        sendAction(4353);
                    } else if (dscMode == 1) {
                        camera.readFolders();
                        // Unlike the earlier steps, this wait has a 3000 ms limit, so a camera
                        // that never answers yields 2 and takes the 4353 path, the same as a
                        // failure.
                        int result = waitAction(769, 30, 3000);

                        if (result > 0) {
                            sendAction(4353);
                        } else {
                            // Example: dirCount 2 with counts {0, 5} totals 5, so hasFiles becomes
                            // true. The loop needs objectCounts to hold at least dirCount entries.
                            int dirCount = camera.getDirectoryCount();
                            int[] objectCounts = camera.getObjectCountsPerDir();
                            int fileCount = 0;
                            if (objectCounts != null) {
                                // Adds the first dirCount entries; hasFiles is only ever set to
                                // true here, never back to false.
                                for (int i = 0; i < dirCount; i++) {
                                    fileCount += objectCounts[i];
                                }
                                if (fileCount > 0) {
                                    appState.selection.hasFiles = true;
                                }
                            }

                            appState.selection.connectState = 4;
                            appState.selection.cameraMode = 0;
                        }
                        // Reached after either folder-read outcome; startIdleCheck does nothing
                        // unless apMode is set.
                        startIdleCheck();
                    } else if (dscMode == 2) {
                        appState.selection.connectState = 4;
                        sendAction(32);
                    } else if (dscMode == 3) {
                        appState.selection.connectState = 4;
                        appState.selection.cameraMode = 1;
                        sendAction(33);
                    } else if (dscMode == 4) {
                        appState.selection.connectState = 4;
                        appState.selection.cameraMode = 2;
                        sendAction(34);
                    }
                }
            }
        }
    };

    /**
     * Set by startGuardThread; each call replaces it with a new thread.
     */
    private Thread checkThread = null;

    /**
     * Set by prepareDirectories when the thumbnail directory already exists; the bit 2 step waits
     * on it and then clears it.
     */
    Thread thumbThread = null;

    /**
     * Runs in the bit 1 step on the state machine thread. It creates or clears the cache
     * directories, chooses this session's save folder, creates the GPS directories and counter
     * file, and reads or creates config.txt, which sets testMode and cameraAddress. IOExceptions
     * are printed and ignored, so one failed file step does not stop the ones after it.
     */
    private void prepareDirectories() {
        // thumbnail cache directory
        appState.settings.thumbPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.cameraapp/temp/thumb/";
        File temp = new File(appState.settings.thumbPath);

        // A newly made directory has nothing to clear; an existing one is emptied on thumbThread
        // rather than inline.
        if (!temp.exists()) {
            temp.mkdirs();
        }else{
            thumbThread = new Thread(clearThumbTask);    // clear old thumbnails in the background
            thumbThread.start();
        }

        // movie thumbnail cache directory
        String tmpDirPath;
        tmpDirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.cameraapp/temp/moviethumb/";
        File movieTemp = new File(tmpDirPath);
        if (!movieTemp.exists()) {
            movieTemp.mkdirs();
        }else{
            // Unlike thumbnails, movie thumbnails are deleted synchronously. Only plain files are
            // removed, and subdirectories are left.
            File[] files = movieTemp.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    }
                }
            }
        }

        // pick the first unused dated save directory
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd");
        String dateString = sdf.format(c.getTime());
        String path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/WiFiCamera/" + dateString + "_0/";
        int index = 0;
        File folder = new File(path);
        // Example: if today's _0 and _1 folders exist, savePath ends in _2/. The folder is only
        // named here, not created.
        while (folder.exists()) {
            index++;
            path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/WiFiCamera/" + dateString + "_" + index + "/";
            folder = new File(path);
        }
        appState.settings.savePath = path;

        String dataDirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.cameraapp/data/";
        File dataDir = new File(dataDirPath);
        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }

        String gpsFilePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.cameraapp/data/gps/";
        File gpsFileFolder = new File(gpsFilePath);
        if (!gpsFileFolder.exists()) {
            gpsFileFolder.mkdirs();
        }
        // Same directory as gpsFilePath, with a trailing slash, because later code appends gps.txt
        // and gpx/ to it directly.
        appState.session.gpsDir = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.cameraapp/data/gps/";

        String gpxDirPath = appState.session.gpsDir + "gpx/";
        File gpxDir = new File(gpxDirPath);

        if (!gpxDir.exists()) {
            gpxDir.mkdirs();
        }

        File gpsCountFile = new File(appState.session.gpsDir + "gps.txt");
        // The counter starts at totalGpsDataNum:0, and gpsSaveTask overwrites it with the running
        // total after each saved point. An existing file is kept as is.
        if (!gpsCountFile.exists()) {
            try {
                gpsCountFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileWriter countWriter = new FileWriter(gpsCountFile);
                String totalGPS = "totalGpsDataNum:" + 0 + "\r\n";
                countWriter.write(totalGPS.toCharArray());
                countWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // config.txt: create it, or read the test mode and rewrite it when malformed
        File configInfoFile = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.cameraapp/data/config.txt");
        // A new config.txt gets the current version and testmode:0; testMode keeps its default and
        // cameraAddress stays null.
        if (!configInfoFile.exists()) {
            try {
                configInfoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                FileWriter infoWriter = new FileWriter(configInfoFile);
                String ver = "version:" + getAppVersion(this) + "\r\n" + "testmode:" + 0 + "\r\n";
                infoWriter.write(ver.toCharArray());
                infoWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            boolean rewrite = false;
            int buffIndex = -1;
            String verName = "";
            try {
                FileReader in = new FileReader(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.cameraapp/data/config.txt");
                BufferedReader reader = new BufferedReader(in);
                try {
                    String readLine = reader.readLine();
                    if (readLine != null) {
                        buffIndex = readLine.indexOf("version:");
                        if (buffIndex == -1) {
                            rewrite = true;
                        }
                    }

                    readLine = reader.readLine();
                    if (readLine != null) {
                        buffIndex = readLine.indexOf("testmode:");
                        if (buffIndex != -1) {
                            // The value is everything after the testmode: marker, so testmode:3
                            // gives 3. testMode keeps the parsed value even when the file is
                            // rewritten below with 0.
                            testMode = Integer.parseInt(readLine.substring(buffIndex + "testmode:".length(), readLine.length()));
                            log("UI_ModeMain", "TestMode:" + testMode, 1);
                        } else {
                            rewrite = true;
                        }
                    }

                    // an optional third line points the camera's address elsewhere, e.g. camera:127.0.0.1
                    readLine = reader.readLine();
                    if (readLine != null && readLine.startsWith("camera:")) {
                        cameraAddress = readLine.substring("camera:".length());
                    }

                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }




            // A rewrite writes only the version and testmode lines, so any camera: line is not
            // carried over into the new file.
            if (rewrite) {
                try {
                    FileWriter infoWriter = new FileWriter(configInfoFile);
                    String ver = "version:" + getAppVersion(this) + "\r\n" + "testmode:" + 0 + "\r\n";
                    infoWriter.write(ver.toCharArray());
                    infoWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Log file setup runs only on this branch, when config.txt already existed. log.txt is
            // deleted and recreated empty each time, and its writer is shared with PtpIpClient.
            if (logToFile) {
                if (logWriter == null) {
                    File logFile = new File(Environment.getExternalStorageDirectory().getPath() + "/log.txt");
                    if (logFile.exists()) {
                        logFile.delete();
                    }
                    try {
                        logFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        logWriter = new FileWriter(logFile);
                        PtpIpClient.logWriter = logWriter;
                        String version = "version:" + UI_ModeMain.getAppVersion(this);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }



    }


    /**
     * Replaces the controller with a new one and sets connectFlags to exactly 1, clearing any
     * other bits, so the state machine restarts at the directory step on its next pass.
     */
    public void reset() {
        log("UI_ModeMain", "reset", 0);
        lastObjectCount = 0;
        appState.reset();
        camera = new WifiCameraController();

        appState.connectFlags = 1;
    }

    // Polls the status of an action until it completes: 0 on success, 1 on failure, 2 on timeout.
    public int waitAction(int actionType, long pollingInterval, long timeoutLimit) {
        // Stays 2 unless a case returns, so leaving the loop always means a timeout.
        int result = 2;
        int status;
        log("UI_ModeMain", "waitAction nActionType:" + Integer.toHexString(actionType) + " lPollingInterval:" + pollingInterval + " lTimeOutLimit:" + timeoutLimit, 0);
        long startTime = SystemClock.elapsedRealtime();
        while (true) {
            // The timeout is only checked while waiting is false and timeoutLimit is non-zero, so
            // with a limit of 0 the poll runs until the camera reports a result. Example: interval
            // 30, limit 3000 gives roughly 100 polls before returning 2.
            if (!waiting && SystemClock.elapsedRealtime() - startTime > timeoutLimit && timeoutLimit != 0)
                break;

            // Most cases map the controller's status the same way: 1 returns 0, 2 returns 1, and
            // anything else polls again after pollingInterval ms.
            switch (actionType) {
                case 257:
                    status = camera.getPowerStatus();
                    if (status == 1) {
                        return 0;
                    } else if (status == 2) {
                        return 1;
                    }
                    break;

                case 258:
                    status = camera.getJoinWifiStatus();
                    if (status == 1) {
                        return 0;
                    } else if (status == 2) {
                        return 1;
                    }
                    break;

                case 259:
                    status = camera.getOpenPtpIpStatus();
                    if (status == 1) {
                        return 0;
                    } else if (status == 2) {
                        return 1;
                    }
                    break;

                case 260:
                    status = camera.getClosePtpIpStatus();
                    if (status == 1) {
                        return 0;
                    } else if (status == 2) {
                        return 1;
                    }
                    break;

                // In AP mode 513 does not poll but answers at once from whether UDP receiving is
                // on; 521 gives the reverse, succeeding once receiving has stopped.
                case 513:
                    if (!apMode) {
                        status = camera.getRtspStatus();
                        if (status == 1) {
                            return 0;
                        } else if (status == 2) {
                            return 1;
                        }
                    } else {
                        if (camera.isUdpReceiving()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    break;

                // 514 and 1025 succeed at once without asking the camera.
                case 514:
                    return 0;

                case 519:
                    status = camera.getCaptureStatus();
                    if (status == 1) {
                        return 0;
                    } else if (status == 2) {
                        return 1;
                    }
                    break;

                case 520:
                    status = camera.getCaptureStatus();
                    if (status == 1) {
                        return 0;
                    } else if (status == 2) {
                        return 1;
                    }
                    break;

                case 521:
                    if (!apMode) {
                        status = camera.pollPlaybackEvent();
                        if (status == 1) {
                            return 0;
                        } else if (status == 2) {
                            return 1;
                        }
                    } else {
                        if (!camera.isUdpReceiving()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                    break;

                case 769:
                    status = camera.getFolderStatus();
                    if (status == 1) {
                        return 0;
                    } else if (status == 2) {
                        return 1;
                    }
                    break;

                case 770:
                    status = camera.getObjectInfoStatus();
                    if (status == 1) {
                        return 0;
                    } else if (status == 2) {
                        return 1;
                    }
                    break;

                // 771 and 772 share the same thumbnail status check.
                case 771:
                case 772:
                    status = camera.getThumbnailStatus();
                    if (status == 1) {
                        return 0;
                    } else if (status == 2) {
                        return 1;
                    }
                    break;

                case 773:
                    status = camera.getDownloadStatus();
                    if (status == 1) {
                        return 0;
                    } else if (status == 2) {
                        return 1;
                    }
                    break;

                case 1025:
                    return 0;

                // An unknown type never reports a result, so it waits until the timeout.
                default:
                    break;
            }

            try {
                Thread.sleep(pollingInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        log("UI_ModeMain", "waitAction timeout nActionType:" + Integer.toHexString(actionType), 0);
        return result;

    }

    public void finishListScreen() {
        // listScreen is used without a null check, so setListScreen must have been called first.
        appState.listScreen.finish();
    }

    /**
     * A call made while an earlier end thread is still waiting is ignored, and its action is not
     * sent. The end thread clears workingThread and endRequested before sending, so the handler
     * can start a new working thread.
     */
    public void ensureWorkingThreadEnd(final int action) {
        log("UI_ModeMain", "MakeSureWorkingThreadEnd:" + endRequested, 0);
        if (!endRequested) {
            endRequested = true;
            endThread = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (workingThread == null) {
                            log("UI_ModeMain", "WorkingThread already ended", 0);
                            break;
                        }
                        if (workingThread.isAlive()) {
                            try {
                                Thread.sleep(30);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            log("UI_ModeMain", "WorkingThread end complete", 0);
                            break;
                        }
                    }
                    workingThread = null;
                    endRequested = false;
                    sendAction(action);
                }
            });
            endThread.start();
        }
    }

    /**
     * The action is delivered on the delay thread, and dropped if no current screen is set by then;
     * an interrupted sleep delivers it early.
     */
    public void postDelayedAction(final int action, final long millis) {
        // PendingAction receives the action and delay, but run is overridden here and uses the
        // captured parameters directly.
        Thread delayThread = new Thread(new PendingAction(action, millis) {
            public void run() {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (appState.currentScreen != null) {
                    appState.currentScreen.handleAction(action, 0L);
                }
            }
        });

        delayThread.start();
    }

    public void setCurrentScreen(BaseActivity screen) {
        appState.currentScreen = screen;
    }

    // Saves the latest GPS point about once a minute
    public Runnable gpsSaveTask = new Runnable() {
        public void run() {
            // Counts 500 ms ticks; each save cycle lasts until the count reaches the next multiple
            // of 120.
            int tickCount = 0;

            try {
                // A 2 s pause before the first attempt.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            while (!gpsStopped) {
                // With no locator nothing is saved, but the loop still waits a full cycle before
                // checking again.
                if (appState.session.gpsLocator != null) {
                    TrackPoint gpxPoint = appState.session.gpsLocator.getLastPoint();
                    log("UI_ModeMain", "gpxPoint:" + gpxPoint, 1);
                    // No fix yet, so it retries every 500 ms without advancing the tick count, and
                    // the first point is saved as soon as one arrives.
                    if (gpxPoint == null) {
                        log("UI_ModeMain", "wait for first gps data", 1);
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    } else {
                        if (gpxPoint != null) {
                            log("TAG", "gpxPoint.mRealTime:" + gpxPoint.time, 2);
                            // A copy of the point is stored with the wall-clock time of saving, so a
                            // point saved again without a new fix keeps its own time.
                            gpxPoint = new TrackPoint(gpxPoint.longitude, gpxPoint.latitude, gpxPoint.elevation, Calendar.getInstance().getTimeInMillis(), gpxPoint.segment);
                            log("TAG", "gpxPoint.mTime:" + gpxPoint.time, 2);
                            log("TAG", "saveGpxFileProcess start", 1);
                            // The whole list is rewritten to gpxPath on each save, so the file
                            // holds every point added to todayPoints so far.
                            appState.session.todayPoints.add(gpxPoint);
                            boolean gpxWritten = GpxFile.writeGpx(appState.session.todayPoints, appState.session.gpxPath);

                            // The count rises even when the GPX write fails.
                            appState.session.totalPointCount++;
                            if (!gpxWritten)
                                log("TAG", "makeGpxFile error, please find root cause!!", 1);

                            // gps.txt is overwritten with the new total in the same one-line
                            // format that prepareDirectories creates.
                            File gpsCountFile = new File(appState.session.gpsDir + "gps.txt");
                            try {
                                FileWriter countWriter = new FileWriter(gpsCountFile);
                                String totalGPS = "totalGpsDataNum:" + appState.session.totalPointCount + "\r\n";
                                countWriter.write(totalGPS.toCharArray());
                                countWriter.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // 4625 reaches the current screen after each saved point, whether or
                            // not the GPX write succeeded.
                            sendAction(4625);
                        }
                    }
                }
                // Example: after the first save, tickCount goes from 1 to 120 with 119 sleeps of
                // 500 ms, about 59.5 s; the next cycle runs from 121 to 240. Setting gpsStopped
                // ends the wait within one tick.
                tickCount++;
                while (true) {
                    if (tickCount % 120 == 0) {
                        break;
                    }

                    tickCount++;
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (gpsStopped) {
                        break;
                    }
                }
            }
            log("UI_ModeMain", "saveGpxFileProcess end", 1);
        }
    };




    public void setListScreen(BaseActivity screen) {
        appState.listScreen = screen;
    }

    /**
     * Gives the connection 15 checks of 500 ms, about 7.5 s, to reach state 4; otherwise sends
     * 4355 and stops. Once connected, 4354 is sent unless cameraMode is 2.
     */
    public void startGuardThread() {
        checkThread = new Thread(new Runnable() {
            public void run() {
                int checkCount = 0;
                while (true) {
                    if (appState.selection.connectState == 4) {
                        break;
                    } else {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        checkCount++;
                        if (checkCount == 15) {
                            sendAction(4355);
                            return;
                        }
                    }
                }
                if (appState.selection.cameraMode != 2)
                    sendAction(4354);
            }
        });
        checkThread.start();
    }

    /**
     * True when any bit of key is set in appState.enabledKeys.
     */
    public boolean isKeyEnabled(long key) {
        return (appState.enabledKeys & key) > 0;
    }

    public void disableKey(long key) {
        // XOR with 0xFFFFFFF gives the complement of key within the low 28 bits, so key 0x4 gives
        // 0xFFFFFFB; ANDing with it clears those bits. The logged value is this mask, not the key.
        key = (0xFFFFFFF ^ key);
        appState.enabledKeys = appState.enabledKeys & key;
        log("UI_ModeMain", "UI_DisableKey:" + Long.toHexString(key), 0);
    }

    public void enableKey(long key) {
        // Sets the given bits; bits already set stay set.
        appState.enabledKeys = appState.enabledKeys | key;
        log("UI_ModeMain", "UI_EnableKey:" + Long.toHexString(key), 0);
    }

    /**
     * Only works in AP mode; the checker is created with 5000, again once a stopped one has ended,
     * and resumed otherwise.
     */
    public void startIdleCheck() {
        if (apMode) {
            if (idleChecker == null || !idleChecker.isAlive()) {
                log("TAG", "startCheckIdle ", 1);
                idleChecker = new IdleChecker(5000, this);
                idleChecker.start();
            } else {
                idleChecker.resumeChecking();
            }
        }
    }

    public void stopIdleCheck() {
        // Stops checking without ending or clearing the thread, so a later startIdleCheck resumes
        // it while it is still alive.
        if (idleChecker != null) {
            idleChecker.stopChecking();
        }
    }

    /**
     * Runs the handler on the calling thread, often a worker thread here; does nothing without a
     * current screen.
     */
    public void sendAction(int action) {
        if (appState.currentScreen != null) {
            appState.currentScreen.handleAction(action, 0L);
        }
    }

    // deletes the cached thumbnail files
    Runnable clearThumbTask = new Runnable() {
        public void run() {
            // Rebuilds thumbPath itself and deletes only the plain files in it; subdirectories are
            // kept.
            appState.settings.thumbPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.cameraapp/temp/thumb/";
            File thumbDir = new File(appState.settings.thumbPath);
            File fileList[] = thumbDir.listFiles();
            if (fileList != null) {
                for (int fileIndex = 0; fileIndex < fileList.length; fileIndex++) {
                    if (fileList[fileIndex].isFile()) {
                        fileList[fileIndex].delete();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        // Creates the state and the controller but neither sets connectFlags nor starts the state
        // machine; reset and the screen that starts wifiThread do that.
        super.onCreate();
        log("TAG", "Application create", 0);
        appState = new AppState();
        camera = new WifiCameraController();
        endRequested = false;
        ready = false;

        if (mtbfMode) {
            mtbfThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // mtbfScript[0] is the loop count, and the rest are pairs of action and delay
                    // in ms. Example: {2, 10, 500, 11, 1000} sends 10, waits 500 ms, sends 11,
                    // waits 1000 ms, and does it twice. The pairs need an odd-length array. The
                    // thread ends early the first time a step finds connectState not equal to 4.
                    int loopCount = DefaultValues.mtbfScript[0];
                    int i = 0;
                    for (i = 0; i < loopCount; i++) {
                        log("UI_ModeMain", "MTBFThread LoopTime:" + i, 1);
                        for (int j = 1; j < DefaultValues.mtbfScript.length; ) {
                            if (appState.selection.connectState == 4) {
                                sendAction(DefaultValues.mtbfScript[j]);
                                try {
                                    Thread.sleep(DefaultValues.mtbfScript[j + 1]);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                j = j + 2;
                            } else {
                                log("UI_ModeMain", "MTBFThread wifi disconnect!!", 1);
                                return;
                            }
                        }
                    }
                }
            });
        }
    }
    public boolean isSwitching = false;
    public Thread gpsThread = null;
    public long pendingAction = -1;

    // keeps gpsReady in step with the recording state of the GPS session
    public void updateGpsState() {
        gpsReady = appState.session.active;
    }

    // nothing has to be set up on the Application before the camera clock is synchronised
    public void prepareTimeSync() {
    }
    // the single view shows only the movies of the album
    public boolean videoOnly = false;
    // the single view deleted files; the album grid reconciles its lists with deletedPositions
    public boolean fileDeleted = false;
    // the remote shutter is in movie mode; its record timer and the seconds recorded
    public boolean movieMode = false;
    public Timer recordTimer = null;
    public long recordTime = 0;
    // the remote shutter went back to the welcome screen and skips the next leave message
    public boolean restartPending = false;
    // the remote shutter's last error: -1 none, 64 link lost
    public int errorCode = -1;
    // a screen keeps its images when it is destroyed
    public boolean keepResources = false;
    // live-view frames are drawn while this is set
    public boolean liveViewEnabled = true;
    // the connection state machine thread, started by the Welcome screen
    public Thread wifiThread = null;
    // set once the Welcome screen has started the MTBF thread
    public boolean backgroundTaskStarted = false;
    // the clock tick of the time sync screen
    public Timer timer = null;
    // the receive screen asks the camera whether a cancel took effect
    public boolean verifyCancel = false;
    // the camera's address from config.txt, in place of 192.168.0.1 / 192.168.1.1
    public String cameraAddress = null;
}
