/*
 * Robolectric tests that drive RtspClient end to end against LiveViewStandIn on the loopback
 * address. The frame test writes two JPEGs of different shape and vertical sampling into a
 * temporary folder and starts LiveViewStandIn on it. It plays, and on each message the handler
 * receives it decodes client.getCurrentFrame(), then checks that both pictures arrived and match
 * their source. The second test plays with nothing started and expects an error status and a
 * stopped player. stopStandIn runs after every test, so a failing test still stops
 * LiveViewStandIn.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.rtsp.data.PacketBuffer;
import camera.standin.LiveViewStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

@RunWith(RobolectricTestRunner.class)
public class RtspClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void stopStandIn() {
        LiveViewStandIn.stop();
    }

    /** A smooth colour ramp; its JPEG takes several RTP packets. */
    static BufferedImage picture(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Red rises with x and green with y, while blue stays at 128; at x 160 of 320, red
                // is 160*255/320 = 127.
                image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 128);
            }
        }
        return image;
    }

    /** Writes the picture as a JPEG whose luminance is sampled vertically by vSampling: 2 gives 4:2:0, 1 gives 4:2:2. */
    static void write(BufferedImage image, File file, int vSampling) throws Exception {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
        IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
        IIOMetadataNode tree = (IIOMetadataNode) meta.getAsTree("javax_imageio_jpeg_image_1.0");
        ((IIOMetadataNode) tree.getElementsByTagName("componentSpec").item(0)).setAttribute("VsamplingFactor", "" + vSampling);
        meta.setFromTree("javax_imageio_jpeg_image_1.0", tree);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.write(new IIOImage(image, null, meta));
        }
    }

    /** The decoded frame shows the picture: each channel within 16 on a grid of points. */
    static void assertShows(BufferedImage image, Bitmap bitmap) {
        assertEquals(image.getWidth(), bitmap.getWidth());
        assertEquals(image.getHeight(), bitmap.getHeight());
        // Samples from 10 in steps of 40: a 320 by 240 frame gives 8 columns (10 to 290) by 6 rows
        // (10 to 210), 48 points of three channels each.
        for (int y = 10; y < image.getHeight(); y += 40) {
            for (int x = 10; x < image.getWidth(); x += 40) {
                // Shifts 0, 8 and 16 pick blue, green and red, so alpha is never compared.
                for (int shift = 0; shift < 24; shift += 8) {
                    int want = (image.getRGB(x, y) >> shift) & 0xFF;
                    int got = (bitmap.getPixel(x, y) >> shift) & 0xFF;
                    // A difference under 16 per channel passes, which absorbs JPEG compression
                    // loss.
                    assertTrue(x + "," + y + ": " + got + " for " + want, Math.abs(got - want) < 16);
                }
            }
        }
    }

    @Test
    public void framesOfBothJpegTypesDecodeToThePictures() throws Exception {
        // JPEG type 1 (4:2:0) and type 0 (4:2:2), told apart by their sizes, streamed in turn
        BufferedImage wide = picture(320, 240), tall = picture(240, 320);
        write(wide, new File(folder.getRoot(), "0001.jpg"), 2);
        write(tall, new File(folder.getRoot(), "0002.jpg"), 1);
        LiveViewStandIn.start(folder.getRoot(), "127.0.0.1", LiveViewStandIn.RTSP_PORT);
        final List<Bitmap> shown = new ArrayList<Bitmap>();
        final RtspClient client = new RtspClient("127.0.0.1", 554, 65362, "rtsp://127.0.0.1/MJPG");
        client.setMessageHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                PacketBuffer frame = client.getCurrentFrame();
                // Runs on the main looper, so each decode happens on the test thread during the
                // idle() calls below.
                shown.add(BitmapFactory.decodeByteArray(frame.data, 0, frame.length));
            }
        }, 515);
        client.play();

        long end = System.currentTimeMillis() + 10000;
        // Main-looper messages run only when idle() is called, so this loop both drives the
        // handler and stops at six frames or after 10 s.
        while (shown.size() < 6 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        client.pause();
        assertTrue(shown.size() >= 6);
        int tallOnes = 0;
        for (Bitmap bitmap : shown) {
            assertNotNull(bitmap);
            // Width alone tells the pictures apart: tall is 240 wide and wide is 320.
            tallOnes += bitmap.getWidth() == 240 ? 1 : 0;
            assertShows(bitmap.getWidth() == 240 ? tall : wide, bitmap);
        }
        // Both kinds must appear: with six frames, a tallOnes of 1 to 5 passes and 0 or 6 fails.
        assertTrue(tallOnes > 0 && tallOnes < shown.size());

        end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s while the status is still CONNECTION_UNCONNECTED, then releases
        // whether or not it changed.
        while (client.getConnectionStatus() == RtspClient.CONNECTION_UNCONNECTED && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        client.release();
    }

    @Test
    public void playWithNoServerEndsInErrorAndStop() throws Exception {
        // No LiveViewStandIn is started in this test, and stopStandIn ran after any earlier one,
        // so the play attempt has no server to reach.
        RtspClient client = new RtspClient("127.0.0.1", 554, 65362, "rtsp://127.0.0.1/MJPG");
        client.play();
        long end = System.currentTimeMillis() + 10000;
        while (client.getConnectionStatus() != RtspClient.CONNECTION_ERROR && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(RtspClient.CONNECTION_ERROR, client.getConnectionStatus());
        assertEquals(RtspClient.PLAYER_STATE_STOP, client.getPlayState());
        client.release();
    }
}
