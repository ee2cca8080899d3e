/*
 * Shows one device's details from the launching intent's extras (alias, room, roomId, addr,
 * imagePath, imageId, devType) and lets the user rename the device, move it to another room,
 * change its icon by camera or gallery, or remove it. Each edit is written to the "Device" table,
 * keyed by the device address, and is then copied into the working bundle and the views. Leaving
 * by back or the return icon hands that bundle back with result 100, while removal finishes with
 * result 101. Taking a photo runs from the menu dialog through a permission check, then
 * openCamera, then onActivityResult. The target file is kept in the static imageFile across those
 * steps and across recreation.
 */
package com.ixreno.konshine.dev;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.browse.BrowseImageActivity;
import com.ixreno.konshine.database.DatabaseManager;
import com.ixreno.konshine.dialog.MenuDialog;
import com.ixreno.konshine.dialog.UserDialog;
import com.ixreno.konshine.room.RoomSelectActivity;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.FileUtil;
import com.ixreno.konshine.util.StatusBarUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 设备信息
 */
public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "DeviceInfoActivity";

    /**
     * Working copy of the intent extras. Successful edits are put back into it so the caller
     * receives the updated alias and room when the screen closes.
     */
    Bundle bundle = null;
    ImageView imgReturn;
    ImageView image_devIcon;
    TextView TextTitle;
    TextView text_devName;
    TextView text_position;
    TextView text_dev_addr;
    LinearLayout linear_icon;
    LinearLayout linear_name;
    LinearLayout linear_position;
    Button btn_remove;
    UserDialog dialog;
    UserDialog removeDialog;

    /**
     * File the camera writes to. It is static and also saved in the instance state, so it still
     * names the last capture when the camera result arrives after this activity was recreated.
     */
    public static File imageFile;
    /**
     * URI given to the camera as EXTRA_OUTPUT. It is a file URI below Android N, otherwise a
     * MediaStore or FileProvider content URI.
     */
    private Uri imageUri;
    /**
     * Used both for the camera intent and for the gallery picker, so both results arrive in the
     * same branch of onActivityResult.
     */
    private static final int REQUEST_CAMERA_CODE = 1011;
    private static final int REG_CAMERA_OR_WRITE_EXTERNAL_PERMISSION_USER_CODE = 1000;
    /**
     * Set when permissions are requested for a photo, so onRequestPermissionsResult knows to
     * launch the camera once they are granted.
     */
    private boolean isOpenCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before anything below: it calls setContentView and looks up every view field,
        // and the setText calls that follow would otherwise hit null fields.
        initTheme();
        bundle = getIntent().getExtras();
        // Restores the capture file when the activity is rebuilt while the camera app is in front.
        if (savedInstanceState != null)
            imageFile = (File) savedInstanceState.getSerializable("imageFile");

        String name = bundle.getString("alias");
        // A missing or empty alias shows the generic title; otherwise the alias is the title.
        if (name == null || name.length() == 0)
            TextTitle.setText(R.string.title_dev_info);
        else
        TextTitle.setText(name);
        text_devName.setText(bundle.getString("alias"));

        text_position.setText(bundle.getString("room"));
        // The room id rides on the view as its tag. onClick reads it back for the room picker,
        // using -1 when no tag is set.
        text_position.setTag(bundle.getInt("roomId"));

        text_dev_addr.setText(bundle.getString("addr"));

        String path = bundle.getString("imagePath");
        // imageId defaults to 0, which makes setDevIcon skip the thumbnail lookup and try the
        // path, then the device-type picture.
        setDevIcon(bundle.getLong("imageId", 0), bundle.getInt("devType"), path);

        imgReturn.setOnClickListener(this);
        linear_icon.setOnClickListener(this);
        linear_name.setOnClickListener(this);
        linear_position.setOnClickListener(this);
        btn_remove.setOnClickListener(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 matches the room picker started from onClick, and 100 is the result code
        // it must answer with; other results leave the room unchanged.
        if (requestCode == 0 && resultCode == 100) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String roomName = extras.getString("room");
                // A missing roomId is stored as -1 rather than skipped.
                int roomId = extras.getInt("roomId", -1);

                ContentValues values = new ContentValues();
                values.put("roomId", roomId);
                // The screen and the bundle change only when the database update reports success,
                // so a failed write leaves the old room displayed and returned.
                boolean ret = DatabaseManager.update(KonshineApplication.liteDatabase, "Device", values, "addr=?", new String[]{text_dev_addr.getText().toString()});
                if (ret) {
                    text_position.setText(roomName);
                    text_position.setTag(roomId);

                    bundle.putString("room", roomName);
                    bundle.putInt("roomId", roomId);
                }
            }
        }

        // Either result code is accepted, so a result from the gallery picker or from the camera
        // takes this branch.
        if(requestCode == REQUEST_CAMERA_CODE && (resultCode == REQUEST_CAMERA_CODE || resultCode == RESULT_OK)){
            String path;
            long pickedImageId = 0;
            // BrowseImageActivity returns the chosen path and MediaStore id in the intent. The
            // camera wrote to EXTRA_OUTPUT and returns no path, so the path then comes from
            // imageFile set in openCamera. imageFile is static and kept in the saved state, so it
            // still holds the file of the last capture.
            if(intent != null && intent.hasExtra("imagePath")) {
                path = intent.getStringExtra("imagePath");
                pickedImageId = intent.getLongExtra("imageId", 0);
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                image_devIcon.setImageBitmap(bitmap);
            }else{
                Log.e("onActivityResult", "路径="+imageFile.getAbsolutePath());
                Log.e("onActivityResult", "URI="+imageUri);
                path = imageFile.getAbsolutePath();
            }
            // Decodes again with downsampling and JPEG recompression, and the result replaces
            // whatever was shown. If the file's size cannot be read, getBitmapFromPath gives null
            // and the icon is cleared.
            Bitmap bitmap = getBitmapFromPath(path);
            image_devIcon.setImageBitmap(bitmap);

            ContentValues values = new ContentValues();
            values.put("IconPath", path);
            // For a camera photo, pickedImageId stays 0. This makes setDevIcon fall back to IconPath on
            // the next visit instead of a thumbnail lookup.
            values.put("IconId", pickedImageId);
            // Keyed by the address from the bundle. Both IconPath and IconId are overwritten, so a
            // gallery id from an earlier pick is replaced by 0 after a camera photo.
            DatabaseManager.update(KonshineApplication.liteDatabase, "Device", values, "addr=?", new String[]{bundle.getString("addr")});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REG_CAMERA_OR_WRITE_EXTERNAL_PERMISSION_USER_CODE) {
            // Starts false for an empty result array, which happens when the request is cancelled,
            // so that case counts as a denial and shows the toast.
            boolean allGranted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                // The flag is cleared before launching, so a later permission result does not open
                // the camera again. The camera is always opened with external storage here.
                if (isOpenCamera) {
                    isOpenCamera = false;
                    openCamera(this, true);
                }
            } else {
                Toast.makeText(this, "拍照会写外部存储权限为成功开启", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate so the capture file outlives a recreation.
        outState.putSerializable("imageFile", imageFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back does the same as the return icon: the edited bundle goes into the intent and result 100
     * tells the caller to refresh alias and room.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
            getIntent().putExtras(bundle);
            setResult(100, getIntent());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {
            getIntent().putExtras(bundle);
            setResult(100, getIntent());
            finish();
        } else if (v.getId() == R.id.linear_icon) {
            // The menu's item 0 takes a photo and item 1 opens the gallery picker; both are
            // handled in clickListener.
            MenuDialog menuDialog = new MenuDialog(this, R.style.BottomDialog);
            menuDialog.setOnClickListener(clickListener);
            menuDialog.show();
        } else if (v.getId() == R.id.linear_name) {
            // Built once and reused. The input is refilled with the current name on every open, so
            // text left from an earlier cancel is discarded.
            if (dialog == null) {
                dialog = new UserDialog(this, getString(R.string.dev_name));
                dialog.setInput(true);
                dialog.setOnConfirmListener(dialogConfirmListener);
            }
            dialog.setInputData(text_devName.getText());
            dialog.show();
        } else if (v.getId() == R.id.linear_position) {
            // This local bundle shadows the field. It carries only the current room to the picker
            // and leaves the working bundle untouched.
            Bundle bundle = new Bundle();
            bundle.putString("room", text_position.getText().toString());
            bundle.putInt("roomId", text_position.getTag()!=null? (int)text_position.getTag() : -1);
            // Request code 0 sends the picker's answer to the first branch of onActivityResult.
            ActivityUtil.startActivity(this, RoomSelectActivity.class, 0, bundle);
        } else if (v.getId() == R.id.btn_remove) {
            if (removeDialog == null) {
                removeDialog = new UserDialog(this, getString(R.string.lible_remove_device), getString(R.string.msg_remove));
                // Both dialogs share one listener, which tells them apart by comparing identity
                // with these fields.
                removeDialog.setOnConfirmListener(dialogConfirmListener);
            }
            removeDialog.show();
        }
    }

    private UserDialog.OnConfirmListener dialogConfirmListener = new UserDialog.OnConfirmListener() {
        @Override
        public void onConfirm(DialogInterface dialog) {
            // The DialogInterface passed in is compared against the two fields to decide between
            // rename and remove.
            if (dialog == DeviceInfoActivity.this.dialog) {
                CharSequence text = ((UserDialog) dialog).getOutputData();
                // Names are compared ignoring case, so null input or a change only in letter case
                // (for example "Lamp" to "LAMP") writes nothing and just closes the dialog.
                if (text != null && !text.toString().toLowerCase().equals(text_devName.getText().toString().toLowerCase())) {
                    //检测此名称是否已是某个设备的别名
                    boolean isExist = DatabaseManager.sqlFind(KonshineApplication.liteDatabase, "Device", "alias='" + text.toString().replace("'", "''") + "'");
                    if(isExist) {
                        Toast toast = Toast.makeText(DeviceInfoActivity.this, getResources().getStringArray(R.array.msg)[0], Toast.LENGTH_LONG);
                        BasicsUtil.setToast(toast, -1, Gravity.BOTTOM, 0, 50);
                        toast.show();
                        // Returning here skips the dismiss at the end, so the rename dialog stays
                        // open with the typed text for another try.
                        return;
                    }else {
                        ContentValues values = new ContentValues();
                        values.put("alias", text.toString());
                        String addr = bundle.getString("addr");
                        boolean ret = DatabaseManager.update(KonshineApplication.liteDatabase, "Device", values, "addr=?", new String[]{addr});
                        // The title, the name row and the bundle change only after the database
                        // accepts the new alias.
                        if (ret) {
                            text_devName.setText(text);
                            TextTitle.setText(text);
                            bundle.putString("alias", text.toString());
                        }
                    }
                }
            } else if (dialog == removeDialog) {
                String addr = bundle.getString("addr");
                // On success the activity finishes with 101 and no data, which lets the caller
                // tell a removal apart from an edit (100). On failure a toast is shown and the
                // dialog closes.
                boolean ret = DatabaseManager.delete(KonshineApplication.liteDatabase, "Device", "addr=?", new String[]{addr});
                if (ret) {
                    setResult(101);
                    finish();
                }else{
                    Toast toast = Toast.makeText(DeviceInfoActivity.this, getResources().getStringArray(R.array.msg)[9], Toast.LENGTH_LONG);
                    BasicsUtil.setToast(toast, R.drawable.ic_clear_black_24dp, -1, true, Gravity.CENTER);
                    toast.show();
                }
            }
            // Reached on every path except the duplicate-name return above.
            dialog.dismiss();
        }
    };

    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which == 0){
                // The camera path always asks for a file in the external storage root.
                checkSelfPermissionAndOpenCamera(DeviceInfoActivity.this, true);
            }else if(which == 1){
                // Reuses the camera request code; onActivityResult tells the two apart by the
                // imagePath extra the picker returns.
                ActivityUtil.startActivity(DeviceInfoActivity.this, BrowseImageActivity.class, REQUEST_CAMERA_CODE);
            }
            dialog.dismiss();
        }
    };

    /**
     * Checks the storage-write and camera permissions and covers all four combinations. Missing
     * permissions are requested on M and later, with isOpenCamera marking that a photo is pending,
     * and below M a toast is shown. The camera opens directly only when both are already granted,
     * and only that path passes isExternalStorage on.
     */
    private void checkSelfPermissionAndOpenCamera(Activity activity, boolean isExternalStorage) {
        boolean isWriteExternalPermissionOpen = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ? true : false;
        boolean isOpenCameraPermissionOpen = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ? true : false;
        if (!isWriteExternalPermissionOpen && isOpenCameraPermissionOpen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isOpenCamera = true;
                this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REG_CAMERA_OR_WRITE_EXTERNAL_PERMISSION_USER_CODE);
            } else {
                Toast.makeText(this, "请允许写外部存储器", Toast.LENGTH_SHORT).show();
            }
        } else if (isWriteExternalPermissionOpen && !isOpenCameraPermissionOpen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isOpenCamera = true;
                this.requestPermissions(new String[]{Manifest.permission.CAMERA}, REG_CAMERA_OR_WRITE_EXTERNAL_PERMISSION_USER_CODE);
            } else {
                Toast.makeText(this, "请开允许程序访问摄像头进行拍照", Toast.LENGTH_SHORT).show();
            }
        } else if (!isWriteExternalPermissionOpen && !isOpenCameraPermissionOpen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                isOpenCamera = true;
                this.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, REG_CAMERA_OR_WRITE_EXTERNAL_PERMISSION_USER_CODE);
            } else {
                Toast.makeText(this, "请允许写外部存储器和允许程序访问摄像头进行拍照", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Clears a flag possibly left from an earlier request so a stray permission result
            // does not reopen the camera.
            isOpenCamera = false;
            openCamera(activity, isExternalStorage);
        }
    }

    /**
     * Names the file after the current time to the second and builds the output URI. It then
     * starts the camera for REQUEST_CAMERA_CODE; the photo's path is recovered later from
     * imageFile.
     */
    public void openCamera(Activity activity, boolean isExternalStorage) {
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            Intent TakePhotoIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            // Without external storage nothing is launched and no message is shown.
            if (FileUtil.hasSdcard()) {
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                String currentTimes = dateformat.format(new Date());
                if (isExternalStorage) {
                    imageFile = new File(Environment.getExternalStorageDirectory(), currentTimes + ".jpg");
                    if (sdkVersion < Build.VERSION_CODES.N) {
                        imageUri = Uri.fromFile(imageFile);
                    } else {
                        // From N on, a MediaStore row whose DATA column holds the target path is
                        // inserted, and the returned content URI is what the camera writes
                        // through.
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                        imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                    }
                } else {
                    File file = FileUtil.createDir("Camera");
                    imageFile = new File(file, currentTimes + ".jpg");
                    if (sdkVersion < Build.VERSION_CODES.N) {
                        imageUri = Uri.fromFile(imageFile);
                    } else {
                        // The authority is the package name plus ".fileprovider" and has to match
                        // the FileProvider declared for the app, or getUriForFile throws.
                        imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageFile);
                    }
                }
                TakePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(TakePhotoIntent, REQUEST_CAMERA_CODE);
            }
        } catch (Exception e) {
            // Any failure while building the file, URI or intent is only logged, and the camera is
            // not started.
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Chooses the icon in priority order: a MediaStore micro thumbnail when id is positive, else
     * the file at a non-empty path, else a built-in picture for the device type. The type picture
     * is also used when the first two give no bitmap.
     */
    private void setDevIcon(long id, int devType, String path) {
        Bitmap bitmap = null;
        if (id > 0)
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        else if (path != null && path.length() > 0)
            bitmap = BitmapFactory.decodeFile(path);

        if (bitmap != null)
            image_devIcon.setImageBitmap(bitmap);
        else {
            // Types 0, 1, 2, 100 and 101 each have a picture; any other value gets the empty
            // placeholder.
            if (devType == 0) {
                image_devIcon.setImageResource(R.mipmap.voice_ceiling_lamp_000);
            } else if (devType == 1) {
                image_devIcon.setImageResource(R.mipmap.voice_ceiling_lamp_001);
            } else if (devType == 2) {
                image_devIcon.setImageResource(R.mipmap.voice_ceiling_lamp_002);
            } else if (devType == 100) {
                image_devIcon.setImageResource(R.mipmap.voice_ceiling_lamp_100);
            } else if (devType == 101) {
                image_devIcon.setImageResource(R.mipmap.voice_ceiling_lamp_101);
            } else {
                image_devIcon.setImageResource(R.mipmap.empty_1);
            }
        }
    }

    /**
     * The first decode reads only the size, then a whole-number sample size is derived from it.
     * Example: a 1920x1080 image gives 1920/480 = 4 and decodes at 480x270. A 1080x1920 image
     * gives 1920/800 = 2.4, truncated to 2, and decodes at 540x960. A square image matches neither
     * branch and is decoded unscaled.
     */
    public Bitmap getBitmapFromPath(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(filePath, options);
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        // The size stays -1 when the file cannot be decoded, and the method then returns null.
        if (imgWidth != -1 && imgHeight != -1) {
            int be = 1;              //be=1表示不缩放
            if (imgWidth > imgHeight && imgWidth > 480) {   //如果宽度大的话根据宽度固定大小缩放
                be = (int) (imgWidth / 480f);
            } else if (imgWidth < imgHeight && imgHeight > 800) { //如果高度高的话根据高度固定大小缩放
                be = (int) (imgHeight / 800f);
            }

            if (be <= 0) {
                be = 1;
            }
            // A fresh Options object is needed so inJustDecodeBounds is false and the second
            // decode produces pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = be;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return compressImage(BitmapFactory.decodeFile(filePath, options));
        }

        return null;
    }

    /**
     * Encodes the bitmap as JPEG and, while the bytes exceed 100 KB, re-encodes at the current
     * quality before lowering it by 10. The retries therefore run at 100, 90, ... 10 and then stop
     * even if still too large. The bytes are decoded back, so the result keeps its dimensions and
     * carries only the JPEG quality loss.
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
        int options = 100;    //不压缩质量
        while (byteStream.toByteArray().length / 1024 > 100) {
            byteStream.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, byteStream);
            options -= 10;       //每次质量减10%
            if (options <= 0) {
                break;
            }
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(byteStream.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    private void initTheme(){
        // setTheme has to run before setContentView so the layout is inflated with the chosen
        // theme. Theme ID 0 and 1 pick their themes, and every other value falls to the dark
        // theme.
        if(KonshineApplication.getThemeID() == 0){
            setTheme(R.style.AppTheme);
        }else if(KonshineApplication.getThemeID() == 1){
            setTheme(R.style.SkyBlueTheme);
        } else {
            setTheme(R.style.DarkTheme);
        }

        StatusBarUtil.setNoTitle(this);
        setContentView(R.layout.activity_device_info);
        imgReturn = findViewById(R.id.imgReturn);
        image_devIcon = findViewById(R.id.image_devIcon);
        TextTitle = findViewById(R.id.TextTitle);
        text_devName = findViewById(R.id.text_devName);
        text_position = findViewById(R.id.text_position);

        text_dev_addr = findViewById(R.id.text_dev_addr);

        linear_icon = findViewById(R.id.linear_icon);
        linear_name = findViewById(R.id.linear_name);
        linear_position = findViewById(R.id.linear_position);
        btn_remove = findViewById(R.id.btn_remove);

        LinearLayout linearTitle = findViewById(R.id.linearDevInfoTitle);
        ImageView imgDividingLine = findViewById(R.id.ingDividingLine);
        LinearLayout linearAddr = findViewById(R.id.linear_addr);


        // Each of the three branches assigns all five of these, so the shared code after them can
        // use them.
        int labelColor, valueColor, dividingLineDrawable;
        PorterDuffColorFilter porterDuffColorFilter;
        ColorStateList blackstatelist;
        if(KonshineApplication.getThemeID() == 0){
            //状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
            }

            //顶栏背景颜色
            ViewGroup linearLayout = (ViewGroup) linearTitle.getParent();
            linearLayout.setBackgroundResource(R.color.pale);
            linearTitle.setBackgroundResource(R.color.colorPrimary);

            //图像背景颜色
            image_devIcon.setBackgroundResource(R.color.colorAccent_1);

            //分隔栏颜色
            imgDividingLine.setBackgroundResource(R.color.colorPrimary);

            //分组背景
            linear_icon.setBackgroundResource(R.drawable.list_white_style);
            linear_name.setBackgroundResource(R.drawable.list_white_style);
            linear_position.setBackgroundResource(R.drawable.list_white_style);
            linearAddr.setBackgroundResource(R.color.colorAccent_1);

            //标签文字颜色，设置控件颜色
            labelColor = getResources().getColor(R.color.gray);
            porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);

            //值颜色
            valueColor = getResources().getColor(android.R.color.black);

            //删除按钮
            btn_remove.setBackgroundResource(R.drawable.orange_button_style);
            blackstatelist = getResources().getColorStateList(R.color.button_textcolor_1_style);

            dividingLineDrawable = R.drawable.gradient_horizontal_style;
        }else if(KonshineApplication.getThemeID() == 1){
            //状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimarySkyBlue));
            }

            //顶栏背景颜色
            ViewGroup linearLayout = (ViewGroup) linearTitle.getParent();
            linearLayout.setBackgroundResource(R.color.pale);
            linearTitle.setBackgroundResource(R.color.colorPrimarySkyBlue);

            //图像背景颜色
            image_devIcon.setBackgroundResource(R.color.colorAccent_1);

            //分隔栏颜色
            imgDividingLine.setBackgroundResource(R.color.skyblue);

            //分组背景
            linear_icon.setBackgroundResource(R.drawable.sky_blue_list_white_style);
            linear_name.setBackgroundResource(R.drawable.sky_blue_list_white_style);
            linear_position.setBackgroundResource(R.drawable.sky_blue_list_white_style);
            linearAddr.setBackgroundResource(R.color.colorAccent_1);

            //标签文字颜色，设置控件颜色
            labelColor = getResources().getColor(R.color.gray);
            porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_IN);

            //值颜色
            valueColor = getResources().getColor(android.R.color.black);

            //删除按钮
            btn_remove.setBackgroundResource(R.drawable.sky_blue_rectangle_button_style);
            blackstatelist = getResources().getColorStateList(R.color.button_textcolor_1_style);

            dividingLineDrawable = R.drawable.sky_blue_gradient_horizontal_style;
        }else{
            //状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
            }

            //顶栏背景颜色
            ViewGroup linearLayout = (ViewGroup) linearTitle.getParent();
            linearLayout.setBackgroundResource(R.color.color_Dark);
            linearTitle.setBackgroundResource(R.color.colorPrimaryDark);

            //图像背景颜色
            image_devIcon.setBackgroundResource(R.color.colorDark);

            //分隔栏颜色
            imgDividingLine.setBackgroundResource(R.color.pale);

            //分组背景
            linear_icon.setBackgroundResource(R.drawable.dark_list_white_style);
            linear_name.setBackgroundResource(R.drawable.dark_list_white_style);
            linear_position.setBackgroundResource(R.drawable.dark_list_white_style);
            linearAddr.setBackgroundResource(R.color.colorDark);

            //标签文字颜色，设置控件颜色
            labelColor = getResources().getColor(R.color.pale_1);
            porterDuffColorFilter = new PorterDuffColorFilter(getResources().getColor(R.color.pale), PorterDuff.Mode.SRC_IN);

            //值颜色
            valueColor = getResources().getColor(R.color.colorAccent_1);

            //删除按钮
            btn_remove.setBackgroundResource(R.drawable.dark_rectangle_button_style);
            blackstatelist = getResources().getColorStateList(R.color.dark_button_textcolor_style);

            dividingLineDrawable = R.drawable.dark_gradient_horizontal_style;
        }

        // After the branch, the chosen colours are applied in one place: label texts, the
        // forward-arrow tints, the four divider lines, the value texts and the remove button's
        // text colours.
        TextView tv = findViewById(R.id.textIconPath);
        tv.setTextColor(labelColor);

        TextView tv1 = findViewById(R.id.textDevLable);
        tv1.setTextColor(labelColor);

        TextView tv2 = findViewById(R.id.textPositionLable);
        tv2.setTextColor(labelColor);

        TextView tv3 = findViewById(R.id.textAddrLable);
        tv3.setTextColor(labelColor);

        ImageView img = findViewById(R.id.imgIconForward);
        img.setColorFilter(porterDuffColorFilter);

        ImageView img1 = findViewById(R.id.imgDevNameForward);
        img1.setColorFilter(porterDuffColorFilter);

        ImageView img2 = findViewById(R.id.imgPositionForward);
        img2.setColorFilter(porterDuffColorFilter);

        View line = findViewById(R.id.imgDividingLine_1);
        line.setBackgroundResource(dividingLineDrawable);
        line = findViewById(R.id.imgDividingLine_2);
        line.setBackgroundResource(dividingLineDrawable);
        line = findViewById(R.id.imgDividingLine_3);
        line.setBackgroundResource(dividingLineDrawable);
        line = findViewById(R.id.imgDividingLine_4);
        line.setBackgroundResource(dividingLineDrawable);

        //值颜色
        text_devName.setTextColor(valueColor);
        text_position.setTextColor(valueColor);
        text_dev_addr.setTextColor(valueColor);

        // A color state list rather than a single colour, so the button's text can differ between
        // its pressed and normal states.
        btn_remove.setTextColor(blackstatelist);
    }
}
