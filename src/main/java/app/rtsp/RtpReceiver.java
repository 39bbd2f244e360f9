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

/**
 * Receives RTP on a worker thread and assembles payload into 8 rotating 70 KB frame buffers. A
 * Message is posted for each completed frame.
 */
public class RtpReceiver {

	private RtspSession stream = null;
	private RtcpSender rtcpSender = null;

	/**
	 * Unsigned big-endian read; for example, bytes 0x01 0x02 give 258.
	 */
	private long readBigEndian(byte[] buffer, int offset, int leng)
	{
		int i;
		long val = 0;

		for (i = 0; i < leng; i++) {
			val = (val << 8) + (buffer[offset + i] & 0x00FF);
		}

		Math.abs(val);

		return val;
	}

	public RtpReceiver(){
		rtcpSender = new RtcpSender();
	}

	/**
	 * Written as capacity - sizeRead so that frameWidth + sizeRead cannot overflow int.
	 */
	private boolean fitsFrame(int sizeRead)
	{
		int capacity = stream.frames[stream.frameHeight].length;
		return sizeRead >= 0 && stream.frameWidth >= 0 && stream.frameWidth <= capacity - sizeRead;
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

	public boolean openSocket(RtspSession streamState)
	{
		stream = streamState;

		try {

			stream.rtcpSocket = new DatagramSocket(stream.clientPort);
			// Without data for SOCKET_TIMEOUT ms, receive throws, and the loop treats that as a
			// session failure.
			stream.rtcpSocket.setSoTimeout(RtspClient.SOCKET_TIMEOUT);
			RtspClient.log("RTSP_Lib", "RTPUdpSocket open success", 2);

		} catch (SocketException e1) {
			RtspClient.log("RTSP_Lib", "RTPUdpSocket open fail", 2);
			e1.printStackTrace();
			return false;
		}

		// Longer datagrams are cut at 1448 bytes.
		stream.rtcpBuffer = new byte[1448];
		stream.rtcpPacket = new DatagramPacket(stream.rtcpBuffer, 1448);

		// A published frame stays intact until the index wraps back to it, 8 frames later.
		stream.frames = new byte[8][1024 * 70];
		stream.packetBuffer = new PacketBuffer();

		stream.buffers.playback = new PlaybackState();
		stream.buffers.nalHeader = new NalHeader();
		stream.buffers.ringBuffer = new RingBuffer();

		return rtcpSender.openSocket(streamState);
	}

	public void closeSocket()
	{
		RtspClient.log("RTSP_Lib", "CloseRTPSocket start", 2);

		if (stream != null)
		{
			if (stream.rtcpSocket != null)
				stream.rtcpSocket.close();

			rtcpSender.closeSocket(stream);
		}

		RtspClient.log("RTSP_Lib", "CloseRTPSocket end", 2);
	}

	public void startReceiving()
	{
		RtspClient.log("RTSP_Lib", "RTPDataReceiveStart start", 2);

		// 1 runs the loop, 2 pauses it, 0 ends it.
		stream.retryCount = 1;
		stream.worker = new Thread(receiveLoop);
		stream.worker.start();

		RtspClient.log("RTSP_Lib", "RTPDataReceiveStart end", 2);
	}

	long lastReceiveTime = 0;
	private Runnable receiveLoop = new Runnable() {
		@Override
		public void run() {

			int packetCount = 0;
			while (true)
			{
				if (stream.retryCount == 0)
					break;

				while (stream.retryCount == 2) {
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

					stream.rtcpPacket.setLength(1448);
					stream.rtcpSocket.receive(stream.rtcpPacket);

					currTime = SystemClock.elapsedRealtime();

					// lastRecvTime is the interval in milliseconds between consecutive packet
					// arrivals.
					stream.lastRecvTime = currTime - stream.lastSendTime;
					stream.lastSendTime = currTime;

				} catch (IOException e) {
					e.printStackTrace();
					// Any receive error, including a timeout, puts the session in state 15 and
					// queues flag 8.
					stream.dropCount = 15;
					stream.lostPackets = 8;
					return;
				}

				// These follow the RTP header layout, so seeking receives the marker bit and
				// lossCount the 16-bit sequence number.
				stream.buffers.playback.channel = (int)((0x00C0 & readBigEndian(stream.rtcpBuffer, 0, 1)) >> 6);
				stream.buffers.playback.started = ((int)((0x0020 & readBigEndian(stream.rtcpBuffer, 0, 1)) >> 5) == 1);
				stream.buffers.playback.paused = ((int)((0x0010 & readBigEndian(stream.rtcpBuffer, 0, 1)) >> 4) == 1);
				stream.buffers.playback.frameCount = (int)(0x000F & readBigEndian(stream.rtcpBuffer, 0, 1));
				stream.buffers.playback.seeking = ((int)((0x0080 & readBigEndian(stream.rtcpBuffer, 1, 1)) >> 7) == 1);
				stream.buffers.playback.sequence = (int)(0x007F & readBigEndian(stream.rtcpBuffer, 1, 1));
				stream.buffers.playback.lossCount = (int)readBigEndian(stream.rtcpBuffer, 2, 2);

				long startPrev = stream.buffers.playback.startTime;
				// baseTime becomes the timestamp difference between consecutive packets. The
				// jitter update is skipped while it is 0.
				if (stream.baseTime == 0)
				{
					stream.buffers.playback.startTime = readBigEndian(stream.rtcpBuffer, 4, 4);
					stream.baseTime = (stream.buffers.playback.startTime - startPrev);
				}
				else {
					long importLSR = 0;

					stream.buffers.playback.startTime = readBigEndian(stream.rtcpBuffer, 4, 4);
					stream.baseTime = (stream.buffers.playback.startTime - startPrev);
					// the arrival gap in ms taken to the 90 kHz clock of the JPEG timestamps
					importLSR = Math.abs((stream.lastRecvTime * 90 - stream.baseTime));
					// Running average J += (D - J) / 16. For example, J = 32 and D = 0 give 30.
					stream.bytesReceived += ((importLSR - stream.bytesReceived) >> 4);
				}

				stream.buffers.playback.endTime = readBigEndian(stream.rtcpBuffer, 8, 4);

				if (stream.buffers.playback.frameCount > 0) {}

				stream.buffers.nalHeader.nalRefIdc = (int)readBigEndian(stream.rtcpBuffer, 12, 1);
				stream.buffers.nalHeader.nalType = (int)readBigEndian(stream.rtcpBuffer, 13, 3);
				stream.buffers.nalHeader.marker = (int)readBigEndian(stream.rtcpBuffer, 16, 1);
				stream.buffers.nalHeader.padding = (int)readBigEndian(stream.rtcpBuffer, 17, 1);
				stream.buffers.nalHeader.startFlag = (int)readBigEndian(stream.rtcpBuffer, 18, 1);
				stream.buffers.nalHeader.endFlag = (int)readBigEndian(stream.rtcpBuffer, 19, 1);

				// After 65535 the next expected sequence is 0. Any gap counts a loss and sets
				// running, which drops the rest of the current frame.
				if (stream.frameIndex == 65535)
				{
					if (stream.buffers.playback.lossCount != 0)
					{
						stream.timeoutCount++;
						stream.running = true;
					}
				}
				else
				{
					if ((stream.buffers.playback.lossCount - stream.frameIndex) != 1)
					{
						stream.timeoutCount++;
						stream.running = true;
					}
				}

				// A drop of more than 61439 means the sequence wrapped; for example, 65530
				// followed by 5 gives 65525.
				if ((stream.frameIndex - stream.buffers.playback.lossCount) > 61439)
				{
					stream.speed++;
					RtspClient.log("RTSP_Lib", "SeqNumCycleCount:" + stream.speed, 2);
				}

				stream.frameIndex = stream.buffers.playback.lossCount;

				// Frame start. The 20 header bytes, 4 ring fields and two 64-byte blocks put the
				// payload at offset 152. Clearing running lets a new frame recover after a loss.
				if (stream.buffers.nalHeader.nalType == 0 && (stream.rtcpPacket.getLength() > 152))
				{
					stream.running = false;
					stream.buffers.ringBuffer.head = (int)readBigEndian(stream.rtcpBuffer, 20, 1);
					stream.buffers.ringBuffer.tail = (int)readBigEndian(stream.rtcpBuffer, 21, 1);
					stream.buffers.ringBuffer.size = (int)readBigEndian(stream.rtcpBuffer, 22, 2);

					System.arraycopy(stream.rtcpBuffer, 24, stream.buffers.ringBuffer.inBuffer, 0, 64);
					System.arraycopy(stream.rtcpBuffer, 88, stream.buffers.ringBuffer.outBuffer, 0, 64);

					stream.frameWidth = 0;
					// The return value becomes the write offset for the payload that follows.
					stream.frameWidth = FrameAssembler.assemble(true,
							stream.frames[stream.frameHeight],
							stream.buffers.ringBuffer.inBuffer,
							stream.buffers.ringBuffer.outBuffer,
							0,
							stream.buffers.nalHeader.marker,
							128,
							stream.buffers.nalHeader.startFlag,
							stream.buffers.nalHeader.endFlag,
							0L);

					int sizeRead = stream.rtcpPacket.getLength() - 152;
					if (fitsFrame(sizeRead))
					{
						System.arraycopy(stream.rtcpBuffer, 152, stream.frames[stream.frameHeight], stream.frameWidth, sizeRead);
						stream.frameWidth += sizeRead;
					}
					else
					{
						// On overflow the frame is dropped instead of being written past the
						// buffer.
						stream.running = true;
					}
				}
				else if (!stream.running)
				{
					// Continuation packets append the bytes after the 20-byte header, and only
					// while the frame has no gap.
					int sizeRead = stream.rtcpPacket.getLength() - 20;
					if (fitsFrame(sizeRead))
					{
						System.arraycopy(stream.rtcpBuffer, 20, stream.frames[stream.frameHeight], stream.frameWidth, sizeRead);
						stream.frameWidth += sizeRead;
					}
					else
					{
						stream.running = true;
					}
				}

				// The marker bit ends the frame. It is published only when no loss occurred since
				// the frame started.
				if (stream.buffers.playback.seeking)
				{
					if (!stream.running)
					{
						stream.nalCount++;

						PacketBuffer buffer = new PacketBuffer();
						buffer.length = stream.frameWidth;
						// The buffer shares the frame array and is not a copy.
						buffer.data = stream.frames[stream.frameHeight];
						stream.packetBuffer = buffer;

						// Moves to the next slot so the published frame is not overwritten by the
						// next one.
						stream.frameHeight = (stream.frameHeight + 1) % 8;

						if (stream.handler != null)
						{
							// The message's what is the value passed to setHandler.
							Message msg = stream.handler.obtainMessage(stream.state);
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
