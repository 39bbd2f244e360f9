/*
 * Stand-in for the camera's live view, not the camera: a plain JVM program on 127.0.0.1 that streams
 * a folder's JPEG files the two ways the app reads them.
 * - RTSP: answers OPTIONS, DESCRIBE, SETUP, PLAY and TEARDOWN on the RTSP port (554, as the app uses),
 *   and from PLAY to TEARDOWN sends the pictures as RTP/JPEG (RFC 2435, type 0 or 1, the picture's
 *   own quantization tables in the first packet of each frame) to the client port from SETUP.
 * - UDP (AP mode): sends each picture whole, cut into datagrams with the 24-byte little-endian
 *   header UdpReceiver reads, to the phone's port 49664, between startUdp and stopUdp.
 * Pictures must be baseline JPEGs with 8-bit tables and standard Huffman tables (javax.imageio's and
 * Bitmap.compress's are). Run: java camera.standin.LiveViewStandIn FOLDER [HOST [RTSP_PORT]]
 */
package camera.standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveViewStandIn {
	public static final int RTSP_PORT = 554;
	public static final int UDP_PORT = 49664;

	static final int FRAME_INTERVAL_MS = 50;
	// The app cuts RTP datagrams at 1448 bytes.
	static final int RTP_DATAGRAM = 1448;
	static final int UDP_PAYLOAD = 1400;

	private static ServerSocket server;
	private static Thread acceptor;
	private static final List<Socket> clients = new ArrayList<Socket>();
	private static volatile boolean udpRunning;
	private static int udpTimeStamp;
	private static int sessionCount;

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), args.length > 1 ? args[1] : "127.0.0.1", args.length > 2 ? Integer.parseInt(args[2]) : RTSP_PORT);
	}

	/** Listens for RTSP on host:port; each connection is served on its own thread. */
	public static synchronized void start(final File folder, String host, int port) throws IOException {
		final ServerSocket listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(host, port));
		server = listener;
		acceptor = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = listener.accept();
						synchronized (clients) {
							clients.add(s);
						}
						new Thread(new Runnable() {
							public void run() {
								serve(s, folder);
							}
						}).start();
					}
				} catch (IOException e) {
					// closed by stop
				}
			}
		});
		acceptor.start();
	}

	/** Closes the RTSP port and its connections, which ends their streams, and stops the UDP stream. */
	public static synchronized void stop() {
		stopUdp();
		close(server, clients, acceptor);
		server = null;
	}

	/**
	 * Closes a listening port and the connections it accepted (for both stand-ins). The port is free
	 * only once the thread waiting in accept has left it, so the next start can bind it again.
	 */
	static void close(ServerSocket server, List<Socket> sockets, Thread acceptor) {
		try {
			if (server != null) server.close();
			if (acceptor != null) acceptor.join();
		} catch (IOException | InterruptedException e) {
		}
		synchronized (sockets) {
			for (Socket s : sockets) {
				try {
					s.close();
				} catch (IOException e) {
				}
			}
			sockets.clear();
		}
	}

	/** Sends the folder's pictures as UdpReceiver's datagrams to host:port until stopUdp. */
	public static synchronized void startUdp(final File folder, final String host, final int port) {
		if (udpRunning) return;
		udpRunning = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					DatagramSocket socket = new DatagramSocket();
					InetAddress to = InetAddress.getByName(host);
					List<byte[]> pictures = readPictures(folder);
					for (int i = 0; udpRunning && !pictures.isEmpty(); i = (i + 1) % pictures.size()) {
						sendUdpFrame(socket, to, port, pictures.get(i), ++udpTimeStamp);
						Thread.sleep(FRAME_INTERVAL_MS);
					}
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				udpRunning = false;
			}
		}).start();
	}

	public static void stopUdp() {
		udpRunning = false;
	}

	static void sendUdpFrame(DatagramSocket socket, InetAddress to, int port, byte[] jpeg, int timeStamp) throws IOException {
		int count = (jpeg.length + UDP_PAYLOAD - 1) / UDP_PAYLOAD;
		for (int index = 1; index <= count; index++) {
			int offset = (index - 1) * UDP_PAYLOAD;
			int len = Math.min(UDP_PAYLOAD, jpeg.length - offset);
			byte[] d = new byte[24 + len];
			int[] header = { 24 + len, timeStamp, index, count, jpeg.length, offset };
			for (int i = 0; i < 6; i++) {
				for (int b = 0; b < 4; b++) d[i * 4 + b] = (byte) (header[i] >> (8 * b));
			}
			System.arraycopy(jpeg, offset, d, 24, len);
			socket.send(new DatagramPacket(d, d.length, to, port));
		}
	}

	static List<byte[]> readPictures(File folder) throws IOException {
		List<byte[]> pictures = new ArrayList<byte[]>();
		File[] files = folder.listFiles();
		if (files == null) return pictures;
		Arrays.sort(files);
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (name.endsWith(".jpg") || name.endsWith(".jpeg")) pictures.add(Files.readAllBytes(f.toPath()));
		}
		return pictures;
	}

	/** One RTSP connection: requests until TEARDOWN or until the client closes it. */
	static void serve(Socket s, File folder) {
		Stream stream = null;
		int clientPort = 0;
		String session = null;
		try {
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			DatagramSocket rtp = new DatagramSocket(0, s.getLocalAddress());
			try {
				String request;
				while ((request = readRequest(in)) != null) {
					String method = request.substring(0, request.indexOf(' '));
					String cseq = header(request, "CSeq");
					String reply = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n";
					if (method.equals("OPTIONS")) {
						reply += "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n\r\n";
					} else if (method.equals("DESCRIBE")) {
						String sdp = "v=0\r\no=- 0 0 IN IP4 " + s.getLocalAddress().getHostAddress() + "\r\ns=MJPG\r\nt=0 0\r\nm=video 0 RTP/AVP 26\r\n";
						reply += "Content-Type: application/sdp\r\nContent-Length: " + sdp.length() + "\r\n\r\n" + sdp;
					} else if (method.equals("SETUP")) {
						String transport = header(request, "Transport");
						String ports = transport.substring(transport.indexOf("client_port=") + 12);
						clientPort = Integer.parseInt(ports.substring(0, ports.indexOf('-')));
						synchronized (LiveViewStandIn.class) {
							session = Integer.toString(10000000 + ++sessionCount);
						}
						reply += "Transport: RTP/AVP;unicast;client_port=" + ports + ";server_port=" + rtp.getLocalPort() + "-" + (rtp.getLocalPort() + 1)
								+ "\r\nSession: " + session + "\r\n\r\n";
					} else if (method.equals("PLAY") && session != null) {
						reply += "Session: " + session + "\r\nRange: npt=0.000-\r\n\r\n";
						if (stream == null) stream = new Stream(rtp, s.getInetAddress(), clientPort, readPictures(folder));
					} else if (method.equals("TEARDOWN") && session != null) {
						reply += "Session: " + session + "\r\n\r\n";
						if (stream != null) stream.running = false;
						stream = null;
						session = null;
					} else {
						reply = "RTSP/1.0 455 Method Not Valid in This State\r\nCSeq: " + cseq + "\r\n\r\n";
					}
					out.write(reply.getBytes("US-ASCII"));
					out.flush();
					// RTP starts once PLAY is answered.
					if (stream != null && stream.getState() == Thread.State.NEW) stream.start();
				}
			} finally {
				if (stream != null) stream.running = false;
				rtp.close();
			}
		} catch (IOException e) {
			// connection closed
		}
		try {
			s.close();
		} catch (IOException e) {
		}
		synchronized (clients) {
			clients.remove(s);
		}
	}

	/** Reads one request up to its empty line; null at the end of the connection. */
	static String readRequest(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1) {
			sb.append((char) c);
			if (sb.length() >= 4 && sb.substring(sb.length() - 4).equals("\r\n\r\n")) return sb.toString();
		}
		return null;
	}

	static String header(String request, String name) {
		for (String line : request.split("\r\n")) {
			if (line.regionMatches(true, 0, name + ":", 0, name.length() + 1)) return line.substring(name.length() + 1).trim();
		}
		return "";
	}

	/** The RTP/JPEG sender of one session: loops over the pictures until TEARDOWN. */
	static class Stream extends Thread {
		volatile boolean running = true;
		final DatagramSocket socket;
		final InetAddress to;
		final int port;
		final List<byte[]> pictures;
		int sequence = 1;
		long timestamp = 0;

		Stream(DatagramSocket socket, InetAddress to, int port, List<byte[]> pictures) {
			this.socket = socket;
			this.to = to;
			this.port = port;
			this.pictures = pictures;
		}

		public void run() {
			try {
				for (int i = 0; running && !pictures.isEmpty(); i = (i + 1) % pictures.size()) {
					sendRtpFrame(pictures.get(i));
					timestamp += 90000 * FRAME_INTERVAL_MS / 1000;
					Thread.sleep(FRAME_INTERVAL_MS);
				}
			} catch (Exception e) {
				// socket closed with the connection
			}
		}

		/**
		 * Splits the picture per RFC 2435: main header (fragment offset, type, Q 255, width/8,
		 * height/8), the quantization table header in the first packet, then the scan data that
		 * follows the picture's SOS segment, EOI included. The last packet carries the marker bit.
		 */
		void sendRtpFrame(byte[] jpeg) throws IOException {
			byte[][] tables = new byte[4][];
			int type = 1, width = 0, height = 0, scan = -1;
			for (int p = 2; p + 4 <= jpeg.length && scan < 0; ) {
				int marker = jpeg[p + 1] & 0xFF;
				int len = ((jpeg[p + 2] & 0xFF) << 8) | (jpeg[p + 3] & 0xFF);
				if (marker == 0xDB) {
					for (int q = p + 4; q + 65 <= p + 2 + len; q += 65) tables[jpeg[q] & 3] = Arrays.copyOfRange(jpeg, q + 1, q + 65);
				} else if (marker == 0xC0) {
					height = ((jpeg[p + 5] & 0xFF) << 8) | (jpeg[p + 6] & 0xFF);
					width = ((jpeg[p + 7] & 0xFF) << 8) | (jpeg[p + 8] & 0xFF);
					type = (jpeg[p + 11] & 0xFF) == 0x21 ? 0 : 1;
				} else if (marker == 0xDA) {
					scan = p + 2 + len;
				}
				p += 2 + len;
			}
			if (scan < 0 || tables[0] == null) return;
			if (tables[1] == null) tables[1] = tables[0];

			int offset = 0;
			int total = jpeg.length - scan;
			while (offset < total) {
				int head = offset == 0 ? 152 : 20;
				int len = Math.min(RTP_DATAGRAM - head, total - offset);
				boolean last = offset + len == total;
				byte[] d = new byte[head + len];
				d[0] = (byte) 0x80;
				d[1] = (byte) ((last ? 0x80 : 0) | 26);
				d[2] = (byte) (sequence >> 8);
				d[3] = (byte) sequence;
				for (int b = 0; b < 4; b++) d[4 + b] = (byte) (timestamp >> (24 - 8 * b));
				d[8] = 0x12;
				d[9] = 0x34;
				d[10] = 0x56;
				d[11] = 0x78;
				d[13] = (byte) (offset >> 16);
				d[14] = (byte) (offset >> 8);
				d[15] = (byte) offset;
				d[16] = (byte) type;
				d[17] = (byte) 255;
				d[18] = (byte) (width / 8);
				d[19] = (byte) (height / 8);
				if (offset == 0) {
					d[23] = (byte) 128;
					System.arraycopy(tables[0], 0, d, 24, 64);
					System.arraycopy(tables[1], 0, d, 88, 64);
				}
				System.arraycopy(jpeg, scan + offset, d, head, len);
				socket.send(new DatagramPacket(d, d.length, to, port));
				sequence = (sequence + 1) & 0xFFFF;
				offset += len;
			}
		}
	}
}
