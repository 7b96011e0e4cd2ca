/*
 * Runs the drawing loop for PuzzleView. While view.running is true, it locks the surface canvas,
 * picks a draw method from requestedScreen, posts the canvas and sleeps to hold about
 * framesPerSecond frames. Each handled screen records itself in currentScreen and sets nextScreen,
 * which a back press then turns into the new requested screen. requestedScreen, currentScreen and
 * nextScreen are static, so all instances share them.
 */
package book;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

public class RenderThread extends Thread {

    public static int screenNone = 0;
    public static int screenIntro = 7;
    public static int screenMain = 1;
    public static int screenBook = 3;
    public static int screenOptions = 4;
    public static int screenZoom = 5;
    public static int screenClose = 6;
    public static int screenHelp = 8;
    public static int currentScreen;
    public static int nextScreen;
    public static long framesPerSecond = 25;
    private static int requestedScreen;
    /**
     * Unlike the other screen ids this is an instance field, yet it is compared against the shared
     * requestedScreen.
     */
    public int screenPage = 2;
    private PuzzleView view;
    private SurfaceHolder surfaceHolder;

    public RenderThread(SurfaceHolder surfaceHolder, PuzzleView view) {
        this.surfaceHolder = surfaceHolder;
        this.view = view;
    }

    public int getRequestedScreen() {
        return requestedScreen;
    }

    public void setRequestedScreen(int requestedScreen) {
        RenderThread.requestedScreen = requestedScreen;
    }

    public void setRunning(boolean run) {
        view.running = run;
    }

    @Override
    public void run() {

        // This is computed once per run, so later changes to framesPerSecond do not affect a
        // running loop; at 25 the budget is 40 ms, and framesPerSecond must be nonzero.
        long cycleTime = 1000 / framesPerSecond;
        Canvas c;
        while (view.running) {
            c = null;
            long startTime = System.currentTimeMillis();
            try {

                c = surfaceHolder.lockCanvas();

                synchronized (surfaceHolder) {
                    if (c != null) {
                        // A back press is consumed here and redirects to the nextScreen set during
                        // an earlier frame, before the checks below read requestedScreen.
                        if (PuzzleView.backPressed) {
                            PuzzleView.backPressed = false;
                            view.animState = 3;
                            requestedScreen = nextScreen;
                        }
                        // These are independent ifs on requestedScreen, and no branch changes it,
                        // so only the branches whose id matches will run.
                        if (getRequestedScreen() == screenHelp) {
                            currentScreen = screenHelp;
                            nextScreen = screenIntro;
                            view.drawHelp(c);
                        }
                        if (getRequestedScreen() == screenIntro) {
                            currentScreen = screenIntro;
                            nextScreen = screenClose;
                            view.drawTitle(c);
                        }
                        if (getRequestedScreen() == screenMain) {
                            currentScreen = screenMain;
                            nextScreen = screenIntro;
                            view.drawBookMenu(c);

                        }
                        if (getRequestedScreen() == screenBook) {
                            currentScreen = screenBook;
                            nextScreen = screenMain;
                            view.drawNothing(c);
                        }
                        if (getRequestedScreen() == screenPage) {
                            currentScreen = screenPage;
                            nextScreen = screenMain;
                            view.drawFrame(c);
                        }
                        // The options screen draws but leaves currentScreen and nextScreen
                        // unchanged, so back goes wherever the previous screen pointed.
                        if (getRequestedScreen() == screenOptions) {
                            view.drawPaused(c);
                        }
                        if (getRequestedScreen() == screenZoom) {
                            currentScreen = screenZoom;
                            nextScreen = screenMain;
                            view.drawIdle(c);
                        }
                        // releaseSound is called on every frame for as long as the close screen
                        // stays requested.
                        if (getRequestedScreen() == screenClose) {
                            view.releaseSound();
                        }
                        if (getRequestedScreen() == screenNone) {
                            view.initGame(c);
                        }
                    }
                }
            } finally {
                // The canvas is posted in finally, so the surface is unlocked even if a draw
                // method throws.
                if (c != null) {
                    surfaceHolder.unlockCanvasAndPost(c);
                }
            }
            // Sleep fills the rest of the frame: at a 40 ms budget, a 30 ms frame sleeps 10 ms,
            // and an overrun still sleeps 10 ms. Exceptions from sleep are swallowed, so the loop
            // ends only when running turns false.
            long sleep = cycleTime - (System.currentTimeMillis() - startTime);

            try {
                if (sleep > 0) {
                    sleep(sleep);
                } else {
                    sleep(10);
                }
            } catch (Exception ignored) {
            }

        }
    }

}
