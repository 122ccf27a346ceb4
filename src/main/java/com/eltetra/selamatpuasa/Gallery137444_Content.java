/*
 * Shows one gallery photo full size. onCreate reads the index_position extra, looks that entry up
 * in the gallery's photo-file array resource, and decodes the asset at the folder plus that name
 * into the photo view. The four final fields, fixed in the constructor, are all that differ
 * between galleries; the subclasses pass their own through the protected constructor. The gallery
 * class doubles as the parent that AndromoActivity's Up starts, and Up is offered only where
 * FeatureSupport reports "material".
 */
package com.eltetra.selamatpuasa;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one photo of the Gallery137444 gallery full size: the entry of its photo files at the
 * "index_position" that the gallery's tap hands on. The other galleries' content activities extend
 * this one with their own title, photo files, asset folder and gallery.
 */
public class Gallery137444_Content extends AndromoActivity {

    /**
     * Shared by every instance, since FeatureSupport holds no state.
     */
    private static AndromoActivity.FeatureSupport andromoUtil = new AndromoActivity.FeatureSupport();

    private final int titleId;

    private final int photoFilesId;

    private final String assetFolder;

    private final Class galleryClass;

    public Gallery137444_Content() {
        this(R.string.Gallery137444_activity_title, R.array.Gallery137444_photo_files,
                "Gallery137444/gallery_769482_707472_137444/", Gallery137444.class);
    }

    protected Gallery137444_Content(int titleId, int photoFilesId, String assetFolder,
                                    Class galleryClass) {
        this.titleId = titleId;
        this.photoFilesId = photoFilesId;
        this.assetFolder = assetFolder;
        this.galleryClass = galleryClass;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate has already run setContentView(), so findViewById below finds the photo
        // view.
        super.onCreate(savedInstanceState);
        setToolbarTitle(titleId);

        // A missing extra falls back to the first photo; the index must lie inside the photo-file
        // array, since only IOException is caught.
        int index = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(photoFilesId);
        ImageView photo = (ImageView) findViewById(R.id.photo);
        try {
            // The folder ends in a slash, so the path is the folder plus the file name.
            InputStream stream = getAssets().open(assetFolder + photoFiles[index]);
            try {
                photo.setImageBitmap(BitmapFactory.decodeStream(stream));
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(titleId);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[] {galleryClass.getName()};
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return andromoUtil.isSupported(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content);
    }
}
