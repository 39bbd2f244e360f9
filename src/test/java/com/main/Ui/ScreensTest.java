package com.main.Ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.main.CameraTestSupport;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// Every screen opens with its layout and images, and leaving it ends its worker thread
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private UI_ModeMain app;
    private Thread machine;

    @After
    public void tearDown() throws Exception {
        CameraTestSupport.stopConnection(app, machine);
    }

    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean showsImage(View view) {
        if (view.getVisibility() == View.VISIBLE && view.getBackground() instanceof BitmapDrawable) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsImage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void openAndLeave(Class<? extends BaseActivity> screen) throws Exception {
        app.workingThread = null;
        app.processThread = null;
        ActivityController<? extends BaseActivity> controller = Robolectric.buildActivity(screen).setup();
        BaseActivity activity = controller.get();
        run(1500);
        Thread worker = app.workingThread != null ? app.workingThread : app.processThread;
        assertNotNull(screen.getSimpleName() + " runs its worker", worker);
        assertTrue(screen.getSimpleName() + " runs its worker", worker.isAlive());
        assertTrue(screen.getSimpleName() + " shows its images", showsImage(activity.getWindow().getDecorView()));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        run(1000);
        assertTrue(screen.getSimpleName() + " is left", activity.isFinishing());
        controller.pause().stop().destroy();
        run(500);
        assertFalse(screen.getSimpleName() + " ends its worker", worker.isAlive());
    }

    @Test
    public void everyScreenOpensAndEndsItsWorkerWhenLeft() throws Exception {
        app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        machine = CameraTestSupport.startConnection(app, CameraTestSupport.makeCard(temp.newFolder("card"), 3), 1);
        CameraTestSupport.waitForConnected(app);

        openAndLeave(UI_RemoteCtrlMain.class);
        openAndLeave(UI_BrowseDSCMultiMain.class);
        openAndLeave(UI_BrowseDSCSingleMain.class);
        openAndLeave(UI_BrowseLocalMultiMain.class);
        openAndLeave(UI_BrowseLocalSingleMain.class);
        openAndLeave(UI_GeoTaggingMain.class);
        openAndLeave(UI_ReceiveFileMain.class);
        openAndLeave(UI_TestMain.class);
        openAndLeave(UI_TimeSyncMain.class);
        openAndLeave(UI_WelcomeMain.class);
    }
}
