/*
 * Receives an RTP stream of JPEG fragments on a UDP socket and rebuilds whole frames into the
 * shared session. openSocket binds the socket, allocates the packet buffer and eight frame slots,
 * and opens the RTCP sender; startReceiving must come after it. The receive thread parses the RTP
 * and JPEG headers of each datagram and updates the loss, wrap and jitter values that RtcpSender
 * reports. It then appends the payload to the current slot. On a marker packet it publishes the
 * frame as the session's PacketBuffer and notifies the handler.
 */
package app.rtsp;

import app.log.RtspClient;
import app.rtsp.data.NalHeader;
import app.rtsp.data.PacketBuffer;
import app.rtsp.data.PlaybackState;
import app.rtsp.data.RingBuffer;
import app.rtsp.data.RtspSession;
import app.rtsp.net.frame.FrameAssembler;

import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class RtpReceiver {

	/**
	 * Set by openSocket and read by the receive thread; release clears it, after which closeSocket
	 * does nothing.
	 */
	private RtspSession stream = null;
	private RtcpSender rtcpSender = null;

	/**
	 * Reads leng bytes as an unsigned big-endian number: bytes 0x01 0x02 give 258.
	 */
	private long readBigEndian(byte[] buffer, int offset, int leng)
	{
		int i;
		long val = 0;

		for (i = 0; i < leng; i++) {
			val = (val << 8) + (buffer[offset + i] & 0x00FF);
		}

		return val;
	}

	public RtpReceiver(){
		rtcpSender = new RtcpSender();
	}

	/**
	 * Written as capacity - sizeRead so that frameLength + sizeRead cannot overflow int.
	 */
	private boolean fitsFrame(int sizeRead)
	{
		// With a 71680-byte slot, frameLength 71000 and sizeRead 1000 fail, since 71680 - 1000 =
		// 70680 < 71000. A negative sizeRead also fails.
		int capacity = stream.frames[stream.frameSlot].length;
		return sizeRead >= 0 && stream.frameLength >= 0 && stream.frameLength <= capacity - sizeRead;
	}

	public void release()
	{
		stream = null;

		if (rtcpSender != null)
		{
			rtcpSender.initialize();
			rtcpSender = null;
		}
	}

	public boolean openSocket(RtspSession session)
	{
		stream = session;

		try {

			stream.rtpSocket = new DatagramSocket(stream.clientPort);
			// Each receive waits at most this long. On expiry the IOException ends the receive
			// thread and marks the session failed.
			stream.rtpSocket.setSoTimeout(RtspClient.SOCKET_TIMEOUT);
			RtspClient.log("RTSP_Lib", "RTPUdpSocket open success", 2);

		} catch (SocketException e1) {
			RtspClient.log("RTSP_Lib", "RTPUdpSocket open fail", 2);
			e1.printStackTrace();
			return false;
		}

		stream.rtpBuffer = new byte[1448];
		stream.rtpPacket = new DatagramPacket(stream.rtpBuffer, 1448);

		stream.frames = new byte[8][1024 * 70];
		stream.packetBuffer = new PacketBuffer();

		stream.buffers.rtpHeader = new PlaybackState();
		stream.buffers.jpegHeader = new NalHeader();
		stream.buffers.quantTables = new RingBuffer();

		// The result also depends on the RTCP socket; if that one fails, the RTP socket stays open
		// in the session.
		return rtcpSender.openSocket(session);
	}

	public void closeSocket()
	{
		RtspClient.log("RTSP_Lib", "CloseRTPSocket start", 2);

		if (stream != null)
		{
			if (stream.rtpSocket != null)
				stream.rtpSocket.close();

			rtcpSender.closeSocket(stream);
		}

		RtspClient.log("RTSP_Lib", "CloseRTPSocket end", 2);
	}

	public void startReceiving()
	{
		RtspClient.log("RTSP_Lib", "RTPDataReceiveStart start", 2);

		// Mode 1 is set before the thread starts, so the loop's first check does not exit.
		stream.receiveMode = 1;
		stream.worker = new Thread(receiveLoop);
		stream.worker.start();

		RtspClient.log("RTSP_Lib", "RTPDataReceiveStart end", 2);
	}

	long lastReceiveTime = 0;
	private Runnable receiveLoop = new Runnable() {
		@Override
		public void run() {

			// Packets since the last report. A report is sent once 3001 have been counted, before
			// the next receive.
			int packetCount = 0;
			while (true)
			{
				if (stream.receiveMode == 0)
					break;

				// Mode 2 holds the loop in 50 ms sleeps with no receiving.
				while (stream.receiveMode == 2) {
					try {
						Thread.sleep(50);
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// send a report every 3000 received packets
				if (packetCount > 3000)
				{
					rtcpSender.sendRtcpReport(stream);
					packetCount = 0;
				}

				long currTime;
				long resultTime;

				try {

					currTime = SystemClock.elapsedRealtime();
					resultTime = currTime - lastReceiveTime;
					if(resultTime > 1000)
						RtspClient.log("RTSP_Lib", "receive gap:" + resultTime, 2);
					lastReceiveTime = currTime;

					stream.rtpPacket.setLength(1448);
					// setLength restores the full capacity, which the previous receive shrank to
					// that datagram's length.
					stream.rtpSocket.receive(stream.rtpPacket);

					currTime = SystemClock.elapsedRealtime();

					// arrivalGap is the interval in milliseconds between consecutive packet
					// arrivals.
					stream.arrivalGap = currTime - stream.lastArrivalTime;
					stream.lastArrivalTime = currTime;

				} catch (IOException e) {
					e.printStackTrace();
					// State 15 with flag 8 sends the controller's loop into its error case, which
					// closes the sockets.
					stream.sessionState = 15;
					stream.requestFlags = 8;
					return;
				}

				// These follow the RTP header layout.
				stream.buffers.rtpHeader.version = (int)((0x00C0 & readBigEndian(stream.rtpBuffer, 0, 1)) >> 6);
				stream.buffers.rtpHeader.padding = ((int)((0x0020 & readBigEndian(stream.rtpBuffer, 0, 1)) >> 5) == 1);
				stream.buffers.rtpHeader.extension = ((int)((0x0010 & readBigEndian(stream.rtpBuffer, 0, 1)) >> 4) == 1);
				stream.buffers.rtpHeader.csrcCount = (int)(0x000F & readBigEndian(stream.rtpBuffer, 0, 1));
				stream.buffers.rtpHeader.marker = ((int)((0x0080 & readBigEndian(stream.rtpBuffer, 1, 1)) >> 7) == 1);
				stream.buffers.rtpHeader.payloadType = (int)(0x007F & readBigEndian(stream.rtpBuffer, 1, 1));
				stream.buffers.rtpHeader.sequence = (int)readBigEndian(stream.rtpBuffer, 2, 2);

				long previousTimestamp = stream.buffers.rtpHeader.timestamp;
				// timestampDelta becomes the timestamp difference between consecutive packets. The
				// jitter update is skipped while it is 0.
				if (stream.timestampDelta == 0)
				{
					stream.buffers.rtpHeader.timestamp = readBigEndian(stream.rtpBuffer, 4, 4);
					stream.timestampDelta = (stream.buffers.rtpHeader.timestamp - previousTimestamp);
				}
				else {
					long transitDelta = 0;

					stream.buffers.rtpHeader.timestamp = readBigEndian(stream.rtpBuffer, 4, 4);
					stream.timestampDelta = (stream.buffers.rtpHeader.timestamp - previousTimestamp);
					// the arrival gap in ms taken to the 90 kHz clock of the JPEG timestamps
					transitDelta = Math.abs((stream.arrivalGap * 90 - stream.timestampDelta));
					// Jitter moves 1/16 of the way toward each sample: a 50 ms gap with a delta of
					// 3600 gives |4500 - 3600| = 900, and from 0 the jitter becomes 56. When
					// fragments share one timestamp, only the packet after each timestamp change
					// updates it.
					stream.jitter += ((transitDelta - stream.jitter) >> 4);
				}

				stream.buffers.rtpHeader.ssrc = readBigEndian(stream.rtpBuffer, 8, 4);

				// Bytes 12 to 19 are the JPEG payload header: type-specific byte, 3-byte fragment
				// offset, type, quality, width and height.
				stream.buffers.jpegHeader.typeSpecific = (int)readBigEndian(stream.rtpBuffer, 12, 1);
				stream.buffers.jpegHeader.fragmentOffset = (int)readBigEndian(stream.rtpBuffer, 13, 3);
				stream.buffers.jpegHeader.jpegType = (int)readBigEndian(stream.rtpBuffer, 16, 1);
				stream.buffers.jpegHeader.quality = (int)readBigEndian(stream.rtpBuffer, 17, 1);
				stream.buffers.jpegHeader.width = (int)readBigEndian(stream.rtpBuffer, 18, 1);
				stream.buffers.jpegHeader.height = (int)readBigEndian(stream.rtpBuffer, 19, 1);

				// After 65535 the next expected sequence is 0. Any gap counts a loss and sets
				// frameDropped, which drops the rest of the current frame.
				if (stream.lastSequence == 65535)
				{
					if (stream.buffers.rtpHeader.sequence != 0)
					{
						stream.lostSinceReport++;
						stream.frameDropped = true;
					}
				}
				else
				{
					if ((stream.buffers.rtpHeader.sequence - stream.lastSequence) != 1)
					{
						stream.lostSinceReport++;
						stream.frameDropped = true;
					}
				}

				// A drop of more than 61439 counts as a wrap: 65530 followed by 5 is a drop of
				// 65525.
				if ((stream.lastSequence - stream.buffers.rtpHeader.sequence) > 61439)
				{
					stream.sequenceCycles++;
					RtspClient.log("RTSP_Lib", "SeqNumCycleCount:" + stream.sequenceCycles, 2);
				}

				stream.lastSequence = stream.buffers.rtpHeader.sequence;

				// Frame start. The 20 header bytes, 4 ring fields and two 64-byte blocks put the
				// payload at offset 152. Clearing frameDropped lets a new frame recover after a loss.
				if (stream.buffers.jpegHeader.fragmentOffset == 0 && (stream.rtpPacket.getLength() > 152))
				{
					stream.frameDropped = false;
					stream.buffers.quantTables.mbz = (int)readBigEndian(stream.rtpBuffer, 20, 1);
					stream.buffers.quantTables.precision = (int)readBigEndian(stream.rtpBuffer, 21, 1);
					stream.buffers.quantTables.length = (int)readBigEndian(stream.rtpBuffer, 22, 2);

					System.arraycopy(stream.rtpBuffer, 24, stream.buffers.quantTables.lumaTable, 0, 64);
					System.arraycopy(stream.rtpBuffer, 88, stream.buffers.quantTables.chromaTable, 0, 64);

					stream.frameLength = 0;
					// FrameAssembler writes into the current slot first, and its return value
					// becomes the offset where the payload is appended.
					stream.frameLength = FrameAssembler.assemble(true,
							stream.frames[stream.frameSlot],
							stream.buffers.quantTables.lumaTable,
							stream.buffers.quantTables.chromaTable,
							0,
							stream.buffers.jpegHeader.jpegType,
							128,
							stream.buffers.jpegHeader.width,
							stream.buffers.jpegHeader.height,
							0L);

					int sizeRead = stream.rtpPacket.getLength() - 152;
					if (fitsFrame(sizeRead))
					{
						System.arraycopy(stream.rtpBuffer, 152, stream.frames[stream.frameSlot], stream.frameLength, sizeRead);
						stream.frameLength += sizeRead;
					}
					else
					{
						stream.frameDropped = true;
					}
				}
				else if (!stream.frameDropped)
				{
					// Later fragments, and a first fragment of 152 bytes or less, take payload
					// from byte 20; they are skipped while the frame is dropped.
					int sizeRead = stream.rtpPacket.getLength() - 20;
					if (fitsFrame(sizeRead))
					{
						System.arraycopy(stream.rtpBuffer, 20, stream.frames[stream.frameSlot], stream.frameLength, sizeRead);
						stream.frameLength += sizeRead;
					}
					else
					{
						stream.frameDropped = true;
					}
				}

				// The marker ends a frame. A dropped frame is discarded here, and the next packet
				// with fragment offset 0 starts over.
				if (stream.buffers.rtpHeader.marker)
				{
					if (!stream.frameDropped)
					{
						stream.frameCount++;

						PacketBuffer buffer = new PacketBuffer();
						buffer.length = stream.frameLength;
						// data is the slot array itself, and that slot is written again after
						// seven more frames complete; dropped frames do not advance the slot.
						buffer.data = stream.frames[stream.frameSlot];
						stream.packetBuffer = buffer;

						stream.frameSlot = (stream.frameSlot + 1) % 8;

						if (stream.handler != null)
						{
							// The message carries only messageWhat; the receiver gets the frame
							// through getCurrentFrame.
							Message msg = stream.handler.obtainMessage(stream.messageWhat);
							stream.handler.sendMessageDelayed(msg, 0);
						}
					}
					else
					{
						RtspClient.log("RTSP_Lib", "packet loss!!", 2);
					}
				}

				packetCount++;
			}
		}
	};
}
