package app.rtsp.data;

import android.os.Handler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;

/**
 * Mutable state for one RTSP connection, shared across RtspClient calls. Its fields are public and
 * are read and written directly.
 */
public class RtspSession {
    public String host;
    public int port;
    public int clientPort;
    public int serverPort;
    public String url;
    public long sessionSeed;
    public Handler handler;
    public int state;
    public Socket tcpSocket;
    public byte[] responseBuffer;
    public DatagramSocket rtpSocket;
    public DatagramPacket rtpPacket;
    public DatagramSocket rtcpSocket;
    public DatagramPacket rtcpPacket;
    public byte[] rtcpBuffer;
    public BufferPool buffers;
    public int cseq;
    public String sessionId;
    public Thread worker;
    public int frameWidth;
    public int frameHeight;
    public byte[][] frames;
    public int frameIndex;
    public boolean running;
    public int retryCount;
    public PacketBuffer packetBuffer;
    public long lastSendTime;
    public long lastRecvTime;
    public long baseTime;
    public int errorCount;
    public int timeoutCount;
    public long bytesReceived;
    public int speed;
    public boolean connected;
    public Thread reader;
    public int lostPackets;
    public int dropCount;
    public int maxPacketSize;
    public int nalCount;
    public byte[] rtpPayload;

    {
        host = null;
        // 554 is the standard RTSP port.
        port = 554;
        // An even port: SETUP requests it together with the next one, 65362-65363.
        clientPort = 65362;
        serverPort = 0;

        url = null;

        sessionSeed = 1506163787;

        handler = null;
        state = 0;
        tcpSocket = null;
        responseBuffer = null;
        rtpSocket = null;
        rtpPacket = null;
        rtcpSocket = null;
        rtcpPacket = null;
        rtcpBuffer = null;
        buffers = null;
        // ReceiveResponse requires each reply to echo this value, then increments it.
        cseq = 0;
        sessionId = null;
        worker = null;
        frameWidth = 0;
        frameHeight = 0;
        frames = null;
        frameIndex = 0;
        running = true;
        retryCount= 0;
        packetBuffer= null;	
        lastSendTime= 0;	
        lastRecvTime= 0;	
        baseTime= 0;		
        errorCount= 0;		
        timeoutCount= 0;	
        bytesReceived= 0;	
        speed= 1;
        connected= true;	
        reader= null;	
        lostPackets= 0;	
        dropCount= 0;		
    }

    /**
     * Only drops references. tcpSocket is set to null without being closed, so closeSocket must
     * run before this.
     */
    public void release() {
        host = null;
        url = null;
        handler = null;
        tcpSocket = null;
        responseBuffer = null;
        rtcpSocket = null;
        rtcpPacket = null;
        rtcpBuffer = null;
        sessionId = null;
        worker = null;
        frames = null;
        packetBuffer = null;
        if(buffers != null) {
            buffers.release();
            buffers = null;
        }
    }
}
