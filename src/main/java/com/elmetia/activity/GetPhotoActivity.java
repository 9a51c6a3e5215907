package com.elmetia.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.elmetia.tools.BitmapLoader;

/**
 * Lets the user pick an image with Android's own picker, decodes it no larger than 640 x 640 and
 * hands it to PhotoResultHolder.photoCallback, then finishes. With the extra "need_crop" the image
 * is cut to its centred square: Android has no public crop screen, so that is the crop offered.
 */
public class GetPhotoActivity extends Activity {
    /**
     * Only results carrying this code are handled.
     */
    private static final int REQUEST_PICK = 1;
    private static final int MAX_SIZE = 640;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the picker is already open.
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        // CATEGORY_OPENABLE asks for content that openInputStream can read.
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            // This runs when no app answers GET_CONTENT. If ACTION_PICK has no app either, the
            // callback gets null and the activity finishes.
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                        REQUEST_PICK);
            } catch (ActivityNotFoundException e2) {
                deliver(null, null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        Bitmap bitmap = null;
        String path = null;
        // A cancel or an empty result delivers a null bitmap and a null path.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // The path is the content URI as text, not a file path.
            path = uri.toString();
            bitmap = decode(uri);
            if (bitmap != null && getIntent().getBooleanExtra("need_crop", false)) {
                // Example: 640 x 480 gives size 480 and offsets 80 and 0.
                int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                        (bitmap.getHeight() - size) / 2, size, size);
            }
        }
        deliver(bitmap, path);
    }

    /**
     * Runs on the UI thread (onActivityResult), so the callback does too.
     */
    private void deliver(Bitmap bitmap, String path) {
        // The callback is read at delivery time, so the one set last wins. With none set, the
        // result is dropped but the activity still finishes.
        PhotoCallback callback = PhotoResultHolder.photoCallback;
        if (callback != null) {
            callback.onPhotoSelected(bitmap, path);
        }
        finish();
    }

    /**
     * Decodes no larger than MAX_SIZE; null if unreadable.
     */
    private Bitmap decode(Uri uri) {
        try {
            // Any exception, whether opening or decoding, gives null.
            return BitmapLoader.decode(getContentResolver().openInputStream(uri), MAX_SIZE, MAX_SIZE);
        } catch (Exception e) {
            return null;
        }
    }
}
