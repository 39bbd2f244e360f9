package com.main.Ui;
import android.widget.Button;
import android.widget.LinearLayout;

import com.main.util.ImageLoader;
import com.main.util.ImageLoader.ImageId;
import info.mlap.wificamera.R;
import java.util.ArrayList;

/**
 * Remote control screen that shows the camera's current settings as text and turns its toolbar and
 * shutter controls on or off together. Each option list below is indexed by the raw integer the
 * camera reports for that setting, so list order is part of the camera's encoding.
 */
public class UI_RemoteCtrlMain extends BaseActivity {
    private UI_ModeMain modeMain;
    private LinearLayout mainLayout = null;
    private LinearLayout contentLayout = null;
    private LinearLayout toolbarLayout = null;
    private LinearLayout subLayout = null;
    private LinearLayout cameraVdoSwitchLayout = null;
    private Button setupButton = null;
    private Button flashButton = null;
    private Button buttonThird = null;
    private Button cameraLinkButton = null;
    private Button geotaggingButton = null;
    private Button myAlbumButton = null;
    private ArrayList<String> displayItems = null;
    /**
     * Row labels for photo mode. Their order must match the order in which updateDisplayItems adds
     * values, so that each label lines up with its value.
     */
    ArrayList<String> photoSettingNames = null;
    /**
     * Row labels for movie mode. The three-model check that builds this list must stay the same as
     * the one in updateDisplayItems, or labels and values no longer pair up.
     */
    ArrayList<String> fileNames = null;
    ArrayList<String> evCompensationOptions = null;
    ArrayList<String> cachedItems = null;
    ArrayList<String> focusModes = null;
    ArrayList<String> cachedFiles = null;
    ArrayList<String> folderNames = null;
    ArrayList<String> whiteBalanceOptions = null;
    ArrayList<String> fileNames2 = null;
    ArrayList<String> dateNames = null;
    ArrayList<String> meteringOptions = null;
    ArrayList<String> afAreaOptions = null;
    ArrayList<String> afLampModes = null;
    ArrayList<String> dateStampModes = null;
    ArrayList<String> stabilizerOptions = null;
    ArrayList<String> synchronousSaveOptions = null;
    ArrayList<String> cameraNames = null;
    ArrayList<String> videoNames = null;
    ArrayList<String> continuousAfOptions = null;

    /**
     * Rebuilds displayItems from the camera settings. initOptionLists must have run first. A
     * setting value outside its list's range throws IndexOutOfBoundsException, because get is
     * called with no bounds check.
     */
    private void updateDisplayItems() {
        displayItems.clear();
        // Photo mode adds 14 values, in the same order as photoSettingNames.
        if (!this.modeMain.movieMode) {
            displayItems.add(evCompensationOptions.get(this.modeMain.camera.settings.evCompensation));
            displayItems.add(cachedItems.get(this.modeMain.camera.settings.selfTimer));
            displayItems.add(focusModes.get(this.modeMain.camera.settings.focusMode));
            displayItems.add(cachedFiles.get(this.modeMain.camera.settings.photoSize));
            displayItems.add(folderNames.get(this.modeMain.camera.settings.quality));
            displayItems.add(whiteBalanceOptions.get(this.modeMain.camera.settings.whiteBalance));
            displayItems.add(fileNames2.get(this.modeMain.camera.settings.iso));
            displayItems.add(dateNames.get(this.modeMain.camera.settings.maxIso));
            displayItems.add(meteringOptions.get(this.modeMain.camera.settings.metering));
            displayItems.add(afAreaOptions.get(this.modeMain.camera.settings.afArea));
            displayItems.add(afLampModes.get(this.modeMain.camera.settings.afLamp));
            displayItems.add(dateStampModes.get(this.modeMain.camera.settings.dateStamp));
            displayItems.add(stabilizerOptions.get(this.modeMain.camera.settings.stabilizer));
            displayItems.add(synchronousSaveOptions.get(this.modeMain.camera.settings.synchronousSave));
        } else if (UI_ModeMain.serverGuid.contains("VSE1200Z")
                || UI_ModeMain.serverGuid.contains("VSD2200Z")
                || UI_ModeMain.serverGuid.contains("MTD2200S")) {
            // only these models offer a movie size setting
            displayItems.add(cameraNames.get(this.modeMain.camera.settings.movieSize));
            // Movie size takes index 0 here, so wind cut and continuous AF move down one place,
            // matching the three-entry fileNames list.
            displayItems.add(videoNames.get(this.modeMain.camera.settings.windCut));
            displayItems.add(continuousAfOptions.get(this.modeMain.camera.settings.continuousAf));
        } else {
            displayItems.add(videoNames.get(this.modeMain.camera.settings.windCut));
            displayItems.add(continuousAfOptions.get(this.modeMain.camera.settings.continuousAf));
        }
    }

