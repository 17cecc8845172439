// Stand-in for the support library's FragmentActivity: hosts the FragmentManager and forwards its lifecycle.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.SparseArray;

public class FragmentActivity extends Activity {
    private final FragmentManager fragments = new FragmentManager(this);
    /** Fragments waiting for an activity result, by the index carried in the request code. */
    private final SparseArray<Fragment> resultFragments = new SparseArray<>();
    private int lastResultIndex;

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    /**
     * As the support library does, the fragment's slot goes in the upper 16 bits of the request
     * code and the fragment's own code in the lower 16.
     */
    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        lastResultIndex = lastResultIndex % 0x7fff + 1;
        resultFragments.put(lastResultIndex, fragment);
        // Here a request code of -1 still asks for a result, and bits above 16 are dropped. The
        // support library starts with no result for -1 and throws for larger codes.
        startActivityForResult(intent, (lastResultIndex << 16) + (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = resultFragments.get(requestCode >> 16);
        if (fragment == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        resultFragments.remove(requestCode >> 16);
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragments.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.dispatchState(Fragment.ACTIVITY_CREATED);
        fragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.dispatchState(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatchState(Fragment.INITIALIZING);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragments.dispatchSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        fragments.dispatchConfigurationChanged(newConfig);
    }

    /** Pops the fragment back stack first; finishes only when it is empty. */
    @Override
    public void onBackPressed() {
        if (!fragments.popBackStackNow()) {
            super.onBackPressed();
        }
    }
}
