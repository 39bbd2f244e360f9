/*
 * Stand-in for the Wi-Fi camera, not the camera: a plain JVM program on 127.0.0.1 that speaks the
 * camera's side of PTP/IP as PtpIpClient uses it (command and event connections on one port, 25740
 * as the app uses) and does the work on a folder of JPEG and movie files named at its start, shown
 * to the app as the card's folder DCIM/100MEDIA.
 * - session: init command/event handshakes, OpenSession, CloseSession;
 * - storage, object handles, object counts and object info of the folder and its files, as they are
 *   when listed (a file deleted from the folder, as on the camera itself, is listed no more); a
 *   folder that does not exist is a card left out: the camera lists no storage;
 * - thumbnails scaled with javax.imageio from the JPEGs and from a movie's first picture, objects
 *   and partial objects read from the files;
 * - device properties stored as the app sets them and read back; the clock (0x5011) starts at
 *   2000-01-01 00:00:00, as a camera's unset clock does, until the app sets it; the camera's Wi-Fi
 *   mode (0xDA21) is the one named at the start: 1 browse, 2 time sync, 3 GPS upload, 4 send files
 *   to the phone; the settings the remote shutter reads and sets start as a camera's menus start;
 * - the GPS points the app uploads (0xDA01) are kept in order, read from the block as a camera
 *   reads it (gpsPoints);
 * - capture writes a new JPEG into the folder and raises ObjectAdded, StorageInfoChanged (its free
 *   space) and CaptureComplete, and turns the self-timer (0xDA34) off, as it holds for one shot;
 * - a movie is recorded from its start (0x9B11) to its stop (0x9B12), which writes it into the folder
 *   as a Motion-JPEG AVI of one picture a second and raises the same three events; it may
 *   record (0x9022 answers 1);
 * - the live view: LiveViewStandIn serves RTSP on 127.0.0.1 beside it, over the same folder; the RTSP
 *   stream's start (0x9002) is answered, its stop (0x9003) raises 0xCA04 (the stream itself ends at
 *   TEARDOWN); in AP mode on and off (0x9201, 0x9202) start and stop LiveViewStandIn's UDP frames to
 *   the phone's address on the command connection;
 * - the zoom (0x9B01, tele and wide steps) moves between positions 0 and ZOOM_STEPS, the optical
 *   steps 0xDA11 gives in its low half (the high half, digital steps, is 0: it has no digital zoom),
 *   raises DevicePropChanged for the focal length (0x5008) when it moves and 0xCA01 when it stops;
 * - the files offered to the phone (0x9021) are all of the folder's files;
 * - the lens's focal length (0x5008, in 1/100 mm) follows the zoom; the functional mode (0x5002)
 *   starts standard (0);
 * - the live view's encoding (26, JPEG, as LiveViewStandIn's SDP names it) and the size of the card's
 *   first picture (0x9001); the half-press (0x9011) reports no elements, the stand-in having no
 *   autofocus;
 * - the status (0x9A02): battery level 3, full (it runs on mains), the shots left as the files as big
 *   as the folder's largest that its free space still holds (at most 9999, as a camera counts them),
 *   the movie seconds it still holds, its zoom position and its clock in seconds.
 * Other operations answer OperationNotSupported.
 * Run (with LiveViewStandIn, whose RTSP port 554 takes root):
 *   javac -d /tmp/standin stubs/camera/standin/*.java && java -cp /tmp/standin camera.standin.CameraStandIn FOLDER [MODE [PORT]]
 */
