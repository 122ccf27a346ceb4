/*
 * Shows bundled photo assets as a scrolling grid of square thumbnails; tapping one opens a detail
 * screen at that position, and a long press offers set-as-wallpaper and share. onCreate works out
 * thumbnail size and column count from the display before it builds the adapter, because each
 * ThumbnailHolder reads thumbnailSize when it is created. Wallpaper runs from
 * onContextItemSelected through a storage permission check (possibly resumed in
 * onRequestPermissionsResult) to applyWallpaper. applyWallpaper either streams the asset to
 * WallpaperManager or copies it into the public Pictures folder and offers it to other apps
 * through a MediaStore content URI. A receiver registered in onCreate and unregistered in
 * onDestroy shares the wallpaperPending flag with applyWallpaper, so a success toast appears only
 * for wallpaper changes this screen started.
 */
package com.eltetra.selamatpuasa;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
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
 * Grid screen whose thumbnails come from one string array and whose wallpaper and share actions
 * use a second array, both indexed by the same adapter position.
 */
public class Gallery137446 extends AndromoActivity {

    Gallery137446.PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 before a permission request, so the rationale dialog's request carries the code
     * that onRequestPermissionsResult matches.
     */
    int permissionRequestCode;
    /**
     * Keeps the adapter position chosen in the context menu while the asynchronous permission
     * request is pending, so the result callback knows which photo to use.
     */
    private int pendingItemId;
    /**
     * -1 means no theme has been resolved yet; onCreate fills it only in that case.
     */
    int loadedThemeId = -1;

    private int lastPosition = -1;

    /**
     * Static, so every instance of this screen shares one helper; isParentReachable asks it about
     * "material" support.
     */
    private static AndromoActivity.FeatureSupport navigationHelper = new AndromoActivity.FeatureSupport();

    /**
     * Read once when the instance is created; it controls whether the context menu gets a
     * wallpaper item and whether applyWallpaper does anything.
     */
    private boolean wallpaperEnabled = !WallpaperSupportFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;


    /**
     * Set to true just before a direct WallpaperManager.setStream call and cleared by the receiver
     * or on failure, so wallpaper changes made elsewhere raise no toast here.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Both stay 0 until onCreate sizes the grid; holders created before that would get zero-sized
     * thumbnails.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * 1 selects a grid with columnCount columns and spacing; 0 or any other value falls back to a
     * vertical list without spacing.
     */
    private int layoutType = 1;

    /**
     * Fires for every wallpaper change the system broadcasts, but only acts while wallpaperPending
     * is set, then resets it so the toast shows once.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }

    }

    /**
     * Binds thumbnail file names to grid cells and routes taps and long presses back to the
     * enclosing activity.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        private Context context = null;

        /**
         * This index array drives the thumbnails and the item count, while getAssetPath reads
         * Gallery137446_photo_files; both arrays must keep the same order, or share and wallpaper
         * act on a different photo from the one tapped.
         */
        int indexArrayResId = R.array.Gallery137446_photo_index_files;

        private final LayoutInflater inflater;

        private ImageCache imageCache = null;

        /**
         * These initializers run during construction and call the outer activity's getResources,
         * so the adapter can only be built once the activity has resources, as it is in onCreate.
         */
        Resources resources = getResources();

        String[] fileNames = resources.getStringArray(indexArrayResId);

