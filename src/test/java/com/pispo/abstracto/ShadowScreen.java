/*
 * Gives a Robolectric-run SurfaceView an in-memory surface through its shadow. create() allocates
 * a back bitmap and a front copy, then tells the registered callbacks. Renderers draw into the
 * back bitmap through lockCanvas, and unlockCanvasAndPost copies it to front, counts the frame and
 * wakes waiters. Tests on another thread read frames(), shot(), awaitFrame() or save(), with the
 * count and front bitmap guarded by the Screen's monitor.
 */
package com.pispo.abstracto;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The host's part that Robolectric lacks: the surface Android gives a SurfaceView. Its holder
 * locks a Canvas over a screen-sized bitmap and posts each frame as the screen.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {
    /**
     * One Screen per shadowed view, so every getHolder call returns the same holder and its
     * callbacks stay registered.
     */
    private final Screen screen = new Screen();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return screen;
    }

    public static class Screen implements SurfaceHolder {
        /**
         * Copy-on-write lets a callback add or remove callbacks while create() iterates, without
         * ConcurrentModificationException.
         */
        private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        private Bitmap back;
        private Bitmap front;
        private int frames;

        /** What Android does when the window shows: the surface exists, the callbacks hear it. */
        void create(int width, int height) {
            back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // An immutable copy, so shot() and save() have a blank image before any frame is
            // posted.
            front = back.copy(Bitmap.Config.ARGB_8888, false);
            for (Callback callback : callbacks) {
                callback.surfaceCreated(this);
                callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
            }
        }

        public synchronized int frames() {
            return frames;
        }

        public synchronized Bitmap shot() {
            return front;
        }

        synchronized void awaitFrame() throws InterruptedException {
            // Waits until frames differs from its value on entry, or about one second passes; a
            // timeout returns silently, so callers check frames(). wait(100) releases the monitor
            // so a post can enter.
            int seen = frames;
            long end = System.currentTimeMillis() + 1000;
            while (frames == seen && System.currentTimeMillis() < end) wait(100);
        }

        synchronized void save(File file) throws IOException {
            try (FileOutputStream out = new FileOutputStream(file)) {
                front.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }

        @Override
        public Canvas lockCanvas() {
            // Drawing goes straight into back without locking. Null before create(), as when no
            // surface exists.
            return back == null ? null : new Canvas(back);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public synchronized void unlockCanvasAndPost(Canvas canvas) {
            // Must follow create(). The copy keeps later drawing from changing a bitmap already
            // returned by shot(); the canvas argument is not used.
            front = back.copy(Bitmap.Config.ARGB_8888, false);
            frames++;
            notifyAll();
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        @Override
        public Rect getSurfaceFrame() {
            // After create(1080, 1920) this is (0, 0, 1080, 1920); before it, an empty Rect.
            return back == null ? new Rect() : new Rect(0, 0, back.getWidth(), back.getHeight());
        }

        @Override
        public Surface getSurface() {
            return null;
        }
    }
}
