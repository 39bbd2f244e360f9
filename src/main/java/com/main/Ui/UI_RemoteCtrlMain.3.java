package com.main.Ui;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.main.camera.PacketHeader;
import com.main.ui.HotkeyMenu;
import java.util.ArrayList;

public class UI_RemoteCtrlMain extends BaseActivity{




    private UI_ModeMain modeMain;

    private int currentIndex = 0;

    private int counterFirst = 0;
    private int counterSecond = 0;

    private boolean flagSecond = false;



    private ImageView previewView = null;


    private LinearLayout layoutFirst = null;
    private LinearLayout layoutSecond = null;
    private LinearLayout settingsPanel = null;
    private LinearLayout flashLayout = null;
    private LinearLayout albumPanel = null;
    private LinearLayout layoutEighth = null;
    private LinearLayout layoutNinth = null;
    private FrameLayout countdownLayout = null;


    private HotkeyMenu flashMenuView = null;
    private Button flashButton = null;

    Bitmap[] bitmaps = new Bitmap[2];
    Bitmap bitmap = null;


    ArrayList<String> fileNames = null;
    ArrayList<String> evCompensationOptions = null;
    ArrayList<String> cachedItems = null;
    ArrayList<String> focusModes = null;
    ArrayList<String> cachedFiles = null;
    ArrayList<String> folderNames = null;
    ArrayList<String> fileNames2 = null;
    ArrayList<String> itemsN = null;
    ArrayList<String> afAreaOptions = null;
    ArrayList<String> afLampModes = null;
    ArrayList<String> exposureModeOptions = null;
    ArrayList<String> itemsT = null;
    ArrayList<String> cameraNames = null;
    ArrayList<String> videoNames = null;
    ArrayList<String> continuousAfOptions = null;

    private long elapsedTicks = 0;
    private long lastStatusTime = 0;
    private long lastClickTime = 0;

    private int bufferIndex = 0;

