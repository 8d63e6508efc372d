package app.graphics;

import android.graphics.Canvas;
import android.os.Build;

public abstract class CanvasCompat {
    // Older API levels take explicit save flags; ALL_SAVE_FLAG saves all state.
    public static int saveLayerCompat(Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        // The last argument is the layer alpha; API 21 and lower still use the overload taking
        // save flags.
        return Build.VERSION.SDK_INT > 21 ? canvas.saveLayerAlpha(left, top, right, bottom, alpha) : canvas.saveLayerAlpha(left, top, right, bottom, alpha, Canvas.ALL_SAVE_FLAG);
    }

    public interface Drawer {
        void draw(Canvas canvas);
    }
}
