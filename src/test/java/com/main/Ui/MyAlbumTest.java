/*
 * Drives the local album screens, the thumbnail grid and the single-file view, under Robolectric
 * against a save folder that setUp builds fresh for every test. Each test builds the grid, lets
 * the main looper and the screens' worker threads run with until or settle, and then clicks views,
 * menu rows and dialog buttons. It then checks the files on disk, the shared app.appState.settings
 * (currentIndex, albumPaths) and the intents the screens start. The grid never builds the single
 * view itself: openSingle takes the intent the grid asked for and builds the activity from it.
 */
package com.main.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import camera.standin.CameraStandIn;

import com.main.CameraTestSupport;

import info.mlap.wificamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

// My Album as a new user meets it: three photos and a movie in the app's save folder
@RunWith(RobolectricTestRunner.class)
public class MyAlbumTest {
    /**
     * The application object both screens share; tests read its appState.settings to see which
     * file is current and which paths the album holds.
     */
    private UI_ModeMain app;
    private File folder;
    /**
     * Kept so tests can pause, stop, restart and resume the grid around the single view, in the
     * order a phone would.
     */
    private ActivityController<UI_BrowseLocalMultiMain> gridController;
    private UI_BrowseLocalMultiMain grid;
    private GridView cells;
    /**
     * Built only by openSingle; tests that never open the single view leave it and single null.
     */
    private ActivityController<UI_BrowseLocalSingleMain> singleController;
    private UI_BrowseLocalSingleMain single;

