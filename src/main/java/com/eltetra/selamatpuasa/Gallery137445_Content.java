package com.eltetra.selamatpuasa;

/**
 * Shows one photo of the Gallery137445 gallery full size.
 */
public class Gallery137445_Content extends Gallery137444_Content {

    public Gallery137445_Content() {
        super(R.string.Gallery137445_activity_title, R.array.Gallery137445_photo_files,
                "Gallery137445/gallery_769482_707472_137445/", Gallery137445.class);
    }
}
