// Stand-in for CameraView's gesture actions.
package com.otaliastudios.cameraview.gesture;

public enum GestureAction {
    ZOOM,
    AUTO_FOCUS
}