    @Before
    public void setUp() throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        // the FileProvider keeps the roots it read once per process; each test has its own external storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it must be made accessible; get(null) then reads it
        // without an instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // DSCN0001-3.JPG (320x240) and DSCN0004.MOV, in a folder named as UI_ModeMain names its save folders
        folder = CameraTestSupport.makeCard(new File(Environment.getExternalStorageDirectory(), "DCIM/WiFiCamera/2024_05_01_0"), 3);
    }

    // runs the main looper, and the screens' worker threads beside it, until the condition holds
    private static void until(Callable<Boolean> condition) throws Exception {
        // Ten second deadline in real time; the assertion fails with "timed out" only after the
        // condition has been false past it. The condition is checked first, so one that already
        // holds returns without idling at all.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives background threads time to run; idleFor then moves the paused
            // main looper's clock on 20 ms and runs every message and delayed action due by then.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    // lets the screens' messages, delayed actions and worker threads run for a while
    private static void settle() throws Exception {
        // A fixed 40 rounds whatever the state: about 0.4 s of real time and 0.8 s of looper time.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * setup() takes the grid through create, start and resume; files is the number of cells
     * expected once the folder is read, 4 for the default folder and 6 when two movies are added.
     */
    private void openGrid(final int files) throws Exception {
        gridController = Robolectric.buildActivity(UI_BrowseLocalMultiMain.class).setup();
        grid = gridController.get();
        cells = (GridView) grid.findViewById(R.id.browsePicture_gridview);
        // The cells appear only after the folder has been read, so both visibility and the exact
        // child count are waited for.
        until(() -> cells.isShown() && cells.getChildCount() == files);
    }

    private Bitmap cellImage(int position) {
        // Reads the bitmap from the cell's grid_img; it expects the cell to hold a BitmapDrawable
        // already.
        return ((BitmapDrawable) ((ImageView) cells.getChildAt(position).findViewById(R.id.grid_img)).getDrawable()).getBitmap();
    }

    private void click(Activity screen, int id) throws Exception {
        // performClick runs the listener at once; settle then lets whatever it posted or started
        // finish.
        screen.findViewById(id).performClick();
        settle();
    }

    /**
     * Opens the settings list and picks a row by position. As the tests use it, row 0 starts a
     * share selection, row 1 opens the single view at the first movie, and row 2 starts a delete
     * selection.
     */
    private void menu(int row) throws Exception {
        click(grid, R.id.browsePicture_settingButton);
        ListView options = (ListView) grid.findViewById(R.id.browsePicture_menu_listOption);
        options.performItemClick(null, row, row);
        settle();
    }

    private void tapCell(int position) throws Exception {
        // What a tap does depends on the grid's mode: it opens the single view normally and
        // toggles a cell's selection after menu(0) or menu(2).
        cells.performItemClick(cells.getChildAt(position), position, position);
        settle();
    }

    private void confirm() throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    // the grid starts the single view; the phone pauses the grid and shows the single view's first file
    private void openSingle() throws Exception {
        // peek leaves the intent queued; started then takes it and empties the queue for later
        // checks.
        until(() -> shadowOf(grid).peekNextStartedActivity() != null);
        Intent intent = started(grid);
        // The grid is paused and stopped before the single view exists, so its leave-screen work
        // has run first.
        gridController.pause().stop();
        singleController = Robolectric.buildActivity(UI_BrowseLocalSingleMain.class, intent).setup();
        single = singleController.get();
        untilShown();
    }

    private void untilShown() throws Exception {
        // Both must hold together: the wait bar hidden and isKeyEnabled(1L) true. Tests call this
        // after every move between files before reading the picture or the index.
        until(() -> single.findViewById(R.id.browsePictureSingle_watiProgressBar).getVisibility() == View.INVISIBLE
                && app.isKeyEnabled(1L));
    }

    private ImageView picture() {
        return (ImageView) single.findViewById(R.id.browsePictureSingle_imageFrame);
    }

    private Bitmap shown() {
        // The bitmap as loaded, before the image matrix is applied; rotation and zoom show only in
        // getImageMatrix.
        return ((BitmapDrawable) picture().getDrawable()).getBitmap();
    }

    // what the receiving app learns of a content URI: the file's name and size
    private static String describe(Uri uri) {
        // A null projection returns the provider's default columns, which for a FileProvider
        // include DISPLAY_NAME and SIZE. The result has the same form as file(name): for a
        // 1000-byte DSCN0001.JPG both give "DSCN0001.JPG 1000".
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String description = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)) + " " + cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE));
        cursor.close();
        return description;
    }

    private String file(String name) {
        // Built from the file on disk, so a match with describe shows the URI leads to this very
        // file.
        return name + " " + new File(folder, name).length();
    }

    // the activity a screen started last
    private static Intent started(Activity screen) {
        // getNextStartedActivity removes what it returns, so the loop drains everything queued
        // after the first one. The queue is left empty for later peeks; the result is null when
        // the screen started nothing.
        Intent last = shadowOf(screen).getNextStartedActivity();
        while (shadowOf(screen).getNextStartedActivity() != null) {
        }
        return last;
    }

    private void gesture(MotionEvent... events) throws Exception {
        for (MotionEvent event : events) {
            // Events go straight to the image view in the given order; settle runs only once,
            // after the last of them.
            picture().dispatchTouchEvent(event);
        }
        settle();
    }

    private static float[] values(Matrix matrix) {
        // getValues fills the 3x3 matrix row by row, so the Matrix.MSCALE_X, MSKEW_X and MTRANS_X
        // constants index this array directly.
        float[] m = new float[9];
        matrix.getValues(m);
        return m;
    }

    @Test
    public void gridShowsThePhotosThumbnailsAndTheMovieMark() throws Exception {
        openGrid(4);
        until(() -> cellImage(0) != null && cellImage(1) != null && cellImage(2) != null);
        for (int i = 0; i < 3; i++) {
            // Each thumbnail keeps the 320x240 shape: 4 * height equals 3 * width, e.g. 160x120
            // gives 480 on both sides.
            assertEquals(4 * cellImage(i).getHeight(), 3 * cellImage(i).getWidth());
        }
        Bitmap movieMark = BitmapFactory.decodeResource(grid.getResources(), R.drawable.movie_file);
        // The movie's cell must show the movie_file drawable; one pixel of the two bitmaps is
        // compared.
        assertEquals(movieMark.getPixel(72, 10), cellImage(3).getPixel(72, 10));
        assertEquals(View.INVISIBLE, grid.findViewById(R.id.browsePicture_TitleText).getVisibility());
    }

    @Test
    public void singleViewShowsTheRotatedPictureMovesZoomsAndPans() throws Exception {
        ExifInterface exif = new ExifInterface(new File(folder, "DSCN0002.JPG").getPath());
        // The orientation is written before the grid opens so that the single view reads it when
        // DSCN0002 is loaded.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        openGrid(4);
        tapCell(0);
        openSingle();
        // File 0 is shown at its stored width with no skew, as it carries no orientation.
        assertEquals(320, shown().getWidth());
        assertEquals(0f, values(picture().getImageMatrix())[Matrix.MSKEW_X], 0f);

        click(single, R.id.browsePictureSingle_Right);
        untilShown();
        assertEquals(1, app.appState.settings.currentIndex);
        float[] m = values(picture().getImageMatrix());
        // At index 1, the rotated photo, the matrix has no X scale and a negative X skew: the
        // picture is drawn turned a quarter, not scaled.
        assertTrue(Math.abs(m[Matrix.MSCALE_X]) < 1e-6 && m[Matrix.MSKEW_X] < 0f);

        float w = picture().getWidth();
        // A swipe from the right edge to the left goes forward one file, from index 1 to 2.
        gesture(CameraTestSupport.touch(MotionEvent.ACTION_DOWN, w - 10, 100), CameraTestSupport.touch(MotionEvent.ACTION_MOVE, 10, 100), CameraTestSupport.touch(MotionEvent.ACTION_UP, 10, 100));
        untilShown();
        assertEquals(2, app.appState.settings.currentIndex);
        click(single, R.id.browsePictureSingle_Left);
        untilShown();
        assertEquals(1, app.appState.settings.currentIndex);

        click(single, R.id.browsePictureSingle_Left);
        untilShown();
        // Back at index 0, the fitted scale is read so that the zoom below can be measured against
        // it.
        float fitted = values(picture().getImageMatrix())[Matrix.MSCALE_X];
        // Two fingers start about 70.7 px apart, (100,100) and (150,150), and end about 141.4 px
        // apart, (80,80) and (180,180). The spread doubles, so the X scale must double.
        gesture(CameraTestSupport.touch(MotionEvent.ACTION_DOWN, 100, 100),
                CameraTestSupport.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 150),
                CameraTestSupport.touch(MotionEvent.ACTION_MOVE, 80, 80, 180, 180),
                CameraTestSupport.touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 80, 180, 180));
        float[] zoomed = values(picture().getImageMatrix());
        assertEquals(2 * fitted, zoomed[Matrix.MSCALE_X], 0.01f);
        // A one-finger drag of 30 px to the right while zoomed must move the picture 30 px, not
        // turn to another file.
        gesture(CameraTestSupport.touch(MotionEvent.ACTION_DOWN, 100, 100), CameraTestSupport.touch(MotionEvent.ACTION_MOVE, 130, 110));
        assertEquals(zoomed[Matrix.MTRANS_X] + 30, values(picture().getImageMatrix())[Matrix.MTRANS_X], 0.01f);
        gesture(CameraTestSupport.touch(MotionEvent.ACTION_UP, 130, 110));
        // After lifting the finger, the zoomed pan has still not moved the index off 0.
        assertEquals(0, app.appState.settings.currentIndex);
    }

    @Test
    public void singleViewPlaysTheMovieInAnOutsidePlayer() throws Exception {
        // A player activity is registered for viewing video content URIs. checkActivities(true)
        // makes startActivity fail when nothing can take the intent, so the play intent must
        // resolve to it.
        ComponentName player = new ComponentName("org.example.player", "org.example.player.Play");
        IntentFilter plays = new IntentFilter(Intent.ACTION_VIEW);
        plays.addCategory(Intent.CATEGORY_DEFAULT);
        plays.addDataScheme("content");
        plays.addDataType("video/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(player, plays);
        shadowOf(app).checkActivities(true);
        openGrid(4);
        // Cell 3 is the movie.
        tapCell(3);
        openSingle();
        assertEquals(View.VISIBLE, single.findViewById(R.id.browsePictureSingle_videoPlayButton).getVisibility());

        click(single, R.id.browsePictureSingle_videoPlayButton);
        Intent play = started(single);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        // The URI the player gets resolves to the movie's real name and size, and the intent
        // grants read access to it.
        assertEquals(file("DSCN0004.MOV"), describe(play.getData()));
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void gridDeletesTheSelectedFilesAndShowsWhatIsLeft() throws Exception {
        openGrid(4);
        // Row 2 makes taps select files for deletion, and the count text follows the selection.
        menu(2);
        tapCell(0);
        tapCell(3);
        // The screen writes the count with a trailing space.
        assertEquals("2 ", ((TextView) grid.findViewById(R.id.browsePicture_DeleteNumber)).getText().toString());
        click(grid, R.id.browseCamera_DeleteButton);
        confirm();
        // Deletion and the rescan run after the dialog, so the wait is for both the two cells left
        // and the toolbar back in place.
        until(() -> cells.getChildCount() == 2 && grid.findViewById(R.id.browsePicture_ToolbarLayout).isShown());
        assertFalse(new File(folder, "DSCN0001.JPG").exists());
        assertFalse(new File(folder, "DSCN0004.MOV").exists());
        assertEquals(2, folder.list().length);
        // Removing DSCN0001 leaves DSCN0002 first in the album list.
        assertTrue(app.appState.settings.albumPaths.get(0).endsWith("DSCN0002.JPG"));
    }

    @Test
    public void singleViewDeletesTheShownFileAndTheGridShowsWhatIsLeft() throws Exception {
        openGrid(4);
        // Cell 1 is DSCN0002, so the single view opens on it.
        tapCell(1);
        openSingle();
        click(single, R.id.browsePictureSingle_Delete);
        confirm();
        untilShown();
        assertFalse(new File(folder, "DSCN0002.JPG").exists());
        // After the delete, index 1 of the album list holds DSCN0003: the list has closed up
        // behind the removed file.
        assertTrue(app.appState.settings.albumPaths.get(1).endsWith("DSCN0003.JPG"));

        // The Thumbnail button finishes the single view; the grid must then be brought back by
        // hand.
        click(single, R.id.browsePictureSingle_Thumbnail);
        assertTrue(single.isFinishing());
        // as on a phone: the grid comes back before the finished single view is stopped
        singleController.pause();
        gridController.restart().resume();
        settle();
        singleController.stop().destroy();
        // The grid coming back must read the folder again and show three cells.
        until(() -> cells.isShown() && cells.getChildCount() == 3);
        assertEquals(3, folder.list().length);
    }

    @Test
    public void gridSharesTheSelectedPhotosThroughTheFileProvider() throws Exception {
        openGrid(4);
        // Row 0 selects for sharing; the same browseCamera_DeleteButton then sends the share.
        menu(0);
        tapCell(0);
        tapCell(3);
        tapCell(2);
        click(grid, R.id.browseCamera_DeleteButton);
        Intent share = started(grid);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/*", share.getType());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertEquals("info.mlap.wificamera.fileprovider", uris.get(0).getAuthority());
        assertEquals(file("DSCN0001.JPG"), describe(uris.get(0)));
        assertEquals(file("DSCN0003.JPG"), describe(uris.get(1)));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void sharesTheMovieShownInTheSingleView() throws Exception {
        openGrid(4);
        // Row 1 opens the single view at index 3, the movie, without a cell being tapped.
        menu(1);
        openSingle();
        assertEquals(3, app.appState.settings.currentIndex);
        click(single, R.id.browsePictureSingle_Share);
        Intent share = started(single);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("video/*", share.getType());
        // A single file goes as ACTION_SEND with one EXTRA_STREAM URI, unlike the grid's
        // ACTION_SEND_MULTIPLE list.
        assertEquals(file("DSCN0004.MOV"), describe((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)));
    }

    @Test
    public void selectAllPicksThePhotosAndCancelLeavesTheSelection() throws Exception {
        openGrid(4);
        menu(0);
        TextView count = (TextView) grid.findViewById(R.id.browsePicture_DeleteNumber);
        click(grid, R.id.browsePicture_selectAllButton);
        // Select all counts 3 of the 4 files: the movie is left out. A second press clears the
        // count to 0, and a third selects again before Cancel.
        assertEquals("3 ", count.getText().toString());
        click(grid, R.id.browsePicture_selectAllButton);
        assertEquals("0 ", count.getText().toString());
        click(grid, R.id.browsePicture_selectAllButton);
        click(grid, R.id.browseCamera_CancelButton);
        assertTrue(grid.findViewById(R.id.browsePicture_ToolbarLayout).isShown());
        assertFalse(grid.findViewById(R.id.browseCamera_ButtomLayout).isShown());
        // After Cancel, a tap no longer toggles a selection but opens the single view.
        tapCell(0);
        assertTrue(shadowOf(grid).peekNextStartedActivity().getComponent().getClassName().endsWith("UI_BrowseLocalSingleMain"));
    }

    @Test
    public void remoteShutterButtonReadsTheConnectedCameraStatusAndOpensRemoteShutter() throws Exception {
        // The camera's card is made under DCIM beside the app's WiFiCamera folder, so its file
        // does not enter the album. The finally block stops the connection even when an assertion
        // fails.
        Thread machine = CameraTestSupport.startConnection(app, CameraTestSupport.makeCard(new File(folder.getParentFile().getParentFile(), "card"), 1), 1);
        try {
            CameraTestSupport.waitForConnected(app);
            openGrid(4);
            click(grid, R.id.browsePicture_ControlModeButton);
            // The grid finishes itself before the remote shutter screen it started is checked.
            until(() -> grid.isFinishing());
            assertEquals(UI_RemoteCtrlMain.class.getName(), started(grid).getComponent().getClassName());
        } finally {
            CameraTestSupport.stopConnection(app, machine);
        }
    }

    @Test
    public void toolbarLeadsToGeotagging() throws Exception {
        openGrid(4);
        // The grid finishes and starts the geotagging screen.
        click(grid, R.id.browsePicture_GeotaggingModeButton);
        until(() -> grid.isFinishing());
        assertEquals(UI_GeoTaggingMain.class.getName(), started(grid).getComponent().getClassName());
    }

    @Test
    public void aDeleteInTheMovieViewLeavesTheOtherMoviesReachable() throws Exception {
        // Two copies of the movie give 6 files: three photos at indexes 0 to 2, then three movies.
        Files.copy(new File(folder, "DSCN0004.MOV").toPath(), new File(folder, "DSCN0005.MOV").toPath());
        Files.copy(new File(folder, "DSCN0004.MOV").toPath(), new File(folder, "DSCN0006.MOV").toPath());
        openGrid(6);
        menu(1);
        openSingle();
        assertEquals(3, app.appState.settings.currentIndex);
        click(single, R.id.browsePictureSingle_Delete);
        confirm();
        untilShown();
        assertFalse(new File(folder, "DSCN0004.MOV").exists());
        assertTrue(app.appState.settings.albumPaths.get(3).endsWith("DSCN0005.MOV"));
        // The deleted movie's place is taken by DSCN0005, so the index stays at 3 and Right still
        // reaches index 4.
        assertEquals(3, app.appState.settings.currentIndex);

        click(single, R.id.browsePictureSingle_Right);
        untilShown();
        assertEquals(4, app.appState.settings.currentIndex);
    }

    @Test
    public void theScreenStaysOnOnlyWhileTheAlbumIsShown() throws Exception {
        openGrid(4);
        // The grid's lock is taken while it is built; the single view and the grid's return each
        // take a lock of their own.
        PowerManager.WakeLock gridLock = ShadowPowerManager.getLatestWakeLock();
        tapCell(1);
        openSingle();
        PowerManager.WakeLock singleLock = ShadowPowerManager.getLatestWakeLock();
        click(single, R.id.browsePictureSingle_Thumbnail);
        singleController.pause();
        gridController.restart().resume();
        settle();
        singleController.stop().destroy();
        PowerManager.WakeLock gridLockAgain = ShadowPowerManager.getLatestWakeLock();
        assertFalse(singleLock.isHeld());
        assertFalse(gridLock.isHeld());
        // Only the lock taken by the returning grid may still be held; both earlier ones must be
        // released.
        assertTrue(gridLockAgain.isHeld());

        click(grid, R.id.browsePicture_GeotaggingModeButton);
        until(() -> grid.isFinishing());
        gridController.pause().stop().destroy();
        // Leaving for geotagging and destroying the grid releases its last lock.
        assertFalse(gridLockAgain.isHeld());
    }

    @Test
    public void aDeniedPermissionEndsTheAppWithoutACrash() throws Exception {
        // The permissions are taken back and the denial is delivered by hand, after a pause, with
        // request code 300.
        shadowOf(app).denyPermissions(PermissionList.PERMISSIONS);
        int[] denied = new int[PermissionList.PERMISSIONS.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        gridController = Robolectric.buildActivity(UI_BrowseLocalMultiMain.class).setup();
        gridController.pause();
        gridController.get().onRequestPermissionsResult(300, PermissionList.PERMISSIONS, denied);
        try {
            confirm();
            // Confirming the dialog must end the process, and stop and destroy must then run
            // without an exception.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            gridController.stop().destroy();
        } finally {
            // Called in finally so it runs even when confirm or the assertion throws.
            CameraTestSupport.unlockDialogs();
        }
    }

    @Test
    public void afterALostCameraTheGridComingBackScansTheAlbumAgain() throws Exception {
        // Same connection set-up as the remote shutter test, in its own finally block.
        Thread machine = CameraTestSupport.startConnection(app, CameraTestSupport.makeCard(new File(folder.getParentFile().getParentFile(), "card"), 1), 1);
        try {
            CameraTestSupport.waitForConnected(app);
            openGrid(4);
            // the idle keep-alive's status read fails, which ends the grid's loop
            CameraStandIn.stop();
            app.sendAction(35);
            until(() -> !app.processThread.isAlive());
            // A file is removed behind the grid's back, so only a fresh scan on resume can bring
            // the count to 3.
            assertTrue(new File(folder, "DSCN0001.JPG").delete());
            gridController.pause().resume();
            until(() -> cells.getChildCount() == 3);
        } finally {
            CameraTestSupport.stopConnection(app, machine);
        }
    }
}
