package androidx.fragment.app;

import android.view.View;

/**
 * Fragment manager callback that acts only while getAnimatingAway() on the captured fragment is
 * non-null; setAnimatingAway is then called with null before the fragment goes back to the manager.
 */
public class FragmentManagerImpl$3$1 implements Runnable {
    public final FragmentManagerImpl$3 this$1;

    public FragmentManagerImpl$3$1(FragmentManagerImpl$3 fragmentManagerImpl$3) {
        this.this$1 = fragmentManagerImpl$3;
    }

    @Override
    public void run() {
        if (this.this$1.val$fragment.getAnimatingAway() != null) {
            this.this$1.val$fragment.setAnimatingAway((View) null);
            FragmentManagerImpl$3 fragmentManagerImpl$3 = this.this$1;
            FragmentManagerImpl fragmentManagerImpl = fragmentManagerImpl$3.this$0;
            Fragment fragment = fragmentManagerImpl$3.val$fragment;
            fragmentManagerImpl.moveToState(fragment, fragment.getStateAfterAnimating(), 0, 0, false);
        }
    }
}
