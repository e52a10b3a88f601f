/*
 * Lets the player pick an image with the system picker, crops it square to at most 90x90 with
 * UCrop, and hands the cropped file's path to native code. requestNewPortrait stores the uid and
 * index that name the output file, so it must run before results arrive. The host activity must
 * forward both the picker and the crop results to onPortraitActivityResult, and any error is shown
 * as a long toast.
 */
package com.selranex.zombie.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.selranex.zombie.Native;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;

public class PortraitPicker {
    private static final String TAG = "PortraitPicker";
    private static final int REQUEST_CODE_PORTRAIT_PICKER = 1901001;

    private int gameUid;
    private int index;

    private static PortraitPicker INSTANCE = new PortraitPicker();

    public PortraitPicker() {
        gameUid = -1;
        index = -1;
    }

    public static PortraitPicker getInstance() {
        return INSTANCE;
    }

    /**
     * Handles two rounds: an OK picker result starts the crop, and an OK REQUEST_CROP result
     * reports the file. For example, uid 42 and index 3 crop into "42_3.jpg" in the Cocos2d-x
     * writable path. A cancelled result (code 0) reaches the last branch and shows "Unknown result
     * code 0".
     */
    public void onPortraitActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        String error = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_PORTRAIT_PICKER && data != null) {
                final Uri imageUri = data.getData();
                if (imageUri != null) {
                    final String filename = String.format(Locale.getDefault(), "%d_%d.jpg", gameUid, index);
                    final Uri resultUri = Uri.fromFile(new File(Cocos2dxHelper.getCocos2dxWritablePath(), filename));
                    UCrop.of(imageUri, resultUri)
                            .withAspectRatio(1, 1)
                            .withMaxResultSize(90, 90)
                            .start(activity);
                } else {
                    // this situation should not happen
                    error = "Empty image URI";
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // send to native
                final Uri resultUri = UCrop.getOutput(data);
                // The native call runs directly on the thread delivering the result.
                Native.nativeSendHeadImgUrl(resultUri.getPath());
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            error = cropError != null ? cropError.getLocalizedMessage() : "Unidentified error";
        } else {
            error = "Unknown result code " + resultCode;
        }

        // error handling
        if (error != null) {
            Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * API 33 and above use the system photo picker, while older versions wrap ACTION_GET_CONTENT
     * in a chooser. Both return under the same request code.
     */
    public void requestNewPortrait(Activity activity, int gameUid, int index) {
        this.index = index;
        this.gameUid = gameUid;

        Intent target;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            target = new Intent(MediaStore.ACTION_PICK_IMAGES);
            target.setType("image/*");
        } else {
            target = new Intent(Intent.ACTION_GET_CONTENT);
            target.setType("image/*");
            target = Intent.createChooser(target, "Photo picker");
        }

        activity.startActivityForResult(target, REQUEST_CODE_PORTRAIT_PICKER);
    }
}
