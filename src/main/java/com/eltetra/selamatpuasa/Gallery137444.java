package com.eltetra.selamatpuasa;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A class for the Photo Index Activity.
 *
 * This class contains all logic for the photo_index_main activity, including the
 * RecyclerView, view and context menu handlers, and sharing/wallpaper-setting
 * logic.
 */
public class Gallery137444 extends AndromoActivity {

    /**
     * Set to 2 before asking for storage access. The rationale dialog passes this field to
     * requestPermissions, and onRequestPermissionsResult acts only on code 2.
     */
    int permissionRequestCode;

    /**
     * Static helper instance used for feature support checks.
     */
    private static AndromoActivity.FeatureSupport andromoUtil = new AndromoActivity.FeatureSupport();

    /**
     * Theme resource for this activity, resolved on creation if not yet set.
     */
    int themeResource = -1;

    private int previousIndex = -1;

    /**
     * Flag to indicate if this device has native wallpaper setting support.
     */
    private boolean canSetWallpaper = !WallpaperSupportFlags.isWallpaperDisabled();

    /**
     * Flag to indicate if this device has native sharing support for this content.
     */
    private boolean canShare = true;

    /**
     * Flag to indicate that a wallpaper change was requested and its success toast is pending.
     */
    private boolean wallpaperPending = false;

    /**
     * A broadcast receiver to listen for when the wallpaper has changed successfully.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    /**
     * The width and height of our thumbnails, in pixels.
     */
    private int thumbnailSize = 0;

    /**
     * The number of columns to use on the grid layout, if supported.
     */
    private int columnCount = 0;

    /**
     * The current layout mode to use, one of;
     * 0 = List
     * 1 = Grid
     */
    private int layoutMode = 1;

    /**
     * The RecyclerView to display for this activity.
     */
    protected RecyclerView recyclerView;

    /**
     * The LayoutManager in use to display the photos.
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Adapter used to display the row data tied to this {@code Activity}.
     */
    PhotoIndexAdapter adapter;

    /**
     * Contains the index position of the currently-selected element in the grid. We cache this
     * for use after the permission request completes.
     */
    private int pendingItemId;

    /**
     * Copies the asset at the given index into the user's pictures folder and returns a URI
     * for the copy.
     *
     * @param assetId The asset ID for the file to copy.
     * @param forWallpaper If true, the copy is named "wallpaper" instead of keeping the asset's name.
     *
     * @return The URI for the destination file, {@code null} if the asset path is empty.
     */
    private Uri copyAssetToPictures(int assetId, boolean forWallpaper) {
        // Keeps a reference to the copy, so it stays null when no usable destination path could be
        // built.
        File destCopy = null;
        String sourceAsset = getAssetPath(assetId);

        if (sourceAsset != "") {
            Uri source = Uri.parse(sourceAsset);
            if (source != null) {
                String name = source.getLastPathSegment();
                String extension = name.substring(name.lastIndexOf("."));

                // With forWallpaper set, the base name becomes "wallpaper" and the extension is kept.
                // For example, "sunset.png" becomes "wallpaper.png", or "wallpaper1.png" if that
                // name is taken.
                if (forWallpaper) {
                    if (name == null || "".equals(name)) {
                        name = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    }
                } else {
                    if (name == null || "".equals(name)) {
                        name = "image";
                        extension = ".jpg";
                    }
                }

                // Save the file to the user's pictures folder, but note that this is API 8+, so we
                // need to fall back to something else for the old API levels.
                File pictures;
                // Both branches resolve to the same "selamat puasa" folder under the public
                // Pictures directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictures = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "selamat puasa");
                } else {
                    pictures = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "selamat puasa");
                }

                // Make sure our directory exists.
                if (!pictures.exists()) {
                    // If the folder cannot be created, the FileOutputStream in copyStream fails,
                    // and that IOException is caught below.
                    pictures.mkdirs();
                }

                // Generate a unique name for the destination copy.
                String localUri = pictures.getAbsolutePath();
                if (localUri != null) {
                    localUri = uniqueFileUri(localUri, name, extension);
                }

                // Obtain our full URI and a File reference for streaming.
                Uri destination = null;
                if (localUri != null) {
                    destination = Uri.parse(localUri);
                    if (destination != null) {
                        destCopy = new File(destination.getPath());
                    }
                }

                // (Finally) copy the file to a local path.
                if (destCopy != null) {
                    try {
                        // openFd works only on assets stored uncompressed in the package.
                        // Otherwise it throws and the catch below runs.
                        copyStream(getResources().getAssets().openFd(sourceAsset), destCopy);
                        // Broadcast for media scanner.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                destination));
                        return destination;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partial copy is removed and the failure shown, so callers find no file.
                        destCopy.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                // This is reached after a failed copy and still returns the intended URI. Callers
                // must check that the file exists.
                return destination;
            }
        }

        return null;
    }

