/*
 * Sends RTCP feedback about the received RTP stream. openSocket binds the RTCP socket and prepares
 * a 64-byte buffer and a packet addressed to the server. It must succeed before any sendRtcpReport
 * call. Each report writes an RR and then an SDES packet back to back and sends only the bytes
 * written. The values come from the shared session, where the RTP receive loop keeps the last
 * header, loss counts, wrap count and jitter. Writing a report resets lostSinceReport and moves
 * reportSequence forward.
 */
package app.rtsp;

import app.log.RtspClient;
import app.rtsp.data.RtspSession;

import android.os.Build;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * Builds a receiver report followed by SDES in the 64-byte rtcpBuffer and sends both in one
 * datagram to the server port + 1.
 */
public class RtcpSender {

    /**
     * Writes one packet starting at byteCount and returns the offset just past it, so the SDES
     * call appends after the RR. For version 2 the first byte is 2 << 6 | 1 = 0x81.
     */
    private int writeRtcpPacket(int packetType, int byteCount, RtspSession stream) {
        // version taken from the last received RTP header, no padding, count 1
        int header = (stream.buffers.rtpHeader.version & 3) << 6 | 0 | 1;

        writeIntField(stream.rtcpBuffer, byteCount, 1, header);
        byteCount += 1;
        writeIntField(stream.rtcpBuffer, byteCount, 1, packetType);
        byteCount += 1;

        if (packetType == RTCPRR) {
            // Length counts 32-bit words minus one: a 4-byte header, a 4-byte sender SSRC and a
            // 24-byte report block make 32 bytes, which is 8 words.
            writeIntField(stream.rtcpBuffer, byteCount, 2, 7);
            byteCount += 2;
            writeLongField(stream.rtcpBuffer, byteCount, 4, stream.ssrc);
            byteCount += 4;
            RtspClient.log("RTCP_Lib", "SourceId:" + stream.buffers.rtpHeader.ssrc, 3);
            writeLongField(stream.rtcpBuffer, byteCount, 4, stream.buffers.rtpHeader.ssrc);
            byteCount += 4;

            // The first report only records the baseline sequence in reportSequence. Later reports
            // count from it.
            if (stream.reportSequence == 0) {

                writeIntField(stream.rtcpBuffer, byteCount, 1, 0);
                byteCount += 1;
                // On the first report the 3-byte cumulative-lost field is written as all ones, not
                // as a count.
                writeIntField(stream.rtcpBuffer, byteCount, 3, 16777215);
                stream.totalLost += stream.lostSinceReport;
                stream.lostSinceReport = 0;
                byteCount += 3;
                stream.reportSequence = stream.buffers.rtpHeader.sequence;

            } else {
                // Fraction lost in 256ths of the sequence advance since the last report: 5 lost
                // over an advance of 100 writes 5 * 256 / 100 = 12. An advance below 1, for
                // example after a wrap below the baseline, writes 0.
                if ((stream.buffers.rtpHeader.sequence - stream.reportSequence) >= 1)
                    writeIntField(stream.rtcpBuffer, byteCount, 1, stream.lostSinceReport * 256 / (stream.buffers.rtpHeader.sequence - stream.reportSequence));
                else writeIntField(stream.rtcpBuffer, byteCount, 1, 0);
                byteCount += 1;
                stream.totalLost += stream.lostSinceReport;
                stream.lostSinceReport = 0;
                // totalLost accumulates lostSinceReport across reports. lostSinceReport restarts at
                // zero for each report.
                writeIntField(stream.rtcpBuffer, byteCount, 3, stream.totalLost);
                byteCount += 3;
                stream.reportSequence = stream.buffers.rtpHeader.sequence;
            }

            // Extended highest sequence: the 16-bit wrap count from the receive loop, followed by
            // the last sequence number.
            writeIntField(stream.rtcpBuffer, byteCount, 2, stream.sequenceCycles);
            byteCount += 2;
            writeIntField(stream.rtcpBuffer, byteCount, 2, (stream.buffers.rtpHeader.sequence));
            byteCount += 2;
            RtspClient.log("RTCP_Lib", "Jitter:" + stream.jitter, 3);
            writeLongField(stream.rtcpBuffer, byteCount, 4, stream.jitter);
            byteCount += 4;
            // The two zero words fill the last-SR and delay-since-last-SR fields and complete the
            // 24-byte block.
            writeIntField(stream.rtcpBuffer, byteCount, 4, 0);
            byteCount += 4;
            writeIntField(stream.rtcpBuffer, byteCount, 4, 0);
            byteCount += 4;
        } else if (packetType == RTCPSDES) {

            byte[] seg = null;

            String deviceName = Build.DEVICE;
            // The cap keeps the packet within rtcpBuffer. An 18-byte ASCII name gives 4 + 4 + 1 +
            // 1 + 18 + 2 = 30 SDES bytes, padded to 32, and 32 + 32 = 64.
            if (deviceName.length() > 18) deviceName = deviceName.substring(0, 18);

            seg = deviceName.getBytes();

            // Word count minus one, rounded up. A 6-byte name gives (12 + 6 + 3) / 4 - 1 = 4, that
            // is 20 bytes: 18 written plus 2 of padding.
            int wordlen = (12 + seg.length + 3) / 4 - 1;

            writeIntField(stream.rtcpBuffer, byteCount, 2, wordlen);
            byteCount += 2;
            writeLongField(stream.rtcpBuffer, byteCount, 4, stream.ssrc);
            byteCount += 4;
            // Item type 1 is CNAME, followed by its length byte and the name bytes.
            writeIntField(stream.rtcpBuffer, byteCount, 1, 1);
            byteCount++;
            writeIntField(stream.rtcpBuffer, byteCount, 1, seg.length);
            byteCount += 1;

            System.arraycopy(deviceName.getBytes(), 0, stream.rtcpBuffer, byteCount, seg.length);
            byteCount = byteCount + seg.length;

            // An END item and one zero byte close the chunk; more zeros pad it to a 32-bit word.
            writeIntField(stream.rtcpBuffer, byteCount, 1, 0);
            byteCount++;

            writeIntField(stream.rtcpBuffer, byteCount, 1, 0);
            byteCount += 1;

            // Padding follows the absolute offset; the RR before it is 32 bytes, so this also
            // aligns the SDES packet itself.
            while (byteCount % 4 != 0) {
                writeIntField(stream.rtcpBuffer, byteCount, 1, 0);
                byteCount++;
            }
        }

        RtspClient.log("RTCP_Lib", "byteCount:" + byteCount, 3);

        return byteCount;
    }

