/*
 * Tests the geotagging screen against CameraStandIn: recording a fed GPS location into a day's GPX
 * file, the list of recorded days, uploading points to the camera with keep or delete, zone and
 * locale handling of GPX files, a lost link, a failed status read, a bad count file and the wake
 * lock. Each test first calls open, which connects, writes sample day files and the count file,
 * then builds the screen. tearDown restores the zone and locale and ends the connection. Waits on
 * worker threads go through CameraTestSupport.waitFor, and main-looper work runs through idle.
 */
package com.main.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import camera.standin.CameraStandIn;

import com.main.CameraTestSupport;
import com.main.gps.GpxFile;
import com.main.gps.TrackPoint;
import com.main.ui.GpsRecord;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

// The geotagging screen as a user drives it: record a track, the list of days, upload to the camera stand-in
@RunWith(RobolectricTestRunner.class)
public class GeoTaggingTest {
    /**
     * Holds the card, so every test starts from fresh camera files.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private UI_ModeMain app;
    private Thread machine;
    private File card;
    private ActivityController<UI_GeoTaggingMain> screen;
    private UI_GeoTaggingMain geo;
    /**
     * Zone and locale are captured at construction, so tearDown can put back what one test changes
     * for the whole JVM.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();

    // the camera in mode linked, the given days (yyyy_MM_dd) recorded with three points each, from
    // 10:20:30 a minute apart in Rio, then the screen; returns the last day's points
    private List<TrackPoint> open(int mode, String... days) throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        card = CameraTestSupport.makeCard(temp.newFolder("card"), 1);
        machine = CameraTestSupport.startConnection(app, card, mode);
        CameraTestSupport.waitForConnected(app);
        ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();
        for (String day : days) {
            // Parsed in the default zone, so in the Sao Paulo test 10:20:30 becomes 13:20:30Z in
            // the written file.
            long start = new SimpleDateFormat("yyyy_MM_dd HH:mm:ss").parse(day + " 10:20:30").getTime();
            // points is replaced for each day, so only the last day's list is returned; with no
            // days it stays empty.
            points = new ArrayList<TrackPoint>();
            for (int i = 0; i < 3; i++) {
                // The first argument becomes the longitude (the file reads lat -22.951916, lon
                // -43.210487); each point steps the longitude by 0.001, the elevation by 1 metre
                // and the time by 60000 ms.
                points.add(new TrackPoint(-43.210487 + i * 0.001, -22.951916, 700 + i, start + i * 60000, -1));
            }
            assertTrue(GpxFile.writeGpx(points, app.appState.session.gpsDir + "gpx/" + day + ".gpx"));
        }
        // The count file is set to three per day, ending in CRLF: two days give totalGpsDataNum:6,
        // and no days give 0.
        Files.write(gpsCount().toPath(), ("totalGpsDataNum:" + 3 * days.length + "\r\n").getBytes());
        screen = Robolectric.buildActivity(UI_GeoTaggingMain.class).setup();
        geo = screen.get();
        idle();
        return points;
    }

    private File gpsCount() {
        return new File(app.appState.session.gpsDir + "gps.txt");
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    // the choice dialog once shown
    private AlertDialog choice() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A ProgressDialog is itself an AlertDialog, so it is excluded to find the keep-or-delete
        // choice or a message alert.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    private String text(int id) {
        return ((TextView) geo.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
        // Both flags are set before stopConnection so the app's connection and GPS loops are told
        // to end.
        app.endRequested = true;
        app.gpsStopped = true;
        CameraTestSupport.stopConnection(app, machine);
    }

    @Test
    public void recordSyncsTheCameraClockThenSavesTheFedFixEachMinuteUntilStop() throws Exception {
        open(1);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled so recording can start; the first tap also sets the camera's
        // clock, checked within 3 seconds of the phone's.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        geo.findViewById(R.id.geotagging_recordButton).performClick();
        CameraTestSupport.waitFor(() -> app.gpsThread != null);
        SimpleDateFormat clock = new SimpleDateFormat("yyyyMMdd'T'HHmmss");
        assertTrue(Math.abs(clock.parse(CameraStandIn.dateTime()).getTime() - new Date().getTime()) < 3000);
        assertEquals(geo.getString(R.string.recording), text(R.id.geotagging_recordText));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.137154);
        fix.setLongitude(11.576124);
        fix.setAltitude(519);
        fix.setTime(System.currentTimeMillis());
        // One location is fed; both saves reuse it, so both points carry the same coordinates with
        // rising times.
        shadowOf(locations).simulateLocation(fix);
        idle();
        // two saves with no new fix between them; the save task's half-second steps cut short
        CameraTestSupport.waitFor(() -> {
            app.gpsThread.interrupt();
            return app.appState.session.totalPointCount == 2;
        });
        // The second tap stops recording: the thread reference goes null, the session ends, the
        // record text empties and the count file reads 2.
        geo.findViewById(R.id.geotagging_recordButton).performClick();
        idle();

        assertNull(app.gpsThread);
        assertFalse(app.appState.session.active);
        assertEquals("", text(R.id.geotagging_recordText));
        assertEquals(geo.getString(R.string.show_totaltags, 2), text(R.id.geotagging_allTagNumText));
        assertEquals("totalGpsDataNum:2\r\n", new String(Files.readAllBytes(gpsCount().toPath())));
        SimpleDateFormat day = new SimpleDateFormat("yyyy_MM_dd");
        // The day file is named after the UTC date, whatever the phone's zone.
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(app.appState.session.gpsDir + "gpx/" + day.format(new Date()) + ".gpx", app.appState.session.gpxPath);
        List<TrackPoint> saved = GpxFile.readGpx(app.appState.session.gpxPath);
        assertEquals(2, saved.size());
        for (TrackPoint point : saved) {
            assertEquals(48.137154, point.latitude, 1e-6);
            assertEquals(11.576124, point.longitude, 1e-6);
            assertEquals(519, point.elevation, 1e-6);
        }
        assertTrue(saved.get(0).time < saved.get(1).time);
    }

    @Test
    public void theTotalOpensTheListOfRecordedDaysWithTheirCounts() throws Exception {
        open(1, "2024_03_05", "2024_03_06");
        ListView list = (ListView) geo.findViewById(R.id.geotagging_gpsInfolistView);

        geo.findViewById(R.id.geotagging_allTagNumText).performClick();
        idle();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Four rows: each day gives a date heading and a row with its start and end times and its
        // count.
        assertEquals(4, list.getAdapter().getCount());
        List<String> rows = new ArrayList<String>();
        for (GpsRecord record : app.appState.session.gpsRecords) {
            // Rows with a date are headings; the others read as start-end count, e.g. 10:20
            // AM-10:22 AM 3 for three points a minute apart.
            rows.add(record.date != null ? record.date : record.startTime + "-" + record.endTime + " " + record.count);
        }
        assertEquals("[Mar 5,2024, 10:20 AM-10:22 AM 3, Mar 6,2024, 10:20 AM-10:22 AM 3]", rows.toString());

        // A second tap hides the list again.
        geo.findViewById(R.id.geotagging_allTagNumText).performClick();
        idle();
        assertEquals(View.INVISIBLE, list.getVisibility());
    }

    @Test
    public void uploadSendsEachPointToTheCameraThenKeepOrDelete() throws Exception {
        List<TrackPoint> points = open(3, "2024_03_05");
        assertEquals(1, app.appState.selection.cameraMode);

        geo.findViewById(R.id.geotagging_uploadDSCButton).performClick();
        // The upload is done when the keep-or-delete choice appears; by then the progress dialog,
        // also shown, has reached its maximum of 3.
        CameraTestSupport.waitFor(() -> choice() != null);
        ProgressDialog progress = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) progress = (ProgressDialog) dialog;
        }
        assertEquals(3, progress.getMax());
        assertEquals(3, progress.getProgress());
        List<CameraStandIn.GpsPoint> received = CameraStandIn.gpsPoints();
        assertEquals(3, received.size());
        for (int i = 0; i < 3; i++) {
            // Positions must match within one arc second, 1/3600 degree, and times exactly;
            // remaining counts down 3, 2, 1 and includes the point being sent.
            assertEquals(points.get(i).latitude, received.get(i).latitude, 1.0 / 3600);
            assertEquals(points.get(i).longitude, received.get(i).longitude, 1.0 / 3600);
            assertEquals(points.get(i).time, received.get(i).time);
            assertEquals(3 - i, received.get(i).remaining);
        }

        // Keep: the day stays for a second upload
        choice().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        File day = new File(app.appState.session.gpsDir + "gpx/2024_03_05.gpx");
        assertTrue(day.exists());
        geo.findViewById(R.id.geotagging_uploadDSCButton).performClick();
        CameraTestSupport.waitFor(() -> choice() != null);
        // The kept day is sent again, so the camera now holds 6 points.
        assertEquals(6, CameraStandIn.gpsPoints().size());

        // Delete removes the day file, zeroes the count file and shows a total of 0.
        choice().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(day.exists());
        assertEquals("totalGpsDataNum:0\r\n", new String(Files.readAllBytes(gpsCount().toPath())));
        assertEquals(geo.getString(R.string.show_totaltags, 0), text(R.id.geotagging_allTagNumText));
    }

    @Test
    public void gpxIsReadAndWrittenInUtcWithDotsAndUploadedInUtcWhateverThePhonesZoneAndLanguage() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        Locale.setDefault(Locale.GERMANY);
        List<TrackPoint> points = open(3, "2024_03_05");
        File gpx = new File(app.appState.session.gpsDir + "gpx/");
        String written = new String(Files.readAllBytes(new File(gpx, "2024_03_05.gpx").toPath()));
        // Written in UTC with dot decimals despite the German locale: 10:20:30 in Sao Paulo is
        // 13:20:30Z, with the elevation to six decimals and CRLF line ends.
        assertTrue(written, written.contains("<trkpt lat=\"-22.951916\" lon=\"-43.210487\">\r\n<ele>700.000000</ele>\r\n<time>2024-03-05T13:20:30.000Z</time>"));
        // another tracker's day: a longitude before its latitude, closing tags on the next line, the
        // file cut short in its last point
        Files.write(new File(gpx, "2024_03_04.gpx").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\">\n<trk><trkseg>\n"
                + "<trkpt lon=\"11.576124\" lat=\"48.137154\"><ele>519.5</ele><time>2024-03-04T10:20:30Z</time></trkpt>\n"
                + "<trkpt lat=\"48.138\" lon=\"11.577\"><ele>520.25\n</ele><time>2024-03-04T10:21:30.000Z\n</time></trkpt>\n"
                + "<trkpt lat=\"48.1").getBytes());

        geo.findViewById(R.id.geotagging_uploadDSCButton).performClick();
        CameraTestSupport.waitFor(() -> choice() != null);
        List<CameraStandIn.GpsPoint> received = CameraStandIn.gpsPoints();
        // Five points: the other day's two complete points come first, its cut-off last point is
        // dropped, then the three recorded ones.
        assertEquals(5, received.size());
        double[][] other = { { 48.137154, 11.576124, 519 }, { 48.138, 11.577, 520 } };
        for (int i = 0; i < 2; i++) {
            assertEquals(other[i][0], received.get(i).latitude, 1.0 / 3600);
            assertEquals(other[i][1], received.get(i).longitude, 1.0 / 3600);
            // Elevations arrive as whole metres: 519.5 as 519 and 520.25 as 520.
            assertEquals(other[i][2], received.get(i).altitude, 0);
            // i = 0 and 1 give the times 10:20:30Z and 10:21:30Z.
            assertEquals(Instant.parse("2024-03-04T10:2" + i + ":30Z").toEpochMilli(), received.get(i).time);
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(points.get(i).latitude, received.get(i + 2).latitude, 1.0 / 3600);
            assertEquals(points.get(i).time, received.get(i + 2).time);
        }
    }

    @Test
    public void aLinkLostInTheUploadOffersNoDeleteOfThePointsNotSent() throws Exception {
        open(3, "2024_03_05");
        ArrayList<TrackPoint> points = new ArrayList<TrackPoint>();
        // A thousand points a minute apart make the upload long enough to cut it off partway.
        for (int i = 0; i < 1000; i++) {
            points.add(new TrackPoint(11.576124, 48.137154, 519, 1709634030000L + i * 60000L, -1));
        }
        File day = new File(app.appState.session.gpsDir + "gpx/2024_03_05.gpx");
        assertTrue(GpxFile.writeGpx(points, day.getPath()));

        geo.findViewById(R.id.geotagging_uploadDSCButton).performClick();
        CameraTestSupport.waitFor(() -> !CameraStandIn.gpsPoints().isEmpty());
        CameraStandIn.stop();
        // the lost link is told, and the worker is back to waiting for tasks
        CameraTestSupport.waitFor(() -> choice() != null && app.processThread.getState() == Thread.State.TIMED_WAITING);
        idle();
        // The alert carries connect_offline instead of the keep-or-delete choice; fewer than 1000
        // points arrived, and the day file is kept.
        assertEquals(geo.getString(R.string.connect_offline), shadowOf(choice()).getMessage().toString());
        assertTrue(CameraStandIn.gpsPoints().size() < 1000);
        assertTrue(day.exists());
    }

    @Test
    public void aFailedCameraStatusReadLeavesTheScreenWorkingWhenTheCameraIsBack() throws Exception {
        open(1);
        CameraStandIn.stop();
        geo.findViewById(R.id.geotagging_ControlModeButton).performClick();
        // the lost link is told
        CameraTestSupport.waitFor(() -> choice() != null);

        // After rejoining the camera's network and restarting CameraStandIn on the same card, mode
        // and port, the connection comes back and the same button goes to the remote shutter.
        CameraTestSupport.joinCameraNetwork(app);
        CameraStandIn.start(card, 1, CameraStandIn.PORT);
        CameraTestSupport.waitForConnected(app);
        geo.findViewById(R.id.geotagging_ControlModeButton).performClick();
        CameraTestSupport.waitFor(() -> geo.isFinishing());
        assertEquals(UI_RemoteCtrlMain.class.getName(), shadowOf(geo).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyOrUnreadableCountFileStillOpensTheScreenWithUploadOff() throws Exception {
        open(1);
        // Both an empty file and a count that is not a number must still open the screen, with
        // upload disabled.
        for (String count : new String[] { "", "many\r\n" }) {
            // the count is read once an app start
            app.appState.session.totalPointCount = -1;
            Files.write(gpsCount().toPath(), count.getBytes());
            geo = Robolectric.buildActivity(UI_GeoTaggingMain.class).setup().get();
            idle();
            assertFalse(geo.findViewById(R.id.geotagging_uploadDSCButton).isEnabled());
        }
    }

    @Test
    public void theScreenIsKeptOnOnlyWhileItIsShown() throws Exception {
        open(1);
        // The lock follows the screen: held while resumed, released on pause and held again on
        // resume.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        screen.pause();
        assertFalse(lock.isHeld());
        screen.resume();
        assertTrue(lock.isHeld());
    }
}
