/*
 * Finds and shows dialog fragments under a tag equal to their class's simple name, with parallel
 * overloads for androidx and framework FragmentManagers. showDialog dismisses any existing
 * instance with that tag and creates a fresh one through the no-argument constructor. It then
 * shows the new instance and returns it, or returns null if creation failed.
 */
package com.minoza.axdroid.library.dialogs;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * The Dialog Helper
 *
 */
public class DialogHelper {

    /**
     * isInstance is false for null, so a missing fragment or one of another type gives null.
     * Classes that share a simple name also share a tag.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getDialogByTag(FragmentManager fm, Class<T> dialogClass) {
        Fragment tmp = fm.findFragmentByTag(dialogClass.getSimpleName());
        if (dialogClass.isInstance(tmp)) {
            return (T) tmp;
        }
        return null;
    }

    /**
     * Replaces rather than reuses an existing dialog. The class needs an accessible no-argument
     * constructor, and any instantiation error is printed and gives null.
     */
    public static <T extends AbstractSupportDialog> T showDialog(FragmentManager fm, Class<T> dialogClass){
        T dialog = getDialogByTag(fm, dialogClass);
        if(dialog!=null){
            dialog.dismiss();
            dialog= null;
        }
        try {
            dialog = dialogClass.newInstance();
        } catch (Exception ignored){
            ignored.printStackTrace();
        }
        if(dialog != null){
            dialog.show(fm, dialogClass.getSimpleName());
        }
        return dialog;
    }

    @SuppressWarnings("unchecked")
    public static <T> T getDialogByTag(android.app.FragmentManager fm, Class<T> dialogClass) {
        android.app.Fragment tmp = fm.findFragmentByTag(dialogClass.getSimpleName());
        if (dialogClass.isInstance(tmp)) {
            return (T) tmp;
        }
        return null;
    }

    /**
     * Same steps as the androidx overload, using the framework fragment classes.
     */
    public static <T extends AbstractDialog> T showDialog(android.app.FragmentManager fm, Class<T> dialogClass){
        T dialog = getDialogByTag(fm, dialogClass);
        if(dialog!=null){
            dialog.dismiss();
            dialog= null;
        }
        try {
            dialog = dialogClass.newInstance();
        } catch (Exception ignored){
            ignored.printStackTrace();
        }
        if(dialog != null){
            dialog.show(fm, dialogClass.getSimpleName());
        }
        return dialog;
    }
}
