// Stand-in for CameraView's PictureResult: the JPEG bytes of a snapshot.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class PictureResult {

    private final byte[] data;

    PictureResult(byte[] data) {
        this.data = data;
    }

    @NonNull
    public byte[] getData() {
        return data;
    }

    /** Decodes the JPEG, scaled down to fit maxWidth x maxHeight, and calls back on the main looper. */
    public void toBitmap(final int maxWidth, final int maxHeight, @NonNull final BitmapCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
                if (scale < 1) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
                }
            }
            callback.onBitmapReady(bitmap);
        });
    }
}
