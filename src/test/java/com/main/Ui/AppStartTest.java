/*
 * Launches whatever activity the package's launch intent names, lets the app connect to
 * CameraStandIn, then records the result twice: a PNG drawn from the decor view and a text listing
 * built by describe. Both are written before any assertion, so a failing run still leaves the
 * picture and the listing to inspect.
 */
package com.main.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import camera.standin.CameraStandIn;

import com.main.CameraTestSupport;
import com.main.util.ImageLoader;
import com.main.util.ImageLoader.ImageId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): the app starts from its launcher, the Application first, with the camera stand-in
 * running on the folder given as -Dcard (or three made-up pictures and a movie); the screen goes to target/screen.png
 * and what it shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    // Each visible text, and the name of each image a visible view shows
    private static void describe(View view, StringBuilder shown) {
        // Returning here also skips every child of a hidden or gone view, even a child that is
        // itself VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append("text: ").append(((TextView) view).getText()).append('\n');
        }
        for (ImageId id : ImageId.values()) {
            // Compares by reference, so an image is named only when the view holds the very
            // Drawable instance that ImageLoader returns; a copy of it would not match.
            if (view.getBackground() != null && view.getBackground() == ImageLoader.getDrawable(id)) {
                shown.append("image: ").append(id).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }

    @Test
    public void startsOnTheWelcomeScreenWithItsMenuAndVersion() throws Exception {
        UI_ModeMain app = (UI_ModeMain) RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the screens find the permissions already held.
        shadowOf(app).grantPermissions(PermissionList.PERMISSIONS);
        String card = System.getProperty("card");
        CameraStandIn.start(card != null ? new File(card) : CameraTestSupport.makeCard(new File("target/card"), 3), 1, CameraStandIn.PORT);
        CameraTestSupport.joinCameraNetwork(app);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // setup() takes the activity through create, start, resume and visible before
            // returning it.
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            long end = System.currentTimeMillis() + 20000;
            // There is no assertion inside the loop, so after at most 20 s the test goes on to
            // render and print whatever state was reached.
            while (app.appState.selection.connectState != 4 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // One more idle runs anything still queued on the main looper before drawing.
            shadowOf(Looper.getMainLooper()).idle();

            View window = screen.getWindow().getDecorView();
            // GraphicsMode NATIVE is what makes this draw produce real pixels.
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            FileOutputStream png = new FileOutputStream("target/screen.png");
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            png.close();
            StringBuilder shown = new StringBuilder();
            describe(window, shown);
            System.out.println(screen.getClass().getSimpleName() + ", camera connected: " + (app.appState.selection.connectState == 4)
                    + ", screen in target/screen.png\n" + shown);

            assertEquals(UI_WelcomeMain.class, screen.getClass());
            assertEquals(4, app.appState.selection.connectState);
            assertTrue(shown.toString(), shown.toString().contains("text: Version 1.0\n"));
            for (String button : new String[] {"REMOTESHUTTER", "CAMERALINK", "GEOTAGGING", "MYALBUM"}) {
                assertTrue(shown.toString(), shown.toString().contains("image: MAIN_SCREEN_" + button + "_NORMAL\n"));
            }
        } finally {
            // Runs even when an assertion fails; it sets the stop flag and stops CameraStandIn,
            // but nothing waits for the app's threads to end.
            app.stopWifiDetect = true;
            CameraStandIn.stop();
        }
    }
}