package camera.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class CameraStandIn {
	public static final int PORT = 25740;
	public static final int DATE_TIME = 0x5011;
	public static final int WIFI_MODE = 0xDA21;
	public static final int GPS = 0xDA01;

	static final int STORAGE = 0x00010001;
	static final int DCIM = 1, MEDIA = 2, FIRST_FILE = 3;
	static final int ROOT = 0xFFFFFFFF, FOLDER_FORMAT = 0x3001;
	static final int OK = 0x2001, GENERAL_ERROR = 0x2002, SESSION_NOT_OPEN = 0x2003, NOT_SUPPORTED = 0x2005,
			INVALID_STORAGE = 0x2008, INVALID_HANDLE = 0x2009, PROP_NOT_SUPPORTED = 0x200A, NO_THUMBNAIL = 0x2010,
			INVALID_PARAMETER = 0x201D, SESSION_ALREADY_OPEN = 0x201E;
	// the camera's GUID, sent in the init command ack: it names the model, one that records movies
	static final byte[] GUID = "VSE1200Z-STANDIN".getBytes();
	public static final int SELF_TIMER = 0xDA34, ZOOM_STEPS = 5;
	static final String DATE_FORMAT = "yyyyMMdd'T'HHmmss";

	private static ServerSocket server;
	private static Thread acceptor;
	private static final List<Socket> sockets = new ArrayList<Socket>();
	private static File folder;
	private static final List<File> files = new ArrayList<File>();
	private static final Map<Integer, byte[]> thumbs = new HashMap<Integer, byte[]>();
	private static final Map<Integer, int[]> sizes = new HashMap<Integer, int[]>();
	private static final Map<Integer, byte[]> props = new HashMap<Integer, byte[]>();
	private static final List<GpsPoint> gpsPoints = new ArrayList<GpsPoint>();
	// the clock runs at clockOffset ms from this machine's
	private static long clockOffset;
	private static OutputStream events;
	// the zoom position; the time the movie being recorded started, 0 when none is
	private static int zoom;
	private static long recording;
	private static byte[] picture;
	private static int connections;
	// the phone's address, from its command connection
	private static String phone;

	public static void main(String[] args) throws IOException {
		start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 1, args.length > 2 ? Integer.parseInt(args[2]) : PORT);
	}

	/** Listens on 127.0.0.1:port as a camera in the given Wi-Fi mode holding the folder's files. */
	public static synchronized void start(File dir, int mode, int port) throws IOException {
		folder = dir;
		files.clear();
		thumbs.clear();
		sizes.clear();
		props.clear();
		gpsPoints.clear();
		File[] list = dir.isDirectory() ? dir.listFiles() : new File[0];
		Arrays.sort(list);
		for (File f : list) {
			if (f.isFile() && !f.isHidden()) files.add(f);
		}
		props.put(WIFI_MODE, new byte[] { (byte) mode, 0 });
		// white balance auto, focus AF, metering multi, flash auto, exposure 0.0, movie 1080/30p,
		// AF area wide, AF lamp auto, continuous AF on, date stamp off, stabilizer on, wind cut off,
		// quality fine, ISO auto, max ISO 800, self-timer off; the flash up (0xDA28) and charged (0xDA35)
		int[][] settings = { { 0x5005, 1 }, { 0x500A, 1 }, { 0x500B, 1 }, { 0x500C, 1 }, { 0x5010, 7 }, { 0xDA13, 1 }, { 0xDA23, 2 },
				{ 0xDA24, 1 }, { 0xDA25, 1 }, { 0xDA26, 3 }, { 0xDA29, 1 }, { 0xDA2B, 2 }, { 0xDA31, 2 }, { 0xDA32, 1 }, { 0xDA33, 3 },
				{ SELF_TIMER, 1 }, { 0xDA28, 1 }, { 0xDA35, 1 } };
		for (int[] setting : settings) props.put(setting[0], le(setting[1], 2));
		props.put(0x5003, string("4896x3672"));
		props.put(0xDA11, le(ZOOM_STEPS, 4));
		props.put(0x5002, le(0, 2));
		zoom = 0;
		recording = 0;
		try {
			clockOffset = new SimpleDateFormat(DATE_FORMAT).parse("20000101T000000").getTime() - System.currentTimeMillis();
		} catch (ParseException e) {
			throw new IllegalStateException(e);
		}
		final ServerSocket listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress("127.0.0.1", port));
		server = listener;
		acceptor = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = listener.accept();
						synchronized (sockets) {
							sockets.add(s);
						}
						new Thread(new Runnable() {
							public void run() {
								try {
									serve(s);
								} catch (IOException e) {
									// the app closed the connection
								}
							}
						}).start();
					}
				} catch (IOException e) {
					// closed by stop
				}
			}
		});
		acceptor.start();
		LiveViewStandIn.start(dir, "127.0.0.1", LiveViewStandIn.RTSP_PORT);
	}

	/** Closes the port and every connection, and the live view's. */
	public static synchronized void stop() {
		LiveViewStandIn.stop();
		LiveViewStandIn.close(server, sockets, acceptor);
		server = null;
	}

	/**
	 * A GPS point from the 104-byte block of property 0xDA01: "N"/"S" and "E"/"W" with degrees, minutes
	 * and seconds, the altitude's reference and metres, the date "yyyy:MM:dd" and hour, minute and
	 * second, each number an EXIF rational (unsigned numerator, denominator), then the points left.
	 */
	public static class GpsPoint {
		public final double latitude, longitude, altitude;
		// read in UTC, as GPS date and time stamps are
		public final long time;
		// the points the app still sends, this one included
		public final int remaining;

		GpsPoint(byte[] b) {
			latitude = (b[0] == 'S' ? -1 : 1) * (rational(b, 0x04) + rational(b, 0x0C) / 60 + rational(b, 0x14) / 3600);
			longitude = (b[2] == 'W' ? -1 : 1) * (rational(b, 0x1C) + rational(b, 0x24) / 60 + rational(b, 0x2C) / 3600);
			altitude = (b[0x34] == 1 ? -1 : 1) * rational(b, 0x38);
			String at = new String(b, 0x40, 10) + String.format(" %02d:%02d:%02d", (int) rational(b, 0x4C), (int) rational(b, 0x54), (int) rational(b, 0x5C));
			try {
				SimpleDateFormat utc = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
				utc.setTimeZone(TimeZone.getTimeZone("UTC"));
				time = utc.parse(at).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException(at);
			}
			remaining = u32(b, 0x64);
		}

		static double rational(byte[] b, int i) {
			return (u32(b, i) & 0xFFFFFFFFL) / (double) (u32(b, i + 4) & 0xFFFFFFFFL);
		}
	}

	/** The GPS points the app uploaded since the start, oldest first. */
	public static synchronized List<GpsPoint> gpsPoints() {
		return new ArrayList<GpsPoint>(gpsPoints);
	}

	/** The value of a property, as the app last set it or as the camera started. */
	public static synchronized byte[] property(int code) {
		return props.get(code);
	}

	/** The zoom position, 0 at wide. */
	public static synchronized int zoom() {
		return zoom;
	}

	/** Whether a movie is being recorded. */
	public static synchronized boolean recording() {
		return recording != 0;
	}

	/** The camera's clock, as the app reads it from property 0x5011. */
	public static synchronized String dateTime() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date(System.currentTimeMillis() + clockOffset));
	}

	static void serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		OutputStream out = s.getOutputStream();
		byte[] packet = readPacket(in);
		int type = u32(packet, 4);
		if (type == 3) {
			// init event request: this connection carries the events
			synchronized (CameraStandIn.class) {
				// The init event request's connection number is not read: the event connection
				// opened last takes the events of every command connection, unlike PTP/IP, where
				// that request names the command connection it pairs with.
				events = out;
			}
			out.write(header(8, 4));
			return;
		}
		if (type != 1) return;
		int connection;
		synchronized (CameraStandIn.class) {
			connection = ++connections;
			phone = s.getInetAddress().getHostAddress();
		}
		ByteArrayOutputStream ack = new ByteArrayOutputStream();
		ack.write(header(0, 2));
		ack.write(le(connection, 4));
		ack.write(GUID);
		ack.write(string("Camera stand-in"));
		ack.write(le(0x00010000, 4));
		out.write(withLength(ack.toByteArray()));
		boolean session = false;
		while (true) {
			packet = readPacket(in);
			// Any other packet type, such as a PTP/IP Cancel or Probe Request, ends serving on
			// this connection with no answer, whereas PTP/IP answers a probe with a Probe
			// Response.
			if (u32(packet, 4) != 6) return;
			int phase = u32(packet, 8);
			int op = u16(packet, 12);
			int transaction = u32(packet, 14);
			int[] p = new int[3];
			// Only the first three operation parameters are read, and absent ones stay 0; a PTP
			// operation request may carry up to five.
			for (int i = 0; 18 + i * 4 < packet.length && i < 3; i++) p[i] = u32(packet, 18 + i * 4);
			byte[] received = null;
			if (phase == 2) {
				// The packet after Start Data is taken whole as the payload from byte 12 on, with
				// its type not checked; PTP/IP also allows the data to arrive in Data packets
				// before End Data, which this stub does not gather.
				readPacket(in);
				byte[] data = readPacket(in);
				received = Arrays.copyOfRange(data, 12, data.length);
			}
			Reply r = new Reply();
			if (op == 0x1002) {
				r.code = session ? SESSION_ALREADY_OPEN : p[0] == 0 ? INVALID_PARAMETER : OK;
				session = true;
			} else if (!session) {
				r.code = SESSION_NOT_OPEN;
			} else {
				synchronized (CameraStandIn.class) {
					operate(op, p, received, r);
				}
				if (op == 0x1003) session = false;
			}
			if (r.data != null) {
				ByteArrayOutputStream start = new ByteArrayOutputStream();
				start.write(header(20, 9));
				start.write(le(transaction, 4));
				start.write(le(r.data.length, 8));
				out.write(start.toByteArray());
				out.write(header(12 + r.data.length, 12));
				out.write(le(transaction, 4));
				out.write(r.data);
			}
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			response.write(header(14 + 4 * r.params.length, 7));
			response.write(le(r.code, 2));
			response.write(le(transaction, 4));
			for (int param : r.params) response.write(le(param, 4));
			out.write(response.toByteArray());
			out.flush();
			if (r.event != 0) {
				event(0x4002, transaction, r.event);
				event(0x400C, transaction, STORAGE);
				event(0x400D, transaction, 0);
			}
			if (r.changed != 0) event(0x4006, transaction, r.changed);
			if (r.notice != 0) event(r.notice, transaction, 0);
		}
	}

	static class Reply {
		int code = OK;
		byte[] data;
		int[] params = new int[0];
		// handle of an object added by the operation
		int event;
		// a device property the operation changed
		int changed;
		// another event the operation raises
		int notice;
	}

	static void operate(int op, int[] p, byte[] received, Reply r) throws IOException {
		switch (op) {
			case 0x1003:
				return;
			case 0x1004:
				r.data = array(folder.isDirectory() ? new int[] { STORAGE } : new int[0]);
				return;
			case 0x1005:
				if (p[0] != STORAGE) {
					r.code = INVALID_STORAGE;
					return;
				}
				ByteArrayOutputStream info = new ByteArrayOutputStream();
				info.write(le(4, 2)); // removable RAM
				info.write(le(2, 2)); // generic hierarchical
				info.write(le(0, 2)); // read-write
				info.write(le(folder.getTotalSpace(), 8));
				info.write(le(folder.getUsableSpace(), 8));
				info.write(le(0xFFFFFFFF, 4));
				info.write(string(""));
				info.write(string(""));
				r.data = info.toByteArray();
				return;
			case 0x1006:
			case 0x1007:
			case 0x9021:
				if (op != 0x9021 && p[0] != STORAGE && p[0] != ROOT) {
					r.code = INVALID_STORAGE;
					return;
				}
				// the handles of the files after a deleted one move down by one
				for (int i = files.size() - 1; i >= 0; i--) {
					if (!files.get(i).exists()) {
						files.remove(i);
						thumbs.clear();
						sizes.clear();
					}
				}
				List<Integer> handles = new ArrayList<Integer>();
				for (int h = DCIM; h < FIRST_FILE + files.size(); h++) {
					if (op == 0x9021 ? h >= FIRST_FILE
							: (p[1] == 0 || p[1] == format(h)) && (p[2] == 0 || p[2] == (parent(h) == 0 ? ROOT : parent(h)))) handles.add(h);
				}
				if (op == 0x1006) {
					r.params = new int[] { handles.size() };
				} else {
					int[] a = new int[handles.size()];
					for (int i = 0; i < a.length; i++) a[i] = handles.get(i);
					r.data = array(a);
				}
				return;
			case 0x1008:
				if (!exists(p[0], r)) return;
				r.data = objectInfo(p[0]);
				return;
			case 0x1009:
			case 0x101B:
				if (!exists(p[0], r) || !file(p[0], r)) return;
				RandomAccessFile f = new RandomAccessFile(files.get(p[0] - FIRST_FILE), "r");
				long offset = op == 0x1009 ? 0 : p[1] & 0xFFFFFFFFL;
				long length = Math.max(0, Math.min(op == 0x1009 ? f.length() : p[2] & 0xFFFFFFFFL, f.length() - offset));
				r.data = new byte[(int) length];
				f.seek(Math.min(offset, f.length()));
				f.readFully(r.data);
				f.close();
				if (op == 0x101B) r.params = new int[] { r.data.length };
				return;
			case 0x100A:
				if (!exists(p[0], r) || !file(p[0], r)) return;
				r.data = thumb(p[0]);
				if (r.data == null) r.code = NO_THUMBNAIL;
				return;
			case 0x100E:
				add("JPG", picture(), r);
				props.put(SELF_TIMER, le(1, 2));
				return;
			case 0x9B11:
				recording = System.currentTimeMillis();
				return;
			case 0x9B12:
				if (recording == 0) {
					r.code = GENERAL_ERROR;
					return;
				}
				add("AVI", movie(picture(), (int) Math.max(1, (System.currentTimeMillis() - recording) / 1000)), r);
				recording = 0;
				return;
			case 0x9001:
				r.params = new int[] { 26, 0, 0 };
				for (int h = FIRST_FILE; h < FIRST_FILE + files.size(); h++) {
					if (format(h) == 0x3801 && thumb(h) != null) {
						r.params = new int[] { 26, sizes.get(h)[2], sizes.get(h)[3] };
						break;
					}
				}
				return;
			case 0x9011:
				r.data = new byte[14];
				return;
			case 0x9022:
				r.data = le(1, 2);
				return;
			case 0x9002:
				// the RTSP server already listens
				return;
			case 0x9003:
				r.notice = 0xCA04;
				return;
			case 0x9201:
				LiveViewStandIn.startUdp(folder, phone, LiveViewStandIn.UDP_PORT);
				return;
			case 0x9202:
				LiveViewStandIn.stopUdp();
				return;
			case 0x9B01:
				int was = zoom;
				zoom = Math.max(0, Math.min(ZOOM_STEPS, zoom + p[0] - p[1]));
				if (zoom != was) r.changed = 0x5008;
				r.notice = 0xCA01;
				return;
			case 0x1015:
				if (p[0] == DATE_TIME) {
					String now = dateTime();
					ByteArrayOutputStream value = new ByteArrayOutputStream();
					value.write(now.length());
					for (int i = 0; i < now.length(); i++) value.write(le(now.charAt(i), 2));
					r.data = value.toByteArray();
				} else if (p[0] == 0x5008) {
					r.data = le(430 + 344 * zoom, 4);
				} else if (props.containsKey(p[0])) {
					r.data = props.get(p[0]);
				} else {
					r.code = PROP_NOT_SUPPORTED;
				}
				return;
			case 0x1016:
				if (received == null) {
					r.code = INVALID_PARAMETER;
				} else if (p[0] == DATE_TIME) {
					StringBuilder text = new StringBuilder();
					for (int i = 0; i < (received[0] & 0xFF) && 2 + i * 2 < received.length; i++) text.append((char) u16(received, 1 + i * 2));
					try {
						clockOffset = new SimpleDateFormat(DATE_FORMAT).parse(text.toString()).getTime() - System.currentTimeMillis();
					} catch (ParseException e) {
						r.code = INVALID_PARAMETER;
					}
				} else if (p[0] == GPS) {
					try {
						gpsPoints.add(new GpsPoint(received));
					} catch (RuntimeException e) {
						// a short block or a date that is none
						r.code = INVALID_PARAMETER;
					}
				} else {
					props.put(p[0], received);
				}
				return;
			case 0x9A02:
				long largest = 1;
				for (File file : files) largest = Math.max(largest, file.length());
				ByteArrayOutputStream status = new ByteArrayOutputStream();
				status.write(le(24, 2));
				status.write(le(3, 2)); // battery level
				status.write(le(0, 4));
				status.write(le(Math.min(9999, folder.getUsableSpace() / largest), 4));
				status.write(le(folder.getUsableSpace() / picture().length, 4));
				status.write(le(zoom, 2));
				status.write(le(0, 2));
				status.write(le((System.currentTimeMillis() + clockOffset) / 1000, 4));
				r.data = status.toByteArray();
				return;
			default:
				r.code = NOT_SUPPORTED;
		}
	}

	static boolean exists(int handle, Reply r) {
		if (handle >= DCIM && handle < FIRST_FILE + files.size()) return true;
		r.code = INVALID_HANDLE;
		return false;
	}

	static boolean file(int handle, Reply r) {
		if (handle >= FIRST_FILE) return true;
		r.code = INVALID_PARAMETER;
		return false;
	}

	static int parent(int handle) {
		return handle == DCIM ? 0 : handle == MEDIA ? DCIM : MEDIA;
	}

	static int format(int handle) {
		if (handle < FIRST_FILE) return FOLDER_FORMAT;
		String name = files.get(handle - FIRST_FILE).getName().toLowerCase();
		if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return 0x3801;
		if (name.endsWith(".mov")) return 0x300D;
		if (name.endsWith(".avi")) return 0x300A;
		if (name.endsWith(".mp4")) return 0xB982;
		return 0x3000;
	}

	/** Writes a new file DSCNnnnn.ext into the folder and makes it the object the operation adds. */
	static void add(String ext, byte[] content, Reply r) throws IOException {
		File f;
		for (int n = files.size() + 1;; n++) {
			f = new File(folder, String.format("DSCN%04d.", n) + ext);
			if (!f.exists()) break;
		}
		Files.write(f.toPath(), content);
		files.add(f);
		r.event = FIRST_FILE + files.size() - 1;
	}

	/** The picture the camera takes, a 640x480 JPEG. */
	static byte[] picture() throws IOException {
		if (picture == null) {
			BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 480; y++) {
				for (int x = 0; x < 640; x++) image.setRGB(x, y, (x * 255 / 640) << 16 | (y * 255 / 480) << 8 | 128);
			}
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", jpeg);
			picture = jpeg.toByteArray();
		}
		return picture;
	}

	/** A Motion-JPEG AVI of the JPEG shown for the seconds given, one frame a second. */
	static byte[] movie(byte[] jpeg, int seconds) throws IOException {
		BufferedImage first = ImageIO.read(new ByteArrayInputStream(jpeg));
		int w = first.getWidth(), h = first.getHeight();
		ByteArrayOutputStream frames = new ByteArrayOutputStream(), index = new ByteArrayOutputStream();
		for (int i = 0; i < seconds; i++) {
			index.write("00dc".getBytes());
			index.write(ints(0x10, 4 + frames.size(), jpeg.length));
			frames.write(chunk("00dc", jpeg));
		}
		byte[] avih = ints(1000000, jpeg.length, 0, 0x10, seconds, 0, 1, jpeg.length, w, h, 0, 0, 0, 0);
		byte[] strf = ints(40, w, h, 1 | 24 << 16, 0x47504A4D, w * h * 3, 0, 0, 0, 0);
		return chunk("RIFF", "AVI ".getBytes(),
				chunk("LIST", "hdrl".getBytes(), chunk("avih", avih), chunk("LIST", "strl".getBytes(), chunk("strh", "vidsMJPG".getBytes(), ints(0, 0, 0, 1, 1, 0, seconds, jpeg.length, -1, 0, 0, w | h << 16)), chunk("strf", strf))),
				chunk("LIST", "movi".getBytes(), frames.toByteArray()), chunk("idx1", index.toByteArray()));
	}

	/** A RIFF chunk: its id, the size of the parts, the parts and a pad byte to an even size. */
	static byte[] chunk(String id, byte[]... parts) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (byte[] part : parts) data.write(part, 0, part.length);
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		c.write(id.getBytes(), 0, 4);
		c.write(le(data.size(), 4), 0, 4);
		c.write(data.toByteArray(), 0, data.size());
		if (data.size() % 2 == 1) c.write(0);
		return c.toByteArray();
	}

	static byte[] ints(int... values) {
		byte[] b = new byte[values.length * 4];
		for (int i = 0; i < values.length; i++) System.arraycopy(le(values[i], 4), 0, b, i * 4, 4);
		return b;
	}

	/** The JPEG, or a movie's first picture, scaled to fit 160x120, or null for a file javax.imageio cannot read; keeps both pictures' sizes. */
	static byte[] thumb(int handle) throws IOException {
		if (!thumbs.containsKey(handle)) {
			byte[] content = Files.readAllBytes(files.get(handle - FIRST_FILE).toPath());
			int start = 0;
			while (start + 2 < content.length && !(content[start] == (byte) 0xFF && content[start + 1] == (byte) 0xD8 && content[start + 2] == (byte) 0xFF)) start++;
			BufferedImage image = start + 2 < content.length ? ImageIO.read(new ByteArrayInputStream(content, start, content.length - start)) : null;
			byte[] jpeg = null;
			if (image != null) {
				double scale = Math.min(160.0 / image.getWidth(), 120.0 / image.getHeight());
				BufferedImage small = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)), Math.max(1, (int) (image.getHeight() * scale)),
						BufferedImage.TYPE_INT_RGB);
				small.createGraphics().drawImage(image, 0, 0, small.getWidth(), small.getHeight(), null);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ImageIO.write(small, "jpg", bytes);
				jpeg = bytes.toByteArray();
				sizes.put(handle, new int[] { small.getWidth(), small.getHeight(), image.getWidth(), image.getHeight() });
			}
			thumbs.put(handle, jpeg);
		}
		return thumbs.get(handle);
	}

	static byte[] objectInfo(int handle) throws IOException {
		File f = handle < FIRST_FILE ? null : files.get(handle - FIRST_FILE);
		byte[] thumb = f == null ? null : thumb(handle);
		int[] size = thumb == null ? new int[4] : sizes.get(handle);
		ByteArrayOutputStream info = new ByteArrayOutputStream();
		info.write(le(STORAGE, 4));
		info.write(le(format(handle), 2));
		info.write(le(0, 2));
		info.write(le(f == null ? 0 : f.length(), 4));
		info.write(le(thumb == null ? 0 : 0x3808, 2));
		info.write(le(thumb == null ? 0 : thumb.length, 4));
		for (int v : size) info.write(le(v, 4));
		info.write(le(thumb == null ? 0 : 24, 4));
		info.write(le(parent(handle), 4));
		info.write(le(f == null ? 1 : 0, 2));
		info.write(le(0, 4));
		info.write(le(0, 4));
		info.write(string(f == null ? (handle == DCIM ? "DCIM" : "100MEDIA") : f.getName()));
		String date = new SimpleDateFormat(DATE_FORMAT).format(new Date(f == null ? folder.lastModified() : f.lastModified()));
		info.write(string(date));
		info.write(string(date));
		info.write(string(""));
		return info.toByteArray();
	}

	static synchronized void event(int code, int transaction, int param) {
		if (events == null) return;
		try {
			ByteArrayOutputStream e = new ByteArrayOutputStream();
			e.write(header(18, 8));
			e.write(le(code, 2));
			e.write(le(transaction, 4));
			e.write(le(param, 4));
			events.write(e.toByteArray());
			events.flush();
		} catch (IOException ex) {
			events = null;
		}
	}

	static byte[] readPacket(DataInputStream in) throws IOException {
		byte[] length = new byte[4];
		in.readFully(length);
		int n = u32(length, 0);
		if (n < 8) throw new IOException("packet length " + n);
		byte[] packet = Arrays.copyOf(length, n);
		in.readFully(packet, 4, n - 4);
		return packet;
	}

	/** A PTP string: count of characters with the terminating null, UTF-16LE characters, null. */
	static byte[] string(String s) {
		if (s.isEmpty()) return new byte[] { 0 };
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(s.length() + 1);
		for (int i = 0; i < s.length(); i++) b.write(le(s.charAt(i), 2), 0, 2);
		b.write(0);
		b.write(0);
		return b.toByteArray();
	}

	static byte[] array(int[] values) {
		byte[] b = new byte[4 + values.length * 4];
		System.arraycopy(le(values.length, 4), 0, b, 0, 4);
		for (int i = 0; i < values.length; i++) System.arraycopy(le(values[i], 4), 0, b, 4 + i * 4, 4);
		return b;
	}

	static byte[] header(int length, int type) {
		byte[] b = new byte[8];
		System.arraycopy(le(length, 4), 0, b, 0, 4);
		System.arraycopy(le(type, 4), 0, b, 4, 4);
		return b;
	}

	static byte[] withLength(byte[] packet) {
		System.arraycopy(le(packet.length, 4), 0, packet, 0, 4);
		return packet;
	}

	static byte[] le(long value, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++) b[i] = (byte) (value >> (8 * i));
		return b;
	}

	static int u16(byte[] b, int i) {
		return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
	}

	static int u32(byte[] b, int i) {
		return u16(b, i) | u16(b, i + 2) << 16;
	}
}
