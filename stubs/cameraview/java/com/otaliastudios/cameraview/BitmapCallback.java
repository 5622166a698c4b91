// Stand-in for CameraView's BitmapCallback.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

public interface BitmapCallback {
    void onBitmapReady(@Nullable Bitmap bitmap);
}
