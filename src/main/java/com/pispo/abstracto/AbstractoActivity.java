/*
 * Hosts the game's single PuzzleView and asks for acceptance of a data policy. onCreate loads the
 * saved acceptance into the shared GameFlags.policyAccepted flag and sets the view. While the
 * activity is resumed, a main-thread runnable checks every 500 ms and shows the dialog whenever
 * the flag is false and no dialog is showing, so any code that clears the flag brings the dialog
 * back. onPause stops that polling and pauses the view. Back is consumed here and only flagged for
 * the render thread.
 */
package com.pispo.abstracto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import app.game.GameFlags;
import app.game.PreferencesHelper;
import book.PuzzleView;

public class AbstractoActivity extends Activity {

    /**
     * The field is static so other classes can read it without the activity; onCreate sets it to
     * the default bold face.
     */
    public static Typeface typeface;
    private PuzzleView view;
    /**
     * This is true only between onPause and the next onResume, so the first onResume after
     * onCreate does not call view.resume().
     */
    private boolean paused = false;
    private AlertDialog policyDialog;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable policyCheck = new Runnable() {
        @Override
        public void run() {
            if (!GameFlags.policyAccepted && (policyDialog == null || !policyDialog.isShowing()))
                showPolicy();
            // The runnable reposts itself, so the check keeps repeating until onPause removes it.
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = Typeface.DEFAULT_BOLD;
        GameFlags.policyAccepted = PreferencesHelper.readBoolean(this, "politicaDatos", false);
        view = new PuzzleView(this);
        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) view.resume();
        paused = false;
        // post rather than postDelayed, so the first check runs as soon as the main looper is
        // free.
        handler.post(policyCheck);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(policyCheck);
        view.pauseGame();
        paused = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            PuzzleView.backPressed = true; //the render thread goes to the previous screen
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void showPolicy() {
        // The dialog cannot be cancelled, so accepting is the only way to dismiss it.
        policyDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.politica)
                .setMessage(R.string.politica_texto)
                .setCancelable(false)
                .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Acceptance is saved under the same key that onCreate reads, so later
                        // starts begin with the flag set and no dialog appears.
                        PreferencesHelper.writeBoolean(AbstractoActivity.this, "politicaDatos", true);
                        GameFlags.policyAccepted = true;
                    }
                })
                .show();
    }
}
