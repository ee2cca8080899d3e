/*
 * Lets the user pick one image from the device's external MediaStore, either from all images or
 * from one bucket (album), and returns its id and file path to the caller. Loading starts once
 * storage permission is granted: getAlbumNames builds the album list for a bottom dialog, and
 * getImage opens a cursor whose rows the runnable turns into FileImage items one at a time.
 * imageList is the same list the ImageAdapter shows, so each append followed by
 * notifyDataSetChanged grows the grid. Choosing an album reloads the grid, tapping an image or the
 * preview button opens ImagePreviewActivity, and submitting finishes with RESULT_OK.
 */
package com.ixreno.konshine.browse;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.AlbumAdapter;
import com.ixreno.konshine.adapter.ImageAdapter;
import com.ixreno.konshine.util.ActivityUtil;
import com.ixreno.konshine.util.BasicsUtil;
import com.ixreno.konshine.util.StatusBarUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own click listener for the toolbar views, its own selection listener for the
 * ImageAdapter and its own item-click listener for grid taps.
 */
public class BrowseImageActivity extends BaseActivity implements View.OnClickListener, ImageAdapter.OnItemSelectListener,
        AdapterView.OnItemClickListener {
    /**
     * Used both as the request code for ImagePreviewActivity and as the result code that activity
     * must return for its data to be passed on.
     */
    private static final int REQUEST_CAMERA_CODE = 1011;
    private Button but_Image_preview;
    private FrameLayout frame_wait;
    private GridView grid_image;
    private ImageAdapter imageAdapter;
    private AlbumAdapter albumAdapter;
    private ImageView image_return;
    private ImageView image_drop;
    private ImageView img_submit;
    private TextView text_imageTitle;
    private TextView text_displaySize;
    private Dialog albumDialog;

    private Switch switch_original;
    /**
     * Passed by reference to the ImageAdapter, so only the runnable appends to it and only
     * cleanlist empties it, each followed by notifyDataSetChanged.
     */
    private ArrayList<FileImage> imageList = new ArrayList<FileImage>();
    /**
     * Shared between getImage, which opens it and moves it to the first row, and the runnable,
     * which reads the current row, advances it and closes it after the last row.
     */
    private Cursor cursorImage = null;
    /**
     * Index 0 is the "all images" entry and the rest follow in query order; the dialog's item
     * positions index straight into this list.
     */
    private List<Album> albumList = null;
    /**
     * Created with the activity, so the runnable it schedules runs on the activity's thread, where
     * touching views and the adapter is allowed.
     */
    Handler mHandler = new Handler();

    /**
     * Grid position of the image ticked through OnItemSelect, or -1 when none; only the preview
     * button reads it.
     */
    private int selectPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first: it calls setContentView and assigns every view field that the following
        // lines use.
        initTheme();
        // Submit and preview stay disabled until OnItemSelect reports a selection.
        img_submit.setEnabled(false);
        but_Image_preview.setEnabled(false);

        image_return.setOnClickListener(this);
        image_drop.setOnClickListener(this);
        img_submit.setOnClickListener(this);
        text_imageTitle.setOnClickListener(this);
        switch_original.setOnClickListener(this);
        but_Image_preview.setOnClickListener(this);

        imageAdapter = new ImageAdapter(this, imageList);
        imageAdapter.setOnItemSelectListener(this);
        grid_image.setAdapter(imageAdapter);
        imageAdapter.setOnItemClickListener(this);

        // From Android 6.0 storage access is asked for at runtime; loading waits for
        // onRequestPermissionsResult, and before 6.0 it starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0x1);
            } else {
                albumList = getAlbumNames();
                getImage(null);
            }
        } else {
            albumList = getAlbumNames();
            getImage(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the grant is refused, nothing is loaded and the grid stays empty.
        if (requestCode == 0x1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   //权限通过
                albumList = getAlbumNames();
                getImage(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The preview activity can return a picked image itself; its data is forwarded unchanged
        // with the same code and this activity closes too.
        if (requestCode == REQUEST_CAMERA_CODE && resultCode==REQUEST_CAMERA_CODE) {
            setResult(REQUEST_CAMERA_CODE, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_return) { //返回
            finish();
        } else if (v.getId() == R.id.image_drop || v.getId() == R.id.text_imageTitle) { //选取目录
            // Built once from the albumList of that moment and reused on every later opening.
            if (albumAdapter == null)
                albumAdapter = new AlbumAdapter(this, albumList);

            showAlbumDialog();
        } else if (v.getId() == R.id.img_submit) { //选择图片完毕后提交
            // getSelectPosition() of -1 means no image is ticked, so the tap does nothing.
            if (imageAdapter != null && imageAdapter.getSelectPosition() > -1) {
                Intent intent = getIntent();
                FileImage fileImage = imageAdapter.getSelectItem();
                // The result goes back on the Intent that started this activity, as the extras
                // "imageId" and "imagePath".
                intent.putExtra("imageId", fileImage.getImageId());
                intent.putExtra("imagePath", fileImage.getPath());
                setResult(Activity.RESULT_OK, intent);

                finish();
            }
        } else if (v.getId() == R.id.switch_original) {
            setDisplaysize();
        } else if (v.getId() == R.id.but_Image_preview) { //大图预览
            // Preview opens only the ticked image's album, with ALBUM_ALL false, unlike a plain
            // grid tap.
            if (selectPosition >= 0) {
                Bundle bundle = new Bundle();
                bundle.putLong("IMAGE_ID", imageList.get(selectPosition).getImageId());
                bundle.putString("ALBUM_NAME", imageList.get(selectPosition).getAlbumName());
                bundle.putBoolean("ALBUM_ALL", false);
                ActivityUtil.startActivity(this, ImagePreviewActivity.class, REQUEST_CAMERA_CODE, bundle);
            }
        }
    }

    @Override
    public void OnItemSelect(View view, int position, boolean isSelet) {
        img_submit.setEnabled(isSelet);
        but_Image_preview.setEnabled(isSelet);
        // Deselecting resets the position to -1, so the preview button can't act on a stale index.
        selectPosition = isSelet ? position : -1;
        setDisplaysize();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap cancels the tick-based selection before the preview opens.
        selectPosition = -1;
        Bundle bundle = new Bundle();
        bundle.putLong("IMAGE_ID", imageList.get(position).getImageId());
        String curAlbumName = text_imageTitle.getText().toString();
        if (curAlbumName != null) {
            // When the title shows the localized "all images" label (compared ignoring case),
            // ALBUM_NAME is null; otherwise it carries the shown album name.
            if (curAlbumName.toLowerCase().equals(getResources().getString(R.string.label_all_image).toLowerCase()))
                bundle.putString("ALBUM_NAME", null);
            else
                bundle.putString("ALBUM_NAME", curAlbumName);
        } else
            bundle.putString("ALBUM_NAME", null);

        bundle.putBoolean("ALBUM_ALL", true);
        ActivityUtil.startActivity(BrowseImageActivity.this, ImagePreviewActivity.class, REQUEST_CAMERA_CODE, bundle);
    }

    /**
     * Returns null when the query gives no cursor; otherwise an "all images" entry at index 0,
     * then one Album per bucket name, merged ignoring case, with that bucket's image count.
     */
    private List<Album> getAlbumNames() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor mCursor = getContentResolver().query(mImageUri, columns,
                null, null, null);

        List<Album> albumNames = null;
        if (mCursor != null) {
            albumNames = new ArrayList<>();
            while (mCursor.moveToNext()) {
                String albumNameTemp = mCursor.getString(mCursor
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // Some stored images have no bucket name; they are gathered under an empty name.
                if (albumNameTemp == null)
                    albumNameTemp = "";
                // The first row of a new bucket supplies its cover thumbnail and content URI;
                // later rows of that bucket only raise its count.
                int albumIndex = AlbumNameIndexOf(albumNames, albumNameTemp);
                if (albumIndex < 0) {
                    long _id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                    Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), _id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                    Uri photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id);

                    Album album = new Album(albumNameTemp);
                    album.setAlbumCover(b);
                    album.setAlbumCoverUri(photoUri);
                    album.setImageCount(1);
                    albumNames.add(album);
                    Log.e("相册", albumNameTemp);
                } else
                    albumNames.get(albumIndex)
                            .setImageCount(albumNames.get(albumIndex).getImageCount() + 1);
            }

            // Added even when there are no images, then with a count of 0 and no cover.
            Album album = new Album(getResources().getString(R.string.label_all_image));
            Uri photoUri;
            Bitmap b;

            // random image as cover of the "all images" album
            if (mCursor.getCount() > 0) {
                double dMax = mCursor.getCount(), dMin = 1;
                mCursor.moveToFirst();
                // Gives an offset from 0 to count-1 from the first row; with 5 rows and
                // Math.random() = 0.7, 0.7*5+1 = 4.5 truncates to 4, so the cursor moves 3 rows to
                // the fourth image.
                mCursor.move((int) (((Math.random() * ((dMax - dMin) + 1)) + dMin)) - 1);
                long _id = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media._ID));
                b = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), _id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                photoUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id);

                album.setAlbumCover(b);
                album.setAlbumCoverUri(photoUri);
            }
            // Every row of the unfiltered query is counted, so this equals the sum of the bucket
            // counts.
            album.setImageCount(mCursor.getCount());
            albumNames.add(0, album);

            mCursor.close();
        }

        return albumNames;
    }

    /**
     * A null or empty name queries every image, any other name only rows whose BUCKET_DISPLAY_NAME
     * matches it exactly; the query and the restart of loading are posted to the main looper.
     */
    private void getImage(final String albumName1) {
        Handler mainHandler = new Handler(this.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if (albumName1 != null && albumName1.length() > 0)
                    cursorImage = getContentResolver().query(mImageUri, null,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?", new String[]{albumName1}, null);
                else
                    cursorImage = getContentResolver().query(mImageUri, null, null, null, null);

                if (cursorImage != null) {
                    boolean hasImage = cursorImage.moveToFirst();
                    // Drops any pending step of an earlier load before the list is cleared, so
                    // rows from the old cursor are not appended to the new album.
                    mHandler.removeCallbacks(runnable);
                    cleanlist();
                    // moveToFirst already placed the cursor on row one, which the runnable
                    // requires; an empty result only closes the cursor and leaves the list empty.
                    if (hasImage) {
                        frame_wait.setVisibility(View.VISIBLE);
                        // The wait overlay stays visible until the runnable reaches the last row.
                        mHandler.postDelayed(runnable, 1);
                    } else
                        cursorImage.close();
                }
            }
        });
    }

    /**
     * Empties the shared list in place so the adapter keeps the same instance, then sets the
     * adapter on the grid again.
     */
    private void cleanlist() {
        int icount = imageList.size();
        if (icount > 0) {
            System.out.println(icount);
            imageList.removeAll(imageList);
            imageAdapter.notifyDataSetChanged();
            grid_image.setAdapter(imageAdapter);
        }
    }

    private String dateToString(Date time, String formatType) {
        SimpleDateFormat sf = new SimpleDateFormat(formatType);
        return sf.format(time);
    }

    private Date stringToDate(String time, String formatType) {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Formats the milliseconds to text at seconds precision and parses it back, so any
     * milliseconds are dropped; a failed parse gives null.
     */
    private Date longToDate(long currentTime, String formatType) {
        Date dateOld = new Date(currentTime);
        String sDate = dateToString(dateOld, formatType);
        Date date = stringToDate(sDate, formatType);
        return date;
    }

    /**
     * Handles one cursor row per run, turning it into a FileImage, and reposts itself 20 ms later
     * while rows remain, so a large album fills the grid gradually without one long block.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            String displayName = cursorImage.getString(cursorImage
                    .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
            String dataPath = cursorImage.getString(cursorImage
                    .getColumnIndex(MediaStore.Images.Media.DATA));

            // MediaStore DATE_ADDED and DATE_MODIFIED are in seconds, and longToDate takes
            // milliseconds, so both are multiplied by 1000.
            long simpleDateAdded = cursorImage.getLong(cursorImage
                    .getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000;
            long simpleDatemodified = cursorImage.getLong(cursorImage
                    .getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000;
            // SIZE is in bytes, so dividing by 1024f stores kilobytes; 3,145,728 bytes gives
            // 3072.0.
            float size = cursorImage.getInt(cursorImage
                    .getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024f;// B
            // ---kb
            String mimeType = cursorImage.getString(cursorImage
                    .getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
            String description = cursorImage.getString(cursorImage
                    .getColumnIndex(MediaStore.Images.Media.DESCRIPTION));
            String title = cursorImage.getString(cursorImage
                    .getColumnIndex(MediaStore.Images.Media.TITLE));
            int width = cursorImage.getInt(cursorImage
                    .getColumnIndex(MediaStore.Images.Media.WIDTH));
            int height = cursorImage.getInt(cursorImage
                    .getColumnIndex(MediaStore.Images.Media.HEIGHT));
            String album = cursorImage.getString(cursorImage
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));

            // Both times pass through longToDate with the same pattern, so they keep whole-second
            // precision.
            Date addTime = longToDate(simpleDateAdded,
                    "yyyy-MM-dd HH:mm:ss");
            Date ModifyTime = longToDate(simpleDatemodified,
                    "yyyy-MM-dd HH:mm:ss");

            long _id = cursorImage.getLong(cursorImage
                    .getColumnIndex(MediaStore.Images.Media._ID));
            Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(
                    getContentResolver(),
                    _id,
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
            Uri photoUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id);

            FileImage fileImage = new FileImage(photoUri, displayName);
            fileImage.setImageId(_id);
            fileImage.setAlbumName(album);
            fileImage.setPath(dataPath);
            fileImage.setSize(size);
            fileImage.setDescribe(description);
            fileImage.setImageType(mimeType);
            fileImage.setImageWidth(width);
            fileImage.setImageHeight(height);
            fileImage.setCreationTime(addTime);
            fileImage.setModificationTime(ModifyTime);
            fileImage.setThumbnailsBitmap(b);
            // Appending and then notifying lets the grid show each image as soon as its row is
            // read.
            imageList.add(fileImage);

            imageAdapter.notifyDataSetChanged();

            // After the last row the cursor is closed and the wait overlay hidden; no further step
            // is posted.
            if (cursorImage.moveToNext())
                mHandler.postDelayed(this, 20);
            else {
                cursorImage.close();
                frame_wait.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The dialog is built on first use and reused; while it is shown the drop arrow points up, and
     * dismissing it turns the arrow back.
     */
    private void showAlbumDialog() {
        if (albumDialog == null) {
            albumDialog = new Dialog(this, R.style.dialog_bottom_full);
            albumDialog.setCanceledOnTouchOutside(true); // 点击外边区域，取消弹出框，默认值为true。
            albumDialog.setCancelable(true);  //能否取消，默认值为true。
            Window window = albumDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.share_animation); //进出动画
            View view = View.inflate(this, R.layout.album_list_view, null);
            ListView listView = view.findViewById(R.id.album_listview);

            // Theme 0, theme 1 and any other value each get their own status bar colour, list
            // background and divider.
            if (KonshineApplication.getThemeID() == 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
                listView.setBackgroundResource(R.color.colorAccent_1);
                listView.setDivider(getResources().getDrawable(R.drawable.gradient_horizontal_style));
            } else if (KonshineApplication.getThemeID() == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimarySkyBlue));
                listView.setBackgroundResource(R.color.colorAccent_1);
                listView.setDivider(getResources().getDrawable(R.drawable.sky_blue_gradient_horizontal_style));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimaryDark));
                listView.setBackgroundResource(R.color.color_Dark);
                listView.setDivider(getResources().getDrawable(R.drawable.dark_gradient_horizontal_style));
            }
            listView.setDividerHeight(1);// 设置分隔线的高度
            listView.setAdapter(albumAdapter);
            window.setContentView(view);
            //设置对话框的宽度和高度，直接在代码中设置
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) (BasicsUtil.getDisplaySize(this).y / 1.2f));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Positions match albumList because the adapter was built from that list.
                    String curAlbumName = albumList.get(position).getAlbumName();
                    text_imageTitle.setText(curAlbumName);
                    // Choosing the "all images" entry (compared ignoring case) reloads without a
                    // filter; any other name filters by bucket.
                    if (curAlbumName.toLowerCase().equals(getResources().getString(R.string.label_all_image).toLowerCase()))
                        getImage(null);
                    else
                        getImage(curAlbumName);
                    albumDialog.dismiss();
                }
            });

            // Fires on every dismissal, whether from an item choice, a touch outside or the back
            // key.
            albumDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    image_drop.setImageResource(R.drawable.ic_expand_more_black_24dp);
                }
            });
        }
        image_drop.setImageResource(R.drawable.ic_expand_less_black_24dp);
        albumDialog.show();
    }

    private int AlbumNameIndexOf(List<Album> albs, String albumName) {
        if (albs != null) {
            for (int i = 0; i < albs.size(); i++) {
                if (albs.get(i).getAlbumName().toLowerCase().equals(albumName.toLowerCase()))
                    return i;
            }
        }
        return -1;
    }

    /**
     * With "original" switched on and an image ticked, the label gets the file size in the largest
     * fitting unit, rounded to at most two decimals; otherwise it shows the plain label.
     */
    private void setDisplaysize() {
        String sLabel = getString(R.string.label_original);
        if (imageList != null) {
            if (imageAdapter.getSelectPosition() > -1) {
                // The size is in kilobytes, so the first branch is KB and each later one divides
                // by a further 1024.
                float fDisplaysize = imageAdapter.getSelectItem().getSize();
                DecimalFormat df = new DecimalFormat("0.##");
                String value = "";
                if (fDisplaysize < 1024) //KB
                {
                    value = df.format(fDisplaysize);
                    value = "(" + value + "KB)";
                } else if (fDisplaysize < 1024 * 1024) //MB
                {
                    // For 1536 KB this formats 1536/1024 = 1.5 and the label ends in "(1.5MB)".
                    value = df.format(fDisplaysize / 1024);
                    value = "(" + value + "MB)";
                } else if (fDisplaysize < 1024 * 1024 * 1024) //GB
                {
                    value = df.format(fDisplaysize / (1024 * 1024));
                    value = "(" + value + "GB)";
                } else //TB
                {
                    value = df.format(fDisplaysize / (1024 * 1024 * 1024));
                    value = "(" + value + "TB)";
                }
                // When the switch is off, the size is left out even though it was computed.
                text_displaySize.setText(switch_original.isChecked() ? sLabel + value : sLabel);
            } else
                text_displaySize.setText(sLabel);
        } else
            text_displaySize.setText(sLabel);
    }


    /**
     * Sets the theme before setContentView so the layout is inflated with it, then looks up every
     * view the activity uses and colours them by theme id.
     */
    private void initTheme() {
        // Theme id 0 uses AppTheme and every other id uses DarkTheme, though the backgrounds below
        // still tell theme 1 apart.
        setTheme(KonshineApplication.getThemeID() == 0 ? R.style.AppTheme : R.style.DarkTheme);
        StatusBarUtil.setNoTitle(BrowseImageActivity.this);
        setContentView(R.layout.activity_browse_image);
        frame_wait = findViewById(R.id.frame_wait);
        image_return = findViewById(R.id.image_return);
        image_drop = findViewById(R.id.image_drop);
        img_submit = findViewById(R.id.img_submit);
        text_imageTitle = findViewById(R.id.text_imageTitle);
        text_displaySize = findViewById(R.id.text_displaySize);
        switch_original = findViewById(R.id.switch_original);
        but_Image_preview = findViewById(R.id.but_Image_preview);
        grid_image = findViewById(R.id.grid_image);
        LinearLayout linear_title = findViewById(R.id.linear_top_title);
        LinearLayout linear_tool = findViewById(R.id.linear_bottom_tool);

        // The custom switch thumb and track drawables are only set from Android 4.1 on.
        if (KonshineApplication.getThemeID() == 0) {
            linear_title.setBackgroundResource(R.color.colorPrimary);
            linear_tool.setBackgroundResource(R.color.colorPrimary);
            grid_image.setBackgroundResource(R.color.pale);
            frame_wait.setBackgroundResource(R.color.black_translucent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                switch_original.setThumbResource(R.drawable.switch_custom_thumb_selector);
                switch_original.setTrackResource(R.drawable.switch_custom_track_selector);
            }
        } else if (KonshineApplication.getThemeID() == 1) {
            linear_title.setBackgroundResource(R.color.colorPrimarySkyBlue);
            linear_tool.setBackgroundResource(R.color.skyblue);
            grid_image.setBackgroundResource(R.color.pale);
            frame_wait.setBackgroundResource(R.color.black_translucent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                switch_original.setThumbResource(R.drawable.sky_blue_switch_custom_thumb_selector);
                switch_original.setTrackResource(R.drawable.sky_blue_switch_custom_track_selector);
            }
        } else {
            linear_title.setBackgroundResource(R.color.colorPrimaryDark);
            linear_tool.setBackgroundResource(R.color.colorPrimaryDark);
            grid_image.setBackgroundResource(R.color.color_Dark);
            frame_wait.setBackgroundResource(R.color.control_tabs_back);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                switch_original.setThumbResource(R.drawable.dark_switch_custom_thumb_selector);
                switch_original.setTrackResource(R.drawable.dark_switch_custom_track_selector);
            }
        }
    }
}
