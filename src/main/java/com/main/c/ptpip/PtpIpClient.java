/*
 * Speaks the PTP/IP protocol to a camera over plain TCP sockets. Every request is framed as a
 * little-endian packet of length, packet type and fields, and every reply is read back as a 4-byte
 * length, a 4-byte type and the rest. Each public operation pairs a send method with a receive
 * method; the receive side accepts a reply only when its transaction id equals
 * params.transactionId and then increments it, so exchanges on a socket must run one at a time and
 * in order. Failures never throw: they set the shared commandFailed flag, and checkResponseCode
 * turns each response code into memoryFull, deviceBusy and responseError. Data phases land either
 * in an in-memory DataBlock or stream into files, live-view frames fill two alternating buffers,
 * and a few helpers switch Wi-Fi on, scan, join a network and record the phone's IPv4 address.
 */
package com.main.c.ptpip;

import android.annotation.SuppressLint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.main.config.Defaults;
import com.main.camera.CaptureSettings;
import com.main.camera.ControlInfo;
import com.main.camera.ControllerSettings;
import com.main.camera.DataBlock;
import com.main.camera.model.DataPacket;
import com.main.camera.EncodedFrame;
import com.main.camera.ImageBuffer;
import com.main.camera.ImageInfo;
import com.main.camera.Offsets;
import com.main.camera.SettingItem;
import com.main.camera.Size;
import com.main.camera.StreamState;
import com.main.camera.TimingInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

/**
 * Holds per-connection state in plain fields with no synchronization: params.commandBuffer,
 * params.transactionId, the cached input and output streams and the status flags are all shared,
 * so a single thread must drive each request and its reply before the next one starts.
 */
@SuppressLint("NewApi")
public class PtpIpClient {

    static private String logTag = "android camera";
    /**
     * When false, log drops every message; the GUID line in initCmdAck still appears because it
     * calls Log.e directly.
     */
    static public boolean logEnabled = true;
    /**
     * When set, log writes lines to this writer instead of logcat; it is static, so every instance
     * shares it, and writeLogLine never flushes it.
     */
    public static FileWriter logWriter;
    /**
     * Shared session state read and written by nearly every method: the running transaction id,
     * the reusable command buffer, the two sockets, storage paths and the values decoded from
     * replies.
     */
    public ControllerSettings params = null;
    /**
     * Sticky error flag set by any IO error, short packet, unexpected packet type or transaction
     * id mismatch; only the constructor and checkResponseCode clear it, so callers test it after
     * each exchange, and several receive methods refuse to continue while it is set.
     */
    public boolean commandFailed = false;
    /**
     * Set by checkResponseCode when the last response was STORE_FULL; that code still counts as
     * success there, so this flag is the only sign of it.
     */
    public boolean memoryFull = false;
    /**
     * Set by checkResponseCode for DEVICE_BUSY and also for NO_THUMBNAIL_PRESENT; both still make
     * it return true.
     */
    public boolean deviceBusy = false;
    /**
     * Set by checkResponseCode for every response code it does not accept, together with a false
     * return.
     */
    public boolean responseError = false;
    Timer keepAliveTimer = null;
    /**
     * Elapsed-realtime timestamps in milliseconds around a preview request; getPreviewFrame uses
     * their difference for pacing, and the download loops refresh requestEndTime once an end-data
     * packet has been written.
     */
    long requestStartTime;
    long requestEndTime;
    boolean frameOk;
    /**
     * Byte count of the current live-view frame body: the announced data length minus the
     * 0x180-byte header that precedes it.
     */
    int frameSize;
    long frameDelay;
    /**
     * Two 0xf000-byte (61,440) frame buffers; recvPreviewFrame rejects any frame larger than one
     * of them. Handing out one while filling the other means the frame returned by one call is
     * overwritten only by the call after next.
     */
    byte frameBuffers[][] = new byte[2][0xf000];
    /**
     * Index, always 0 or 1, of the buffer the next frame is read into.
     */
    int bufferIndex = 0;
    /**
     * Scratch area for the live-view headers and the trailing response; its 0x180 (384) bytes fit
     * the largest piece read into it, the frame header.
     */
    byte frameHeader[] = new byte[0x180];
    /**
     * Input stream for live view, created on the first recvPreviewFrame and reused afterwards;
     * connectSocket clears inStreamOpened so the next frame read wraps the new socket.
     */
    DataInputStream inStream = null;
    boolean inStreamOpened = false;
    /**
     * Output file of a partial-object download that spans several requests; recvPartialObjectToJpg
     * opens it only when it is null, so later chunks append to the same file until the last chunk
     * closes it and sets it back to null.
     */
    FileOutputStream fFOutput = null;
    /**
     * Set by recvEndDataPacket and its variant once a full data phase has been read, copied into
     * params.endDataOk and then cleared for the next call.
     */
    boolean fEndDataOK = false;
    /**
     * Command output stream, created by sendCommandPacket from the socket it is given while
     * outOpened is false and then reused; connectSocket clears outOpened.
     */
    DataOutputStream outStream = null;
    boolean outOpened = false;
    boolean writeWatchRunning = false;
    Thread writeWatchThread = null;
    int lastWrittenSize = 0;
    /**
     * Socket and counting stream watched by writeTimeoutWatcher; dataOut.size() is the number of
     * bytes written so far, which the watcher compares between polls.
     */
    Socket dataSocket = null;
    DataOutputStream dataOut = null;
    private Runnable writeTimeoutWatcher;

    /**
     * Takes the shared settings object; protocol state that outlives a call, such as the
     * transaction id and the sockets, lives there rather than in this instance.
     */
    PtpIpClient(ControllerSettings params) {
        // Closes the data socket when nothing has been written for more than 10 seconds.
        writeTimeoutWatcher = new Runnable() {
            @Override
            public void run() {
                // Start of the idle period; it moves forward every time dataOut.size() changes.
                long lastChangeTime = SystemClock.elapsedRealtime();
                while (writeWatchRunning) {
                    // A changed byte count means writing is still progressing, so the idle timer
                    // restarts and the next poll begins at once.
                    if (dataOut.size() != lastWrittenSize) {
                        lastChangeTime = SystemClock.elapsedRealtime();
                        lastWrittenSize = dataOut.size();
                        continue;
                    }
                    if (SystemClock.elapsedRealtime() - lastChangeTime <= 10000L) {
                        continue;
                    }
                    try {
                        log("WriteTimeOut!!");
                        // Closing the socket makes a writer blocked on it fail with an exception,
                        // which ends the stalled transfer.
                        dataSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // If close itself fails, the watcher keeps polling rather than stopping.
                        continue;
                    }
                    break;
                }
                // Clearing the reference tells the owner that no watcher is running any more.
                writeWatchThread = null;
            }
        };
        this.params = params;
        keepAliveTimer = null;
        commandFailed = false;
    }

    /**
     * Appends a CRLF terminator and writes the line to logWriter; a write error is only printed,
     * and nothing happens when no writer is set.
     */
    public static void writeLogLine(String s) {
        char data[];
        if (logWriter == null)
            return;
        try {
            data = (s + "\r\n").toCharArray();
            logWriter.write(data);
        } catch (IOException ioexception) {
            ioexception.printStackTrace();
        }
        return;
    }

    /**
     * Routes a message to logcat under logTag, or to logWriter when one is set, and drops it
     * entirely when logEnabled is false.
     */
    static void log(String msg) {

        if (!logEnabled)
            return;
        if (logWriter == null)
            Log.e(logTag, msg);
        else
            writeLogLine(msg);
    }

    /**
     * Reads the data phase answering a get-property command and decodes the whole payload as one
     * little-endian number, so a 2-byte payload 0x34,0x12 yields 0x1234 (4660). The first log line
     * casts to byte and shows only the low byte, signed. Returns -1 and sets commandFailed when
     * recvEndDataPacket fails; the request must already have gone out through
     * sendGetDevicePropCmd.
     */
    int getDevicePropValue(Socket socket) {
        DataBlock propData = new DataBlock();
        int result = -1;
        log("Get device prop value data phase in start");
        if (recvEndDataPacket(socket, propData)) {
            log("prop value: "
                    + (int) (byte) readLittleEndian(propData.payload, 0,
                    (int) propData.payloadLength));
            result = (int) readLittleEndian(propData.payload, 0,
                    (int) propData.payloadLength);
        } else {
            commandFailed = true;
        }
        return result;
    }

    /**
     * The set-property wrappers share one pattern: sendSetDevicePropInt sends the command, a
     * start-data packet and the 2-byte value, then recvSetPropResp reads the response and returns
     * checkResponseCode's verdict.
     */
    public boolean setDeviceProp55858(Socket socket, int value) {
        sendSetDevicePropInt(socket, 55858, 2, value);
        return recvSetPropResp(socket);
    }

    /**
     * Send-then-receive wrappers like this one return recvResponse's result: true only when the
     * reply matches the transaction id, is a response packet and carries an accepted code.
     */
    public boolean startLiveView(Socket socket) {
        sendStartLiveViewCmd(socket);
        return recvStartLiveViewResp(socket);
    }

    public boolean setDeviceProp55859(Socket socket, int value) {
        sendSetDevicePropInt(socket, 55859, 2, value);
        return recvSetPropResp(socket);
    }

    /**
     * Sends an 18-byte operation request with no parameters, like the other zero-parameter
     * commands in this class.
     */
    void sendStartLiveViewCmd(Socket socket) {
        log("start live view cmd out start");
        sendCommand(socket, '\u9710', 1, 0, 0L, 0L, 0);
        log("start live view cmd out finished");
    }

    public boolean setDeviceProp20491(Socket socket, int value) {
        sendSetDevicePropInt(socket, 20491, 2, value);
        return recvSetPropResp(socket);
    }

    boolean recvStartLiveViewResp(Socket socket) {
        log("Start live view cmd response in start");
        return recvResponse(socket);
    }

    public boolean deviceReady(Socket socket) {
        sendDeviceReadyCmd(socket);
        return recvDeviceReadyResp(socket);
    }

    void sendDeviceReadyCmd(Socket socket) {
        log("device ready cmd out start");
        sendCommand(socket, '\u9709', 1, 0, 0L, 0L, 0);
        log("device ready cmd out finished");
    }

    boolean recvDeviceReadyResp(Socket socket) {
        log("device ready cmd response in start");
        return recvResponse(socket);
    }

    /**
     * Sends the request only; recvPreviewFrame reads the reply, which getPreviewFrame does right
     * after.
     */
    void sendGetPreviewFrameCmd(Socket socket) {
        sendCommand(socket, '\u9712', 1, 0, 0L, 0L, 0);
    }

    public boolean endLiveView(Socket socket) {
        sendEndLiveViewCmd(socket);
        return recvEndLiveViewResp(socket);
    }

    void sendEndLiveViewCmd(Socket socket) {
        log("END live view cmd out start");
        sendCommand(socket, '\u9711', 1, 0, 0L, 0L, 0);
        log("END live view cmd out finished");
    }

    boolean recvEndLiveViewResp(Socket socket) {
        log("end live view cmd response in start");
        return recvResponse(socket);
    }

    public boolean playRtsp(Socket socket) {
        sendPlayRtspCmd(socket);
        return recvPlayRtspResp(socket);
    }

    void sendPlayRtspCmd(Socket socket) {
        log("SendPlayRTSP cmd out start");
        sendCommand(socket, '\u9002', 1, 0, 0L, 0L, 0);
        log("SendPlayRTSP cmd out finished");
    }

    boolean recvPlayRtspResp(Socket socket) {
        log("RecvPlayRTSP cmd response in start");
        return recvResponse(socket);
    }

    public boolean stopRtsp(Socket socket) {
        sendStopRtspCmd(socket);
        return recvStopRtspResp(socket);
    }

    void sendStopRtspCmd(Socket socket) {
        log("SendStopRTSP cmd out start");
        sendCommand(socket, '\u9003', 1, 0, 0L, 0L, 0);
        log("SendStopRTSP cmd out finished");
    }

    boolean recvStopRtspResp(Socket socket) {
        log("RecvStopRTSP cmd response in start");
        return recvResponse(socket);
    }

    public boolean cancelOperation(Socket socket) {
        sendCancelOperationCmd(socket);
        return recvCancelOperationAck(socket);
    }

    void sendCancelOperationCmd(Socket socket) {
        log("SendCancelOperation out start");
        // The cancel request carries params.sessionParam as its single parameter, the same value
        // openSession sends.
        sendCommand(socket, '\u9031', 1, 1, params.sessionParam, 0L, 0);
        log("SendCancelOperation out finished");
    }

    boolean recvCancelOperationAck(Socket socket) {
        log("CancelOperation ack in start");
        return recvResponse(socket);
    }

    public boolean startRecordInMedia(Socket socket) {
        sendInitiateCaptureRecInMediaCmd(socket);
        return recvInitiateCaptureAck(socket);
    }

    public boolean initiateRecord(Socket socket) {
        sendInitiateRecord(socket);
        return recvInitiateRecordResp(socket);
    }

    public boolean terminateRecord(Socket socket) {
        sendTerminateRecord(socket);
        return recvTerminateRecordResp(socket);
    }

    public boolean initiateCaptureRecInMedia(Socket socket) {
        sendInitiateCaptureRecInMedia(socket);
        return recvInitiateCaptureRecInMediaResp(socket);
    }

    void sendInitiateCaptureRecInMedia(Socket socket) {
        log("InitiateCaptureRecInMedia cmd out start");
        sendCommand(socket, '\u100e', 1, 2, 0L, 0L, 0);
        log("InitiateCaptureRecInMedia cmd out finished");
    }

    boolean recvInitiateCaptureRecInMediaResp(Socket socket) {
        log("InitiateCaptureRecInMedia cmd response in start");
        return recvResponse(socket);
    }

    /**
     * Returns the handle count from recvObjectHandles; the handles themselves are stored in
     * params.objectHandles, and 0 means either no objects or a failed reply.
     */
    public int getObjectHandles(Socket socket, int storageId, int formatCode, int associationHandle,
                                int numOfHandles[]) {
        sendGetObjectHandlesCmd(socket, storageId, formatCode, associationHandle);
        return recvObjectHandles(socket);
    }

    /**
     * Requests up to maxBytes bytes of the object starting at offset and streams them into path +
     * fileName. Returns 0 on failure, 1 for a chunk that filled maxBytes and 2 for a shorter
     * chunk, which marks the end of the object; repeated calls with offset advanced by maxBytes
     * keep appending to the same open file until 2 comes back.
     */
    public int downloadPartialObject(Socket socket, int handle, String fileName, String path,
            long offset, int maxBytes) {
        sendGetPartialObjectCmd(socket, handle, offset, maxBytes);
        return recvPartialObjectToJpg(socket, fileName, path, maxBytes);
    }

