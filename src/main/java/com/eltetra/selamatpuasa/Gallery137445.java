/*
 * Shows a grid of photo thumbnails loaded from bundled assets, opens a detail screen when one is
 * tapped, and offers "set as wallpaper" and "share" from a long-press menu. onCreate sizes square
 * tiles from the display, builds the RecyclerView with ThumbnailAdapter, and registers a
 * wallpaper-change receiver that onDestroy unregisters. A wallpaper request runs from
 * onContextItemSelected through a storage permission check, which may defer it to
 * onRequestPermissionsResult through pendingPosition, and into applyWallpaper. applyWallpaper
 * exports the asset to the public pictures folder, finds or inserts a MediaStore row, and hands
 * that row to a "set as" chooser, with WallpaperManager.setStream as a fallback. The
 * wallpaperPending flag ties that fallback to the success toast in WallpaperChangeReceiver.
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

public class Gallery137445 extends AndromoActivity
{
    /**
     * Static, so one helper is shared by every instance of this activity; it is only read by
     * isParentReachable.
     */
    private static AndromoActivity.FeatureSupport activityHelper = new AndromoActivity.FeatureSupport();
    Gallery137445.ThumbnailAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Request code used by the rationale dialog's OK button; it is set to 2 just before use, so it
     * matches the case in onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Photo position waiting on the storage permission outcome; it is read back after a grant.
     */
    private int pendingPosition;
    /**
     * -1 means the theme is not resolved yet; onCreate fills it in once.
     */
    int themeId = -1;
    private int selectedIndex = -1;
    /**
     * Fixed when the instance is created; it gates the wallpaper menu entry, its handler and
     * applyWallpaper itself.
     */
    private boolean wallpaperEnabled = !WallpaperSupportFlags.isWallpaperDisabled();
    /**
     * Gates the share menu entry and its handler.
     */
    private boolean shareEnabled = true;
    /**
     * Set only around direct setStream calls, so the change broadcast can be matched to a request
     * from this screen.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangedReceiver = new Gallery137445.WallpaperChangeReceiver();
    /**
     * Tile edge in pixels; it stays 0 until onCreate measures the display, and holders created
     * afterwards read it.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with columnCount columns; 0 or any other value gives a single-column list.
     */
    private int layoutMode = 1;

    // Copies the photo asset into the public pictures folder and returns the file URI of the copy
    private Uri exportPhoto(int position, boolean forWallpaper)
    {
        // Stays null when no target path can be formed, in which case no copy is made.
        File exportFile = null;
        String assetPath = this.getPhotoAssetPath(position);
        // An empty asset path means no photo at this position, so the method returns null.
        if (assetPath != "")
        {
            Uri assetUri = Uri.parse(assetPath);
            if (assetUri != null)
            {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, e.g. "beach.png" gives ".png".
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // Wallpaper exports replace the base name with "wallpaper" but keep the asset's
                // extension, so "beach.png" is saved as wallpaper.png, or wallpaper1.png if that
                // file already exists.
                if (forWallpaper)
                {
                    if (fileName != null && !"".equals(fileName))
                    {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                    else
                    {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else if (fileName == null || "".equals(fileName))
                {
                    fileName = "image";
                    extension = ".jpg";
                }

                File directory;
                // From FROYO on, the platform's public Pictures folder is used; older builds
                // assemble the same location by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "selamat puasa");
                }
                else
                {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "selamat puasa");
                }

                // Creates the folder and any missing parents on the first export.
                if (!directory.exists())
                {
                    directory.mkdirs();
                }

                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null)
                {
                    absolutePath = uniqueFilePath(absolutePath, fileName, extension);
                }

                Uri fileUri;
                if (absolutePath != null)
                {
                    fileUri = Uri.parse(absolutePath);
                    if (fileUri != null)
                    {
                        exportFile = new File(fileUri.getPath());
                    }
                }
                else
                {
                    fileUri = null;
                }

                if (exportFile != null)
                {
                    try
                    {
                        copyAsset(this.getResources().getAssets().openFd(assetPath), exportFile);
                        // Asks the media scanner to index the new copy so gallery apps can see it.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        // A partial copy is removed and the failure shown. The URI then names no
                        // file, and applyWallpaper checks exists() before inserting a media row.
                        exportFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return fileUri;
                    }
                }

                // Reached only when no target file could be formed; the URI returned may be null.
                return fileUri;
            }
        }

        return null;
    }

    private String getPhotoAssetPath(int position)
    {
        // Positions index this array directly, so a position outside its length throws.
        String[] photoFiles = this.getResources().getStringArray(R.array.Gallery137445_photo_files);
        // Entries are prefixed with the gallery's asset folder; an empty entry yields "", which
        // every caller checks before use.
        return photoFiles[position] != "" ? "Gallery137445/gallery_769482_707472_137445/" + photoFiles[position] : "";
    }

    // Appends a counter to the file name until no file with that name exists in the directory
    private static String uniqueFilePath(String directory, String baseName, String extension)
    {
        // First tries the bare name. For example, if wallpaper.jpg and wallpaper1.jpg exist, the
        // counter goes to 1 and then 2, giving wallpaper2.jpg.
        String fileName = baseName + extension;
        File file = new File(directory, fileName);
        int counter = 0;
        for (; file.exists(); file = new File(directory, fileName))
        {
            counter++;
            fileName = baseName + counter + extension;
        }

        // Returned as a file URI string rather than a File because exportPhoto parses it with
        // Uri.parse.
        return "file://" + directory + File.separator + fileName;
    }

    private static void copyAsset(AssetFileDescriptor descriptor, File file) throws IOException
    {
        BufferedInputStream input = null;
        BufferedOutputStream output = null;
        try
        {
            // Copies in 8 KB chunks, so large photos never have to fit in memory at once.
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            while (true)
            {
                int read = input.read(buffer);
                // read returns -1 only at end of stream; any other count, including a short one,
                // is written out as is.
                if (read == -1)
                {
                    break;
                }
                output.write(buffer, 0, read);
            }
        }
        catch (IOException e)
        {
            // Rethrown so exportPhoto's handler can delete the partial file and show the failure
            // toast.
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // Closing the output flushes its buffer; an error raised here is rethrown as well.
            try
            {
                if (input != null)
                {
                    input.close();
                }
                if (output != null)
                {
                    output.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
	protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Gallery137445_activity_title);
    }

    @Override
	protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
	public String[] getParentClassNamesArray()
    {
        // Parent screens come from a resource array shared by other activities.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
	protected boolean isParentReachable()
    {
        // Up navigation to a parent is offered only when the helper reports "material" support.
        return activityHelper.isSupported(this, "material");
    }

    @Override
	protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
	public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
	public boolean onContextItemSelected(MenuItem item)
    {
        boolean handled = true;
        // The item id carries the adapter position stored by onCreateContextMenu, and the group id
        // picks the action: 1 for wallpaper, 3 for share.
        int itemId = item.getItemId();
        // getAdapterPosition yields -1 for a holder that is no longer bound, so such items are
        // passed to the superclass.
        if (itemId != -1)
        {
            switch (item.getGroupId())
            {
                case 1:
                    if (this.wallpaperEnabled)
                    {
                        // Code 2 is the value onRequestPermissionsResult waits for.
                        this.permissionRequestCode = 2;
                        // Saved so the grant callback knows which photo to apply.
                        this.pendingPosition = itemId;
                        // Anything but PERMISSION_GRANTED means the storage permission is still
                        // missing.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                        {
                            // When the system wants a rationale, the request is made only after
                            // the user presses OK; Cancel drops the whole action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                String message = this.getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery137445.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                                // The wallpaper is applied later, from onRequestPermissionsResult,
                                // and only if the permission is granted.
                                break;
                            }

                            // No rationale is needed, so the system dialog is shown straight away.
                            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            break;
                        }

                        // The permission is already held, so the wallpaper is applied at once.
                        this.applyWallpaper(this.pendingPosition);
                    }
                    break;
                case 2:
                    // No menu item uses group 2, yet the event is still reported as handled.
                    break;
                case 3:
                    if (this.shareEnabled)
                    {
                        Intent chooserIntent;
                        if (this.shareEnabled)
                        {
                            // The MIME type is always image/jpeg, whatever extension the asset
                            // has.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String assetPath = this.getPhotoAssetPath(itemId);
                            if (assetPath != "")
                            {
                                // The stream points at the app's asset provider authority with the
                                // asset path appended, so receivers read the image through that
                                // provider.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.eltetra.selamatpuasa.provider.FileAssetProvider/" + assetPath));
                                chooserIntent = Intent.createChooser(shareIntent, this.getString(R.string.share_using));
                            }
                            else
                            {
                                chooserIntent = null;
                            }
                        }
                        else
                        {
                            chooserIntent = null;
                        }

                        // When the asset path is empty, nothing is started and the event still
                        // counts as handled.
                        if (chooserIntent != null)
                        {
                            this.startActivity(chooserIntent);
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
	public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        // Registration must stay paired with the unregister call in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperChangedReceiver, filter);
        if (this.themeId == -1)
        {
            this.themeId = ThemeResolver.getThemeId(this);
        }
        this.setToolbarTitle(R.string.Gallery137445_activity_title);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
        if (this.recyclerView != null)
        {
            WindowManager windowManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Tiles start at a third of the shorter screen side. On a 1920x1080 landscape display
            // this gives min(640, 360) = 360, and 1920 / 360 = 5 columns.
            this.thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.thumbnailSize;
            // Rounds the column count up when the width is not an exact multiple. Here 5 < 5.33,
            // so the count becomes 6.
            if (this.columnCount < (double)display.getWidth() / this.thumbnailSize)
            {
                this.columnCount++;
            }

            // Shrinks the tile so the columns span the width; in the example, 1920 / 6 = 320 px. A
            // portrait 1080x1920 display gives 360, 3 columns and 360 px tiles.
            this.thumbnailSize = display.getWidth() / this.columnCount;
            // Item changes never resize the RecyclerView itself, which lets it skip full
            // relayouts.
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutMode)
            {
                case 0:
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
            }

            this.recyclerView.setLayoutManager(this.layoutManager);
            // Created only after thumbnailSize is final, because each holder sizes its tile from
            // it.
            this.adapter = new Gallery137445.ThumbnailAdapter(this);
            if (this.layoutMode == 1)
            {
            	// Spacing is added only in grid mode.
            	this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            this.recyclerView.setAdapter(this.adapter);
        }

        LinearLayout adLayout = (LinearLayout)this.findViewById(R.id.contentAdLayout);
        // Runs even when the layout has no recycler view.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the receiver once the activity is gone, matching the registration in onCreate.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Code 2 comes from both the direct request and the rationale dialog; a denial does
        // nothing.
        switch (requestCode)
        {
            case 2:
                // grantResults can be empty when the request is interrupted.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    this.applyWallpaper(this.pendingPosition);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume()
    {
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
	protected void setContentView()
    {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds the names in the photo_index_files array to square tiles. The same position is later
     * used to read the photo_files array for wallpaper and share, so the two arrays are read by
     * matching index.
     */
    public final class ThumbnailAdapter extends RecyclerView.Adapter
    {
        private ImageCache imageLoader = null;
        int photoArrayId = R.array.Gallery137445_photo_index_files;
        Resources resources = Gallery137445.this.getResources();
        /**
         * Read once when the adapter is built; its length is the item count.
         */
        String[] photoNames = this.resources.getStringArray(this.photoArrayId);
        private Context context;
        private final LayoutInflater inflater;

        public ThumbnailAdapter(Context context)
        {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            // Thumbnails come from a shared instance obtained through getInstance.
            this.imageLoader = ImageCache.getInstance(context);
        }

        @Override
		public final int getItemCount()
        {
            return this.photoNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
        {
            Gallery137445.ThumbnailAdapter.ThumbnailHolder holder = (Gallery137445.ThumbnailAdapter.ThumbnailHolder)viewHolder;
            if (holder != null && holder.thumbnail != null)
            {
                // Uses the same asset folder prefix as getPhotoAssetPath.
                String assetPath = "Gallery137445/gallery_769482_707472_137445/" + this.photoNames[position];
                ThumbnailLoadTask loadTask = new ThumbnailLoadTask(holder.thumbnail, assetPath);
                // The recycled view is tagged with the path it is waiting for.
                holder.thumbnail.setTag(assetPath);
                // A non-null result is shown at once and the tag is cleared; otherwise loadTask
                // goes with the request and the view is left as it is here.
                BitmapDrawable drawable = this.imageLoader.loadDrawable(assetPath, loadTask);
                if (drawable != null)
                {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Each entry is inflated without being attached to the parent, since RecyclerView
            // attaches it later.
            return new Gallery137445.ThumbnailAdapter.ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false));
        }

        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;

            public ThumbnailHolder(View view) {
				super(view);
				view.setOnClickListener(this);
				// The long-press menu is registered only when at least one of its actions is
				// enabled.
				if (Gallery137445.this.wallpaperEnabled || Gallery137445.this.shareEnabled)
				{
					view.setOnCreateContextMenuListener(this);
				}

				this.thumbnail = (ImageView)view.findViewById(R.id.thumbnail);
				if (this.thumbnail != null)
				{
				    // Forces a square tile of the edge computed in onCreate.
				    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(Gallery137445.this.thumbnailSize, Gallery137445.this.thumbnailSize));
				}
			}

            @Override
            public final void onClick(View view)
            {
            	// Passed to the detail screen as the "index_position" extra.
            	int index = this.getAdapterPosition();
            	try
                {
                    // The detail class is looked up by name; if it cannot be found, the tap does
                    // nothing.
                    Class contentClass = Class.forName("com.eltetra.selamatpuasa.Gallery137445_Content");
                    Intent intent = new Intent(Gallery137445.this, contentClass);
                    // An existing detail activity above this one is reused rather than stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", index);
                    ActivityLauncher.start(Gallery137445.this, intent);
                }
                catch (ClassNotFoundException e)
                {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes the item id, and the group ids 1 and 3 match the cases in
                // onContextItemSelected.
                int position = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery137445.this.wallpaperEnabled)
                {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (Gallery137445.this.shareEnabled)
                {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }

            }
        }
    }

    /**
     * Listens for the wallpaper-changed broadcast registered in onCreate.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
		public final void onReceive(Context context, Intent intent) {
			// Only wallpapers set by this activity's own setStream calls produce the toast.
			// Changes made by other apps are ignored.
			if (Gallery137445.this.wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				Gallery137445.this.wallpaperPending = false;
			}

		}
    }

    /**
     * Called both right after a menu choice and after a late permission grant; position indexes
     * the photo_files array.
     */
    private void applyWallpaper(int position) {
        Uri imageUri = null;
        if (this.wallpaperEnabled) {
        	// From GINGERBREAD on, or on devices the helper reports as legacy, the photo is
        	// exported and offered to a "set as" chooser; older builds stream the asset directly.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isLegacyDevice()) {
                if (this.wallpaperEnabled) {
                    String assetPath = this.getPhotoAssetPath(position);
                    if (assetPath != "") {
                        // wallpaperEnabled is true here, so the export is named "wallpaper" with a
                        // counter added if needed.
                        Uri exportedUri = this.exportPhoto(position, this.wallpaperEnabled);
                        File exportedFile = new File(exportedUri.getPath());
                        String absolutePath = exportedFile.getAbsolutePath();
                        // Looks for an existing MediaStore row whose DATA column equals the
                        // exported file's absolute path; a match becomes a content URI built from
                        // its _ID.
                        Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{absolutePath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else if (exportedFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, absolutePath);
                            imageUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed whichever branch produced the URI.
                        if (cursor != null) {
                            cursor.close();
                        }

                        // Without a MediaStore URI the request ends silently.
                        if (imageUri != null) {
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(imageUri, "image/*");
                            attachIntent.putExtra("mimeType", "image/*");
                            // The grants let the chosen app open the image URI.
                            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(attachIntent, this.getString(R.string.set_as_chooser_title));
                            // Lets the chooser start even when it is not launched from an activity
                            // task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The returned title is not used.
                            this.getActivityTitleForAnalytics();

                            try
                            {
                            	this.startActivity(chooserIntent);
                            }
                            catch (ActivityNotFoundException e)
                            {
                            	// With no activity able to take the chooser, the helper's picker
                            	// is tried first; failing that, the raw asset is written as the
                            	// wallpaper.
                            	if (WallpaperHelper.canOpenPicker())
                                {
                                    WallpaperHelper.openPicker(this);
                                }
                                else
                                {
                                	try {
                                		if (assetPath != "") {
                                			try {
                                				// Set before setStream so the change broadcast that
                                				// follows shows the success toast; it is cleared
                                				// again if opening or writing fails.
                                				wallpaperPending = true;
                                				InputStream stream = getResources().getAssets().open(assetPath);
                                				try {
                                					WallpaperManager.getInstance(this).setStream(stream);
                                				} finally {
                                					// The asset stream is closed whether or not
                                					// setStream succeeds.
                                					stream.close();
                                				}
                                				this.getActivityTitleForAnalytics();
                                			} catch (IOException e1) {
                                				wallpaperPending = false;
                                				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                			}
                                		}
                                	}
                                	catch (NullPointerException e2)
                                	{
                                	}
                                }

                            }
                        }
                    }
                }
            } else {
                // On older builds no export or MediaStore row is needed; the asset is written
                // straight to the wallpaper.
                String assetPath = this.getPhotoAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Same pending-flag handling as the fallback above, so the receiver can
                        // confirm the change or the toast reports the failure.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(assetPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        this.getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
