/*
 * Mutable record of one session's connection details, sockets, packets, receive buffers and
 * counters, with every field public. The instance initializer sets defaults such as server port
 * 554, client port 65362 and sequenceCycles 1, starts stopRequested and frameDropped as true, and
 * leaves references null. release drops most references and calls the buffer pool's own release.
 */
package app.rtsp.data;

import android.os.Handler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;

public class RtspSession {
    public String host;
    public int port;
    public int clientPort;
    public int serverPort;
    public String url;
    public long ssrc;
    public Handler handler;
    public int messageWhat;
    public Socket tcpSocket;
    public byte[] responseBuffer;
    public DatagramSocket rtcpSocket;
    public DatagramPacket rtcpPacket;
    public DatagramSocket rtpSocket;
    public DatagramPacket rtpPacket;
    public byte[] rtpBuffer;
    public BufferPool buffers;
    public int cseq;
    public String sessionId;
    public Thread worker;
    public int frameLength;
    public int frameSlot;
    public byte[][] frames;
    public int lastSequence;
    public boolean frameDropped;
    public int receiveMode;
    public PacketBuffer packetBuffer;
    public long lastArrivalTime;
    public long arrivalGap;
    public long timestampDelta;
    public int reportSequence;
    public int lostSinceReport;
    public long jitter;
    public int sequenceCycles;
    public boolean stopRequested;
    public Thread stateThread;
    public int requestFlags;
    public int sessionState;
    public int totalLost;
    public int frameCount;
    public byte[] rtcpBuffer;

    {
        host = null;
        // 554 is the well-known default RTSP server port.
        port = 554;
        clientPort = 65362;
        serverPort = 0;

        url = null;

        ssrc = 1506163787;

        handler = null;
        messageWhat = 0;
        tcpSocket = null;
        responseBuffer = null;
        rtcpSocket = null;
        rtcpPacket = null;
        rtpSocket = null;
        rtpPacket = null;
        rtpBuffer = null;
        buffers = null;
        // receiveResponse requires each reply to echo this value, then increments it.
        cseq = 0;
        sessionId = null;
        worker = null;
        frameLength = 0;
        frameSlot = 0;
        frames = null;
        lastSequence = 0;
        frameDropped = true;
        receiveMode= 0;
        packetBuffer= null;	
        lastArrivalTime= 0;	
        arrivalGap= 0;	
        timestampDelta= 0;		
        reportSequence= 0;		
        lostSinceReport= 0;	
        jitter= 0;	
        sequenceCycles= 1;
        stopRequested= true;	
        stateThread= null;	
        requestFlags= 0;	
        sessionState= 0;		
    }

    /**
     * Only nulls references and closes no socket itself; rtcpSocket, rtcpPacket, rtcpBuffer and
     * stateThread keep their values, and scalar counters are not reset.
     */
    public void release() {
        host = null;
        url = null;
        handler = null;
        tcpSocket = null;
        responseBuffer = null;
        rtpSocket = null;
        rtpPacket = null;
        rtpBuffer = null;
        sessionId = null;
        worker = null;
        frames = null;
        packetBuffer = null;
        // The null check lets release run more than once: the pool is released on the first call,
        // and later calls skip it because the field is then null.
        if(buffers != null) {
            buffers.release();
            buffers = null;
        }
    }
}
