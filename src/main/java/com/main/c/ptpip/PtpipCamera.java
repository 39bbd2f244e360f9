package com.main.c.ptpip;

import android.os.Message;
import android.os.SystemClock;

import com.main.camera.ControlInfo;
import com.main.camera.ControllerSettings;
import com.main.camera.DeviceInfo;
import com.main.camera.EncodedFrame;
import com.main.camera.Offsets;
import com.main.camera.Size;
import com.main.camera.StreamState;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class PtpipCamera {
    public ControllerSettings wifiParam = null;
    public PtpIpClient client = null;
    private int objectHandle = 0;
    public int targetObjectHandle = 0;

    PtpipCamera() {
        initState();
    }

    void initState() {
        if (wifiParam == null)
            wifiParam = new ControllerSettings();
        wifiParam.waitReady = false;
        wifiParam.zoomPending = false;
        wifiParam.resultCode = 0;

        wifiParam.ptpReady = false;
        wifiParam.scanResult = false;
        wifiParam.apConnected = false;
        wifiParam.ipGot = false;

        wifiParam.partialMode = false;
        wifiParam.objectMode = false;
        wifiParam.useInfoFetch = false;

        wifiParam.inTransfer = false;

        wifiParam.stateN = false;
        wifiParam.stateO = false;
        wifiParam.stateP = false;

        wifiParam.cmdSocket = null;
        wifiParam.eventSocket = null;

        wifiParam.sendCommand = 0;
        wifiParam.replyCommand = 0;
        wifiParam.gpsCommand = 0;
        wifiParam.transactionId = 0;
        wifiParam.sessionParam = 0;
        wifiParam.stepC = 0;
        wifiParam.flashMode = 1;

        wifiParam.playbackStatus = 0;


        wifiParam.encodedFrame = new EncodedFrame();
        wifiParam.encodedFrame.data = null;
        wifiParam.encodedFrame.length = 0;


        wifiParam.dirCount = 0;
        wifiParam.objectCounts = null;
        wifiParam.dirIndex = -1;
        wifiParam.objectIndex = -1;

        wifiParam.objectInfo = new DeviceInfo();

        wifiParam.playbackCommand = 0;
        wifiParam.dirHandles = null;
        wifiParam.objectHandles = null;
        wifiParam.gpsData = null;

        client = new PtpIpClient(wifiParam);

    }

    void setSendCommand(char c) {
        wifiParam.sendCommand = c;
    }

    // Each step advances the state and falls through to the next one.
    void sendInitMessage(char c, Socket replySocket) {
        setSendCommand(c);
        PtpIpClient.log("Send_Init_PTPIP_MSG msg:" + (int) c);
        switch (c) {
            case '\u0000': {
                wifiParam.ipGot = false;
                wifiParam.apConnected = false;
                PtpIpClient.log("scan start");
                if (client.connectWifi(wifiParam.wifiManager, wifiParam.ssid)) {
                    wifiParam.apConnected = true;
                }
                if (!handleException(client.commandFailed)) {
                    PtpIpClient.log("WifiParam.APconnected: " + wifiParam.apConnected);
                    PtpIpClient.log("scan stop");

                    PtpIpClient.log("IP start");
                    if (client.updatePhoneIp(wifiParam.wifiManager)) {
                        wifiParam.ipGot = true;
                    }
                    if (!handleException(client.commandFailed)) {
                        PtpIpClient.log("WifiParam.IPgot: " + wifiParam.ipGot);
                        PtpIpClient.log("IP end");
                        setSendCommand('\u00fc');
                    }
                }


                return;
            }
            case '\u0001': {
                PtpIpClient.log("initial ptp start");
                if (handleException(client.commandFailed)) {
                    return;
                }
                setSendCommand('\u0002');
            }

            case '\u0002': {
                wifiParam.cmdSocket = client.connectSocket(wifiParam.deviceIp, wifiParam.port);
                if (handleException(client.commandFailed)) {
                    return;
                }
                setSendCommand('\u0003');
            }
            case '\u0003': {
                client.initCommand(wifiParam.cmdSocket);
                if (handleException(client.commandFailed)) {
                    return;
                }
                setSendCommand('\u0004');
            }

            case '\u0004': {
                wifiParam.eventSocket = client.connectSocket(wifiParam.deviceIp, wifiParam.port);
                if (handleException(client.commandFailed)) {
                    return;
                }
                try {
                    wifiParam.eventSocket.setSoTimeout(8000);
                } catch (SocketException e) {
                    client.commandFailed = true;
                    e.printStackTrace();
                }
                if (handleException(client.commandFailed)) {
                    return;
                }
                setSendCommand('\u0005');
            }
            case '\u0005': {
                client.initEventReqResult(wifiParam.eventSocket);
                wifiParam.eventThread = new Thread(eventListenerTask);
                wifiParam.eventThread.start();
                if (handleException(client.commandFailed)) {
                    return;
                }
                setSendCommand('\u0006');
            }

            case '\u0006': {
                wifiParam.transactionId = 0;
                wifiParam.sessionParam = 1;
                client.openSession(wifiParam.cmdSocket);
                if (handleException(client.commandFailed)) {
                    return;
                }
                setSendCommand('\u00f9');
            }
            case '\u00f9': {
                wifiParam.storageId = client.getStorageIds(wifiParam.cmdSocket);
                if (!handleException(client.commandFailed)) {
                    ControlInfo controlInfo = client.getStorageInfo(wifiParam.cmdSocket, wifiParam.storageId);
                    if (!handleException(client.commandFailed)) {
                        if (controlInfo.accessCapability == 0) {
                            wifiParam.ptpReady = true;
                        } else {
                            wifiParam.ptpReady = false;
                        }
                        SystemClock.sleep(500l);
                        setSendCommand('\u00f0');
                    }
                }
                return;
            }
            case '\u00fb': {
                PtpIpClient.log("scan start");
                wifiParam.scanResult = client.scanForSsid(wifiParam.wifiManager, wifiParam.ssid);
                PtpIpClient.log("scan stop");
                PtpIpClient.log("WifiParam.scanResult: " + wifiParam.scanResult);
                if (!handleException(client.commandFailed)) {
                    setSendCommand('\u00fc');
                }
                return;
            }

            case '\u00ff': {

                try {
                    if (wifiParam.cmdSocket != null) {
                        if (wifiParam.cmdSocket.isConnected()) {

                            client.closeSession(wifiParam.cmdSocket);
                            wifiParam.cmdSocket.close();


                        }
                        if (wifiParam.eventSocket != null) {
                            if (wifiParam.eventSocket.isConnected()) {
                                wifiParam.eventSocket.close();
                            }
                        }
                        SystemClock.sleep(1000L);
                        if (!handleException(client.commandFailed)) {
                            setSendCommand('\u00fe');
                        }
                        return;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    setSendCommand('\u00fa');
                    return;
                }
                return;
            }
            default: {
                return;
            }

        }

    }

    public void setObjectHandle(int handle) {
        this.objectHandle = handle;
    }

    private static boolean isPlainName(String name) {
        if (name == null)
            return true;
        return name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0
                && !name.equals(".") && !name.equals("..");
    }

    boolean handleException(boolean failed) {
        if (failed) {
            PtpIpClient.log("checkException occur!!");
            setSendCommand('\u00fa');
            setReplyCommand('\u00fa');
            setPlaybackStatus('\u00fa');
            setGpsCommand('\u00ff');
        }
        return failed;
    }

    char getSendCommand() {
        return wifiParam.sendCommand;
    }

    void setReplyCommand(char c) {
        wifiParam.replyCommand = c;
    }

    // Each step advances the state and falls through to the next one.
    void sendPtpMessage(char c, Socket replySocket) {
        setReplyCommand(c);
        switch (c) {
            case '\u0001': {
                client.changeCameraMode(wifiParam.cmdSocket, 1);
                client.getPropValue(wifiParam.cmdSocket, 53668);
                if (handleException(client.commandFailed)) {
                    return;
                }
                setReplyCommand('\u0002');
            }
            case '\u0002': {
                client.getPropValue(wifiParam.cmdSocket, 53666);
                if (handleException(client.commandFailed))
                    return;
                setReplyCommand('\u0003');
            }
            case '\u0003': {
                client.getPropValue(wifiParam.cmdSocket, 53341);
                if (handleException(client.commandFailed))
                    return;
                setReplyCommand('\u0004');
            }
            case '\u0004': {
                client.startLiveView(wifiParam.cmdSocket);
                if (handleException(client.commandFailed))
                    return;
                setReplyCommand('\u0005');
            }
            case '\u0005': {
                startTime = SystemClock.elapsedRealtime();
                do {
                    if (client.deviceReady(wifiParam.cmdSocket)) {
                        break;
                    }
                    endTime = SystemClock.elapsedRealtime();
                    if (endTime - startTime > 5000) {
                        client.commandFailed = true;
                    }
                    if (handleException(client.commandFailed))
                        break;
                }
                while (true);
                if (handleException(client.commandFailed))
                    return;
                wifiParam.endLiveViewPending = false;
                setReplyCommand('\u0006');
            }
            case '\u0006': {
                client.getPreviewFrame(wifiParam.cmdSocket, wifiParam.encodedFrame);
                if (handleException(client.commandFailed))
                    return;
                setReplyCommand('\u000f');
            }
            case '\u000f': {
                if (wifiParam.rtspRequested) {
                    setReplyCommand('P');
                    return;
                }
                if (wifiParam.waitReady) {
                    setReplyCommand(' ');
                    return;
                }
                if (wifiParam.endLiveViewPending) {
                    setReplyCommand('\u0010');
                    return;
                }
                if (wifiParam.zoomPending) {
                    if (wifiParam.zoomDirection == 1)
                        setReplyCommand('0');
                    else
                        setReplyCommand('1');
                } else {
                    setReplyCommand('\u0006');
                }
                return;
            }
            case '\u0010': {
                client.endLiveView(wifiParam.cmdSocket);
                if (handleException(client.commandFailed)) {
                    return;
                }
                setReplyCommand('\u0011');
            }
            case '\u0011': {
                startTime = SystemClock.elapsedRealtime();
                do {
                    if (client.deviceReady(wifiParam.cmdSocket)) {
                        break;
                    }
                    endTime = SystemClock.elapsedRealtime();
                    if (endTime - startTime > 5000) {
                        client.commandFailed = true;
                    }
                    if (handleException(client.commandFailed))
                        break;
                }
                while (true);
                if (handleException(client.commandFailed))
                    return;
                setReplyCommand('\u0012');
            }
            case '\u0012': {
                client.changeCameraMode(wifiParam.cmdSocket, 0);
                if (!handleException(client.commandFailed))
                    setReplyCommand('\u0013');
                return;
            }
            case ' ': {
                startTime = SystemClock.elapsedRealtime();
                do {
                    if (client.deviceReady(wifiParam.cmdSocket)) {
                        break;
                    }
                    endTime = SystemClock.elapsedRealtime();
                    if (endTime - startTime > 5000) {
                        client.commandFailed = true;
                    }
                    if (handleException(client.commandFailed))
                        break;
                }
                while (true);
                if (handleException(client.commandFailed)) {
                    wifiParam.waitReady = false;
                    return;
                }
                setReplyCommand('!');
            }
            case '!': {
                if (!client.startRecordInMedia(wifiParam.cmdSocket)) {
                    setReplyCommand('\u0006');
                    client.commandFailed = false;
                    wifiParam.waitReady = false;
                    return;
                }
                if (handleException(client.commandFailed)) {
                    wifiParam.waitReady = false;
                    return;
                }
                setReplyCommand('"');
            }
            case '"': {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startTime = SystemClock.elapsedRealtime();
                do {
                    SystemClock.sleep(200);
                    endTime = SystemClock.elapsedRealtime();
                    PtpIpClient.log("end-start: " + (endTime - startTime));
                    // the recording's 12 s are over: on to its folder and object, waitReady is cleared there
                    if (endTime - startTime > 12000) {
                        break;
                    }
                    if (handleException(client.commandFailed))
                        break;
                }
                while (true);
                if (!wifiParam.waitReady)
                    return;
                wifiParam.waitReady = false;
                if (handleException(client.commandFailed))
                    return;
                wifiParam.storageId = client.getStorageIds(wifiParam.cmdSocket);
                if (handleException(client.commandFailed))
                    return;
                if (wifiParam.dcimHandle == -1) {
                    wifiParam.dirCount = client.getDirHandles(wifiParam.cmdSocket, wifiParam.storageId, 12289, -1);
                    if (handleException(client.commandFailed))
                        return;
                    for (int j = 0; j < wifiParam.dirCount; j++) {
                        wifiParam.dcimHandle = wifiParam.dirHandles[j];
                        client.getObjectInfo(wifiParam.cmdSocket, wifiParam.dcimHandle);
                        if (handleException(client.commandFailed))
                            break;
                        if (wifiParam.objectInfo.fileName.toUpperCase().equals("DCIM")) {
                            PtpIpClient.log("find DCIM folder handle:" + wifiParam.dcimHandle);
                            break;
                        }
                    }
                    if (handleException(client.commandFailed))
                        return;
                }
                wifiParam.dirCount = client.getDirHandles(wifiParam.cmdSocket, wifiParam.storageId, 12289, wifiParam.dcimHandle);
                if (handleException(client.commandFailed))
                    return;
                wifiParam.folderNames = new String[wifiParam.dirCount];
                int i = 0;
                do {
                    if (i >= wifiParam.dirCount)
                        break;
                    client.getObjectInfo(wifiParam.cmdSocket, wifiParam.dirHandles[i]);
                    if (handleException(client.commandFailed))
                        break;
                    wifiParam.folderNames[i] = wifiParam.objectInfo.fileName;
                    PtpIpClient.log("folderName: " + wifiParam.folderNames[i]);
                    i++;
                }
                while (true);
                if (handleException(client.commandFailed))
                    return;
                if (!isPlainName(wifiParam.folderNames[wifiParam.dirCount - 1])) {
                    client.commandFailed = true;
                    handleException(client.commandFailed);
                    return;
                }
                wifiParam.storePath = (new StringBuilder()).append(wifiParam.storePath).append("").append("/").append(wifiParam.folderNames[wifiParam.dirCount - 1]).append("/").toString();
                if (handleException(client.commandFailed))
                    return;
                wifiParam.objectCounts = new int[wifiParam.dirCount];
                wifiParam.objectCounts[wifiParam.dirCount - 1] = client.getObjectHandles(wifiParam.cmdSocket, wifiParam.storageId, wifiParam.objectFormat, wifiParam.dirHandles[wifiParam.dirCount - 1], wifiParam.objectHandles);
                if (handleException(client.commandFailed))
                    return;

                if (wifiParam.partialMode) {
                    setReplyCommand('#');
                    return;
                } else if (wifiParam.objectMode) {
                    setReplyCommand('%');
                    return;
                } else {
                    setReplyCommand('\u0006');
                    return;
                }
            }

            case '#': {
                client.getThumbnail(wifiParam.cmdSocket, objectHandle, wifiParam.objectName, wifiParam.thumbPath);
                if (!handleException(client.commandFailed))
                    if (wifiParam.objectMode)
                        setReplyCommand('%');
                    else
                        setReplyCommand('\u0006');
                return;
            }


            case '$': {
                client.getNormalThumb(wifiParam.cmdSocket, objectHandle, wifiParam.objectName, wifiParam.thumbPath);
                if (!handleException(client.commandFailed))
                    if (wifiParam.objectMode)
                        setReplyCommand('%');
                    else
                        setReplyCommand('\u0006');
                return;
            }


            case '%': {
                if (wifiParam.useInfoFetch) {
                    client.getObjectInfo(wifiParam.cmdSocket, objectHandle);
                    if (handleException(client.commandFailed))
                        return;
                    if (!isPlainName(wifiParam.objectInfo.fileName)) {
                        client.commandFailed = true;
                        handleException(client.commandFailed);
                        return;
                    }
                    wifiParam.objectName = wifiParam.objectInfo.fileName;
                }
                client.getObjectToFile(wifiParam.cmdSocket, objectHandle, wifiParam.objectName, wifiParam.storePath);
                if (!handleException(client.commandFailed)) {
                    setReplyCommand('\u0006');
                }
                return;
            }

            case '0':
            case '1': {
                client.setCommandZoom(wifiParam.cmdSocket, wifiParam.zoomAmount, wifiParam.zoomDirection);
                if (!handleException(client.commandFailed))
                    setReplyCommand('\u0006');
                return;
            }

            case 'P': {
                client.setProp20492(wifiParam.cmdSocket, wifiParam.propValue);
                wifiParam.rtspRequested = false;
                if (!handleException(client.commandFailed))
                    setReplyCommand('\u0006');
                return;
            }

            default: {
                return;
            }
        }
    }

    char getReplyCommand() {
        return wifiParam.replyCommand;
    }

    void setPlaybackStatus(char c) {
        PtpIpClient.log("Set_Playback_Status:" + (int) c);
        wifiParam.playbackStatus = c;
    }

    // Each step advances the state and falls through to the next one.
    void sendPlaybackMessage(char c, Socket replySocket) {
        setPlaybackStatus(c);
        PtpIpClient.log("Send_Playback_MSG:" + (int) c);
        switch (c) {
            case '\u0001': {
                wifiParam.storageId = client.getStorageIds(wifiParam.cmdSocket);
                PtpIpClient.log("WifiParam.DCIMHandle:" + wifiParam.dcimHandle);
                if (wifiParam.dcimHandle == -1) {
                    wifiParam.dirCount = client.getDirHandles(wifiParam.cmdSocket, wifiParam.storageId, 12289, -1);
                    for (int i = 0; i < wifiParam.dirCount; i++) {
                        wifiParam.dcimHandle = wifiParam.dirHandles[i];
                        client.getObjectInfo(wifiParam.cmdSocket, wifiParam.dcimHandle);
                        if (handleException(client.commandFailed))
                            break;
                        PtpIpClient.log("folder name:" + wifiParam.objectInfo.fileName);
                        if (wifiParam.objectInfo.fileName.toUpperCase().equals("DCIM")) {
                            PtpIpClient.log("find DCIM folder handle:" + wifiParam.dcimHandle);
                            break;
                        }
                    }
                    if (handleException(client.commandFailed)) {
                        return;
                    }
                }
                wifiParam.dirCount = client.getDirHandles(wifiParam.cmdSocket, wifiParam.storageId, 12289, wifiParam.dcimHandle);
                if (handleException(client.commandFailed)) {
                    return;
                }
                wifiParam.folderNames = new String[wifiParam.dirCount];
                for (int i = 0; i < wifiParam.dirCount; i++) {
                    client.getObjectInfo(wifiParam.cmdSocket, wifiParam.dirHandles[i]);
                    if (handleException(client.commandFailed))
                        break;
                    wifiParam.folderNames[i] = wifiParam.objectInfo.fileName;
                    PtpIpClient.log("folderName: " + wifiParam.folderNames[i]);
                }

                if (handleException(client.commandFailed)) {
                    return;
                }
                wifiParam.objectCounts = new int[wifiParam.dirCount];
                PtpIpClient.log("WifiParam.u32_PB_NumOfDir: " + wifiParam.dirCount);
                setPlaybackStatus('\u0002');
            }

            case '\u0002': {
                for (int i = 0; i < wifiParam.dirCount; i++) {
                    wifiParam.objectCounts[i] = client.requestNumOfObjects(wifiParam.cmdSocket, wifiParam.storageId, wifiParam.objectFormat, wifiParam.dirHandles[i]);
                    PtpIpClient.log("WifiParam.u32_PB_NumOfObjOfDirs[" + i + "]: " + wifiParam.objectCounts[i]);
                    if (handleException(client.commandFailed))
                        break;
                }

                if (handleException(client.commandFailed)) {
                    return;
                }
                setPlaybackStatus('\u0003');
                return;
            }

            case '\u0010': {
                wifiParam.objectCounts[wifiParam.dirIndex] = client.getObjectHandles(wifiParam.cmdSocket, wifiParam.storageId, wifiParam.objectFormat, wifiParam.dirHandles[wifiParam.dirIndex], wifiParam.objectHandles);
                if (handleException(client.commandFailed)) {
                    return;
                }
                setPlaybackStatus('\u0011');
            }
            case '\u0011': {
                PtpIpClient.log("PLAYBACK_DOWNLOAD_STEP_1_SET_OBJECT_INDEX");
                objectHandle = wifiParam.objectHandles[wifiParam.objectIndex];
                PtpIpClient.log("PLAYBACK_DOWNLOAD_STEP_1_SET_OBJECT_INDEX ObjectHandle: " + this.objectHandle + " ObjIndex: " + wifiParam.objectIndex);
                setPlaybackStatus(wifiParam.playbackCommand);
                return;
            }

            case '\u0012': {
                PtpIpClient.log("PLAYBACK_DOWNLOAD_THUMB:" + objectHandle);
                client.getThumbnail(wifiParam.cmdSocket, objectHandle, wifiParam.objectName, wifiParam.thumbPath);
                if (!handleException(client.commandFailed)) {
                    if (client.responseError) {
                        setPlaybackStatus('\u0018');
                    } else {
                        setPlaybackStatus('\u0016');
                    }
                }
                return;
            }

            case '\u0013': {
                PtpIpClient.log("PLAYBACK_DOWNLOAD_OBJECT:" + wifiParam.objectName);
                client.getObjectToFile(wifiParam.cmdSocket, objectHandle, wifiParam.objectName, wifiParam.storePath);
                if (!handleException(client.commandFailed)) {
                    if (client.responseError) {
                        setPlaybackStatus('\u0018');
                    } else {
                        setPlaybackStatus('\u0016');
                    }
                }
                return;
            }

            case '\u0014': {
                PtpIpClient.log("PLAYBACK_DOWNLOAD_OBJECT_PARTIAL:" + wifiParam.objectName);
                wifiParam.partialOffset = 0l;
                PtpIpClient.log("OBJECT SIZE:" + wifiParam.objectInfo.compressedSize);
                int control;
                do {
                    control = client.downloadPartialObject(wifiParam.cmdSocket, objectHandle, wifiParam.objectName, wifiParam.storePath, wifiParam.partialOffset, wifiParam.partialSize);
                    if (control == 0)
                        break;
                    if (control == 1) {
                        wifiParam.partialOffset += wifiParam.partialSize;
                        if (wifiParam.partialOffset >= wifiParam.objectInfo.compressedSize) {
                            PtpIpClient.log("OBJECT SIZE JUST PartialSize multiple:" + wifiParam.partialOffset);
                            break;
                        }
                    } else if (control == 2)
                        break;
                    if (wifiParam.abortRequested) {
                        wifiParam.abortRequested = false;
                        client.deletePartialObject(wifiParam.objectName, wifiParam.storePath);
                        break;
                    }
                }
                while (true);
                wifiParam.partialOffset = wifiParam.objectInfo.compressedSize;
                if (!handleException(client.commandFailed)) {
                    if (client.responseError) {
                        setPlaybackStatus('\u0018');
                    } else {
                        setPlaybackStatus('\u0016');
                    }
                }
                return;
            }

            case '\u0015': {
                PtpIpClient.log("PLAYBACK_DOWNLOAD_INFO:" + objectHandle);
                client.getObjectInfo(wifiParam.cmdSocket, objectHandle);
                PtpIpClient.log("noThumbnialFlag:" + client.responseError);
                if (!handleException(client.commandFailed)) {
                    if (client.responseError) {
                        setPlaybackStatus('\u0018');
                    } else {
                        PtpIpClient.log("PTPIP_Playback_Status:PLAYBACK_DOWNLOAD_COMPLETE");
                        setPlaybackStatus('\u0016');
                    }
                }
                return;
            }

            case '\u0016': {
                PtpIpClient.log("PLAYBACK_DOWNLOAD_COMPLETE");
                return;
            }

            case '\u0017': {
                PtpIpClient.log("PLAYBACK_DOWNLOAD_NORMAL_THUMB:" + wifiParam.objectName);
                client.getNormalThumb(wifiParam.cmdSocket, objectHandle, wifiParam.objectName, wifiParam.thumbPath);
                if (!handleException(client.commandFailed)) {
                    if (client.responseError) {
                        setPlaybackStatus('\u0018');
                    } else
                        setPlaybackStatus('\u0016');
                }
                return;
            }

            case '\u0018': {
                PtpIpClient.log("PLAYBACK_FILE_ERROR!");
                return;
            }

            default:
                return;
        }
    }

    char getPlaybackStatus() {
        PtpIpClient.log("Set_Playback_Status:" + (int) wifiParam.playbackStatus);
        return wifiParam.playbackStatus;
    }

    void setGpsCommand(char c) {
        wifiParam.gpsCommand = c;
    }

    void sendGpsMessage(char c, Socket replySocket) {
        setGpsCommand(c);
        PtpIpClient.log("msg: " + (int) c);
        switch (c) {
            case '\u0000': {
                PtpIpClient.log("GPS_STEP_0_SEND_GPS_INFO");
                client.setCaptureSettings(wifiParam.cmdSocket, wifiParam.trackPoint, wifiParam.segmentIndex);
                if (handleException(client.commandFailed))
                    return;
                setGpsCommand('\u0001');
            }

            case '\u0001': {
                PtpIpClient.log("GPS_STEP_1_SEND_COMPLETE");
                return;
            }

            default: {
                PtpIpClient.log("unknown");
                return;
            }
        }
    }

    public void abortDownload() {
        wifiParam.abortRequested = true;
    }

    public boolean setFlashMode(int option) {
        PtpIpClient.log("Set_DSC_FlashMode option:" + option);
        return client.setProp20492(wifiParam.cmdSocket, option);
    }

    char getGpsCommand() {
        return wifiParam.gpsCommand;
    }

    public boolean setWhiteBalanceMode(int option) {
        PtpIpClient.log("Set_DSC_WhiteBalanceMode option:" + option);
        return client.setProp20485(wifiParam.cmdSocket, option);
    }

    public boolean initiateRecord() {
        return client.initiateRecord(wifiParam.cmdSocket);
    }

    public boolean setVideoQuality(int option) {
        PtpIpClient.log("Set_DSC_VideoQuality option:" + option);
        return client.setProp55827(wifiParam.cmdSocket, option);

    }

    public boolean terminateRecord() {
        wifiParam.eventQueue.clear();
        boolean flag = true;
        if (client.terminateRecord(wifiParam.cmdSocket)) {
            for (int i = 0; i <= 100; i++) {
                if (wifiParam.eventQueue.size() > 0) {
                    Size event = wifiParam.eventQueue.get(0);
                    if (event.code == 16386) {
                        objectHandle = event.parameter;
                        targetObjectHandle = event.parameter;
                        PtpIpClient.log("tarObjHandle :" + targetObjectHandle);
                        wifiParam.eventQueue.remove(0);
                    } else if (event.code == 16397) {
                        wifiParam.eventQueue.remove(0);
                        if (objectHandle != -1)
                            flag = true;
                        else {
                            PtpIpClient.log("targetObjectHandle error!!");
                            flag = false;
                        }
                        return flag;
                    } else {
                        wifiParam.eventQueue.remove(0);
                    }
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            objectHandle = -1;
            PtpIpClient.log("TerminateRecord time out!!");
            return false;
        }
        flag = false;
        return flag;
    }

    Runnable gpsTask = new Runnable() {
        public void run() {
            PtpIpClient.log("gps thread in");
            client.commandFailed = false;
            wifiParam.inTransfer = true;
            sendGpsMessage(getGpsCommand(), wifiParam.cmdSocket);
            wifiParam.inTransfer = false;
            client.commandFailed = false;
            PtpIpClient.log("gps thread out");
        }
    };
    long startTime;
    long endTime;


    public boolean setRemoteControlMode(int option) {
        PtpIpClient.log("Set_DSC_RemoteControlMode option:" + option);
        return client.setRemoteControlMode(wifiParam.cmdSocket, option);
    }

    public boolean setDateTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        String dateTime = format.format(new Date());
        PtpIpClient.log("Set_DSC_DateTime str:" + dateTime);
        boolean flag;
        try {
            flag = client.setDscDateTime(wifiParam.cmdSocket, dateTime);
        } catch (IOException e) {
            flag = false;
            e.printStackTrace();
            PtpIpClient.log(e.getMessage());
        }
        return flag;
    }

    public boolean setFunctionalMode(int option) {
        PtpIpClient.log("Set_DSC_FunctionalMode option:" + option);
        return client.setProp20482(wifiParam.cmdSocket, option);
    }

    public String getImageSize() {
        return client.getImageSize(wifiParam.cmdSocket);
    }

    public boolean setFocusMode(int option) {
        PtpIpClient.log("Set_DSC_FocusMode option:" + option);
        return client.setProp20490(wifiParam.cmdSocket, option);
    }

    Runnable mainLoopTask = new Runnable() {

        @Override
        public void run() {
            client.commandFailed = false;
            wifiParam.playbackActive = true;
            do {
                sendPtpMessage(getReplyCommand(), wifiParam.cmdSocket);
                if (getReplyCommand() == '\u0013' || getReplyCommand() == '\u00fa')
                    break;
            } while (true);

            wifiParam.playbackActive = false;
            client.commandFailed = false;
        }
    };
    Runnable sendInitTask = new Runnable() {
        @Override
        public void run() {
            client.commandFailed = false;
            wifiParam.inTransfer = true;
            sendInitMessage(getSendCommand(), wifiParam.cmdSocket);
            wifiParam.inTransfer = false;
            client.commandFailed = false;
        }

    };
    Runnable playbackTask = new Runnable() {
        @Override
        public void run() {
            client.commandFailed = false;
            wifiParam.inTransfer = true;
            do {
                sendPlaybackMessage(getPlaybackStatus(), wifiParam.cmdSocket);
                char c;
                if ((c = getPlaybackStatus()) == '\u0003' || c == '\u0016' || c == '\u0018' || c == '\u00fa') {
                    break;
                }
            } while (true);
            wifiParam.inTransfer = false;
            client.commandFailed = false;
        }
    };
    Runnable captureTask = new Runnable() {
        @Override
        public void run() {
            boolean memoryFull = false;
            wifiParam.eventQueue.clear();
            client.initiateCaptureRecInMedia(wifiParam.cmdSocket);
            if (client.deviceBusy) {
                setReplyCommand('\u00fb');
            }
            if (!handleException(client.commandFailed)) {
                objectHandle = -1;
                int i = 0;
                // Wait for the new object handle and the capture-complete event
                while (true) {
                    if (handleException(client.commandFailed)) {
                        objectHandle = -1;
                        break;
                    }
                    if ((i * 100) > wifiParam.waitLimit && wifiParam.waitLimit != 0) {
                        objectHandle = -1;
                        break;
                    }
                    if (wifiParam.eventQueue.size() > 0) {
                        Size event = wifiParam.eventQueue.get(0);
                        PtpIpClient.log("PTPIP_Event:" + event.code + " " + event.parameter);
                        if (event.code == 16386) {
                            objectHandle = event.parameter;
                            targetObjectHandle = event.parameter;
                            PtpIpClient.log("tarObjHandle :" + targetObjectHandle);
                            wifiParam.eventQueue.remove(0);
                        } else if (event.code == 16397) {
                            wifiParam.eventQueue.remove(0);
                            PtpIpClient.log("PTPIP_Const.PTPIP_Event_CaptureComplete!!");
                            break;
                        } else if (event.code == 16394) {
                            PtpIpClient.log("Memory Full");
                            memoryFull = true;
                            break;
                        } else {
                            wifiParam.eventQueue.remove(0);
                        }
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    i++;
                }
                if (!memoryFull) {
                    if (objectHandle == -1) {
                        PtpIpClient.log("targetObjectHandle error!!");
                        client.commandFailed = true;
                        handleException(client.commandFailed);
                        return;
                    }
                    setReplyCommand('%');
                    if (wifiParam.objectMode) {
                        if (wifiParam.useInfoFetch) {
                            client.getObjectInfo(wifiParam.cmdSocket, objectHandle);
                            if (handleException(client.commandFailed)) {
                                return;
                            }
                            if (!isPlainName(wifiParam.objectInfo.fileName)) {
                                client.commandFailed = true;
                                handleException(client.commandFailed);
                                return;
                            }
                            wifiParam.objectName = wifiParam.objectInfo.fileName;
                        }
                        client.getObjectToFile(wifiParam.cmdSocket, objectHandle, wifiParam.objectName, wifiParam.storePath);
                    }
                    if (!handleException(client.commandFailed)) {
                        setReplyCommand('\u0006');
                    }
                    return;
                }
                setReplyCommand('\u0006');
            }
        }
    };
    private Runnable eventListenerTask = new Runnable() {

        @Override
        public void run() {
            // the listener adds while the capture, zoom and stop waits take and clear on their threads
            wifiParam.eventQueue = Collections.synchronizedList(new ArrayList<Size>());
            while(true) {
                if (wifiParam.eventLoopStop) {
                    break;
                } else if (wifiParam.eventSocket == null) {
                    return;
                } else if (wifiParam.eventSocket.isClosed()) {
                    PtpIpClient.log("EventSocketListener close");
                    return;
                } else if (client.commandFailed) {
                    PtpIpClient.log("EventSocketListener exceptionFlag");
                    return;
                } else {
                    Size event = client.recvEventPacket(wifiParam.eventSocket);
                    if (event == null)
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    else {
                        PtpIpClient.log("Event.eventCode " + event.code);
                        if (event.code == 16393) {
                            if (wifiParam.handler != null && wifiParam.msgEvent16393 != -1) {
                                Message msg = wifiParam.handler.obtainMessage(wifiParam.msgEvent16393);
                                wifiParam.handler.sendMessageDelayed(msg, 0);
                            }
                            continue;
                        } else if (event.code == 49153) {
                            if (wifiParam.handler != null && wifiParam.msgEvent49153 != -1) {
                                Message msg = wifiParam.handler.obtainMessage(wifiParam.msgEvent49153);
                                wifiParam.handler.sendMessageDelayed(msg, 0);
                            }
                            continue;
                        } else if (event.code == 51714) {
                            if (wifiParam.handler != null) {
                                if (event.parameter == 1) {
                                    if (wifiParam.msgEvent51714On != -1) {
                                        Message msg = wifiParam.handler.obtainMessage(wifiParam.msgEvent51714On);
                                        wifiParam.handler.sendMessageDelayed(msg, 0);
                                    }
                                } else {
                                    if (wifiParam.msgEvent51714Off != -1) {
                                        Message msg = wifiParam.handler.obtainMessage(wifiParam.msgEvent51714Off);
                                        wifiParam.handler.sendMessageDelayed(msg, 0);
                                    }
                                }
                            }
                            continue;
                        } else if (event.code == 51715) {
                            if (wifiParam.handler != null) {
                                if (event.parameter == 1) {
                                    if (wifiParam.msgEvent51715On != -1) {
                                        Message msg = wifiParam.handler.obtainMessage(wifiParam.msgEvent51715On);
                                        wifiParam.handler.sendMessageDelayed(msg, 0);
                                    }
                                } else {
                                    if (wifiParam.msgEvent51715Off != -1) {
                                        Message msg = wifiParam.handler.obtainMessage(wifiParam.msgEvent51715Off);
                                        wifiParam.handler.sendMessageDelayed(msg, 0);
                                    }
                                }
                            }
                            continue;
                        } else if (event.code == 16385) {
                            if (wifiParam.handler != null && wifiParam.msgEvent16385 != -1) {
                                Message msg = wifiParam.handler.obtainMessage(wifiParam.msgEvent16385);
                                wifiParam.handler.sendMessageDelayed(msg, 0);
                            }
                            continue;
                        } else { // For other event
                            wifiParam.eventQueue.add(event);
                            continue;
                        }
                    }
                }
            }
            wifiParam.eventLoopStop  = false;
        }
    };


    public boolean setImageSize(String imageSize) {
        boolean flag;
        PtpIpClient.log("Set_DSC_ImageSize str:" + imageSize);
        try {
            flag = client.setImageSize(wifiParam.cmdSocket, imageSize);
        } catch (IOException e) {
            flag = false;
            e.printStackTrace();
        }
        return flag;
    }

    public boolean setAfAreaMode(int option) {
        PtpIpClient.log("Set_DSC_AFAreaMode option:" + option);
        return client.setProp55843(wifiParam.cmdSocket, option);
    }

    public boolean cancelOperation() {
        return client.cancelOperation(wifiParam.cmdSocket);
    }

    public boolean setAfLampMode(int option) {
        PtpIpClient.log("Set_DSC_AFLampMode option:" + option);
        return client.setProp55844(wifiParam.cmdSocket, option);
    }

    public String getDateTime() {
        return client.getDscDateTime(wifiParam.cmdSocket);
    }

    public boolean startLiveView() {
        PtpIpClient.log("Send_PTPIPStartLiveView ");
        return client.startLiveViewPtp(wifiParam.cmdSocket);
    }

    public boolean setContinuousAfMode(int option) {
        PtpIpClient.log("Set_DSC_ContinuousAFMode option:" + option);
        return client.setProp55845(wifiParam.cmdSocket, option);
    }

    public boolean stopLiveView() {
        PtpIpClient.log("Send_PTPIPStopLiveView ");
        return client.stopLiveViewPtp(wifiParam.cmdSocket);
    }

    public boolean setDateStampMode(int option) {
        PtpIpClient.log("Set_DSC_DateStampMode option:" + option);
        return client.setProp55846(wifiParam.cmdSocket, option);
    }

    public int getExposureBias() {
        wifiParam.exposureBias = client.getPropInt20496(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -10 : wifiParam.exposureBias;
    }

    public boolean setStabilizerMode(int option) {
        PtpIpClient.log("Set_DSC_StabilizerMode option:" + option);
        return client.setProp55849(wifiParam.cmdSocket, option);
    }

    public int getFlashMode() {
        wifiParam.flashMode = client.getPropInt20492(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.flashMode;
    }

    public boolean setWindCutMode(int option) {
        PtpIpClient.log("Set_DSC_WindCutMode option:" + option);
        return client.setProp55851(wifiParam.cmdSocket, option);
    }

    public int getVideoQuality() {
        wifiParam.videoQuality = client.getPropInt55827(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.videoQuality;
    }

    public boolean setQualityMode(int option) {
        PtpIpClient.log("Set_DSC_QualityMode option:" + option);
        return client.setProp55857(wifiParam.cmdSocket, option);
    }

    public int getWhiteBalanceMode() {
        wifiParam.whiteBalanceMode = client.getPropInt20485(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.whiteBalanceMode;
    }

    public boolean setIsoMode(int option) {
        PtpIpClient.log("Set_DSC_ISOMode option:" + option);
        return client.setDeviceProp55858(wifiParam.cmdSocket, option);
    }

    public int getFunctionalMode() {
        int num = client.getPropInt20482(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : num;
    }

    public boolean setMaxIsoMode(int option) {
        PtpIpClient.log("Set_DSC_MaxISOMode option:" + option);
        return client.setDeviceProp55859(wifiParam.cmdSocket, option);
    }

    public int getFocusMode() {
        wifiParam.focusMode = client.getPropInt20490(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.focusMode;
    }

    public boolean setMeteringMode(int option) {
        PtpIpClient.log("Set_DSC_MeteringMode option:" + option);
        return client.setDeviceProp20491(wifiParam.cmdSocket, option);
    }

    public int getMeteringMode() {
        wifiParam.meteringMode = client.getPropInt20491(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.meteringMode;
    }

    public int getFocalLength() {
        int focalLength = (int) client.getPropLong20488(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : focalLength;
    }

    public int[] getZoomRange() {
        int range = client.getPropInt55825(wifiParam.cmdSocket);
        wifiParam.maxOpticalZoomStep = range & 0x0000FFFF;
        wifiParam.maxDigitalZoomStep = range >> 16;
        return handleException(client.commandFailed) ? null: new int[]{wifiParam.maxOpticalZoomStep, wifiParam.maxDigitalZoomStep};
    }

    public int getFlashCover() {
        wifiParam.flashCover = client.getPropInt55848(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.flashCover;
    }

    public int getQualityMode() {
        wifiParam.qualityMode = client.getPropInt55857(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.qualityMode;
    }

    public int getIsoMode() {
        wifiParam.isoMode = client.getPropInt55858(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.isoMode;
    }

    public int getMaxIsoMode() {
        wifiParam.maxIsoMode = client.getPropInt55859(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.maxIsoMode;
    }

    public int getAfAreaMode() {
        wifiParam.afAreaMode = client.getPropInt55843(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.afAreaMode;
    }

    public int getAfLampMode() {
        wifiParam.afLampMode = client.getPropInt55844(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.afLampMode;
    }

    public int getDateStampMode() {
        wifiParam.dateStampMode = client.getPropInt55846(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.dateStampMode;
    }

    public int getStabilizerMode() {
        wifiParam.stabilizerMode = client.getPropInt55849(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.stabilizerMode;
    }

    public int getWindCutMode() {
        wifiParam.windCutMode = client.getPropInt55851(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.windCutMode;
    }

    public int getContinuousAfMode() {
        wifiParam.continuousAfMode = client.getPropInt55845(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.continuousAfMode;
    }

    public int getTimerMode() {
        wifiParam.timerMode = client.getPropInt55860(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.timerMode;
    }

    public int getFlashCharge() {
        wifiParam.flashCharge = client.getPropInt55861(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.flashCharge;
    }

    public int getRecordingCapability() {
        wifiParam.recordingCapability = client.getRecordingCapability(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.recordingCapability;
    }

    public int getDscMode() {
        wifiParam.dscMode = client.getPropInt55841(wifiParam.cmdSocket);
        return handleException(client.commandFailed) ? -1 : wifiParam.dscMode;
    }

    public boolean setZoom(int count) {
        boolean result = false;
        wifiParam.eventQueue.clear();
        if(count > 0){
            result = client.setCommandZoom(wifiParam.cmdSocket,0,count);
        }else if(count < 0){
            result = client.setCommandZoom(wifiParam.cmdSocket, Math.abs(count),0);
        }else {
            return  true;
        }
        int i = 0;
        if(result){
            PtpIpClient.log("Set_Zoom get event");
            do {
                if (handleException(client.commandFailed))
                    break;
                if ((i * 100) > wifiParam.waitLimit && wifiParam.waitLimit != 0)
                    break;
                if (wifiParam.eventQueue.size() > 0) {
                    if (wifiParam.eventQueue.get(0).code == 51713) {
                        PtpIpClient.log("get zoom event complete");
                        wifiParam.eventQueue.remove(0);
                        return result;
                    } else {
                        wifiParam.eventQueue.remove(0);
                    }
                } else {

                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                i++;
            } while (true);
            return false;
        }
        return result;
    }

    public boolean setExposureBias(int option) {
        PtpIpClient.log("Set_DSC_ExposureBias option:" + option);
        return client.setProp20496(wifiParam.cmdSocket, option);
    }

    public boolean setTimerMode(int option) {
        PtpIpClient.log("Set_DSC_TimerMode option:" + option);
        return client.setProp55860(wifiParam.cmdSocket, option);
    }

    public int[] getSelectObjectHandles(){
        return client.getSelectObjectHandles(wifiParam.cmdSocket);
    }

    public Offsets getRtspInfo(){
        return  client.getRtspInfo(wifiParam.cmdSocket);
    }

    public StreamState getDeviceSettings(){
        return client.initiateS1(wifiParam.cmdSocket);
    }

    public boolean getDeviceStatus(){
        return client.getDeviceStatus(wifiParam.cmdSocket);
    }
}
