/*
 * Plain mutable holder of integer, flag and long values plus an optional timestamps array; the
 * instance initializer zeroes every field, and clearTimestamps nulls only the array, leaving the
 * other fields unchanged.
 */
package app.rtsp.data;

public class PlaybackState {
    public int version;
    public boolean padding;
    public boolean extension;
    public int csrcCount;
    public boolean marker;
    public int payloadType;
    public int sequence;
    public long timestamp;
    public long ssrc;
    public long[] timestamps;

    {
        version = 0;
        padding = false;
        extension = false;
        csrcCount = 0;
        marker = false;
        payloadType = 0;
        sequence = 0;
        timestamp = 0;
        ssrc = 0;
        timestamps = null;
    }

    public void clearTimestamps() {
        timestamps = null;
    }
}
