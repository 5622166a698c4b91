// Stand-in for CameraView (no camera here): a plain view whose snapshot is a JPEG of a solid grey frame.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CameraView extends FrameLayout {

    private static final int DEFAULT_WIDTH = 640;
    private static final int DEFAULT_HEIGHT = 480;

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Map<Gesture, GestureAction> gestures = new EnumMap<>(Gesture.class);
    private Mode mode = Mode.PICTURE;
    private boolean playSounds;
    private boolean opened;

    public CameraView(@NonNull Context context) {
        super(context);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMode(@NonNull Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /**
     * Only records the mapping and handles no touches, whereas the library's CameraView applies
     * these actions to gestures on the preview.
     */
    public void mapGesture(@NonNull Gesture gesture, @NonNull GestureAction action) {
        gestures.put(gesture, action);
    }

    public GestureAction getGestureAction(@NonNull Gesture gesture) {
        return gestures.get(gesture);
    }

    /**
     * The flag is kept but nothing reads it; in the library it controls the shutter sound.
     */
    public void setPlaySounds(boolean playSounds) {
        this.playSounds = playSounds;
    }

    /**
     * Only sets a flag; the library's open() starts the camera asynchronously and needs camera
     * permission.
     */
    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public void addCameraListener(@NonNull CameraListener cameraListener) {
        listeners.add(cameraListener);
    }

    /** An open camera hands each listener, on the main looper, a JPEG the size of the view (640x480 before layout). */
    public void takePictureSnapshot() {
        if (!opened) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
        int height = getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final PictureResult result = new PictureResult(out.toByteArray());
        final List<CameraListener> targets = new ArrayList<>(listeners);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (CameraListener listener : targets) {
                listener.onPictureTaken(result);
            }
        });
    }
}
