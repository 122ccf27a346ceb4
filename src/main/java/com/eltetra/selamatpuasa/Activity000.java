/*
 * Builds the start screen's list from string resources and opens a gallery on tap. onCreate turns
 * GALLERY_TITLES into the list's rows, and onListItemClick uses the tapped row's position as an
 * index into GALLERIES, so the two arrays must keep the same length and order.
 */
package com.eltetra.selamatpuasa;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's start: lists the galleries by their titles, and opens the one chosen.
 */
public class Activity000 extends ListActivity {

    /**
     * Indexed by list position; entry i must be the gallery whose title is GALLERY_TITLES[i].
     */
    private static final Class[] GALLERIES = {
            Gallery137444.class, Gallery137445.class, Gallery137446.class
    };

    private static final int[] GALLERY_TITLES = {
            R.string.Gallery137444_activity_title, R.string.Gallery137445_activity_title,
            R.string.Gallery137446_activity_title
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] titles = new String[GALLERY_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(GALLERY_TITLES[i]);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        ActivityLauncher.start(this, new Intent(this, GALLERIES[position]));
    }
}
