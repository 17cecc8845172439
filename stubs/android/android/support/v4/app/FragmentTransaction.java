// Stand-in for the support library's FragmentTransaction.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues operations and settings that commit hands to the manager once, giving the back-stack
 * index or -1.
 */
public class FragmentTransaction {
    static final class Op {
        final int containerId;
        final Fragment fragment;
        final String tag;

        Op(int containerId, Fragment fragment, String tag) {
            this.containerId = containerId;
            this.fragment = fragment;
            this.tag = tag;
        }
    }

    private final FragmentManager manager;
    final List<Op> ops = new ArrayList<>();
    final List<Fragment> addedFragments = new ArrayList<>();
    final List<Fragment> removedFragments = new ArrayList<>();
    int enterAnim;
    int popEnterAnim;
    boolean addToBackStack;
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** The views coming in are animated. */
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        // The exit and popExit arguments are ignored here, unlike the support library, which keeps
        // all four animations.
        enterAnim = enter;
        popEnterAnim = popEnter;
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        if (containerViewId == 0) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        ops.add(new Op(containerViewId, fragment, tag));
        return this;
    }

    /** A fragment without a container view (dialogs). */
    FragmentTransaction add(Fragment fragment, String tag) {
        ops.add(new Op(0, fragment, tag));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    /** Runs the transaction; the result is the back-stack index or -1. */
    public int commit() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        int index = addToBackStack ? manager.getBackStackEntryCount() : -1;
        manager.commit(this);
        return index;
    }
}