    /**
     * Stores the low len bytes of val big-endian, filling from the last byte backward, and drops
     * higher bits: 0x1234 in 2 bytes gives 0x12 0x34.
     */
    private void writeIntField(byte[] buf, int offset, int len, int val) {
        for (int i = 1; i <= len; i++) {
            buf[(offset + len) - i] = (byte) (val & 0x000000FF);
            val >>= 8;
        }
    }

    /**
     * The long version of writeIntField, used for the SSRC and jitter values, which are kept as
     * long.
     */
    private void writeLongField(byte[] buf, int offset, int len, long val) {
        for (int i = 1; i <= len; i++) {
            buf[(offset + len) - i] = (byte) (val & 0x00000000000000FF);
            val >>= 8;
        }
    }

    /**
     * Has no body; RtpReceiver.release calls it before dropping the sender.
     */
    public void initialize() {
    }

    public boolean openSocket(RtspSession stream) {
        try {
            // rtcpSocket is bound to clientPort + 1. RTP uses clientPort itself.
            stream.rtcpSocket = new DatagramSocket(stream.clientPort + 1);
            RtspClient.log("RTCP_Lib", "RTCPUdpSocket open success", 2);
        } catch (SocketException e1) {
            RtspClient.log("RTCP_Lib", "RTCPUdpSocket open fail", 2);
            e1.printStackTrace();
            return false;
        }

        stream.rtcpBuffer = new byte[64];

        try {
            InetAddress addr = InetAddress.getByName(stream.host);
            // The host is resolved once. The packet wraps rtcpBuffer itself, so each send carries
            // whatever was last written there.
            stream.rtcpPacket = new DatagramPacket(stream.rtcpBuffer, stream.rtcpBuffer.length, addr, stream.serverPort + 1);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public void closeSocket(RtspSession stream) {
        if (stream.rtcpSocket != null)
            stream.rtcpSocket.close();
    }

    public boolean sendRtcpReport(RtspSession stream) {

        RtspClient.log("RTCP_Lib", "SendRTCPPacket start", 1);

        int byteCount = 0;
        byteCount = writeRtcpPacket(RTCPRR, byteCount, stream);
        byteCount = writeRtcpPacket(RTCPSDES, byteCount, stream);

        // Trims the packet to the bytes written; a short device name gives fewer than 64 bytes.
        stream.rtcpPacket.setLength(byteCount);

        try {
            stream.rtcpSocket.send(stream.rtcpPacket);
            RtspClient.log("RTCP_Lib", "SendRTCPPacket success", 1);
        } catch (IOException e1) {
            RtspClient.log("RTCP_Lib", "SendRTCPPacket fail", 1);
            e1.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * 201 and 202 are the RTCP packet types for RR and SDES.
     */
    public static final int RTCPRR = 0xC9;
    public static final int RTCPSDES = 0xCA;

}
