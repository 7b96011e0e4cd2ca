/*
 * Runs a 4×4 colour-matching puzzle on a SurfaceView. The player paints a board to match a target
 * pattern, and lowered planks keep their covered columns or rows from being repainted. Per-screen
 * draw methods each take one frame's canvas and count animation steps once per call. They move
 * between screens by asking the RenderThread for screenIntro, screenMain, screenPage or
 * screenHelp. onTouchEvent only forwards touches to the shared TouchButton list, and the draw
 * methods later poll isSelected and act on it. Setup has an order: surfaceCreated loads bitmaps
 * and lays out buttons, then initGame builds the cover and book renderers and reads saved progress
 * through PreferencesHelper.
 */
package book;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.game.BitmapUtil;
import app.game.FallingItem;
import app.game.GameFlags;
import app.game.PreferencesHelper;
import app.game.SoundManager;
import app.game.SplashScreen;
import app.game.TouchButton;

import com.pispo.abstracto.AbstractoActivity;
import com.pispo.abstracto.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Registers itself as its own SurfaceHolder callback in the constructor, so surface creation is
 * what starts the render thread, loads assets and starts music.
 */
public class PuzzleView extends SurfaceView implements SurfaceHolder.Callback {

    //local Vars
    int fadeStep;
    /**
     * Counts down once per initGame call. While it is above zero only the splash is drawn, so with
     * 50 the setup branch first runs on the 51st call.
     */
    private int fadeInFrames = 50;
    /**
     * Frames left to show the win hand. drawFrame sets it to 50 on a solve and switches to
     * STATE_RESULT when the pre-decremented value drops below 1, which gives exactly 50 frames in
     * STATE_WON.
     */
    int stateTimer;
    /**
     * Read from the partidas key in initGame, raised by drawFrame for each solved page, and
     * written back by saveProgress.
     */
    private int gamesPlayed; //number of drawings played
    /**
     * Null after pauseGame. surfaceCreated and resume create a new one when it is null, because a
     * Java Thread object cannot be started a second time.
     */
    private RenderThread thread;
    /**
     * Extra shift added to the stain position in drawOverlay; initGame sets both offsets to 0.
     */
    float offsetX;
    float offsetY;
    /**
     * Filled by loadBitmaps on each surface creation. These fields are static, so every instance
     * shares the last set loaded.
     */
    static Bitmap backgroundBitmap;
    static Bitmap frameBitmap;
    static Bitmap frameSmallBitmap;
    static Bitmap plankBitmap;
    static Bitmap plankRotatedBitmap;
    static Bitmap buttonBackBitmap;
    static Bitmap eraseBitmap;
    static Bitmap whiteButtonBitmap;
    static Bitmap blueStainBitmap;
    static Bitmap yellowStainBitmap;
    static Bitmap redStainBitmap;
    static Bitmap greenStainBitmap;
    static Bitmap whiteStainLargeBitmap;
    static Bitmap blueStainLargeBitmap;
    static Bitmap yellowStainLargeBitmap;
    static Bitmap redStainLargeBitmap;
    static Bitmap greenStainLargeBitmap;
    static Bitmap button1Bitmap;
    static Bitmap button2Bitmap;
    static Bitmap button3Bitmap;
    static Bitmap button4Bitmap;
    static Bitmap button1PressedBitmap;
    static Bitmap button2PressedBitmap;
    static Bitmap button3PressedBitmap;
    static Bitmap button4PressedBitmap;
    static Bitmap handOkBitmap;
    static Bitmap handPointBitmap;
    static Bitmap arrowLeftBitmap;
    static Bitmap arrowRightBitmap;
    static Bitmap titleBitmap;
    static Bitmap privacyBitmap;
    static Bitmap playBitmap;
    static Bitmap randomBitmap;
    /**
     * Taken from the canvas on every initGame call. Most layout in the draw methods is a fraction
     * of this width or of screenHeight.
     */
    public static float screenWidth;
    static Bitmap shareBitmap;
    public static float screenHeight;
    static Bitmap helpBitmap;
    /**
     * Created only in initGame's setup step. drawTitle, drawBookMenu and drawCoverLabel
     * dereference it, so they need that step to have run first.
     */
    private CoverRenderer coverView;
    /**
     * Created in initGame. drawBook, drawBookPage and shuffleSolution render into it.
     */
    private BookPage bookView;
    //Game states
    static int STATE_READY = 0;
    /**
     * Holds 0, the same value as STATE_READY, so a comparison cannot tell the two apart.
     * drawBookMenu uses this name to turn a leftover STATE_PLAYING back into 0.
     */
    static int STATE_ANIMATING = 0;
    static int STATE_PLAYING = 1;
    /**
     * Set by drawBookMenu for a single pass after Play or Random is chosen. It becomes
     * STATE_PLAYING before the page screen is requested.
     */
    static int STATE_TURNING = 2;
    static int STATE_WON = 3; //drawing completed
    /**
     * Reached from STATE_WON when stateTimer runs out. The next drawFrame call advances the page
     * and either returns to STATE_READY or leaves for the menu.
     */
    static int STATE_RESULT = 4;
    /**
     * Shared by the menu and the page screen. drawBookMenu hands over STATE_PLAYING, and drawFrame
     * settles it on its first frame.
     */
    int state; //global game state

    private static final String TAG = PuzzleView.class.getSimpleName();
    public static int statusCodeA = 0;
    public static int statusCodeB = 0;
    public static int statusCodeC = 0;
    public static int statusCodeD = 0;
    public static int statusCodeE = 0;
    public static int statusCodeF = 0;

