/*
 * Loads the cover image, sizes it from the canvas and the scale, shrinks it to 0.4, records its
 * size and draws it centred on a stored point. drawLabels reloads a blank cover on each call and
 * writes the sign, author and title onto it, each centred horizontally.
 */
package book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.game.BitmapUtil;

import com.pispo.abstracto.AbstractoActivity;
import com.pispo.abstracto.R;

public class CoverRenderer {

    Bitmap bitmap;
    private float x;
    private float y;
    private float width;
    private float height;
    private String title = "";
    private float scale;

    public CoverRenderer(Canvas canvas, Context context, float mScale) {
        scale = mScale;
        loadBitmap(canvas, context);
    }

    void loadBitmap(Canvas canvas, Context context) {
        bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.portada);
        // This is the ratio of the canvas, scaled by scale/10, to the raw cover size: with scale
        // 5, an 800 px wide canvas and a 400 px wide image, it is 1.0.
        float pageHeight = scale / 10 * canvas.getHeight() / bitmap.getHeight();
        float pageWidth = scale / 10 * canvas.getWidth() / bitmap.getWidth();
        bitmap = BitmapUtil.loadScaled(context, R.drawable.portada, pageWidth, pageHeight);
        bitmap = BitmapUtil.scale(bitmap, 0.4f, 0.4f);
        setHeight(bitmap.getHeight());
        setWidth(bitmap.getWidth());
    }

    public void draw(Canvas canvas, int i) {
        // The int index is ignored. The bitmap is centred on x and y, so a 100 px wide cover at x
        // 300 starts at 250.
        canvas.drawBitmap(bitmap, x - bitmap.getWidth() / 2, y - bitmap.getHeight() / 2, null);
    }

    public float getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void drawLabels(String title, String mAuthorName, String mSign, Canvas canvas, Context context) {
        // Reloading first discards any text from an earlier call, so labels never pile up.
        loadBitmap(canvas, context);
        this.title = title;
        canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapUtil.fitTextSize(paint, bitmap.getWidth(), "MMMMMMM");
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF442200);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(AbstractoActivity.typeface);
        Rect textBounds = new Rect();
        paint.getTextBounds(mAuthorName, 0, mAuthorName.length(), textBounds);
        // The author's text height places the sign at a quarter and the author at three quarters
        // of the cover height; the title, measured separately, sits at half.
        canvas.drawText(mSign, getWidth() / 2, height / 4 + (textBounds.bottom - textBounds.top) / 2, paint);
        canvas.drawText(mAuthorName, getWidth() / 2, height * 3 / 4 + (textBounds.bottom - textBounds.top) / 2, paint);
        BitmapUtil.fitTextSize(paint, bitmap.getWidth(), "MMM");
        paint.getTextBounds(title, 0, title.length(), textBounds);
        canvas.drawText(title, getWidth() / 2, height / 2 + (textBounds.bottom - textBounds.top) / 2, paint);
    }

}
