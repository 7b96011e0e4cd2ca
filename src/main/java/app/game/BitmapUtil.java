/*
 * Static helpers for drawing and for the app's lifecycle: decoding and scaling resource bitmaps,
 * rotating them, sizing text to a width, opening a share chooser and shutting the game down.
 * loadScaled feeds a decoded resource straight into scale. release tears down SoundManager's
 * static music and sound pool before it ends the process.
 */
package app.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Process;

import com.pispo.abstracto.R;

public class BitmapUtil {

    public static Bitmap loadScaled(Context context, int resId, float sx, float sy) {
        return scale(BitmapFactory.decodeResource(context.getResources(), resId), sx, sy);
    }

    /**
     * Returns a new mutable bitmap scaled by the factors.
     */
    public static Bitmap scale(Bitmap bitmap, float sx, float sy) {
        // Each scaled side is rounded and then clamped to at least 1, because createScaledBitmap
        // rejects zero sizes; for example, a width of 3 at sx 0.1 rounds 0.3 to 0 and is raised to
        // 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * sx));
        int height = Math.max(1, Math.round(bitmap.getHeight() * sy));
        // The scaled result is copied into a mutable ARGB_8888 bitmap so that callers can draw on
        // it.
        return Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        // The rotation is about the origin; createBitmap fits the output to the rotated bounds, so
        // a 90-degree turn swaps width and height.
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Sets the paint's text size so that the sample is as wide as the width.
     */
    public static void fitTextSize(Paint paint, float width, String sample) {
        // Text width grows linearly with size, so the sample is measured once at size 100 and then
        // scaled; for example, a sample measuring 250 at size 100 with width 500 gets size 200.
        paint.setTextSize(100);
        paint.setTextSize(100 * width / paint.measureText(sample));
    }

    public static void share(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the compartir string resource, and the chooser is titled with the app
        // name.
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.compartir));
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.app_name)));
    }

    /**
     * Stops the music, releases the sound pool and closes the game.
     */
    public static void release() {
        SoundManager.stopMusic();
        // After the pool is released the field is set to null, so a second call skips the release.
        if (SoundManager.soundPool != null) {
            SoundManager.soundPool.release();
            SoundManager.soundPool = null;
        }
        // Killing its own process ends the game at once, so no code after this call runs.
        Process.killProcess(Process.myPid());
    }
}
