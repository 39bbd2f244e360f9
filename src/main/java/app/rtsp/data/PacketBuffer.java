/*
 * Public byte array paired with a separate int length, both left unset.
 */
package app.rtsp.data;

public class PacketBuffer {
	public byte[] data;
	public int length;
}
