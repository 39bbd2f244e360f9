/*
 * Drives a screen that copies the camera's selected objects to local storage one at a time,
 * showing each thumbnail and a running count. Control passes back and forth between the
 * main-thread Handler and a worker thread. Handler messages set bits in app.appState.processFlags,
 * the worker serves them through app.camera, and it answers with more messages: 6146 for the next
 * step, 6148 to show a thumbnail, 6147 when the session is closed and 4353 on failure. Startup
 * runs onCreate, then 6152 for the permission check, then 2, which starts the worker, then 6145,
 * which asks for the file list. The fields fileIds, fileIndex and cancelRequested are shared by
 * both threads, and leaving goes through message 16 and then 6.
 */
package com.main.Ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.main.util.ImageLoader;
import com.main.util.UiDialog;
import com.main.camera.DeviceInfo;

import info.mlap.wificamera.R;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * The activity does nothing with the camera until message 2 assigns app, so paths that can run
 * before that, such as message 1 and onDestroy, check app for null.
 */
public class UI_ReceiveFileMain
  extends BaseActivity
{
  /**
   * Full wake lock taken in message 2 so the device stays awake during a transfer; message 6 or
   * onDestroy releases it.
   */
  private PowerManager.WakeLock wakeLock;
  private UI_ModeMain app;
  private int screenWidth = 0;
  private int screenHeight = 0;
  private FrameLayout titleLayout = null;
  private FrameLayout functionLayout = null;
  private TextView titleText = null;
  private TextView countText = null;
  private ImageView imageView = null;
  private Button cancelButton = null;
  private Dialog dialog = null;
  private WifiManager wifiManager = null;
  /**
   * Bitmap of the current file's thumbnail; loadThumbnail recycles the previous one before
   * decoding the next.
   */
  private Bitmap thumbnail = null;
  private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
  /**
   * Object handles fetched by the worker under flag 1 and read on the main thread by messages 6146
   * and 6148; null until that fetch succeeds.
   */
  private int[] fileIds = null;
  /**
   * Position in fileIds of the file being received: reset to 0 by message 6145 and advanced by the
   * worker only after prepareFile succeeds, so it still points at a file while that file
   * downloads.
   */
  private int fileIndex = 0;
  /**
   * Built by prepareFile: first the folder under savePath ending in a slash, then the same path
   * with the file name appended.
   */
  private String currentPath = null;
  /**
   * Set on the main thread when the user confirms cancel (6150); the worker reads it after
   * prepareFile returns to stop instead of advancing, and message 6147 clears it.
   */
  private boolean cancelRequested = false;
  
  /**
   * Runs on the main thread and is the only code here that touches views; a message code with no
   * case falls to default and is ignored.
   */
  private Handler messageHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);
      UI_ModeMain.log("UI_ReceiveFileMain", "ReceiveFileHandler MSG: 0x" + Integer.toHexString(msg.what), 1);
      switch (msg.what)
      {
      case 2: 
        // Runs once permissions are in place. processFlags is cleared before the worker starts so
        // it begins idle, and the views exist before 6145 arrives 300 ms later.
        PowerManager pm = (PowerManager)UI_ReceiveFileMain.this.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "ExampleCo");
        wakeLock.acquire();
        wifiManager = ((WifiManager)UI_ReceiveFileMain.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        app = ((UI_ModeMain)getApplication());
        app.appState.receiveFileState = 0;
        app.setCurrentScreen(UI_ReceiveFileMain.this);
        app.appState.processFlags = 0L;
        app.workingThread = new Thread(processRunnable);
        app.workingThread.start();
        app.enableKey(268435455L);
        initViews();
        
        app.postDelayedAction(6145, 300L);
        
        break;
      case 6: 
        app.setCurrentScreen(null);
        app.appState.receiveFileState = 3;
        // While another screen switch is under way this retries every 100 ms until isSwitching is
        // false again, which onDestroy sets.
        if (!app.isSwitching)
        {
          app.isSwitching = true;
          wakeLock.release();
          UI_ReceiveFileMain.this.startActivity(app.appState.launchIntent);
          UI_ReceiveFileMain.this.finish();
        }
        else
        {
          handleAction(6, 100L);
        }
        break;
      case 6145: 
        // Starts the session from the first file; flag 1 makes the worker fetch the handle list.
        fileIndex = 0;
        app.appState.receiveFileState = 6145;
        app.appState.processFlags |= 1L;
        
        break;
      case 6146: 
        // Picks the worker's next step: flag 2 receives fileIds[fileIndex], and once fileIndex
        // reaches the length, flag 4 closes the session. An empty list goes straight to flag 4.
        if (fileIndex < fileIds.length)
        {
          app.appState.receiveFileState = 6146;
          app.appState.processFlags |= 2L;
        }
        else
        {
          app.appState.receiveFileState = 6147;
          app.appState.processFlags |= 4L;
        }
        break;
      case 6147: 
        // Runs after the worker has closed the session. A cancelled session leaves at once through
        // message 16; a finished one shows a dialog whose button sends 16.
        app.appState.selection.connectState = 0;
        wifiManager.disconnect();
        if (cancelRequested)
        {
          cancelRequested = false;
          app.sendAction(16);
        }
        else
        {
          UiDialog.showAlertWithButton(UI_ReceiveFileMain.this, true, false, null, UI_ReceiveFileMain.this.getResources().getString(R.string.complete_receiving), UI_ReceiveFileMain.this.getResources().getString(R.string.ok), 16);
        }
        break;
      case 6148: 
        // Clearing the view first keeps it from drawing the old bitmap while loadThumbnail
        // recycles it; if decoding fails, thumbnail is null and the view stays empty.
        imageView.setImageBitmap(null);
        

        loadThumbnail(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.WiFiCamera/temp/" + "thumb.jpg");
        
        imageView.setImageBitmap(thumbnail);
        // Integer addition happens before the string join, so fileIndex 0 with 5 handles shows
        // 1/5.
        countText.setText(fileIndex + 1 + "/" + fileIds.length);
        break;
      case 6149: 
        UiDialog.showAlertTwoButtons(UI_ReceiveFileMain.this, true, false, null, "cancel download?", new String[] { "Yes", "No" }, new int[] { 6150, 6151 });
        break;
      case 6150: 
        // Only flags the cancel and stops the current partial download; the worker sees
        // cancelRequested when prepareFile returns and sets flag 4. Keys stay disabled.
        cancelRequested = true;
        app.camera.cancelPartialDownload();
        break;
      case 6151: 
        // Declining restores the keys that onClick disabled.
        app.enableKey(268435455L);
        break;
      case 4353: 
        // The reset and the interrupted dialog happen only while connectState is 4; otherwise this
        // message changes nothing. The dialog button sends 16 to leave.
        if (app.appState.selection.connectState == 4)
        {
          app.appState.selection.connectState = 0;
          app.reset();
          wifiManager.disconnect();
          UiDialog.showAlertWithButton(UI_ReceiveFileMain.this, true, false, null, "Receiving has been interrupted.", "OK", 16);
        }
        
        break;
      case 1: 
        // app is still null when a refused permission kept message 2 from running.
        if (app != null && app.appState.selection.connectState == 4)
        {
          app.appState.selection.connectState = 0;
          wifiManager.disconnect();
        }
        // Ends the whole process, not only this screen; both permission-denied dialogs and the
        // mass-storage hint send 1.
        android.os.Process.killProcess(android.os.Process.myPid());
        
        break;
      
        case 16: 
          // Makes the welcome screen the target, then asks the app to end the worker and deliver
          // message 6.
          app.appState.launchIntent = new Intent();
          app.appState.launchIntent.setClass(UI_ReceiveFileMain.this, UI_WelcomeMain.class);
          app.ensureWorkingThreadEnd(6);
          break;
        case 4357: 
          // Locked dialog whose only way out is message 1; keys are disabled so nothing else runs
          // underneath it.
          UiDialog.showAlertWithButtonLocked(UI_ReceiveFileMain.this,true,false,null,getResources().getString(R.string.massstorage_hint),getResources().getString(R.string.ok), 1, true);

          app.disableKey(268435455L);
          break;
        case 6152:
          // Reached from onCreate through the handler, so the permission check runs after the
          // layout is set.
          checkPermissions();
          break  ;
      default: 
        return;
      }
    }
  };
  /**
   * The worker polls every 20 ms until app.endRequested is set. It serves one flag per pass, with 1
   * before 2 before 4. Each bit is cleared with ^= only after it has been seen set, so the XOR
   * always clears it.
   */
  private Runnable processRunnable = new Runnable()
  {
    @Override
    public void run()
    {
      // It also ends once onDestroy has nulled app.
      while (app != null && !app.endRequested) {
        // Idle passes sleep 20 ms; an interrupt is only logged and the loop goes on.
        if (app.appState.processFlags == 0L)
        {
          try
          {
            Thread.sleep(20L);
          }
          catch (InterruptedException e)
          {
            UI_ModeMain.log("UI_ReceiveFileMain", "ReceiveFileProcess sleep Exception", 0);
            e.printStackTrace();
          }
        }
        else
        {
          UI_ModeMain.log("UI_ReceiveFileMain", "ReceiveFileProcess Flag: 0x" + Long.toHexString(app.appState.processFlags), 1);
          
          // flag 1: fetch the file list, flag 2: receive the next file, flag 4: finish receiving
          int result = 0;
          if ((app.appState.processFlags & 1L) > 0L)
          {
            app.appState.processFlags ^= 1L;
            

            // A null list means the camera did not answer. 4353 then shows the interrupted dialog,
            // but only while selection.connectState is 4.
            fileIds = app.camera.getSelectObjectHandles();
            // The next step goes back through the main thread, where message 6146 chooses between
            // flag 2 and flag 4.
            if (fileIds != null) {

              app.postDelayedAction(6146, 100L);
            } else {

              app.sendAction(4353);
            }
          }
          else if ((app.appState.processFlags & 2L) > 0L)
          {
            app.appState.processFlags ^= 2L;
            


            // A result of 0 or less is treated as success; a positive value is a failure,
            // including the 1 that prepareFile returns for a rejected path.
            result = prepareFile(fileIds[fileIndex]);
            if (result <= 0)
            {

              // A cancel ends the session through flag 4 instead of moving on; with
              // app.verifyCancel set, a failed cancelOperation also raises 4353.
              if (cancelRequested)
              {

                if (app.verifyCancel)
                {
                  if (!app.camera.cancelOperation()) {
                    app.sendAction(4353);
                  }
                }
                app.appState.processFlags |= 4L;
              }
              else
              {
                fileIndex += 1;

                // Waits 200 ms before asking the main thread for the next step.
                app.postDelayedAction(6146, 200L);
              }
            }
            else
            {
              // No flag is set again after a failure, so the worker goes idle here.
              app.sendAction(4353);
            }
          }
          else if ((app.appState.processFlags & 4L) > 0L)
          {
            // The flag is cleared only after waiting up to 2000 ms for action 260, so message 6147
            // runs after the close has been waited on.
            app.camera.closePtpIp();
            app.waitAction(260, 30L, 2000L);
            app.appState.processFlags ^= 4L;
            app.sendAction(6147);
          }
        }
      }
    }
  };
  /**
   * Image ids loaded in onCreate and released in onDestroy; releaseBackgrounds nulls the array
   * after releasing it.
   */
  private int[] backgroundIds = {ImageLoader.ImageId.RECEIVE_FILE_TITLE_BG.ordinal(), ImageLoader.ImageId.RECEIVE_FILE_TOOLBAR_BG.ordinal() };
  
  /**
   * Receives one object with three lookups, since getCurrentObjectInfo reflects the last
   * getObjectInfoByHandle: the file, then its parent folder to name the local directory, then the
   * file again so later reads give the file's own name. Each wait on action 770 allows up to 2000
   * ms, and any positive result is returned at once. After the lookups it downloads the thumbnail,
   * tells the main thread to show it, then downloads the file into currentPath's folder.
   */
  private int prepareFile(int fileId)
  {
    app.camera.getObjectInfoByHandle(fileId);
    int result = app.waitAction(770, 30L, 2000L);
    if (result <= 0)
    {



      DeviceInfo objectInfo = app.camera.getCurrentObjectInfo();
      
      app.camera.getObjectInfoByHandle(objectInfo.parentObject);
      result = app.waitAction(770, 30L, 2000L);
      if (result <= 0)
      {



        objectInfo = app.camera.getCurrentObjectInfo();
        // Colons are stripped from the name before it is used as a directory under savePath.
        if (objectInfo.fileName.contains(":"))
        {
          // For example, a folder named A:B becomes the directory AB.
          String dirName = objectInfo.fileName.replace(":", "");
          if (!staysInside(String.valueOf(app.appState.settings.savePath), dirName)) {
            // A name that would leave savePath aborts this file as a failure.
            return 1;
          }

          currentPath = (app.appState.settings.savePath + dirName + "/");
          
          // The second path is the temp directory, the same one message 6148 reads thumb.jpg from.
          app.camera.setStorePath(currentPath, Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.WiFiCamera/temp/");
        }
        else
        {
          if (!staysInside(String.valueOf(app.appState.settings.savePath), objectInfo.fileName)) {
            return 1;
          }
          currentPath = (app.appState.settings.savePath + objectInfo.fileName + "/");
          app.camera.setStorePath(currentPath, Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.WiFiCamera/temp/");
        }
        

        app.camera.getObjectInfoByHandle(fileId);
        result = app.waitAction(770, 30L, 2000L);
        if (result <= 0)
        {



          // The old thumb.jpg is removed first so message 6148 cannot show the previous file's
          // image if the new one is not written; a failed delete is only logged.
          File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.example.WiFiCamera/temp/" + "thumb.jpg");
          if ((file.exists()) && 
            (!file.delete())) {
            UI_ModeMain.log("UI_ReceiveFileMain", "thumbFile delete occur error!!", 2);
          }
          app.camera.downloadThumbnailByHandle(fileId, "thumb.jpg");
          result = app.waitAction(773, 30L, 0L);
          if (result <= 0)
          {

            // The thumbnail and count are shown before the full download starts, so they update
            // while the file transfers.
            app.sendAction(6148);
            

            objectInfo = app.camera.getCurrentObjectInfo();
            // The file name is checked against the folder path before it is appended.
            if (!staysInside(currentPath, objectInfo.fileName)) {
              return 1;
            }
            currentPath += objectInfo.fileName;
            app.camera.downloadObjectPartialByHandle(fileId, objectInfo.fileName, 1024);
            result = app.waitAction(773, 30L, 0L);
          }
        }
      }
    }
    return result;
  }
  
  /**
   * Accepts name only if base + name, once both are made canonical, lies strictly below base. For
   * example base /store/pics/ with name 100CAM gives root /store/pics/ and target
   * /store/pics/100CAM, so true; name ../x gives /store/x, so false. A null name or an IOException
   * while resolving gives false.
   */
  private static boolean staysInside(String base, String name)
  {
    if (name == null) {
      return false;
    }
    try
    {
      String root = new File(base).getCanonicalPath();
      String target = new File(base + name).getCanonicalPath();
      // getCanonicalPath drops a trailing separator, so it is put back when base ends with one;
      // then /store/pics2 cannot pass as lying under /store/pics/.
      if ((base.length() == 0 || base.endsWith("/")) && !root.endsWith(File.separator)) {
        root = root + File.separator;
      }
      // The length test rejects a target equal to root, which can happen when no separator was
      // appended.
      return target.startsWith(root) && target.length() > root.length();
    }
    catch (IOException e)
    {
      return false;
    }
  }
  
  /**
   * Decodes the file at path into thumbnail at full size as ARGB_8888. inNativeAlloc is set
   * through reflection; if the field is missing or not accessible the exception is printed and
   * decoding goes on. decodeFile gives null for a missing or unreadable file, and an
   * OutOfMemoryError is logged and also leaves thumbnail null.
   */
  private void loadThumbnail(String path)
  {
    if ((thumbnail != null) && (!thumbnail.isRecycled()))
    {
      thumbnail.recycle();
      thumbnail = null;
    }
    decodeOptions.inSampleSize = 1;
    decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    decodeOptions.inPurgeable = true;
    decodeOptions.inInputShareable = true;
    try
    {
      Field nativeAllocField = BitmapFactory.Options.class.getField("inNativeAlloc");
      nativeAllocField.setBoolean(decodeOptions, true);
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
    }
    catch (SecurityException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    catch (NoSuchFieldException e)
    {
      e.printStackTrace();
    }
    try
    {
      thumbnail = BitmapFactory.decodeFile(path, decodeOptions);
    }
    catch (OutOfMemoryError e)
    {
      UI_ModeMain.log("UI_ReceiveFileMain", "loadBitmapFromPath OutOfMemoryError!!", 0);
      e.printStackTrace();
    }
  }
  
  /**
   * Goes on to message 2 only when every permission in PermissionList.PERMISSIONS is granted;
   * otherwise the answer comes to onRequestPermissionsResult, which sends 2 itself.
   */
  private void checkPermissions() {
      for (String permission : PermissionList.PERMISSIONS) {
        // The first missing permission triggers one request for the whole list.
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
          ActivityCompat.requestPermissions(this, PermissionList.PERMISSIONS, 300);
          return;
        }

      }
    handleAction(2, 0L);

  }

  private void loadBackgrounds()
  {
    ImageLoader.loadImages(this, backgroundIds);
  }
  
  /**
   * Detaches the title background before releasing the images behind it.
   */
  private void releaseBackgrounds()
  {
    titleLayout.setBackgroundDrawable(null);
    ImageLoader.releaseImages(backgroundIds);
    backgroundIds = null;
  }
  
  /**
   * The button's listeners are removed before it is nulled. The running worker thread holds its
   * own reference to processRunnable, so nulling the field does not stop it.
   */
  private void clearViews()
  {
    titleText = null;
    countText = null;
    cancelButton.setOnTouchListener(null);
    cancelButton.setOnClickListener(null);
    cancelButton = null;
    dialog = null;
    wakeLock = null;
    wifiManager = null;
    messageHandler = null;
    processRunnable = null;
  }
  
  /**
   * Called from message 2, after setContentView in onCreate, so every findViewById here finds its
   * view; the text sizes use screenHeight from onCreate.
   */
  private void initViews()
  {
    initTitleLayout();
    initFunctionLayout();
    initImageView();
    initTitleText();
    initCountText();
    initCancelButton();
  }
  
  private void initTitleLayout()
  {
    titleLayout = ((FrameLayout)findViewById(R.id.receiveFile_titleLayout));
    titleLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.RECEIVE_FILE_TITLE_BG));
  }
  
  private void initFunctionLayout()
  {
    functionLayout = ((FrameLayout)findViewById(R.id.receiveFile_functionlayout));
    functionLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageLoader.ImageId.RECEIVE_FILE_TOOLBAR_BG));
  }
  
  private void initImageView()
  {
    imageView = ((ImageView)findViewById(R.id.receiveFile_imageView));
  }
  
  private void initTitleText()
  {
    titleText = ((TextView)findViewById(R.id.receiveFile_titleText));
    titleText.setText(getResources().getString(R.string.receiving));
    
    // Turns a twenty-fifth of screenHeight from pixels into a rounded sp size. For example, height
    // 1920 at density 3 gives 1920/25 = 76 by integer division, then 76/3 + 0.5 = 25.8, so 25.
    int textSize = (int)(screenHeight / 25 / 

      getResources().getDisplayMetrics().density + 0.5F);
    
    titleText.setTextSize(textSize);
  }
  
  private void initCountText()
  {
    countText = ((TextView)findViewById(R.id.receiveFile_countText));
    countText.setText("");
    
    // Same rule with a twenty-fourth of the height; the cancel button below uses it too.
    int textSize = (int)(screenHeight / 24 / 

      getResources().getDisplayMetrics().density + 0.5F);
    
    countText.setTextSize(textSize);
  }
  
  public void initCancelButton()
  {
    cancelButton = ((Button)findViewById(R.id.receiveFile_cancelButton));
    
    cancelButton.setBackgroundColor(Color.TRANSPARENT);
    cancelButton.setText(R.string.cancel);
    
    int textSize = (int)(screenHeight / 24 / 

      getResources().getDisplayMetrics().density + 0.5F);
    
    cancelButton.setTextSize(textSize);
    
    // Only gives the pressed look and guards keys; it returns false each time, so the click
    // listener still gets the tap.
    cancelButton.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View v, MotionEvent event)
      {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
          if (!app.isKeyEnabled(134217728L)) {
            return false;
          }
          // 134217727 covers every bit below 134217728, so other keys are disabled while the bit
          // checked by onClick stays enabled.
          app.disableKey(134217727L);
          
          cancelButton.setTextColor(getResources().getColor(R.color.blue0));
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
          // Dragging off the button restores all keys and the normal colour.
          if ((event.getX() < 0.0F) || (event.getX() > cancelButton.getWidth()) || (event.getY() < 0.0F) || (event.getY() > cancelButton.getHeight())) {
            if (!app.isKeyEnabled(134217728L)) {
              return false;
            }
            app.enableKey(268435455L);
            
            cancelButton.setTextColor(getResources().getColor(R.color.white));
          }
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
          cancelButton.setTextColor(getResources().getColor(R.color.white));
        }
        return false;
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The whole mask is disabled, this bit included, so a second tap does nothing until
        // message 6151 re-enables keys.
        if (app.isKeyEnabled(134217728L)) {
          app.disableKey(268435455L);
          
          app.sendAction(6149);
        }
      }
    });
  }
  
  /**
   * Each message posted here, with its delay in milliseconds, is handled by messageHandler's
   * switch on the main thread.
   */
  @Override
  public void handleAction(int message, long delay)
  {
    if (messageHandler != null)
    {
      Message msg = messageHandler.obtainMessage();
      msg.what = message;
      messageHandler.sendMessageDelayed(msg, delay);
    }
  }
  
  /**
   * Screen size is read before any view is sized, and the work that needs the app starts later
   * through message 6152.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.layout_receive_file);
    
    WindowManager manager = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    
    Display display = manager.getDefaultDisplay();
    screenWidth = display.getWidth();
    screenHeight = display.getHeight();
    
    loadBackgrounds();
    
    handleAction(6152, 0L);
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    UI_ModeMain.log("UI_ReceiveFileMain", "onDestroy ", 1);
    // Before message 2 (a permission still asked for or refused) only the images are loaded.
    if (app == null)
    {
      ImageLoader.releaseImages(backgroundIds);
      return;
    }
    // Message 6 releases the wake lock before it leaves; a screen ended another way (turned,
    // closed by the system) releases it here.
    if (wakeLock.isHeld()) {
      wakeLock.release();
    }
    
    releaseBackgrounds();
    // Nulling the handler turns later handleAction calls into no-ops.
    clearViews();
    System.gc();
    
    // Clearing isSwitching lets the next screen switch go ahead, since message 6 retries while it
    // is true.
    app.isSwitching = false;
    app = null;
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // The back key is consumed, so it never leaves this screen.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    UI_ModeMain.log("UI_ReceiveFileMain", "onPause ", 1);
    

    // Message 4 has no case in the handler, so pausing changes nothing.
    handleAction(4, 0L);
  }

  /**
   * The first denied permission shows a locked dialog whose button sends message 1 and ends the
   * process. Its text depends on whether the system would still show a rationale for that
   * permission.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (permissions.length != 0) {
      for (int i = 0; i < permissions.length; i++) {

        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {

          // Denied: tell the user, depending on whether the permission can still be asked for
          if (ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i])) {

            UiDialog.showAlertWithButtonLocked(this, true, false,
                    null,
                    getResources().getString(R.string.permission_deny_msg),
                    getResources().getString(R.string.ok), 1, true);

          } else {
            UiDialog.showAlertWithButtonLocked(this, true, false,
                    null,
                    getResources().getString(R.string.permissions_disabled_permanently),
                    getResources().getString(R.string.ok), 1, true);

          }
          return;
        }
      }
    }

// Reached when every entry is granted, and also when the permissions array is empty.
handleAction(2, 0L);


  }

  @Override
  public void onResume()
  {
    super.onResume();
    UI_ModeMain.log("UI_ReceiveFileMain", "onResume ", 1);

    // Message 3 has no case in the handler either, so resuming changes nothing.
    handleAction(3, 0L);
  }
}
