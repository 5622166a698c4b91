// Stand-in for CameraView's gestures.
package com.otaliastudios.cameraview.gesture;

public enum Gesture {
    PINCH,
    TAP
}