    /**
     * Convenience method for obtaining the file asset path from a given index position.
     *
     * @param index The index in the file assets array for which to obtain a file asset path.
     *
     * @return The file asset path, if found. An empty string if not found.
     */
    private String getAssetPath(int index) {
        // index must lie within Gallery137444_photo_files. It is an adapter position, so this
        // array has to line up entry for entry with Gallery137444_photo_index_files.
        String path = "";
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery137444_photo_files);
        if (photoFiles[index] != "") {
            // This prefix must match the one in onBindViewHolder and the asset path used in the
            // share URI.
            path = "Gallery137444/gallery_769482_707472_137444/" + photoFiles[index];
        }
        return path;
    }

    /**
     * Given a directory, base filename, and extension, generates and returns a file URI for a
     * non-existing file matching those parameters.
     *
     * @param directory The directory under which the file should reside.
     * @param baseName The base name for the file.
     * @param extension The file's extension.
     *
     * @return A file URI appended to {@code directory} that corresponds to a non-existent file.
     */
    private static String uniqueFileUri(String directory, String baseName, String extension) {
        // Probes names until one is free. If "wallpaper.jpg" exists it tries "wallpaper1.jpg",
        // then "wallpaper2.jpg", and so on.
        String name = baseName + extension;
        File file = new File(directory, name);
        int counter = 0;
        while (file.exists()) {
            counter++;
            name = baseName + counter + extension;
            file = new File(directory, name);
        }

        return "file://" + directory + File.separator + name;
    }

    /**
     * A helper method for copying an asset to a file.
     *
     * @param from The source asset.
     * @param to The destination file.
     *
     * @throws IOException if the copy operation was unsuccessful.
     */
    private static void copyStream(AssetFileDescriptor from, File to) throws IOException {
        InputStream fromStream = null;
        OutputStream toStream = null;
        try {
            // The data is copied in 8 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[8 * 1024];
            fromStream = new BufferedInputStream(from.createInputStream());
            toStream = new BufferedOutputStream(new FileOutputStream(to));
            int read;
            while ((read = fromStream.read(buffer)) != -1) {
                toStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The error is logged and rethrown so the caller decides the outcome.
            // copyAssetToPictures treats it as a failed copy.
            throw e;
        } finally {
            // Cleanup streams.
            try {
                if (fromStream != null) {
                    fromStream.close();
                }
                // Closing the buffered output stream flushes it. The last partial buffer reaches
                // the file only here.
                if (toStream != null) {
                    toStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery137444_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {return "Photo Index";}

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return andromoUtil.isSupported(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {return true;}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        final int sourceId = item.getItemId();

        // Item ids are adapter positions, and -1 is RecyclerView's NO_POSITION for a holder that
        // is not bound.
        if (sourceId == -1) {
            return super.onContextItemSelected(item);
        }

        // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is accepted
        // with no action.
        switch (item.getGroupId()) {
            case 1:
                if (canSetWallpaper) {
                    permissionRequestCode = 2;
                    // The position is cached so the wallpaper can be applied once a later
                    // permission grant arrives.
                    pendingItemId = sourceId;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission
                            .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener okClickListener =
                                    new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button requests the permission. Any other
                                    // button just dismisses the dialog.
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery137444.this,
                                                    new String[]{
                                                            Manifest.permission
                                                                    .WRITE_EXTERNAL_STORAGE
                                                    },
                                                    permissionRequestCode);
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            };
                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, okClickListener)
                                    .setNegativeButton(android.R.string.cancel, okClickListener)
                                    .create()
                                    .show();
                        } else {
                            // The literal 2 equals permissionRequestCode as set above, so the
                            // result reaches the same case.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    },
                                    2);
                        }
                    } else {
                        // The permission is already held, so the wallpaper is applied at once.
                        applyAsWallpaper(pendingItemId);
                    }

                    handled = true;
                }
                break;
            case 2:
                break;
            case 3:
                if (canShare) {
                    Intent share = null;

                    if (canShare) {
                        share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        String assetPath = getAssetPath(sourceId);
                        if (assetPath != "") {
                            // The image is served through FileAssetProvider straight from the
                            // assets. Sharing therefore writes no copy and asks for no storage
                            // permission.
                            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("content:" +
                                    "//com.eltetra.selamatpuasa.provider.FileAssetProvider" +
                                    "/" + assetPath));
                            // A chooser is shown every time instead of reusing a default share
                            // target.
                            share = Intent.createChooser(share, getString(R.string.share_using));
                        } else {
                            share = null;
                        }
                    }

                    if (share != null) {
                        startActivity(share);
                    }
                    handled = true;
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Called when the activity is first created. This is where we do all of our normal static set
     * up to create views, bind data to lists, and so on. This method is passed a Bundle object
     * containing the activity's previous state, if that state was captured.
     *
     * @param savedInstanceState a Bundle containing state saved from a previous execution, or null
     *                           if this activity never ran before.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(wallpaperReceiver, filter);

        // -1 means no theme has been chosen yet. Any other preset value is kept.
        if (themeResource == -1) {
            themeResource = ThemeResolver.getThemeId(this);
        }

        // Update title toolbar.
        setToolbarTitle(R.string.Gallery137444_activity_title);

        // Set up the recycler view controller.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Obtain display size and use it to set up the number of columns we'll use for our
            // grid display.
            WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Thumbnails start at a third of the shorter side. Columns are rounded up so the grid
            // fills the width, then the size is recomputed per column. At 1000x1800:
            // min(333,600)=333, 1000/333=3, 3<3.003 gives 4 columns, and the size becomes 250. At
            // 1080x1920 this gives 3 columns of 360. Each side must be at least 3 px, or the
            // divisor is zero.
            thumbnailSize = Math.min(
                    display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / (thumbnailSize);
            if (columnCount < (double) display.getWidth() / (double)(thumbnailSize)) {
                columnCount += 1;
            }
            thumbnailSize = display.getWidth() / columnCount;

            // If all items are the same size, then we can use FixedSize, otherwise we should not.
            recyclerView.setHasFixedSize(true);

            // layoutMode is 1 here, giving a grid. Unknown values fall back to a list.
            switch (layoutMode) {
                case 0:
                    // Specify the layout manager to use, a LinearLayoutManager.
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    // Specify the layout manager to use, a GridLayoutManager.
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    // Default to the LinearLayoutManager.
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // Specify an adapter instance to back our data model.
            adapter = new PhotoIndexAdapter(this);

            // Apply spacing for the given layout mode.
            if (layoutMode == 1) {
                // Spacing is added only in grid mode.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            // Bind the recycler view to the adapter that supplies model content.
            recyclerView.setAdapter(adapter);
        }

        // The ad is loaded whether or not the recycler view was found.
        LinearLayout _adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, _adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Hook method called when an menu item has been selected.
     *
     * @param item The selected item.
     *
     * @return the result of the default menu handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array means the request was interrupted, which is treated like a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    applyAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Initiates the process for setting the given file as the wallpaper, attempting to
     * use ACTION_ATTACH_DATA to call a native wallpaper handler. If that fails, it falls back to
     * setting it directly via WallpaperManager.
     *
     * @param index The index position in the field assets array for the file to apply as wallpaper.
     */
    private void applyAsWallpaper(int index) {
        if (canSetWallpaper) {
            // GINGERBREAD and newer, or a legacy device, go through a MediaStore URI and
            // ATTACH_DATA. Every other case streams the asset straight into WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper
                    .isLegacyDevice()) {
                // Make a copy of the file in local storage and obtain a media content URI for
                // it, which ATTACH_DATA needs.
                if (canSetWallpaper) {
                    String path = getAssetPath(index);
                    if (path != "") {
                        // canSetWallpaper is always true inside this branch, so the copy is named
                        // "wallpaper" plus the original extension.
                        Uri source = copyAssetToPictures(index, canSetWallpaper);
                        File file = new File(source.getPath());

                        Uri dataAttachUri = null;
                        // This absolute path is the key matched against the MediaStore DATA column
                        // below.
                        String dataAttachPath = file.getAbsolutePath();
                        ContentResolver contentResolver = getContentResolver();
                        // The scan requested by the earlier broadcast runs asynchronously, so the
                        // row for this path may not exist yet. The else branch then inserts the
                        // row itself.
                        Cursor cursor = contentResolver.query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] { MediaStore.Images.ImageColumns._ID },
                                MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] { dataAttachPath }, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(
                                    cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            dataAttachUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(
                                            id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, dataAttachPath);
                            dataAttachUri = contentResolver.insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (dataAttachUri != null) {
                            Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            wallpaperIntent.setDataAndType(dataAttachUri, "image/*");
                            wallpaperIntent.putExtra("mimeType", "image/*");
                            // The grants let whichever app handles ATTACH_DATA open the MediaStore
                            // URI.
                            wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(wallpaperIntent, getString(R.string
                                    .set_as_chooser_title));
                            // The chooser is started with NEW_TASK set on its intent.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperHelper.canOpenPicker()) {
                                    WallpaperHelper.openPicker(this);
                                } else {
                                    // Fall back to setting the wallpaper directly.
                                    try {
                                        if (path != "") {
                                            try {
                                                // The flag is raised before setStream so the
                                                // receiver's success toast shows for this change. It
                                                // is lowered again on failure, so no success toast
                                                // follows a failure toast.
                                                wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(path);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioException) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException enull) {

                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // This is the direct path with no copy on disk, so it needs no MediaStore row and
                // no chooser.
                String path = getAssetPath(index);
                if (path != "") {
                    try {
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(path);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        try {
                            wallpaperManager.setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * A custom {@link RecyclerView.Adapter} to populate a RecyclerView with the photo
     * thumbnails listed in the photo index array.
     *
     * Thumbnails are taken from the image cache if present, otherwise loaded by a load task.
     */
    public final class PhotoIndexAdapter extends RecyclerView.Adapter {


        /**
         * An {@link ImageCache} to load thumbnails and cache them for later scrolling.
         */
        private ImageCache imageLoader = null;

        /**
         * The LayoutInflater to use in building views from XML. Retained to avoid re-obtaining
         * an instance each time we build a view.
         */
        private final LayoutInflater inflater;

        /**
         * These fields are set when the adapter is built. The file list is fixed for its lifetime
         * and defines getItemCount.
         */
        int photoIndexArrayId  = R.array.Gallery137444_photo_index_files;
        Resources resources = getResources();
        String[] photoIndexFiles = resources.getStringArray(photoIndexArrayId);

        private Context context;

        /**
         * Class constructor.
         */
        public PhotoIndexAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            // Set our ImageLoader.
            imageLoader = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoIndexFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder vh = (PhotoViewHolder) holder;
            if (vh != null && vh.thumbnail != null) {
                // Built with the same prefix as getAssetPath. position indexes photo_index_files,
                // while menu actions index photo_files.
                String imageFilePath = "Gallery137444/gallery_769482_707472_137444/" + photoIndexFiles[position];
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(vh.thumbnail, imageFilePath);
                // The tag holds the path while a load may still be outstanding. It is cleared
                // below when the cache already had the drawable.
                vh.thumbnail.setTag(imageFilePath);

                BitmapDrawable value = imageLoader.loadDrawable(imageFilePath, loadTask);
                // If we retrieved a cached value, set it directly.
                if (value != null) {
                    vh.thumbnail.setImageDrawable(value);
                    vh.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed only for layout params, with attachToRoot false, because
            // RecyclerView attaches the view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .index_grid_entry, parent, false);
            return new PhotoViewHolder(v);

        }

        /**
         * A custom {@link RecyclerView.ViewHolder} holding the thumbnail view of one photo.
         */
        public final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            /**
             * The ImageView to display the thumbnail for this row.
             */
            ImageView thumbnail = null;

            /**
             * Class constructor.
             *
             * Registers the click and context menu listeners and sizes the thumbnail.
             *
             * @param v The View we'll work with.
             */
            public PhotoViewHolder(View v) {
                super(v);

                // Set up click listeners for the root view.
                v.setOnClickListener(this);
                // The context menu is registered only when at least one of its two entries would
                // appear.
                if (canSetWallpaper || canShare) {
                    v.setOnCreateContextMenuListener(this);
                }

                // Load the ImageView reference for later use.
                thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // thumbnailSize is computed in onCreate before this adapter exists, so every
                    // thumbnail is a square of that size. These are LinearLayout params, so the
                    // thumbnail's parent in index_grid_entry is expected to be a LinearLayout.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            /**
             * Called when a view-specific click event is triggered on one of the registered UI
             * controls.
             *
             * Opens the content activity for the clicked photo.
             *
             * @param v The view that was clicked.
             */
            @Override
            public final void onClick(View v) {
                // This can be -1 (NO_POSITION) if the data changed after the click, and it is
                // passed on unchanged.
                final int index = getAdapterPosition();
                Class contentActivityClazz;
                Intent activityIntent;

                try {
                    // The content activity is looked up by name. If it cannot be found, the click
                    // does nothing.
                    contentActivityClazz = Class.forName("com.eltetra.selamatpuasa" +
                            ".Gallery137444_Content");
                    activityIntent = new Intent(Gallery137444.this, contentActivityClazz);

                    // Reuse a running instance of the content activity, clearing those above it.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The "index_position" key is the contract with Gallery137444_Content.
                    activityIntent.putExtra("index_position", index);
                    ActivityLauncher.start(Gallery137444.this, activityIntent);
                } catch (ClassNotFoundException e) {
                }
            }

            /**
             * Called when the context menu for this view is being built. It is not safe to hold
             * onto the menu after this method returns.
             *
             * Adds the wallpaper and share entries where supported.
             *
             * @param menu  The context menu that is being built.
             * @param v The view for which the context menu is being built.
             * @param menuInfo Extra information about the item for which the context menu should
             *                 be shown. This information will vary depending on the class of v.
             */
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id, which onContextItemSelected uses
                // as the asset index.
                final int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // Group 1 must match the wallpaper case in onContextItemSelected.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    // Group 3 must match the share case in onContextItemSelected.
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * A {@link android.content.BroadcastReceiver} to handle wallpaper changes.
     *
     * We use this to display a success toast on a change of wallpaper, and to clear the
     * wallpaperPending flag.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        /**
         * Called when a broadcast is received.
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast fires for any wallpaper change while the receiver is registered. The
            // flag limits the toast to direct changes made from this activity.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast
                        .LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
