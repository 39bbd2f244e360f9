/*
 * Allocates two 64-entry byte tables per instance; release nulls both, so reading them afterward
 * throws NullPointerException.
 */
package app.rtsp.data;

public class RingBuffer {
	public int mbz = 0;
	public int precision = 0;
	public int length = 0;
	public byte[] lumaTable = null;;
	public byte[] chromaTable = null;
	{	
		lumaTable = new byte[64];
		chromaTable = new byte[64];
	}

	public void release() {
		lumaTable = null;
		chromaTable = null;
	}
}