    /**
     * Reads packets until the response arrives, writing every data byte to fFOutput. bf holds at
     * most 1 MiB (0x100000 bytes); a larger packet is handled by writing its first MiB from bf and
     * reading the rest straight from the socket in 1 MiB pieces. The file is opened lazily on the
     * first data packet, stays open across calls while chunks are full, and is closed when a short
     * chunk ends the object.
     */
    int recvPartialObjectToJpg(Socket socket, String fileName, String path,
                               int maxBytes) {
        int rc = 0;
        boolean writeFailed = false;
        long u64TotalLength = 0;
        // Ensures params.storePath exists; the file itself is opened at path + fileName, so path
        // normally points into that directory.
        File file = new File(params.storePath);
        if (!file.exists())
            file.mkdirs();
        DataInputStream dataInputStream = null;

        log("Get RecvGetPartialObject_StoreJPG in start");
        TimingInfo sStartData = new TimingInfo();
        ImageBuffer sResp = new ImageBuffer();
        DataBlock sEndData = new DataBlock();
        DataPacket sData = new DataPacket();
        byte bf[] = new byte[0x100000];
        while (true) {
            int cmdType;
            int length;
            log("RecvGetPartialObject_StoreJPG....");
            // A failure from an earlier step, or from a read inside the previous loop pass, stops
            // the download here; the open file is closed and deleted through deletePartialObject
            // using params.objectName.
            if (commandFailed) {
                if (fFOutput != null) {
                    deletePartialObject(params.objectName,
                            params.storePath);
                    log("Partialffoutput close");
                }
                return 0;
            }

            length = readPacketLength(bf, socket);
            // Zero length is treated as end of input: the file written so far is closed and kept,
            // and 0 is returned.
            if (length == 0) {
                if (fFOutput != null) {
                    closeStream(fFOutput);
                    fFOutput = null;
                    log("Partialffoutput close");
                }
                return 0;
            }
            // A negative length comes from a length field with its top bit set, for example
            // 0x80000000 read as an int; it cannot be a real packet size, so the transfer is
            // abandoned.
            if (length < 0) {
                log("readLength error");
                commandFailed = true;
                if (fFOutput != null) {
                    closeStream(fFOutput);
                    fFOutput = null;
                    log("Partialffoutput close");
                }
                return 0;
            }

            // bf[0..3] already hold the length; recvCmdType fills bytes 4..7 and readPayload fills
            // from byte 8 up to the packet end or the 1 MiB cap, so bf mirrors the packet from its
            // first byte.
            cmdType = recvCmdType(bf, socket);
            if (length > 0x100000)
                readPayload(bf, 0x100000, socket);
            else
                readPayload(bf, length, socket);
            // Any packet type other than the start-data, data, end-data and response types handled
            // below ends the call with 0.
            switch (cmdType) {
                default:
                    return 0;
                // Type 9 is handled as the start of the data phase: only the low 32 bits of the
                // total length at offset 12 are read, and that total later decides whether this
                // chunk was the last one.
                case 9:
                    sStartData.length = length;
                    sStartData.type = cmdType;
                    sStartData.transactionId = (int) readLittleEndian(bf, 8, 4);
                    sStartData.totalLength = readLittleEndian(bf, 12, 4);
                    u64TotalLength = sStartData.totalLength;
                    log((new StringBuilder()).append(
                            "sStartData.u64TotalDataLength: ")
                            .append(sStartData.totalLength).toString());
                    log((new StringBuilder())
                            .append("sStartData.u32TransactionID: ")
                            .append(sStartData.transactionId).toString());
                    log("Get DATA_START in finished");
                    continue;
                // Type 10 carries a middle piece of the data; its bytes after the 12-byte header
                // go to the file and the loop waits for the next packet.
                case 10:
                    sData.length = length;
                    sData.type = cmdType;
                    sData.transactionId = (int) readLittleEndian(bf, 8, 4);
                    log((new StringBuilder())
                            .append("sData.u32TransactionID: ")
                            .append(sData.transactionId).toString());
                    if (fFOutput == null) {
                        log((new StringBuilder())
                                .append("Partialffoutput Open:")
                                .append(fileName).append(" ").append(path)
                                .toString());
                        fFOutput = openWriteFile(fileName, path);
                    }
                    // Worked example for a 2,500,000-byte packet: 1,048,564 bytes are written from
                    // bf (offset 12 to its end), 1,451,424 remain, one full 1,048,576-byte read
                    // leaves 402,848, and the final read covers those; the total written is
                    // 2,499,988, the packet length minus its 12-byte header.
                    if (length > 0x100000) {
                        try {
                            fFOutput.write(bf, 12, 1048564);
                        } catch (IOException e) {
                            e.printStackTrace();
                            writeFailed = true;
                        }
                        int u32DataLeft;
                        // Loops while more than one full buffer remains, reusing bf from offset 0
                        // because the header has already been consumed.
                        for (u32DataLeft = length - 1048576; u32DataLeft > 0x100000; u32DataLeft -= 1048576) {
                            try {
                                if (dataInputStream == null)
                                    dataInputStream = new DataInputStream(
                                            socket.getInputStream());
                                dataInputStream.readFully(bf, 0, 0x100000);
                            } catch (IOException e) {
                                e.printStackTrace();
                                commandFailed = true;
                            }
                            try {
                                fFOutput.write(bf, 0, 0x100000);
                            } catch (IOException e) {
                                e.printStackTrace();
                                writeFailed = true;
                            }
                        }
                        // The remainder, between 1 byte and one full MiB, is read and written in a
                        // single last step.
                        if (u32DataLeft > 0) {
                            try {
                                if (dataInputStream == null)
                                    dataInputStream = new DataInputStream(
                                            socket.getInputStream());
                                dataInputStream.readFully(bf, 0, u32DataLeft);
                            } catch (IOException e) {
                                e.printStackTrace();
                                commandFailed = true;
                            }
                            try {
                                fFOutput.write(bf, 0, u32DataLeft);
                            } catch (IOException e) {
                                e.printStackTrace();
                                writeFailed = true;
                            }
                        }
                        continue;
                    }
                    try {
                        fFOutput.write(bf, 12, length - 12);
                    } catch (IOException e) {
                        e.printStackTrace();
                        writeFailed = true;
                    }
                    continue;
                // Type 12 ends the data phase; its payload is written the same way as a type 10
                // packet, and then the total length decides whether the file is finished.
                case 12:
                    sEndData.length = length;
                    sEndData.type = cmdType;
                    sEndData.transactionId = (int) readLittleEndian(bf, 8, 4);
                    log((new StringBuilder())
                            .append("sEndData.u32TransactionID: ")
                            .append(sEndData.transactionId).toString());
                    if (fFOutput == null) {
                        log((new StringBuilder())
                                .append("Partialffoutput Open:")
                                .append(fileName).append(" ").append(path)
                                .toString());
                        fFOutput = openWriteFile(fileName, path);
                    }
                    if (length > 0x100000) {
                        try {
                            fFOutput.write(bf, 12, 1048564);
                        } catch (IOException e) {
                            e.printStackTrace();
                            writeFailed = true;
                        }
                        int u32DataLeft;
                        for (u32DataLeft = length - 1048576; u32DataLeft > 0x100000; u32DataLeft -= 1048576) {
                            try {
                                if (dataInputStream == null)
                                    dataInputStream = new DataInputStream(
                                            socket.getInputStream());
                                dataInputStream.readFully(bf, 0, 0x100000);
                            } catch (IOException e) {
                                e.printStackTrace();
                                commandFailed = true;
                            }
                            try {
                                fFOutput.write(bf, 0, 0x100000);
                            } catch (IOException e) {
                                e.printStackTrace();
                                writeFailed = true;
                            }
                        }
                        if (u32DataLeft > 0) {
                            try {
                                if (dataInputStream == null)
                                    dataInputStream = new DataInputStream(
                                            socket.getInputStream());
                                dataInputStream.readFully(bf, 0, u32DataLeft);
                            } catch (IOException e) {
                                e.printStackTrace();
                                commandFailed = true;
                            }
                            try {
                                fFOutput.write(bf, 0, u32DataLeft);
                            } catch (IOException e) {
                                e.printStackTrace();
                                writeFailed = true;
                            }
                        }
                    } else {
                        try {
                            fFOutput.write(bf, 12, length - 12);
                        } catch (IOException e) {
                            e.printStackTrace();
                            writeFailed = true;
                        }
                    }
                    // Example with maxBytes 1,048,576: a total of 300,000 means the object ended
                    // inside this request, so the file is closed; a total of exactly 1,048,576
                    // leaves it open for the next partial request to append to.
                    if (u64TotalLength < maxBytes) {
                        log("CloseWriteFile");
                        closeStream(fFOutput);
                        fFOutput = null;
                    }
                    requestEndTime = SystemClock.elapsedRealtime();
                    continue;

                // The response ends the exchange; only a matching transaction id advances
                // params.transactionId, which keeps the next command numbered correctly.
                case 7:
                    log("Get response in start");
                    sResp.length = length;
                    sResp.type = cmdType;
                    sResp.responseCode = (char) readLittleEndian(bf, 8, 2);
                    sResp.transactionId = (int) readLittleEndian(bf, 10, 4);
                    if (sResp.transactionId == params.transactionId)
                        params.transactionId++;
                    else {
                        commandFailed = true;
                        log((new StringBuilder())
                                .append("TransactionID error:")
                                .append(params.transactionId).append(" ")
                                .append(sResp.transactionId).toString());
                    }
                    // A full chunk returns 1 only if checkResponseCode accepts the code; a chunk
                    // shorter than maxBytes, which marks the last piece, returns 2.
                    if (u64TotalLength >= maxBytes) {
                        if (checkResponseCode(sResp.responseCode))
                            rc = 1;
                    } else {
                        rc = 2;
                    }
                    // the answer is read to its end; a part that could not be written fails the download
                    if (writeFailed) {
                        commandFailed = true;
                        deletePartialObject(params.objectName, params.storePath);
                        rc = 0;
                    }
                    return rc;
            }
        }
    }