    // touch event fields
    private SparseArray<FallingItem> pointerTouches = new SparseArray<>();
    /**
     * Last start, end and current positions seen by onTouchEvent. touchX and touchY are the
     * coordinates a move event dispatches.
     */
    private float touchDownX = 0;
    private float touchDownY = 0;
    private float touchUpX = 0;
    private float touchUpY = 0;
    private float touchX = 0;
    private float touchY = 0;
    /**
     * Set on ACTION_DOWN. surfaceCreated, resume and each drawBookMenu call clear it.
     */
    private boolean touching = false;
    /**
     * Source of the colours for a random page in shuffleSolution.
     */
    Random random = new Random();
    /**
     * Background offset while the menu slides in. initGame sets slideX to screenWidth and slideY
     * to 0. drawBookMenu then lowers slideX by a tenth of screenWidth per call until it reaches 0,
     * which takes about ten calls.
     */
    float slideX;
    float slideY;
    /**
     * Built by layoutButtons and also stored in pageSprites. drawSprites compares list entries
     * against these references to find out which button was selected.
     */
    TouchButton closeButton;
    TouchButton leftFlipButton;
    TouchButton rightFlipButton;
    TouchButton topFlipButton;
    TouchButton bottomFlipButton;
    TouchButton prevPageButton;
    TouchButton nextPageButton;
    TouchButton playButton;
    TouchButton randomButton;
    TouchButton shareButton;
    TouchButton helpButton;
    TouchButton privacyButton;
    /**
     * Each paint button floods the uncovered cells with one colour and starts that colour's stain
     * fade.
     */
    TouchButton paintBlueButton;
    TouchButton paintYellowButton;
    TouchButton paintRedButton;
    TouchButton paintGreenButton;
    /**
     * Plank sprites laid over the board. A plank is visible only while its flip flag is set, and
     * tapping it clears that flag.
     */
    TouchButton sheetLeftButton;
    TouchButton sheetRightButton;
    TouchButton sheetTopButton;
    TouchButton sheetBottomButton;
    /**
     * Static list shared by all instances. layoutButtons clears and refills it. hideSprites,
     * dispatchTouch, drawSprites and resetSprites walk it in insertion order, so the planks, added
     * last, are also handled last.
     */
    public static List<TouchButton> pageSprites = new ArrayList<>();
    public static List<Object> unusedList = new ArrayList<>();
    public static boolean backPressed = false;
    public boolean running;
    /**
     * Animation step shared by the menu cover and the page book. 2 slides the book in and 4 means
     * it has arrived. 1 slides the book out and back in with freshly rendered pages. 3 is the menu
     * at rest. 6 then 7 swap the cover in from the right, and 8 then 9 swap it in from the left.
     */
    int animState = 2;
    /**
     * Each flag marks a lowered plank. While a flag is set, fillBoardWith leaves two columns alone
     * (left covers 0–1, right covers 1–2) or two rows alone (top covers 0–1, bottom covers 1–2).
     */
    boolean leftFlipped = false;
    boolean rightFlipped = false;
    boolean topFlipped = false;
    boolean bottomFlipped = false;
    int spareCounter = 0;
    /**
     * level is 0-based. page runs from 1 to 9, and 9 is also the slot the random page uses.
     */
    int level = 0; //current book index
    int page = 0; //game page
    /**
     * grid and solution store these Color ints directly, and drawBoard paints each cell with its
     * stored int.
     */
    static int EMPTY_COLOR = Color.WHITE;
    static int BLUE = Color.BLUE;
    static int YELLOW = Color.YELLOW;
    static int RED = Color.RED;
    static int GREEN = Color.GREEN;
    /**
     * The large stain shown after a paint or erase tap. It is null until the first such tap; until
     * then drawOverlay only counts the fade down without drawing.
     */
    static Bitmap overlayBitmap = null;
    /**
     * The player's board, indexed [column][row] as drawBoard lays it out. Cell [x][y] is drawn x
     * sixths of the width right of bookX and y tenths of the height below bookY.
     */
    int[][] grid = new int[4][4];
    /**
     * Target pattern with the same [column][row] indexing. loadLevelGrid and shuffleSolution fill
     * it, and drawBookPage also overwrites it while pre-rendering pages.
     */
    int[][] solution = new int[4][4];
    /**
     * Top-left corner of the board. It is recomputed by layoutButtons, drawBoard and showPlanks
     * from the canvas and frame sizes.
     */
    float bookX; //pos of frame
    float bookY; //pos of frame
    /**
     * True while the random page is in play. While it is set, saveProgress skips the level and
     * page pair, and drawFrame and drawBookMenu return to the book kept in savedBook.
     */
    boolean randomPageShown = false;
    /**
     * Saved page per book, indexed by the 0-based level. initGame and saveProgress handle entries
     * 0 to bookCount under dibujoEnPantalla plus the index, and a stored 0 is read back as 1.
     */
    private int[] pageDrawn = new int[Levels.bookCount + 2]; //current page for each book
    /**
     * 1-based number of the book shown on the menu; drawFrame keeps it equal to level + 1.
     * savedBook is the book to return to after a random page.
     */
    private int currentBook = 1;
    private int savedBook = 1;
    /**
     * Alpha of the fading stain. It starts at 255, so drawSprites ignores button selections until
     * drawOverlay has counted it below 100.
     */
    private int overlayAlpha = 255;
    /**
     * drawOverlay stops at this alpha. initGame sets it to 99 with fadeStep 10, so a fade from 255
     * is drawn at 245, 235 and on down to 95: sixteen frames.
     */
    int alphaFloor = 4;

