// Stand-in for the support library's FragmentTransaction (obfuscated member names as the code calls them).
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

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

    /** setCustomAnimations(enter, exit, popEnter, popExit); the views coming in are animated. */
    public FragmentTransaction a(int enter, int exit, int popEnter, int popExit) {
        enterAnim = enter;
        popEnterAnim = popEnter;
        return this;
    }

    /** replace(containerViewId, fragment, tag). */
    public FragmentTransaction b(int containerViewId, Fragment fragment, String tag) {
        if (containerViewId == 0) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        ops.add(new Op(containerViewId, fragment, tag));
        return this;
    }

    /** add(fragment, tag): a fragment without a container view (dialogs). */
    FragmentTransaction add(Fragment fragment, String tag) {
        ops.add(new Op(0, fragment, tag));
        return this;
    }

    /** addToBackStack(name). */
    public FragmentTransaction a(String name) {
        addToBackStack = true;
        return this;
    }

    /** commit(): runs the transaction; the result is the back-stack index or -1. */
    public int j() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        int index = addToBackStack ? manager.f() : -1;
        manager.commit(this);
        return index;
    }
}
