/*
 * Runs every test once per gallery through the parameterized Robolectric runner; each row names
 * the gallery, its content activity, its title, its asset folder and its second photo's file name.
 * Before each test, the test's own MediaStore provider is registered, thumbnail tasks run inline,
 * and the gallery is started with its main looper drained. The tests act mostly on the second
 * photo, through helpers that long-press a cell and pick a menu entry by index. They read results
 * from shadows of the activity, from toasts, from the wallpaper manager and from the public
 * Pictures folder.
 */
package com.eltetra.selamatpuasa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * What a user does in each of the three galleries: the grid, opening a photo, Up, and the long
 * press's "Set as wallpaper" and "Share".
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> galleries() {
        return Arrays.asList(new Object[][] {
                {Gallery137444.class, Gallery137444_Content.class, "Wallpapers 1",
                        "Gallery137444/gallery_769482_707472_137444/", "green.jpg"},
                {Gallery137445.class, Gallery137445_Content.class, "Wallpapers 2",
                        "Gallery137445/gallery_769482_707472_137445/", "purple.jpg"},
                {Gallery137446.class, Gallery137446_Content.class, "Wallpapers 3",
                        "Gallery137446/gallery_769482_707472_137446/", "navy.jpg"},
        });
    }

    private final Class<? extends AndromoActivity> galleryClass;
    private final Class<? extends AndromoActivity> contentClass;
    private final String title;
    /**
     * The asset folder, ending in a slash, that the photo names are joined to.
     */
    private final String folder;
    /** The second photo: 80x120, where the first is 120x80 and the third 400x400. */
    private final String secondPhoto;

    private AndromoActivity gallery;
    private RecyclerView recycler;

    public GalleryTest(Class<? extends AndromoActivity> galleryClass,
                       Class<? extends AndromoActivity> contentClass,
                       String title, String folder, String secondPhoto) {
        this.galleryClass = galleryClass;
        this.contentClass = contentClass;
        this.title = title;
        this.folder = folder;
        this.secondPhoto = secondPhoto;
    }

    @Before
    public void openGallery() {
        // The wallpaper's copy finds its row as on a device (see SharedStorageMediaStore).
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new SharedStorageMediaStore());
        // Thumbnails decode on the task's thread as soon as it starts; the main looper sets them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        gallery = Robolectric.setupActivity(galleryClass);
        // Drains the main looper so the grid is laid out and the thumbnails posted back are set
        // before any test reads a holder.
        idle();
        recycler = gallery.findViewById(R.id.recycler);
    }

    @Test
    public void opensWithTitleAndAGridOfThumbnails() {
        assertEquals(title, gallery.getActionBar().getTitle().toString());
        assertEquals(3, recycler.getAdapter().getItemCount());
        // A 320x470 screen: a third of the shorter side is 106 px, 320 / 106 rounds up to 4
        // columns, of 80 px each.
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        View first = cell(0);
        // 2 px is the half spacing GridSpacingDecoration sets on each side of a cell, so
        // neighbouring cells stand 4 px apart.
        assertEquals(2, recycler.getLayoutManager().getLeftDecorationWidth(first));
        // The thumbnail's width is the column width, which ThumbnailLoadTask takes as the cell
        // size.
        assertEquals(80, thumbnail(0).getLayoutParams().width);

        // Sampling with cell size 80: 120x80 would halve to 60x40, below the cell, so it stays at
        // 120. 80x120 would halve to 40x60, so it stays at 80. 400x400 goes to 200 and then 100,
        // both at least 80, but not to 50, so inSampleSize ends at 4.
        assertEquals(120, thumbnailBitmap(0).getWidth());
        assertEquals(80, thumbnailBitmap(1).getWidth());
        // The 400x400 photo is decoded at a quarter of its size, still larger than its cell.
        assertEquals(100, thumbnailBitmap(2).getWidth());
    }

    @Test
    public void tapOpensThePhoto() {
        cell(1).performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(contentClass.getName(), started.getComponent().getClassName());
        // The tapped position travels as index_position, the extra the content activity reads; -1
        // here would show the extra is missing.
        assertEquals(1, started.getIntExtra("index_position", -1));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Built from the started intent, so the content activity reads that same index.
        AndromoActivity content =
                Robolectric.buildActivity(contentClass, started).setup().get();
        assertEquals(title, content.getActionBar().getTitle().toString());
        Bitmap photo = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo))
                .getDrawable()).getBitmap();
        // The content activity decodes without sampling, so the second photo keeps its full
        // 80x120.
        assertEquals(80, photo.getWidth());
        assertEquals(120, photo.getHeight());
    }

    @Test
    public void longPressShowsThePhotoMenu() {
        AlertDialog menu = longPress(1);

        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        // Exactly two entries; choose() relies on this order, with 0 for wallpaper and 1 for
        // share.
        assertEquals(2, menu.getListView().getCount());
        assertEquals("Set as wallpaper", menuItemTitle(menu, 0));
        assertEquals("Share", menuItemTitle(menu, 1));
    }

    @Test
    public void wallpaperWithoutPermissionAsksAndSetsNothingWhenDenied() {
        ShadowActivity shadow = shadowOf(gallery);
        // With the permission not granted, choosing the wallpaper entry asks for
        // WRITE_EXTERNAL_STORAGE with request code 2.
        choose(1, 0);
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadow.getLastRequestedPermission().requestedPermissions);

        // Delivers a denial by hand; the gallery must then write no file and set no wallpaper.
        gallery.onRequestPermissionsResult(2,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(wallpaperFile("wallpaper.jpg").exists());
        assertNull(shadowOf(WallpaperManager.getInstance(gallery))
                .getBitmap(WallpaperManager.FLAG_SYSTEM));

        // Where Android says to explain first, the request follows the dialog's OK.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Kept so a later assertion can show that no new request was made while the rationale is
        // open.
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        choose(1, 0);
        // The rationale is the support-library dialog, not the framework AlertDialog that the long
        // press opens.
        android.support.v7.app.AlertDialog rationale =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        assertSame(first, shadow.getLastRequestedPermission());
        // Only OK on the rationale makes the request, and the idle after it lets that request run.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(first, shadow.getLastRequestedPermission());
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    public void wallpaperCopiesThePhotoAndOffersItToSetAs() throws Exception {
        // Granted up front, so the copy goes ahead without a request.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choose(1, 0);

        File copy = wallpaperFile("wallpaper.jpg");
        // The file in Pictures/selamat puasa is a byte-for-byte copy of the asset, not a
        // re-encoded bitmap.
        assertArrayEquals(assetBytes(folder + secondPhoto), Files.readAllBytes(copy.toPath()));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        // The data is the MediaStore row found by path; SharedStorageMediaStore numbers the first
        // path it sees 1.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
                attach.getData());

        // A second copy of the same photo takes a new name instead of overwriting wallpaper.jpg.
        choose(1, 0);
        assertTrue(wallpaperFile("wallpaper1.jpg").exists());
    }

    @Test
    public void wallpaperWithNoAppToSetAsGoesThroughWallpaperManager() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With activity checks on, no activity resolves the chooser, and the gallery is expected
        // to set the bitmap through WallpaperManager instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        choose(1, 0);

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery))
                .getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The system wallpaper holds the second photo at its full 80x120.
        assertEquals(80, wallpaper.getWidth());
        assertEquals(120, wallpaper.getHeight());

        // The system tells of the change; the success toast shows once.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // Each idle delivers one broadcast to the gallery's receiver; the second broadcast must
        // add no toast, which the count of 1 below shows.
        idle();
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void shareServesThePhotoThroughFileAssetProvider() throws Exception {
        choose(1, 1);

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The type is the JPEG type, not the wildcard that ATTACH_DATA uses.
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The path after the provider's authority is the asset path itself, which
        // FileAssetProvider reads back by dropping the leading slash.
        assertEquals("content://com.eltetra.selamatpuasa.provider.FileAssetProvider/"
                + folder + secondPhoto, stream.toString());

        // What the app picked reads.
        assertEquals("image/jpeg", gallery.getContentResolver().getType(stream));
        // Opens through FileAssetProvider.openAssetFile, so the bytes come straight from the
        // asset.
        InputStream in = gallery.getContentResolver().openInputStream(stream);
        assertArrayEquals(assetBytes(folder + secondPhoto), readAll(in));
        // A name with no asset behind it must surface as FileNotFoundException, the exception
        // FileAssetProvider wraps its IOException in.
        try {
            gallery.getContentResolver().openInputStream(
                    Uri.parse(stream.toString().replace(secondPhoto, "missing.jpg")));
            fail("a missing asset opened");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void upReturnsToTheStartScreen() {
        // AndromoActivity turns Up on only when the toolbar is enabled and the parent is
        // reachable.
        assertTrue((gallery.getActionBar().getDisplayOptions()
                & android.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        gallery.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));

        Intent started = shadowOf(gallery).getNextStartedActivity();
        // The parent is the first class named by the gallery's getParentClassNamesArray.
        assertEquals(Activity000.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(gallery.isFinishing());
    }

    /**
     * The device's MediaStore as Android 11 and later keep it: a file written to shared storage
     * has its row at once, so a query by _data finds it. Robolectric's own fake knows only the rows
     * inserted into it, and refuses an insert that names _data, as Android 14 does.
     */
    public static final class SharedStorageMediaStore extends ContentProvider {

        /**
         * Paths in the order first seen; a path's row id is its index plus one, so the first file
         * is 1 and a second distinct file is 2.
         */
        private final List<String> paths = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection,
                            String[] selectionArgs, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[] {MediaStore.MediaColumns._ID});
            // Takes the first selection argument as the file path and answers with a row only if
            // that file exists, so a query made before the copy is written finds nothing.
            String path = selectionArgs[0];
            if (new File(path).exists()) {
                if (!paths.contains(path)) {
                    paths.add(path);
                }
                // A path seen before keeps its id, because the contains check above stops
                // duplicates.
                rows.addRow(new Object[] {paths.indexOf(path) + 1});
            }
            return rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Refuses every insert, so the gallery can only reach its row through query.
            throw new IllegalArgumentException("Mutation of _data is not allowed");
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View cell(int position) {
        // All three cells fit on a 4-column grid, so each position has a bound holder here; an
        // unbound one would give null.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private ImageView thumbnail(int position) {
        return cell(position).findViewById(R.id.thumbnail);
    }

    private Bitmap thumbnailBitmap(int position) {
        // A null drawable means the thumbnail task never set its result.
        BitmapDrawable drawable = (BitmapDrawable) thumbnail(position).getDrawable();
        assertNotNull(drawable);
        return drawable.getBitmap();
    }

    private AlertDialog longPress(int position) {
        // The long click must be handled; the idle then lets the dialog show before it is fetched.
        assertTrue(cell(position).performLongClick());
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String menuItemTitle(AlertDialog menu, int index) {
        // The list's adapter holds MenuItems, so an entry's title comes from its item.
        return ((android.view.MenuItem) menu.getListView().getAdapter().getItem(index))
                .getTitle().toString();
    }

    /** Long-presses the photo and chooses the menu's entry at that index. */
    private void choose(int position, int entry) {
        AlertDialog menu = longPress(position);
        // Clicks the entry by index and drains the looper, so the chosen action has run before the
        // caller checks.
        shadowOf(menu.getListView()).performItemClick(entry);
        idle();
    }

    private static File wallpaperFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "selamat puasa/" + name);
    }

    private byte[] assetBytes(String path) throws Exception {
        return readAll(gallery.getAssets().open(path));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
