// Stand-in for the support library's Fragment: a small own lifecycle driven by FragmentManager, obfuscated hook names as the code calls them.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * FragmentManager calls only the obfuscated hooks, in framework order:
 * a(Bundle) create, a(LayoutInflater,ViewGroup,Bundle) create view, a(View,Bundle) view created,
 * b(Bundle) activity created, W() start, g() resume, e() resumed, f() pause, X() stop,
 * m() destroy view, then onDestroy(). Each hook's default calls its real-named twin, so
 * subclasses may override either name.
 */
public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int state = INITIALIZING;
    FragmentActivity activity;
    FragmentManager manager;
    Bundle arguments;
    String tag;
    int containerId;
    View view;
    /** On the back stack after being replaced: its view is gone but it is not destroyed. */
    boolean inBackStack;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    /** getActivity(). */
    public final FragmentActivity y() {
        return activity;
    }

    /** getContext(). */
    public Context w() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public final Resources getResources() {
        return activity.getResources();
    }

    /** getResources(). */
    public final Resources C() {
        return getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /** getArguments(). */
    public final Bundle s() {
        return arguments;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    /** setArguments(Bundle). */
    public void g(Bundle args) {
        setArguments(args);
    }

    /** The result comes back to this fragment's onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // Lifecycle hooks called by FragmentManager; the defaults forward to the real names.

    /** onCreate. */
    public void a(Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container, savedInstanceState);
    }

    /** onViewCreated. */
    public void a(View view, Bundle savedInstanceState) {
        onViewCreated(view, savedInstanceState);
    }

    /** onActivityCreated. */
    public void b(Bundle savedInstanceState) {
        onActivityCreated(savedInstanceState);
    }

    /** onStart. */
    public void W() {
        onStart();
    }

    /** onResume. */
    public void g() {
        onResume();
    }

    /** Called right after g() each time the fragment resumes. */
    public void e() {
    }

    /** onPause. */
    public void f() {
        onPause();
    }

    /** onStop. */
    public void X() {
        onStop();
    }

    /** onDestroyView. */
    public void m() {
        onDestroyView();
    }

    /** onSaveInstanceState. */
    public void e(Bundle outState) {
        onSaveInstanceState(outState);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
