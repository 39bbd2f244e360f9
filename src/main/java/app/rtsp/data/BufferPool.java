package app.rtsp.data;

/**
 * Holds the parsed headers of the last RTP packet. RtpReceiver creates the three parts when its
 * socket opens; release drops them.
 */
public class BufferPool {
    public PlaybackState playback;
    public NalHeader nalHeader;
    public RingBuffer ringBuffer;

    public void release() {
        if (playback != null) playback.clearTimestamps();
        if (ringBuffer != null) ringBuffer.release();
        playback = null;
        nalHeader = null;
        ringBuffer = null;
    }
}
