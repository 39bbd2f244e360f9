package app.rtsp.data;

public class PlaybackState {
    public int channel;
    public boolean started;
    public boolean paused;
    public int frameCount;
    public boolean seeking;
    public int sequence;
    public int lossCount;
    public long startTime;
    public long endTime;
    public long[] timestamps;

    {
        channel = 0;
        started = false;
        paused = false;
        frameCount = 0;
        seeking = false;
        sequence = 0;
        lossCount = 0;
        startTime = 0;
        endTime = 0;
        timestamps = null;
    }

    /**
     * Drops the array reference rather than zeroing its contents.
     */
    public void clearTimestamps() {
        timestamps = null;
    }
}
