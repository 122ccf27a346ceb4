// Stand-in for the ad network's loader: there is no ad network here, so it serves no ad and the
// galleries' ad area stays empty.
package com.eltetra.selamatpuasa;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    /**
     * Would load an ad into the layout; serves none.
     */
    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }
}
