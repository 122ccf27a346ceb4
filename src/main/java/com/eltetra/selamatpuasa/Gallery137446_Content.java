package com.eltetra.selamatpuasa;

/**
 * Shows one photo of the Gallery137446 gallery full size.
 */
public class Gallery137446_Content extends Gallery137444_Content {

    public Gallery137446_Content() {
        super(R.string.Gallery137446_activity_title, R.array.Gallery137446_photo_files,
                "Gallery137446/gallery_769482_707472_137446/", Gallery137446.class);
    }
}
