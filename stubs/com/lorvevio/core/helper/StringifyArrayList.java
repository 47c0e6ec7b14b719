// Stand-in for the com.lorvevio SDK (not served): a list sent as its comma-joined items.
package com.lorvevio.core.helper;

import android.text.TextUtils;

import java.util.ArrayList;

public class StringifyArrayList<E> extends ArrayList<E> {
    @Override
    public String toString() {
        return TextUtils.join(",", this);
    }
}
