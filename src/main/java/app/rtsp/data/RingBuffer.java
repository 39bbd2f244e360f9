package app.rtsp.data;

/**
 * Both buffers start at 64 bytes and are null after release.
 */
public class RingBuffer {
	public int head = 0;
	public int tail = 0;
	public int size = 0;
	public byte[] inBuffer = null;;
	public byte[] outBuffer = null;
	{	
		inBuffer = new byte[64];
		outBuffer = new byte[64];
	}

	public void release() {
		inBuffer = null;
		outBuffer = null;
	}
}
