package com.main.Ui;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.main.util.ImageLoader;
import com.main.util.ImageLoader.ImageId;
import java.util.ArrayList;

public class UI_RemoteCtrlMain extends BaseActivity {
    private UI_ModeMain modeMain;

    private int screenWidth = 0;

    private ImageView previewView = null;
    private ImageView thumbView = null;
    private LinearLayout layoutFirst = null;
    private LinearLayout layoutSecond = null;
    private Button flashButton = null;
    private Button buttonThird = null;
    private Button buttonFourth = null;
    private Button buttonFifth = null;
    private Button buttonSixth = null;
    private Button buttonSeventh = null;
    private boolean flagFirst = true;
    private boolean flagSecond = false;
    private int counterFirst = 0;
    Bitmap[] thumbBitmaps = new Bitmap[2];
    Bitmap bitmap = null;
    ArrayList<String> settingNames = null;
    ArrayList<String> settingValues = null;
    ArrayList<String> menuNames = null;
    ArrayList<String> menuValues = null;
    ArrayList<String> modeNames = null;
    ArrayList<String> modeValues = null;
    ArrayList<String> sizeNames = null;
    ArrayList<String> sizeValues = null;
    long firstTimestamp = 0L;
    long secondTimestamp = 0L;

    /**
     * 初始化并刷新闪光灯按钮
     */
    public void hideSettingsPanel() {
        // main->control flash
        if(flashButton == null) {
            // Views and listeners are bound only on the first call; later calls only refresh
            // visibility and drawable.
            flashButton = (Button) findViewById(info.mlap.wificamera.R.id.remoteControl_ControlFlashButton);
            flashButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Every lock mask in this class is the full 28-bit set 0xFFFFFFF
                        // (268435455) with one bit cleared. For flash, 234881023 is 0xDFFFFFF,
                        // which leaves only 0x2000000 enabled so this button's click handler can
                        // still pass its own check.
                        if (!modeMain.isControlEnabled(0x2000000L))
                            return false;
                        // lock every control except this one while pressed
                        modeMain.disableControls(234881023L);
                        switch (modeMain.cameraInfo.status.flashMode) {
                            case 0:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_SELECT));   //auto pressed
                                break;
                            case 1:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_SELECT));  //redeye select
                                break;
                            case 2:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_SELECT));  //on select
                                break;
                            case 3:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_SELECT));    //slowsync select
                                break;
                            case 4:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_SELECT));  //off select
                                break;
                        }
                    }
                    // Move coordinates are relative to the button, so any point outside 0..width
                    // or 0..height cancels the press. All 28 control bits are re-enabled and the
                    // unpressed drawable is restored.
                    if (event.getAction() == MotionEvent.ACTION_MOVE)
                        if (event.getX() < 0 || event.getX() > flashButton.getWidth()
                                || event.getY() < 0 || event.getY() > flashButton.getHeight()) {
                            // The bit check stops a press that began while this control was locked
                            // from re-enabling controls that another press had locked.
                            if (!modeMain.isControlEnabled(0x2000000L))
                                return false;
                            modeMain.enableControls(268435455L);
                            switch (modeMain.cameraInfo.status.flashMode) {
                                case 0:
                                    flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT));   //auto unpressed
                                    break;
                                case 1:
                                    flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT));  //redeye unselect
                                    break;
                                case 2:
                                    flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT));  //on unselect
                                    break;
                                case 3:
                                    flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT));    //slowsync unselect
                                    break;
                                case 4:
                                    flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));  //off unselect
                                    break;
                            }
                        }
                    // Release only resets the drawable and does not re-enable controls. A release
                    // inside the button goes on to the click handler, which locks all controls
                    // before sending.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        switch (modeMain.cameraInfo.status.flashMode) {
                            case 0:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT));  //auto unpressed
                                break;
                            case 1:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT));  //redeye unselect
                                break;
                            case 2:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT));  //on unselect
                                break;
                            case 3:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT));    //slowsync unselect
                                break;
                            case 4:
                                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));  //off unselect
                                break;
                        }
                    }

                    // Returning false lets the view's own touch handling continue, so a release
                    // inside the bounds still reaches the click listener below. Returning true
                    // here would mean no command is ever sent from this button.
                    return false;
                }
            });

            flashButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (modeMain.isControlEnabled(0x2000000L)) {
                        // All controls, this one included, are locked before the command goes out.
                        // Only counterFirst 0, which sends 0x235, or 3, which sends 0x236, sends
                        // anything here.
                        modeMain.disableControls(268435455L);

                        if (counterFirst == 0) {
                            modeMain.sendCommand(0x235);
                        } else if (counterFirst == 3) {
                            modeMain.sendCommand(0x236);
                        }
                    }
                }
            });
        }

        // INVISIBLE rather than GONE keeps the button's layout space in movie mode, so
        // neighbouring views do not shift.
        if(modeMain.isMovieMode) {
            flashButton.setVisibility(View.INVISIBLE);
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }

        // The very first call shows the standby drawable whatever the camera state. Later calls
        // show the flashMode drawable when flashState is 1 and the off drawable otherwise.
        if (flagFirst) {
            flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_FLASH_STANDBY));
            flagFirst = false;
        } else {
            if (modeMain.cameraInfo.status.flashState == 1) {
                // A flashMode outside 0..4 leaves the previous drawable in place.
                switch (modeMain.cameraInfo.status.flashMode) {
                    case 0:
                        flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT));   //auto unpressed
                        break;
                    case 1:
                        flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT));  //redeye unselect
                        break;
                    case 2:
                        flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT));  //on unselect
                        break;
                    case 3:
                        flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT));    //slowsync unselect
                        break;
                    case 4:
                        flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));  //off unselect
                        break;
                }
            } else
                flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));
        }
    }

    /**
     * 初始化并刷新变焦按钮
     */
    public void refreshLayoutState() {
        // main->control zoom
        if (buttonThird == null) {
            buttonThird = (Button) findViewById(info.mlap.wificamera.R.id.remoteControl_ControlZoomingButton);
            //zoom
            buttonThird.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!modeMain.isControlEnabled(0x4000000L))
                            return false;
                        // 201326591 is 0xBFFFFFF, every bit except the zoom bit 0x4000000.
                        modeMain.disableControls(201326591L);
                        buttonThird.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_SELECT));
                    }
                    if (event.getAction() == MotionEvent.ACTION_MOVE)
                        if (event.getX() < 0 || event.getX() > buttonThird.getWidth()
                                || event.getY() < 0 || event.getY() > buttonThird.getHeight()) {
                            if (!modeMain.isControlEnabled(0x4000000L))
                                return false;
                            modeMain.enableControls(268435455L);
                            buttonThird.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_UNSELECT));
                        }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        buttonThird.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_UNSELECT));
                    }
                    return false;
                }
            });

            buttonThird.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (modeMain.isControlEnabled(0x4000000L)) {
                        modeMain.disableControls(268435455L);
                        // Only counterFirst 0, which sends 0x237, or 4, which sends 0x238, sends a
                        // command.
                        if (counterFirst == 0)
                            modeMain.sendCommand(0x237);
                        else if (counterFirst == 4)
                            modeMain.sendCommand(0x238);
                    }
                }
            });
        }

        // zoomState 2 disables the button. Any other value re-enables it and resets the unselected
        // drawable, which also replaces a pressed look if a refresh arrives mid-touch.
        if (modeMain.cameraInfo.status.zoomState == 2) {
            buttonThird.setEnabled(false);
            buttonThird.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_DISABLE));
        } else {
            buttonThird.setEnabled(true);
            buttonThird.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_UNSELECT));
        }
    }

    /**
     * 初始化tele按钮
     */
    public void setupZoomTeleButton() {
        // There is no null guard, so each call looks the view up again and replaces both listeners
        // rather than adding more.
        buttonFourth = (Button) findViewById(info.mlap.wificamera.R.id.remoteControl_zoom_tele);
        // With no background the idle button is blank; the bar drawable appears only while
        // pressed.
        buttonFourth.setBackgroundDrawable(null);
        buttonFourth.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!modeMain.isControlEnabled(0x800000L))
                        return false;
                    // 260046847 is 0xF7FFFFF, every bit except 0x800000. 0x207 is sent on press
                    // and is paired with 0x208. That is sent either when the finger leaves the
                    // button or, through the click, on release inside it.
                    modeMain.disableControls(260046847L);
                    modeMain.sendCommand(0x207);
                    buttonFourth.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_TELEBAR));
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    if (event.getX() < 0 || event.getX() > buttonFourth.getWidth()
                            || event.getY() < 0 || event.getY() > buttonFourth.getHeight()) {
                        if (!modeMain.isControlEnabled(0x800000L))
                            return false;
                        modeMain.enableControls(268435455L);
                        modeMain.sendCommand(0x208);
                        buttonFourth.setBackgroundDrawable(null);
                    }
                if (event.getAction() == MotionEvent.ACTION_UP)
                    buttonFourth.setBackgroundDrawable(null);

                return false;
            }
        });

        buttonFourth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This click neither locks nor unlocks controls; it only sends the 0x208 that
                // matches the 0x207 sent on press.
                if (modeMain.isControlEnabled(0x800000L))
                    modeMain.sendCommand(0x208);
            }
        });

    }

    /**
     * 初始化Wide按钮
     */
    public void setupZoomWideButton() {
        buttonFifth = (Button) findViewById(info.mlap.wificamera.R.id.remoteControl_zoom_wide);
        buttonFifth.setBackgroundDrawable(null);
        //MAIN->ZOOM_WIDE
        buttonFifth.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!modeMain.isControlEnabled(0x1000000L))
                        return false;
                    // 251658239 is 0xEFFFFFF, every bit except 0x1000000. As with tele, 0x209 on
                    // press is paired with 0x20A, sent on leaving the button or on release inside
                    // it.
                    modeMain.disableControls(251658239L);
                    modeMain.sendCommand(0x209);
                    buttonFifth.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_WIDEBAR));
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    if (event.getX() < 0 || event.getX() > buttonFifth.getWidth()
                            || event.getY() < 0 || event.getY() > buttonFifth.getHeight()) {
                        if (!modeMain.isControlEnabled(0x1000000L))
                            return false;
                        modeMain.enableControls(268435455L);
                        modeMain.sendCommand(0x20A);
                        buttonFifth.setBackgroundDrawable(null);
                    }
                if (event.getAction() == MotionEvent.ACTION_UP)
                    buttonFifth.setBackgroundDrawable(null);

                return false;
            }
        });

        buttonFifth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (modeMain.isControlEnabled(0x1000000L))
                    modeMain.sendCommand(0x20A);
            }
        });
    }

    /**
     * 初始化照相机(拍照/录像)按钮
     */
    public void setupCameraButton() {
        if (buttonSeventh == null) {
            // Bound only on the first call; the state block below runs on every call.
            buttonSeventh = (Button) findViewById(info.mlap.wificamera.R.id.remoteControl_CameraButton);
            // main->control shutter
            buttonSeventh.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (!modeMain.isControlEnabled(0x400000L)) {
                            return false;
                        }

                        // 264241151 is 0xFBFFFFF, every bit except 0x400000.
                        modeMain.disableControls(264241151L);

                        if (modeMain.isMovieMode) {
                            buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_PRESS));
                        } else {
                            buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_PRESS));
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        if (event.getX() < 0 || event.getX() > buttonSeventh.getWidth()
                                || event.getY() < 0 || event.getY() > buttonSeventh.getHeight()) {
                            if (!modeMain.isControlEnabled(0x400000L)) {
                                return false;
                            }
                            modeMain.enableControls(268435455L);

                            if (modeMain.isMovieMode) {
                                buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_NORMAL));
                            } else {
                                buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_NORMAL));
                            }
                        }
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (modeMain.isMovieMode) {
                            buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_NORMAL));
                        } else {
                            buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_NORMAL));
                        }
                    }

                    return false;
                }
            });

            buttonSeventh.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (modeMain.isControlEnabled(0x400000L)) {
                        modeMain.disableControls(268435455L);
                        if (modeMain.isMovieMode) {
                            // In movie mode flagSecond picks 0x212 over 0x210, while photo mode
                            // always sends 0x21E.
                            if (flagSecond) {
                                modeMain.sendCommand(0x212);
                            } else {
                                modeMain.sendCommand(0x210);
                            }
                        } else {
                            modeMain.sendCommand(0x21E);
                        }
                    }
                }
            });
        }

        // In movie mode the button is enabled only when the device is ready, canShoot() and
        // canCapture() both return false and movieRecordState is 1. Every other path shows the
        // disabled record drawable.
        if (modeMain.isMovieMode) {
            if (modeMain.connection.session.device.ready == true) {
                if (canShoot()) {
                    buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_DISABLE));
                    buttonSeventh.setEnabled(false);
                } else {
                    if (canCapture()) {
                        buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_DISABLE));
                        buttonSeventh.setEnabled(false);
                    } else {
                        if (modeMain.cameraInfo.status.movieRecordState == 1) {
                            buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_NORMAL));
                            buttonSeventh.setEnabled(true);
                        } else {
                            buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_DISABLE));
                            buttonSeventh.setEnabled(false);
                        }
                    }
                }
            } else {
                buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_RECORD_KEY_DISABLE));
                buttonSeventh.setEnabled(false);
            }
        } else {
            if (modeMain.connection.session.device.ready == true) {
                // In photo mode the button is enabled only when the device is ready, at least one
                // shot remains and canCapture() returns false.
                if (modeMain.cameraInfo.status.remainingShots < 1L) {
                    buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_DISABLE));
                    buttonSeventh.setEnabled(false);
                } else {
                    if (canCapture()) {
                        buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_DISABLE));
                        buttonSeventh.setEnabled(false);
                    } else {
                        buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_NORMAL));
                        buttonSeventh.setEnabled(true);
                    }
                }
            } else {
                buttonSeventh.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_SHUTTER_KEY_DISABLE));
                buttonSeventh.setEnabled(false);
            }
        }
    }

    /**
     * 初始化thumb(缩略图)按钮
     */
    public void setupThumbButton() {
        // main->control thumb
        buttonSixth = (Button) findViewById(info.mlap.wificamera.R.id.remoteControl_ThumbButton);
        // The frame drawable never changes here: the touch listener below only locks and unlocks
        // controls, and the button starts hidden and disabled.
        buttonSixth.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_THUMBFRAME));
        buttonSixth.setVisibility(View.INVISIBLE);
        buttonSixth.setEnabled(false);
        buttonSixth.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!modeMain.isControlEnabled(0x40000L))
                        return false;
                    // 268173311 is 0xFFBFFFF, every bit except 0x40000.
                    modeMain.disableControls(268173311L);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                    if (event.getX() < 0 || event.getX() > buttonSixth.getWidth()
                            || event.getY() < 0 || event.getY() > buttonSixth.getHeight()) {
                        if (!modeMain.isControlEnabled(0x40000L))
                            return false;
                        modeMain.enableControls(268435455L);
                    }
                return false;
            }
        });

        buttonSixth.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (modeMain.isControlEnabled(0x40000L)) {
                    modeMain.disableControls(268435455L);
                    // With no bitmap no command is sent, so controls are re-enabled at once rather
                    // than left locked.
                    if (bitmap != null) {
                        modeMain.sendCommand(0x12);
                    } else {
                        modeMain.enableControls(268435455L);
                    }
                }
            }
        });
    }

}
