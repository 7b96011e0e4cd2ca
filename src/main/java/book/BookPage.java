/*
 * Builds and draws the bitmaps for an open book: a background, nine left and right page pairs in
 * slots 1 to 9, a cover and a frame, all sized from the canvas and the scale given to the
 * constructor. drawTitles repaints the cover with sign, author and book name and stores the name,
 * which renderPage later uses to caption a left page. renderPage also paints a 4 by 4 colour grid
 * and the frame onto the matching right page. drawPage then blits either a page pair or the cover
 * at the stored x position.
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

public class BookPage {

    private Bitmap[] leftPages;
    private Bitmap[] rightPages;
    private Bitmap background;

    private float width;
    private float height;
    private float pageWidth;
    private float pageHeight;
    private Bitmap frame;
    private String title = "";


    Bitmap coverBitmap;
    private float x;
    private float y;
    private float scale;
    private Context context;

    public BookPage(Canvas canvas, Context context, float mScale) {
        leftPages = new Bitmap[10];
        rightPages = new Bitmap[10];
        scale = mScale;
        this.context = context;

        loadBitmaps(canvas, context);
    }

    void loadBitmaps(Canvas canvas, Context context) {
        if (background == null)
            background = BitmapFactory.decodeResource(context.getResources(), R.drawable.fondo);
        // The ratios come from the fondo bitmap only on the first call; on later calls background
        // already holds the libro bitmap loaded below, so its size is used instead. With scale 10,
        // a 1000 px high canvas and a 500 px high source, the ratio is 2.0.
        pageHeight = scale / 10 * canvas.getHeight() / background.getHeight();
        pageWidth = scale / 10 * canvas.getWidth() / background.getWidth();
        background = BitmapUtil.loadScaled(context, R.drawable.libro, pageWidth, pageHeight);
        background = BitmapUtil.scale(background, 1.0f, 1.0f);
        // Slot 0 is never filled, so renderPage needs a page index from 1 to 9, and drawPage
        // treats index 0 as the cover instead.
        for (int i = 1; i < 10; i++) {
            leftPages[i] = BitmapUtil.loadScaled(context, R.drawable.pagizda, pageWidth, pageHeight);
            rightPages[i] = BitmapUtil.loadScaled(context, R.drawable.pagdcha, pageWidth, pageHeight);
            leftPages[i] = BitmapUtil.scale(leftPages[i], 1.0f, 1.0f);
            rightPages[i] = BitmapUtil.scale(rightPages[i], 1.0f, 1.0f);
        }
        coverBitmap = BitmapUtil.loadScaled(context, R.drawable.portada, pageWidth, pageHeight);
        coverBitmap = BitmapUtil.scale(coverBitmap, 1.0f, 1.0f);

        frame = BitmapUtil.loadScaled(context, R.drawable.marco, pageWidth, pageHeight);

        frame = BitmapUtil.scale(frame, 0.43f, 0.43f);

        // The book's width and height come from the loaded background and later set where text
        // lands on pages and cover.
        width = background.getWidth();
        setHeight(background.getHeight());
    }

    public void drawPage(Canvas canvas, int i) {
        if (i > 0 && i < 10) {
            // Both halves use the left page's width, halved with integer division: with x 500 and
            // a 200 px page, the left page starts at 400 and the right page at 600.
            canvas.drawBitmap(leftPages[i], x - leftPages[i].getWidth() / 2, y, null);
            canvas.drawBitmap(rightPages[i], x + leftPages[i].getWidth() / 2, y, null);
        } else if (i == 0) {

            canvas.drawBitmap(coverBitmap, x + coverBitmap.getWidth() / 2, y, null);

        }
    }

    public float getHeight() {
        return height;
    }


    public float getX() {
        return x;
    }


    public void renderPage(int i, int[][] squareColor) {
        Canvas canvas;
        canvas = new Canvas(rightPages[i]);
        // Cell size and origin come from the frame bitmap using integer arithmetic. For a 100 px
        // wide frame the grid starts at x 10 and each cell is 20 px wide, so columns begin at 10,
        // 30, 50 and 70. squareColor must be at least 4 by 4 and is indexed [column][row].
        float x = frame.getWidth() / 10;
        float y = (width / 12) + frame.getHeight() / 10;
        for (int column = 3; column >= 0; column--) {
            for (int row = 3; row >= 0; row--) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(squareColor[column][row]);
                paint.setAlpha(255);

                canvas.drawRect(x + column * 2 * frame.getWidth() / 10, y + row * 2 * frame.getHeight() / 10,
                        x + (column + 1) * 2 * frame.getWidth() / 10, y + (row + 1) * 2 * frame.getHeight() / 10, paint);
            }
        }
        // The frame is drawn after the grid, so it overlays the coloured cells.
        canvas.drawBitmap(frame, 0, frame.getWidth()/5, null);
        Bitmap bm;
        canvas = new Canvas(leftPages[i]);
        // A freshly loaded blank left page is painted over the old bitmap, which erases any
        // caption from an earlier call before the new one is drawn.
        bm = BitmapUtil.loadScaled(context, R.drawable.pagizda, pageWidth, pageHeight);
        bm = BitmapUtil.scale(bm, 1, 1);
        canvas.drawBitmap(bm, 0, 0, null);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF442200);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(AbstractoActivity.typeface);
        Rect textBounds = new Rect();
        // The caption is the stored book title plus the page index, so before any drawTitles call
        // page 3 reads -3.
        String pageTitle = title + "-" + i;
        paint.getTextBounds(pageTitle, 0, pageTitle.length(), textBounds);
        BitmapUtil.fitTextSize(paint, coverBitmap.getWidth(), "MMMMMM");
        // Bounds are measured again after fitTextSize, and only this second measurement sets the
        // caption's vertical offset.
        paint.getTextBounds(pageTitle, 0, pageTitle.length(), textBounds);
        canvas.drawText(pageTitle, getHeight() / 3, width / 3 + (textBounds.bottom - textBounds.top) / 2, paint);
    }


    public void setHeight(float height) {
        this.height = height;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void drawTitles(String mBookName, String mAuthorName, String mSign, Canvas canvas, Context context) {
        // Bitmaps are loaded here only while background is still unset; otherwise the page size
        // computed at construction is reused.
        if (background == null) {
            loadBitmaps(canvas, context);
        }
        // The stored name becomes the prefix of every page caption that renderPage draws
        // afterwards.
        title = mBookName;
        coverBitmap = BitmapUtil.loadScaled(context, R.drawable.portada, pageWidth, pageHeight); //a blank cover for the new titles
        canvas = new Canvas(coverBitmap);
        Paint paint = new Paint();
        BitmapUtil.fitTextSize(paint, coverBitmap.getWidth(), "MMMMMMM");
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF442200);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(AbstractoActivity.typeface);
        Rect textBounds = new Rect();
        // The author's text height sets the vertical offset of both the sign line and the author
        // line, drawn at one fifth and one half of the book width.
        paint.getTextBounds(mAuthorName, 0, mAuthorName.length(), textBounds);
        canvas.drawText(mSign, getHeight() / 3, width / 5 + (textBounds.bottom - textBounds.top) / 2, paint);
        canvas.drawText(mAuthorName, getHeight() / 3, width / 2 + (textBounds.bottom - textBounds.top) / 2, paint);
        BitmapUtil.fitTextSize(paint, coverBitmap.getWidth(), "MMM");
        paint.getTextBounds(mBookName, 0, mBookName.length(), textBounds);
        canvas.drawText(mBookName, getHeight() / 3, width / 3 + (textBounds.bottom - textBounds.top) / 2, paint);

    }

}
