/*
 * Receives a live image stream over UDP and rebuilds each frame from several datagrams. openSocket
 * binds a fixed local port and prepares one reusable packet and a ring of eight frame buffers.
 * startReceive then runs receiveLoop on its own thread, which parses a 24-byte header per datagram
 * and copies the payload into the current ring slot. Once every packet of a frame is in and the
 * data has JPEG start and end markers, it posts settings.frameMessage to settings.handler, and the
 * consumer reads the slot through getCurrentFrame.
 */
package com.main.c.ptpip;

import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import com.main.Ui.UI_ModeMain;
import com.main.camera.ControllerSettings;
import com.main.camera.UdpInfo;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;

public class UdpReceiver {
	
	private UdpInfo udpInfo;
	
	/**
	 * Static, so every UdpReceiver instance shares them; they hold the header of the last accepted
	 * packet, against which the next packet with the same timestamp is checked, and are reset to 1
	 * after a loss or a completed frame.
	 */
	private static int lastPacketIndex = 1;
	private static int lastPacketCount = 1;
	private static int lastTotalSize = 1;
	private static int lastTimeStamp = -1;
	
	/**
	 * Volatile and also read under the object lock by the receive thread, so a stop from another
	 * thread is seen at the next loop check.
	 */
	public volatile boolean receiving;
	public Thread receiveThread;
	
	public DatagramSocket socket;
	public byte[] buffer;
	DatagramPacket packet;
	BitmapFactory.Options mImgOptions;
	/**
	 * mBufferIndex selects the ring slot being filled (0 to 7); mBufferCount counts the packets
	 * accepted for the current frame.
	 */
	private int mBufferIndex;
	private int mBufferCount;
	private ArrayList<FrameBuffer> mFrameBuffers;
	private FrameBuffer mFrame;

	/**
	 * Once set, every datagram is discarded until a new timestamp arrives with packet index 1.
	 */
	private boolean mUdpDataLost;  
	
	ControllerSettings settings;
	
	public boolean opened;
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////////////////////////////
	public UdpReceiver() {
		udpInfo = null;
		receiveThread = null;
		mImgOptions = new BitmapFactory.Options();
		mFrameBuffers = new ArrayList<FrameBuffer>();
		mFrame = null;
		mUdpDataLost = false;
		settings = null;
		opened = false;
	}
		
	/////////////////////////////////////////////////////////////////////////////////////////
	// clase				public
	/////////////////////////////////////////////////////////////////////////////////////////
	public class FrameBuffer {
		public byte[] data;
		/**
		 * Number of valid bytes in data for the last completed frame, taken from the header's
		 * total size; data itself may be longer.
		 */
		public int length;
		
		public FrameBuffer(int len) {
			data = new byte[len];
		}
	}
	
	
	/////////////////////////////////////////////////////////////////////////////////////////
	// Function
	/////////////////////////////////////////////////////////////////////////////////////////
	public long readLittleEndian(byte[] data, int offset, int length) {
        long    value = 0;
        long    times = 0;
        for (int idx=0; idx < length; idx++) {
            // Assembles up to eight bytes, least significant first; the cast sign-extends each
            // byte, so the mask keeps only its own eight bits, e.g. bytes 0x34 0x12 0x00 0x00 give
            // 0x1234, and a byte 0xFF adds 0xFF rather than all ones.
            value = value | ((long)data[idx+offset] << (int)times) & (0xFFL << (int)times);
            times += 8;
        }                      
        return value;
    }

	public void closeSocket() {
		if (socket != null) {
			UI_ModeMain.log("UDP_Function", "CloseUDPSocket", 0x01);
			// Closing makes a receive blocked on the receive thread throw, which lets receiveLoop
			// reach its exit check.
			socket.close();
			opened = false;
		}
	}
	