    /**
     * No bitmaps or buttons exist yet; they appear in surfaceCreated.
     */
    public PuzzleView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setFocusable(true);
    }

    /**
     * Positions are compared as level*9 + page, so level 1 page 2 (11) beats level 0 page 9 (9)
     * and is written under nivel and pantalla. A lower or equal position, or any position while
     * randomPageShown is set, keeps the stored pair. The play count and every pageDrawn entry from
     * 0 to bookCount are written on every call.
     */
    void saveProgress() {
        if (!randomPageShown && level * 9 + page > PreferencesHelper.readInt(getContext(), "nivel", 0) * 9 + PreferencesHelper.readInt(getContext(), "pantalla", 0)) { //if calculated page bigger than saved one
            PreferencesHelper.writeInt(getContext(), "nivel", level);
            PreferencesHelper.writeInt(getContext(), "pantalla", page);
        }
        PreferencesHelper.writeInt(getContext(), "partidas", gamesPlayed); //save how many games, drawings played
        for (int i = 0; i <= Levels.bookCount; i++) {
            PreferencesHelper.writeInt(getContext(), "dibujoEnPantalla" + i, pageDrawn[i]);
        }
    }

    /**
     * Clears the pressed state of every button in pageSprites and resets each one. drawSprites
     * calls it after an erase.
     */
    void resetSprites() {
        for (TouchButton spr : pageSprites) {
            spr.setPressed(false);
            spr.reset();
        }
    }

    /**
     * Stops sound, clears the running flag and waits for the thread to finish; an interrupt during
     * the wait is ignored. Nulling the reference lets resume or surfaceCreated build a fresh
     * thread.
     */
    public void pauseGame() {
        SoundManager.stopPlayer();
        thread.setRunning(false);
        try {
            thread.join(); //run() ends once it is not running; Android has no Thread.stop
        } catch (InterruptedException ignored) {
        }
        thread = null;
    }

    /**
     * Paints every cell not under a lowered plank. Column 3 and row 3 are never covered, so cell
     * [3][3] is always painted. Example: with only topFlipped set, rows 0 and 1 keep their colours
     * and rows 2 and 3 take the new one.
     */
    void fillBoardWith(int colour) { //fills a board with a colour
        grid[3][3] = colour;
        if (!bottomFlipped) grid[3][2] = colour;
        if (!topFlipped && !bottomFlipped) grid[3][1] = colour;
        if (!topFlipped) grid[3][0] = colour;
        if (!rightFlipped) grid[2][3] = colour;
        if (!rightFlipped && !bottomFlipped) grid[2][2] = colour;
        if (!rightFlipped && !topFlipped && !bottomFlipped) grid[2][1] = colour;
        if (!rightFlipped && !topFlipped) grid[2][0] = colour;
        if (!leftFlipped && !rightFlipped) grid[1][3] = colour;
        if (!leftFlipped && !rightFlipped && !bottomFlipped) grid[1][2] = colour;
        if (!leftFlipped && !rightFlipped && !topFlipped && !bottomFlipped)
            grid[1][1] = colour;
        if (!leftFlipped && !rightFlipped && !topFlipped) grid[1][0] = colour;
        if (!leftFlipped) grid[0][3] = colour;
        if (!leftFlipped && !bottomFlipped) grid[0][2] = colour;
        if (!leftFlipped && !topFlipped && !bottomFlipped) grid[0][1] = colour;
        if (!leftFlipped && !topFlipped) grid[0][0] = colour;
    }

    /**
     * Rebuilds pageSprites from the bitmaps that loadBitmaps produced, so it must run after it;
     * surfaceCreated calls the two in that order. Positions are fractions of w and h. The flip
     * buttons sit on the row at 10/14 of h and the paint buttons on the row at 10/12. For w = 1080
     * both rows use x values 216, 432, 648 and 864.
     */
    public void layoutButtons(int w, int h) {
        pageSprites.clear();
        pageSprites.add(closeButton = new TouchButton(0, whiteButtonBitmap, null, w * 4 / 5, h / 14, w / 5, h / 8, 100, getResources().getString(R.string.borrar), Color.BLACK));
        pageSprites.add(leftFlipButton = new TouchButton(1, buttonBackBitmap, button1Bitmap, w * 1 / 5, h * 10 / 14, w / 5, h / 8, 100, "1", Color.WHITE));
        pageSprites.add(rightFlipButton = new TouchButton(2, buttonBackBitmap, button2Bitmap, w * 2 / 5, h * 10 / 14, w / 5, h / 8, 100, "2", Color.WHITE));
        pageSprites.add(topFlipButton = new TouchButton(3, buttonBackBitmap, button3Bitmap, w * 3 / 5, h * 10 / 14, w / 5, h / 8, 100, "3", Color.WHITE));
        pageSprites.add(bottomFlipButton = new TouchButton(4, buttonBackBitmap, button4Bitmap, w * 4 / 5, h * 10 / 14, w / 5, h / 8, 100, "4", Color.WHITE));
        pageSprites.add(paintBlueButton = new TouchButton(11, buttonBackBitmap, blueStainBitmap, w * 1 / 5, h * 10 / 12, w / 5, h / 8, 100, getResources().getString(R.string.azul), Color.WHITE));
        pageSprites.add(paintYellowButton = new TouchButton(12, buttonBackBitmap, yellowStainBitmap, w * 2 / 5, h * 10 / 12, w / 5, h / 8, 100, getResources().getString(R.string.amarillo), Color.WHITE));
        pageSprites.add(paintRedButton = new TouchButton(13, buttonBackBitmap, redStainBitmap, w * 3 / 5, h * 10 / 12, w / 5, h / 8, 100, getResources().getString(R.string.rojo), Color.WHITE));
        pageSprites.add(paintGreenButton = new TouchButton(14, buttonBackBitmap, greenStainBitmap, w * 4 / 5, h * 10 / 12, w / 5, h / 8, 100, getResources().getString(R.string.verde), Color.WHITE));
        pageSprites.add(prevPageButton = new TouchButton(5, arrowLeftBitmap, null, w / 8, h / 3, w / 5, w / 5, 100, getResources().getString(R.string.anterior), Color.WHITE));
        pageSprites.add(nextPageButton = new TouchButton(6, arrowRightBitmap, null, w * 7 / 8, h / 3, w / 5, w / 5, 100, getResources().getString(R.string.siguiente), Color.WHITE));
        pageSprites.add(playButton = new TouchButton(7, playBitmap, null, w / 2, h * 8 / 12, w / 5, w / 5, 150, getResources().getString(R.string.jugar), Color.WHITE));
        pageSprites.add(randomButton = new TouchButton(8, randomBitmap, null, w / 3, h * 8 / 12, w / 5, w / 5, 150, getResources().getString(R.string.aleatorio), Color.WHITE));
        pageSprites.add(privacyButton = new TouchButton(9, privacyBitmap, null, w / 4, h * 5 / 12, w / 5, w / 5, 100, getResources().getString(R.string.privacidad), Color.WHITE));
        pageSprites.add(shareButton = new TouchButton(10, shareBitmap, null, w / 2, h * 5 / 12, w / 5, w / 5, 100, getResources().getString(R.string.compartir_boton), Color.WHITE));
        pageSprites.add(helpButton = new TouchButton(100, helpBitmap, null, w * 3 / 4, h * 5 / 12, w / 5, w / 5, 100, getResources().getString(R.string.ayuda), Color.WHITE));
        // The side planks are placed from bookX, one sixth of w apart, and the top and bottom
        // planks from bookY, one tenth of h apart. These are the same steps drawBoard uses for
        // columns and rows.
        bookX = w / 2 - frameBitmap.getWidth() * 8 / 20;
        bookY = h * 8 / 20 - frameBitmap.getHeight() * 8 / 20;
        pageSprites.add(sheetLeftButton = new TouchButton(21, plankRotatedBitmap, null, (int) bookX + plankRotatedBitmap.getWidth() / 2, h * 8 / 20, w * 13 / 40, h / 2, 100, "", 0));
        pageSprites.add(sheetRightButton = new TouchButton(22, plankRotatedBitmap, null, (int) bookX + plankRotatedBitmap.getWidth() / 2 + w / 6, h * 8 / 20, w * 13 / 40, h / 2, 100, "", 0));
        pageSprites.add(sheetTopButton = new TouchButton(23, plankBitmap, null, w / 2, (int) bookY + plankBitmap.getHeight() / 2, w * 3 / 4, h * 13 / 60, 100, "", 0));
        pageSprites.add(sheetBottomButton = new TouchButton(24, plankBitmap, null, w / 2, (int) bookY + plankBitmap.getHeight() / 2 + h / 10, w * 3 / 4, h * 13 / 60, 100, "", 0));
    }

    public void drawNothing(Canvas canvas) {

    }

    /**
     * Hides every button, then draws a heading and sixteen lines of help text, one twenty-fifth of
     * the height apart from 6/25 to 21/25. Text size comes from BitmapUtil.fitTextSize applied to
     * sample strings in half the width, not to the lines themselves.
     */
    public void drawHelp(Canvas canvas) {
        hideSprites();
        canvas.drawBitmap(backgroundBitmap, slideX, slideY, null);
        Paint textPaint = new Paint();
        textPaint.setColor(0xFFFF5555);
        textPaint.setTextAlign(Paint.Align.CENTER);
        BitmapUtil.fitTextSize(textPaint, screenWidth / 2, "MM" + getResources().getString(R.string.ayuda));
        canvas.drawText(getResources().getString(R.string.ayuda), screenWidth / 2, screenHeight * 3 / 25, textPaint);
        BitmapUtil.fitTextSize(textPaint, screenWidth / 2, "MMMMMMMMMMMMM");
        canvas.drawText(getResources().getString(R.string.ayuda0), screenWidth / 2, screenHeight * 6 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda1), screenWidth / 2, screenHeight * 7 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda2), screenWidth / 2, screenHeight * 8 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda3), screenWidth / 2, screenHeight * 9 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda4), screenWidth / 2, screenHeight * 10 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda5), screenWidth / 2, screenHeight * 11 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda6), screenWidth / 2, screenHeight * 12 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda7), screenWidth / 2, screenHeight * 13 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda8), screenWidth / 2, screenHeight * 14 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda9), screenWidth / 2, screenHeight * 15 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda10), screenWidth / 2, screenHeight * 16 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda11), screenWidth / 2, screenHeight * 17 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda12), screenWidth / 2, screenHeight * 18 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda13), screenWidth / 2, screenHeight * 19 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda14), screenWidth / 2, screenHeight * 20 / 25, textPaint);
        canvas.drawText(getResources().getString(R.string.ayuda15), screenWidth / 2, screenHeight * 21 / 25, textPaint);

    }

    /**
     * Empty; initGame still calls it with the view size.
     */
    public void onSizeChange(int width, int height) {

    }

    /**
     * One frame of the puzzle screen. A pending STATE_RESULT is settled first. Then the board,
     * frame and buttons are drawn, button taps are applied, and a solve is checked. The tail
     * settles the STATE_PLAYING that drawBookMenu hands over when a book or random page is opened.
     */
    public void drawFrame(Canvas canvas) {
        hideSprites();
        if (state == STATE_RESULT) {
            gamesPlayed++; //count a game
            page += 1; //and increase page
            if (page > 9) { //if last page, increase level
                page = 1;
                if (randomPageShown) { //a random page (page 9) is no page of the book: back to the menu
                    page = pageDrawn[level];
                    state = STATE_PLAYING;
                } else if (level + 1 < Levels.bookCount) {
                    level += 1; //from first page and new level
                    currentBook += 1;
                    animState = 6; //6 slides in the next book
                    state = STATE_PLAYING;
                    pageDrawn[level] = 1;
                } else {
                    // Last book finished: the menu comes back at rest on this book, and the book's
                    // saved page returns to 1.
                    animState = 3;
                    state = STATE_PLAYING;
                    pageDrawn[level] = 1;
                }
                thread.setRequestedScreen(RenderThread.screenMain);
                //jump to menu, with next book selected
                loadLevelGrid(level, page);
                // The board is cleared for the newly loaded target, and progress is saved before
                // the menu takes over.
                resetBoard();
                saveProgress();
                return;
            }
            // Normal advance within a book: the new page is stored for this book, saved, and
            // loaded as the target on a blank board.
            pageDrawn[level] = page;
            saveProgress();
            loadLevelGrid(level, page);
            resetBoard();
            state = STATE_READY;
        }
        showButtons();
        // The full background is redrawn every frame, so nothing from the previous frame survives.
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        // Keeps the menu's book in step with the level being played, so the menu shows this book
        // on return.
        currentBook = level + 1;
        drawBook(canvas);
        // drawBoard paints the cells and then the frame over them. showPlanks only sets which
        // planks are visible; drawSprites draws them later.
        drawBoard(canvas);
        showPlanks(canvas);
        // While won, only the hand is drawn. The overlay and buttons are neither drawn nor read,
        // so taps have no effect during the 50 frames.
        if (state == STATE_WON) {
            canvas.drawBitmap(handOkBitmap, screenWidth / 2 - handOkBitmap.getWidth() / 2, screenHeight * 2 / 3 - handOkBitmap.getHeight() / 2, null);
            if (--stateTimer < 1) state = STATE_RESULT;
            return;
        } else {
            drawOverlay(canvas);
            drawSprites(canvas);
            // A solve counts only with all four planks up.
            if (!leftFlipped && !rightFlipped &&
                    !topFlipped && !bottomFlipped) {
                if (isSolved()) {
                    SoundManager.playSound(SoundManager.applauseSoundId);
                    stateTimer = 50;
                    state = STATE_WON;
                }
            }
        }
        // A book page settles straight to STATE_READY. A random page instead gets a fresh pattern
        // on page 9.
        if (state != STATE_PLAYING) return;
        if (!randomPageShown) {
            state = STATE_READY;
            return;
        }
        // Slides the book in again, draws a new random pattern, clears the board and saves the
        // play count and pages. saveProgress skips the level and page pair because randomPageShown
        // is set.
        animState = 2;
        state = STATE_READY;
        page = 9;
        shuffleSolution(canvas);
        resetBoard();
        saveProgress();
    }

    public void drawIdle(Canvas canvas) {

    }

    /**
     * Book chooser. If a random game just ended, it first restores savedBook and the resting
     * state, and it clears randomPageShown on every call. The background slides in first. Once
     * slideX reaches 0, the cover animation and buttons run, and Play or Random prepares the
     * target and requests the page screen.
     */
    public void drawBookMenu(Canvas canvas) {
        touching = false;
        if (randomPageShown) {
            animState = 3;
            currentBook = savedBook;
        }
        randomPageShown = false;
        hideSprites();
        if (animState == 3) {
            prevPageButton.show();
            nextPageButton.show();
            playButton.show();
            randomButton.show();
        }
        // While sliding, the splash is drawn underneath and the background moves left by a tenth
        // of screenWidth per call.
        if (slideX > 0) {
            SplashScreen.drawSplash(canvas, getContext());
            canvas.drawBitmap(backgroundBitmap, slideX, slideY, null);
            slideX -= screenWidth / 10;
        } else {
            slideX = 0;
            canvas.drawBitmap(backgroundBitmap, 0, slideY, null);
            switch (animState) {
                // The old cover leaves to the left in fifteenth-of-width steps. Once it is fully
                // off, it is relabelled for currentBook, which the arrow handler has already
                // changed, and moved to the right edge.
                case 6:
                    if (coverView.getX() > -coverView.getWidth()) {
                        coverView.setX(coverView.getX() - screenWidth / 15);
                    } else {
                        drawCoverLabel(canvas, currentBook);
                        coverView.setX(screenWidth);
                        animState = 7;
                    }
                    break;
                // The new cover slides left until it is within a fifteenth of the width of the
                // centre, then rests in state 3.
                case 7:
                    if (coverView.getX() > screenWidth / 2 + screenWidth / 15) {
                        coverView.setX(coverView.getX() - screenWidth / 15);
                    } else {
                        animState = 3;
                    }
                    break;
                // Mirror of state 6: the old cover leaves to the right, then is relabelled and
                // placed one width off the left edge.
                case 8:
                    if (coverView.getX() < screenWidth) {
                        coverView.setX(coverView.getX() + screenWidth / 15);
                    } else {
                        drawCoverLabel(canvas, currentBook);
                        coverView.setX(-coverView.getWidth());
                        animState = 9;
                    }
                    break;
                // The new cover slides right until it is within a fifteenth of the width of the
                // centre, then rests.
                case 9:
                    if (coverView.getX() < screenWidth / 2 - screenWidth / 15) {
                        coverView.setX(coverView.getX() + screenWidth / 15);
                    } else {
                        animState = 3;
                    }
                    break;
            }

            coverView.draw(canvas, 0);
            // Arrows are drawn only when another book exists that way: the previous arrow for
            // books above 1, the next arrow for books below bookCount.
            if (currentBook > 1) {
                prevPageButton.draw(canvas, 0, 0);
            } else
                prevPageButton.hide();
            if (currentBook < Levels.bookCount)
                nextPageButton.draw(canvas, 0, 0);
            else nextPageButton.hide();
            randomButton.draw(canvas, 0, 0);
            playButton.setX((int) (screenWidth * 2 / 3));
            playButton.draw(canvas, 0, 0);
            // The arrow handlers store the new book under libroActivo and start the exit half of
            // the cover swap.
            if (prevPageButton.isSelected()) {
                prevPageButton.reset();
                if (currentBook > 1) {
                    currentBook -= 1;
                    PreferencesHelper.writeInt(getContext(), "libroActivo", currentBook);

                    animState = 8; //prev book animation
                    coverView.setX(coverView.getX() - screenWidth / 15);
                }
            }
            if (nextPageButton.isSelected()) {
                nextPageButton.reset();
                if (currentBook < Levels.bookCount) {
                    currentBook += 1;
                    PreferencesHelper.writeInt(getContext(), "libroActivo", currentBook);
                    animState = 6; //next book animation
                    coverView.setX(coverView.getX() + screenWidth / 15);
                }
            }
            // Play pre-renders the chosen book's pages, then takes that book's saved page; level
            // is 0-based and currentBook is 1-based. Moving bookView to the right edge lets
            // drawBook's state 2 slide it in.
            if (playButton.isSelected()) {
                state = STATE_TURNING;
                playButton.reset();
                drawBookPage(canvas, currentBook - 1);
                level = currentBook - 1;
                page = pageDrawn[level];
                animState = 2;
                bookView.setX(screenWidth);
            }
            // Random remembers the book to come back to. Page 9 is the slot the random pattern is
            // rendered into.
            if (randomButton.isSelected()) {
                state = STATE_TURNING;
                randomButton.reset();
                randomPageShown = true;
                savedBook = currentBook;
                page = 9;
                animState = 2;
                bookView.setX(screenWidth);
            }
            // A STATE_PLAYING left over from the page screen becomes 0 here, so only a fresh Play
            // or Random hands STATE_PLAYING to drawFrame.
            if (state == STATE_PLAYING) state = STATE_ANIMATING;
            if (state == STATE_TURNING) {//a book was chosen, prepare its grid and switch screen
                hideSprites();
                state = STATE_PLAYING;
                // A book loads the target for its saved page here, because drawBookPage restored
                // the page that was held before the choice.
                if (randomPageShown) {
                    shuffleSolution(canvas);
                } else loadLevelGrid(level, page);
                thread.setRequestedScreen(thread.screenPage);
            }
        }
    }

    /**
     * Works as a frame step: the screen size is read on every call, the first 50 calls only draw
     * the splash, and later calls run the setup. fadeInFrames stays at 0 after that, so every
     * further call repeats the setup. Setup reads saved progress, builds the cover and book
     * renderers, pre-renders the current book and requests the intro screen.
     */
    public void initGame(Canvas canvas) {
        screenHeight = canvas.getHeight();
        screenWidth = canvas.getWidth();
        if (fadeInFrames > 0) {
            fadeInFrames -= 1;
            SplashScreen.drawSplash(canvas, getContext());
            Paint textPaint = new Paint();
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(0xFFBBBBBB);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTypeface(AbstractoActivity.typeface);
            BitmapUtil.fitTextSize(textPaint, canvas.getWidth(), "MMMMMMMMMMMMMMMMMMMMM");
        } else {
            // The overlay fade values take effect from here. Before this, fadeStep is 0, so
            // drawOverlay does not lower the alpha.
            state = STATE_PLAYING;
            offsetX = 0;
            offsetY = 0;
            fadeStep = 10;
            alphaFloor = 99;
            thread.setRequestedScreen(RenderThread.screenIntro);
            onSizeChange(getWidth(), getHeight());
            resetBoard();
            // level and page come from the furthest position saveProgress has stored. A page of 0
            // means nothing is stored yet and becomes 1; a currentBook below 1 likewise becomes 1.
            level = PreferencesHelper.readInt(getContext(), "nivel", 0);
            gamesPlayed = PreferencesHelper.readInt(getContext(), "partidas", 0);
            currentBook = PreferencesHelper.readInt(getContext(), "libroActivo", 0);
            savedBook = currentBook;
            randomPageShown = false;
            if (currentBook < 1) currentBook = 1;
            page = PreferencesHelper.readInt(getContext(), "pantalla", 0);
            if (page == 0) page += 1;
            slideX = screenWidth;
            slideY = 0;
            // The cover starts half its width beyond the right edge. drawTitle later places it at
            // screenWidth, and animState 7 slides it in.
            coverView = new CoverRenderer(canvas, getContext(), 10);
            coverView.setX(screenWidth + coverView.getWidth() / 2f);
            coverView.setY(screenHeight / 3);
            drawCoverLabel(canvas, currentBook);
            bookView = new BookPage(canvas, getContext(), 4.5f);
            // A stored 0 means the book has no saved page yet, and it becomes page 1.
            for (int i = 0; i <= Levels.bookCount; i++) {
                pageDrawn[i] = PreferencesHelper.readInt(getContext(), "dibujoEnPantalla" + i, 0);
                if (pageDrawn[i] == 0) pageDrawn[i] = 1;
            }
            // Pre-rendering overwrites solution, and the loadLevelGrid that follows reloads it for
            // the saved page.
            drawBookPage(canvas, level);
            animState = 7;
            loadLevelGrid(level, page);
            // Sends a type 3 (lift) event at 0,0 to every button.
            dispatchTouch(0, 0, 3);
        }
    }

    /**
     * Title screen. It shows four buttons on each call and acts on whichever one was selected.
     * Play sends the cover to the right edge with animState 7 so the menu slides it in. Privacy
     * clears GameFlags.policyAccepted, share calls BitmapUtil.share, and help requests the help
     * screen. Play needs coverView from initGame.
     */
    public void drawTitle(Canvas canvas) {
        hideSprites();
        playButton.show();
        privacyButton.show();
        shareButton.show();
        helpButton.show();
        canvas.drawColor(Color.BLACK);
        slideX = 0;
        canvas.drawBitmap(backgroundBitmap, 0, slideY, null);
        canvas.drawBitmap(titleBitmap, screenWidth / 2 - titleBitmap.getWidth() / 2, screenHeight / 7, null);
        playButton.setX((int) (screenWidth / 2));
        playButton.draw(canvas, 0, 0);
        privacyButton.draw(canvas, 0, 0);
        shareButton.draw(canvas, 0, 0);
        helpButton.draw(canvas, 0, 0);
        if (playButton.isSelected()) {
            playButton.reset();
            thread.setRequestedScreen(RenderThread.screenMain);
            drawCoverLabel(canvas, currentBook);
            coverView.setX(screenWidth);
            animState = 7;
        }
        if (privacyButton.isSelected()) {
            privacyButton.reset();
            GameFlags.policyAccepted = false;
        }
        if (shareButton.isSelected()) {
            shareButton.reset();
            BitmapUtil.share(getContext());
        }
        if (helpButton.isSelected()) {
            helpButton.reset();
            thread.setRequestedScreen(RenderThread.screenHelp);
        }
    }

    public void releaseSound() {
        BitmapUtil.release();
    }


    public void drawPaused(Canvas canvas) {

    }

    /**
     * Makes the puzzle screen's 13 buttons visible, all four planks included. showPlanks runs
     * after it in drawFrame and hides the planks whose flag is clear.
     */
    void showButtons() {
        closeButton.show();
        leftFlipButton.show();
        rightFlipButton.show();
        topFlipButton.show();
        bottomFlipButton.show();
        sheetLeftButton.show();
        sheetRightButton.show();
        sheetTopButton.show();
        sheetBottomButton.show();
        paintBlueButton.show();
        paintYellowButton.show();
        paintRedButton.show();
        paintGreenButton.show();
    }

    /**
     * Lifts all four planks and whitens all 16 cells; solution is not touched.
     */
    void resetBoard() {
        leftFlipped = false;
        rightFlipped = false;
        topFlipped = false;
        bottomFlipped = false;
        for (int y = 3; y >= 0; y--) for (int x = 3; x >= 0; x--) grid[y][x] = EMPTY_COLOR;
    }

    /**
     * The ratios compare the raw background size with the view; for example, a 720×1280 background
     * on a 1080×1920 view gives 1.5 both ways. The same pair is passed to every load. scale then
     * applies a per-image factor: 1 for most images, .2 for small stains, 1.5 for large stains,
     * .25 for the small frame, and .7 or .8 for title-screen art.
     */
    void loadBitmaps(int width, int height) {
        //Load bitmaps with correct scaling
        Bitmap bi = BitmapFactory.decodeResource(getResources(), R.drawable.fondo);
        float ratioVertical = (float) height / bi.getHeight();
        float ratioHorizontal = (float) width / bi.getWidth();
        backgroundBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.fondo, ratioHorizontal, ratioVertical);
        backgroundBitmap = BitmapUtil.scale(backgroundBitmap, 1, 1);
        frameBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.marco, ratioHorizontal, ratioVertical);
        frameBitmap = BitmapUtil.scale(frameBitmap, 1, 1);
        plankBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.tablon, ratioHorizontal, ratioVertical);
        plankBitmap = BitmapUtil.scale(plankBitmap, 1, 1);
        // The side planks use the horizontal plank turned 90 degrees.
        plankRotatedBitmap = BitmapUtil.rotate(plankBitmap, 90);
        frameSmallBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.marco, ratioHorizontal, ratioVertical);
        frameSmallBitmap = BitmapUtil.scale(frameSmallBitmap, .25f, .25f);
        eraseBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.borrar, ratioHorizontal, ratioVertical);
        eraseBitmap = BitmapUtil.scale(eraseBitmap, 1, 1);
        button1Bitmap = BitmapUtil.loadScaled(getContext(), R.drawable.boton1, ratioHorizontal, ratioVertical);
        button1Bitmap = BitmapUtil.scale(button1Bitmap, 1, 1);
        button2Bitmap = BitmapUtil.loadScaled(getContext(), R.drawable.boton2, ratioHorizontal, ratioVertical);
        button2Bitmap = BitmapUtil.scale(button2Bitmap, 1, 1);
        button3Bitmap = BitmapUtil.loadScaled(getContext(), R.drawable.boton3, ratioHorizontal, ratioVertical);
        button3Bitmap = BitmapUtil.scale(button3Bitmap, 1, 1);
        button4Bitmap = BitmapUtil.loadScaled(getContext(), R.drawable.boton4, ratioHorizontal, ratioVertical);
        button4Bitmap = BitmapUtil.scale(button4Bitmap, 1, 1);
        button1PressedBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.boton1p, ratioHorizontal, ratioVertical);
        button1PressedBitmap = BitmapUtil.scale(button1PressedBitmap, 1, 1);
        button2PressedBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.boton2p, ratioHorizontal, ratioVertical);
        button2PressedBitmap = BitmapUtil.scale(button2PressedBitmap, 1, 1);
        button3PressedBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.boton3p, ratioHorizontal, ratioVertical);
        button3PressedBitmap = BitmapUtil.scale(button3PressedBitmap, 1, 1);
        button4PressedBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.boton4p, ratioHorizontal, ratioVertical);
        button4PressedBitmap = BitmapUtil.scale(button4PressedBitmap, 1, 1);
        blueStainBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.manchaazul, ratioHorizontal, ratioVertical);
        blueStainBitmap = BitmapUtil.scale(blueStainBitmap, .2f, .2f);
        yellowStainBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.manchaamarilla, ratioHorizontal, ratioVertical);
        yellowStainBitmap = BitmapUtil.scale(yellowStainBitmap, .2f, .2f);
        redStainBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.mancharoja, ratioHorizontal, ratioVertical);
        redStainBitmap = BitmapUtil.scale(redStainBitmap, .2f, .2f);
        greenStainBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.manchaverde, ratioHorizontal, ratioVertical);
        greenStainBitmap = BitmapUtil.scale(greenStainBitmap, .2f, .2f);
        whiteStainLargeBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.manchablanca, ratioHorizontal, ratioVertical);
        whiteStainLargeBitmap = BitmapUtil.scale(whiteStainLargeBitmap, 1.5f, 1.5f);
        blueStainLargeBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.manchaazul, ratioHorizontal, ratioVertical);
        blueStainLargeBitmap = BitmapUtil.scale(blueStainLargeBitmap, 1.5f, 1.5f);
        yellowStainLargeBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.manchaamarilla, ratioHorizontal, ratioVertical);
        yellowStainLargeBitmap = BitmapUtil.scale(yellowStainLargeBitmap, 1.5f, 1.5f);
        redStainLargeBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.mancharoja, ratioHorizontal, ratioVertical);
        redStainLargeBitmap = BitmapUtil.scale(redStainLargeBitmap, 1.5f, 1.5f);
        greenStainLargeBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.manchaverde, ratioHorizontal, ratioVertical);
        greenStainLargeBitmap = BitmapUtil.scale(greenStainLargeBitmap, 1.5f, 1.5f);
        buttonBackBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.fondoboton, ratioHorizontal, ratioVertical);
        buttonBackBitmap = BitmapUtil.scale(buttonBackBitmap, 1, 1);
        whiteButtonBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.botonblanco, ratioHorizontal, ratioVertical);
        whiteButtonBitmap = BitmapUtil.scale(whiteButtonBitmap, 1, 1);
        handOkBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.manook, ratioHorizontal, ratioVertical);
        handOkBitmap = BitmapUtil.scale(handOkBitmap, 1, 1);
        handPointBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.manoapunta, ratioHorizontal, ratioVertical);
        handPointBitmap = BitmapUtil.scale(handPointBitmap, 1, 1);
        arrowLeftBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.flechaizda, ratioHorizontal, ratioVertical);
        arrowLeftBitmap = BitmapUtil.scale(arrowLeftBitmap, 1, 1);
        arrowRightBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.flechadcha, ratioHorizontal, ratioVertical);
        arrowRightBitmap = BitmapUtil.scale(arrowRightBitmap, 1, 1);
        playBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.play, ratioHorizontal, ratioVertical);
        playBitmap = BitmapUtil.scale(playBitmap, 1, 1);
        randomBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.aleatorio, ratioHorizontal, ratioVertical);
        randomBitmap = BitmapUtil.scale(randomBitmap, 1, 1);
        privacyBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.privacidad, ratioHorizontal, ratioVertical);
        privacyBitmap = BitmapUtil.scale(privacyBitmap, 0.7f, 0.7f);
        shareBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.avioncin, ratioHorizontal, ratioVertical);
        shareBitmap = BitmapUtil.scale(shareBitmap, 0.7f, 0.7f);
        helpBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.ayuda, ratioHorizontal, ratioVertical);
        helpBitmap = BitmapUtil.scale(helpBitmap, 0.7f, 0.7f);
        titleBitmap = BitmapUtil.loadScaled(getContext(), R.drawable.titulo, ratioHorizontal, ratioVertical);
        titleBitmap = BitmapUtil.scale(titleBitmap, 0.8f, 0.8f);
    }

    /**
     * Reads entry level*9 + page of Levels.solutions (level 2 page 4 is entry 22) and maps codes 0
     * to 4 to white, blue, yellow, red and green. The source is indexed [row][column] and is
     * stored transposed into solution[column][row]. A code outside 0 to 4 keeps the cell's
     * previous colour. All four planks are also lifted.
     */
    void loadLevelGrid(int level, int page) { //load data from pre-built grid from Levels class
        int data = 0;
        leftFlipped = false;
        rightFlipped = false;
        topFlipped = false;
        bottomFlipped = false;
        for (int y = 3; y >= 0; y--) {
            for (int x = 3; x >= 0; x--) {
                data = Levels.solutions[level * 9 + page][y][x];
                if (data == 0) solution[x][y] = EMPTY_COLOR;
                if (data == 1) solution[x][y] = BLUE;
                if (data == 2) solution[x][y] = YELLOW;
                if (data == 3) solution[x][y] = RED;
                if (data == 4) solution[x][y] = GREEN;
            }
        }
    }

    /**
     * nextInt(4) + 1 gives 1 to 4, so every cell of a random pattern is coloured and none is
     * white. Planks are lifted, the book titles become ??, and the pattern is rendered as page 9.
     */
    void shuffleSolution(Canvas canvas) {
        leftFlipped = false;
        rightFlipped = false;
        topFlipped = false;
        bottomFlipped = false;
        int data = 0;
        for (int y = 3; y >= 0; y--) {
            for (int x = 3; x >= 0; x--) {
                data = random.nextInt(4) + 1;
                if (data == 0) solution[x][y] = EMPTY_COLOR;
                if (data == 1) solution[x][y] = BLUE;
                if (data == 2) solution[x][y] = YELLOW;
                if (data == 3) solution[x][y] = RED;
                if (data == 4) solution[x][y] = GREEN;
            }
        }
        bookView.drawTitles("??", "??", "??",
                canvas, getContext());
        bookView.renderPage(9, solution);
    }

    /**
     * A down event records a start point for its pointer id in pointerTouches and dispatches type
     * 1. A move updates every tracked pointer but dispatches a single type 2 at the last tracked
     * pointer in the event. A lift or cancel dispatches type 3 at the lifting pointer. Returning
     * true keeps the gesture's later events coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) { //tracks pointers and passes touches on to the buttons
        if (thread.isInterrupted()) {
            thread.start();
        }
        int pointerIndex = event.getActionIndex();
        int pointerID = event.getPointerId(pointerIndex);
        int action = event.getActionMasked();
        switch (action) {
            case (MotionEvent.ACTION_DOWN):
                // ACTION_DOWN falls through into the pointer-down handling it shares.
                touching = true;
            case (MotionEvent.ACTION_POINTER_DOWN): {
                touchDownX = touchX = event.getX(pointerIndex);
                touchDownY = touchY = event.getY(pointerIndex);
                pointerTouches.put(pointerID,
                        new FallingItem(pointerID, touchDownX, touchDownY));
                Log.d(TAG, "P_DOWN N:" + pointerIndex + " ID:" + pointerID + " " + touchDownX + " " + touchDownY);
                dispatchTouch((int) touchDownX, (int) touchDownY, 1);
            }
            performClick();
            performClick();
            break;
            // touchDownX and touchDownY end up holding the start point of the last tracked
            // pointer, which matches the pair touchX and touchY that is dispatched.
            case (MotionEvent.ACTION_MOVE): {
                int pCount = event.getPointerCount();
                for (int p = 0; p < pCount; p++) {
                    int pId = event.getPointerId(p);
                    FallingItem pTouch = pointerTouches.get(pId);
                    if (pTouch != null) {
                        touchX = pTouch.x = event.getX(p);
                        touchY = pTouch.y = event.getY(p);
                        touchDownX = pTouch.startX;
                        touchDownY = pTouch.startY;
                    }
                }
                dispatchTouch((int) touchX, (int) touchY, 2);//finger moved
            }
            performClick();
            performClick();
            break;
            // The record for the lifting pointer is deactivated but stays in the map under its id.
            case (MotionEvent.ACTION_UP):
            case (MotionEvent.ACTION_CANCEL):
            case (MotionEvent.ACTION_POINTER_UP): {
                touchX = touchUpX = event.getX(pointerIndex);
                touchY = touchUpY = event.getY(pointerIndex);
                FallingItem tap = pointerTouches.get(pointerID);
                tap.deactivate();
                Log.d(TAG, "P_UP N:" + pointerIndex + " ID:" + pointerID);
                dispatchTouch((int) touchUpX, (int) touchUpY, 3); //finger lifted
            }
            performClick();
            performClick();
            break;
            default: {
                performClick();
            }
        }
        return true;
    }

    /**
     * Takes the 0-based level. Difficulty codes are indexed by book number, hence level + 1, and a
     * code outside 1 to 4 leaves the label empty. Rendering pages 1 to 9 rewrites solution for
     * each page and lifts the planks. A call therefore ends with the target of the page held on
     * entry and no plank lowered.
     */
    void drawBookPage(Canvas canvas, int level) {
        int temp = page;
        String bookDifficulty = "";
        if (Levels.difficulties[level + 1] == 1)
            bookDifficulty = getResources().getString(R.string.facil);
        if (Levels.difficulties[level + 1] == 2)
            bookDifficulty = getResources().getString(R.string.medio);
        if (Levels.difficulties[level + 1] == 3)
            bookDifficulty = getResources().getString(R.string.dificil);
        if (Levels.difficulties[level + 1] == 4)
            bookDifficulty = getResources().getString(R.string.experto);
        String levelNumber = String.valueOf(level + 1);
        bookView.drawTitles(levelNumber, bookDifficulty, getResources().getString(R.string.libro),
                canvas, getContext());
        for (int i = 1; i < 10; i++) {//preload all pages
            loadLevelGrid(level, i);
            bookView.renderPage(i, solution);
        }
        loadLevelGrid(level, temp); //restore the originally selected page
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Same difficulty lookup as drawBookPage, indexed directly by the 1-based book number.
     */
    void drawCoverLabel(Canvas canvas, int book) {
        String bookDifficulty = "";
        if (Levels.difficulties[book] == 1)
            bookDifficulty = getResources().getString(R.string.facil);
        if (Levels.difficulties[book] == 2)
            bookDifficulty = getResources().getString(R.string.medio);
        if (Levels.difficulties[book] == 3)
            bookDifficulty = getResources().getString(R.string.dificil);
        if (Levels.difficulties[book] == 4)
            bookDifficulty = getResources().getString(R.string.experto);
        String bookNumber = String.valueOf(book);
        coverView.drawLabels(bookNumber,
                bookDifficulty, getResources().getString(R.string.libro),
                canvas, getContext());
    }

    /**
     * Type codes as onTouchEvent sends them: 1 for down, 2 for move, 3 for lift.
     */
    void dispatchTouch(int x, int y, int type) {
        for (TouchButton s : pageSprites) {
            s.onTouch(x, y, type);
        }
    }

    /**
     * True only when every one of the 16 cells equals the target's colour int, so an empty cell
     * matches only a white target cell.
     */
    boolean isSolved() {
        boolean solved = true; // set board status solved by default
        for (int x = 3; x >= 0; x--)
            for (int y = 3; y >= 0; y--)
                if (solution[x][y] != grid[x][y]) solved = false;
        return solved;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    /**
     * The order matters here: bitmaps load before layoutButtons, which reads their sizes. The
     * policy flag and the sound setting come from saved preferences, and music plays when sonido
     * is true or has never been stored.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Initialize game
        if (thread == null) { //resume() may have started it already
            thread = new RenderThread(getHolder(), this);
            thread.setRunning(true);
            thread.start();
        }
        touching = false;
        //Load bitmaps
        loadBitmaps(getWidth(), getHeight());
        layoutButtons(getWidth(), getHeight());
        GameFlags.policyAccepted = PreferencesHelper.readBoolean(getContext(), "politicaDatos", false);
        SoundManager.loadSounds(getContext());
        boolean sound = PreferencesHelper.readBoolean(getContext(), "sonido", true);
        if (sound) {
            SoundManager.playMusic(getContext());
        } else {
            SoundManager.stopMusic();
        }
    }

    /**
     * Only stops the sound player; stopping the render thread is left to pauseGame.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        SoundManager.stopPlayer();
    }

    /**
     * Creates a thread only when none exists, then starts it. A Java Thread cannot be started
     * twice, so this needs pauseGame to have nulled the previous one.
     */
    public void resume() {
        if (thread == null)
            thread = new RenderThread(getHolder(), this);
        thread.setRunning(true);
        thread.start();
        touching = false;
        touchDownX = 0;
        touchDownY = 0;
        hideSprites();
        SoundManager.playMusic(getContext());
    }

    /**
     * The draw methods call this first and then show only their own buttons.
     */
    void hideSprites() {
        for (TouchButton spr : pageSprites) {
            spr.hide();
        }
    }

    /**
     * Draws every button in list order and acts on each selected one, then resets it.
     */
    void drawSprites(Canvas canvas) {
        for (TouchButton spr : pageSprites) {
            spr.draw(canvas, 0, 0);
            // While overlayAlpha is 100 or more, no selection is acted on, so taps right after a
            // splash wait for the stain to fade below that.
            if (overlayAlpha >= 100) continue;
            //detect action group, apply result
            if (spr.isSelected()) {
                // Each paint or erase restarts the stain at 255, which blocks taps again for the
                // next fade.
                if (spr == paintBlueButton) {
                    overlayBitmap = blueStainLargeBitmap;
                    overlayAlpha = 255;
                    SoundManager.playSound(SoundManager.splashSoundId);
                    fillBoardWith(BLUE);
                }
                if (spr == paintYellowButton) {
                    overlayBitmap = yellowStainLargeBitmap;
                    overlayAlpha = 255;
                    SoundManager.playSound(SoundManager.splashSoundId);
                    fillBoardWith(YELLOW);
                }
                if (spr == paintRedButton) {
                    overlayBitmap = redStainLargeBitmap;
                    overlayAlpha = 255;
                    SoundManager.playSound(SoundManager.splashSoundId);
                    fillBoardWith(RED);
                }
                if (spr == paintGreenButton) {
                    overlayBitmap = greenStainLargeBitmap;
                    overlayAlpha = 255;
                    SoundManager.playSound(SoundManager.splashSoundId);
                    fillBoardWith(GREEN);
                }
                // Erase whitens the board, lifts every plank and clears the pressed state of every
                // button.
                if (spr == closeButton) {
                    spr.setPressed(false);
                    resetBoard();
                    overlayBitmap = whiteStainLargeBitmap;
                    overlayAlpha = 255;
                    SoundManager.playSound(SoundManager.splashSoundId);
                    resetSprites();
                }
                // Each flip button toggles its plank flag and the matching plank sprite.
                if (spr == leftFlipButton) {
                    leftFlipped = !leftFlipped;
                    sheetLeftButton.setVisible(leftFlipped);
                    SoundManager.playSound(SoundManager.popSoundId);
                }
                if (spr == rightFlipButton) {
                    rightFlipped = !rightFlipped;
                    sheetRightButton.setVisible(rightFlipped);
                    SoundManager.playSound(SoundManager.popSoundId);
                }
                if (spr == topFlipButton) {
                    topFlipped = !topFlipped;
                    sheetTopButton.setVisible(topFlipped);
                    SoundManager.playSound(SoundManager.popSoundId);
                }
                if (spr == bottomFlipButton) {
                    bottomFlipped = !bottomFlipped;
                    sheetBottomButton.setVisible(bottomFlipped);
                    SoundManager.playSound(SoundManager.popSoundId);
                }
                // Tapping a plank lifts it: the plank is hidden, its flag is cleared and its flip
                // button is unpressed.
                if (spr == sheetLeftButton) {
                    spr.setPressed(false);
                    spr.hide();
                    leftFlipButton.setPressed(false);
                    leftFlipped = false;
                }
                if (spr == sheetRightButton) {
                    spr.setPressed(false);
                    spr.hide();
                    rightFlipButton.setPressed(false);
                    rightFlipped = false;
                }
                if (spr == sheetTopButton) {
                    spr.setPressed(false);
                    spr.hide();
                    topFlipButton.setPressed(false);
                    topFlipped = false;
                }
                if (spr == sheetBottomButton) {
                    spr.setPressed(false);
                    spr.hide();
                    bottomFlipButton.setPressed(false);
                    bottomFlipped = false;
                }
                // Icons are refreshed after any selection, so each flip button shows its pressed
                // art exactly while its plank is lowered.
                leftFlipButton.setIcon((!leftFlipped ? button1Bitmap : button1PressedBitmap));
                rightFlipButton.setIcon((!rightFlipped ? button2Bitmap : button2PressedBitmap));
                topFlipButton.setIcon((!topFlipped ? button3Bitmap : button3PressedBitmap));
                bottomFlipButton.setIcon((!bottomFlipped ? button4Bitmap : button4PressedBitmap));
                spr.reset();
            }
        }
    }

    /**
     * Moves the book a fifteenth of screenWidth to the left per call. State 1 takes it off past
     * minus its height, re-renders the pages and restarts it from the right edge. State 2 stops
     * once x is at most half the width minus a quarter of its height, then sets 4, which has no
     * movement. The current page is drawn wherever the book is.
     */
    void drawBook(Canvas canvas) {

        switch (animState) {
            case 1:
                if (bookView.getX() > -bookView.getHeight()) {
                    bookView.setX(bookView.getX() - screenWidth / 15);
                } else {
                    drawBookPage(canvas, level);
                    bookView.setX(screenWidth);
                    animState = 2;
                }
                break;
            case 2:
                if (bookView.getX() > screenWidth / 2 - bookView.getHeight() / 4f)
                    bookView.setX(bookView.getX() - screenWidth / 15);
                else {
                    animState = 4;
                }
                break;
        }
        bookView.drawPage(canvas, page);
    }

    /**
     * Lowers the alpha by fadeStep each call while it is at least alphaFloor, even when no stain
     * is set. The stain is drawn centred, lifted a twelfth of the height, and shifted by offsetX
     * and offsetY.
     */
    void drawOverlay(Canvas canvas) {
        if (overlayAlpha < alphaFloor) return; //animation ended
        overlayAlpha -= fadeStep;
        if (overlayBitmap != null) {
            Paint paint = new Paint();
            paint.setAlpha(overlayAlpha);
            canvas.drawBitmap(overlayBitmap,
                    screenWidth / 2 - overlayBitmap.getWidth() / 2 + offsetX,
                    screenHeight / 2 - overlayBitmap.getHeight() / 2 - screenHeight / 12 + offsetY,
                    paint);
        }
    }

    /**
     * Cells are screenWidth/6 by screenHeight/10, so the board spans two thirds of the width and
     * 0.4 of the height; on a 1080×1920 screen each cell is 180×192. The frame is drawn after the
     * cells, centred at 8/20 of the height, so it sits over their edges.
     */
    void drawBoard(Canvas canvas) {
        bookX = canvas.getWidth() / 2 - frameBitmap.getWidth() * 8 / 20;
        bookY = canvas.getHeight() * 8 / 20 - frameBitmap.getHeight() * 8 / 20;
        // for each square drawn, draw a rect of corresponding colour
        for (int x = 3; x >= 0; x--) {
            for (int y = 3; y >= 0; y--) {
                Paint p = new Paint();
                p.setStyle(Paint.Style.FILL_AND_STROKE);
                p.setColor(grid[x][y]);
                p.setAlpha(255);
                canvas.drawRect(bookX + x * screenWidth / 6, bookY + y * screenHeight / 10,
                        bookX + (x + 1) * screenWidth / 6,
                        bookY + (y + 1) * screenHeight / 10, p);
            }
        }
        canvas.drawBitmap(frameBitmap,
                screenWidth / 2 - frameBitmap.getWidth() / 2,
                screenHeight * 8 / 20 - frameBitmap.getHeight() / 2, null);
    }

    /**
     * Only sets visibility, matching each plank to its flag; drawSprites draws the result in the
     * same frame.
     */
    void showPlanks(Canvas canvas) {
        bookX = canvas.getWidth() / 2 - frameBitmap.getWidth() * 8 / 20;
        bookY = canvas.getHeight() * 8 / 20 - frameBitmap.getHeight() * 8 / 20;
        if (leftFlipped)
            sheetLeftButton.show();
        else
            sheetLeftButton.hide();
        if (rightFlipped)
            sheetRightButton.show();
        else
            sheetRightButton.hide();
        if (topFlipped)
            sheetTopButton.show();
        else
            sheetTopButton.hide();
        if (bottomFlipped)
            sheetBottomButton.show();
        else
            sheetBottomButton.hide();
    } //if rotated, show rotated plank on side

}
