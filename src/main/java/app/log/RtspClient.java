package app.log;

import android.os.Handler;
import android.util.Log;

import app.rtsp.data.PacketBuffer;

public class RtspClient {
    private static int logLevel = 0;

    public static int SOCKET_TIMEOUT = 10000;

    private RtspSessionController mSession = null;

    public RtspClient(String host, int port, int recvUdpPort, String resource) {

        log("RTSPClient", "RTSP Lib Version:v0.1B.00", 0);

        mSession = new RtspSessionController(host, port, recvUdpPort, resource);
    }

    /**
     * Writes at error priority only when level is below logLevel. With the default of 0 nothing
     * is logged; setLogLevel(3) enables levels 0 to 2.
     */
    public static void log(String tag, String log, int level) {

        if (level < logLevel) {
            Log.e(tag, log);
        }
    }

    /**
     * Only queues the request. The session thread opens the socket in state 0 and then runs the
     * handshake by itself.
     */
    public void play() {
        mSession.addFlag(1);
    }

    /**
     * This value is static and shared by every client. It is read only when the RTSP and RTP
     * sockets open, so set it before play.
     */
    public void setSocketTimeout(int val) {
        SOCKET_TIMEOUT = val;
    }

    public void setMessageHandler(Handler handler, int what) {
        mSession.setHandler(handler, what);
    }

    public int getPlayState() {
        // State 15 keeps this stop value. State 2 maps to play, and every other state, including 1
        // and 3, maps to idle.
        int ret = PLAYER_STATE_STOP;

        switch (mSession.getState()) {
            // session is playing
            case 2:
                ret = PLAYER_STATE_PLAY;
                break;
            // session failed
            case 15:
                break;
            default:
                ret = PLAYER_STATE_IDLE;
                break;
        }

        return ret;
    }

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void pause() {
        mSession.addFlag(4);
    }

    public int getConnectionStatus() {
        // Only state 0 reports connected and only 15 reports error. States 1 to 3 fall through to
        // unconnected.
        int ret = CONNECTION_UNCONNECTED;

        switch (mSession.getState()) {
            // session is idle
            case 0:
                ret = CONNECTION_CONNECTED;
                break;
            // session failed
            case 15:
                ret = CONNECTION_ERROR;
                break;
        }

        return ret;
    }

    public PacketBuffer getCurrentFrame() {
        PacketBuffer buffer = null;

        if (mSession != null) {
            buffer = mSession.getFrame();
        }

        return buffer;
    }

    /**
     * After this, only getCurrentFrame and release accept the cleared session. The other methods
     * dereference it.
     */
    public void release() {
        if (mSession != null) {
            mSession.release();
            mSession = null;
        }
    }

    public static final int PLAYER_STATE_IDLE = 0;
    public static final int PLAYER_STATE_PLAY = 1;
    public static final int PLAYER_STATE_STOP = 2;

    public static final int CONNECTION_UNCONNECTED = 0;
    public static final int CONNECTION_CONNECTED = 1;
    public static final int CONNECTION_ERROR = 2;
}
