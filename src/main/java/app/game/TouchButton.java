/*
 * Draws and hit-tests a button made of an optional image, icon and outlined label, all centered on
 * (x, y) with half extents of width or height times scale / 200. A press inside followed by a
 * release inside sets selected, which stays set until reset or until an event arrives while
 * hidden; isSelected reports it only while enabled. draw shrinks the parts by 5 scale points while
 * pressed and adds offsets that onTouch does not apply.
 */
package app.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;

import com.pispo.abstracto.AbstractoActivity;

public class TouchButton {
    private Bitmap image = null;
    private Bitmap icon = null;

    private boolean visible;
    private boolean enabled;
    private boolean selected;

    private int width;
    private int height;
    /**
     * Size as a percent of width and height: scale 100 draws the button at its nominal size, since
     * half extents are width * scale / 200.
     */
    private int scale;
    private float x;
    private float y;
    private int id;
    private String label = "";
    private int textColor;
    private boolean pressed;
    private Paint paint;

    /**
     * ox and oy shift only the drawing; the return value is visible, so a hidden button draws
     * nothing and returns false.
     */
    public boolean draw(Canvas c, int ox, int oy) {
        if (visible) {
            // Used only for disabled buttons: DST_OUT removes destination alpha where the source
            // has alpha, so redrawing the bitmap with it fades what was just drawn.
            Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            shadowPaint.setShader(new LinearGradient(0, 0, 0, 20, 0x80000000, 0x80000000, Shader.TileMode.CLAMP));
            shadowPaint.setColor(0xC0000000);

            if (image != null) {
                // Unpressed half width is width * scale / 200: width 200, scale 100 and x 300 give
                // left 200 and right 400; pressed uses (width / 2) * (scale - 5) / 100, giving 205
                // and 395.
                if (!isPressed())
                    c.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect((int) (x - width * scale / 200) + ox, (int) (y - height * scale / 200) + oy, (int) (x + width * scale / 200) + ox, (int) (y + height * scale / 200) + oy), null);
                else
                    c.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect((int) (x - (width / 2) * (scale - 5) / 100) + ox, (int) (y - (height / 2) * (scale - 5) / 100) + oy, (int) (x + (width / 2) * (scale - 5) / 100) + ox, (int) (y + (height / 2) * (scale - 5) / 100) + oy), null);
            }
            // The icon takes 5/6 of the button size in integer math: width 200 becomes 166, so its
            // unpressed half width at scale 100 is 83.
            if (icon != null) {
                if (!isPressed())
                    c.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), new Rect((int) (x - (width * 5 / 6) * scale / 200) + ox, (int) (y - (height * 5 / 6) * scale / 200) + oy, (int) (x + (width * 5 / 6) * scale / 200) + ox, (int) (y + (height * 5 / 6) * scale / 200) + oy), null);
                else
                    c.drawBitmap(icon, new Rect(0, 0, icon.getWidth(), icon.getHeight()), new Rect((int) (x - (width * 5 / 6) / 2 * (scale - 5) / 100) + ox, (int) (y - (height * 5 / 6) / 2 * (scale - 5) / 100) + oy, (int) (x + (width * 5 / 6) / 2 * (scale - 5) / 100) + ox, (int) (y + (height * 5 / 6) / 2 * (scale - 5) / 100) + oy), null);
            }

            if (label != "") {
                // Text size is half the scaled height: height 100 at scale 100 gives 50, or 47
                // while pressed.
                if (isPressed())
                    paint.setTextSize(height * (scale - 5) / 200);
                else
                    paint.setTextSize(height * (scale) / 200);
                // The limit is width * scale / 120 in integer math, 166 for width 200 at scale
                // 100; because the paint is shared, the stroke width set here also stays for later
                // frames.
                if (paint.measureText(label) > width * scale / 120) { //a long word stays inside the button
                    BitmapUtil.fitTextSize(paint, width * scale / 120f, label);
                    paint.setStrokeWidth(paint.getTextSize() / 12);
                }

                // Fill in textColor, then outline in black with the same paint; the baseline sits
                // height / 5 below the center.
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(textColor);
                c.drawText(label, x + ox, y + (height / 5) + oy, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                c.drawText(label, x + ox, y + (height / 5) + oy, paint);

            }

            // When disabled, the image, or else the icon, is redrawn at its unpressed size with
            // shadowPaint over what was already drawn.
            if (!enabled) {
                Bitmap btn = null;
                if (image != null)
                    btn = image;
                else if (icon != null)
                    btn = icon;
                if (btn != null)
                    c.drawBitmap(btn, new Rect(0, 0, btn.getWidth(), btn.getHeight()), new Rect((int) (x - width * scale / 200) + ox, (int) (y - height * scale / 200) + oy, (int) (x + width * scale / 200) + ox, (int) (y + height * scale / 200) + oy), shadowPaint);

            }


        }
        return visible;
    }

    public boolean isSelected() {
        if (enabled) return selected;
        else return false;
    }

    // Event codes: 1 presses, 2 moves, 3 releases
    public boolean onTouch(int touchX, int touchY, int evt) {
        // Bounds are center plus or minus the scaled half extents, inclusive, and ignore draw's ox
        // and oy; while hidden, any event clears both selection and press.
        if (isVisible()) {
            if (evt == 1) {
                if (touchX >= getX() - (width * scale / 200) && touchX <= getX() + (width * scale / 200)
                        && touchY >= getY() - (height * scale / 200) && touchY <= getY() + (height * scale / 200)) {
                    setPressed(true);
                }
            } else if (evt == 3) {
                if (touchX >= getX() - (width * scale / 200) && touchX <= getX() + (width * scale / 200)
                        && touchY >= getY() - (height * scale / 200) && touchY <= getY() + (height * scale / 200)) {
                    // Selects only if the press began inside; a release outside changes nothing,
                    // so leaving the button is handled by event 2.
                    if (isPressed()) {
                        selected = true;
                    }
                    setPressed(false);
                }
            } else if (evt == 2) {
                boolean pulsado = touchX >= getX() - (width * scale / 200) && touchX <= getX() + (width * scale / 200)
                        && touchY >= getY() - (height * scale / 200) && touchY <= getY() + (height * scale / 200);

                // Moving out disarms the press, and moving back in does not arm it again.
                if (!pulsado)
                    setPressed(false);
            }
        } else {
            selected = false;
            setPressed(false);
        }
        // While visible, selected is never cleared here, so this keeps returning true on later
        // events until reset.
        return isSelected();
    }

    public void show() {
        visible = true;
    }

    public void hide() {
        visible = false;
    }

    public int getX() {
        return (int) x;
    }

    public int getY() {
        return (int) y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Starts visible, enabled, not pressed and not selected; the typeface is read from
     * AbstractoActivity now, so a later change to that field does not reach this button.
     */
    public TouchButton(int id, Bitmap image, Bitmap icon, int x, int y, int width, int height, int scale, String label, int textColor) {
        setId(id);
        visible = true;
        enabled = true;

        pressed = false;
        selected = false;

        setImage(image);
        setIcon(icon);

        setX(x);
        setY(y);

        setWidth(width);
        setHeight(height);

        this.label = label;
        this.textColor = textColor;

        paint = new Paint();
        paint.setTypeface(AbstractoActivity.typeface);
        paint.setStrokeWidth(4);

        setScale(scale);
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isPressed() {
        return pressed;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Needed after handling a selection, since onTouch and isSelected keep reporting it until it
     * is cleared.
     */
    public void reset() {
        this.selected = false;
        this.setPressed(false);
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