    /**
     * Builds the labels and option lists for the model named in serverGuid. Any list that branches
     * on the model changes length or content between models. The same setting index can therefore
     * show a different label on another camera.
     */
    private void initOptionLists() {
        photoSettingNames = new ArrayList<String>();
        photoSettingNames.add(getResources().getString(R.string.EV_compensation));
        photoSettingNames.add(getResources().getString(R.string.selftimer));
        photoSettingNames.add(getResources().getString(R.string.focus));
        photoSettingNames.add(getResources().getString(R.string.photosize));
        photoSettingNames.add(getResources().getString(R.string.quality));
        photoSettingNames.add(getResources().getString(R.string.white_balance));
        photoSettingNames.add(getResources().getString(R.string.ISO));
        photoSettingNames.add(getResources().getString(R.string.maxISO_auto));
        photoSettingNames.add(getResources().getString(R.string.metering));
        photoSettingNames.add(getResources().getString(R.string.AF_area));
        photoSettingNames.add(getResources().getString(R.string.AF_lamp));
        photoSettingNames.add(getResources().getString(R.string.date_stamp));
        photoSettingNames.add(getResources().getString(R.string.stabilizer));
        photoSettingNames.add(getResources().getString(R.string.synchronous_save));

        if (UI_ModeMain.serverGuid.contains("VSE1200Z")
                || UI_ModeMain.serverGuid.contains("VSD2200Z")
                || UI_ModeMain.serverGuid.contains("MTD2200S")) {
            fileNames = new ArrayList<String>();
            fileNames.add(getResources().getString(R.string.movie_mode));
            fileNames.add(getResources().getString(R.string.wind_cut));
            fileNames.add(getResources().getString(R.string.continuous_AF));
        } else {
            fileNames = new ArrayList<String>();
            fileNames.add(getResources().getString(R.string.wind_cut));
            fileNames.add(getResources().getString(R.string.continuous_AF));
        }



        // Thirteen steps. Index 6 is EV_0, with the entries above and below it mirrored around it.
        evCompensationOptions = new ArrayList<String>();
        evCompensationOptions.add(getResources().getString(R.string.EV_20p));
        evCompensationOptions.add(getResources().getString(R.string.EV_17p));
        evCompensationOptions.add(getResources().getString(R.string.EV_13p));
        evCompensationOptions.add(getResources().getString(R.string.EV_10p));
        evCompensationOptions.add(getResources().getString(R.string.EV_07p));
        evCompensationOptions.add(getResources().getString(R.string.EV_03p));
        evCompensationOptions.add(getResources().getString(R.string.EV_0));
        evCompensationOptions.add(getResources().getString(R.string.EV_03m));
        evCompensationOptions.add(getResources().getString(R.string.EV_07m));
        evCompensationOptions.add(getResources().getString(R.string.EV_10m));
        evCompensationOptions.add(getResources().getString(R.string.EV_13m));
        evCompensationOptions.add(getResources().getString(R.string.EV_17m));
        evCompensationOptions.add(getResources().getString(R.string.EV_20m));

        cachedItems = new ArrayList<String>();
        cachedItems.add(getResources().getString(R.string.off));
        cachedItems.add(getResources().getString(R.string.selftimer_10sec));
        cachedItems.add(getResources().getString(R.string.selftimer_2sec));
        cachedItems.add(getResources().getString(R.string.selftimer_double));

        focusModes = new ArrayList<String>();
        focusModes.add(getResources().getString(R.string.focus_autofocus));
        focusModes.add(getResources().getString(R.string.focus_macro));
        focusModes.add(getResources().getString(R.string.focus_super_macro));
        focusModes.add(getResources().getString(R.string.focus_infinity));

        // Photo sizes. MTD2200S gets two leading entries and every other model gets one, so all
        // later indices shift by one on MTD2200S. For example, photoSize 1 shows photosize_16M
        // there but photosize_8M elsewhere. The list has 10 entries on MTD2200S and 9 on the rest.
        cachedFiles = new ArrayList<String>();
        if (UI_ModeMain.serverGuid.contains("MTD2200S")) {
            cachedFiles.add(getResources().getString(R.string.photosize_20M));
            cachedFiles.add(getResources().getString(R.string.photosize_16M));
        } else if (UI_ModeMain.serverGuid.contains("VSF3500Z") || UI_ModeMain.serverGuid.contains("VSF1200Z")) {
            cachedFiles.add(getResources().getString(R.string.photosize_20M));
        } else if (UI_ModeMain.serverGuid.contains("VSE1200Z")) {
            cachedFiles.add(getResources().getString(R.string.photosize_18M));
        } else {
            cachedFiles.add(getResources().getString(R.string.photosize_16M));
        }

        cachedFiles.add(getResources().getString(R.string.photosize_8M));
        cachedFiles.add(getResources().getString(R.string.photosize_5M));
        cachedFiles.add(getResources().getString(R.string.photosize_3M));
        cachedFiles.add(getResources().getString(R.string.photosize_VGA));
        cachedFiles.add(getResources().getString(R.string.photosize_3_2));

        // MTD2200S and VSD2200Z fall through to the 10M wide option here.
        if (UI_ModeMain.serverGuid.contains("VSF3500Z") || UI_ModeMain.serverGuid.contains("VSF1200Z")) {
            cachedFiles.add(getResources().getString(R.string.photosize_16_9_14M));
        } else if (UI_ModeMain.serverGuid.contains("VSE1200Z")) {
            cachedFiles.add(getResources().getString(R.string.photosize_16_9_13M));
        } else {
            cachedFiles.add(getResources().getString(R.string.photosize_16_9_10M));
        }

        cachedFiles.add(getResources().getString(R.string.photosize_16_9_2M));
        cachedFiles.add(getResources().getString(R.string.photosize_1_1));

        folderNames = new ArrayList<String>();
        folderNames.add(getResources().getString(R.string.quality_superfine));
        folderNames.add(getResources().getString(R.string.quality_fine));
        folderNames.add(getResources().getString(R.string.quality_normal));

        whiteBalanceOptions = new ArrayList<String>();
        whiteBalanceOptions.add(getResources().getString(R.string.auto));
        whiteBalanceOptions.add(getResources().getString(R.string.white_balance_daylight));
        whiteBalanceOptions.add(getResources().getString(R.string.white_balance_cloudy));
        whiteBalanceOptions.add(getResources().getString(R.string.white_balance_tungsten));
        whiteBalanceOptions.add(getResources().getString(R.string.white_balance_FL1));
        whiteBalanceOptions.add(getResources().getString(R.string.white_balance_FL2));

        // Always 8 entries. Only the label at index 1 changes by model.
        fileNames2 = new ArrayList<String>();
        fileNames2.add(getResources().getString(R.string.auto));
        // The two branches add the same label. Both models differ from the default only in this
        // entry.
        if (UI_ModeMain.serverGuid.contains("VSD2200Z")) {
            fileNames2.add(getResources().getString(R.string.ISO_125));
        } else if (UI_ModeMain.serverGuid.contains("MTD2200S")) {
            fileNames2.add(getResources().getString(R.string.ISO_125));
        } else {
            fileNames2.add(getResources().getString(R.string.ISO_100));
        }

        fileNames2.add(getResources().getString(R.string.ISO_200));
        fileNames2.add(getResources().getString(R.string.ISO_400));
        fileNames2.add(getResources().getString(R.string.ISO_800));
        fileNames2.add(getResources().getString(R.string.ISO_1600));
        fileNames2.add(getResources().getString(R.string.ISO_3200));
        fileNames2.add(getResources().getString(R.string.ISO_6400));

        // Three entries on most models. VSD2200Z and MTD2200S add a fourth, so maxIso 3 is valid
        // only on those two.
        dateNames = new ArrayList<String>();
        dateNames.add(getResources().getString(R.string.maxISO_200));
        dateNames.add(getResources().getString(R.string.maxISO_400));
        dateNames.add(getResources().getString(R.string.maxISO_800));
        if (UI_ModeMain.serverGuid.contains("VSD2200Z")) {
            dateNames.add(getResources().getString(R.string.maxISO_1600));
        } else if (UI_ModeMain.serverGuid.contains("MTD2200S")) {
            dateNames.add(getResources().getString(R.string.maxISO_1600));
        }

        meteringOptions = new ArrayList<String>();
        meteringOptions.add(getResources().getString(R.string.metering_muti));
        meteringOptions.add(getResources().getString(R.string.metering_center));
        meteringOptions.add(getResources().getString(R.string.metering_spot));

        afAreaOptions = new ArrayList<String>();
        afAreaOptions.add(getResources().getString(R.string.AF_area_wide));
        afAreaOptions.add(getResources().getString(R.string.AF_area_center));

        // Auto comes first here, while the other on/off lists below put on at index 0. The index
        // meaning is not shared across lists.
        afLampModes = new ArrayList<String>();
        afLampModes.add(getResources().getString(R.string.AF_lamp_auto));
        afLampModes.add(getResources().getString(R.string.off));

        dateStampModes = new ArrayList<String>();
        dateStampModes.add(getResources().getString(R.string.date_stamp_date));
        dateStampModes.add(getResources().getString(R.string.date_stamp_date_time));
        dateStampModes.add(getResources().getString(R.string.off));

        stabilizerOptions = new ArrayList<String>();
        stabilizerOptions.add(getResources().getString(R.string.on));
        stabilizerOptions.add(getResources().getString(R.string.off));

        synchronousSaveOptions = new ArrayList<String>();
        synchronousSaveOptions.add(getResources().getString(R.string.on));
        synchronousSaveOptions.add(getResources().getString(R.string.off));

        cameraNames = new ArrayList<String>();
        cameraNames.add(getResources().getString(R.string.movie_1080_30p));
        cameraNames.add(getResources().getString(R.string.movie_720_30p));

        videoNames = new ArrayList<String>();
        videoNames.add(getResources().getString(R.string.on));
        videoNames.add(getResources().getString(R.string.off));

        continuousAfOptions = new ArrayList<String>();
        continuousAfOptions.add(getResources().getString(R.string.on));
        continuousAfOptions.add(getResources().getString(R.string.off));
    }

