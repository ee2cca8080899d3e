package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the phone's media store (authority "media"): the images under external storage
 * that a test or a try puts there. Each query scans the folder, reads every image file's size and
 * pixel dimensions, and answers from an in-memory table of MediaStore.Images columns (_id, _data,
 * _display_name, title, mime_type, width, height, _size, date_added, date_modified,
 * bucket_display_name), so selections and projections work as SQL. Ids stay fixed per file.
 * An item Uri (.../images/media/ID) opens the file itself: ImageView.setImageURI reads it, and
 * MediaStore.Images.Thumbnails.getThumbnail (ContentResolver.loadThumbnail on SDK 35, which asks
 * for "image/*" and scales down on decoding) gets its thumbnail from it.
 * Register in a test with Robolectric.setupContentProvider(MediaStoreStandIn.class, "media").
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final Map<String, String> MIME = new HashMap<>();
    static {
        MIME.put("jpg", "image/jpeg");
        MIME.put("jpeg", "image/jpeg");
        MIME.put("png", "image/png");
        MIME.put("gif", "image/gif");
        MIME.put("bmp", "image/bmp");
        MIME.put("webp", "image/webp");
    }

    private final Map<String, Long> ids = new HashMap<>();
    private final Map<Long, String> paths = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " description TEXT, mime_type TEXT, width INTEGER, height INTEGER, _size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, bucket_display_name TEXT)");
        List<File> files = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), files);
        for (File file : files) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), bounds);
            String name = file.getName();
            ContentValues row = new ContentValues();
            row.put("_id", idOf(file.getAbsolutePath()));
            row.put("_data", file.getAbsolutePath());
            row.put("_display_name", name);
            row.put("title", name.substring(0, name.lastIndexOf('.')));
            row.put("mime_type", mimeOf(name));
            row.put("width", bounds.outWidth);
            row.put("height", bounds.outHeight);
            row.put("_size", file.length());
            row.put("date_added", file.lastModified() / 1000);
            row.put("date_modified", file.lastModified() / 1000);
            row.put("bucket_display_name", file.getParentFile().getName());
            db.insert("images", null, row);
        }
        if (isItem(uri)) {
            selection = selection == null ? "_id=" + ContentUris.parseId(uri) : "(" + selection + ") AND _id=" + ContentUris.parseId(uri);
        }
        // the cursor is read whole into a window, so the table can go
        Cursor cursor = db.query("images", projection, selection, selectionArgs, null, null, sortOrder == null ? "_id" : sortOrder);
        cursor.getCount();
        return cursor;
    }

    /** What the camera path registers: the file that the camera will write to _data. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.Images.Media.DATA);
        // No row is stored here; the path shows up in a query only once a file exists there,
        // whereas the real media store adds the row on insert.
        return path == null ? null : ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idOf(new File(path).getAbsolutePath()));
    }

    @Override
    public String getType(Uri uri) {
        if (!isItem(uri)) {
            return "vnd.android.cursor.dir/image";
        }
        String path = paths.get(ContentUris.parseId(uri));
        return path == null ? null : mimeOf(path);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = isItem(uri) ? paths.get(ContentUris.parseId(uri)) : null;
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("No image " + uri);
        }
        // The mode is ignored and every open is read-only, unlike the real media store, which also
        // opens items for writing.
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing changes and 0 comes back, unlike the real media store, which updates matching
        // rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    private static boolean isItem(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+");
    }

    private long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
            paths.put(id, path);
        }
        return id;
    }

    private static String mimeOf(String name) {
        return MIME.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }

    /** Image files by name, folders in name order, as a media scan would find them. */
    private static void scan(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                scan(child, out);
            } else if (child.getName().contains(".") && mimeOf(child.getName()) != null) {
                out.add(child);
            }
        }
    }
}
