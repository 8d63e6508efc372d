package app.graphics;

import android.graphics.Canvas;
import android.os.Build;

public abstract class CanvasCompat {
    // Older API levels take explicit save flags; 31 saves all state.
    public static int saveLayerCompat(Canvas canvas, float f, float f2, float f3, float f4, int i) {
        // The last argument is the layer alpha; API 21 and lower still use the overload taking
        // save flags.
        return Build.VERSION.SDK_INT > 21 ? canvas.saveLayerAlpha(f, f2, f3, f4, i) : canvas.saveLayerAlpha(f, f2, f3, f4, i, 31);
    }

    public interface Drawer {
        void draw(Canvas canvas);
    }
}