        public PhotoAdapter(Context aContext) {
            this.context = aContext;
            this.inflater = LayoutInflater.from(aContext);
            // The cache comes from a static accessor, so thumbnails already decoded can be reused
            // across adapters built from the same context.
            this.imageCache = ImageCache.getInstance(aContext);
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailHolder(View view) {

                super(view);
                // Taps always open the detail screen; the context menu listener below is attached
                // only when at least one menu action is enabled, so otherwise a long press shows
                // no menu.
                view.setOnClickListener(this);

                if (wallpaperEnabled || shareEnabled) {

                    view.setOnCreateContextMenuListener(this);

                }

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

                // Square thumbnails sized to fill the grid columns
                if (thumbnail != null) {
                    // Each cell gets width and height both equal to thumbnailSize in pixels, which
                    // gives square cells that fill the row exactly.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }

            }

            @Override
            public final void onClick(View view) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no
                // longer bound to an item, and that value is passed to the detail screen
                // unchanged.
                int pos = this.getAdapterPosition();

                try {
                    // The detail activity is resolved by name at run time; if the class cannot be
                    // found, the tap silently does nothing.
                    Class cls = Class.forName("com.eltetra.selamatpuasa.Gallery137446_Content");
                    Intent intent = new Intent(Gallery137446.this, cls);
                    // CLEAR_TOP makes an existing detail activity in the back stack come forward
                    // instead of stacking a new copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", pos);
                    ActivityLauncher.start(Gallery137446.this, intent);
                } catch (ClassNotFoundException e) { }

            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {

                // The adapter position is used as each menu item's ID and the group ID chooses the
                // action (1 for wallpaper, 3 for share); onContextItemSelected decodes both, and
                // it passes ID -1 on to the superclass.
                int pos = this.getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (wallpaperEnabled) {
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the returned view itself; the
            // parent is still passed so the layout params from XML are resolved.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // The folder prefix matches the one used by getAssetPath, so thumbnails and
                // full-size files live in the same asset folder.
                final String fileName = "Gallery137446/gallery_769482_707472_137446/" + this.fileNames[position];
                ThumbnailLoadTask task = new ThumbnailLoadTask(thumbnailHolder.thumbnail, fileName);
                // The tag records which file the view is waiting for; on a cache hit the drawable
                // is shown at once and the tag is cleared, while on a miss the view keeps the tag
                // and is left to the task given to the cache.
                thumbnailHolder.thumbnail.setTag(fileName);

                BitmapDrawable bitmap = imageCache.loadDrawable(fileName, task);
                if (bitmap != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(bitmap);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return this.fileNames.length;
        }

    }

    private static String uniqueFilePath(String directory,
    String baseName,
    String extension) {

        String fileName = baseName + extension;

        File file = new File(directory, fileName);

        int n = 0;

        while (file.exists()) {

            n++;

            fileName = baseName + n + extension;
            file = new File(directory, fileName);

        }

        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Streams the asset into the target file in 8 KB chunks; an IOException is logged and rethrown
     * so that copyAssetToGallery can delete the partial file and report the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceDescriptor, File targetFile) throws IOException {

        InputStream inputStream = null;
        OutputStream outputStream = null;

        try  {
            byte[] buffer = new byte[8192];

            inputStream = new BufferedInputStream(sourceDescriptor.createInputStream());

            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

            // read returns -1 at end of stream, and only the c bytes actually read are written,
            // because the last chunk is usually shorter than the buffer.
            for (int c; (c = inputStream.read(buffer)) != -1; ) {
                outputStream.write(buffer, 0, c);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Uri copyAssetToGallery(int position, boolean isWallpaper) {

        Uri imageUri = null;

        String assetPath = getAssetPath(position);

        if (assetPath != "") {

            Uri assetUri = Uri.parse(assetPath);

            if (assetUri != null) {

                String imageName = assetUri.getLastPathSegment();
                // The extension keeps its dot: "photo.png" gives ".png", so the wallpaper branch
                // turns it into "wallpaper.png" before uniqueFilePath adds any number.
                String extension = imageName.substring(imageName.lastIndexOf("."));

                if (isWallpaper) {

                    if (imageName != null && !"".equals(imageName)) {

                        extension = imageName.substring(imageName.lastIndexOf("."));
                        imageName = "wallpaper";
                   } else {

                        imageName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    // For shares the original asset file name is kept and only made unique below.
                    if (imageName == null || "".equals(imageName)) {

                        imageName = "image";
                        extension = ".jpg";

                    }
                }

                File imageDir;

                // Target folder inside the public Pictures directory
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

                    imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "selamat puasa");

                } else {

                    imageDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "selamat puasa");

                }

                if (!imageDir.exists()) {
                    // The result of mkdirs is not checked; if the folder cannot be made, the write
                    // in copyAssetToFile throws and is handled in the catch below.
                    imageDir.mkdirs();
                }

                String imagePath = imageDir.getAbsolutePath();

                if (imagePath != null) {

                    imagePath = uniqueFilePath(imagePath, imageName, extension);

                }

                File imageFile = null;

                if (imagePath != null) {

                    imageUri = Uri.parse(imagePath);

                    if (imageUri != null) {

                        imageFile = new File(imageUri.getPath());
                    }
                }

                if (imageFile != null) {

                    AssetFileDescriptor assetFileDescriptor = null;

                    try {

                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK; a compressed asset makes it throw, which ends in the catch below.
                        assetFileDescriptor = getResources().getAssets().openFd(assetPath);

                        copyAssetToFile(assetFileDescriptor, imageFile);

                        // Asks the media scanner to index the new file so it gets a MediaStore row
                        // that applyWallpaper can look up.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));

                    } catch (IOException e) {

                        e.printStackTrace();

                        // A partial copy is removed and the failure shown, so applyWallpaper
                        // finds no file to offer.
                        imageFile.delete();

                        Toast.makeText(Gallery137446.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return imageUri;
    }

    /**
     * Builds the full-size asset path for a position from Gallery137446_photo_files, under the
     * same folder prefix as the thumbnails; an empty entry yields "" and callers skip that item.
     */
    private String getAssetPath(int position) {

        Resources resources = getResources();

        int indexArrayResId = R.array.Gallery137446_photo_files;

        String[] fileNames = resources.getStringArray(indexArrayResId);

        return fileNames[position] != "" ? "Gallery137446/gallery_769482_707472_137446/" + fileNames[position] : "";

    }

    /**
     * Does nothing unless wallpaper is enabled. Below Gingerbread on non-legacy devices it sets
     * the wallpaper straight from the asset stream; otherwise it copies the asset to shared
     * storage and offers it through a "set as" chooser, falling back to a picker or a direct
     * stream when no app can take it.
     */
    private void applyWallpaper(int position) {

        if (!wallpaperEnabled) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isLegacyDevice()) {

            if (wallpaperEnabled) {
                // Older devices: set the asset directly as the wallpaper
                String assetPath = getAssetPath(position);

                if (assetPath != "") {

                    try {

                        // The flag is raised before setStream because the wallpaper-changed
                        // broadcast can follow it, and the receiver only shows the toast while the
                        // flag is set.
                        wallpaperPending = true;

                        InputStream inputStream = getResources().getAssets().open(assetPath);

                        try {
                            WallpaperManager.getInstance(Gallery137446.this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }

                        getActivityTitleForAnalytics();

                    } catch (IOException e) {

                        wallpaperPending = false;

                        Toast.makeText(Gallery137446.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {

            if (wallpaperEnabled) {

                String assetPath = getAssetPath(position);

                if (assetPath != "") {

                    // wallpaperEnabled is always true at this point, so the copy is named after
                    // "wallpaper".
                    Uri imageUri = copyAssetToGallery(position, wallpaperEnabled);

                    Uri contentUri = null;

                    File imageFile = new File(imageUri.getPath());

                    String imagePath = imageFile.getAbsolutePath();

                    // Looks for a MediaStore row whose DATA column equals the copy's path. The
                    // scan requested during the copy runs asynchronously, so the row may not exist
                    // yet; in that case a row is inserted directly, but only if the file is on
                    // disk.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                    new String[] { imagePath }, null);

                    if (cursor != null && cursor.moveToFirst()) {

                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));

                        // The row ID is appended to the images collection URI, so ID 57 gives
                        // EXTERNAL_CONTENT_URI followed by /57.
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                    } else if (imageFile.exists()) {

                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Images.Media.DATA, imagePath);

                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    if (cursor != null) {
                        cursor.close();
                    }

                    if (contentUri != null) {

                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                        attachIntent.setDataAndType(contentUri, "image/*");

                        attachIntent.putExtra("mimeType", "image/*");

                        // The receiving app gets temporary access to the content URI through these
                        // grant flags and does not need storage permission of its own.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent wallpaperIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        // The chooser is started with NEW_TASK, so the app that is picked runs in
                        // its own task.
                        wallpaperIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {

                            // ActivityNotFoundException means no installed app accepts ATTACH_DATA
                            // for images; the fallback then tries the system wallpaper picker and,
                            // failing that, sets the asset directly.
                            startActivity(wallpaperIntent);

                        } catch (ActivityNotFoundException e) {

                            if (WallpaperHelper.canOpenPicker()) {

                                WallpaperHelper.openPicker(Gallery137446.this);

                            } else {

                                try {

                                    if (assetPath != "") {

                                        try {

                                            wallpaperPending = true;

                                            InputStream inputStream = getResources().getAssets().open(assetPath);
                                            try {
                                                WallpaperManager.getInstance(Gallery137446.this).setStream(inputStream);
                                            } finally {
                                                inputStream.close();
                                            }

                                            getActivityTitleForAnalytics();

                                        } catch (IOException e2) {

                                            wallpaperPending = false;

                                            Toast.makeText(Gallery137446.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                                        }
                                    }

                                } catch (NullPointerException e3) {

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the wallpaper receiver before anything else, which onDestroy balances, then sizes
     * the grid, attaches the adapter and loads the ad.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (loadedThemeId == -1) {

            loadedThemeId = ThemeResolver.getThemeId(Gallery137446.this);
        }

        this.setToolbarTitle(R.string.Gallery137446_activity_title);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (this.recyclerView != null) {

            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

            // The start size is a third of the shorter side; the column count is then rounded up
            // and the size recomputed so the cells span the whole width. For 1000x1920:
            // min(333,640)=333, 1000/333=3, 3<3.003 so 4 columns, and size 1000/4=250. For
            // 1080x1920: 360, exactly 3 columns, and size stays 360.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);

            this.columnCount = display.getWidth() / this.thumbnailSize;

            if (this.columnCount < ((double)display.getWidth() / this.thumbnailSize)) {
                this.columnCount++;
            }

            this.thumbnailSize = display.getWidth() / this.columnCount;

            this.recyclerView.setHasFixedSize(true);

            switch (this.layoutType) {

                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;

                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;

                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }

            this.recyclerView.setLayoutManager(this.layoutManager);

            this.adapter = new Gallery137446.PhotoAdapter(this);

            if (layoutType == 1) {

                // Spacing is only added in grid mode, matching the GridLayoutManager chosen above.
                RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, 4.0F);
                this.recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(this.adapter);
        }

        // The ad is requested whether or not the recycler was found.
        AdLoader.loadAd(Gallery137446.this, (LinearLayout)findViewById(R.id.contentAdLayout));

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override  public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The item ID carries the adapter position and the group ID the action: 1 sets the wallpaper,
     * 2 does nothing, 3 shares, and anything else or an ID of -1 goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        boolean retVal = true;

        int pos = item.getItemId();

        if (pos == -1) {

            return super.onContextItemSelected(item);

        }

        switch (item.getGroupId()) {

            case 1:

                if (wallpaperEnabled) {

                    // The request code and position are stored because, when permission must be
                    // asked for, applyWallpaper runs later from onRequestPermissionsResult and not
                    // here.
                    permissionRequestCode = 2;

                    pendingItemId = pos;

                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                        // When the system says a rationale is due, an explanation dialog comes
                        // first; only its OK button sends the request, and Cancel leaves the
                        // wallpaper unset.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                            String explanation = getString(R.string.file_save_permission_request);

                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface anInterface, int whichButton) {
                                    switch (whichButton) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery137446.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };

                            new AlertDialog.Builder(this).setMessage(explanation).setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener).create().show();

                        } else {

                            // This literal 2 is the same code as permissionRequestCode set above
                            // and matched in onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {

                        applyWallpaper(pos);
                    }
                }

                break;

            case 2:

                break;

            case 3:

                if (shareEnabled) {

                    Intent shareIntent = null;

                    if (shareEnabled) {

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");

                        final String assetPath = this.getAssetPath(pos);

                        if (assetPath != "") {

                            // The share points receivers at a content URI made of the provider
                            // authority followed by the asset path, so no copy to storage is made
                            // for sharing.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.eltetra.selamatpuasa.provider.FileAssetProvider/" + assetPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        } else {

                            shareIntent = null;
                        }

                        if (shareIntent != null) {

                            startActivity(shareIntent);
                        }
                    }

                }

                break;

            default:

                retVal = super.onContextItemSelected(item);

                break;
        }

        return retVal;
    }

    /**
     * Handles only request code 2: with the first result granted, wallpaper setting resumes for
     * the stored position, while denial or an empty result array (a cancelled request) does
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    this.applyWallpaper(pendingItemId);

                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay paired.
        unregisterReceiver(wallpaperReceiver);

    }

    @Override
    protected void setContentView() {

        // Supplies photo_index_main as this screen's layout.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery137446_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isParentReachable() {

        // Up navigation is offered only when the shared helper reports "material" support for this
        // activity.
        return navigationHelper.isSupported(this, "material");
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The possible parent activities are listed by class name in a resource array, not in
        // code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
