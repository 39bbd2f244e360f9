/*
 * Drives the camera browser screens through Robolectric against a live connection to CameraStandIn
 * serving a temporary card. It checks thumbnails, selection, downloads, cancel, keep-alive status,
 * a lost connection, navigation and denied permissions, plus the single view's swipe, pinch and
 * import. Each test starts from openTheGrid, which connects and waits for every thumbnail, and
 * ends in disconnect. Tests read the shared app state and the dialogs that the screens' worker
 * threads update. Those workers run off the main thread, so every wait goes through runUntil,
 * which advances the main looper and sleeps until a condition holds or 20 seconds pass.
 */
package com.main.Ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import camera.standin.CameraStandIn;

import com.main.CameraTestSupport;
import com.main.util.ImageLoader;
import com.main.util.ImageLoader.ImageId;

import info.mlap.wificamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

// The camera browser, grid and single view, against the camera stand-in on a card of four JPEGs and a movie
@RunWith(RobolectricTestRunner.class)
public class CameraBrowserTest {
    /**
     * Gives each test a fresh folder holding the card, so a file grown or deleted by one test
     * never reaches another.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * app, machine and card are set in openTheGrid and used again by disconnect; machine is the
     * thread startConnection returns and stopConnection receives.
     */
    private UI_ModeMain app;
    private Thread machine;
    private File card;
    /**
     * grid, gridController and cells follow the latest openGrid call; singleController is set only
     * by openSingleView, so a test can tear the single view down itself.
     */
    private UI_BrowseDSCMultiMain grid;
    private ActivityController<UI_BrowseDSCMultiMain> gridController;
    private GridView cells;
    private ActivityController<UI_BrowseDSCSingleMain> singleController;

    /**
     * Polled from the test thread by runUntil, so a lambda may read state that worker threads
     * change.
     */
    interface Condition {
        boolean met();
    }

    // Runs the main looper and lets the screens' workers go on until the condition holds
    static void runUntil(Condition condition) throws InterruptedException {
        // Each turn advances the main looper's clock by 10 ms so delayed posts run, then sleeps 5
        // ms of real time for the workers; with at least 5 ms a turn, a condition never met spins
        // at most about 4000 turns before the deadline.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.met() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        // On timeout the condition is checked once more and asserted, so a wait that never
        // succeeds fails the test instead of passing silently.
        assertTrue(condition.met());
    }

    @Before
    public void openTheGrid() throws Exception {
        // Permissions are granted before any screen is built, so the grid does not stop to ask for
        // them.
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        card = CameraTestSupport.makeCard(temp.newFolder("card"), 4);
        machine = CameraTestSupport.startConnection(app, card, 1);
        CameraTestSupport.waitForConnected(app);
        // Five cells because the card holds its four pictures plus the movie.
        openGrid(5);
    }

    // Opens the grid and waits for the thumbnails of the card's files
    private void openGrid(final int files) throws Exception {
        gridController = Robolectric.buildActivity(UI_BrowseDSCMultiMain.class).setup();
        grid = gridController.get();
        cells = grid.findViewById(R.id.camearLink_gridview);
        runUntil(() -> {
            // State 0 is taken as the grid having finished loading; the child count alone is not
            // enough, since every cell must also carry a drawable, the movie's error picture
            // included.
            boolean shown = app.appState.browseDscMultiState == 0 && cells.getChildCount() == files;
            for (int i = 0; shown && i < files; i++) {
                shown = thumb(i) != null;
            }
            return shown;
        });
    }

    @After
    public void disconnect() throws Exception {
        // The idle check is stopped and endRequested set before stopConnection receives the
        // machine thread.
        app.stopIdleCheck();
        app.endRequested = true;
        CameraTestSupport.stopConnection(app, machine);
    }

    private Bitmap thumb(int position) {
        ImageView cell = cells.getChildAt(position).findViewById(R.id.grid_img);
        // Null while the cell has no drawable yet, which lets openGrid wait for it.
        return cell.getDrawable() == null ? null : ((BitmapDrawable) cell.getDrawable()).getBitmap();
    }

