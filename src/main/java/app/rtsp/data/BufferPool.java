/*
 * Groups three parts that are torn down together: release calls clearTimestamps and release on
 * whichever are set, then nulls all three, so calling it again does nothing.
 */
package app.rtsp.data;

/**
 * Holds the parsed headers of the last RTP packet. RtpReceiver creates the three parts when its
 * socket opens; release drops them.
 */
public class BufferPool {
    public PlaybackState rtpHeader;
    public NalHeader jpegHeader;
    public RingBuffer quantTables;

    public void release() {
        if (rtpHeader != null) rtpHeader.clearTimestamps();
        if (quantTables != null) quantTables.release();
        rtpHeader = null;
        jpegHeader = null;
        quantTables = null;
    }
}
