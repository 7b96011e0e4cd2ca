package com.pispo.abstracto;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.game.SoundManager;
import book.PuzzleView;
import book.RenderThread;

/**
 * Starts the game as Android would in a new process: the real activity, the surface Robolectric
 * lacks, media info for the MediaPlayer; the game's own render thread draws. Shared by the
 * launcher and the tests.
 */
public class GameHost {
    public final ActivityController<AbstractoActivity> controller;
    public final AbstractoActivity activity;
    public final PuzzleView view;
    public final ShadowScreen.Screen screen;

    public GameHost() throws Exception {
        // a new process starts with these statics unset; Robolectric keeps them between tests
        set(RenderThread.class, "requestedScreen", RenderThread.screenNone);
        RenderThread.currentScreen = RenderThread.screenNone;
        PuzzleView.backPressed = false;
        set(SoundManager.class, "initialized", false);
        // Gives every media source a 60 s length so the MediaPlayer can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildActivity(AbstractoActivity.class).setup();
        activity = controller.get();
        view = (PuzzleView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Gives the surface the view's size so the render thread has somewhere to draw.
        screen = (ShadowScreen.Screen) view.getHolder();
        screen.create(view.getWidth(), view.getHeight());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    /** The music player the game holds, null while none plays. */
    public static MediaPlayer music() throws Exception {
        return (MediaPlayer) field(SoundManager.class, "music").get(null);
    }

    /** Runs the main looper and lets frames pass until the game shows what is asked. */
    public void waitFor(String what, BooleanSupplier shown) throws InterruptedException {
        // Fails after 30 s instead of hanging the run.
        long end = System.currentTimeMillis() + 30000;
        while (!shown.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("the game never showed " + what);
            // Each round advances the main looper by 40 ms, so posted work such as the 500 ms
            // policy check runs, and then waits one frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            screen.awaitFrame();
        }
    }

    public void waitForScreen(int screenId) throws InterruptedException {
        waitFor("screen " + screenId, () -> RenderThread.currentScreen == screenId);
    }

    /** Waits until the screen has not changed for twenty frames. */
    public void settle() throws InterruptedException {
        int[] still = {0};
        Bitmap[] last = {screen.shot()};
        waitFor("a still screen", () -> {
            Bitmap now = screen.shot();
            // Counts consecutive identical frames; any change starts the count over.
            still[0] = now.sameAs(last[0]) ? still[0] + 1 : 0;
            last[0] = now;
            return still[0] >= 20;
        });
    }

    public int pixel(int x, int y) {
        return screen.shot().getPixel(x, y);
    }

    /** A finger down and up; between two frames, as the render thread reads the buttons once a frame. */
    public void tap(int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event is stamped 50 ms after the down.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        synchronized (screen) {
            view.dispatchTouchEvent(down);
            view.dispatchTouchEvent(up);
        }
    }

    public void back() {
        // Down and up, as a real key press sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public void finish() {
        // Goes through pause and stop, as a real exit does, so the thread and music are released.
        controller.pause().stop().destroy();
    }
}
