/*
 * Runs an RTSP session as a state machine on a thread that the constructor starts. Callers only
 * add request bits; the loop uses a bit in the state that expects it. Bit 1 opens the control
 * socket. Bit 2 runs OPTIONS, DESCRIBE and SETUP, starts RTP receiving and sends PLAY. Bit 4 stops
 * receiving and sends TEARDOWN, and bit 8 closes the sockets and returns to state 0. The receive
 * thread shares the session object and sets state 15 and flag 8 itself when a receive fails.
 */
package app.log;

import android.os.Handler;

import app.rtsp.data.BufferPool;
import app.rtsp.data.PacketBuffer;
import app.rtsp.data.RtspSession;
import app.rtsp.RtpReceiver;
import app.rtsp.net.RtspProtocolHandler;

/**
 * Owns the session thread. Public calls only set request bits in requestFlags or read sessionState,
 * which holds the state number.
 */
public class RtspSessionController {

    private RtspSession session = null;
    private RtspProtocolHandler protocolHandler = null;
    private RtpReceiver rtpReceiver= null;

    public RtspSessionController(String host, int port, int clientPort, String url) {

        session = new RtspSession();
        session.buffers = new BufferPool();

        session.host = host;
        session.port = port;
        session.clientPort = clientPort;
        session.url = url;

        protocolHandler = new RtspProtocolHandler();
        rtpReceiver = new RtpReceiver();

        session.stopRequested = false;
        session.stateThread = new Thread(stateLoop);
        session.stateThread.start();
    }

    /**
     * Without the bit, clears every pending bit in the same locked step, so a bit that a caller
     * adds meanwhile (a pause while playing) is not wiped.
     */
    private synchronized boolean hasFlag(int desire) {
        boolean has = (session.requestFlags & desire) > 0;
        if (!has) session.requestFlags = 0;
        return has;
    }

    private synchronized void toggleFlag(int flag) {
        // In states 0 to 3 this runs only after hasFlag confirmed the bit, so the XOR clears it:
        // flags 3 ^ 1 leave 2 queued.
        session.requestFlags = session.requestFlags ^ flag;
    }

    /**
     * Returns the PacketBuffer the receive thread last published; its data array is one of eight
     * frame slots that are reused in turn.
     */
    public PacketBuffer getFrame() {
        return session.packetBuffer;
    }

    /**
     * OR keeps earlier bits, so a repeated request is harmless and several requests can wait
     * together.
     */
    public synchronized void addFlag(int flag) {
        session.requestFlags = (session.requestFlags | flag);
    }

    /**
     * The receive thread reads both values at each completed frame, so a change takes effect from
     * the next frame.
     */
    public void setHandler(Handler handler, int what) {
        session.handler = handler;
        session.messageWhat = what;
    }

    /**
     * Read without the lock; the state loop writes this field, and so does the receive thread on a
     * receive failure.
     */
    public int getState() {
        return session.sessionState;
    }

    /**
     * Setting stopRequested is the stop signal the loop checks on every pass. The thread must end
     * before the session is released, so the loop never reads a released session.
     */
    public void release() {
        if (session != null) {

            session.stopRequested = true;

            if (session.stateThread != null) {
                while (session.stateThread.isAlive()) ;
                session.stateThread = null;
            }

            session.release();
            session = null;
        }

        if (protocolHandler != null) {
            protocolHandler.reset();
            protocolHandler = null;
        }

        if (rtpReceiver != null) {
            rtpReceiver.release();
            rtpReceiver = null;
        }
    }

    // State machine: 0 idle, 1 connected, 2 playing, 3 torn down, 15 error.
    // Requested actions are passed in as bit flags 1, 2, 4 and 8.
    private Runnable stateLoop = new Runnable() {
        @Override
        public void run() {

            while (true) {

                // Sleeps only while nothing is pending, so a queued bit, such as the 2 added after
                // connecting, runs on the very next pass.
                if (session.requestFlags == 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Checked after the sleep and before any state work, so an idle loop sees release
                // within one pass, but not while it is inside a blocking network call.
                if (session.stopRequested) break;

                switch (session.sessionState) {
                    case 0:

                        // When bit 1 is missing, hasFlag clears every bit: flags 4 in state 0
                        // become 0, so a pause sent before play is dropped.
                        if (hasFlag(1)) {

                            toggleFlag(1);

                            if (protocolHandler.openSocket(session)) {
                                session.sessionState = 1;

                                // Queuing bit 2 here makes the next pass run the handshake with no
                                // further caller request, so play alone takes state 0 to 2.
                                addFlag(2);
                            } else {
                                session.sessionState = 15;
                            }
                        }

                        break;
                    case 1:

                        // Each step runs only if the one before it succeeded; the first failure
                        // sets state 15 and skips the rest. The receive thread is started before
                        // PLAY is sent.
                        if (hasFlag(2)) {

                            toggleFlag(2);

                            if (protocolHandler.sendOptions(session)) {

                                if (protocolHandler.sendDescribe(session)) {

                                    if (protocolHandler.sendSetup(session)) {

                                        if (rtpReceiver.openSocket(session)) {

                                            rtpReceiver.startReceiving();

                                            if (protocolHandler.sendPlay(session)) {

                                                session.sessionState = 2;
                                            } else session.sessionState = 15;
                                        } else session.sessionState = 15;
                                    } else session.sessionState = 15;
                                } else session.sessionState = 15;
                            } else session.sessionState = 15;

                        }

                        break;
                    case 2:

                        // In this state bit 4 ends playback entirely: receiving stops and TEARDOWN
                        // is sent, then bit 8 takes state 3 back to 0, so a later play reconnects
                        // from the start.
                        if (hasFlag(4)) {

                            toggleFlag(4);
                            // A receiveMode of 0 makes the receive loop exit on its next pass. A
                            // blocked receive can hold this wait for up to SOCKET_TIMEOUT.
                            session.receiveMode = 0;

                            if (session.worker != null) {
                                while (session.worker.isAlive()) ;
                                session.worker = null;
                            }

                            if (protocolHandler.sendTeardown(session)) {
                                session.sessionState = 3;
                                addFlag(8);
                            } else session.sessionState = 15;

                        }

                        break;
                    case 3:

                        if (hasFlag(8)) {

                            toggleFlag(8);

                            // Reaching state 0 with both sockets closed lets play open them again;
                            // rtpReceiver.openSocket then allocates fresh buffers.
                            protocolHandler.closeSocket(session);
                            rtpReceiver.closeSocket();
                            session.sessionState = 0;
                        }

                        break;
                    case 15:

                        // Flips bit 4, closes whatever sockets exist and returns, which ends the
                        // thread; the state stays 15 and no later request is handled.
                        toggleFlag(4);

                        if (protocolHandler != null) {
                            protocolHandler.closeSocket(session);
                        }
                        if (rtpReceiver != null) {
                            rtpReceiver.closeSocket();
                        }

                        return;
                }
            }
        }
    };
}
