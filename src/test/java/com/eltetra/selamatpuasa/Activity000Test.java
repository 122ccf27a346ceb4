/*
 * Checks the start screen end to end under Robolectric. It resolves the package's launch intent,
 * checks that intent's class against the first entry of the activity_000_classes array resource,
 * and starts that class with the intent. It then reads the three list titles in order and taps the
 * last one.
 */
package com.eltetra.selamatpuasa;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Android starts the app through the manifest's launcher, which lists the galleries.
 */
@RunWith(RobolectricTestRunner.class)
public class Activity000Test {

    @Test
    public void launcherListsTheGalleriesAndOpensTheOneChosen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.eltetra.selamatpuasa");
        String launcher = launch.getComponent().getClassName();
        assertEquals(RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.activity_000_classes)[0], launcher);

        // Loaded by name, so the test follows whatever class the manifest launches.
        Activity start = Robolectric.buildActivity(
                Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        ListView list = start.findViewById(android.R.id.list);
        assertEquals(3, list.getCount());
        assertEquals("Wallpapers 1", list.getItemAtPosition(0));
        assertEquals("Wallpapers 2", list.getItemAtPosition(1));
        assertEquals("Wallpapers 3", list.getItemAtPosition(2));

        // Runs posted main-thread work first, so the click lands on a settled list.
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is the third entry of Activity000's GALLERIES.
        shadowOf(list).performItemClick(2);
        assertEquals(Gallery137446.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
