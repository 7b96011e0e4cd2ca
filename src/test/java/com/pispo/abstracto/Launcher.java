/*
 * Replays a scripted session taken from the taps system property and saves one PNG per step in
 * target/screens. For each shot it prints a line with any showing dialog's message, any started
 * activity and whether the process was killed. The preferences file is copied in before GameHost
 * starts and copied back after finish, so successive runs continue the same game. The screen
 * settles before every shot.
 */
package com.pispo.abstracto;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the game, replays the taps of -Dtaps ("x,y", "back" for the Back key, "aceptar" for the
 * dialog's button, "pausa" to leave the game and come back) and saves the screen after each step in target/screens. The saved game
 * (target/screens/guardado.xml) is kept from one start to the next.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void play() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // Old PNGs are deleted so the folder holds only this run's shots; guardado.xml is kept.
        for (File old : dir.listFiles((d, name) -> name.endsWith(".png"))) old.delete();
        File save = new File(dir, "guardado.xml");
        // This is where the guardado preferences live under the app's data directory.
        File prefs = new File(org.robolectric.RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs/guardado.xml");
        if (save.exists()) {
            prefs.getParentFile().mkdirs();
            // The file is copied before GameHost is built, so the activity reads the earlier game
            // when it is created.
            Files.copy(save.toPath(), prefs.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        GameHost host = new GameHost();
        host.waitFor("the splash", () -> host.screen.frames() > 0);
        int step = 1;
        shoot(host, dir, step++, "start");
        host.waitForScreen(book.RenderThread.screenIntro);
        host.settle();
        shoot(host, dir, step++, "title");
        // Steps are split on whitespace; an unset property gives a single empty token, which is
        // skipped.
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (tap.isEmpty()) continue;
            if (tap.equals("back")) {
                host.back();
            } else if (tap.equals("pausa")) {
                host.controller.pause();
                // Pausing and resuming right away acts like leaving the app and coming back.
                host.controller.resume();
            } else if (tap.equals("aceptar")) {
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            } else {
                String[] xy = tap.split(",");
                // Any other token must be x,y; a malformed one fails the run with an exception.
                host.tap(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            }
            host.settle();
            shoot(host, dir, step++, tap);
        }
        host.finish();
        // The file is copied back after finish so the next run starts from this run's save.
        if (prefs.exists()) Files.copy(prefs.toPath(), save.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static void shoot(GameHost host, File dir, int step, String what) throws Exception {
        // Two-digit step numbers keep the files in order when sorted by name.
        File file = new File(dir, String.format("%02d.png", step));
        host.screen.save(file);
        StringBuilder line = new StringBuilder(file + " after " + what);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing())
            line.append("; dialog: ").append(shadowOf(dialog).getMessage());
        // getNextStartedActivity takes the intent off the queue, so each start is reported once.
        Intent started = shadowOf(host.activity).getNextStartedActivity();
        if (started != null) line.append("; started: ").append(started);
        if (org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()))
            line.append("; the game closed");
        System.out.println(line);
    }
}
