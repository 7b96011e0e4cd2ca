/*
 * Draws a black screen with the pispo image centered, scaled to half the canvas width; the scaled
 * bitmap is cached statically, so the first canvas fixes its size.
 */
package app.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pispo.abstracto.R;

public class SplashScreen {

    private static Bitmap splashBitmap = null;

    public static void drawSplash(Canvas canvas, Context context) {

        if (splashBitmap == null) {
            splashBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.pispo);
            // The first decode only yields the ratio: a 1080-wide canvas and a 270-wide image give
            // 1080 / 2.0 / 270 = 2.0, used for both factors.
            float scale = canvas.getWidth() / 2.0f / splashBitmap.getWidth();
            splashBitmap = BitmapUtil.loadScaled(context, R.drawable.pispo, scale, scale);
        }

        Paint paint = new Paint();
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(splashBitmap,
                canvas.getWidth() / 2 - splashBitmap.getWidth() / 2,
                canvas.getHeight() / 2 - splashBitmap.getHeight() / 2,
                paint);


    }
}
