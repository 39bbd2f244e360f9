/*
 * Shows at most one tracked progress dialog and one tracked alert at a time, kept in static fields
 * together with the activity that showed them. Each show method first dismisses both tracked
 * dialogs when called for that same activity, then, if show is true, builds the new dialog and
 * records its context as owner, so a call with show false only hides. Button clicks call
 * handleAction on the activity with the message id given. A locked alert sets suppressed, after
 * which every method returns at once.
 */
package com.main.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.main.Ui.BaseActivity;
import com.main.Ui.UI_ModeMain;

public class UiDialog {
	private static final String TAG = "UiDialog";

	/**
	 * currentDialog holds the last alert, progressDialog the last progress or spinner dialog; both
	 * are null when nothing tracked is showing.
	 */
	private static Dialog currentDialog = null;
	private static ProgressDialog progressDialog = null;
	/**
	 * Activity that showed the tracked dialogs, compared with equals, so a call from another
	 * context never dismisses them here.
	 */
	private static BaseActivity owner = null;
	/**
	 * Private and written only by showAlertWithButtonLocked, which itself returns early once it is
	 * set, so a locked alert makes every method here a no-op from then on.
	 */
	private static boolean suppressed = false; 
	
	public static void updateProgress() {
		if (suppressed) return;
		if (progressDialog != null) {
			// Adds one step toward the max passed to showHorizontalProgress.
			progressDialog.incrementProgressBy(1);
		} else {
			UI_ModeMain.log(TAG, "updateProgressDialogNum pointer null!", 2);
		}
	}
	
	public static void updateProgressMessage(String msg) {
		if (suppressed) return;
		if (progressDialog != null) {
			progressDialog.setMessage(msg);
		} else {
			UI_ModeMain.log(TAG, "PlusProgressHorizontalUpdateMsg pointer null!", 2);
		}
	}
	
	public static void showHorizontalProgress(final Context context, 
			boolean show, boolean cancelable, int max, String message,
			String label, final int msgId) {
		if (suppressed) return;
		// Only dialogs shown for this same context are dismissed; those of another activity are
		// left as they are.
		if (context.equals(owner)) {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			if (currentDialog != null) currentDialog.dismiss();
			currentDialog = null;
		}
		
		if (show) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(message);
			progressDialog.setCancelable(cancelable);
			progressDialog.setMax(max);
			// The button runs handleAction(msgId, 0) on the activity that showed the dialog.
			progressDialog.setButton(label, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((BaseActivity)context).handleAction(msgId, 0);
				}
			});
			progressDialog.show();
			// context must be a BaseActivity, or this cast and the button callback throw
			// ClassCastException.
			owner = (BaseActivity) context;
		} 
	}
	
	public static void showSpinnerDialog(Context context, boolean show, boolean cancelable, String message) {
		if (suppressed) return;
		if (context.equals(owner)) {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			if (currentDialog != null) currentDialog.dismiss();
			currentDialog = null;
		}
		
		if (show) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(cancelable);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(message);
			progressDialog.show();
			owner = (BaseActivity) context;
		} 
	}
	
	
	public static void showAlert(Context context, boolean show, boolean cancelable,
			String title, String message) {
		if (suppressed) return;
		if (context.equals(owner)) {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			if (currentDialog != null) currentDialog.dismiss();
			currentDialog = null;
		}
		
		if (show) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			if (title != null) builder.setTitle(title);
			builder.setCancelable(cancelable);
			builder.setMessage(message);
			// builder.show creates, displays and returns the dialog, so it can be dismissed later.
			currentDialog = builder.show();
			owner = (BaseActivity) context;
		}
	}
	
	
	public static void showAlertWithButton(final Context context, boolean show, 
			boolean cancelable, String title, String message, 
			String btnLabel, final int msgId) {
		if (suppressed) return;
		if (context.equals(owner)) {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			if (currentDialog != null) currentDialog.dismiss();
			currentDialog = null;
		}
		
		if (show) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			if (title != null) builder.setTitle(title);
			builder.setCancelable(cancelable);
			builder.setMessage(message);
			
			builder.setPositiveButton(btnLabel, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	((BaseActivity)context).handleAction(msgId, 0);
			    }
			});
			currentDialog = builder.show();
			owner = (BaseActivity) context;
		}
	}
	
	
	public static void showAlertWithButtonLocked(Context context, boolean show,
			boolean cancelable, String title, String message,
			String btnLabel, final int msgId, boolean locked) {
		if (suppressed) return;
		// Shows the alert first and applies the lock afterwards, so the locked alert itself still
		// appears.
		showAlertWithButton(context, show, cancelable, 
				title, message, btnLabel, msgId);
		suppressed = locked;
	}
	
	
	public static void showAlertTwoButtons(final Context context, boolean show, 
			boolean cancelable, String title, String message, 
			String[] labels, final int[] msgIds) {
		if (suppressed) return;
		if (context.equals(owner)) {
			if (progressDialog != null) progressDialog.dismiss();
			progressDialog = null;
			if (currentDialog != null) currentDialog.dismiss();
			currentDialog = null;
		}
		
		if (show) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			if (title != null) builder.setTitle(title);
			builder.setCancelable(cancelable);
			builder.setMessage(message);
			
			// labels and msgIds need at least two entries: index 0 is the positive button, index 1
			// the negative.
			builder.setPositiveButton(labels[0], new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	((BaseActivity)context).handleAction(msgIds[0], 0);
			    }
			});
			builder.setNegativeButton(labels[1], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((BaseActivity)context).handleAction(msgIds[1], 0);
				}
			
			});
			currentDialog = builder.show();
			owner = (BaseActivity) context;
		}
	}
	
	public static boolean isDialogShowing(Context context) {
		// True only for the owning context while either tracked reference is set.
		return (context.equals(owner) && 
		    (progressDialog != null || currentDialog != null));
	}
}