    private void tap(int position) {
        // The position doubles as the row id; idling the main looper lets the click's posted work
        // update the count and check marks before the test asserts.
        cells.performItemClick(cells.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        grid.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String latestMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when the latest dialog is not an alert or is no longer showing, which lets runUntil
        // wait for a given text.
        return d instanceof AlertDialog && d.isShowing() ? shadowOf((AlertDialog) d).getMessage().toString() : null;
    }

    private ProgressDialog progress() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Any shown alert's text becomes the failure message, so an error alert explains why no
        // progress dialog appeared.
        assertTrue(latestMessage(), d instanceof ProgressDialog && d.isShowing());
        return (ProgressDialog) d;
    }

    private File saved(String name) {
        // Downloads land in the 100MEDIA folder under the app's current savePath.
        return new File(app.appState.settings.savePath + "100MEDIA/" + name);
    }

    private void assertCameraBytes(String cameraName, File file) throws Exception {
        assertArrayEquals(Files.readAllBytes(new File(card, cameraName).toPath()), Files.readAllBytes(file.toPath()));
    }

    private BitmapDrawable count() {
        View digit = grid.findViewById(R.id.cameraLink_DeleteNumber_4);
        // Returns the drawable the count digit wears, which tests compare by identity with
        // ImageLoader's number pictures; null while the digit is hidden, as when nothing is
        // selected.
        return digit.getVisibility() == View.VISIBLE ? (BitmapDrawable) digit.getBackground() : null;
    }

    @Test
    public void gridShowsEveryFileWithTheThumbnailTheCameraSent() throws Exception {
        // thumbFiles holds one path per card file in grid order, even for a file with no
        // thumbnail.
        assertEquals(5, app.appState.settings.thumbFiles.size());
        for (int i = 0; i < 4; i++) {
            String thumb = app.appState.settings.thumbFiles.get(i);
            // Each saved thumbnail is 160 pixels wide, and the shown bitmap keeps a 4:3 shape: 160
            // by 120 gives 160*3 = 480 = 120*4.
            assertEquals(160, ImageIO.read(new File(thumb)).getWidth());
            assertEquals(thumb(i).getWidth() * 3, thumb(i).getHeight() * 4);
        }
        // the camera sends no thumbnail for the movie: its cell shows the error picture
        assertTrue(app.appState.settings.thumbFiles.get(4).endsWith("0-4_mov.jpg"));
        assertFalse(new File(app.appState.settings.thumbFiles.get(4)).exists());
        // The test expects a 145-pixel-wide picture here rather than the 160 of a real thumbnail.
        assertEquals(145, thumb(4).getWidth());
    }