	public boolean openSocket(ControllerSettings controllerSettings) {
		boolean result = true;	
		try {
				// A call while already open changes nothing and returns true, and the settings
				// passed are not stored.
				if (!opened) {
					// A SocketException while binding, such as when the port is taken, makes the
					// method return false.
					socket = new DatagramSocket(49664);
					// Allocate a 64 KB receive buffer
					buffer = new byte[1024 * 64];
					
					// Eight buffers form a ring: after a frame completes in one slot, that slot is
					// not written again until seven more frames have completed.
					for(int i=0; i<8; i++){
						mFrameBuffers.add(new FrameBuffer(1024*64));
					}
					
					// The one DatagramPacket wraps buffer and is reused for every receive.
					packet = new DatagramPacket(buffer, buffer.length);
					UI_ModeMain.log("UDP_Function", "OpenUDPSocket success", 0x01);
					opened = true;
					settings = controllerSettings;
					// Resets the frame tracking so the next packet is judged as the possible start
					// of a new frame.
					mBufferCount = 0;
					lastPacketIndex = 1;
					lastPacketCount = 1;
					lastTotalSize = 1;
					mUdpDataLost = false;
					mBufferIndex = 0;
					udpInfo = new UdpInfo();
				}
		} catch (SocketException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	public synchronized void startReceive() {
		UI_ModeMain.log("UDP_Function", "UDPReceiveStart", 0x01);
		receiving = true;
		// a thread still waiting in receive after a stop goes on; a second one would share its buffers.
		// A thread that saw the stop or a closed socket has left under this lock and cleared receiveThread, so a new one starts.
		if (receiveThread == null || !receiveThread.isAlive()) {
			receiveThread = new Thread(receiveLoop);
			receiveThread.start();		
		}
	};
	
	// Receive Thread 
	private Runnable receiveLoop = new Runnable() {
		public void run() { 
			while (true) {
				synchronized (UdpReceiver.this) {
					if (!receiving || socket.isClosed()) { receiveThread = null; break; }
				}
				try {
					// receive shrinks the packet length to the size of the last datagram, so it is
					// restored to the full buffer before each call; otherwise a later, longer
					// datagram would be cut short.
					packet.setLength(1024 * 64);
					socket.receive(packet);
				} catch (Exception e) {
					e.printStackTrace();
					// nothing new was received: a closed socket ends the loop at the check above, else wait for the next datagram
					continue;
				}
					
				// Header layout is six 32-bit little-endian fields in bytes 0 to 23: used datagram
				// length, frame timestamp, packet index starting at 1, packets per frame, frame
				// size and this payload's offset in the frame.
				udpInfo.packetLength = (int)readLittleEndian(packet.getData(),  0, 4);
				udpInfo.timeStamp = (int)readLittleEndian(packet.getData(),  4, 4);
				udpInfo.packetIndex = (int)readLittleEndian(packet.getData(),  8, 4);
				udpInfo.packetCount = (int)readLittleEndian(packet.getData(), 12, 4);
				udpInfo.totalDataSize = (int)readLittleEndian(packet.getData(), 16, 4);
				udpInfo.dataOffset = (int)readLittleEndian(packet.getData(), 20, 4);
				
				// Rejects headers whose claimed length is below the header size or beyond the
				// bytes received, so the payload copies below never read past the datagram.
				if (udpInfo.packetLength < 24 || udpInfo.packetLength > packet.getLength() || udpInfo.dataOffset < 0) {
					UI_ModeMain.log("UDP_Function", "invalid UDP packet header", 0x01);
					continue;
				}
				
				// Same timestamp as the last packet: it continues the frame only if it is the very
				// next index with the same count and size and nothing was lost, e.g. after index
				// 2, index 4 marks the frame lost.
				if (lastTimeStamp == udpInfo.timeStamp) {
					if (((udpInfo.packetIndex - lastPacketIndex) == 1) && (lastPacketCount == udpInfo.packetCount) && (lastTotalSize == udpInfo.totalDataSize) && !mUdpDataLost) {
						mUdpDataLost = false;
					} else {
						//lost one udp packet
						//Lost until get image header
						mUdpDataLost = true;
						UI_ModeMain.log("UDP_Function", "TimeStamp equal lost ", 0x01);
						
					}
				} else {
					//is different frame
					if (udpInfo.packetIndex == 1)
					{
						mBufferCount = 0;
						mUdpDataLost = false;
					} else {
						//lost header
						mUdpDataLost = true;
						UI_ModeMain.log("UDP_Function", "TimeStamp differ lost ", 0x01);
					}
				}
		
				//copy data
				if (!mUdpDataLost) {
					// The first packet is always written at offset 0 whatever its dataOffset; a
					// frame above 64 KB first gets a buffer of exactly totalDataSize bytes.
					if (udpInfo.packetIndex == 1) {			
							// the size is the sender's: a frame above 1 MB keeps the buffer it has, fails the size check below and is dropped
							if(udpInfo.totalDataSize > 65536 && udpInfo.totalDataSize <= 0x100000){
								Log.e("UDP_Function", "mUDPInfo.u32totalDataSize:" + udpInfo.totalDataSize + ">65536");
								mFrameBuffers.get(mBufferIndex).data = new byte[udpInfo.totalDataSize];
							}
							if (udpInfo.packetLength - 24 > 65536 ) {
								Log.e("UDP_Function", "large 65535 PACKET_BUFFER_LENGTH");
							}
							System.arraycopy(packet.getData(), 24, mFrameBuffers.get(mBufferIndex).data, 0, udpInfo.packetLength-24);
					} else {
						//get the rest frame data
						if (udpInfo.dataOffset <= mFrameBuffers.get(mBufferIndex).data.length - (udpInfo.packetLength-24)) {
							System.arraycopy(packet.getData(), 24, mFrameBuffers.get(mBufferIndex).data, udpInfo.dataOffset, udpInfo.packetLength-24);
						}
					}
							
					lastPacketIndex = udpInfo.packetIndex;
					lastPacketCount = udpInfo.packetCount;
					lastTotalSize = udpInfo.totalDataSize;
					// With a packet count of 3, packets 1, 2 and 3 bring this to 3 and complete
					// the frame.
					mBufferCount++;
				} else {
					lastPacketIndex = 1;
					lastPacketCount = 1;
					lastTotalSize = 1;
				}
				
				// Recorded even for dropped packets, so a lost frame is left behind only when a
				// different timestamp appears.
				lastTimeStamp = udpInfo.timeStamp;
			 
				// frame complete
				if ((mBufferCount == udpInfo.packetCount) && !mUdpDataLost) {
					if (settings.handler != null) {
						
						mFrame = mFrameBuffers.get(mBufferIndex);
						mFrame.length = udpInfo.totalDataSize;
						// check JPEG start (FFD8) and end (FFD9) markers
						if (mFrame.length >= 2 && mFrame.length <= mFrame.data.length &&
							mFrame.data[0] == (byte)(0xFF) && mFrame.data[1] == (byte)(0xD8) && 
							mFrame.data[mFrame.length-2] == (byte)(0xFF) && mFrame.data[mFrame.length-1] == (byte)(0xD9)) {
							// The message carries no frame data; the receiver fetches the frame
							// through getCurrentFrame.
							Message msg = settings.handler.obtainMessage(settings.frameMessage);
							settings.handler.sendMessageDelayed(msg, 0);
						}else {						
							UI_ModeMain.log("UDP_Function", " [JPEG fail]", 0x01);					
						}
						mBufferCount = 0;
						lastPacketIndex = 1;
						lastPacketCount = 1;
						// Moves to the next ring slot, wrapping from 7 to 0, whether or not the
						// JPEG check passed.
						mBufferIndex = (mBufferIndex+1)%8;
					}					
				}
			}		
		};		
	};
	
	public void stopReceive() {
		if (receiveThread != null) {
			UI_ModeMain.log("UDP_Function", "UDPReceiveStop", 0x01);
			// Only clears the flag; a thread blocked in receive leaves after the next datagram
			// arrives or the socket is closed.
			receiving = false;
		}
	};
	
	public FrameBuffer getCurrentFrame() {
		// Returns the slot that last completed, or null before the first frame; its array is the
		// one the receive thread fills.
		return mFrame;
	}
}
