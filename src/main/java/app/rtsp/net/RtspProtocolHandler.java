/*
 * Runs the RTSP request and reply exchange for one RtspSession. Each public send method has
 * buildRequest format the text from the session's url, cseq, clientPort and sessionId, then
 * sendRequest writes it. receiveResponse then reads the reply header into responseBuffer, checks
 * its CSeq, parses what that request type needs and demands status 200. The session object is the
 * only state kept between calls, and most failures come back as false rather than as exceptions.
 */
package app.rtsp.net;

import app.rtsp.data.RtspSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;

import static app.log.RtspClient.log;
import static app.log.RtspClient.SOCKET_TIMEOUT;

/**
 * Blocking RTSP/1.0 client over the one TCP socket held in RtspSession. Each send* method writes
 * one request, then reads and checks its reply. openSocket must succeed first, since it allocates
 * the response buffer.
 */
public class RtspProtocolHandler{
	static public final String RTSP_LOG_TAG = "RTSP_Lib";

	/**
	 * Returns the text between the first head and the next tail after it, or null if either is
	 * absent. Example: head "CSeq: " and tail "\r" on "CSeq: 3\r\n" give "3".
	 */
	private String extractString(String data, String head, String tail) {
		String bufs = null;
		int start = data.indexOf(head);
		if (start != -1) {
			// The tail search starts after head, so a tail that also occurs inside head is not
			// matched there; with head "RTSP/1.0 " and tail " ", "RTSP/1.0 200 OK" yields "200",
			// not an empty string.
			int to = data.indexOf(tail, start + head.length());
			if (to != -1) {
				bufs = data.substring(start + head.length(), to);
			}
		}
		return bufs;
	}

