/*
 * Stand-in for the one obfuscated universal-image-loader class the code imports, a debug log.
 * The real universal-image-loader 1.9.5 jar stays in the build for image loading.
 */
package com.nostra13.universalimageloader.b;

import android.util.Log;

public final class c {

    public static void b(String message, Object... args) {
        Log.d("ImageLoader", args.length == 0 ? message : String.format(message, args));
    }
}
