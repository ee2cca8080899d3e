/*
 * Lets the user browse the external storage directory as a list and pick a file, whose path goes
 * back to the calling activity as the "path" extra of a RESULT_OK result; any finish without a
 * pick reports RESULT_CANCELED. refreshListItems is the hub: it rebuilds the breadcrumb bar, lists
 * the folder into row maps through buildListForSimpleAdapter, hands them to the adapter and starts
 * UpdateImageHandler. That handler walks the rows one message at a time, swapping file-type icons
 * for thumbnails or package icons. Entering a folder pushes the parent's scroll position onto
 * mFirstVisiblePosition, and breadcrumb or root taps pop it to restore where the user was.
 */
package com.ixreno.konshine.browse.explorer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.konshine.BaseActivity;
import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.ExplorerAdapter;
import com.ixreno.konshine.util.StatusBarUtil;
import com.ixreno.konshine.view.CompatTextView;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for list rows and for the return and root views, so all
 * navigation state lives in the fields below.
 */
public class FSExplorerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "FSExplorer";
    ListView fileListView = null;
    private TextView Title;
    private CompatTextView Text_File;
    private LinearLayout LayoutPath, Layout_NullFile;
    private String EXTERNAL_MEMORY;
    /**
     * Scrolls the breadcrumb bar to its right end so the deepest crumb stays visible.
     */
    private Runnable mScrollTo = new Runnable() {
        public void run() {
            hScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
        }
    };
    /**
     * Used only to post mScrollTo.
     */
    private final Handler mHandler = new Handler();
    private ExplorerAdapter explorerAdapter;
    /**
     * One message code serves three jobs: it starts a thumbnail pass, it cancels a pending pass,
     * and it chains the pass from one row to the next.
     */
    private static final int MSG_UPDATE_IMAGE = 10000;
    private HorizontalScrollView hScrollView;
    /**
     * Set to the first successful listing and handed to the adapter; later refreshes refill this
     * same list in place, so the row positions in onItemClick index the rows shown.
     */
    private List<Map<String, Object>> fileList;
    private LinearLayout mLayout_root;
    private ImageView mImageReturn = null;
    private TextView mTextTitle = null;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so its
     * messages run on that thread, the same one that updates the adapter.
     */
    private UpdateImageHandler updateImageHandler = new UpdateImageHandler();
    /**
     * Root of browsing; paths are made relative by stripping this prefix and absolute again by
     * prepending it.
     */
    private String Extpath = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Crumb objects for the current path, emptied and rebuilt on every refresh.
     */
    private ArrayList<CreatePathItem> Catalog_items = new ArrayList<CreatePathItem>();

    /**
     * Stack of {path, position, offSetY} maps, one pushed per folder entered, in order of depth;
     * path is the folder that was left.
     */
    private List<Map<String, Object>> mFirstVisiblePosition = new ArrayList<Map<String, Object>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setNoTitle(this);
        setContentView(R.layout.activity_fsexplorer);
        mLayout_root = findViewById(R.id.layout_root);
        mTextTitle = findViewById(R.id.TextTitle);
        mImageReturn = findViewById(R.id.imgReturn);
        Title = findViewById(R.id.text_project_title);
        Text_File = findViewById(R.id.text_File);
        fileListView = findViewById(R.id.file_list_view);
        LayoutPath = findViewById(R.id.LayoutPath);
        Layout_NullFile = findViewById(R.id.Layout_NullFile);
        hScrollView = findViewById(R.id.hScrollView);
        EXTERNAL_MEMORY = getResources().getString(
                R.string.external_storage_directory);
        mTextTitle.setText(EXTERNAL_MEMORY);
        Title.setText(EXTERNAL_MEMORY);
        mImageReturn.setOnClickListener(this);
        mLayout_root.setOnClickListener(this);
        // Opens the root with the list scrolled to the top.
        refreshListItems(Extpath, 0, 0);
    }

    /**
     * Filled by sendPathToActivity and read only in finish.
     */
    private Intent resultIntent = new Intent();
    private boolean setResult = false;

    /**
     * Every exit goes through here, so the result is always set: RESULT_OK with the path once a
     * file was chosen, otherwise RESULT_CANCELED.
     */
    public void finish() {
        if (setResult) {
            setResult(RESULT_OK, resultIntent);
        } else {
            setResult(RESULT_CANCELED);
        }
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgReturn: {
                finish();
                break;
            }
            // Tapping the root jumps straight back to the storage root, restoring the scroll it
            // had when the user first went below it.
            case R.id.layout_root: {
                int position = 0;
                int offSetY = 0;
                // The entry whose path equals Extpath is the one pushed when a top-level folder
                // was entered; if there is none (already at the root), the list opens at 0, 0.
                Iterator<Map<String, Object>> iterator = mFirstVisiblePosition.iterator();
                while (iterator.hasNext()) {
                    Map<String, Object> item = iterator.next();
                    String path = (String) item.get("path");
                    if (path.equals(Extpath)) {
                        position = (Integer) item.get("position");
                        offSetY = (Integer) item.get("offSetY");
                        break;
                    }
                }
                // Returning to the root discards every deeper level, so the whole stack is
                // cleared.
                mFirstVisiblePosition.clear();
                refreshListItems(Extpath, position, offSetY);
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        Log.i(TAG, "item clicked! [" + position + "]");
        // fileList stays null until a folder has been listed successfully.
        if (fileList != null) {
            String filepath = (String) fileList.get(position).get("path");
            File file = new File(filepath);
            Log.d("路径+", filepath);
            if (file.isDirectory()) {
                // The clicked folder's parent is the folder now shown, so the entry records the
                // scroll of the level being left, keyed by its path.
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("path", file.getParent());
                item.put("position", fileListView.getFirstVisiblePosition()); // 用于记录文件夹被点击之前的位置，点击返回事件时使用
                ViewGroup v = (ViewGroup) fileListView.getChildAt(0); // 第一个可见条目的View对象
                // The first child's top, usually zero or negative when scrolled part-way, lets
                // setSelectionFromTop later restore the exact pixel position and not just the row;
                // with no child it falls back to 0.
                int top = (v == null) ? 0 : v.getTop(); // 第一个可见条目距离垂直滚动条顶端的偏移量
                item.put("offSetY", top);
                mFirstVisiblePosition.add(item);
                // A newly entered folder always opens at the top.
                refreshListItems(filepath, 0, 0);
            } else {
                // Picking a file ends the activity at once, and finish turns the stored path into
                // a RESULT_OK result.
                sendPathToActivity(filepath);
                finish();
            }

        }
    }

    /**
     * Accepts either an absolute path or one relative to Extpath, since both are reduced by
     * stripping Extpath; position and offSetY pick the row and pixel offset to scroll to after
     * loading.
     */
    private void refreshListItems(String filepath, int position, int offSetY) {
        Catalog_items.clear();
        LayoutPath.removeAllViews();
        // The root gets no crumbs; every other folder gets one crumb per path segment.
        if (!filepath.equals(Extpath)) {
            // Stripping Extpath leaves a leading separator that substring(1) drops, e.g. Extpath +
            // "/DCIM/Camera" becomes "DCIM/Camera", giving crumbs for "/DCIM" and "/DCIM/Camera".
            String sdpath = filepath.replace(Extpath, "").substring(1);
            String[] data = sdpath.split("/");
            String sdPath = "";
            for (int i = 0; i < data.length; i++) {
                // Empty segments from doubled separators are skipped, though the index i passed on
                // still counts them.
                if (!data[i].equals("")) {
                    sdPath = sdPath + File.separator + data[i];
                    CreatePathItem CatalogItem = new CreatePathItem(this,
                            LayoutPath);
                    CatalogItem.AddPathItem(i, data[i], sdPath);
                    Catalog_items.add(CatalogItem);
                    // 路径点击跳转
                    CatalogItem
                            .setOnClickListener(new CreatePathItem.OnClickListenerEx() {
                                @Override
                                public void ClickEx(View view, String s) {
                                    // The string s is appended to Extpath, so it is treated as a
                                    // path relative to the root.
                                    String fullPath = Extpath + s;
                                    int position = 0;
                                    int offSetY = 0;
                                    boolean isNeedRefresh = false;
                                    Iterator<Map<String, Object>> iterator = mFirstVisiblePosition.iterator();
                                    while (iterator.hasNext()) {
                                        Map<String, Object> item = iterator.next();
                                        String path = (String) item.get("path");
                                        // Entries longer than the target belong to levels below it
                                        // and are dropped.
                                        if (path.length() > fullPath.length()) {
                                            iterator.remove();
                                            continue;
                                        }
                                        // Entries are matched by path length, not by content; a
                                        // match gives back the saved scroll and is popped.
                                        if (path.length() == fullPath.length()) {
                                            position = (Integer) item.get("position");
                                            offSetY = (Integer) item.get("offSetY");
                                            iterator.remove();
                                            isNeedRefresh = true;
                                        }
                                    }
                                    // Tapping the crumb of the current folder matches nothing and
                                    // does nothing; e.g. at DCIM/Camera with entries for Extpath
                                    // and Extpath/DCIM, the DCIM crumb pops the second entry and
                                    // reloads DCIM at its saved scroll.
                                    if (isNeedRefresh) {
                                        refreshListItems(s, position, offSetY);
                                    }
                                }
                            });
                }
            }
        }
        // Posted instead of run directly, so the scroll happens after this call returns and the
        // new crumbs are in the bar.
        mHandler.post(mScrollTo);
        // The root reduces to "", which buildListForSimpleAdapter turns back into Extpath.
        List<Map<String, Object>> list = buildListForSimpleAdapter(filepath.replace(Extpath, ""));
        // Drops any thumbnail pass still pending for the previous folder, whose rows are gone.
        updateImageHandler.removeMessages(MSG_UPDATE_IMAGE);
        // A null list means the folder could not be listed, which is shown differently from an
        // empty folder.
        if (list != null) {
            // The first listing creates the adapter and wires row clicks; later ones reuse both.
            if (explorerAdapter == null) {
                fileList = list;
                explorerAdapter = new ExplorerAdapter(this, fileList);
                fileListView.setAdapter(explorerAdapter);
                fileListView.setOnItemClickListener(this);
            } else {
                fileList.clear();
                fileList.addAll(list);
                explorerAdapter.notifyDataSetChanged();
            }
            // A pass is started only when there is at least one row, because the handler reads row
            // 0 without checking the count.
            if (explorerAdapter.getCount() > 0) {
                // Restores the saved row and pixel offset, or the top for a newly entered folder.
                fileListView.setSelectionFromTop(position, offSetY);
                Layout_NullFile.setVisibility(View.GONE);
                fileListView.setVisibility(View.VISIBLE);
                // Starts a new thumbnail pass at row 0.
                updateImageHandler.sendEmptyMessage(MSG_UPDATE_IMAGE);
            } else {
                fileListView.setVisibility(View.GONE);
                Text_File.setText(R.string.no_file);
                Text_File.setDrawableTop(R.mipmap.empty_folder);
                Layout_NullFile.setVisibility(View.VISIBLE);
                Layout_NullFile.postInvalidate();
            }
        } else {
            fileListView.setVisibility(View.GONE);
            Text_File.setText(R.string.no_authority);
            Text_File.setDrawableTop(R.mipmap.root_folder);
            Layout_NullFile.setVisibility(View.VISIBLE);
            Layout_NullFile.postInvalidate();
        }
    }

    /**
     * Sorts with type 1, the name order.
     */
    private List<Map<String, Object>> buildListForSimpleAdapter(String filePath) {
        return buildListForSimpleAdapter(filePath, 1);
    }

    /**
     * Builds one map per entry, folders first, with keys path, title, image, desc, isVideoImage
     * and, for files only, extend; sortType 2 orders by modification time, 3 by size and any other
     * value by name.
     */
    private List<Map<String, Object>> buildListForSimpleAdapter(String filePath,
                                                                final int sortType) {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        Map<String, Object> map;
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Relative input is made absolute, e.g. "/DCIM" becomes Extpath + "/DCIM".
        if (!filePath.equals(Extpath)) {
            filePath = Extpath + filePath;
        }
        File[] files = new File(filePath).listFiles();
        // Unreadable directory: the caller shows the "no authority" view
        if (files == null) {
            return null;
        }
        // Arrays.asList is backed by the files array, so sorting this list reorders files itself,
        // and the loop below walks files in sorted order.
        List<File> fileList = Arrays.asList(files);
        Collections.sort(fileList, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                // Folders come before files; folders are then ordered by name (or newest first for
                // type 2), files by extension and then by the chosen key.
                if (file1.isDirectory() && file2.isFile())
                    return -1;
                if (file1.isFile() && file2.isDirectory())
                    return 1;
                if (file1.isDirectory() && file2.isDirectory())
                    if (sortType == 2) {// 按最后修改时间排序
                        return file1.lastModified() < file2.lastModified() ? 1
                                : -1;
                    } else {
                        // 按名称
                        return file1.getName().compareTo(file2.getName());
                    }
                else {
                    // 按类型排序
                    String ext1 = getExtensionName(file1.getName());
                    String ext2 = getExtensionName(file2.getName());
                    if (ext1.equals(ext2)) {
                        if (sortType == 2) {// 按最后修改时间排序
                            return file1.lastModified() < file2.lastModified() ? 1
                                    : -1;
                        } else if (sortType == 3) {// 按大小
                            return file1.length() >= file2.length() ? 1 : -1;
                        } else {// 按名称
                            return file1.getName().compareTo(file2.getName());
                        }
                    }
                    // Different extensions order by plain string comparison, e.g. "jpg" before
                    // "mp4"; a file with no extension compares by its whole name.
                    return ext1.compareTo(ext2);
                }
            }
        });

        for (File file : files) {
            map = new HashMap<String, Object>();
            if (file.isDirectory()) {
                // A folder that cannot be listed counts as 0 children and gets the empty-folder
                // icon.
                File[] children = file.listFiles();
                int count = children != null ? children.length : 0;
                map.put("image", count > 0 ? R.mipmap.directory : R.mipmap.empty_folder);
                map.put("title", file.getName());
                map.put("path", file.getPath());
                calendar.setTimeInMillis(file.lastModified());
                // The description is the modification time, then the child count followed by the
                // file_item_number string.
                map.put(
                        "desc",
                        df.format(calendar.getTime())
                                + "   "
                                + count
                                + getResources().getString(
                                R.string.file_item_number));
                // Starts false; UpdateImageHandler sets it to true when it puts a video frame in
                // place of the icon.
                map.put("isVideoImage", false);
                data.add(map);
            } else {
                String filename = file.getName();
                // "image" starts as a resource id; UpdateImageHandler may later replace it with a
                // Drawable.
                map.put("image", getImageResid(filename));
                map.put("title", file.getName());
                map.put("path", file.getPath());
                calendar.setTimeInMillis(file.lastModified());
                map.put("desc",
                        df.format(calendar.getTime()) + "   "
                                + formatFileSize(file.length()));
                // Only file rows get "extend", and the handler relies on its absence to skip
                // folders.
                map.put("extend", getExtensionName(filename));
                map.put("isVideoImage", false);
                data.add(map);
            }
        }
        return data;
    }

    /**
     * Only records the path; the result is set when finish runs.
     */
    public void sendPathToActivity(String path) {
        resultIntent.putExtra("path", path);
        setResult = true;
    }

    /**
     * The arrays are checked in the order written and the first array with a matching ending wins,
     * so an ending present in two arrays gets the earlier icon; names matching none get
     * file_type_other.
     */
    private int getImageResid(String fileEndingName) {
        if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingImage))) {
            return R.mipmap.file_type_image;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingWebText))) {
            return R.mipmap.file_type_webtext;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingPackage))) {
            return R.mipmap.file_type_packed;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingAudio))) {
            return R.mipmap.file_type_audio;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingVideo))) {
            return R.mipmap.file_type_video;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingdoc))) {
            return R.mipmap.file_type_winword;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingTable))) {
            return R.mipmap.file_type_excel;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingZip))) {
            return R.mipmap.file_type_zip;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingdll))) {
            return R.mipmap.file_type_dll;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingdata))) {
            return R.mipmap.file_type_sql;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingpdf))) {
            return R.mipmap.file_type_pdf;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingppt))) {
            return R.mipmap.file_type_ppt;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingtheme))) {
            return R.mipmap.file_type_theme;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingebook))) {
            return R.mipmap.file_type_ebook;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingetext))) {
            return R.mipmap.file_type_text;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingNsp))) {
            return R.mipmap.file_type_nsp;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingCss))) {
            return R.mipmap.file_type_css;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingJson))) {
            return R.mipmap.file_type_json;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingJar))) {
            return R.mipmap.file_type_jar;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingJava))) {
            return R.mipmap.file_type_java;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingEml))) {
            return R.mipmap.file_type_eml;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingPsd))) {
            return R.mipmap.file_type_psd;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingPst))) {
            return R.mipmap.file_type_pst;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingPub))) {
            return R.mipmap.file_type_pub;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingEps))) {
            return R.mipmap.file_type_eps;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingFla))) {
            return R.mipmap.file_type_fla;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingInd))) {
            return R.mipmap.file_type_ind;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingJsf))) {
            return R.mipmap.file_type_jsf;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingProj))) {
            return R.mipmap.file_type_proj;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingVsd))) {
            return R.mipmap.file_type_vsd;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingeIni))) {
            return R.mipmap.file_type_ini;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingeSet))) {
            return R.mipmap.file_type_set;
        } else if (checkEndsWithInStringArray(fileEndingName, getResources()
                .getStringArray(R.array.fileEndingefont))) {
            return R.mipmap.file_type_font;
        }
        return R.mipmap.file_type_other;
    }

    /**
     * Loads one row's preview per message and then queues the next row, so the list stays
     * responsive between rows while the pass walks down it.
     */
    class UpdateImageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_IMAGE) {
                boolean isNeedUpdate = false;
                boolean isVideoImage = false;
                // The first message of a pass carries no obj and starts at row 0; each chained one
                // carries the next index.
                int position = msg.obj != null ? (Integer) msg.obj : 0;
                // Needs position below the adapter count, which holds because passes start only on
                // a non-empty list and stop at the last row.
                Map<String, Object> item = (Map) explorerAdapter.getItem(position);
                Drawable drawable = null;
                Bitmap bitmap = null;
                String fileEndingName = (String) item.get("extend");
                if (fileEndingName != null) {
                    String title = (String) item.get("title");
                    String path = (String) item.get("path");
                    // Images and videos get a thumbnail, package archives get their app icon, and
                    // every other file keeps its type icon.
                    if (checkEndsWithInStringArray(title, getResources()
                            .getStringArray(R.array.fileEndingImage))) {
                        bitmap = getThumbnail(path, false);
                    } else if (checkEndsWithInStringArray(title, getResources()
                            .getStringArray(R.array.fileEndingVideo))) {
                        bitmap = getThumbnail(path, true);
                        isVideoImage = true;
                    } else if (checkEndsWithInStringArray(title, getResources()
                            .getStringArray(R.array.fileEndingPackage))) {
                        drawable = getApkIcon(FSExplorerActivity.this, path);
                    }
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(bitmap);
                    }
                    if (drawable != null) {
                        isNeedUpdate = true;
                        if (isVideoImage) {
                            item.put("isVideoImage", true);
                        }
                        // After this the row's "image" holds a Drawable instead of an Integer
                        // resource id, so readers must handle both.
                        item.put("image", drawable);
                    }

                }
                // Notifies only when a row actually changed, to avoid redrawing for rows that keep
                // their icon.
                if (isNeedUpdate) {
                    explorerAdapter.notifyDataSetChanged();
                }
                // Removing pending messages before queuing the next keeps only one pass running at
                // a time.
                removeMessages(MSG_UPDATE_IMAGE);
                // With 5 rows the pass handles positions 0 to 4 and queues nothing after 4.
                if (position < explorerAdapter.getCount() - 1) {
                    Message message = new Message();
                    message.what = MSG_UPDATE_IMAGE;
                    message.obj = position + 1;
                    sendMessage(message);
                }
            }
        }
    }

    /**
     * Only the checked name is lowercased, so the endings in the arrays must already be lowercase
     * to match; e.g. "Photo.JPG" becomes "photo.jpg".
     */
    private boolean checkEndsWithInStringArray(String checkItsEnd,
                                               String[] fileEndings) {
        for (String aEnd : fileEndings) {
            if (checkItsEnd.toLowerCase().endsWith(aEnd))
                return true;
        }
        return false;
    }

    /**
     * Picks the largest binary unit below the size and prints two decimals, e.g. 1536 gives 1536 /
     * 1024 = 1.5, printed "1.50KB", and 500 gives "500.00B".
     */
    private String formatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is handled apart, since "#.00" would print it as ".00".
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * Reads the icon from a package archive that need not be installed; returns null if the
     * archive cannot be parsed or the icon runs out of memory.
     */
    public static Drawable getApkIcon(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            // Pointing both source paths at the archive lets loadIcon read the icon from that
            // file's resources.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadIcon(pm);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the text after the last dot, e.g. "a.tar.gz" gives "gz"; a name with no dot or
     * ending in a dot, such as "README" or "file.", is returned whole.
     */
    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * Looks for a micro thumbnail in the media store first, matched by exact file path, and falls
     * back to decoding the file itself when there is no row or no stored thumbnail.
     */
    public Bitmap getThumbnail(String path, boolean isVideo) {
        int kind = MediaStore.Images.Thumbnails.MICRO_KIND;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA};
        if (isVideo) {
            kind = MediaStore.Video.Thumbnails.MICRO_KIND;
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[]{MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA};
        }

        String selection = MediaStore.Images.Media.DATA + "=?";
        String[] selectionArgs = {path};
        Cursor cursor = getContentResolver().query(uri, projection, selection,
                selectionArgs, null);
        Bitmap source = null;
        // No matching row: the cursor is closed, if any, before falling back to the file itself.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            if (isVideo) {
                source = getVideoThumbnail(path);
            } else {
                // 80 by 80 is the target size for the scaled-down decode of an image.
                source = getSmallBitmap(path, 80, 80);
            }
        } else {
            // Only the first matching row is used; its id selects the stored thumbnail.
            cursor.moveToFirst();

            String idField = MediaStore.Images.Media._ID;
            if (isVideo) {
                idField = MediaStore.Video.Media._ID;
            }
            // The id is read and the cursor closed before the thumbnail is fetched, so the cursor
            // is not held during decoding.
            int indexId = cursor.getColumnIndex(idField);
            long id = cursor.getLong(indexId);
            cursor.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            if (isVideo) {
                source = MediaStore.Video.Thumbnails.getThumbnail(
                        getContentResolver(), id, kind, options);
                // A row can exist without a stored thumbnail, so a null result falls back the same
                // way as a missing row.
                if (source == null) {
                    source = getVideoThumbnail(path);
                }
            } else {
                source = MediaStore.Images.Thumbnails.getThumbnail(
                        getContentResolver(), id, kind, options);
                if (source == null) {
                    source = getSmallBitmap(path, 80, 80);
                }
            }
        }
        return source;
    }

    /**
     * Returns a frame chosen by MediaMetadataRetriever, or null when the source cannot be read.
     */
    public Bitmap getVideoThumbnail(String path) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Decodes the file at a reduced scale so the result is at least about the requested size on
     * its smaller side, using one bounds-only pass and one real decode.
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth,
                                        int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // Integer division keeps the smaller factor, e.g. 4000x3000 against 80x80 gives 50 and 37,
        // so 37 is requested and the height stays at least 3000 / 37 = 81 pixels.
        int widthScale = options.outWidth / reqWidth;
        int heightScale = options.outHeight / reqHeight;
        int inSampleSize = Math.min(widthScale, heightScale);
        // An image smaller than the target, or one whose size could not be read, gives zero or
        // less, and is decoded at full size.
        if (inSampleSize <= 0)
            inSampleSize = 1;
        options.inSampleSize = inSampleSize;
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // 设置颜色模式,普通的图片使用这个就足够了
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // 设置抖动
        options.inDither = true;
        Bitmap smallBitmap = BitmapFactory.decodeFile(filePath, options);
        return smallBitmap;
    }
}
