package com.main.Ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import camera.standin.CameraStandIn;

import com.main.CameraTestSupport;

import info.mlap.wificamera.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

// The receive screen with the camera stand-in offering its files (mode 4)
@RunWith(RobolectricTestRunner.class)
public class ReceiveFileTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private UI_ModeMain app;
    private Thread machine;
    private UI_ReceiveFileMain screen;

    // a JPEG and a movie on the card (and a big movie before them), the phone connected, the screen open
    private File open(boolean bigFirst) throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        File card = CameraTestSupport.makeCard(temp.newFolder("card"), 1);
        if (bigFirst) {
            // 3 << 19 is 1,572,864 zero bytes; the file gives cancelStopsAndDropsThePartFile a
            // large first file to stop partway.
            Files.write(new File(card, "DSCN0000.MOV").toPath(), new byte[3 << 19]);
        }
        // The connection thread is kept in machine so tearDown can stop it.
        machine = CameraTestSupport.startConnection(app, card, 4);
        CameraTestSupport.waitForConnected(app);
        screen = Robolectric.buildActivity(UI_ReceiveFileMain.class).setup().get();
        return card;
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        boolean met = false;
        // idle() runs only what is already due, without moving the clock on. The result is stored
        // in met, so the assertion checks the last evaluation rather than calling done once more.
        while (!(met = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(met);
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null until an alert dialog has been shown.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private void waitForWelcome() throws InterruptedException {
        Intent[] next = new Intent[1];
        // The lambda cannot assign a local, so the one-slot array carries the intent out of the
        // wait.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(UI_WelcomeMain.class.getName(), next[0].getComponent().getClassName());
    }

    @After
    public void tearDown() throws Exception {
        CameraTestSupport.stopConnection(app, machine);
    }

    @Test
    public void receivesEachOfferedFileIntoTheSaveFolder() throws Exception {
        File card = open(false);
        String complete = app.getString(R.string.complete_receiving);
        ImageView thumbnail = screen.findViewById(R.id.receiveFile_imageView);
        boolean[] shown = { false };
        // shown[0] latches a thumbnail seen at any point, since the image may change later. The
        // wait ends only once a thumbnail has been seen and the completion dialog is up.
        waitFor(() -> (shown[0] |= thumbnail.getDrawable() != null) && complete.equals(dialogMessage()));

        // the position shown may already count the next file, as the worker moves on while the screen shows it
        assertTrue(((TextView) screen.findViewById(R.id.receiveFile_countText)).getText().toString().matches("[1-3]/2"));
        // Every file on the card must be byte for byte the same as its copy under savePath plus
        // "100MEDIA/".
        for (File f : card.listFiles()) {
            File got = new File(app.appState.settings.savePath + "100MEDIA/" + f.getName());
            assertArrayEquals(f.getName(), Files.readAllBytes(f.toPath()), Files.readAllBytes(got.toPath()));
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForWelcome();
    }

    @Test
    public void cancelStopsAndDropsThePartFile() throws Exception {
        open(true);
        screen.findViewById(R.id.receiveFile_cancelButton).performClick();
        // idle() lets the click's dialog appear before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel download?", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForWelcome();

        String[] got = new File(app.appState.settings.savePath, "100MEDIA").list();
        // The folder may never have been made, which list() reports as null.
        assertTrue(got == null || got.length == 0);
    }

    @Test
    public void aCameraThatIsGoneInterruptsTheReceiving() throws Exception {
        open(false);
        CameraStandIn.stop();
        waitFor(() -> "Receiving has been interrupted.".equals(dialogMessage()));
    }

    // the phone turned while the permissions are asked for: the first screen goes quietly, the new one receives
    @Test
    public void turnedWhileAskingForThePermissionsStillReceives() throws Exception {
        // No permissions are granted here, so the screen asks for them; 585 checks it did so with
        // request code 300.
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        machine = CameraTestSupport.startConnection(app, CameraTestSupport.makeCard(temp.newFolder("card"), 1), 4);
        CameraTestSupport.waitForConnected(app);
        ActivityController<UI_ReceiveFileMain> controller = Robolectric.buildActivity(UI_ReceiveFileMain.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(300, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        // recreate() destroys the asking screen and builds a new one; only the new one's screen
        // field is followed to completion.
        controller.recreate();
        screen = controller.get();
        String complete = app.getString(R.string.complete_receiving);
        waitFor(() -> complete.equals(dialogMessage()));
    }
}