    // Worker loop: handles one pending request flag per pass; a failure reports 4353 and ends the loop.
    public Runnable remoteCtrlLoop = new Runnable() {
        @Override
        public void run() {
            // This value is shared across passes, so a branch that skips its wait reads the value
            // left by an earlier wait, or 0 on the first pass.
            int result = 0;
            // Besides isExit, any return in the branches below also ends this worker.
            while (!modeMain.isExit) {
                if (modeMain.gsUI.lRemoteCtrlFlag == 0) {
                    try {
                        // The worker polls every 20 ms while no flag is pending. An interrupt
                        // during this sleep ends the loop.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        UI_ModeMain.log("UI_RemoteCtrlMain", "RemoteCtrlProcess sleep Exception", 0);
                        e.printStackTrace();
                        return;
                    }
                } else {
                    UI_ModeMain.log("UI_RemoteCtrlMain", "RemoteCtrlProcess Flag: 0x" + Long.toHexString(modeMain.gsUI.lRemoteCtrlFlag), 0);
                    if ((modeMain.gsUI.lRemoteCtrlFlag & 0x1) > 0) {
                        // The bit is known to be set, so XOR clears it. It is cleared before the
                        // work, so a failure drops the request rather than retrying it.
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x1;
                        // Get Flash Cover Mode
                        if (!modeMain.isIWlan) {
                            modeMain.gsUI.sSetup.nFlashCoverMode = modeMain.wifi.getFlashCoverMode();
                            if (modeMain.gsUI.sSetup.nFlashCoverMode == -1) {
                                modeMain.sendMessage(4353);
                                return;
                            }
                            UI_ModeMain.log("UI_RemoteCtrlMain", "WiFi_GetFlashCoverMode:" + modeMain.gsUI.sSetup.nFlashCoverMode, 3);
                        } else {
                            // The IWlan path skips the flash cover mode read and only initialises
                            // the link. Both paths then set operation mode 1.
                            if (!modeMain.wifi.initIWlan()) {
                                modeMain.sendMessage(4353);
                                return;
                            }
                        }
                        if (!modeMain.wifi.setOperationMode(1)) {
                            modeMain.sendMessage(4353);
                            return;
                        } else {
                            // Message 513 is sent only after the initial camera info has been read
                            // successfully.
                            if (getInitialDCSInfo()) {
                                modeMain.sendMessage(513);
                            } else {
                                modeMain.sendMessage(4353);
                                return;
                            }
                        }
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x2) > 0) {
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x2;
                        modeMain.gsUI.sSetup.nFlashCoverMode = modeMain.wifi.getFlashCoverMode();
                        if (modeMain.gsUI.sSetup.nFlashCoverMode == -1) {
                            modeMain.sendMessage(4353);
                            return;
                        } else {
                            // The position in this table is the UI index stored in nFlashMode. For
                            // example, a device code of 3 gives nFlashMode = 2. A code missing
                            // from the table leaves nFlashMode unchanged. This table must match
                            // the one in the 0x4 branch.
                            int[] mFlashModeArray = {1, 4, 3, 32769, 2};
                            int mFlashMode = modeMain.wifi.getDscFlashMode();
                            if (mFlashMode != -1) {
                                for (int j = 0; j < mFlashModeArray.length; j++) {
                                    if (mFlashModeArray[j] == mFlashMode) {
                                        modeMain.gsUI.sSetup.nFlashMode = j;
                                        // When nFlashCoverMode is 0, the index is forced to 4, the
                                        // slot for device code 2, whatever code matched. This only
                                        // happens when some code matched.
                                        if (modeMain.gsUI.sSetup.nFlashCoverMode == 0) {
                                            modeMain.gsUI.sSetup.nFlashMode = 4;
                                        }
                                        UI_ModeMain.log("UI_RemoteCtrlMain", "In getInitialDSCInfo WiFi_GetDSCFlashMode:" + j, 3);
                                        break;
                                    }
                                }
                                modeMain.sendMessage(543);
                                // Moving by the negative of the current index returns to entry 0.
                                // For example, an index of 5 sends movePlayIndex(-5). The index is
                                // reset to 0 even if the move fails. That failure reports 4353 but
                                // does not end the loop.
                                boolean ret = modeMain.wifi.movePlayIndex(-modeMain.gsUI.sSetup.nPlayIndex);
                                modeMain.gsUI.sSetup.nPlayIndex = 0;
                                if (!ret) {
                                    modeMain.sendMessage(4353);
                                }
                                // Video quality is only read for servers whose GUID contains one
                                // of these model strings. Quality 1 maps to index 0 and quality 2
                                // to index 1. Any other value leaves nVideoQuality unchanged.
                                if (UI_ModeMain.serverGuid.contains("VSE1200Z") ||
                                        UI_ModeMain.serverGuid.contains("VSD2200Z") ||
                                        UI_ModeMain.serverGuid.contains("MTD2200S")) {
                                    int[] qualities = {1, 2};
                                    int quality = modeMain.wifi.getDscVideoQuality();
                                    if (quality == -1) {
                                        modeMain.sendMessage(4353);
                                        return;
                                    } else {
                                        for (int j = 0; j < qualities.length; j++) {
                                            if (qualities[j] == quality) {
                                                modeMain.gsUI.sSetup.nVideoQuality = j;
                                                UI_ModeMain.log("UI_RemoteCtrlMain", "In RemoteCtrl Process WiFi_GetDSCVideoQuality:" + j, 3);
                                                break;
                                            }
                                        }
                                    }
                                }
                                modeMain.sendMessage(544);
                            } else {
                                // A failed flash-mode read ends the loop here without sending
                                // 4353.
                                return;
                            }
                        }
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x4) > 0) {
                        int[] flashModes = {1, 4, 3, 32769, 2};
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x4;
                        int flashMode = modeMain.wifi.getDscFlashMode();
                        if (flashMode != -1) {
                            for (int j = 0; j < flashModes.length; j++) {
                                if (flashModes[j] == flashMode) {
                                    modeMain.gsUI.sSetup.nFlashMode = j;
                                    UI_ModeMain.log("UI_RemoteCtrlMain", "In RemoteCtrl Process WiFi_GetDSCFlashMode:" + j, 3);
                                    break;
                                }
                            }
                            modeMain.sendMessage(543);
                        } else {
                            modeMain.sendMessage(4353);
                            return;
                        }
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x8) > 0) {
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x8;
                        if (modeMain.isConnected) {
                            // The progress handler is registered before playback starts, so the
                            // 515, 540 and 541 progress messages reach mRemoteCtrlHandler.
                            modeMain.wifi.setProgressHandler(mRemoteCtrlHandler, 515, 0, 0, 540, 541, 0, 0, 0);
                            if (modeMain.isIWlan) {
                                if (!modeMain.wifi.prepareIWlanPlayback()) {
                                    modeMain.sendMessage(4353);
                                    return;
                                }
                                modeMain.wifi.startIWlanPlayback();
                            } else {
                                modeMain.wifi.startPlayback(0);
                            }
                            result = modeMain.waitForResponse(513, 30, 9000);
                        }
                        // A wait result of 0 or less counts as success. Any positive result is
                        // treated as failure.
                        if (result <= 0) {
                            modeMain.sendMessage(514);
                        } else {
                            modeMain.sendMessage(4353);
                            return;
                        }
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x10) > 0) {

                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x10;
                        if (modeMain.isConnected) {
                            if (modeMain.isIWlan) {
                                if (!modeMain.wifi.prepareIWlanShoot()) {
                                    modeMain.sendMessage(4353);
                                    return;
                                } else {
                                    modeMain.wifi.startIWlanShoot();
                                }
                            } else {
                                modeMain.wifi.startShoot();
                                result = modeMain.waitForResponse(521, 30, 0);
                                if (result > 0) {
                                    modeMain.sendMessage(4353);
                                    return;
                                }
                            }
                            result = modeMain.waitForResponse(521, 30, 0);
                            if (result > 0) {
                                modeMain.sendMessage(4353);
                                return;
                            }
                        }
                        // The popup is shown only when the state is not 518 and flagSecond is
                        // false.
                        if (modeMain.gsUI.nStateId != 518 && !flagSecond) {
                            modeMain.showPopup(6);
                        }
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x20) > 0) {
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x20;
                        if (!modeMain.wifi.prepareCopy()) {
                            modeMain.sendMessage(4353);
                            return;
                        }
                        result = copyTargetObject(false);
                        if (result > 0) {
                            modeMain.sendMessage(4353);
                            return;
                        }
                        // Each header field is copied into the setup fields. Note that
                        // header.version is stored as nPlayIndex.
                        PacketHeader header = modeMain.wifi.getPacketHeader();
                        if (header != null) {
                            modeMain.gsUI.sSetup.nType = header.type;
                            modeMain.gsUI.sSetup.nRemainNum = header.dataSize;
                            modeMain.gsUI.sSetup.nPosition = header.position;
                            modeMain.gsUI.sSetup.nPlayIndex = header.version;
                            modeMain.gsUI.sSetup.nReserved = header.reserved;
                            modeMain.gsUI.sSetup.nTimestamp = header.timestamp;
                            UI_ModeMain.log("UI_RemoteCtrlMain", "modeMain.gsUI.sSetup.nRemainNum:" + modeMain.gsUI.sSetup.nRemainNum, 2);
                            modeMain.sendMessage(537);
                            modeMain.sendMessage(531);
                        } else {
                            modeMain.sendMessage(4353);
                            return;
                        }
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x40) > 0) {


                        // The 0x40 bit is never cleared here, so the step forward repeats on every
                        // pass while the state is 515 and the index is below the total. While this
                        // bit stays set, every bit from 0x80 up is never reached, because this
                        // branch matches first.
                        if (modeMain.gsUI.nStateId == 515 && (modeMain.gsUI.sSetup.nPlayIndex < modeMain.gsUI.sSetup.nPlayTotal)) {
                            boolean ret = modeMain.wifi.movePlayIndex(1);
                            if (!ret) {
                                modeMain.sendMessage(4353);
                                return;
                            } else {
                                // On IWlan the index is tracked locally. Otherwise it is taken
                                // from the header the camera returns after the move.
                                if (modeMain.isIWlan) {
                                    modeMain.gsUI.sSetup.nPlayIndex = modeMain.gsUI.sSetup.nPlayIndex + 1;
                                } else {
                                    PacketHeader header = modeMain.wifi.getPacketHeader();
                                    if (header == null) {
                                        modeMain.sendMessage(4353);
                                        return;
                                    }
                                    modeMain.gsUI.sSetup.nType = header.type;
                                    modeMain.gsUI.sSetup.nRemainNum = header.dataSize;
                                    modeMain.gsUI.sSetup.nPosition = header.position;
                                    modeMain.gsUI.sSetup.nPlayIndex = header.version;
                                    modeMain.gsUI.sSetup.nReserved = header.reserved;
                                    modeMain.gsUI.sSetup.nTimestamp = header.timestamp;
                                    modeMain.sendMessage(539);
                                }
                                modeMain.sendMessage(539);
                            }
                        } else {
                            // Unlike the idle sleep, an interrupt here only logs, and the loop
                            // keeps running.
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                UI_ModeMain.log("UI_RemoteCtrlMain", "RemoteCtrlProcess sleep Exception", 0);
                                e.printStackTrace();
                            }
                        }
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x80) > 0) {
                        // These requests are only acknowledged by clearing their bit. No other
                        // action is taken.
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x80;
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x100) > 0) {
                        // The 0x100 bit is also left set, so it steps back once per pass until the
                        // index reaches 0. Until then it blocks every higher bit, as 0x40 does.
                        if (modeMain.gsUI.nStateId == 515 && (modeMain.gsUI.sSetup.nPlayIndex > 0)) {
                            boolean ret = modeMain.wifi.movePlayIndex(-1);
                            if (!ret) {
                                modeMain.sendMessage(4353);
                                return;
                            } else {
                                if (modeMain.isIWlan) {
                                    modeMain.gsUI.sSetup.nPlayIndex = modeMain.gsUI.sSetup.nPlayIndex - 1;
                                    if (modeMain.gsUI.sSetup.nPlayIndex < 0) {
                                        modeMain.gsUI.sSetup.nPlayIndex = 0;
                                    }
                                } else {
                                    PacketHeader header = modeMain.wifi.getPacketHeader();
                                    if (header == null) {
                                        modeMain.sendMessage(4353);
                                        return;
                                    }
                                    modeMain.gsUI.sSetup.nType = header.type;
                                    modeMain.gsUI.sSetup.nRemainNum = header.dataSize;
                                    modeMain.gsUI.sSetup.nPosition = header.position;
                                    modeMain.gsUI.sSetup.nPlayIndex = header.version;
                                    modeMain.gsUI.sSetup.nReserved = header.reserved;
                                    modeMain.gsUI.sSetup.nTimestamp = header.timestamp;
                                    modeMain.sendMessage(539);
                                }
                                modeMain.sendMessage(539);
                            }
                        } else {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                UI_ModeMain.log("UI_RemoteCtrlMain", "RemoteCtrlProcess sleep Exception", 0);
                                e.printStackTrace();
                            }
                        }
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x200) > 0) {
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x200;
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x400) > 0) {
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x400;



                        // With counterFirst at 3, message 566 is sent only when counterSecond is
                        // 0, and nothing is sent for other values. Any other counterFirst sends
                        // 563. In every case the header read follows.
                        if (isModeAvailable(counterSecond)) {
                            if (counterFirst == 3) {
                                if (counterSecond == 0) {
                                    modeMain.sendMessage(566);
                                }
                            } else {
                                modeMain.sendMessage(563);
                            }
                            PacketHeader header = modeMain.wifi.getPacketHeader();
                            if (header != null) {
                                // Only the remaining count is refreshed here. The other setup
                                // fields keep their values.
                                modeMain.gsUI.sSetup.nRemainNum = header.dataSize;
                                modeMain.sendMessage(537);
                            } else {
                                modeMain.sendMessage(4353);
                                return;
                            }
                        } else {
                            modeMain.sendMessage(4353);
                            return;
                        }
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x1000) > 0) {
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x1000;
                        modeMain.gsUI.sSetup.nCameraStatus = modeMain.wifi.getCameraStatus();
                        // A status of -1 means the read failed. It reports 4353 but does not end
                        // the loop.
                        if (modeMain.gsUI.sSetup.nCameraStatus != -1) {
                            modeMain.sendMessage(516);
                        } else {
                            modeMain.sendMessage(4353);
                        }
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x2000) > 0) {

                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x2000;
                        UI_ModeMain.log("UI_RemoteCtrlMain", "OriginalPath " + modeMain.gsUI.sFileInfo.strOriginalPath, 1);
                        modeMain.wifi.capture(false, false, "");
                        // A result of 0 or less means the capture completed. Results 1 and 2
                        // report 4353 but keep the loop running. Result 3 asks for a status
                        // refresh (516) after 500 ms. Any other positive result sends nothing.
                        result = modeMain.waitForResponse(519, 30, 0);
                        if (result <= 0) {
                            PacketHeader header = modeMain.wifi.getPacketHeader();
                            if (header != null) {
                                modeMain.gsUI.sSetup.nType = header.type;
                                modeMain.gsUI.sSetup.nRemainNum = header.dataSize;
                                modeMain.gsUI.sSetup.nPosition = header.position;
                                modeMain.gsUI.sSetup.nPlayIndex = header.version;
                                modeMain.gsUI.sSetup.nReserved = header.reserved;
                                modeMain.gsUI.sSetup.nTimestamp = header.timestamp;
                                modeMain.sendMessage(537);
                                // When nAutoCopy is 0, the capture is only announced with 517.
                                // Otherwise the object is copied first, and 518 follows 100 ms
                                // later.
                                if (modeMain.gsUI.sSetup.nAutoCopy == 0) {
                                    modeMain.sendMessage(517);
                                } else {
                                    result = copyTargetObject(false);
                                    if (result > 0) {
                                        modeMain.sendMessage(4353);
                                        return;
                                    } else {
                                        modeMain.sendMessageDelayed(518, 100);
                                    }
                                }
                            } else {
                                modeMain.sendMessage(4353);
                                return;
                            }
                        } else {
                            if (result == 1) {
                                modeMain.sendMessage(4353);
                            } else if (result == 2) {
                                modeMain.sendMessage(4353);
                            } else if (result == 3) {
                                modeMain.sendMessageDelayed(516, 500);
                            }
                        }
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x800) > 0) {
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x800;
                        if (!modeMain.wifi.preparePlayback()) {
                            modeMain.sendMessage(4353);
                            return;
                        }
                        modeMain.wifi.setProgressHandler(mRemoteCtrlHandler, 515, 0, 0, 540, 541, 0, 0, 0);
                        if (modeMain.isIWlan) {
                            if (!modeMain.wifi.prepareIWlanPlayback()) {
                                modeMain.sendMessage(4353);
                                return;
                            }
                            modeMain.wifi.startIWlanPlayback();
                        } else {
                            modeMain.wifi.startPlayback(0);
                            result = modeMain.waitForResponse(513, 30, 9000);
                            if (result > 0) {
                                modeMain.sendMessage(4353);
                                return;
                            }
                        }
                        // Message 529 is delayed by 500 ms after playback starts.
                        modeMain.sendMessageDelayed(529, 500);
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x4000) > 0) {
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x4000;
                        result = copyTargetObject(true);
                        if (result > 0) {
                            modeMain.sendMessage(4353);
                            return;
                        }
                        modeMain.sendMessage(518);
                    } else if ((modeMain.gsUI.lRemoteCtrlFlag & 0x8000) > 0) {
                        modeMain.gsUI.lRemoteCtrlFlag = modeMain.gsUI.lRemoteCtrlFlag ^ 0x8000;
                        PacketHeader header = modeMain.wifi.getPacketHeader();
                        if (header != null) {
                            modeMain.gsUI.sSetup.nType = header.type;
                            modeMain.gsUI.sSetup.nRemainNum = header.dataSize;
                            modeMain.gsUI.sSetup.nPosition = header.position;
                            modeMain.gsUI.sSetup.nPlayIndex = header.version;
                            modeMain.gsUI.sSetup.nReserved = header.reserved;
                            modeMain.gsUI.sSetup.nTimestamp = header.timestamp;
                            UI_ModeMain.log("UI_RemoteCtrlMain", "modeMain.gsUI.sSetup.nRemainNum:" + modeMain.gsUI.sSetup.nRemainNum, 2);
                            // While flagSecond is set, the header is still stored, but 537 is not
                            // sent.
                            if (!flagSecond) {
                                modeMain.sendMessage(537);
                            }
                        } else {
                            modeMain.sendMessage(4353);
                            return;
                        }
                    }
                }
            }
        }
    };
}
