package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// SKELETON: to be written
public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    public static UCrop of(Uri source, Uri destination) { throw new UnsupportedOperationException("TODO"); }
    public UCrop withAspectRatio(float x, float y) { throw new UnsupportedOperationException("TODO"); }
    public UCrop withMaxResultSize(int width, int height) { throw new UnsupportedOperationException("TODO"); }
    public void start(Activity activity) { throw new UnsupportedOperationException("TODO"); }
    public static Uri getOutput(Intent intent) { throw new UnsupportedOperationException("TODO"); }
    public static Throwable getError(Intent intent) { throw new UnsupportedOperationException("TODO"); }
}
