/*
 * Opens a URL with whatever activity handles ACTION_VIEW, started from the game activity; a parse
 * or launch failure, such as no handler being found, is only logged.
 */
package com.selranex.zombie.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.selranex.zombie.GameContext;

public class Utils {
    public static final String TAG = Utils.class.getName();

    public static void openURL(final String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            GameContext.getGameActivity().startActivity(it);
        } catch (Exception ex) {
            Log.e(TAG, "redirect to url failed", ex);
        }
    }
}