    @Test
    public void tapSelectsAFileAndSelectAllSelectsEveryPicture() throws Exception {
        // Positions 0 and 2 selected show the number 2; tapping 0 again deselects it and the movie
        // tap changes nothing, leaving 1.
        tap(0);
        tap(2);
        assertSame(ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_2), count());
        assertNotNull(cells.getChildAt(2).findViewById(R.id.grid_checkbox).getBackground());
        tap(0);
        tap(4); // the movie without a thumbnail cannot be selected
        assertSame(ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_1), count());

        // The button toggles: the first press selects the four pictures and turns into the
        // unselect picture, the second clears every selection and hides the count.
        click(R.id.cameraLink_UploadAllButton);
        assertSame(ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_4), count());
        assertSame(ImageLoader.getDrawable(ImageId.BROWSE_DSC_UNSELECTALL_UNSELECT),
                grid.findViewById(R.id.cameraLink_UploadAllButton).getBackground());
        click(R.id.cameraLink_UploadAllButton);
        assertNull(count());
        assertNull(cells.getChildAt(2).findViewById(R.id.grid_checkbox).getBackground());
    }

    @Test
    public void downloadSavesTheCameraBytesUnderTheCameraFolderAndRenamesATakenName() throws Exception {
        // The camera folder is made first and DSCN0002.JPG is taken by a three-byte file, so the
        // download must choose another name rather than overwrite it.
        assertTrue(saved("").mkdirs());
        Files.write(saved("DSCN0002.JPG").toPath(), new byte[] {1, 2, 3});
        tap(1);
        tap(2);
        click(R.id.cameraLink_UploadButton);
        // The progress maximum is the number of selected files, 2 here.
        assertEquals(2, progress().getMax());
        runUntil(() -> progress().getProgress() == 2);

        runUntil(() -> "Download complete.".equals(latestMessage()));
        // The old bytes stay put; the camera's DSCN0002 lands as DSCN0002(0).JPG and DSCN0003
        // keeps its name, so the folder holds exactly these three files.
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(saved("DSCN0002.JPG").toPath()));
        assertCameraBytes("DSCN0002.JPG", saved("DSCN0002(0).JPG"));
        assertCameraBytes("DSCN0003.JPG", saved("DSCN0003.JPG"));
        assertEquals(3, saved("").list().length);
        // savePath ends in a dated folder with a trailing _0 under DCIM/WiFiCamera.
        assertTrue(app.appState.settings.savePath.matches(".*/DCIM/WiFiCamera/\\d{4}_\\d\\d_\\d\\d_0/"));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        // the first picture grows to 64 MB on the card, so Cancel comes while it is on its way
        RandomAccessFile big = new RandomAccessFile(new File(card, "DSCN0001.JPG"), "rw");
        big.setLength(64 << 20);
        big.close();
        // Every picture is selected, then the download starts, so the large first picture is
        // fetched first.
        click(R.id.cameraLink_UploadAllButton);
        click(R.id.cameraLink_UploadButton);
        // BUTTON_POSITIVE on the progress dialog is the Cancel the test presses.
        progress().getButton(ProgressDialog.BUTTON_POSITIVE).performClick();

        runUntil(() -> "Download cancelled. Not all files were downloaded.".equals(latestMessage()) && app.appState.processFlags == 0);
        // The short wait lets any write still under way finish before the folder is listed; the
        // folder may not even exist, and after the cancel it must hold fewer than the four
        // pictures.
        Thread.sleep(500);
        String[] files = saved("").list();
        assertTrue(files == null || files.length < 4);
        // Confirming the alert must clear the selection and enable the keys of mask 67108864L
        // again.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOn(android.R.id.button1);
        runUntil(() -> count() == null && app.isKeyEnabled(67108864L));
    }

    @Test
    public void withNothingSelectedNothingDownloadsAndTheScreenStaysUsable() throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        // Download with nothing selected opens no dialog, creates no folder and leaves every key
        // of mask 268435455L enabled; selecting still works afterwards.
        click(R.id.cameraLink_UploadButton);
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(saved("").exists());
        assertTrue(app.isKeyEnabled(268435455L));
        tap(1);
        assertSame(ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_1), count());
        // the idle keep-alive still reads the camera's status
        app.appState.config.timestamp = 0;
        runUntil(() -> app.appState.config.timestamp != 0);
    }

    @Test
    public void keepAliveReadsTheCameraStatus() throws Exception {
        // Zeroing the timestamp makes the wait see a fresh status read rather than one taken while
        // connecting.
        app.appState.config.timestamp = 0;
        runUntil(() -> app.appState.config.timestamp != 0);
        // The camera's clock string is parsed in the default zone down to seconds and must be
        // within 3 seconds of the status timestamp; battery 3 and connectState 4 are the values
        // this test expects from the camera.
        long clock = new SimpleDateFormat("yyyyMMdd'T'HHmmss").parse(CameraStandIn.dateTime()).getTime() / 1000;
        assertTrue(Math.abs(clock - app.appState.config.timestamp) < 3);
        assertEquals(3, app.appState.config.battery);
        assertEquals(4, app.appState.selection.connectState);
    }

    @Test
    public void lostConnectionTellsTheUserAndGoesBackToTheWelcomeScreen() throws Exception {
        // With the camera stopped, action 35 is sent and the test waits for whatever alert
        // follows; connectState must then read 0.
        CameraStandIn.stop();
        app.sendAction(35);
        runUntil(() -> latestMessage() != null);
        assertEquals(0, app.appState.selection.connectState);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOn(android.R.id.button1);
        // Confirming the alert finishes the grid and starts the welcome screen.
        runUntil(() -> grid.isFinishing());
        assertEquals(UI_WelcomeMain.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void remoteShutterButtonReadsTheCameraStatusAndOpensTheRemoteShutter() throws Exception {
        // Zeroing first proves the control-mode button reads the status itself before it leaves
        // for the remote shutter.
        app.appState.config.timestamp = 0;
        click(R.id.cameraLink_ControlModeButton);
        runUntil(() -> grid.isFinishing());
        assertTrue(app.appState.config.timestamp != 0);
        assertEquals(UI_RemoteCtrlMain.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }

    // Long press on a picture, as a user opens the single view
    private UI_BrowseDSCSingleMain openSingleView(int position) throws Exception {
        // The long-click listener is called directly. Robolectric does not start the next screen,
        // so the test builds it from the intent the grid asked for, pausing the grid first as a
        // real switch would.
        cells.getOnItemLongClickListener().onItemLongClick(cells, cells.getChildAt(position), position, position);
        runUntil(() -> shadowOf(grid).peekNextStartedActivity() != null);
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(UI_BrowseDSCSingleMain.class.getName(), intent.getComponent().getClassName());
        gridController.pause();
        singleController = Robolectric.buildActivity(UI_BrowseDSCSingleMain.class, intent).setup();
        final UI_BrowseDSCSingleMain single = singleController.get();
        // The single view counts as ready once its frame shows a bitmap.
        runUntil(() -> shown(single) != null);
        return single;
    }

    private static Bitmap shown(UI_BrowseDSCSingleMain single) {
        ImageView frame = single.findViewById(R.id.browseSingle_imageFrame);
        return frame.getDrawable() == null ? null : ((BitmapDrawable) frame.getDrawable()).getBitmap();
    }

    private static String info(UI_BrowseDSCSingleMain single) {
        // Index text, then info text, joined by one space; position 2 gives "3 / 5 DSCN0003.JPG
        // ", one-based against the five files.
        return ((TextView) single.findViewById(R.id.browseSingle_indexText)).getText() + " "
                + ((TextView) single.findViewById(R.id.browseSingle_infoText)).getText();
    }

    private static void touch(View view, int action, float... xy) {
        // xy holds x,y pairs, one pair per pointer, which CameraTestSupport.touch turns into a
        // MotionEvent.
        view.dispatchTouchEvent(CameraTestSupport.touch(action, xy));
    }

    @Test
    public void longPressOpensTheSingleViewOnThatPictureAndBackReturnsToTheGrid() throws Exception {
        // The lock taken when the grid opened, kept to check later that it was released.
        PowerManager.WakeLock gridLock = ShadowPowerManager.getLatestWakeLock();
        final UI_BrowseDSCSingleMain single = openSingleView(2);
        assertTrue(info(single).startsWith("3 / 5 DSCN0003.JPG   "));
        // The frame shows a bitmap 160 pixels wide, the width of the camera's thumbnails.
        assertEquals(160, shown(single).getWidth());

        single.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        runUntil(() -> single.isFinishing());
        // Resuming mirrors the grid coming back to the front; it must reload into state 0 with
        // every key of mask 268435455L enabled, and accept taps again.
        gridController.resume();
        runUntil(() -> app.appState.browseDscMultiState == 0 && app.isKeyEnabled(268435455L));
        tap(0);
        assertSame(ImageLoader.getDrawable(ImageId.BROWSE_DSC_NUMBER_1), count());
        // the grid keeps the screen on with the lock it took again, and no other
        assertFalse(gridLock.isHeld());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void aPictureDeletedOnTheCameraIsGoneWhenTheGridOpensAgain() throws Exception {
        // Leaving for picture mode finishes the grid, which is then torn down fully before the
        // file is removed from the card.
        click(R.id.cameraLink_BrowsePictureModeButton);
        runUntil(() -> grid.isFinishing());
        gridController.pause().stop().destroy();
        assertTrue(new File(card, "DSCN0002.JPG").delete());

        // With four files the movie moves to index 3, so its thumbnail name ends in 0-3_mov.jpg
        // instead of 0-4.
        openGrid(4);
        assertEquals(4, app.appState.settings.thumbFiles.size());
        assertTrue(app.appState.settings.thumbFiles.get(3).endsWith("0-3_mov.jpg"));
    }

    @Test
    public void aDeniedPermissionEndsTheAppWithoutACrash() throws Exception {
        // Permissions are withdrawn and every one is answered as denied, with request code 300.
        shadowOf(app).denyPermissions(PermissionList.PERMISSIONS);
        int[] denied = new int[PermissionList.PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        ActivityController<UI_BrowseDSCMultiMain> asking = Robolectric.buildActivity(UI_BrowseDSCMultiMain.class).setup();
        // the phone's permission dialog pauses the screen before it has set itself up
        asking.pause();
        asking.get().onRequestPermissionsResult(300, PermissionList.PERMISSIONS, denied);
        try {
            // OK on the alert kills the process, as ShadowProcess records; unlockDialogs sits in
            // finally so it runs even when an assert fails.
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOn(android.R.id.button1);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            asking.stop().destroy();
        } finally {
            CameraTestSupport.unlockDialogs();
        }

        // A single view built and torn down while the permissions are still denied must not throw.
        Robolectric.buildActivity(UI_BrowseDSCSingleMain.class).setup().pause().stop().destroy();
    }

    @Test
    public void aSingleViewDestroyedWhileItImportsLetsItsWorkerEndWithoutACrash() throws Exception {
        final Throwable[] crash = new Throwable[1];
        // DSCN0004, at position 3, grows to 64 MB so the import is still running when the screen
        // goes away.
        RandomAccessFile big = new RandomAccessFile(new File(card, "DSCN0004.JPG"), "rw");
        big.setLength(64 << 20);
        big.close();
        final UI_BrowseDSCSingleMain single = openSingleView(3);
        Thread worker = app.workingThread;
        // Any exception that ends the worker is stored in crash[0] instead of being lost on
        // another thread.
        worker.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        single.findViewById(R.id.browseSingle_importButton).performClick();
        // Bytes have started to land, so the import is under way.
        runUntil(() -> saved("DSCN0004.JPG").length() > 0);
        // the phone destroys the paused screen while the original is still on its way
        singleController.pause().stop().destroy();
        // The worker gets up to 20 seconds to end by itself and must have ended with no exception.
        worker.join(20000);
        assertFalse(worker.isAlive());
        assertNull(crash[0]);
    }

    @Test
    public void swipeGoesToTheNextAndThePreviousPicture() throws Exception {
        final UI_BrowseDSCSingleMain single = openSingleView(2);
        View frame = single.findViewById(R.id.browseSingle_imageFrame);
        // A drag from x 300 to x 50, 250 pixels leftward, moves to the next picture, 4 of 5; the
        // reverse drag from 20 to 280 comes back to 3.
        touch(frame, MotionEvent.ACTION_DOWN, 300, 150);
        touch(frame, MotionEvent.ACTION_MOVE, 50, 150);
        touch(frame, MotionEvent.ACTION_UP, 50, 150);
        runUntil(() -> info(single).startsWith("4 / 5 DSCN0004.JPG") && shown(single) != null);

        touch(frame, MotionEvent.ACTION_DOWN, 20, 150);
        touch(frame, MotionEvent.ACTION_MOVE, 280, 150);
        touch(frame, MotionEvent.ACTION_UP, 280, 150);
        runUntil(() -> info(single).startsWith("3 / 5 DSCN0003.JPG") && shown(single) != null);
    }

    @Test
    public void pinchZoomsThePicture() throws Exception {
        UI_BrowseDSCSingleMain single = openSingleView(1);
        ImageView frame = single.findViewById(R.id.browseSingle_imageFrame);
        float[] fit = new float[9];
        // The fitted matrix is saved to compare the zoomed scale against it.
        frame.getImageMatrix().getValues(fit);
        touch(frame, MotionEvent.ACTION_DOWN, 110, 175);
        // The second finger's index sits in the action's pointer-index bits. Fingers start 100
        // pixels apart at x 110 and 210 and spread to 60 and 260, 200 apart, so the horizontal
        // scale must double within 0.01.
        touch(frame, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 110, 175, 210, 175);
        touch(frame, MotionEvent.ACTION_MOVE, 60, 175, 260, 175);
        float[] zoomed = new float[9];
        frame.getImageMatrix().getValues(zoomed);
        assertEquals(2 * fit[Matrix.MSCALE_X], zoomed[Matrix.MSCALE_X], 0.01f);
        // A pinch must not change the picture shown.
        assertTrue(info(single).startsWith("2 / 5 DSCN0002.JPG"));
    }

    @Test
    public void importSavesTheOriginalToThePhone() throws Exception {
        final UI_BrowseDSCSingleMain single = openSingleView(3);
        single.findViewById(R.id.browseSingle_importButton).performClick();
        // The import is done when the saved file is as long as the card's and the keys of mask
        // 16777216L are enabled; the bytes are then compared in full.
        runUntil(() -> saved("DSCN0004.JPG").length() == new File(card, "DSCN0004.JPG").length() && app.isKeyEnabled(16777216L));
        assertCameraBytes("DSCN0004.JPG", saved("DSCN0004.JPG"));
    }
}
