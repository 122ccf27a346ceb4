package com.eltetra.selamatpuasa;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * The base of the app's activities.
 *
 * It sets the subclass's content view on creation, and shows Up in the action bar where the
 * subclass says its parent is reachable. Up starts the first class that
 * {@link #getParentClassNamesArray()} names.
 */
public abstract class AndromoActivity extends Activity {

    /**
     * Tells which platform features this device supports.
     */
    public static class FeatureSupport {

        /**
         * @param context The context asking.
         * @param feature The feature's name; "material" is supported from Lollipop on.
         *
         * @return true if this device supports the feature.
         */
        public boolean isSupported(Context context, String feature) {
            return "material".equals(feature)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        }
    }

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * Sets this activity's content view; called from {@link #onCreate(Bundle)}.
     */
    protected abstract void setContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getActionBar();
        if (actionBar != null && isToolbarEnabled() && isParentReachable()) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                Intent parentIntent = new Intent(this,
                        Class.forName(getParentClassNamesArray()[0]));
                parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLauncher.start(this, parentIntent);
                finish();
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets the title shown in the action bar.
     *
     * @param titleId The title's string resource.
     */
    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }
}
