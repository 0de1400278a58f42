/*
 * Exercises File_Manager, Gallery_Activity and Photo_View_Activity under Robolectric over three
 * files written into the app's Pictures folder before every test. The files are dated so that time
 * order (IMG_b, VID_a, IMG_c) differs from name order, which pins down how the list is sorted.
 * Tests open the grid or the viewer directly, tap through cells, pages and buttons, and check
 * started intents, MediaStore rows, what is left on disk and the list's count.
 */
package com.telnoto.telescopehd.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telnoto.telescopehd.camera.file_u.File_Manager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private File folder;
    private File photo, video, newest;

    @Before
    public void setUp() throws IOException {
        // All four grants, so no screen stops to ask.
        Device.grant(Device.PERMISSIONS);
        // As on a phone, the public Pictures folder lies in the external storage that the provider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots of the first test's storage otherwise.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        folder.mkdirs();
        photo = save("IMG_b.jpg", 1000);
        video = save("VID_a.mp4", 2000);
        newest = save("IMG_c.png", 3000);
        // File_Manager is a single shared instance, so it is reloaded here to see this test's
        // files.
        File_Manager.getInstance().initPhotosPaths();
    }

    private File save(String name, long modified) throws IOException {
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Every file holds the same 8×8 JPEG, whatever its extension says.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Set once the stream is closed, so the write cannot replace the chosen time.
        file.setLastModified(modified);
        return file;
    }

    private Photo_View_Activity viewer(int pos) {
        // The viewer opens at the position passed in the "pos" extra, as the gallery sends it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Photo_View_Activity.class).putExtra("pos", pos);
        Photo_View_Activity activity = Robolectric.buildActivity(Photo_View_Activity.class, intent).setup().get();
        Device.idle(100);
        return activity;
    }

    private FrameLayout videoPage(Photo_View_Activity activity) {
        ViewGroup pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The video page is the pager child built as a FrameLayout; the result is null when no
            // such page is attached.
            if (pager.getChildAt(i) instanceof FrameLayout) {
                return (FrameLayout) pager.getChildAt(i);
            }
        }
        return null;
    }

    private String title(Photo_View_Activity activity) {
        return ((TextView) activity.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void fileListKeepsOldestFirstAndNewestLast() {
        // A folder named like a text file must still be skipped by the extension filter.
        new File(folder, "notes.txt").mkdirs();
        File_Manager files = File_Manager.getInstance();
        files.initPhotosPaths();
        assertEquals(3, files.getFilesCount());
        assertEquals(photo.getAbsolutePath(), files.getPath(0));
        assertEquals(video.getAbsolutePath(), files.getPath(1));
        assertEquals("file://" + newest.getAbsolutePath(), files.getLastPhotoUri());

        // Deleting index 1 drops the video, so the newest file moves up to index 1.
        files.deleteFile(1);
        assertTrue(files.fileDeleted);
        assertEquals(newest.getAbsolutePath(), files.getPath(1));

        for (File f : folder.listFiles()) {
            f.delete();
        }
        files.initPhotosPaths();
        assertEquals(0, files.getFilesCount());
        assertNull(files.getLastPhotoUri());
    }

    @Test
    public void galleryShowsEveryFileWithVideoLength() {
        Device.addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // The camera screen's gallery tap supplies the intent the gallery is then built from.
        Main_Activity camera = Robolectric.buildActivity(Main_Activity.class).setup().get();
        camera.findViewById(R.id.imgGallery).performClick();
        Intent intent = shadowOf(camera).getNextStartedActivity();
        // The duration is registered for the video's file URI: 95000 ms is 1 min 35 s, shown as
        // 01:35.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.parse("file://" + video.getAbsolutePath())), MediaMetadataRetriever.METADATA_KEY_DURATION, "95000");

        Gallery_Activity gallery = Robolectric.buildActivity(Gallery_Activity.class, intent).setup().get();
        Device.idle(100);
        RecyclerView grid = gallery.findViewById(R.id.recView);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View photoCell = grid.findViewHolderForAdapterPosition(0).itemView;
        View videoCell = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.GONE, photoCell.findViewById(R.id.iconVideo).getVisibility());
        assertEquals(View.VISIBLE, videoCell.findViewById(R.id.iconVideo).getVisibility());
        assertEquals("01:35", ((TextView) videoCell.findViewById(R.id.txtLength)).getText().toString());

        // Cells of one row share the spacing between them; later rows are spaced from the row above.
        Rect first = new Rect(), second = new Rect(), below = new Rect();
        RecyclerView.ItemDecoration spacing = grid.getItemDecorationAt(0);
        spacing.getItemOffsets(first, photoCell, grid, new RecyclerView.State());
        spacing.getItemOffsets(second, videoCell, grid, new RecyclerView.State());
        // With three columns and spacing 10, column 0 keeps 7 on its right and column 1 takes 3 on
        // its left, so the gap adds up to 10, and the outer edge and first row get none.
        assertEquals(10, first.right + second.left);
        assertEquals(0, first.left);
        assertEquals(0, first.top);

        gallery.findViewById(R.id.btnClose).performClick();
        assertTrue(gallery.isFinishing());

        // Turning the display sideways gives five columns instead of three.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        gallery = Robolectric.buildActivity(Gallery_Activity.class).setup().get();
        assertEquals(5, ((GridLayoutManager) ((RecyclerView) gallery.findViewById(R.id.recView)).getLayoutManager()).getSpanCount());
    }

    @Test
    public void viewerPagesFromTheTappedCellAndTogglesBars() {
        Gallery_Activity gallery = Robolectric.buildActivity(Gallery_Activity.class).setup().get();
        Device.idle(100);
        RecyclerView grid = gallery.findViewById(R.id.recView);
        // The tap goes to the cell's image view, and the cell's position travels as the "pos"
        // extra.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("pos", -1));

        Photo_View_Activity activity = viewer(intent.getIntExtra("pos", -1));
        // The title shows the one-based position over the count.
        assertEquals("2/3", title(activity));
        // Tapping the page hides the bars, and a second tap shows them again.
        videoPage(activity).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.layBar).getVisibility());
        videoPage(activity).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomBar).getVisibility());

        activity.onBackPressed();
        // Back sets a result carrying the current position under newPosition.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("newPosition", -1));
    }

    @Test
    public void shareSendsTheFileThroughTheProvider() {
        Photo_View_Activity activity = viewer(0);
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI names the provider authority, a pictures root, then folder and file, so
        // the file must lie under the shared external storage set in setUp.
        assertEquals("content://com.telnoto.telescopehd.camera.provider/pictures/"
                + folder.getName() + "/" + photo.getName(), uri.toString());
    }

    @Test
    public void deleteRemovesTheFileAndClosesOnTheLast() {
        ActivityController<Gallery_Activity> gallery = Robolectric.buildActivity(Gallery_Activity.class).setup();
        // The gallery is paused behind the viewer, so its later resume shows whether it picks up
        // the deletion.
        gallery.pause();
        // Position 2 is IMG_c, the newest file.
        Photo_View_Activity activity = viewer(2);
        confirmDelete(activity);
        // The pager slides to the neighbour and deletes once it settles.
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Sixty frames of 16 ms give the slide close to a second to settle.
        for (int frame = 0; frame < 60; frame++) {
            pager.computeScroll();
            Device.idle(16);
        }
        assertFalse(newest.exists());
        ShadowContentResolver.DeleteStatement row = shadowOf(activity.getContentResolver()).getDeleteStatements().get(0);
        // The MediaStore row is removed by path, passed as the first selection argument.
        assertEquals(newest.getAbsolutePath(), row.getSelectionArgs()[0]);
        assertEquals(2, File_Manager.getInstance().getFilesCount());
        // Two files remain, and the viewer now stands on the last of them.
        assertEquals("2/2", title(activity));

        gallery.resume();
        // Resuming clears the flag set by deleteFile and refreshes the grid to two cells.
        assertFalse(File_Manager.getInstance().fileDeleted);
        assertEquals(2, ((RecyclerView) gallery.get().findViewById(R.id.recView)).getAdapter().getItemCount());

        video.delete();
        // Only the photo is left, so deleting it empties the list and the viewer must close.
        File_Manager.getInstance().initPhotosPaths();
        activity = viewer(0);
        confirmDelete(activity);
        assertFalse(photo.exists());
        assertEquals(0, File_Manager.getInstance().getFilesCount());
        assertTrue(activity.isFinishing());
    }

    private void confirmDelete(Photo_View_Activity activity) {
        activity.findViewById(R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle(100);
    }

    @Test
    public void playHandsTheVideoToAPlayer() {
        Photo_View_Activity activity = viewer(1);
        // The video page's second child is the play control.
        videoPage(activity).getChildAt(1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().toString().endsWith(video.getName()));
        // The player gets read access to the URI through the grant flag.
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
