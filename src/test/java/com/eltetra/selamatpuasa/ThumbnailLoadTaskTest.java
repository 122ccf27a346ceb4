/*
 * Checks that a thumbnail load finishing after its cell has been rebound leaves that cell without
 * a drawable but still stores the result in the shared cache. The cell's tag marks which photo it
 * currently shows, and a paused main looper holds back result delivery until the test releases it.
 */
package com.eltetra.selamatpuasa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The rule the grid rests on when a cell is bound again while its thumbnail still loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailLoadTaskTest {

    @Test
    public void aCellBoundToAnotherPhotoMeanwhileKeepsItButTheCacheGetsTheThumbnail() {
        // Runs background work inline on the calling thread, so only delivery of the result waits
        // on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        String blue = "Gallery137444/gallery_769482_707472_137444/blue.jpg";
        ImageView cell = new ImageView(context);
        cell.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
        cell.setTag(blue);
        new ThumbnailLoadTask(cell, blue).execute();
        // Rebinding before the looper runs means the tag no longer matches when the result
        // arrives.
        cell.setTag("Gallery137444/gallery_769482_707472_137444/red.jpg");
        // Releases the queued result delivery on the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(cell.getDrawable());
        // No task: a cache miss would fail here.
        BitmapDrawable cached = ImageCache.getInstance(context).loadDrawable(blue, null);
        assertEquals(100, cached.getBitmap().getWidth());
    }
}