    /**
     * Reads the 4-byte length field into buf[0..3] and decodes it. A fresh DataInputStream per
     * call loses nothing because that class adds no buffering of its own. On an IO error
     * commandFailed is set and the value decoded from whatever buf already held is returned, so
     * callers check the flag as well as the length.
     */
    public int readPacketLength(byte[] buf, Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            in.readFully(buf, 0, 4);
        } catch (IOException e) {
            e.printStackTrace();
            commandFailed = true;
        }
        int length = (int) readLittleEndian(buf, 0, 4);
        log((new StringBuilder()).append("readLength : ").append(length)
                .toString());
        return length;
    }

    /**
     * Builds a value from i bytes at offset, least significant first; bytes 0x01,0x02,0x03,0x04
     * give 0x04030201. Masking with 255 stops negative bytes from sign-extending into higher bits,
     * and up to 8 bytes fit the long result.
     */
    public long readLittleEndian(byte[] bf, int offset, int i) {
        long result = 0;
        int j = 0;
        for (int k = 0; j < i; k += 8) {
            result |= ((long) bf[j + offset] & 255L) << k;
            j++;
        }

        return result;
    }

    public ControlInfo getStorageInfo(Socket socket, int storageID) {
        sendGetStorageInfoCmd(socket, storageID);
        return recvGetStorageInfo(socket);
    }

    /**
     * Opens a TCP connection and tunes it: a 1 MiB receive buffer for large data phases, and no
     * Nagle delay so short command packets leave at once. The first socket opened is stored as
     * params.socket1 and a later one as params.socket2, the socket recvEventPacket applies its
     * timeouts to. Returns null with commandFailed set on any failure.
     */
    public Socket connectSocket(String ip, int port) {
        Socket socket = null;
        // The cached command and live-view streams belong to the previous socket; clearing these
        // flags makes the next send and the next frame read wrap the new one.
        outOpened = false;
        inStreamOpened = false;
        try {
            socket = new Socket(ip, port);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            commandFailed = true;
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            commandFailed = true;
            return null;
        }
        try {
            socket.setReceiveBufferSize(0x100000);
            socket.setSendBufferSize(1024);
            socket.setTcpNoDelay(true);
            socket.setTrafficClass(8);
        } catch (SocketException e) {
            e.printStackTrace();
            commandFailed = true;
            return null;
        }

        log("PTPIP_Socket start");
        // Pauses 100 ms before checking isConnected, which only affects the log line.
        SystemClock.sleep(100);
        if (socket.isConnected())
            log("PTP IP socket ok");
        log("PTPIP_Socket end");
        // This class never clears socket1Open, so every connection after the first replaces
        // params.socket2.
        if (!params.socket1Open) {
            params.socket1Open = true;
            params.socket1 = socket;
        } else {
            params.socket2Open = true;
            params.socket2 = socket;
        }
        return socket;
    }

    /**
     * Logs the symbolic name of a response code for diagnosis; it has no effect on the outcome,
     * which checkResponseCode decides.
     */
    void logResponseCode(int code) {
        log("RESP CODE: ");
        switch (code) {
            case GENERAL_ERROR:
                log((new StringBuilder()).append(code).append(" ")
                        .append("GENERAL_ERROR").toString());
                break;

            case SESSION_NOT_OPEN:
                log((new StringBuilder()).append(code).append(" ")
                        .append("SESSION_NOT_OPEN").toString());
                break;

            case INVALID_TRANSACTION_ID:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INVALID_TRANSACTION_ID").toString());
                break;

            case OPERATION_NOT_SUPPORTED:
                log((new StringBuilder()).append(code).append(" ")
                        .append("OPERATION_NOT_SUPPORTED").toString());
                break;

            case PARAMETER_NOT_SUPPORTED:
                log((new StringBuilder()).append(code).append(" ")
                        .append("PARAMETER_NOT_SUPPORTED").toString());
                break;

            case INCOMPLETE_TRANSFER:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INCOMPLETE_TRANSFER").toString());
                break;

            case INVALID_STORAGE_ID:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INVALID_STORAGE_ID").toString());
                break;

            case INVALID_OBJECT_HANDLE:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INVALID_OBJECT_HANDLE").toString());
                break;

            case DEVICE_PROP_NOT_SUPPORTED:
                log((new StringBuilder()).append(code).append(" ")
                        .append("DEVICE_PROP_NOT_SUPPORTED").toString());
                break;

            case INVALIDE_OBJECT_FORMAT_CODE:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INVALIDE_OBJECT_FORMAT_CODE").toString());
                break;

            case STORE_FULL:
                log((new StringBuilder()).append(code).append(" ")
                        .append("STORE_FULL").toString());
                break;

            case OBJECT_WRITE_PROTECT:
                log((new StringBuilder()).append(code).append(" ")
                        .append("OBJECT_WRITE_PROTECT").toString());
                break;

            case STORE_READ_ONLY:
                log((new StringBuilder()).append(code).append(" ")
                        .append("STORE_READ_ONLY").toString());
                break;

            case ACCESS_DENIED:
                log((new StringBuilder()).append(code).append(" ")
                        .append("ACCESS_DENIED").toString());
                break;

            case NO_THUMBNAIL_PRESENT:
                log((new StringBuilder()).append(code).append(" ")
                        .append("NO_THUMBNAIL_PRESENT").toString());
                break;

            case PARTIAL_DELETION:
                log((new StringBuilder()).append(code).append(" ")
                        .append("PARTIAL_DELETION").toString());
                break;

            case STORE_NOT_AVAILABLE:
                log((new StringBuilder()).append(code).append(" ")
                        .append("STORE_NOT_AVAILABLE").toString());
                break;

            case SPECIFICATION_BY_FORMAT_UNSUPPORTED:
                log((new StringBuilder()).append(code).append(" ")
                        .append("SPECIFICATION_BY_FORMAT_UNSUPPORTED")
                        .toString());
                break;

            case NO_VALID_OBJECT_INFO:
                log((new StringBuilder()).append(code).append(" ")
                        .append("NO_VALID_OBJECT_INFO").toString());
                break;

            case DEVICE_BUSY:
                log((new StringBuilder()).append(code).append(" ")
                        .append("DEVICE_BUSY").toString());
                break;

            case INVALID_PARENT_OBJECT:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INVALID_PARENT_OBJECT").toString());
                break;

            case INVALID_DEVICE_PROP_FORMAT:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INVALID_DEVICE_PROP_FORMAT").toString());
                break;

            case INVALID_DEVICE_PROP_VALUE:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INVALID_DEVICE_PROP_VALUE").toString());
                break;

            case INVALID_PARAMETER:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INVALID_PARAMETER").toString());
                break;

            case SESSION_ALREADY_OPEN:
                log((new StringBuilder()).append(code).append(" ")
                        .append("SESSION_ALREADY_OPEN").toString());
                break;

            case SPECIFICATION_OF_DESTINATION_UNSUPPORTED:
                log((new StringBuilder()).append(code).append(" ")
                        .append("SPECIFICATION_OF_DESTINATION_UNSUPPORTED")
                        .toString());
                break;

            // Both success codes log the same name; checkResponseCode accepts both.
            case OK:
            case OK1:
                log((new StringBuilder()).append(code).append(" ").append("OK")
                        .toString());
                break;
            case 0xa002:
                log((new StringBuilder()).append(code).append(" ")
                        .append("OUT_OF_FOCUS").toString());
                break;
            case 0xa003:
                log((new StringBuilder()).append(code).append(" ")
                        .append("CHANGE_CAMERAMODE_FAILED").toString());
                break;
            case 0xa004:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INVALID_STATUS").toString());
                break;
            case 0xa00b:
                log((new StringBuilder()).append(code).append(" ")
                        .append("NOT_LIVE_VIEW").toString());
                break;
            case 0xa021:
                log((new StringBuilder()).append(code).append(" ")
                        .append("STORE_ERROR").toString());
                break;
            case 0xa022:
                log((new StringBuilder()).append(code).append(" ")
                        .append("STORE_UNFORMATED").toString());
                break;

            case 0xa801:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INVALID_OBJECT_PROP_CODE").toString());
                break;
            case 0xa802:
                log((new StringBuilder()).append(code).append(" ")
                        .append("INVALID_OBJECT_PROP_FORMAT").toString());
                break;
            default:
                log((new StringBuilder()).append(code).append(" ")
                        .append("UNKNOWN").toString());
                break;

        }
    }

    /**
     * Requests Wi-Fi once on the first pass, then polls every 100 ms with no upper bound until the
     * state reads enabled, so the calling thread blocks until then.
     */
    void waitForWifiEnabled(WifiManager wm) {
        for (int i = 0; wm.getWifiState() != WifiManager.WIFI_STATE_ENABLED; i++) {
            if (i == 0)
                wm.setWifiEnabled(true);
            SystemClock.sleep(100);
            log("wifi wait");
        }
    }

    /**
     * Serializes an operation request into params.commandBuffer: length at 0, packet type at 4,
     * the data-phase value at 8, the 2-byte opcode at 12, the transaction id at 14 and up to three
     * 4-byte parameters at 18, 22 and 26. A parameter is written only if the length reaches past
     * its offset, so a 22-byte packet carries param1 alone. The buffer is shared, so sends must
     * not overlap.
     */
    void sendCommandPacket(ImageInfo si, Socket socket) {
        writeInt32Le(params.commandBuffer, si.length);
        writeCmdType(params.commandBuffer, si.type);
        writeSessionId(params.commandBuffer, si.dataPhase);
        writeOpCode(params.commandBuffer, si.opCode);
        writeLongLe(params.commandBuffer, 14, 4, si.transactionId);
        if (si.length > 18)
            writeLongLe(params.commandBuffer, 18, 4, si.param1);
        if (si.length > 22)
            writeLongLe(params.commandBuffer, 22, 4, si.param2);
        if (si.length > 26)
            writeLongLe(params.commandBuffer, 26, 4, si.param3);
        try {
            // The output stream is wrapped once per connection and reused for every later command.
            if (!outOpened) {
                outStream = new DataOutputStream(socket.getOutputStream());
                outOpened = true;
            }
            outStream.write(params.commandBuffer, 0, si.length);
            outStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
            commandFailed = true;
        }
    }

    /**
     * Decodes the object-info data phase into params.objectInfo. Each fixed field is read only
     * when the payload reaches its last byte, so a short payload leaves later fields at their
     * previous values. The three trailing strings each start with a count byte of UTF-16
     * characters that includes a terminating null; fileNameLength is that count times two minus
     * two, the text bytes without the terminator.
     */
    void parseObjectInfo(DataBlock sEndData) {
        if (sEndData == null)
            return;
        if (sEndData.payload == null)
            return;
        params.objectInfoLength = sEndData.payload.length;
        if (sEndData.payload.length > 3)
            params.objectInfo.storageId = (int) readLittleEndian(
                    sEndData.payload, 0, 4);
        if (sEndData.payload.length > 5)
            params.objectInfo.objectFormat = (char) readLittleEndian(
                    sEndData.payload, 4, 2);
        if (sEndData.payload.length > 7)
            params.objectInfo.protectionStatus = (char) readLittleEndian(
                    sEndData.payload, 6, 2);
        if (sEndData.payload.length > 11)
            params.objectInfo.compressedSize = readLittleEndian(
                    sEndData.payload, 8, 4);
        if (sEndData.payload.length > 13)
            params.objectInfo.thumbFormat = (char) readLittleEndian(
                    sEndData.payload, 12, 2);
        if (sEndData.payload.length > 17)
            params.objectInfo.thumbCompressedSize = (int) readLittleEndian(
                    sEndData.payload, 14, 4);
        if (sEndData.payload.length > 21)
            params.objectInfo.thumbPixWidth = (int) readLittleEndian(
                    sEndData.payload, 18, 4);
        if (sEndData.payload.length > 25)
            params.objectInfo.thumbPixHeight = (int) readLittleEndian(
                    sEndData.payload, 22, 4);
        if (sEndData.payload.length > 29)
            params.objectInfo.imagePixWidth = (int) readLittleEndian(
                    sEndData.payload, 26, 4);
        if (sEndData.payload.length > 33)
            params.objectInfo.imagePixHeight = (int) readLittleEndian(
                    sEndData.payload, 30, 4);
        if (sEndData.payload.length > 37)
            params.objectInfo.imageBitDepth = (int) readLittleEndian(
                    sEndData.payload, 34, 4);
        if (sEndData.payload.length > 41)
            params.objectInfo.parentObject = (int) readLittleEndian(
                    sEndData.payload, 38, 4);
        if (sEndData.payload.length > 43)
            params.objectInfo.associationType = (char) readLittleEndian(
                    sEndData.payload, 42, 2);
        if (sEndData.payload.length > 47)
            params.objectInfo.associationDesc = (int) readLittleEndian(
                    sEndData.payload, 44, 4);
        if (sEndData.payload.length > 51)
            params.objectInfo.sequenceNumber = (int) readLittleEndian(
                    sEndData.payload, 48, 4);
        if (sEndData.payload.length > 52) {
            params.objectInfo.fileNameLength = sEndData.payload[52] * 2 - 2;
            log((new StringBuilder()).append("filenameLength:")
                    .append(params.objectInfo.fileNameLength).toString());
            if (params.objectInfo.fileNameLength > 0)
                if (sEndData.payload.length > 52 + params.objectInfo.fileNameLength)
                    try {
                        params.objectInfo.fileName = new String(sEndData.payload,
                                53, params.objectInfo.fileNameLength, "UTF-16LE");
                    } catch (UnsupportedEncodingException e) {
                        commandFailed = true;
                        e.printStackTrace();
                    }
        }
        // Position of the next string's count byte: 52 plus the text bytes, 2 for the skipped null
        // and 1 for the count byte. For a 7-character name the count is 8, the text is 14 bytes at
        // 53..66, the null sits at 67..68 and the capture date starts at 69; an empty name with
        // count 0 gives 52 - 2 + 3 = 53, the very next byte.
        int captureDateMark = 52 + params.objectInfo.fileNameLength + 2+1;
        if (sEndData.payload.length > captureDateMark) {
            params.objectInfo.captureDateLength = sEndData.payload[captureDateMark] * 2 - 2;
            log((new StringBuilder()).append("captureDateLength:")
                    .append(params.objectInfo.captureDateLength).toString());
            if (params.objectInfo.captureDateLength > 0)
                if (sEndData.payload.length > captureDateMark
                        + params.objectInfo.captureDateLength)
                    try {
                        params.objectInfo.captureDate = new String(
                                sEndData.payload, captureDateMark + 1,
                                params.objectInfo.captureDateLength, "UTF-16LE");
                    } catch (UnsupportedEncodingException e) {
                        commandFailed = true;
                        e.printStackTrace();
                    }
        }

        // Applies the same rule after the capture date to locate the modification date's count
        // byte.
        int modificationDateMark = captureDateMark
                + params.objectInfo.captureDateLength + 2 + 1;
        if (sEndData.payload.length > modificationDateMark) {
            params.objectInfo.modificationDateLength = sEndData.payload[modificationDateMark] * 2 - 2;
            log((new StringBuilder()).append("modificationDateLength:")
                    .append(params.objectInfo.modificationDateLength).toString());
            if (params.objectInfo.modificationDateLength > 0)
                if (sEndData.payload.length > modificationDateMark
                        + params.objectInfo.modificationDateLength)
                    try {
                        params.objectInfo.modificationDate = new String(sEndData.payload,
                                modificationDateMark + 1,
                                params.objectInfo.modificationDateLength, "UTF-16LE");
                    } catch (UnsupportedEncodingException e) {
                        commandFailed = true;
                        e.printStackTrace();
                    }
        }
        log((new StringBuilder()).append("storageID ")
                .append(params.objectInfo.storageId).toString());
        log((new StringBuilder()).append("objectFormat ")
                .append(params.objectInfo.objectFormat).toString());
        log((new StringBuilder()).append("protectionStatus ")
                .append(params.objectInfo.protectionStatus).toString());
        log((new StringBuilder()).append("objectCompressedSize ")
                .append(params.objectInfo.compressedSize).toString());
        log((new StringBuilder()).append(
                "thumsEndData.ucValueormat ")
                .append(params.objectInfo.thumbFormat).toString());
        log((new StringBuilder()).append("thumbCompressedSize ")
                .append(params.objectInfo.thumbCompressedSize).toString());
        log((new StringBuilder()).append("filename ")
                .append(params.objectInfo.fileName).toString());
        log((new StringBuilder()).append("height ")
                .append(params.objectInfo.imagePixHeight).toString());
        log((new StringBuilder()).append("width ")
                .append(params.objectInfo.imagePixWidth).toString());

    }

    /**
     * Builds a data packet: length, type and transaction id (written through writeSessionId at
     * offset 8) form a 12-byte header, followed by payloadLength payload bytes; si.length must be
     * at least payloadLength + 12.
     */
    void sendDataPacket(DataBlock si, Socket socket) {
        byte bf[] = new byte[si.length];
        for (int i = 0; i < si.length; i++)
            bf[i] = 0;
        writeInt32Le(bf, si.length);
        writeCmdType(bf, si.type);
        writeSessionId(bf, si.transactionId);
        copyBytes(bf, 12, (int) si.payloadLength, si.payload);
        try {
            // A new wrapper per send loses nothing because DataOutputStream passes bytes straight
            // to the socket stream, and flush pushes them out.
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write(bf, 0, si.length);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            commandFailed = true;
        }

    }

    /**
     * Builds the 20-byte start-data packet: length, type, transaction id, then the 8-byte total
     * length at offset 12 that announces how many data bytes follow.
     */
    void sendStartDataPacket(TimingInfo sInfo, Socket socket) {
        byte bf[] = new byte[sInfo.length];
        for (int i = 0; i < sInfo.length; i++)
            bf[i] = 0;
        writeInt32Le(bf, sInfo.length);
        writeCmdType(bf, sInfo.type);
        writeSessionId(bf, sInfo.transactionId);
        writeLongLe(bf, 12, 8, sInfo.totalLength);
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write(bf, 0, sInfo.length);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            commandFailed = true;
        }

    }

    /**
     * Closing a null stream is a no-op; a close failure sets commandFailed.
     */
    public void closeStream(FileOutputStream fos) {
        if (fos != null)
            try {
                fos.close();
                log("CloseWriteFile success!");
            } catch (IOException e) {
                commandFailed = true;
                e.printStackTrace();
            }
    }

    /**
     * Writes data bytes from offset; a null stream, as openWriteFile returns on failure, is
     * skipped without error.
     */
    public void writeStream(FileOutputStream fos, byte[] bf, int offset, int data) {
        if (fos != null)
            try {
                fos.write(bf, offset, data);
            } catch (IOException e) {
                commandFailed = true;
                e.printStackTrace();
            }
    }

    /**
     * Acts only while a partial download's file is open: it is closed, cleared, and path +
     * localName is deleted, so path needs its trailing separator. With no open file nothing is
     * deleted.
     */
    public void deletePartialObject(String localName, String path) {
        log((new StringBuilder()).append("DeletePartialObject:")
                .append(path).append(localName).toString());
        log((new StringBuilder()).append("Partialffoutput:").append(fFOutput).toString());
        if (fFOutput != null) {
            closeStream(fFOutput);
            fFOutput = null;
            File file = new File(path + localName);
            file.delete();
        }
    }

    /**
     * Fills params.commandInfo and sends it; the length is 18 plus 4 per parameter, so three
     * parameters give 30 bytes. The current params.transactionId is used but not advanced; only a
     * matching response increments it, so every command must have its reply read before the next
     * command is sent. Unused parameter slots keep earlier values, but the length keeps them off
     * the wire.
     */
    void sendCommand(Socket socket, char opCode, int dataPhase,
                     int nParams, long param1, long param2, long param3) {
        params.commandInfo.length = 18 + 0x4 * nParams;
        params.commandInfo.type = 6;
        params.commandInfo.dataPhase = dataPhase;
        params.commandInfo.opCode = opCode;
        params.commandInfo.transactionId = params.transactionId;
        log((new StringBuilder())
                .append("WifiParam.u32TransactionID:")
                .append(params.transactionId).toString());
        if (nParams >= 1)
            params.commandInfo.param1 = param1;
        if (nParams >= 2)
            params.commandInfo.param2 = param2;
        if (nParams >= 3)
            params.commandInfo.param3 = param3;
        sendCommandPacket(params.commandInfo, socket);
    }

    /**
     * Sends the three packets of a set-property request: the command with the property code as its
     * single parameter, a start-data packet announcing length bytes, and one end-data packet with
     * value in length little-endian bytes, for example 3 in 2 bytes as 0x03,0x00. The response is
     * read separately by recvSetPropResp.
     */
    void sendSetDevicePropInt(Socket socket, int property, int length, int value) {
        byte[] bytes = new byte[length];
        log("Set device prop value out start");
        sendCommand(socket, '\u1016', 2, 1, property, 0, 0);
        sendDataLength(socket, length);
        this.writeLongLe(bytes, 0, length, value);
        sendDataPacketBytes(socket, bytes, length);
        log("Set device prop value out finished");
    }

    /**
     * Variant with two command parameters, property and subProperty, whose data is the first
     * length bytes of the given array copied into a fresh buffer.
     */
    void sendSetDevicePropBytes(Socket socket,
                                   int property, int subProperty, int length, byte[] bytes) {
        byte[] bytes1 = new byte[length];
        log("Set device prop value out start1");
        sendCommand(socket, '\u1016', 2, 2, property, subProperty, 0);
        sendDataLength(socket, length);
        this.copyBytes(bytes1,0,length,bytes);
        sendDataPacketBytes(socket, bytes1, length);
        log("Set device prop value out finished1");
    }

    /**
     * Encodes str as a count-prefixed UTF-16LE string: length is expected to be 2n+1 for n
     * characters, giving a count byte of n and the characters at odd offsets. For "1024" the
     * length is 9, byte 0 holds 4 and the characters sit at 1, 3, 5 and 7; no terminating null is
     * sent.
     */
    void sendSetDevicePropString(Socket socket, int property, int length, String str) {
        byte[] bytes = new byte[length];
        log("Set device prop value out start");
        sendCommand(socket, '\u1016', 2, 1, property, 0, 0);
        sendDataLength(socket, length);
        bytes[0] = (byte) ((length - 1) / 2);
        for (int i = 0; i < (length - 1) / 2; i++)
            writeLongLe(bytes, i * 2 + 1, 2, str.charAt(i));

        sendDataPacketBytes(socket, bytes, length);
        log("Set device prop value out finished");
    }

    /**
     * Sends handle, offset and maxBytes as the three command parameters, whose answer
     * recvPartialObjectToJpg reads; each goes out in 4 bytes, so only the low 32 bits of offset
     * are sent.
     */
    void sendGetPartialObjectCmd(Socket socket, int handle, long offset, int maxBytes) {
        log("Get partial object out start");
        sendCommand(socket, '\u101b', 1, 3, handle, offset, maxBytes);
        log("Get partial object out finished");
    }

    /**
     * Announces the coming data phase as a type 9 packet carrying the same transaction id as the
     * command it belongs to.
     */
    void sendDataLength(Socket socket, long value) {
        TimingInfo sInfo = new TimingInfo();
        sInfo.length = 20;
        sInfo.type = 9;
        sInfo.transactionId = params.transactionId;
        sInfo.totalLength = value;
        log((new StringBuilder())
                .append("WifiParam.u32TransactionID:")
                .append(params.transactionId).toString());
        sendStartDataPacket(sInfo, socket);
    }

    /**
     * Sends the whole value as a single type 12 end-data packet, 12 header bytes plus length
     * payload bytes, with no intermediate data packets.
     */
    void sendDataPacketBytes(Socket socket, byte bytes[], int length) {
        DataBlock sInfo = new DataBlock();
        sInfo.length = length + 12;
        sInfo.type = 12;
        sInfo.transactionId = params.transactionId;
        sInfo.payloadLength = length;
        sInfo.payload = new byte[(int) sInfo.payloadLength];
        for (int i = 0; i < length; i++)
            sInfo.payload[i] = bytes[i];
        log((new StringBuilder())
                .append("WifiParam.u32TransactionID:")
                .append(params.transactionId).toString());
        sendDataPacket(sInfo, socket);

    }

    public void writeInt32Le(byte bytes[], int length) {
        writeLongLe(bytes, 0, 4, length);
    }

    /**
     * Stores the low length bytes of value at offset, least significant first; 0x1234 in 2 bytes
     * becomes 0x34,0x12, and higher bytes are dropped, so 70,000 (0x11170) in 2 bytes becomes
     * 0x70,0x11.
     */
    public void writeLongLe(byte bytes[], int offset, int length, long value) {


        for (int i = 0, j = 0; i < length; j += 8) {
            bytes[i + offset] = (byte) ((value >> j) & 255L);
            i++;
        }

    }

    /**
     * Copies src[0..length) to dst starting at offset; both arrays must be large enough or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public void copyBytes(byte[] dst, int offset, int length,
                          byte[] src) {
        for (int i = 0; i < length; i++)
            dst[i + offset] = src[i];

    }

    /**
     * Joins byte pairs into UTF-16LE characters, low byte first, so 0x41,0x00 becomes 'A'; it
     * stops after nameLength bytes or when tmp is full, whichever comes first, leaving the rest of
     * tmp untouched.
     */
    public void unpackChars(byte[] bytes, int offset, int nameLength,
                            char tmp[]) {
        for (int i = 0; i < nameLength && i / 2 < tmp.length; i += 2) {
            tmp[i / 2] = 0;
            tmp[i / 2] |= 255 & bytes[i + offset] << 0 & 255;
            tmp[i / 2] |= 65280 & (bytes[i + 1 + offset] << 8) & 65280;
        }
    }

    /**
     * Reads the rest of a packet whose 8 header bytes (length and type) are already in buf;
     * payloadLength is the whole packet length, so a 14-byte response reads 6 bytes into
     * buf[8..13]. An IO error sets commandFailed and leaves buf partly filled.
     */
    public void readPayload(byte buf[], int payloadLength, Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            in.readFully(buf, 8, payloadLength - 8);
        } catch (IOException e) {
            e.printStackTrace();
            commandFailed = true;
        }
    }

    /**
     * Fills the 16-byte identifier slot at offset 8 with up to 16 characters of sessionName, one
     * byte each; sendInitCmdReq uses it when params.guid is null.
     */
    public void writeNameField(byte buf[], String sessionName) {
        int nameSize = 16;
        int nameLength = sessionName.length();
        if (nameLength <= 16)
            nameSize = nameLength;
        for (int i = 0; i < nameSize; i++)
            buf[i + 4 + 4] = (byte) sessionName.charAt(i);

    }

    /**
     * Copies up to 16 identifier bytes into the slot at offset 8; a shorter array leaves the
     * remaining bytes as they were, which is zero in the freshly cleared init request.
     */
    public void writeGuid(byte bytes[], byte guid[]) {
        int size = 16;
        int length = guid.length;
        if (length <= 16)
            size = length;
        for (int i = 0; i < size; i++)
            bytes[i + 4 + 4] = guid[i];
    }

    /**
     * Resets all four status flags and then judges code: OK and OK1 pass; STORE_FULL, DEVICE_BUSY
     * and NO_THUMBNAIL_PRESENT also return true but raise memoryFull or deviceBusy, so callers
     * that care must read those flags; every other code returns false with responseError set.
     * commandFailed is always false on return.
     */
    public boolean checkResponseCode(char code) {
        boolean result = true;
        commandFailed = false;
        memoryFull = false;
        deviceBusy = false;
        responseError = false;
        logResponseCode(code);
        if (code == OK) {
            log("resp ok");
        } else if (code == OK1) {
            log("resp ok");
        } else if (code == STORE_FULL) {
            log("resp memory full");
            memoryFull = true;
        } else if (code == DEVICE_BUSY) {
            log("resp DEVICE_BUSY");
            deviceBusy = true;
        } else if (code == NO_THUMBNAIL_PRESENT) {
            log("resp NO_THUMBNAIL");
            deviceBusy = true;
        } else {
            log("resp error! ");
            responseError = true;
            result = false;
        }
        return result;
    }

    /**
     * Builds an open-network configuration for the scanned access point, but reuses the saved
     * configuration whose quoted SSID matches ssid, ignoring case, when one exists. The chosen id
     * is then enabled with the flag that asks the system to connect to it and disable the others;
     * addNetwork returns -1 when it fails, and enabling -1 returns false.
     */
    public boolean connectToNetwork(WifiManager wm, ScanResult scanResult,
            List<WifiConfiguration> wifiConfigurationList, String ssid) {
        boolean exist = false;
        int id = 0;
        WifiConfiguration wc = new WifiConfiguration();
        wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
        wc.BSSID = scanResult.BSSID;
        // WifiConfiguration expects a plain-text SSID wrapped in double quotes.
        wc.SSID = "\"" + scanResult.SSID + "\"";
        wc.hiddenSSID = false;
        wc.status = WifiConfiguration.Status.ENABLED;
        wc.preSharedKey = null;

        Iterator<WifiConfiguration> iterator = wifiConfigurationList
                .iterator();

        while (iterator.hasNext()) {
            WifiConfiguration configuration = iterator.next();
            if (configuration.SSID.equalsIgnoreCase("\"" + ssid + "\"")) {
                exist = true;
                id = configuration.networkId;
                log("2");
                break;
            }
        }

        if (!exist)
            id = wm.addNetwork(wc);

        return wm.enableNetwork(id, true);
    }

    /**
     * Waits for Wi-Fi to be on, then starts a scan; because startScan only begins an asynchronous
     * scan, getScanResults may return the results of an earlier one. Matching is case-insensitive
     * on the unquoted SSID.
     */
    public boolean scanForSsid(WifiManager wm, String ssid) {
        waitForWifiEnabled(wm);
        SystemClock.sleep(100L);
        wm.startScan();
        List<ScanResult> scanResults = wm.getScanResults();
        if (scanResults != null) {
            for (ScanResult sr : scanResults) {
                if (sr.SSID.equalsIgnoreCase(ssid))
                    return true;
            }
        }
        return false;
    }

    /**
     * First exchange of a connection, on the command socket: sends the init command request and
     * reads the ack, which stores params.connectionNumber; initEventReqResult sends that number,
     * so it must run after this call.
     */
    public boolean initCommand(Socket socket) {
        sendInitCmdReq(socket);
        return initCmdAck(socket);
    }

    /**
     * sendZoomControlCmd sends teleSteps as the first command parameter and wideSteps as the
     * second, the reverse of this method's argument order.
     */
    public boolean setCommandZoom(Socket socket, int wideSteps,
                                           int teleSteps) {

        sendZoomControlCmd(socket, wideSteps, teleSteps);
        return recvZoomControlResp(socket);
    }

    /**
     * The thumbnail reply arrives as a single data phase held in memory and is then written to
     * path + fileName.
     */
    public boolean getThumbnail(Socket socket, int handle,String fileName, String path) {
        sendGetThumbCmd(socket, handle);
        return getThumbFile(socket, fileName, path);
    }

    /**
     * One live-view cycle: send the frame request, read the frame into encodedFrame and record the
     * round trip in params.frameDuration. frameEndTime keeps only the low 32 bits of the
     * elapsed-realtime clock.
     */
    public boolean getPreviewFrame(Socket socket, EncodedFrame encodedFrame) {
        requestStartTime = SystemClock.elapsedRealtime();
        log((new StringBuilder())
                .append("WIFI startGetPreviewFrameRequest:")
                .append(requestStartTime).toString());

            sendGetPreviewFrameCmd(socket);
            log("WIFI send Request complete");
            frameOk = recvPreviewFrame(socket, encodedFrame);
            requestEndTime = SystemClock.elapsedRealtime();
            params.frameDuration = (int) (requestEndTime - requestStartTime);
            params.frameEndTime = (int) requestEndTime;
            // Keeps the preview at no more than one frame every 33 ms.
            frameDelay = 33L - (requestEndTime - requestStartTime);
            // Example: a request that took 20 ms sleeps 13 ms, while one that took 40 ms gives a
            // negative delay and does not sleep. An interrupted sleep is only printed.
            if (frameDelay > 0L)
                try {
                    Thread.sleep(frameDelay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
        return frameOk;
    }

    /**
     * Packs the settings into a 104-byte (0x68) little-endian block at fixed offsets and sends it
     * as property 0xda01 with segmentIndex as the second command parameter. Bytes never written,
     * 0x35..0x37 and 0x4b, stay zero; dateStamp supplies exactly 11 bytes at 0x40 and must hold at
     * least that many. Returns recvSetPropResp's verdict.
     */
    public boolean setCaptureSettings(Socket socket, CaptureSettings data,int segmentIndex) {
        byte[] bytes = new byte[104];
        writeLongLe(bytes,0,1,data.latitudeRef[0]);
        writeLongLe(bytes,1,1,data.latitudeRef[1]);
        writeLongLe(bytes,0x2,1,data.longitudeRef[0]);
        writeLongLe(bytes,0x3,1,data.longitudeRef[1]);
        writeLongLe(bytes,0x4,4,data.latitudeDegrees);
        writeLongLe(bytes,0x8,4,data.latitudeDegreesDenominator);
        writeLongLe(bytes,0xc,4,data.latitudeMinutes);
        writeLongLe(bytes,0x10,4,data.latitudeMinutesDenominator);
        writeLongLe(bytes,0x14,4,data.latitudeSeconds);
        writeLongLe(bytes,0x18,4,data.latitudeSecondsDenominator);
        writeLongLe(bytes,0x1c,4,data.longitudeDegrees);
        writeLongLe(bytes,0x20,4,data.longitudeDegreesDenominator);
        writeLongLe(bytes,0x24,4,data.longitudeMinutes);
        writeLongLe(bytes,0x28,4,data.longitudeMinutesDenominator);
        writeLongLe(bytes,0x2c,4,data.longitudeSeconds);
        writeLongLe(bytes,0x30,4,data.longitudeSecondsDenominator);
        writeLongLe(bytes,0x34,1,data.altitudeRef);
        writeLongLe(bytes,0x38,4,data.altitudeNumerator);
        writeLongLe(bytes,0x3c,4,data.altitudeDenominator);
        copyBytes(bytes,0x40,11,data.dateStamp);
        writeLongLe(bytes,0x4c,4,data.hour);
        writeLongLe(bytes,0x50,4,data.hourDenominator);
        writeLongLe(bytes,0x54,4,data.minute);
        writeLongLe(bytes,0x58,4,data.minuteDenominator);
        writeLongLe(bytes,0x5c,4,data.second);
        writeLongLe(bytes,0x60,4,data.secondDenominator);
        writeLongLe(bytes,0x64,4,data.segment);
        sendSetDevicePropBytes(socket, 0xda01, segmentIndex, 0x68, bytes);
        return recvSetPropResp(socket);
    }

    /**
     * Reads the reply to a command that may return data. A type 7 packet first means there was no
     * data phase; a type 9 start-data packet is followed by exactly one more packet, whose bytes
     * after its 12-byte header become sEndData.payload, and then by the response. Any other first
     * type returns false. A matching response id advances params.transactionId, params.endDataOk
     * records whether data arrived, and the result is checkResponseCode's verdict.
     */
    boolean recvEndDataPacket(Socket socket, DataBlock sEndData) {
        log("RecvEndDataPacket in start");
        TimingInfo sStartData = new TimingInfo();
        ImageBuffer sResp = new ImageBuffer();
        byte buf4[] = new byte[4];
        params.endDataOk = false;
        int length = readPacketLength(buf4, socket);
        // A zero length returns false without setting commandFailed; callers such as
        // getDevicePropValue set the flag themselves on a false return.
        if (length == 0)
            return false;
        // The buffer is sized to the packet so readPayload can fill it to the end; recvCmdType
        // flags packets shorter than 8 bytes.
        byte bf[] = new byte[length];
        int cmdType = recvCmdType(bf, socket);
        readPayload(bf, length, socket);
        switch (cmdType) {
            case 7:
                break;
            case 9:
                int endDataType;
                sStartData.length = length;
                sStartData.type = cmdType;
                sStartData.transactionId = (int) readLittleEndian(bf, 8, 4);
                // The start-data total length is read in full as 8 bytes here, and only logged.
                sStartData.totalLength = readLittleEndian(bf, 12, 8);
                log((new StringBuilder())
                        .append("sStartData.u64TotalDataLength:")
                        .append(sStartData.totalLength).toString());
                log("data phase1 in finished");
                int endDataLength = readPacketLength(bf, socket);
                if (endDataLength == 0)
                    return false;
                if (commandFailed)
                    return false;
                byte[] endDataBuf = new byte[endDataLength];
                endDataType = recvCmdType(endDataBuf, socket);
                if (commandFailed)
                    return false;
                readPayload(endDataBuf, endDataLength, socket);
                if (commandFailed)
                    return false;
                sEndData.length = endDataLength;
                sEndData.type = endDataType;
                sEndData.transactionId = (int) readLittleEndian(endDataBuf, 8, 4);
                // Example: a 16-byte end-data packet leaves a 4-byte payload, taken from bytes
                // 12..15.
                sEndData.payloadLength = endDataLength - 12;
                sEndData.payload = new byte[endDataLength - 12];
                sEndData.payload = Arrays.copyOfRange(endDataBuf, 12, endDataLength);
                log("data phase2 in finished");
                // The response that follows is read into a fresh buffer sized to its own length;
                // its code sits at offset 8 and its transaction id at 10.
                length = readPacketLength(endDataBuf, socket);
                if (length == 0)
                    return false;
                if (commandFailed)
                    return false;
                bf = new byte[length];
                cmdType = recvCmdType(bf, socket);
                if (commandFailed)
                    return false;
                readPayload(bf, length, socket);
                if (commandFailed)
                    return false;
                fEndDataOK = true;
                break;
            default:
                return false;
        }
        log("response in start");
        sResp.length = length;
        sResp.type = cmdType;
        sResp.responseCode = (char) readLittleEndian(bf, 8, 2);
        sResp.transactionId = (int) readLittleEndian(bf, 10, 4);
        if (sResp.transactionId == params.transactionId)
            params.transactionId++;
        else {
            commandFailed = true;
            log((new StringBuilder()).append("TransactionID error:")
                    .append(params.transactionId).append(" ")
                    .append(sResp.transactionId).toString());
        }
        if (fEndDataOK)
            params.endDataOk = true;
        else
            params.endDataOk = false;
        fEndDataOK = false;
        return checkResponseCode(sResp.responseCode);
    }

    /**
     * Same packet sequence as recvEndDataPacket, but the caller supplies sResp and gets back the
     * response parameters, every byte after offset 14. A 26-byte response, for example, yields 12
     * parameter bytes, three 4-byte values.
     */
    boolean recvEndDataPacketWithResp(Socket socket, DataBlock sEndData,
                                           ImageBuffer sResp) {
        log("RecvEndDataPacket in start");
        TimingInfo sStartData = new TimingInfo();
        byte buf4[] = new byte[4];
        params.endDataOk = false;
        int length = readPacketLength(buf4, socket);
        if (length == 0)
            return false;
        byte bf[] = new byte[length];
        int cmdType = recvCmdType(bf, socket);
        readPayload(bf, length, socket);
        switch (cmdType) {
            case 7:
                break;
            case 9:
                int endDataType;
                sStartData.length = length;
                sStartData.type = cmdType;
                sStartData.transactionId = (int) readLittleEndian(bf, 8, 4);
                sStartData.totalLength = readLittleEndian(bf, 12, 8);
                log((new StringBuilder())
                        .append("sStartData.u64TotalDataLength:")
                        .append(sStartData.totalLength).toString());
                log("data phase1 in finished");
                int endDataLength = readPacketLength(bf, socket);
                if (endDataLength == 0)
                    return false;
                if (commandFailed)
                    return false;
                byte[] endDataBuf = new byte[endDataLength];
                endDataType = recvCmdType(endDataBuf, socket);
                if (commandFailed)
                    return false;
                readPayload(endDataBuf, endDataLength, socket);
                if (commandFailed)
                    return false;
                sEndData.length = endDataLength;
                sEndData.type = endDataType;
                sEndData.transactionId = (int) readLittleEndian(endDataBuf, 8, 4);
                sEndData.payloadLength = endDataLength - 12;
                sEndData.payload = new byte[endDataLength - 12];
                sEndData.payload = Arrays.copyOfRange(endDataBuf, 12, endDataLength);
                log("data phase2 in finished");
                length = readPacketLength(endDataBuf, socket);
                if (length == 0)
                    return false;
                if (commandFailed)
                    return false;
                bf = new byte[length];
                cmdType = recvCmdType(bf, socket);
                if (commandFailed)
                    return false;
                readPayload(bf, length, socket);
                if (commandFailed)
                    return false;
                fEndDataOK = true;
                break;
            default:
                return false;
        }
        log("response in start");
        sResp.length = length;
        sResp.type = cmdType;
        sResp.responseCode = (char) readLittleEndian(bf, 8, 2);
        sResp.transactionId = (int) readLittleEndian(bf, 10, 4);
        sResp.parameters = new byte[length - 14];
        sResp.parameters = Arrays.copyOfRange(bf, 14, length);
        if (sResp.transactionId == params.transactionId)
            params.transactionId++;
        else {
            commandFailed = true;
            log((new StringBuilder()).append("TransactionID error:")
                    .append(params.transactionId).append(" ")
                    .append(sResp.transactionId).toString());
        }
        if (fEndDataOK)
            params.endDataOk = true;
        else
            params.endDataOk = false;
        fEndDataOK = false;
        return checkResponseCode(sResp.responseCode);
    }

    /**
     * The date string is sent as n UTF-16 characters behind a count byte, length 2n+1. The result
     * depends on commandFailed alone; the verdict on the response code is left in responseError,
     * memoryFull and deviceBusy.
     */
    boolean setDscDateTime(Socket socket, String dateTime) throws IOException {
        boolean result = false;
        sendSetDevicePropString(socket, 0x5011, dateTime.length() * 2 + 1, dateTime);
        if (!commandFailed) {
            recvSetPropResp(socket);
            if (!commandFailed)
                result = true;
        }
        return result;
    }

    /**
     * Creates params.thumbPath if missing and writes the received data phase in one piece to path
     * + fileName. When the reply carries no payload, true is still returned and no file is
     * written.
     */
    boolean getThumbFile(Socket socket, String fileName, String path) {
        boolean result;
        result = true;
        log("Get thumb in start");

        File file = new File(params.thumbPath);
        if (!file.exists())
            file.mkdirs();

        FileOutputStream fFOutput = null;
        DataBlock sEndData = new DataBlock();
        if (recvEndDataPacket(socket, sEndData)) {
            if (sEndData.payload != null) {
                fFOutput = openWriteFile(fileName, path);
                writeStream(fFOutput, sEndData.payload, 0,
                        (int) sEndData.payloadLength);
                closeStream(fFOutput);
            }
        } else {
            commandFailed = true;
            result = false;
        }
        return result;
    }

    public int getPropInt55844(Socket socket) {
        return getPropValue(socket, 55844);
    }

    public int getPropInt55845(Socket socket) {
        return getPropValue(socket, 55845);
    }

    public int getPropInt55846(Socket socket) {
        return getPropValue(socket, 55846);
    }

    public int getPropInt55848(Socket socket) {
        return getPropValue(socket, 55848);
    }

    public int getPropInt55849(Socket socket) {
        return getPropValue(socket, 55849);
    }

    public int getPropInt55851(Socket socket) {
        return getPropValue(socket, 55851);
    }

    public int getPropInt55857(Socket socket) {
        return getPropValue(socket, 55857);
    }

    public int getPropInt55858(Socket socket) {
        return getPropValue(socket, 55858);
    }

    public int getPropInt55859(Socket socket) {
        return getPropValue(socket, 55859);
    }

    public int getPropInt20491(Socket socket) {
        return getPropValue(socket, 20491);
    }

    public long getPropLong20488(Socket socket) {
        return getPropValue(socket, 0x5008);
    }

    public int getPropInt55825(Socket socket) {
        return getPropValue(socket, 55825);
    }

    public int getPropInt55841(Socket socket) {
        return getPropValue(socket, 55841);
    }

    public int getPropInt55860(Socket socket) {
        return getPropValue(socket, 55860);
    }

    public int getPropInt55861(Socket socket) {
        return getPropValue(socket, 55861);
    }

    /**
     * Requests the date-time property and decodes its count-prefixed UTF-16LE string: the first
     * payload byte is the character count, unpackChars fills up to 16 characters from byte 1, and
     * the first count characters are joined. Returns null with commandFailed set when the reply
     * fails.
     */
    String getDscDateTime(Socket socket) {
        String dscDateTime = "";
        char tmp[] = new char[0x10];
        sendGetDevicePropCmd(socket, 0x5011);
        log("GetDSCDateTime in start");
        DataBlock sEndData = new DataBlock();
        if (recvEndDataPacket(socket, sEndData)) {
            int unicodeLength = (int) readLittleEndian(sEndData.payload,
                    0, 1);
            unpackChars(sEndData.payload, 1, sEndData.payload.length - 1,
                    tmp);
            // The size mismatch is only logged; decoding continues regardless.
            if (sEndData.payload.length <= unicodeLength * 2)
                log("GetDSCDateTime data size wrong!!");
            for (int i = 0; i < unicodeLength; i++)
                dscDateTime = dscDateTime + tmp[i];

            log((new StringBuilder()).append("tmp: ").append(dscDateTime)
                    .toString());
        } else {
            commandFailed = true;
            return null;
        }
        return dscDateTime;
    }

    /**
     * Same string decoding as getDscDateTime for the image-size property, with room for 9
     * characters.
     */
    String getImageSize(Socket socket) {
        String imageSize = "";
        char tmp[] = new char[9];
        sendGetDevicePropCmd(socket, 20483);
        log("GetImageSize in start");
        DataBlock sEndData = new DataBlock();
        if (recvEndDataPacket(socket, sEndData)) {
            int unicodeLength = (int) readLittleEndian(sEndData.payload,
                    0, 1);
            log((new StringBuilder()).append("unicodeLength:")
                    .append(unicodeLength).toString());
            unpackChars(sEndData.payload, 1, sEndData.payload.length - 1,
                    tmp);
            if (sEndData.payload.length <= unicodeLength * 2)
                log("GetImageSize data size wrong!!");
            // a nine-character size with its terminating null fills tmp without the null
            for (int i = 0; i < unicodeLength && i < tmp.length; i++)
                imageSize = imageSize + tmp[i];

            log((new StringBuilder()).append("tmp:").append(imageSize)
                    .toString());
        } else {
            commandFailed = true;
            return null;
        }
        return imageSize;
    }

    /**
     * The payload is a handle array: a 4-byte count, then each handle in 4 bytes, so a count of 2
     * puts handles at offsets 4 and 8. They go to params.dirHandles; a failed reply returns 0
     * without setting commandFailed and leaves the previous array in place.
     */
    int recvDirHandles(Socket socket) {
        log("get object root handles in start");
        int result = 0;
        DataBlock sEndData = new DataBlock();
        if (recvEndDataPacket(socket, sEndData)) {
            result = (int) readLittleEndian(sEndData.payload, 0, 4);
            params.dirHandles = new int[result];
            log((new StringBuilder()).append("numOfHandles : ")
                    .append(result).toString());
            for (int i = 0; i < result; i++) {
                params.dirHandles[i] = (int) readLittleEndian(
                        sEndData.payload, (i + 1) * 4, 4);
                log((new StringBuilder()).append("handles[").append(i)
                        .append("]: ").append(params.dirHandles[i])
                        .toString());
            }

        } else {
            return 0;
        }
        return result;
    }

    /**
     * Same array layout as recvDirHandles, stored in params.objectHandles for getObjectHandles.
     */
    int recvObjectHandles(Socket socket) {
        log("0x1007-get object handles in start");
        int result = 0;
        DataBlock sEndData = new DataBlock();
        if (recvEndDataPacket(socket, sEndData)) {
            result = (int) readLittleEndian(sEndData.payload, 0, 4);
            params.objectHandles = new int[result];

            log((new StringBuilder()).append("numOfHandles : ")
                    .append(result).toString());
            for (int i = 0; i < result; i++) {
                params.objectHandles[i] = (int) readLittleEndian(
                        sEndData.payload, (i + 1) * 4, 4);
                log((new StringBuilder()).append("handles[").append(i)
                        .append("]: ").append(params.objectHandles[i])
                        .toString());
            }

        } else {
            return 0;
        }
        return result;
    }

    /**
     * The count arrives in the response itself rather than a data phase, as the first response
     * parameter at offset 14 after the code and transaction id. Returns 0 with commandFailed set
     * on a zero length, a non-response packet or a rejected code.
     */
    int getNumOfObjects(Socket socket) {
        log("SendNumOfObject in start");
        ImageBuffer sResp = new ImageBuffer();
        byte buf4[] = new byte[4];
        int result = 0;
        sResp.length = readPacketLength(buf4, socket);
        if (sResp.length == 0) {
            commandFailed = true;
            return 0;
        }
        byte[] bf = new byte[sResp.length];
        sResp.type = recvCmdType(bf, socket);
        readPayload(bf, sResp.length, socket);
        sResp.responseCode = (char) readLittleEndian(bf, 8, 2);
        sResp.transactionId = (int) readLittleEndian(bf, 10, 4);
        if (sResp.transactionId == params.transactionId)
            params.transactionId++;
        else {
            commandFailed = true;
            log((new StringBuilder()).append("TransactionID error:")
                    .append(params.transactionId).append(" ")
                    .append(sResp.transactionId).toString());
        }
        if (sResp.type != 7)
            commandFailed = true;
        else if (checkResponseCode(sResp.responseCode))
            result = (int) readLittleEndian(bf, 14, 4);
        else
            commandFailed = true;
        return result;
    }

    /**
     * Reads one response packet. commandFailed must be clear on entry for anything beyond the
     * length to be read. The transaction id is checked before the type and code, and only a match
     * advances params.transactionId; after that a type other than 7 fails, and a response packet
     * returns checkResponseCode's verdict.
     */
    public boolean recvResponse(Socket socket) {
        boolean result = false;
        ImageBuffer sResp = new ImageBuffer();
        byte buf4[] = new byte[4];
        sResp.length = readPacketLength(buf4, socket);
        if (!commandFailed) {
            if (sResp.length == 0) {
                commandFailed = true;
                return false;
            }
            byte[] bf = new byte[sResp.length];
            sResp.type = recvCmdType(bf, socket);
            if (commandFailed)
                return false;
            readPayload(bf, sResp.length, socket);
            if (commandFailed)
                return false;
            sResp.responseCode = (char) readLittleEndian(bf, 8, 2);
            sResp.transactionId = (int) readLittleEndian(bf, 10, 4);
            if (sResp.transactionId == params.transactionId) {
                params.transactionId++;
                if (sResp.type == 7)
                    result = checkResponseCode(sResp.responseCode);
                else
                    commandFailed = true;
            } else {
                commandFailed = true;
                log((new StringBuilder()).append("TransactionID error:")
                        .append(params.transactionId).append(" ")
                        .append(sResp.transactionId).toString());
            }
        }
        return result;
    }

    void sendInitiateCaptureRecInMediaCmd(Socket socket) {
        log("InitiateCaptureRecInMedia cmd out start");
        sendCommand(socket, '\u9201', 1, 0, 0L, 0L, 0);
        log("InitiateCaptureRecInMedia cmd out finished");
    }

    boolean recvInitiateCaptureAck(Socket socket) {
        log("InitiateCaptureRecInMedia cmd response in start");
        return recvResponse(socket);
    }

    void sendTerminateRecord(Socket socket) {
        log("SendTerminateRecordRecInMedia cmd out start");
        sendCommand(socket, '\u9b12', 1, 0, 0L, 0L, 0);
        log("InitiateCaptureRecInMedia cmd out finished");
    }

    boolean recvTerminateRecordResp(Socket socket) {
        log("RecvTerminateRecordRecInMedia cmd response in start");
        return recvResponse(socket);
    }

    void sendInitiateRecord(Socket socket) {
        log("SendInitiateRecordRecInMedia cmd out start");
        sendCommand(socket, '\u9b11', 1, 0, 0L, 0L, 0);
        log("SendInitiateRecordRecInMedia cmd out finished");
    }

    boolean recvInitiateRecordResp(Socket socket) {
        log("RecvInitiateRecordRecInMedia cmd response in start");
        return recvResponse(socket);
    }

    /**
     * Polls for one event packet. The length read uses a 100 ms timeout, so with no event pending
     * the read times out and null returns without setting commandFailed; the rest of the packet
     * gets 2000 ms. bf holds the packet from its type field on: type at 0, the 2-byte event code
     * at 4, the transaction id at 6 and the first parameter at 10. The timeouts are applied to
     * params.socket2, so socket should be that socket for them to take effect.
     */
    public Size recvEventPacket(Socket socket) {
        InputStream is = null;
        try {
            is = socket.getInputStream();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        try {
            byte lengthBytes[] = new byte[4];
            params.socket2.setSoTimeout(100);
            is.read(lengthBytes, 0, 4);
            if (lengthBytes != null && lengthBytes.length >= 4) {
                int packetLength = (int) readLittleEndian(lengthBytes, 0, 4);
                log((new StringBuilder())
                        .append("Event packetLength:")
                        .append(packetLength).toString());
                // A length under 4 cannot even cover its own field and is treated as a broken
                // stream.
                if (packetLength < 4) {
                    commandFailed = true;
                    return null;
                }
                params.socket2.setSoTimeout(2000);
                byte[] bf = new byte[packetLength];
                is.read(bf, 0, packetLength - 4);
                int packetType = (int) readLittleEndian(bf, 0, 4);
                int eventCode = (int) readLittleEndian(bf, 4, 2);
                int transactionID = (int) readLittleEndian(bf, 6, 4);
                int byteCount = 10;
                log((new StringBuilder())
                        .append("packetLength:")
                        .append(packetLength)
                        .append(" packetType:")
                        .append(packetType)
                        .append(" eventType:")
                        .append(eventCode)
                        .append(" transactionID:")
                        .append(transactionID)
                        .append(" byteCount:")
                        .append(byteCount).toString());
                Size event = new Size();
                event.code = eventCode;
                // Codes not listed here return an event holding only the code.
                switch (eventCode) {
                    case 0x4002:
                        event.parameter = (int) readLittleEndian(bf, 10, 4);
                        log((new StringBuilder())
                                .append("PTPIP_Event_ObjectAdded handler:")
                                .append(event.parameter).toString());
                        break;

                    case 0x400d:
                        log("PTPIP_Event_CaptureComplete!!");
                        break;

                    case 51714:
                        event.parameter = (int) readLittleEndian(bf, 10, 4);
                        log((new StringBuilder())
                                .append("PTPIP_Event_FlashCoverStatusChange :")
                                .append(event.parameter).toString());
                        break;
                    case 51715:
                        event.parameter = (int) readLittleEndian(bf, 10, 4);
                        log((new StringBuilder())
                                .append("PTPIP_Event_DSCAllowConnect:")
                                .append(event.parameter).toString());
                        break;
                }
                return event;
            }
            log((new StringBuilder()).append("unknow bf.length < 4...bf:")
                    .append(lengthBytes).toString());
            commandFailed = true;
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the first 2 payload bytes as the capability value, or -1 with commandFailed set when
     * the reply fails.
     */
    public int getRecordingCapability(Socket socket) {
        sendGetRecordingCapability(socket);
        DataBlock sEndData = recvGetRecordingCapability(socket);
        int result;
        if (sEndData != null) {
            result = (int) readLittleEndian(sEndData.payload, 0, 2);
        } else {
            commandFailed = true;
            result = -1;
        }
        return result;
    }

    void sendGetRecordingCapability(Socket socket) {
        log("SendGetRecordingCapability start");
        sendCommand(socket, '\u9022', 1, 0, 0L, 0L, 0);
        log("SendGetRecordingCapability finished");
    }

    DataBlock recvGetRecordingCapability(Socket socket) {
        log("RecvGetRecordingCapability start");
        DataBlock sEndData = new DataBlock();
        if (!recvEndDataPacket(socket, sEndData)) {
            return null;
        }
        return sEndData;
    }

    /**
     * Decodes the status data phase into the params header fields at fixed offsets, each only if
     * the payload reaches its last byte; missing fields keep earlier values. The zoom steps are
     * read as 2 bytes but cast to byte, so only the low byte survives. Returns false with
     * commandFailed set when the reply or its payload is missing.
     */
    public boolean getDeviceStatus(Socket socket) {
        boolean result = true;
        sendGetDeviceStatus(socket);
        DataBlock sEndData = recvGetDeviceStatus(socket);
        if (sEndData != null && sEndData.payload != null) {
            if (sEndData.payload.length > 1)
                params.headerLength = (int) readLittleEndian(sEndData.payload, 0, 2);
            if (sEndData.payload.length > 2)
                params.headerBattery = (byte) readLittleEndian(
                        sEndData.payload, 2, 1);
            if (sEndData.payload.length > 5)
                params.headerSequence = (int) readLittleEndian(sEndData.payload, 4, 2);
            if (sEndData.payload.length > 7)
                params.headerTotal = (int) readLittleEndian(sEndData.payload, 6, 2);
            if (sEndData.payload.length > 11)
                params.headerRemainNum = readLittleEndian(sEndData.payload, 8, 4);
            if (sEndData.payload.length > 15)
                params.headerRemainVideoSec = readLittleEndian(sEndData.payload, 12, 4);
            if (sEndData.payload.length > 17)
                params.headerOpticalZoomStep = (byte) readLittleEndian(sEndData.payload, 16, 2);
            if (sEndData.payload.length > 19)
                params.headerDigitalZoomStep = (byte) readLittleEndian(sEndData.payload, 18, 2);
            if (sEndData.payload.length > 23)
                params.headerTimestamp = readLittleEndian(sEndData.payload, 20, 4);
        } else {
            commandFailed = true;
            return false;
        }
        return result;
    }

    void sendGetDeviceStatus(Socket socket) {
        log("SendGetDeviceStatus start");
        sendCommand(socket, '\u9a02', 1, 0, 0L, 0L, 0);
        log("SendGetDeviceStatus finished");
    }

    DataBlock recvGetDeviceStatus(Socket socket) {
        log("RecvGetDeviceStatus start");
        DataBlock sEndData = new DataBlock();
        if (!recvEndDataPacket(socket, sEndData)) {
            return null;
        }
        return sEndData;
    }

    /**
     * Returns the object-info data phase, or null when recvEndDataPacket fails; getObjectInfo
     * turns null into commandFailed.
     */
    DataBlock getObjectInfoData(Socket socket) {
        DataBlock result;
        log("Get object info in start");
        result = new DataBlock();
        if (!recvEndDataPacket(socket, result)) {
            return null;
        }
        return result;
    }

    /**
     * Combines the send and the receive for this live-view start without a separate send helper.
     */
    public boolean startLiveViewPtp(Socket socket) {
        log("start live view cmd out start");
        sendCommand(socket, '\u9201', 1, 0, 0L, 0L, 0);
        log("start live view cmd out finished");
        return recvStartLiveViewPtp(socket);
    }

    boolean recvStartLiveViewPtp(Socket socket) {
        log("PTPIPStartLiveView response in start");
        boolean resp = recvResponse(socket);
        log("PTPIPStartLiveView response in end");
        return resp;
    }

    public boolean stopLiveViewPtp(Socket socket) {
        sendCommand(socket, '\u9202', 1, 0, 0L, 0L, 0);
        return recvResponse(socket);
    }

    boolean recvZoomControlResp(Socket socket) {
        log("ZoomControl response in start");
        boolean result = recvResponse(socket);
        log("ZoomControl response in end");
        return result;
    }

    boolean recvSetPropResp(Socket socket) {
        log("Set device prop value data phase in start");
        return recvResponse(socket);
    }

    public int getPropInt20496(Socket socket) {
        return getPropValue(socket, 0x5010);
    }

    public int getPropInt20492(Socket socket) {
        return getPropValue(socket, 20492);
    }

    public int getPropInt55827(Socket socket) {
        return getPropValue(socket, 0xda13);
    }

    public int getPropInt20485(Socket socket) {
        return getPropValue(socket, 20485);
    }

    public int getPropInt20482(Socket socket) {
        return getPropValue(socket, 20482);
    }

    public int getPropInt20490(Socket socket) {
        return getPropValue(socket, 0x500a);
    }

    public int getPropInt55843(Socket socket) {
        return getPropValue(socket, 55843);
    }

    /**
     * Same request as getObjectHandles, with the handles stored in params.dirHandles instead.
     */
    public int getDirHandles(Socket socket, int storageId,
                                      int formatCode, int associationHandle) {
        sendGetObjectHandlesCmd(socket, storageId, formatCode,
                associationHandle);
        return recvDirHandles(socket);
    }

    /**
     * Reads the 4-byte packet type into buf[4..7], after the length in buf[0..3] has been
     * consumed. buf must be at least 8 bytes because readPayload later continues at offset 8; a
     * smaller buffer returns -1 with commandFailed set and nothing read.
     */
    public int recvCmdType(byte[] buf, Socket socket) {
        int length = buf.length;
        if (length < 8) {
            log((new StringBuilder())
                    .append("RecvPTPIPPacketCmdTypeWithoutData fail, bf.length:")
                    .append(buf.length).toString());
            commandFailed = true;
            return -1;
        }
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            in.readFully(buf, 4, 4);
        } catch (IOException e) {
            e.printStackTrace();
            commandFailed = true;
        }
        int cmdType = (int) readLittleEndian(buf, 4, 4);
        log((new StringBuilder()).append("cmdType : ").append(cmdType)
                .toString());
        return cmdType;
    }

    /**
     * Opens path + fileName for writing, using "null" for a missing name. An existing file is
     * deleted first, retrying up to 20 times, and then created with up to 20 attempts; whatever
     * those report, the file is still opened, and null comes back only when the open itself fails,
     * with commandFailed set.
     */
    public FileOutputStream openWriteFile(String fileName, String path) {
        boolean created;
        if (fileName == null)
            fileName = "null";
        File file = new File(path + fileName);
        created = false;
        if (file != null) {
            log((new StringBuilder()).append("file exists:")
                    .append(file.exists()).toString());

            if (file.exists()) {
                for (int trys = 0; trys < 20; trys++) {
                    log((new StringBuilder()).append("OpenWriteFile:")
                            .append(file).append(" ")
                            .append(file.exists()).toString());
                    created = file.delete();
                    if (created) {
                        log("OpenWriteFile file delete success!");
                        break;
                    }
                    log("OpenWriteFile file delete fail");
                }
            }


            for (int trys = 0; trys < 20; trys++) {
                try {
                    created = file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (created) {
                    log("OpenWriteFile createNewFile success!");
                    break;
                }
                log((new StringBuilder()).append("OpenWriteFile createNewFile fail ").append(trys + 1).toString());
            }
        } else {
            log("OpenWriteFile vPath is null");
        }
        FileOutputStream result;
        try {
            result = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            commandFailed = true;
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Builds the init command request: length at 0, type 1 at 4, a 16-byte identifier at 8
     * (params.guid, or params.name when there is none), the device name from offset 24, and a
     * 4-byte value 1 at deviceNameSize + 24. Defaults.deviceNameSize, a static shared field, is
     * set to 2 bytes per character plus 2, or 81 for names over 39 characters; "Phone" gives 12
     * and a 40-byte packet.
     */
    void sendInitCmdReq(Socket socket) {
        if (params.deviceName.length() > 39) {
            Defaults.deviceNameSize = 81;
        } else {
            Defaults.deviceNameSize = params.deviceName.length() * 2 + 2;
        }
        int length = Defaults.deviceNameSize + 24 + 4;
        log((new StringBuilder()).append("androidName_SIZE:")
                .append(Defaults.deviceNameSize).append(" length:")
                .append(length).toString());
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) 0;
        }
        writeCmdType(bytes, 1);
        if (params.guid != null)
            writeGuid(bytes, params.guid);
        else
            writeNameField(bytes, params.name);
        writeDeviceName(bytes, params.deviceName);
        // The length field is written after the body; writeGuid, writeNameField and
        // writeDeviceName only fill later offsets, so it is not overwritten.
        writeInt32Le(bytes, length);
        writeLongLe(bytes, Defaults.deviceNameSize + 24, 4, 1L);
        // Logs the identifier bytes, then, stepping by 2 from offset 25, the low byte of each name
        // character.
        for (int i = 0; i < 16; i++) {
            log((new StringBuilder()).append("cameraguId : ")
                    .append((char) bytes[i + 4 + 4]).toString());
        }

        for (int i = 25; i < length - 4; i = i + 2) {
            log((new StringBuilder()).append("cameraName : ")
                    .append((char) bytes[i]).toString());
        }
        log("Init cmd req out start");
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.write(bytes, 0, length);
            out.flush();
        } catch (IOException e) {
            commandFailed = true;
            e.printStackTrace();
        }
        log("Init cmd req out finished");
    }

    void sendGetStorageInfoCmd(Socket socket, int storageID) {
        log("SendGetStorageInfo out start");
        sendCommand(socket, '\u1005', 1, 1, storageID, 0L, 0);
        log("SendGetStorageInfo out finished");
    }

    /**
     * teleSteps goes out as the first command parameter and wideSteps as the second.
     */
    void sendZoomControlCmd(Socket socket, int wideSteps, int teleSteps) {
        log("SendZoomControl out start");
        sendCommand(socket, '\u9b01', 1, 2, teleSteps, wideSteps, 0);
        log("SendZoomControl out finished");
    }

    /**
     * The packet type occupies bytes 4..7 of every packet built here.
     */
    public void writeCmdType(byte bytes[], int type) {
        writeLongLe(bytes, 4, 4, type);
    }

    /**
     * Logs length bytes starting at offSet, one line each, as signed values.
     */
    void dumpBytes(byte bf[], int offSet, int length) {
        log((new StringBuilder()).append("bf: ").append(length)
                .append("bytes").toString());
        for (int i = offSet + 0; i < length + offSet; i++)
            log((new StringBuilder()).append("value of ").append(i)
                    .append(" byte: ").append(bf[i]).toString());

    }

    /**
     * Writes a count byte at 24 holding the number of characters, capped at 39, then each
     * character as 2 little-endian bytes from 25 and a 2-byte zero after the last. "Phone" puts 5
     * at 24, the text at 25..34 and zeros at 35..36.
     */
    public void writeDeviceName(byte[] bytes, String deviceName) {
        int nameLength = deviceName.length();
        if (nameLength > 39)
            nameLength = 39;
        bytes[24] = (byte) nameLength;
        int i;
        for (i = 0; i < nameLength; i++) {
            writeLongLe(bytes, 25 + i * 2, 2, deviceName.charAt(i));
        }
        writeLongLe(bytes, i * 2 + 25, 2, 0L);
    }

    /**
     * getIpAddress packs the IPv4 address with its first octet in the lowest byte, so each shift
     * by 8 and mask with 255 takes the next octet in printed order. A value of 0 means no address
     * yet; false is returned and params.phoneIp is left unchanged.
     */
    public boolean updatePhoneIp(WifiManager wm) {
        if (wm.getConnectionInfo().getIpAddress() != 0) {
            params.phoneIp = (wm.getConnectionInfo().getIpAddress() & 255)
                    + "."
                    + (wm.getConnectionInfo().getIpAddress() >> 8 & 255)
                    + "."
                    + (wm.getConnectionInfo().getIpAddress() >> 16 & 255)
                    + "."
                    + (wm.getConnectionInfo().getIpAddress() >> 24 & 255);
            log((new StringBuilder())
                    .append("phone_ip:")
                    .append(wm.getConnectionInfo().getIpAddress())
                    .append("\n").append(params.phoneIp).toString());
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns at once if the current network's SSID equals ssid exactly; otherwise scans and joins
     * the first result whose SSID matches, ignoring case, through connectToNetwork. Returns false
     * when nothing matches or no results are available.
     */
    public boolean connectWifi(WifiManager manager, String ssid) {
        WifiInfo wifiInfo = manager.getConnectionInfo();
        if (wifiInfo != null && (wifiInfo.getSSID() != null)) {
            log((new StringBuilder()).append("SSID: ").append(wifiInfo.getSSID()).toString());
            if (wifiInfo.getSSID().equals(ssid)) {
                return true;
            }
        }
        SystemClock.sleep(100);
        manager.startScan();
        List<ScanResult> scanResults = manager.getScanResults();
        List<WifiConfiguration> configuredNetworks = manager.getConfiguredNetworks();

        if (scanResults != null) {
            for (ScanResult scanResult : scanResults) {
                if (scanResult.SSID.equalsIgnoreCase(ssid)) {
                    return connectToNetwork(manager, scanResult, configuredNetworks, ssid);
                }
            }
        }
        return false;
    }

    /**
     * Like getThumbnail but with the request sent by sendGetNormalThumbCmd and the reply written
     * by getThumbFileAlt.
     */
    public boolean getNormalThumb(Socket socket, int handle, String fileName,
                                  String path) {
        sendGetNormalThumbCmd(socket, handle);
        return getThumbFileAlt(socket, fileName, path);
    }

    /**
     * Reads one live-view reply as a fixed sequence on a reused stream: a 20-byte start-data
     * packet whose total length at offset 12 includes a 0x180-byte header, a 12-byte data packet
     * header, the 384-byte header itself, the frame body and a 14-byte response. A total of 40,384
     * gives a 40,000-byte frame; a negative size or one over a frame buffer fails at once. The
     * response must carry the current transaction id.
     */
    boolean recvPreviewFrame(Socket socket, EncodedFrame encodedFrame) {
        boolean result = false;
        ImageBuffer sResp = new ImageBuffer();
        try {
            if (!this.inStreamOpened) {
                this.inStream = new DataInputStream(socket.getInputStream());
                this.inStreamOpened = true;
            }
            this.inStream.readFully(this.frameHeader, 0, 20);
            frameSize = (int) (readLittleEndian(this.frameHeader, 12, 4) - 0x180L);
            if (frameSize < 0 || frameSize > this.frameBuffers[this.bufferIndex].length) {
                log("liveViewImageSize size wrong!! " + frameSize);
                commandFailed = true;
                return false;
            }
            this.inStream.readFully(this.frameHeader, 0, 12);
            this.inStream.readFully(this.frameHeader, 0, 0x180);
            // Status values sit at the end of the 384-byte header, offsets 372 to 383, and are
            // copied into params on every frame.
            params.headerRemainNum = (int) readLittleEndian(this.frameHeader, 380, 4);
            params.liveViewParam = (int) readLittleEndian(this.frameHeader, 376, 4);
            params.headerBattery = (byte) readLittleEndian(this.frameHeader, 374, 1);
            params.liveViewFlags = (char) readLittleEndian(this.frameHeader, 372, 2);
            // previewFrameReady is false while the body is being read and true once it is
            // complete; the params.frameMessage message is queued 5 ms ahead before that read
            // starts.
            params.previewFrameReady = false;
            Message message = params.handler.obtainMessage(params.frameMessage);
            params.handler.sendMessageDelayed(message, 5L);
            // The body lands in the buffer chosen by bufferIndex, and encodedFrame points at that
            // buffer rather than at a copy.
            this.inStream.readFully(this.frameBuffers[this.bufferIndex], 0, frameSize);
            encodedFrame.length = frameSize;
            encodedFrame.data = this.frameBuffers[this.bufferIndex];
            // Alternates between the two frame buffers.
            this.bufferIndex = (this.bufferIndex + 1) % 2;
            params.previewFrameReady = true;
            params.previewFrameCount++;
            params.lastPreviewFrameTime = SystemClock.elapsedRealtime();
            log("WIFI getPreviewFrameComplete:" + SystemClock.elapsedRealtime());
            // The trailing response has no parameters, so 14 bytes hold its length, type, code at
            // 8 and transaction id at 10.
            this.inStream.readFully(this.frameHeader, 0, 14);
            log("Get response in start");
            sResp.responseCode = (char) readLittleEndian(this.frameHeader, 8, 2);
            sResp.transactionId = (int) readLittleEndian(this.frameHeader, 10, 4);
            if (sResp.transactionId == params.transactionId)
                params.transactionId++;
            else {
                commandFailed = true;
                log((new StringBuilder()).append("TransactionID error:")
                        .append(params.transactionId).append(" ")
                        .append(sResp.transactionId).toString());
            }
            result = checkResponseCode(sResp.responseCode);
        } catch (IOException e) {
            e.printStackTrace();
            commandFailed = true;
        }
        return result;
    }

    /**
     * Same count-prefixed UTF-16 encoding and success rule as setDscDateTime, applied to the
     * image-size property.
     */
    boolean setImageSize(Socket socket, String imageSize) throws IOException {
        boolean result = false;
        sendSetDevicePropString(socket, 20483, imageSize.length() * 2 + 1, imageSize);
        if (!commandFailed) {
            recvSetPropResp(socket);
            if (!commandFailed)
                result = true;
        }
        return result;
    }

    boolean getThumbFileAlt(Socket socket, String fileName, String path) {
        boolean result;
        result = true;
        log("Get thumb in start");
        File file = new File(params.thumbPath);
        if (!file.exists())
            file.mkdirs();

        FileOutputStream fFOutput = null;
        DataBlock sEndData = new DataBlock();
        if (recvEndDataPacket(socket, sEndData)) {
            if (sEndData.payload != null) {
                fFOutput = openWriteFile(fileName, path);
                writeStream(fFOutput, sEndData.payload, 0,
                        (int) sEndData.payloadLength);
                closeStream(fFOutput);
            }
        } else {
            commandFailed = true;
            result = false;
        }
        return result;
    }

    /**
     * Reads a whole object into path + fileName with the same packet loop and 1 MiB chunking as
     * recvPartialObjectToJpg. The file is opened on the first data-carrying packet and closed once
     * the end-data packet has been written; the call returns at the response with
     * checkResponseCode's verdict, or false on a zero length, an unknown type or a flagged
     * failure.
     */
    boolean recvObjectDataPhase(Socket socket, String fileName,
                                String path) {
        boolean result = false;
        boolean writeFailed = false;
        File file = new File(params.storePath);
        if (!file.exists())
            file.mkdirs();

        FileOutputStream fFOutput = null;
        DataInputStream dataInputStream = null;
        log("Get object data phase in start");
        TimingInfo sStartData = new TimingInfo();
        ImageBuffer sResp = new ImageBuffer();
        DataBlock sEndData = new DataBlock();
        DataPacket sData = new DataPacket();
        byte bf[] = new byte[0x100000];
        while (true) {
            int cmdType;
            int length;
            log("RecvGetObject_StoreJPG....");
            if (commandFailed)
                return false;
            length = readPacketLength(bf, socket);
            if (length == 0)
                return false;
            cmdType = recvCmdType(bf, socket);
            if (length > 0x100000)
                readPayload(bf, 0x100000, socket);
            else
                readPayload(bf, length, socket);
            switch (cmdType) {
                default:
                    return false;
                case 9:
                    sStartData.length = length;
                    sStartData.type = cmdType;
                    sStartData.transactionId = (int) readLittleEndian(bf, 8, 4);
                    sStartData.totalLength = readLittleEndian(bf, 12, 4);
                    long u64TotalLength = sStartData.totalLength;
                    log((new StringBuilder()).append(
                            "sStartData.u64TotalDataLength: ")
                            .append(sStartData.totalLength).toString());
                    log("Get data phase1 in finished");
                    continue;
                case 10:
                    sData.length = length;
                    sData.type = cmdType;
                    sData.transactionId = (int) readLittleEndian(bf, 8, 4);
                    if (fFOutput == null)
                        fFOutput = openWriteFile(fileName, path);
                    if (length > 0x100000) {
                        try {
                            fFOutput.write(bf, 12, 1048564);
                        } catch (IOException e) {
                            e.printStackTrace();
                            writeFailed = true;
                        }
                        int u32DataLeft;
                        for (u32DataLeft = length - 1048576; u32DataLeft > 0x100000; u32DataLeft -= 1048576) {
                            try {
                                if (dataInputStream == null)
                                    dataInputStream = new DataInputStream(
                                            socket.getInputStream());
                                dataInputStream.readFully(bf, 0, 0x100000);
                            } catch (IOException e) {
                                e.printStackTrace();
                                commandFailed = true;
                            }
                            try {
                                fFOutput.write(bf, 0, 0x100000);
                            } catch (IOException e) {
                                e.printStackTrace();
                                writeFailed = true;
                            }
                        }

                        if (u32DataLeft > 0) {
                            try {
                                if (dataInputStream == null)
                                    dataInputStream = new DataInputStream(
                                            socket.getInputStream());
                                dataInputStream.readFully(bf, 0, u32DataLeft);
                            } catch (IOException e) {
                                e.printStackTrace();
                                commandFailed = true;
                            }
                            try {
                                fFOutput.write(bf, 0, u32DataLeft);
                            } catch (IOException e) {
                                e.printStackTrace();
                                writeFailed = true;
                            }
                        }
                        continue;
                    }
                    try {
                        fFOutput.write(bf, 12, length - 12);
                    } catch (IOException e) {
                        e.printStackTrace();
                        writeFailed = true;
                    }
                    continue;
                case 7:
                    log("Get response in start");
                    sResp.length = length;
                    sResp.type = cmdType;
                    sResp.responseCode = (char) readLittleEndian(bf, 8, 2);
                    sResp.transactionId = (int) readLittleEndian(bf, 10, 4);
                    if (sResp.transactionId == params.transactionId)
                        params.transactionId++;
                    else {
                        commandFailed = true;
                        log((new StringBuilder())
                                .append("TransactionID error:")
                                .append(params.transactionId).append(" ")
                                .append(sResp.transactionId).toString());
                    }
                    result = checkResponseCode(sResp.responseCode);
                    // the answer is read to its end; data that could not be written fails the download
                    if (writeFailed) {
                        commandFailed = true;
                        result = false;
                    }
                    return result;
                case 12:
                    sEndData.length = length;
                    sEndData.type = cmdType;
                    if (fFOutput == null)
                        fFOutput = openWriteFile(fileName, path);
                    if (length > 0x100000) {
                        try {
                            fFOutput.write(bf, 12, 1048564);
                        } catch (IOException e) {
                            e.printStackTrace();
                            writeFailed = true;
                        }
                        int u32DataLeft;
                        for (u32DataLeft = length - 1048576; u32DataLeft > 0x100000; u32DataLeft -= 1048576) {
                            try {
                                if (dataInputStream == null)
                                    dataInputStream = new DataInputStream(
                                            socket.getInputStream());
                                dataInputStream.readFully(bf, 0, 0x100000);
                            } catch (IOException e) {
                                e.printStackTrace();
                                commandFailed = true;
                            }
                            try {
                                fFOutput.write(bf, 0, 0x100000);
                            } catch (IOException e) {
                                e.printStackTrace();
                                writeFailed = true;
                            }
                        }

                        if (u32DataLeft > 0) {
                            try {
                                if (dataInputStream == null)
                                    dataInputStream = new DataInputStream(
                                            socket.getInputStream());
                                dataInputStream.readFully(bf, 0, u32DataLeft);
                            } catch (IOException e) {
                                e.printStackTrace();
                                commandFailed = true;
                            }
                            try {
                                fFOutput.write(bf, 0, u32DataLeft);
                            } catch (IOException e) {
                                e.printStackTrace();
                                writeFailed = true;
                            }
                        }
                    } else {
                        try {
                            fFOutput.write(bf, 12, length - 12);
                        } catch (IOException e) {
                            e.printStackTrace();
                            writeFailed = true;
                        }
                    }
                    closeStream(fFOutput);
                    requestEndTime = SystemClock.elapsedRealtime();
                    continue;
            }
        }
    }

    /**
     * Reads the init command ack; only type 2 counts. It carries the connection number at offset
     * 8, kept in params.connectionNumber for the event socket, and a 16-byte identifier at 12,
     * copied byte for byte into a 16-character string. Any other type dumps the packet and sets
     * commandFailed.
     */
    boolean initCmdAck(Socket socket) {
        boolean result = false;
        byte buf4[] = new byte[4];
        char tmp[] = new char[16];
        log("Init cmd ack in start");
        int length = readPacketLength(buf4, socket);
        if (length != 0 && !commandFailed) {
            byte[] bf = new byte[length];
            for (int i = 4; i < bf.length; i++)
                bf[i] = 0;

            int cmdType = recvCmdType(bf, socket);
            readPayload(bf, length, socket);
            if (cmdType == 2) {
                params.connectionNumber = (int) readLittleEndian(bf, 8, 4);
                log((new StringBuilder())
                        .append("WifiParam.u32PTPIP_SessionID : ")
                        .append(params.connectionNumber).toString());
                for (int i = 0; i < 16; i++)
                    tmp[i] = (char) bf[i + 12];

                params.serverGuid = String.valueOf(tmp);
                Log.e(logTag,
                        (new StringBuilder())
                                .append("WifiParam.ServerGUID : ")
                                .append(params.serverGuid).toString());
                log("Init cmd ack in finished");
                result = true;
            } else {
                dumpBytes(bf, 0, bf.length);
                log("inital cmd fail! ");
                commandFailed = true;
            }
        }
        return result;
    }

    public boolean changeCameraMode(Socket socket, int value) {
        sendChangeCameraMode(socket, value);
        return recvChangeCameraModeResp(socket);
    }

    public boolean getObjectToFile(Socket socket, int handle, String fileName,
                                   String path) {
        sendGetObjectCmd(socket, handle);
        return recvObjectDataPhase(socket, fileName, path);
    }

    /**
     * The three filter values go out as the command's three parameters in this order.
     */
    void sendGetObjectHandlesCmd(Socket socket, int storageId, int formatCode, int associationHandle) {
        log((new StringBuilder())
                .append("0x1007-SendGetObjectHandles out start handler:")
                .append(associationHandle).toString());
        sendCommand(socket, '\u1007', 1, 3, storageId, formatCode,
                associationHandle);

        log("0x1007SendGetObjectHandles out finished");
    }

    /**
     * Writes a 4-byte value at offset 8; commands put their data-phase value there and data
     * packets their transaction id.
     */
    public void writeSessionId(byte[] bytes, int value) {
        writeLongLe(bytes, 8, 4, value);
    }

    public int requestNumOfObjects(Socket socket, int storageId, int formatCode,
                                   int associationHandle) {
        sendNumOfObjectCmd(socket, storageId, formatCode, associationHandle);
        return getNumOfObjects(socket);
    }

    void sendChangeCameraMode(Socket socket, int cameraMode) {
        log("ChangeCameraMode start");
        sendCommand(socket, '\u9706', 1, 1, cameraMode, 0L, 0);
        log("ChangeCameraMode finished");
    }

    /**
     * The opcode is the 2-byte field at offset 12 of an operation request, directly before the
     * transaction id at 14.
     */
    public void writeOpCode(byte[] bytes, int opCode) {
        writeLongLe(bytes, 12, 2, opCode);
    }

    /**
     * Event-channel handshake, run on the second socket after initCommand has set
     * params.connectionNumber.
     */
    public boolean initEventReqResult(Socket socket) {
        sendInitEventReq(socket);
        return recvInitEventAck(socket);
    }

    /**
     * Shared path for every getPropInt wrapper: sends the get request for the property code and
     * decodes the data phase through getDevicePropValue, which returns -1 on failure.
     */
    public int getPropValue(Socket socket,int param) {
        sendGetDevicePropCmd(socket, param);
        return getDevicePropValue(socket);
    }

    /**
     * Sends the 12-byte init event request: length 12, type 3 and the connection number taken from
     * the command socket's ack. It also keeps the stream in params.eventOut and prepares
     * params.eventBuffer as an 8-byte packet of type 13.
     */
    void sendInitEventReq(Socket socket) {
        byte[] bf = new byte[26];
        for (int i = 0; i < 26; i++)
            bf[i] = 0;

        writeInt32Le(bf, 12);
        writeCmdType(bf, 3);
        writeLongLe(bf, 8, 4, params.connectionNumber);
        if (logEnabled)
            log("Init evt req out start");
        try {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            params.eventOut = out;
            writeInt32Le(params.eventBuffer, 8);
            writeCmdType(params.eventBuffer, 13);
            out.write(bf, 0, 12);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            commandFailed = true;
        }
        if (logEnabled)
            log("Init evt req out finished");
    }

    void sendNumOfObjectCmd(Socket socket, int storageId, int formatCode, int associationHandle) {
        log("SendNumOfObject out start");
        sendCommand(socket, '\u1006', 1, 3, storageId, formatCode, associationHandle);
        log("SendNumOfObject out finished");
    }

    void sendGetDevicePropCmd(Socket socket, int param) {
        log("Get device prop value out start");
        sendCommand(socket, '\u1015', 1, 1, param, 0L, 0);
        log("Get device prop value out finished");
    }

    /**
     * Reads the init event ack; only type 4 succeeds. Just the length and type are consumed, and
     * the socket's stream is kept in params.eventIn for event reads.
     */
    boolean recvInitEventAck(Socket socket) {
        boolean result = false;
        byte buf4[] = new byte[4];
        log("Init cmd ack in start");
        int length = readPacketLength(buf4, socket);
        if (length != 0) {
            byte[] bf = new byte[length];
            for (int i = 4; i < bf.length; i++)
                bf[i] = 0;

            int cmdType = recvCmdType(bf, socket);
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                params.eventIn = in;
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (cmdType == 4) {
                log("Init evt ack in finished");
                result = true;
            } else {
                dumpBytes(bf, 0, bf.length);
                log("inital event fail! ");
                commandFailed = true;
            }
        }
        return result;
    }

    void sendGetThumbCmd(Socket socket, int handle) {
        log("Get thumb out start");
        sendCommand(socket, '\u9707', 1, 1, handle, 0L, 0);
        log("Get thumb out finished");
    }

    /**
     * Opens the session with params.sessionParam as its only parameter and returns recvResponse's
     * verdict.
     */
    public boolean openSession(Socket socket) {
        sendOpenSessionCmd(socket);
        return recvOpenSessionAck(socket);
    }

    void sendOpenSessionCmd(Socket socket) {
        log("Open session out start");
        sendCommand(socket, '\u1002', 1, 1, params.sessionParam, 0L, 0);
        log("Open session out finished");
    }

    void sendGetNormalThumbCmd(Socket socket, int handle) {
        log("Get Normal thumb out start");
        sendCommand(socket, '\u100a', 1, 1, handle, 0L, 0);
        log("Get Normal thumb out finished");
    }

    boolean recvOpenSessionAck(Socket socket) {
        log("Open session ack in start");
        return recvResponse(socket);
    }

    /**
     * Fetches object info and parses it into params.objectInfo; returns false with commandFailed
     * set when no data phase is received.
     */
    public boolean getObjectInfo(Socket socket, int handle) {
        boolean result = true;
        sendGetObjectInfoCmd(socket, handle);
        DataBlock sEndData = getObjectInfoData(socket);
        if (sEndData != null)
            parseObjectInfo(sEndData);
        else {
            commandFailed = true;
            return false;
        }
        return result;
    }

    void sendGetObjectInfoCmd(Socket socket, int handle) {
        log("Get object info out start");
        sendCommand(socket, '\u1008', 1, 1, handle, 0L, 0);
        log("Get object info out finished");
    }

    public boolean closeSession(Socket socket) {
        sendCloseSessionCmd(socket);
        return recvCloseSessionAck(socket);
    }

    void sendCloseSessionCmd(Socket socket) {
        log("Close session out start");
        sendCommand(socket, '\u1003', 1, 0, 0L, 0L, 0);
        log("Close session out finished");
    }

    void sendGetObjectCmd(Socket socket, int handle) {
        log("Get object out start");
        sendCommand(socket, '\u1009', 1, 1, handle, 0L, 0);
        log("Get object out finished");
    }

    boolean recvCloseSessionAck(Socket socket) {
        log("Close session ack in finished");
        return recvResponse(socket);
    }

    public boolean setProp20496(Socket socket, int value) {
        sendSetDevicePropInt(socket, 0x5010, 2, value);
        return recvSetPropResp(socket);
    }

    /**
     * Encode type, width and height come back in the response parameters rather than a data phase,
     * which is why recvEndDataPacketWithResp is used.
     */
    public Offsets getRtspInfo(Socket socket) {
        sendGetRtspInfoCmd(socket);
        return recvGetRtspInfo(socket);
    }

    public boolean setProp55860(Socket socket, int value) {
        sendSetDevicePropInt(socket, 55860, 2, value);
        return recvSetPropResp(socket);
    }

    void sendGetRtspInfoCmd(Socket socket) {
        log("SendGetRtspInfo start");
        sendCommand(socket, '\u9001', 1, 0, 0L, 0L, 0);
        log("SendGetRtspInfo finished");
    }

    public boolean setProp20492(Socket socket, int value) {
        sendSetDevicePropInt(socket, 20492, 2, value);
        return recvSetPropResp(socket);
    }

    Offsets recvGetRtspInfo(Socket socket) {
        log("RecvGetRtspInfo start");
        DataBlock sEndData = new DataBlock();
        ImageBuffer sResp = new ImageBuffer();
        if (recvEndDataPacketWithResp(socket, sEndData, sResp)) {
            Offsets sRtspInfo = new Offsets();
            // Each 4-byte value is read only if the parameters reach its last byte: encode type at
            // 0, width at 4, height at 8; a missing value is logged and left unset.
            if (sResp.parameters.length > 3)
                sRtspInfo.encodeType = (int) readLittleEndian(sResp.parameters, 0, 4);
            else
                log("read EncodeType error!");
            if (sResp.parameters.length > 7)
                sRtspInfo.width = (int) readLittleEndian(sResp.parameters, 4, 4);
            else
                log("read width error!");
            if (sResp.parameters.length > 11)
                sRtspInfo.height = (int) readLittleEndian(sResp.parameters, 8, 4);
            else
                log("read height error!");
            log((new StringBuilder())
                    .append("RtspInfo: ")
                    .append(sRtspInfo.encodeType)
                    .append(" ")
                    .append(sRtspInfo.width)
                    .append(" ")
                    .append(sRtspInfo.height).toString());
            return sRtspInfo;
        } else {
            commandFailed = true;
            return null;
        }
    }

    public boolean setProp20485(Socket socket, int value) {
        sendSetDevicePropInt(socket, 20485, 2, value);
        return recvSetPropResp(socket);
    }

    public boolean setProp55827(Socket socket, int value) {
        sendSetDevicePropInt(socket, 0xda13, 2, value);
        return recvSetPropResp(socket);
    }

    public int[] getSelectObjectHandles(Socket socket) {
        sendGetSelectObjectHandleCmd(socket);
        return recvSelectObjectHandles(socket);
    }

    void sendGetSelectObjectHandleCmd(Socket socket) {
        log("SendGetSelectObjectHandle start");
        sendCommand(socket, '\u9021', 1, 0, 0L, 0L, 0);
        log("SendGetSelectObjectHandle finished");
    }

    /**
     * A null socket is refused with a log line and false, without touching commandFailed.
     */
    public boolean setRemoteControlMode(Socket socket, int mode) {
        boolean result = false;
        if (socket != null) {
            sendSetDevicePropInt(socket, 55842, 2, mode);
            result = recvSetPropResp(socket);
        } else {
            log("SetRemoteControlMode fail: socket is null");
        }
        return result;
    }

    public boolean setProp20482(Socket socket, int value) {
        sendSetDevicePropInt(socket, 20482, 2, value);
        return recvSetPropResp(socket);
    }

    /**
     * Decodes a handle array, a 4-byte count followed by 4-byte handles, into a new array; returns
     * null with commandFailed set when the reply fails.
     */
    int[] recvSelectObjectHandles(Socket socket) {
        log("RecvGetSelectObjectHandle in start");
        DataBlock sEndData = new DataBlock();
        int objectHandles[];
        if (recvEndDataPacket(socket, sEndData)) {
            int numOfelements = (int) readLittleEndian(sEndData.payload, 0, 4);
            log((new StringBuilder()).append("numOfelements : ")
                    .append(numOfelements).toString());
            objectHandles = new int[numOfelements];
            for (int i = 0; i < numOfelements; i++) {
                objectHandles[i] = (int) readLittleEndian(sEndData.payload, i * 4 + 4, 4);
                log((new StringBuilder())
                        .append("objectHandles[").append(i).append("]: ")
                        .append(objectHandles[i]).toString());
            }

        } else {
            commandFailed = true;
            return null;
        }
        return objectHandles;
    }

    public StreamState initiateS1(Socket socket) {
        sendSetInitiateS1Cmd(socket);
        return recvSetInitiateS1(socket);
    }

    public boolean setProp20490(Socket socket, int value) {
        sendSetDevicePropInt(socket, 0x500a, 2, value);
        return recvSetPropResp(socket);
    }

    void sendSetInitiateS1Cmd(Socket socket) {
        log("SendSetInitiateS1 start");
        sendCommand(socket, '\u9011', 1, 0, 0L, 0L, 0);
        log("SendSetInitiateS1 finished");
    }

    public boolean setProp55843(Socket socket, int value) {
        sendSetDevicePropInt(socket, 55843, 2, value);
        return recvSetPropResp(socket);
    }

    /**
     * Decodes the data phase answering the initiate command into a StreamState. memoryFull comes
     * from checkResponseCode during this reply and skips the decoding. Otherwise a payload over 14
     * bytes supplies the count at 0, a 2-byte height at 10 and frame count at 12, and the entries
     * follow from offset 14 as 10-byte records of five 2-byte fields: id, type, value, min, max;
     * the second entry, for instance, occupies 24..33.
     */
    StreamState recvSetInitiateS1(Socket socket) {
        log("RecvSetInitiateS1 in start");
        DataBlock sEndData = new DataBlock();
        StreamState si;
        if (recvEndDataPacket(socket, sEndData)) {
            si = new StreamState();
            if (sEndData.payload != null) {
                if (memoryFull) {
                    log("capture memory full");
                    si.memoryFull = true;
                } else {
                    log((new StringBuilder())
                            .append("RecvSetInitiateS1 length:")
                            .append(sEndData.payload.length).toString());
                    if (sEndData.payload.length > 14) {
                        si.elementCount = (int) readLittleEndian(sEndData.payload, 0, 4);
                        log((new StringBuilder())
                                .append("numOfelements : ").append(si.elementCount)
                                .toString());
                        si.height = (int) readLittleEndian(sEndData.payload,
                                10, 2);
                        si.frameCount = (int) readLittleEndian(sEndData.payload,
                                12, 2);
                    }
                    if (sEndData.payload.length >= si.elementCount * 10 + 4) {
                        log((new StringBuilder())
                                .append("numOfelements : ").append(si.elementCount)
                                .toString());
                        si.entries = new ArrayList<SettingItem>();
                        for (int i = 0; i < si.elementCount; i++) {
                            SettingItem settingItem = new SettingItem();
                            settingItem.id = (int) readLittleEndian(
                                    sEndData.payload, i * 10 + 14, 2);
                            settingItem.type = (int) readLittleEndian(
                                    sEndData.payload, i * 10 + 16, 2);
                            settingItem.value = (int) readLittleEndian(
                                    sEndData.payload, i * 10 + 18, 2);
                            settingItem.min = (int) readLittleEndian(
                                    sEndData.payload, i * 10 + 20, 2);
                            settingItem.max = (int) readLittleEndian(
                                    sEndData.payload, i * 10 + 22, 2);

                            si.entries.add(settingItem);
                        }

                    }
                }
            } else {
                log("sEndData.ucValue is null");
            }

        } else {
            commandFailed = true;
            return null;
        }

        return si;

    }

    public boolean setProp55844(Socket socket, int value) {
        sendSetDevicePropInt(socket, 55844, 2, value);
        return recvSetPropResp(socket);
    }

    /**
     * Returns the first storage id reported, or -1 with commandFailed set when the reply fails or
     * lists no storage.
     */
    public int getStorageIds(Socket socket) {
        sendGetStorageIdsCmd(socket);
        return recvStorageIds(socket);
    }

    public boolean setProp55845(Socket socket, int value) {
        sendSetDevicePropInt(socket, 55845, 2, value);
        return recvSetPropResp(socket);
    }

    void sendGetStorageIdsCmd(Socket socket) {
        log("get storage ids out start");
        sendCommand(socket, '\u1004', 1, 0, 0L, 0L, 0);
        log("get storage ids out finished");
    }

    public boolean setProp55846(Socket socket, int value) {
        sendSetDevicePropInt(socket, 55846, 2, value);
        return recvSetPropResp(socket);
    }

    int recvStorageIds(Socket socket) {
        log("get storage ids in start");
        DataBlock sEndData = new DataBlock();
        int result;
        if (recvEndDataPacket(socket, sEndData)) {
            log((new StringBuilder()).append("numOfelements : ")
                    .append((int) readLittleEndian(sEndData.payload, 0, 4))
                    .toString());
            // no card: the camera lists no storage, and there is no id to read
            if (readLittleEndian(sEndData.payload, 0, 4) == 0) {
                commandFailed = true;
                return -1;
            }
            // Only the first id is read, from the 4 bytes right after the count.
            result = (int) readLittleEndian(sEndData.payload, 4, 4);
            log((new StringBuilder()).append("storage ids: ").append(result)
                    .toString());
        } else {
            commandFailed = true;
            result = -1;
        }
        return result;
    }

    public boolean setProp55849(Socket socket, int value) {
        sendSetDevicePropInt(socket, 55849, 2, value);
        return recvSetPropResp(socket);
    }

    /**
     * Decodes fixed storage-info fields: 2-byte type, filesystem and access values at 0, 2 and 4,
     * 8-byte capacity and free bytes at 6 and 14, and a 4-byte free-image count at 22. Returns
     * null with commandFailed set on failure.
     */
    ControlInfo recvGetStorageInfo(Socket socket) {
        log("RecvGetStorageInfo in start");
        ControlInfo si = new ControlInfo();
        DataBlock sEndData = new DataBlock();
        if (recvEndDataPacket(socket, sEndData)) {
            si.storageType = (char) readLittleEndian(sEndData.payload, 0,
                    2);
            si.filesystemType = (char) readLittleEndian(sEndData.payload, 2,
                    2);
            si.accessCapability = (char) readLittleEndian(sEndData.payload, 4,
                    2);
            si.maxCapacity = readLittleEndian(sEndData.payload, 6, 8);
            si.freeSpaceInBytes = readLittleEndian(sEndData.payload, 14, 8);
            si.freeSpaceInImages = (int) readLittleEndian(sEndData.payload, 22, 4);
            log((new StringBuilder()).append("StorageType: ")
                    .append(si.storageType).toString());
            log((new StringBuilder()).append("FilesystemType: ")
                    .append(si.filesystemType).toString());
            log((new StringBuilder())
                    .append("AccessCapability: ").append(si.accessCapability)
                    .toString());
            log((new StringBuilder()).append("MaxCapacity: ")
                    .append(si.maxCapacity).toString());
            log((new StringBuilder())
                    .append("FreeSpaceInBytes: ").append(si.freeSpaceInBytes)
                    .toString());
            log((new StringBuilder())
                    .append("FreeSpaceInImages: ").append(si.freeSpaceInImages)
                    .toString());
        } else {
            commandFailed = true;
            return null;
        }
        return si;
    }

    public boolean setProp55851(Socket socket, int value) {
        sendSetDevicePropInt(socket, 55851, 2, value);
        return recvSetPropResp(socket);
    }

    boolean recvChangeCameraModeResp(Socket socket) {
        log("ChangeCameraMode in start");
        return recvResponse(socket);
    }

    public boolean setProp55857(Socket socket, int value) {
        sendSetDevicePropInt(socket, 55857, 2, value);
        return recvSetPropResp(socket);
    }

    /**
     * Alternate success code, accepted exactly like OK by checkResponseCode.
     */
    private static final int    OK1 = 0xa001;
    private static final int    OK = 0x2001;
    private static final int    GENERAL_ERROR = 0x2002;
    private static final int    SESSION_NOT_OPEN = 0x2003;
    private static final int    INVALID_TRANSACTION_ID = 0x2004;
    private static final int    OPERATION_NOT_SUPPORTED = 0x2005;
    private static final int    PARAMETER_NOT_SUPPORTED = 0x2006;
    private static final int    INCOMPLETE_TRANSFER = 0x2007;
    private static final int    INVALID_STORAGE_ID = 0x2008;
    private static final int    INVALID_OBJECT_HANDLE = 0x2009;
    private static final int    DEVICE_PROP_NOT_SUPPORTED = 0x200a;
    private static final int    INVALIDE_OBJECT_FORMAT_CODE = 0x200b;
    private static final int    STORE_FULL = 0x200c;
    private static final int    OBJECT_WRITE_PROTECT = 0x200d;
    private static final int    STORE_READ_ONLY = 0x200e;
    private static final int    ACCESS_DENIED = 0x200f;
    private static final int    NO_THUMBNAIL_PRESENT = 0x2010;
    private static final int    PARTIAL_DELETION = 0x2012;
    private static final int    STORE_NOT_AVAILABLE = 0x2013;
    private static final int    SPECIFICATION_BY_FORMAT_UNSUPPORTED = 0x2014;
    private static final int    NO_VALID_OBJECT_INFO = 0x2015;
    private static final int    DEVICE_BUSY = 0x2019;
    private static final int    INVALID_PARENT_OBJECT = 0x201a;
    private static final int    INVALID_DEVICE_PROP_FORMAT = 0x201b;
    private static final int    INVALID_DEVICE_PROP_VALUE = 0x201c;
    private static final int    INVALID_PARAMETER = 0x201d;
    private static final int    SESSION_ALREADY_OPEN = 0x201e;
    private static final int    SPECIFICATION_OF_DESTINATION_UNSUPPORTED = 0x2020;

}
