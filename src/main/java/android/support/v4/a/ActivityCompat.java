package android.support.v4.a;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class ActivityCompat extends android.support.v4.content.ContextCompat {

	public interface a_3 {
	    void a(int requestCode, String[] permissions, int[] grantResults);
	}

	/**
	 * From API 23 the request goes to the support library's ActivityCompat. Below that, nothing happens unless the activity
	 * implements a_3; its callback then runs later on the main thread, after this method has
	 * returned.
	 */
	public static void a(final Activity activity, final String[] permissions, final int requestCode) {
		if (Build.VERSION.SDK_INT >= 23) {
			android.support.v4.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
		} else if (activity instanceof a_3) {
			// before API 23 permissions are granted at install time; report their state on the main thread
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					// Each entry is PERMISSION_GRANTED or PERMISSION_DENIED, in the same order as
					// permissions.
					final int[] grantResults = new int[permissions.length];
					PackageManager packageManager = activity.getPackageManager();
					String packageName = activity.getPackageName();

					final int permissionCount = permissions.length;
					for (int i = 0; i < permissionCount; i++) {
						grantResults[i] = packageManager.checkPermission(
								permissions[i], packageName);
					}

					((a_3) activity).a(requestCode, permissions,
							grantResults);
				}
			});
		}
	}

	/**
	 * Always returns false below API 23.
	 */
	public static boolean a(Activity activity, String permission) {
		if (Build.VERSION.SDK_INT >= 23) {
			return android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
		} else {
			return false;
		}
	}
}
