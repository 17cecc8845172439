// Stand-in for the support library's FragmentManager: runs transactions and moves fragments through their lifecycle with the host activity.
package android.support.v4.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One per FragmentActivity. Transactions run when committed (as commitNow would); a commit made
 * while another transaction runs waits until that one is done.
 */
public class FragmentManager {
    private final FragmentActivity host;
    private final List<Fragment> added = new ArrayList<>();
    private final ArrayList<FragmentTransaction> backStack = new ArrayList<>();
    private final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    private boolean executing;
    int hostState = Fragment.INITIALIZING;

    FragmentManager(FragmentActivity host) {
        this.host = host;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The added fragments, in the order they were added. */
    public List<Fragment> getFragments() {
        return Collections.unmodifiableList(new ArrayList<>(added));
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    public void popBackStack() {
        // This pops at once here unless a transaction is running, while popBackStack in the
        // support library is asynchronous.
        enqueue(new Runnable() {
            @Override
            public void run() {
                popBackStackNow();
            }
        });
    }

    /**
     * Searches only added fragments, newest first; the support library also looks through active
     * fragments, such as those kept on the back stack, which this stub never finds.
     */
    public Fragment findFragmentByTag(String tag) {
        for (int i = added.size() - 1; i >= 0; i--) {
            Fragment fragment = added.get(i);
            if (tag != null && tag.equals(fragment.tag)) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Runs the transaction at once unless another is executing, as commitNow would. The support
     * library's commit only schedules it and throws after onSaveInstanceState, which this stub
     * does not check.
     */
    void commit(final FragmentTransaction transaction) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                execute(transaction);
            }
        });
    }

    /** Pops the last entry; false when the back stack is empty. */
    boolean popBackStackNow() {
        if (backStack.isEmpty()) {
            return false;
        }
        FragmentTransaction entry = backStack.remove(backStack.size() - 1);
        for (Fragment fragment : entry.addedFragments) {
            removeFragment(fragment, false);
        }
        for (Fragment fragment : entry.removedFragments) {
            fragment.inBackStack = false;
            added.add(fragment);
            moveToState(fragment, hostState, entry.popEnterAnim);
        }
        return true;
    }

    void remove(Fragment fragment) {
        final Fragment target = fragment;
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (added.contains(target)) {
                    removeFragment(target, false);
                }
            }
        });
    }

    private void enqueue(Runnable action) {
        pending.add(action);
        if (executing) {
            return;
        }
        executing = true;
        try {
            while (!pending.isEmpty()) {
                pending.poll().run();
            }
        } finally {
            executing = false;
        }
    }

    private void execute(FragmentTransaction transaction) {
        for (FragmentTransaction.Op op : transaction.ops) {
            if (op.containerId != 0) {
                // replace: every fragment in the container leaves first.
                for (Fragment old : new ArrayList<>(added)) {
                    if (old.containerId == op.containerId) {
                        transaction.removedFragments.add(old);
                        removeFragment(old, transaction.addToBackStack);
                    }
                }
            }
            Fragment fragment = op.fragment;
            fragment.containerId = op.containerId;
            fragment.tag = op.tag;
            fragment.manager = this;
            transaction.addedFragments.add(fragment);
            added.add(fragment);
            moveToState(fragment, hostState, transaction.enterAnim);
        }
        if (transaction.addToBackStack) {
            backStack.add(transaction);
        }
    }

    /** Takes a fragment out; one kept for the back stack only loses its view. */
    private void removeFragment(Fragment fragment, boolean keepForBackStack) {
        added.remove(fragment);
        if (keepForBackStack) {
            fragment.inBackStack = true;
            moveToState(fragment, Math.min(fragment.state, Fragment.CREATED), 0);
        } else {
            moveToState(fragment, Fragment.INITIALIZING, 0);
        }
    }

    void dispatchState(int state) {
        hostState = state;
        for (Fragment fragment : new ArrayList<>(added)) {
            moveToState(fragment, state, 0);
        }
    }

    void dispatchSaveInstanceState(Bundle outState) {
        for (Fragment fragment : new ArrayList<>(added)) {
            fragment.onSaveInstanceState(outState);
        }
    }

    void dispatchConfigurationChanged(Configuration newConfig) {
        for (Fragment fragment : new ArrayList<>(added)) {
            fragment.onConfigurationChanged(newConfig);
        }
    }

    private void moveToState(Fragment f, int newState, int enterAnim) {
        while (f.state < newState) {
            switch (f.state) {
                case Fragment.INITIALIZING:
                    f.activity = host;
                    f.manager = this;
                    f.state = Fragment.CREATED;
                    f.onCreate(null);
                    break;
                case Fragment.CREATED:
                    createView(f, enterAnim);
                    f.state = Fragment.ACTIVITY_CREATED;
                    f.onActivityCreated(null);
                    if (f instanceof DialogFragment) {
                        ((DialogFragment) f).setupDialog();
                    }
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.state = Fragment.STARTED;
                    f.onStart();
                    if (f instanceof DialogFragment) {
                        ((DialogFragment) f).showDialog();
                    }
                    break;
                default:
                    f.state = Fragment.RESUMED;
                    f.onResume();
                    f.e();
                    break;
            }
        }
        while (f.state > newState) {
            switch (f.state) {
                case Fragment.RESUMED:
                    f.state = Fragment.STARTED;
                    f.onPause();
                    break;
                // A DialogFragment's dialog stays showing through onStop here, while the support
                // library's DialogFragment hides it in onStop.
                case Fragment.STARTED:
                    f.state = Fragment.ACTIVITY_CREATED;
                    f.onStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.state = Fragment.CREATED;
                    f.onDestroyView();
                    if (f instanceof DialogFragment) {
                        ((DialogFragment) f).dismissDialog();
                    }
                    if (f.view != null && f.view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) f.view.getParent()).removeView(f.view);
                    }
                    f.view = null;
                    break;
                default:
                    f.state = Fragment.INITIALIZING;
                    f.onDestroy();
                    f.activity = null;
                    f.manager = null;
                    break;
            }
        }
    }

    private void createView(Fragment f, int enterAnim) {
        ViewGroup container = null;
        if (f.containerId != 0) {
            container = host.findViewById(f.containerId);
            if (container == null) {
                throw new IllegalArgumentException("No view found for id 0x"
                        + Integer.toHexString(f.containerId) + " for fragment " + f);
            }
        }
        View view = f.onCreateView(LayoutInflater.from(host), container, null);
        f.view = view;
        if (view != null) {
            if (container != null) {
                container.addView(view);
                if (enterAnim != 0) {
                    view.startAnimation(AnimationUtils.loadAnimation(host, enterAnim));
                }
            }
            f.onViewCreated(view, null);
        }
    }
}
