/*
 * A static method takes an Android Context and returns without doing anything, since its body is
 * empty.
 */
package com.zenbevio.mg;

import android.content.Context;

public class Shutdown {
    public static void shutdown(Context context) {
    }
}