    /**
     * Greys out every control and blocks input, and keeps the flash icon showing the current flash
     * mode. Each step has a matching step in enableControls. A control added to one method needs
     * the same change in the other.
     */
    private void disableControls() {
        // A flash reported as unavailable always shows the off icon, whatever flashMode holds.
        if (modeMain.camera.settings.flashAvailable == 1) {
            switch (modeMain.camera.settings.flashMode) {
                case 0:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_DISABLE));
                    break;
                case 1:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_DISABLE));
                    break;
                case 2:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_DISABLE));
                    break;
                case 3:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_DISABLE));
                    break;
                case 4:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_DISABLE));
                    break;
                // A flashMode outside 0 to 4 leaves the previous background in place, so the icon
                // can still look enabled even though the button is disabled below.
                default:
                    break;
            }
        } else {
            flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_DISABLE));
        }

        flashButton.setEnabled(false);
        buttonThird.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_DISABLE));
        buttonThird.setEnabled(false);
        setupButton.setEnabled(false);
        setupButton.setBackgroundDrawable(ImageLoader
                .getDrawable(ImageId.REMOTE_CONTROL_SETUP_DISABLE));

        // The shutter area is a layout rather than a button, so it gets both setEnabled and its
        // own shutter background.
        cameraVdoSwitchLayout.setEnabled(false);
        cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER_DISABLE));

        cameraLinkButton.setEnabled(false);
        cameraLinkButton
                .setBackgroundDrawable(ImageLoader
                        .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_DISABLE));
        // Toolbar buttons also carry text. The color change to gray5 marks them disabled along
        // with the icon.
        cameraLinkButton.setTextColor(this.getResources().getColor(
                R.color.gray5));
        geotaggingButton.setEnabled(false);
        geotaggingButton
                .setBackgroundDrawable(ImageLoader
                        .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_DISABLE));
        geotaggingButton.setTextColor(this.getResources().getColor(
                R.color.gray5));

        myAlbumButton.setEnabled(false);
        myAlbumButton.setBackgroundDrawable(ImageLoader
                .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_DISABLE));
        myAlbumButton.setTextColor(this.getResources().getColor(
                R.color.gray5));
    }

    /**
     * Inverse of disableControls. It uses the same flash-mode mapping with the unselected images
     * and restores the gray7 text color.
     */
    private void enableControls() {
        if (modeMain.camera.settings.flashAvailable == 1) {
            switch (modeMain.camera.settings.flashMode) {
                case 0:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_AUTO_UNSELECT));
                    break;
                case 1:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_EYE_UNSELECT));
                    break;
                case 2:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_ON_UNSELECT));
                    break;
                case 3:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_SL_UNSELECT));
                    break;
                case 4:
                    flashButton.setBackgroundDrawable(ImageLoader
                            .getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));
                    break;
                // As in disableControls, an unknown flashMode keeps whatever background was set
                // before.
                default:
                    break;
            }
        } else {
            flashButton.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_FLASH_OFF_UNSELECT));
        }

        flashButton.setEnabled(true);

        buttonThird.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_ZOOMING_UNSELECT));
        buttonThird.setEnabled(true);

        setupButton.setEnabled(true);
        setupButton.setBackgroundDrawable(ImageLoader
                .getDrawable(ImageId.REMOTE_CONTROL_SETUP_UNSELECT));

        cameraVdoSwitchLayout.setEnabled(true);
        // This uses the plain shutter image and not an unselected variant, unlike the buttons.
        cameraVdoSwitchLayout.setBackgroundDrawable(ImageLoader.getDrawable(ImageId.REMOTE_CONTROL_LAYOUT_SHUTTER));

        cameraLinkButton.setEnabled(true);
        cameraLinkButton
                .setBackgroundDrawable(ImageLoader
                        .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_CAMERALINK_UNSELECT));
        cameraLinkButton.setTextColor(this.getResources().getColor(
                R.color.gray7));
        geotaggingButton.setEnabled(true);
        geotaggingButton
                .setBackgroundDrawable(ImageLoader
                        .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_GEOTAGGING_UNSELECT));
        geotaggingButton.setTextColor(this.getResources().getColor(
                R.color.gray7));

        myAlbumButton.setEnabled(true);
        myAlbumButton.setBackgroundDrawable(ImageLoader
                .getDrawable(ImageId.REMOTE_CONTROL_TOOLBAR_MYALBUM_UNSELECT));
        myAlbumButton.setTextColor(this.getResources().getColor(
                R.color.gray7));
    }
}
