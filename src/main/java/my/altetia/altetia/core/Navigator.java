package my.altetia.altetia.core;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import my.altetia.altetia.R;

/**
 * Fragment transactions. Without a tag the fragment is the root of its container and stays off
 * the back stack; with a tag it is pushed onto the back stack under that tag.
 */
public class Navigator {
    public void beginTransaction(Fragment fragment, FragmentManager fm, int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commit();
    }

    public void beginTransactionAllowingStateLoss(Fragment fragment, FragmentManager fm, int containerId) {
        fm.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public void beginTransaction(Fragment fragment, String tag, FragmentManager fm) {
        beginTransaction(fragment, tag, fm, R.id.container, false);
    }

    public void beginTransaction(Fragment fragment, String tag, FragmentManager fm, int containerId) {
        beginTransaction(fragment, tag, fm, containerId, false);
    }

    /** animate slides the fragment in from the bottom (the player's queue). */
    public void beginTransaction(Fragment fragment, String tag, FragmentManager fm, int containerId, boolean animate) {
        FragmentTransaction transaction = fm.beginTransaction();
        if (animate) transaction.setCustomAnimations(R.anim.slide_bottom_in, 0, 0, 0);
        transaction.replace(containerId, fragment, tag).addToBackStack(tag).commit();
    }
}
