/*
 * Tests the device-type manage screen: its grid of types, the storage-permission result, and the
 * add button's write-settings permission path. Also tests the add-type screen: its image browse
 * and its three exclusive mode switches. System state, such as the write-settings app-op and
 * external storage, is set through Robolectric shadows. Started activities are read from the
 * shadow, not launched, and their results are delivered by hand with receiveResult.
 */
package com.ixreno.konshine.devicetype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixreno.konshine.R;
import com.ixreno.konshine.browse.BrowseImageActivity;
import com.ixreno.konshine.browse.BrowseImageTest;
import com.ixreno.konshine.browse.explorer.FSExplorerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceTypeTest {

    /**
     * Text of the TextView with the given id inside row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void manageScreenShowsTypeGrid() {
        DeviceTypeManageActivity activity = Robolectric.buildActivity(DeviceTypeManageActivity.class).setup().get();
        assertEquals(activity.getString(R.string.title_dev_type_manage), text(activity.getWindow().getDecorView(), R.id.TextTitle));
        GridView grid = activity.findViewById(R.id.grid_dev_type);
        // Eleven cells; the first and last are checked, each named with its one-based position and
        // showing the empty_1 image.
        assertEquals(11, grid.getAdapter().getCount());
        for (int i : new int[]{0, 10}) {
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals("吸顶灯" + (i + 1), text(cell, R.id.text_devtype_name));
            assertEquals("(蓝牙)", text(cell, R.id.text_transmission_mode));
            ImageView image = cell.findViewById(R.id.image);
            assertEquals(R.mipmap.empty_1, shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void grantedPermissionResultOpensExplorer() {
        DeviceTypeManageActivity activity = Robolectric.buildActivity(DeviceTypeManageActivity.class).setup().get();
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // For request code 1, a denial starts nothing and a grant starts the file explorer.
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FSExplorerActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void addAsksForSettingsPermissionThenMakesFolder() {
        Context app = RuntimeEnvironment.getApplication();
        // MODE_ERRORED leaves the app without the write-settings permission, so the add press
        // sends the user to the system screen for this package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        DeviceTypeManageActivity activity = Robolectric.buildActivity(DeviceTypeManageActivity.class).setup().get();
        activity.findViewById(R.id.img_addDevtype).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        File root = Environment.getExternalStorageDirectory();
        // The folder is not created until the settings screen answers.
        assertFalse(new File(root, "test").exists());

        // A cancelled answer shows the refusal toast, and the test folder is still created.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("修改系统设置权限未被允许。", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "test").isDirectory());

        // Once the permission is allowed, add starts nothing and creates the deeper test/1234/tts
        // folder straight away.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.img_addDevtype).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(new File(root, "test/1234/tts").isDirectory());
    }

    @Test
    public void addScreenShowsImagePickedInBrowser() throws Exception {
        // A 120 by 90 image written under DCIM/Camera, standing for the one picked in the browser.
        File picked = BrowseImageTest.image("DCIM/Camera", "type.png", 120, 90);
        AddDeviceTypeActivity activity = Robolectric.buildActivity(AddDeviceTypeActivity.class).setup().get();
        assertEquals(activity.getString(R.string.title_dev_type_edit), text(activity.getWindow().getDecorView(), R.id.TextTitle));
        activity.findViewById(R.id.button_image_browse).performClick();
        ShadowActivity.IntentForResult browse = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BrowseImageActivity.class.getName(), browse.intent.getComponent().getClassName());
        assertEquals(0, browse.requestCode);

        // what BrowseImageActivity's submit returns: its launching intent with imageId and imagePath
        Intent result = new Intent(browse.intent).putExtra("imageId", 1L).putExtra("imagePath", picked.getAbsolutePath());
        shadowOf(activity).receiveResult(browse.intent, Activity.RESULT_OK, result);
        ImageView image = activity.findViewById(R.id.image_type);
        // The drawable matches the picked file's size, which shows the image was loaded from
        // imagePath.
        assertEquals(120, image.getDrawable().getIntrinsicWidth());
        assertEquals(90, image.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void modeSwitchesAreOneOfThreeAndOnlyTheThirdEnablesOther() {
        AddDeviceTypeActivity activity = Robolectric.buildActivity(AddDeviceTypeActivity.class).setup().get();
        Switch[] modes = {activity.findViewById(R.id.switch_mode_1), activity.findViewById(R.id.switch_mode_2),
                activity.findViewById(R.id.switch_mode_3)};
        View other = activity.findViewById(R.id.edit_other);
        // The order 0, 2, 1 checks that turning any switch on turns the other two off, and that
        // edit_other is enabled only while the third is on, including after switching away from
        // it.
        for (int on : new int[]{0, 2, 1}) {
            modes[on].performClick();
            for (int i = 0; i < 3; i++) {
                assertEquals(i == on, modes[i].isChecked());
            }
            assertEquals(on == 2, other.isEnabled());
        }
    }

    @Test
    public void addWaitsForTheSettingsScreensAnswer() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        DeviceTypeManageActivity activity = Robolectric.buildActivity(DeviceTypeManageActivity.class).setup().get();
        activity.findViewById(R.id.img_addDevtype).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The write-settings request uses request code 101.
        assertEquals(101, settings.requestCode);
        // a screen started for a result in a new task answers at once, cancelled, before the user acts
        assertEquals(0, settings.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
