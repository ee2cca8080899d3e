/*
 * Drives the file explorer screen through Robolectric against a real folder tree written to
 * external storage before each test. Setup creates "docs" with two folders and four files of
 * chosen sizes and a fixed timestamp. It then starts the activity and opens "docs" by clicking its
 * row, so every test begins inside it. Helpers read rows straight from the list adapter and crumb
 * labels from the path bar. Each click is followed by idling the main looper, so work the screen
 * posts has run before the assertions.
 */
package com.ixreno.konshine.browse.explorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixreno.konshine.R;
import com.ixreno.konshine.view.PathView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The storage explorer on a folder "docs" made by the test at the root of external storage. */
@RunWith(RobolectricTestRunner.class)
public class FSExplorerTest {

    /**
     * Fixed modification time given to every top-level entry, so the expected date text can be
     * computed from it.
     */
    private static final long TIME = 1600000000000L;
    private File docs;
    private FSExplorerActivity activity;
    private ListView list;

    @Before
    public void makeFolderAndOpenIt() throws IOException {
        docs = new File(Environment.getExternalStorageDirectory(), "docs");
        // mkdirs creates both "docs" and "sub" in one call; the assertion fails if either folder
        // already existed, so each test starts from a fresh tree.
        assertTrue(new File(docs, "sub").mkdirs() && new File(docs, "empty").mkdir());
        write("sub/note.txt", 10);
        // Sizes are chosen so each size format shows: 1536 bytes reads as "1.50KB", 512 as
        // "512.00B", 0 as "0B" and 3 * 1048576 as "3.00MB".
        write("b.txt", 1536);
        write("a.txt", 512);
        write("readme", 0);
        write("song.mp3", 3 * 1048576);
        // note.txt inside "sub" keeps its own time; only the rows of "docs" have their dates
        // checked.
        for (String name : new String[]{"sub", "empty", "b.txt", "a.txt", "readme", "song.mp3"}) {
            new File(docs, name).setLastModified(TIME);
        }
        activity = Robolectric.buildActivity(FSExplorerActivity.class).setup().get();
        list = activity.findViewById(R.id.file_list_view);
        open("docs");
    }

    /**
     * Writes size zero bytes, so the file's length is exactly size.
     */
    private void write(String name, int size) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(docs, name))) {
            out.write(new byte[size]);
        }
    }

    /**
     * Asks the adapter for a fresh view with nothing to recycle, so rows can be read whether or
     * not the ListView has laid them out.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(row(i), R.id.name));
        }
        return titles;
    }

    /**
     * Clicks the row whose title matches and then runs everything queued on the main looper, so
     * the new listing, the crumbs and any posted work are in place.
     */
    private void open(String title) {
        int position = titles().indexOf(title);
        list.performItemClick(row(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each child of the path bar is one crumb; its label is read from the textpath view inside it.
     */
    private List<String> crumbs() {
        LinearLayout path = activity.findViewById(R.id.LayoutPath);
        List<String> crumbs = new ArrayList<>();
        for (int i = 0; i < path.getChildCount(); i++) {
            crumbs.add(text(path.getChildAt(i), R.id.textpath));
        }
        return crumbs;
    }

    @Test
    public void listsFoldersFirstThenFilesByEndingWithDescriptionsAndIcons() {
        assertEquals(List.of("empty", "sub", "song.mp3", "readme", "a.txt", "b.txt"), titles());
        // The expected description is the formatted timestamp, three spaces, then the item count
        // for folders or the size for files.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(TIME)) + "   ";
        String[] descs = {"0 items", "1 items", "3.00MB", "0B", "512.00B", "1.50KB"};
        int[] icons = {R.mipmap.empty_folder, R.mipmap.directory, R.mipmap.file_type_audio,
                R.mipmap.file_type_other, R.mipmap.file_type_text, R.mipmap.file_type_text};
        for (int i = 0; i < descs.length; i++) {
            View row = row(i);
            assertEquals(date + descs[i], text(row, R.id.desc));
            ImageView icon = row.findViewById(R.id.img);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Only the two folder rows show the forward arrow; file rows hide it.
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, row.findViewById(R.id.img_forward).getVisibility());
        }
    }

    @Test
    public void descendsAndGoesBackByThePathBar() {
        open("sub");
        assertEquals(List.of("note.txt"), titles());
        assertEquals(List.of("docs", "sub"), crumbs());

        // Tapping the first crumb returns to "docs" and drops the later crumb.
        click(((LinearLayout) activity.findViewById(R.id.LayoutPath)).getChildAt(0));
        assertEquals(6, titles().size());
        assertEquals(List.of("docs"), crumbs());

        open("empty");
        // An empty folder hides the list and shows the no-file panel in its place.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Layout_NullFile).getVisibility());
        assertEquals(activity.getString(R.string.no_file), text(activity.getWindow().getDecorView(), R.id.text_File));

        // The root entry clears every crumb and lists the storage root, where "docs" appears.
        click(activity.findViewById(R.id.layout_root));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(titles().contains("docs"));
        assertEquals(List.of(), crumbs());
    }

    @Test
    public void openingEmptyFolderBeforeThumbnailsEndDoesNotReadOldRows() {
        assertTrue(new File(docs, "sub/void").mkdir());
        int sub = titles().indexOf("sub");
        list.performItemClick(row(sub), sub, sub);   // queues a thumbnail pass over sub's rows
        // No idle has run since the click on "sub", yet titles() already finds "void". So the
        // listing changes at once and only the thumbnail pass waits on the looper. The idle below
        // runs that pass after the empty folder is shown.
        int empty = titles().indexOf("void");
        list.performItemClick(row(empty), empty, empty);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.Layout_NullFile).getVisibility());
    }

    @Test
    public void pickedFileIsReturnedAsPathAndReturnCancels() {
        open("a.txt");
        // Tapping a file ends the picker at once with RESULT_OK and the file's full path under the
        // "path" extra.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new File(docs, "a.txt").getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));

        // A second, fresh picker checks that the return button cancels without a pick.
        FSExplorerActivity other = Robolectric.buildActivity(FSExplorerActivity.class).setup().get();
        other.findViewById(R.id.imgReturn).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void aPathItemClicksOnATapThatMovesALittleAndLongPressesOnTheUiThread() throws InterruptedException {
        PathView item = new PathView(activity);
        item.setText("docs");
        item.setMinimumWidth(200);
        // Zero specs are UNSPECIFIED, so the view takes its natural size with at least the
        // 200-pixel minimum width, which keeps x = 100 inside it.
        item.measure(0, 0);
        item.layout(0, 0, item.getMeasuredWidth(), item.getMeasuredHeight());
        List<String> seen = new ArrayList<>();
        item.setOnClickListener(v -> seen.add("click"));
        item.setOnLongClickListener(v -> seen.add("long on UI thread " + (Looper.myLooper() == Looper.getMainLooper())));
        float y = item.getMeasuredHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // With long click off, a down and an up 100 ms apart that move 3 pixels must still count
        // as a tap.
        item.setLongClickable(false);
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 103, y, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 103, y, 0));
        item.setLongClickable(true);
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Real time passes here before the looper is idled, and the test expects the long-press
        // listener to have run on the main thread by then.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();
        item.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, y, 0));
        // Exactly two entries: the up that ends the long press must not add a second click.
        assertEquals(List.of("click", "long on UI thread true"), seen);
    }
}
