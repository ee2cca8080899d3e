/*
 * Shows MediaStore images in a swipeable pager so the user can preview them, tick the one on
 * screen and send its id and path back to the caller. onCreate calls initTheme to apply the theme
 * and bind the views, then reads the image id, album name and all-album flag from the extras. It
 * loads images either at once or after the storage permission is granted. loadImageInfo queries
 * MediaStore into a list of ImagePreview items, which loadImage hands to ImagePreviewPagerAdapter
 * before jumping to the requested image. When paging settles, the title counter and size label are
 * refreshed and a delayed runnable asks the adapter to show the current page's original image.
 */
package com.ixreno.konshine.browse;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixreno.KonshineApplication;
import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.ImagePreviewPagerAdapter;
import com.ixreno.konshine.util.StatusBarUtil;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Listens to its own views, pager and switch, so every UI event arrives here; each listener is
 * registered only after initTheme has bound the views.
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Id from the IMAGE_ID extra; getLong yields 0 when it is absent, and loadImage looks this id
     * up to choose the starting page.
     */
    long imageId;
    String albumName;
    /**
     * Stays null until loadImageInfo reads at least one row, so null is the sign that nothing was
     * loaded, and callers test for null rather than emptiness.
     */
    ArrayList<ImagePreview> arrayList;
    ImagePreviewPagerAdapter previewPagerAdapter;
    /**
     * Start page found for imageId; assigned only in loadImage.
     */
    private int currentPosition;
    /**
     * Runs the delayed original-image runnable; a no-argument Handler binds to the looper of the
     * thread that constructs the activity.
     */
    private Handler mHandler = new Handler();
    /**
     * True opens a whole album, or every image when no album name is given; false loads only the
     * image with imageId.
     */
    boolean isAlbumAll;

    TextView TextTitle, text_display_size;
    ImageView imgReturn, image_check;
    ViewPager image_pager;
    Button but_Image_submit;
    Switch switch_original;

    /**
     * Sent back as the result code of setResult, not used as a request code.
     */
    private static final int REQUEST_CAMERA_CODE = 1011;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it sets the theme before setContentView and binds every view field used
        // below.
        initTheme();

        Bundle data = getIntent().getExtras();
        imageId = data.getLong("IMAGE_ID");
        albumName = data.getString("ALBUM_NAME");
        isAlbumAll = data.getBoolean("ALBUM_ALL");
        // Preselects the check and enables submit when one specific image is opened.
        if (imageId != 0 && isAlbumAll == false) {
            setViewState(true);
        }

        imgReturn.setOnClickListener(this);
        image_check.setOnClickListener(this);
        but_Image_submit.setOnClickListener(this);
        switch_original.setOnCheckedChangeListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测是否有写SD卡权限
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is the one onRequestPermissionsResult checks; until the grant
                // arrives no images are loaded.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                loadImage();
            }
        } else {
            loadImage();
        }
    }

    //权限请求结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A denial does nothing, so arrayList stays null and the pager never gets an adapter
            // or a page listener.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImage();
            }
        }
    }

    public void onClick(View v) {
        if (v.getId() == R.id.imgReturn) {
            finish();
        } else if (v.getId() == R.id.image_check) {
            // Toggles the selection; setViewState keeps the tick icon and the submit button in
            // step with it.
            setViewState(!image_check.isSelected());
        } else if (v.getId() == R.id.but_Image_submit) {
            // Without a selection, or when no image was loaded (storage permission denied), the
            // activity finishes without calling setResult, so the caller gets its default result.
            if (image_check.isSelected() && arrayList != null) {
                // The launching intent is reused, so its original extras travel back together with
                // imageId and imagePath.
                Intent intent = getIntent();
                // Returns the page currently visible, which may differ from the one named by
                // IMAGE_ID.
                ImagePreview itemObj = this.previewPagerAdapter.getItem(image_pager.getCurrentItem());
                intent.putExtra("imageId", itemObj.getImageInfo().getImageId());
                intent.putExtra("imagePath", itemObj.getImageInfo().getPath());
                setResult(REQUEST_CAMERA_CODE, intent);
            }
            finish();
        }
    }

    Runnable runnable = new Runnable() {

        @Override

        public void run() {
            // Reads the current item when the delay ends, not when the runnable was posted, so it
            // targets the page the user settled on.
            previewPagerAdapter.setDisplayOriginal(image_pager.getCurrentItem());
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        Log.e("onPageScrolled", "位置:" + position + " 位置偏移:" + positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
        Log.e("onPageSelected", "位置:" + position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only the idle state means a swipe has settled; on idle the zero-based item becomes a
        // one-based counter, so the third of ten images reads 3/10.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            //设置图片显示标题
            TextTitle.setText((image_pager.getCurrentItem() + 1) + "/" + arrayList.size());
            //预览图片显示原图
            mHandler.removeCallbacks(runnable);
            // Cancels any pending original-image request first, so a burst of swipes leaves one
            // callback, fired 500 ms after the last settle.
            mHandler.postDelayed(runnable, 500);
            setDisplaysize();
        }
        Log.e("onPageScrollStateChanged", "状态:" + state);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any toggle just redraws the size label; setDisplaysize reads the switch state itself.
        setDisplaysize();
    }

    private void loadImageInfo() {
        Cursor localCursor = null;
        Uri mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Four queries are possible: a whole named album, every image, one image by id within a
        // named album, or one image by id alone; a null or empty album name drops the bucket
        // filter.
        if (isAlbumAll) {
            //所有相册
            if (albumName != null && albumName.length() > 0) {
                localCursor = getContentResolver().query(mediaUri, null, "bucket_display_name=?",
                        new String[]{this.albumName}, null);
            } else {
                localCursor = getContentResolver().query(mediaUri, null, null, null, null);
            }
        } else {
            //单张图片
            if (albumName != null && albumName.length() > 0) {
                localCursor = getContentResolver().query(mediaUri, null, "bucket_display_name=? and _id=?",
                        new String[]{this.albumName, String.valueOf(imageId)}, null);
            } else {
                localCursor = getContentResolver().query(mediaUri, null, "_id=?", new String[]{String.valueOf(imageId)}, null);
            }
        }

        // A null cursor returns early and leaves arrayList untouched.
        if (localCursor == null) return;
        while (localCursor.moveToNext()) {
            String imageName = localCursor.getString(localCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));//获取图片名称
            String imagePath = localCursor.getString(localCursor.getColumnIndex(MediaStore.Images.Media.DATA));//获取图片路径
            // MediaStore keeps these in seconds; longToDate takes milliseconds.
            long creationTime = localCursor.getLong(localCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)) * 1000;//创建时间
            long modificationTime = localCursor.getLong(localCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)) * 1000;//修改时间
            // SIZE is in bytes, so this yields kilobytes: 2048000 bytes becomes 2000.0 KB, which
            // setDisplaysize later formats.
            float size = localCursor.getInt(localCursor.getColumnIndex(MediaStore.Images.Media.SIZE)) / 1024f;//大小
            String imageType = localCursor.getString(localCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));//图片类型
            String description = localCursor.getString(localCursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION));//描述
            String title = localCursor.getString(localCursor.getColumnIndex(MediaStore.Images.Media.TITLE));//图片标题
            int imageHeight = localCursor.getInt(localCursor.getColumnIndex(MediaStore.Images.Media.HEIGHT));//图片高度
            int imageWidth = localCursor.getInt(localCursor.getColumnIndex(MediaStore.Images.Media.WIDTH));//图片宽度
            // This local albumName shadows the field; the field was needed only for the query
            // above.
            String albumName = localCursor.getString(localCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));//相册名称

            //保存创建时间、修改时间
            Date createTime = longToDate(creationTime, "yyyy-MM-dd HH:mm:ss");
            // longToDate round-trips through a string with second precision; the values here are
            // whole seconds times 1000, so no precision is lost.
            Date modifyTime = longToDate(modificationTime, "yyyy-MM-dd HH:mm:ss");
            long imageId = localCursor.getLong(localCursor.getColumnIndex(MediaStore.Images.Media._ID));//唯一Id
            // Fetches a micro-kind thumbnail for each row, one call per image, on the same thread
            // as the query.
            Bitmap imageThumb = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), imageId, MediaStore.Images.Thumbnails.MICRO_KIND, null);//缩略图
            Uri imageUri = ContentUris.withAppendedId(mediaUri, imageId);

            FileImage fileImage = new FileImage(imageUri, imageName);
            fileImage.setImageId(imageId);
            fileImage.setAlbumName(albumName);
            fileImage.setPath(imagePath);
            fileImage.setSize(size);
            fileImage.setDescribe(description);
            fileImage.setImageType(imageType);
            fileImage.setImageWidth(imageWidth);
            fileImage.setImageHeight(imageHeight);
            fileImage.setCreationTime(createTime);
            fileImage.setModificationTime(modifyTime);
            fileImage.setThumbnailsBitmap(imageThumb);

            ImagePreview imagePreview = new ImagePreview();
            imagePreview.setImageInfo(fileImage);
            // Each item gets its own ImageView on a black background, created with the application
            // context, for the adapter to display.
            ImageView imageView = new ImageView(getApplicationContext());
            imageView.setBackgroundColor(Color.BLACK);
            imagePreview.setImageView(imageView);

            // The list is created on the first row, so a query with no rows leaves it null.
            if (null == arrayList) {
                arrayList = new ArrayList<>();
            }
            arrayList.add(imagePreview);
        }
        localCursor.close();//使用完记得关闭
    }

    //图片加载到内存
    private void loadImage() {
        loadImageInfo();//使用内置数据库技术加载
        // The adapter is built and attached even when arrayList is null.
        previewPagerAdapter = new ImagePreviewPagerAdapter(arrayList);
        image_pager.setAdapter(previewPagerAdapter);
        image_pager.addOnPageChangeListener(this);
        if (arrayList != null) {
            // Falls back to position 0 when imageId is not among the results.
            currentPosition = this.getCurrentImageIdPosition(imageId);
            TextTitle.setText((currentPosition + 1) + "/" + arrayList.size());
            previewPagerAdapter.notifyDataSetChanged();
            // Moves to the requested image only after the adapter has been notified of its items.
            image_pager.setCurrentItem(currentPosition);
            //延迟时间，一定要加载完毕后，才加载原图
            mHandler.postDelayed(runnable, 500);
            setDisplaysize();
        } else {
            // Shown when no row matched or the cursor was null.
            TextTitle.setText("0/0");
        }

    }

    private void setViewState(boolean checked) {
        image_check.setSelected(checked);
        // Resource 0 clears the tick image when unchecked.
        image_check.setImageResource(checked ? R.drawable.ic_done_black_24dp : 0);
        but_Image_submit.setEnabled(checked);
    }

    private void setDisplaysize() {
        // Keeps at most two decimals and drops trailing zeros: 1.953125 prints as 1.95 and 2.0 as
        // 2.
        DecimalFormat df = new DecimalFormat("0.##");
        String displaySize = getString(R.string.label_original);
        if (previewPagerAdapter != null) {
            // The stored size is in kilobytes, as computed in loadImageInfo.
            float size = previewPagerAdapter.getItem(image_pager.getCurrentItem()).getImageInfo().getSize();
            // Each tier divides by another 1024: 2000 KB is not under 1024 but is under 1024*1024,
            // so it shows (1.95MB).
            String sizef = (size < 1024) ? "(" + df.format(size) + "KB)" :
                    (size < 1024 * 1024) ? "(" + df.format(size / 1024f) + "MB)" :
                            (size < 1024 * 1024 * 1024) ? "(" + df.format(size / (1024f * 1024)) + "GB)" :
                                    "(" + df.format(size / (1024f * 1024 * 1024)) + "TB)";
            // The size is appended only while the original switch is on; otherwise only the bare
            // label is shown.
            displaySize = switch_original.isChecked() ? displaySize + sizef : displaySize;
        }

        text_display_size.setText(displaySize);
    }

    /**
     * Linear scan that returns the first index whose id matches; 0 when the list is null or
     * nothing matches.
     */
    private int getCurrentImageIdPosition(long imageId) {
        if (null != arrayList) {
            for (int i = 0; i < arrayList.size(); i++) {
                ImagePreview preview = arrayList.get(i);
                FileImage fileImage = preview.getImageInfo();
                long itemId = fileImage.getImageId();
                if (itemId == imageId) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 将日期转换为指定格式的字符串
     *
     * @param date   需要格式化的自定义Date对象
     * @param format 指定时间格式 例如: yyyy-MM-dd HH:mm:ss
     * @return String类型的时间
     */
    private String dateToString(Date date, String format) {
        // A new formatter is built on each call with the default locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // 返回指定的格式
        String time = simpleDateFormat.format(date);
        return time;
    }

    /**
     * 将字符串 转换为指定格式的时间
     *
     * @param dateString 需要转换的String类型的时间
     * @param format     需要转换的时间格式 例如 yyyy-MM-dd HH:mm:ss
     * @return date
     */
    private Date stringToDate(String dateString, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = null;
        // 解析日期
        try {
            // On a ParseException the stack trace is printed and null is returned.
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }


    /**
     * 将Long类型转换为指定格式的时间
     *
     * @param timeLong 需要转换的Long类型时间
     * @param format   需要转换的时间格式  例如 yyyy-MM-dd HH:mm:ss
     * @return date
     */
    private Date longToDate(long timeLong, String format) {
        Date date = new Date(timeLong);
        // Formatting and then parsing with the same pattern drops anything finer than the pattern,
        // such as milliseconds with yyyy-MM-dd HH:mm:ss.
        return stringToDate(dateToString(date, format), format);
    }

    private void initTheme() {
        //设置主题1
        if (KonshineApplication.getThemeID() == 0) {
            // setTheme must precede setContentView to take effect; ids 0 and 1 pick their styles
            // and any other id falls through to the dark theme, matching the colour branches
            // below.
            setTheme(R.style.AppTheme);
        } else if (KonshineApplication.getThemeID() == 1) {
            setTheme(R.style.SkyBlueTheme);
        } else {
            setTheme(R.style.DarkTheme);
        }
        //隐藏ActionBar
        StatusBarUtil.setNoTitle(ImagePreviewActivity.this);
        //设置内容布局
        setContentView(R.layout.activity_image_preview);

        // These views exist only after setContentView, so the lookups must follow it.
        TextTitle = findViewById(R.id.TextTitle);
        text_display_size = findViewById(R.id.text_display_size);
        imgReturn = findViewById(R.id.imgReturn);
        image_check = findViewById(R.id.image_check);
        switch_original = findViewById(R.id.switch_original2);
        but_Image_submit = findViewById(R.id.but_Image_submit);
        image_pager = findViewById(R.id.image_pager);

        LinearLayout linear_preview_title = findViewById(R.id.linear_preview_title);
        LinearLayout linear_preview_tool = findViewById(R.id.linear_preview_tool);
        //主题1
        if (KonshineApplication.getThemeID() == 0) {
            //设置状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Status bar colouring needs Lollipop, so older devices keep their default status
                // bar while the title and tool bars below are still coloured.
                StatusBarUtil.setStatusBarColor(ImagePreviewActivity.this, getResources().getColor(R.color.colorPrimary));
            }
            linear_preview_title.setBackgroundResource(R.color.colorPrimary);
            linear_preview_tool.setBackgroundResource(R.color.colorPrimary);
            //设置Switch样式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Custom thumb and track drawables need Jelly Bean; each theme branch swaps in its
                // own selector pair.
                switch_original.setThumbResource(R.drawable.switch_custom_thumb_selector);
                switch_original.setTrackResource(R.drawable.switch_custom_track_selector);
            }
        }
        //主题2
        else if (KonshineApplication.getThemeID() == 1) {
            //设置状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(ImagePreviewActivity.this, getResources().getColor(R.color.colorPrimarySkyBlue));
            }
            linear_preview_title.setBackgroundResource(R.color.colorPrimarySkyBlue);
            // In this theme the tool bar uses skyblue while the title bar uses
            // colorPrimarySkyBlue.
            linear_preview_tool.setBackgroundResource(R.color.skyblue);
            //设置Switch样式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                switch_original.setThumbResource(R.drawable.sky_blue_switch_custom_thumb_selector);
                switch_original.setTrackResource(R.drawable.sky_blue_switch_custom_track_selector);
            }
        }
        //主题3
        else {
            //设置状态栏颜色
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                StatusBarUtil.setStatusBarColor(ImagePreviewActivity.this, getResources().getColor(R.color.colorPrimaryDark));
            }
            linear_preview_title.setBackgroundResource(R.color.colorPrimaryDark);
            linear_preview_tool.setBackgroundResource(R.color.colorPrimaryDark);
            //设置Switch样式
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                switch_original.setThumbResource(R.drawable.dark_switch_custom_thumb_selector);
                switch_original.setTrackResource(R.drawable.dark_switch_custom_track_selector);
            }
        }

    }

}
