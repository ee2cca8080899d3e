/*
 * Tests the image picker, BrowseImageActivity, and its preview, ImagePreviewActivity, on real
 * files. setUp writes three PNGs into two external-storage folders and registers MediaStoreStandIn
 * as the provider of the media authority, so the screens list them in writing order: a.png, b.png,
 * cat.png. Tests pick an image from the full grid, from an album chosen in the dialog, and from
 * the preview, whose result the browser passes back; others check missing album names, file dates,
 * a denied storage permission and RoundImageView's drawing. Native graphics mode makes decoding
 * and drawing produce real pixels, which the thumbnail and colour checks read.
 */
package com.ixreno.konshine.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixreno.konshine.R;
import com.ixreno.konshine.adapter.ImagePreviewPagerAdapter;
import com.ixreno.konshine.view.RoundImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import standin.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseImageTest {
    private File first, second, cat;

    /** A real PNG in a folder (album) of external storage, where the media store stand-in finds it. */
    public static File image(String folder, String name, int width, int height) throws Exception {
        // mkdirs leaves an existing folder alone, so several images can share one; the tests
        // expect the last folder name as the album name, e.g. Camera for DCIM/Camera.
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // a.png is 300 pixels wide, so a scaled thumbnail of it is visibly narrower.
        first = image("DCIM/Camera", "a.png", 300, 200);
        second = image("DCIM/Camera", "b.png", 40, 30);
        cat = image("Pictures/Pets", "cat.png", 64, 64);
        // Registered once the files exist, under the authority MediaStore uses.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        // Storage is granted for every test; the denial test revokes it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void idle() {
        // One second lets background loading finish and its results reach the views.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static BrowseImageActivity start() {
        // An empty intent carries no album, and the screen is expected to open on all images.
        BrowseImageActivity activity = Robolectric.buildActivity(BrowseImageActivity.class, new Intent()).setup().get();
        idle();
        return activity;
    }

    private static View cell(Activity activity, int index) {
        return ((GridView) activity.findViewById(R.id.grid_image)).getChildAt(index);
    }

    @Test
    public void picksAnImageOfAllImagesWithItsThumbnail() {
        BrowseImageActivity activity = start();
        GridView grid = activity.findViewById(R.id.grid_image);
        assertEquals(3, grid.getAdapter().getCount());
        // frame_wait is gone once loading has finished.
        assertEquals(View.GONE, activity.findViewById(R.id.frame_wait).getVisibility());
        // thumbnails come from the media store, scaled down from the file
        BitmapDrawable thumb = (BitmapDrawable) ((ImageView) cell(activity, 0).findViewById(R.id.image)).getDrawable();
        // Narrower than the 300-pixel a.png, so the cell shows a thumbnail, not the full image.
        assertTrue(thumb.getBitmap().getWidth() < 300);
        assertFalse(activity.findViewById(R.id.img_submit).isEnabled());

        // Cell 1 is b.png; its check box, not the image, marks it picked and enables submit.
        cell(activity, 1).findViewById(R.id.image_chck).performClick();
        idle();
        assertTrue(activity.findViewById(R.id.img_submit).isEnabled());
        activity.findViewById(R.id.switch_original).performClick();
        // With original size switched on, the size text is expected to end in "KB)".
        assertTrue(((TextView) activity.findViewById(R.id.text_displaySize)).getText().toString().endsWith("KB)"));
        activity.findViewById(R.id.img_submit).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(second.getAbsolutePath(), result.getStringExtra("imagePath"));
        // Ids follow the order the files were written in setUp, so b.png is 2.
        assertEquals(2, result.getLongExtra("imageId", 0));
    }

    @Test
    public void picksFromAnAlbum() {
        BrowseImageActivity activity = start();
        activity.findViewById(R.id.text_imageTitle).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView albums = dialog.findViewById(R.id.album_listview);
        idle();
        // Three rows: all images plus one for each folder.
        assertEquals(3, albums.getChildCount());
        String[] rows = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = albums.getChildAt(i);
            rows[i] = ((TextView) row.findViewById(R.id.text_album_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.text_image_count)).getText();
        }
        assertEquals("All images 3,Camera 2,Pets 1", String.join(",", rows));
        assertNotNull(((Album) albums.getAdapter().getItem(2)).getAlbumCover());

        // Position 2 and id 2 select Pets, the third row.
        albums.performItemClick(null, 2, 2);
        idle();
        // The dialog closes, the title names the album and the grid holds only its one image.
        assertFalse(dialog.isShowing());
        assertEquals("Pets", ((TextView) activity.findViewById(R.id.text_imageTitle)).getText().toString());
        assertEquals(1, ((GridView) activity.findViewById(R.id.grid_image)).getAdapter().getCount());
        cell(activity, 0).findViewById(R.id.image_chck).performClick();
        activity.findViewById(R.id.img_submit).performClick();
        assertEquals(cat.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("imagePath"));
    }

    @Test
    public void picksInThePreviewAndPassesItBack() {
        BrowseImageActivity activity = start();
        // Tapping the image itself, rather than its check box, opens the preview.
        cell(activity, 0).findViewById(R.id.image).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImagePreviewActivity.class.getName(), open.getComponent().getClassName());
        // No album name is passed when browsing all images.
        assertNull(open.getStringExtra("ALBUM_NAME"));

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, open).setup().get();
        idle();
        // The title reads position/count, here the first of three.
        assertEquals("1/3", ((TextView) preview.findViewById(R.id.TextTitle)).getText().toString());
        ViewPager pager = preview.findViewById(R.id.image_pager);
        // Jumps to cat.png without animation, then picks and submits it.
        pager.setCurrentItem(2, false);
        preview.findViewById(R.id.image_check).performClick();
        preview.findViewById(R.id.but_Image_submit).performClick();
        // 1011 is the preview's result code, which the browser is expected to pass on unchanged as
        // it finishes.
        assertEquals(1011, shadowOf(preview).getResultCode());
        Intent picked = shadowOf(preview).getResultIntent();
        assertEquals(cat.getAbsolutePath(), picked.getStringExtra("imagePath"));

        // Hands the preview's result to the browser as the reply to the intent it started.
        shadowOf(activity).receiveResult(open, 1011, picked);
        assertTrue(activity.isFinishing());
        assertEquals(1011, shadowOf(activity).getResultCode());
        // cat.png was written third, so its id is 3.
        assertEquals(3, shadowOf(activity).getResultIntent().getLongExtra("imageId", 0));
    }

    /** The media store, where the images of the Pets folder have no bucket name, as some stored images have. */
    public static class NamelessPetsStandIn extends MediaStoreStandIn {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Wraps every query; any string column whose value is "Pets" reads as null, which
            // covers the album name of the Pets images.
            return new CursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder)) {
                @Override
                public String getString(int column) {
                    return "Pets".equals(super.getString(column)) ? null : super.getString(column);
                }
            };
        }
    }

    @Test
    public void imagesWithoutAnAlbumNameAreListedUnderAnEmptyName() {
        // Registered after the one in setUp, so this provider answers the media queries.
        Robolectric.setupContentProvider(NamelessPetsStandIn.class, "media");
        BrowseImageActivity activity = start();
        // All three images still show.
        assertEquals(3, ((GridView) activity.findViewById(R.id.grid_image)).getAdapter().getCount());
        activity.findViewById(R.id.text_imageTitle).performClick();
        ListView albums = ShadowDialog.getLatestDialog().findViewById(R.id.album_listview);
        // The nameless images keep an album of their own, named by the empty string, instead of
        // being dropped.
        assertEquals(3, albums.getAdapter().getCount());
        assertEquals("", ((Album) albums.getAdapter().getItem(2)).getAlbumName());
        assertEquals(1, ((Album) albums.getAdapter().getItem(2)).getImageCount());
    }

    @Test
    public void imageDatesAreTheFilesDates() {
        // lastModified rounded down to whole seconds, as the media store keeps dates in seconds:
        // 12,345 ms becomes 12,000.
        long seconds = first.lastModified() / 1000 * 1000;
        BrowseImageActivity activity = start();
        FileImage cell = (FileImage) ((GridView) activity.findViewById(R.id.grid_image)).getAdapter().getItem(0);
        assertEquals(seconds, cell.getCreationTime().getTime());
        assertEquals(seconds, cell.getModificationTime().getTime());

        cell(activity, 0).findViewById(R.id.image).performClick();
        // The preview is opened with the intent the browser started, and its first page should
        // carry the same dates.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ViewPager pager = preview.findViewById(R.id.image_pager);
        FileImage shown = ((ImagePreviewPagerAdapter) pager.getAdapter()).getItem(0).getImageInfo();
        assertEquals(seconds, shown.getCreationTime().getTime());
        assertEquals(seconds, shown.getModificationTime().getTime());
    }

    @Test
    public void submitInThePreviewOfOneImageWithoutStoragePermissionReturnsNothing() {
        // Storage is denied here, and the preview is opened directly on image 1 in the Camera
        // album rather than on all images.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent open = new Intent().putExtra("IMAGE_ID", 1L).putExtra("ALBUM_NAME", "Camera").putExtra("ALBUM_ALL", false);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, open).setup().get();
        // Request code 1 and a denied result are delivered by hand, as after the user refused.
        preview.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        preview.findViewById(R.id.but_Image_submit).performClick();
        assertTrue(preview.isFinishing());
        // Without the permission, submit finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
    }

    @Test
    public void anAlbumCoverPaintsTheBackgroundItIsGivenInsideItsShape() {
        // Built outside any layout, so the view is laid out by hand at 72 by 72.
        RoundImageView cover = new RoundImageView(start());
        // A transparent image leaves only the background to show at the centre.
        cover.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        cover.setBackground(new ColorDrawable(Color.RED));
        cover.layout(0, 0, 72, 72);
        Bitmap shot = Bitmap.createBitmap(72, 72, Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(shot));
        // Red at the centre, (36, 36), of the 72-pixel square means the background was painted
        // inside the shape.
        assertEquals(Color.RED, shot.getPixel(36, 36));
        RoundImageView bare = new RoundImageView(cover.getContext());
        bare.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        bare.layout(0, 0, 72, 72);
        bare.draw(new Canvas(shot));
        // Drawing without a background must leave no redraw pending, which isDirty would show.
        assertFalse(bare.isDirty());
    }
}