	/**
	 * Returns true once the whole request has been written and flushed, and false on any
	 * IOException; it reads nothing back, so true only means the bytes were handed to the socket.
	 */
	private boolean sendRequest(String type, RtspSession session)
	{
		boolean result = false;
		DataOutputStream dos = null;
		String message = null;

		message = buildRequest(type, session);

		try {
			// A fresh wrapper on each call that is never closed, because closing it would close
			// the socket's stream and with it the socket.
			dos = new DataOutputStream(session.tcpSocket.getOutputStream());
			dos.write(message.getBytes());
			// Flushed here so nothing is left buffered in this wrapper once it goes out of scope.
			dos.flush();
			result = true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns true only when the reply's CSeq equals session.cseq, any parsing its type needs
	 * succeeds and the status code is 200. The header is read up to its blank line, and only
	 * DESCRIBE reads past it.
	 */
	private boolean receiveResponse(String type, RtspSession session)
	{
		String bufString = null;
		DataInputStream dis = null;
		int crlfCount = 0;
		int resultNum = -1;
		int contentLength = 0;
		int offset = 0;

		try {
			dis = new DataInputStream(session.tcpSocket.getInputStream());
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}


		// read the response header byte by byte until "\r\n\r\n"
		try {
			while (true) {
				// Checked before writing, so an overlong header fails instead of indexing past the
				// end of the buffer.
				if (offset >= session.responseBuffer.length) {
					log(RTSP_LOG_TAG, "response header too long", 2);
					return false;
				}
				// readByte blocks until a byte arrives; a connection closed by the server raises
				// EOFException, which lands in the IOException handler below.
				session.responseBuffer[offset] = dis.readByte();
				// crlfCount counts matched bytes of "\r\n\r\n". Even counts expect '\r' and odd
				// counts expect '\n'; any other byte restarts the count at 0.
				if (crlfCount % 2 == 0)
				{
					if (session.responseBuffer[offset] == '\r') {
						crlfCount++;
					}
					else
						crlfCount = 0;
				}
				else
				{
					if (session.responseBuffer[offset] == '\n') {
						crlfCount++;
					}
					else
						crlfCount = 0;
				}

				// On break, offset still points at the final '\n'. The header string below
				// therefore excludes it, and the DESCRIBE body is stored starting over it.
				if (crlfCount == 4) break;
				offset++;
			}
		} catch (IOException e) {
			e.printStackTrace();
			log(RTSP_LOG_TAG, "response error", 2);
			// Logs whatever partial header arrived; a socket timeout also lands here as an
			// IOException.
			try {
			log(RTSP_LOG_TAG, new String(session.responseBuffer, 0, offset, "UTF-8"), 1);
			}
			catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		
		try {
			// UTF-8 must be supported by every Java platform, so this catch is not expected to
			// run. Example: a 300-byte header ends with offset 299, so bufString holds bytes 0 to
			// 298, ending in "\r\n\r".
			bufString = new String(session.responseBuffer, 0, offset, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// The match is case-sensitive and needs exactly one space after the colon, so a reply that
		// writes "Cseq:" or "CSeq:3" counts as having no CSeq.
		String cseq = extractString(bufString, "CSeq: ", "\r");
		if(cseq == null)
		{
			log(RTSP_LOG_TAG, "No find Cseq in response", 2);
			return false;
		}
		// A non-numeric CSeq throws NumberFormatException out of this method rather than returning
		// false.
		resultNum = Integer.valueOf(cseq).intValue();
		// A mismatch returns before the increment below, so the next request goes out with the
		// same CSeq again.
		if(resultNum != session.cseq)
		{
			log(RTSP_LOG_TAG, "Response Cseq not match,request:" + session.cseq  + " response:" + resultNum, 2);
			return false;
		}
		// Advanced only on a matching reply, and before the status check, so a non-200 reply still
		// moves the next request on to the following CSeq.
		session.cseq++;

		try {
			if(type.equals("OPTIONS"))
			{
				
			}
			else if(type.equals("DESCRIBE"))
			{
				// the SDP body follows the header; read Content-Length bytes of it
				String contentLengthText = extractString(bufString, "Content-Length: ", "\r");
				if(contentLengthText == null)
				{
					log(RTSP_LOG_TAG, "No find describeNum in response", 2);
					return false;
				}
				// As with CSeq, a non-numeric Content-Length, server_port or status code throws
				// NumberFormatException past the IOException handler instead of returning false.
				contentLength = Integer.valueOf(contentLengthText).intValue();
				log(RTSP_LOG_TAG, "describeNum:" + contentLength, 2);
				// The body must fit in the buffer space left after the header; a negative length
				// is rejected as well.
				if (contentLength < 0 || contentLength > session.responseBuffer.length - offset)
				{
					log(RTSP_LOG_TAG, "describeNum out of range", 2);
					return false;
				}
				// readFully blocks until exactly contentLength bytes arrive, and throws
				// EOFException if the stream ends first, which gives false. Example: with offset
				// 299 in the 4096-byte buffer the body may be up to 3797 bytes, stored at indexes
				// 299 to 4095.
				dis.readFully(session.responseBuffer, offset, contentLength);
			}
			else if(type.equals("SETUP"))
			{
				// Takes the first port of the range, e.g. "server_port=6970-6971" gives 6970.
				String serverPort = extractString(bufString, "server_port=", "-");
				// Keeps the rest of the line after "Session: ". PLAY and TEARDOWN send it back
				// unchanged.
				session.sessionId = extractString(bufString, "Session: ", "\r");

		
				// sessionId has already been overwritten at this point, so even when server_port
				// is missing and false is returned, the stored sessionId has changed, possibly to
				// null.
				if(serverPort == null)
				{
					log(RTSP_LOG_TAG, "No find Cseq in response", 2);
					return false;
				}
				if(session.sessionId == null)
				{
					log(RTSP_LOG_TAG, "No find Session in response", 2);
					return false;
				}
				session.serverPort = Integer.parseInt(serverPort);
					
				log(RTSP_LOG_TAG, "RTPParam.RTPServerPort:" + session.serverPort + ",RTPParam.Session:" + session.sessionId, 2);
			}
			else if(type.equals("PLAY"))
			{

			}
			else if(type.equals("TEARDOWN"))
			{
				
			}

			// Status code from the status line, e.g. "RTSP/1.0 200 OK" gives "200". Only 200
			// counts as success.
			String result = extractString(bufString, "RTSP/1.0 ", " ");
			if(result == null)
			{
				log(RTSP_LOG_TAG, "No find result in response", 2);
				return false;
			}
			resultNum = Integer.parseInt(result);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}


		if (resultNum == 200) {
			log(RTSP_LOG_TAG, "ReceiveResponse " + type + " OK", 1);
			return true;
		} else {
			log(RTSP_LOG_TAG, "ReceiveResponse " + type + " NG", 1);
			return false;
		}
	}

	/**
	 * Builds the request text with the current cseq, and every request ends with an empty line. An
	 * unknown type yields null.
	 */
	private String buildRequest(String type, RtspSession session)
	{
		String request = null;
		String appendInfo = null;
		String message = null;

		// cseq is only read here; only a matching reply advances it, so a request whose write
		// failed is resent with the same number.
		appendInfo = "CSeq: " + session.cseq + "\r\n" +
							"User-Agent: LibVLC/2.0.5 (LIVE555 Streaming Media v2012.09.13)\r\n";

		message = type + " " + session.url + " RTSP/1.0\r\n" + appendInfo;

		if(type.equals("OPTIONS"))
		{
			request = message + "\r\n";
		}
		else if(type.equals("DESCRIBE"))
		{
			request = message + "Accept: application/sdp\r\n" +
							"\r\n";
		}
		else if(type.equals("SETUP"))
		{
			// Asks for a port pair, e.g. clientPort 65362 gives "client_port=65362-65363".
			request = message + "Transport: RTP/AVP;unicast;client_port=" + session.clientPort + "-" + (session.clientPort+1) + "\r\n"
								+ "\r\n";
		}
		else if(type.equals("PLAY"))
		{
			// Uses the sessionId from a successful SETUP, so SETUP must come first.
			request = message + "Session: " + session.sessionId + "\r\n"
								+ "Range: npt=0.000-\r\n"
								+ "\r\n";
		}
		else if(type.equals("TEARDOWN"))
		{
			request = message + "Session: " + session.sessionId + "\r\n\r\n";
		}
		else
		{
			log(RTSP_LOG_TAG, "MakeRTSPSocketContent no handle this type!!!", 2);
			request = null;
		}

		return request;
	}

	public void reset()
	{
	}

	/**
	 * Returns true only when the socket connected; a resolve or connect failure is logged and
	 * gives false, and responseBuffer is then left as it was.
	 */
	public boolean openSocket(RtspSession session) 
	{
		log(RTSP_LOG_TAG, "OpenRTSPSocket start", 2);
		boolean opened = false;

		try {
			// This constructor both resolves the host and connects, blocking until it is done; the
			// SO_TIMEOUT set next governs later reads, not this connect.
			session.tcpSocket = new Socket(session.host, session.port);
			// After this, a stalled server makes reads throw once SOCKET_TIMEOUT passes, and
			// receiveResponse turns that into false.
			session.tcpSocket.setSoTimeout(SOCKET_TIMEOUT);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (session.tcpSocket == null) {
			log(RTSP_LOG_TAG, "RTSPTcpSocket open fail", 2);
		} else {
			if (!session.tcpSocket.isConnected()) {
				log(RTSP_LOG_TAG, "RTSPTcpSocket open fail", 2);
			} else {
				log(RTSP_LOG_TAG, "RTSPTcpSocket open success", 2);
				// Reallocated on every successful open; this size caps the header plus the
				// DESCRIBE body, which with a stream's parameter sets often passes 500 bytes.
				session.responseBuffer = new byte[4096];
				log(RTSP_LOG_TAG, "OpenRTPSocket end", 2);
				opened = true;
			}
		}
		return opened;
	}

	public void closeSocket(RtspSession session) {
		log(RTSP_LOG_TAG, "CloseRTSPSocket start", 2);
		if (session.tcpSocket != null) {
			try {
				// tcpSocket keeps its reference after closing; RtspSession.release clears it.
				session.tcpSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		log(RTSP_LOG_TAG, "CloseRTSPSocket end", 2);
	}

	public boolean sendOptions(RtspSession session) {
		log(RTSP_LOG_TAG, "SendRTSPOption start", 2);
		if (sendRequest("OPTIONS", session) != true)
			return false;

		if (receiveResponse("OPTIONS", session) != true) {
			return false;
		}
		log(RTSP_LOG_TAG, "SendRTSPOption end", 2);

		return true;
	}

	/**
	 * On success the SDP body sits in responseBuffer right after the header, and its length is not
	 * stored anywhere a caller can read.
	 */
	public boolean sendDescribe(RtspSession session) {
		log(RTSP_LOG_TAG, "SendRTSPDescribe start", 2);
		if (sendRequest("DESCRIBE", session) != true)
			return false;

		if (receiveResponse("DESCRIBE", session) != true) {
			return false;
		}
		log(RTSP_LOG_TAG, "SendRTSPDescribe end", 2);

		return true;
	}

	/**
	 * On success sessionId and serverPort hold the reply's values, and PLAY and TEARDOWN send that
	 * sessionId.
	 */
	public boolean sendSetup(RtspSession session) {
		log(RTSP_LOG_TAG, "SendRTSPSetup start", 2);
		if (sendRequest("SETUP", session) != true)
			return false;

		if (receiveResponse("SETUP", session) != true) {
			return false;
		}
		log(RTSP_LOG_TAG, "SendRTSPSetup end", 2);

		return true;
	}

	public boolean sendPlay(RtspSession session) {
		log(RTSP_LOG_TAG, "SendRTSPPlay start", 2);
		if (sendRequest("PLAY", session) != true)
			return false;

		if (receiveResponse("PLAY", session) != true) {
			return false;
		}
		log(RTSP_LOG_TAG, "SendRTSPPlay end", 2);

		return true;
	}

	public boolean sendTeardown(RtspSession session) {
		log(RTSP_LOG_TAG, "SendRTSPTearDown start", 2);
		if (sendRequest("TEARDOWN", session) != true)
			return false;

		if (receiveResponse("TEARDOWN", session) != true) {
			return false;
		}
		log(RTSP_LOG_TAG, "SendRTSPTearDown end", 2);

		return true;
	}
}
