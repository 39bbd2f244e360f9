/*
 * Plain mutable holder of six public ints, with no parsing or range checks of its own.
 */
package app.rtsp.data;

/**
 * The 8-byte RTP/JPEG main header (RFC 2435) that follows the RTP header: type-specific,
 * fragment offset, JPEG type, Q, width / 8 and height / 8, in that order.
 */
public class NalHeader {
    public int typeSpecific;
    public int fragmentOffset;
    public int jpegType;
    public int quality;
    public int width;
    public int height;
}
