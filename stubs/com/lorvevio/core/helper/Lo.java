// Stand-in for the com.lorvevio SDK (not served): SDK log.
package com.lorvevio.core.helper;

import android.util.Log;

public class Lo {
    public static void g(String msg) {
        Log.d("Lorvevio", msg);
    }
}
