// Stand-in for CameraView's CameraListener.
package com.otaliastudios.cameraview;

import androidx.annotation.NonNull;

public abstract class CameraListener {

    /**
     * The only callback in this stub; the library's CameraListener also has onCameraOpened,
     * onCameraError and others.
     */
    public void onPictureTaken(@NonNull PictureResult result) {
    }
}
