/*
 * Plays the whole game through GameHost as a player would, tapping buttons, pressing Back, pausing
 * and resuming, and then checks drawn pixels, saved preferences, played sounds and started
 * activities. The helpers build on each other: start waits for the title, toBookMenu taps play and
 * waits for the book menu to come to rest, and toGame taps play again and waits for a page. press
 * taps only once the button is visible and then waits until the button is no longer selected.
 * After every test, finish pauses, stops and destroys the activity.
 */
package book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Process;

import com.pispo.abstracto.GameHost;
import com.pispo.abstracto.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

import app.game.GameFlags;
import app.game.SoundManager;
import app.game.TouchButton;

/**
 * Each job of the game from the start, as a player uses it: the real activity, view and render thread.
 */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * These are the colours expected at single screen pixels where a plank is drawn and where the
     * hand shows.
     */
    private static final int PLANK = 0xFF8B5A2B;
    private static final int HAND = 0xFFFFCC99;
    private static final int SCREEN_PAGE = 2; // RenderThread.screenPage, the page being played
    private GameHost host;
    private PuzzleView view;

    private void start() throws Exception {
        host = new GameHost();
        view = host.view;
        host.waitForScreen(RenderThread.screenIntro);
    }

    @After
    public void finish() {
        host.finish();
    }

    private SharedPreferences saved() {
        return host.activity.getSharedPreferences("guardado", 0);
    }

    private boolean shown(TouchButton button) {
        // Visibility is read under the screen lock, the same lock that GameHost.tap takes.
        synchronized (host.screen) {
            return button.isVisible();
        }
    }

    /** Taps the button once it is on the screen and waits until the game has handled it. */
    private void press(TouchButton button) throws Exception {
        host.waitFor("a button to tap", () -> {
            // Checking and tapping inside one locked block keeps the button from disappearing
            // between the check and the tap.
            synchronized (host.screen) {
                if (!button.isVisible()) return false;
                host.tap(button.getX(), button.getY());
                return true;
            }
        });
        host.waitFor("the tap handled", () -> !button.isSelected());
    }

    private void toBookMenu() throws Exception {
        start();
        press(view.playButton);
        host.waitFor("the book menu at rest", () -> RenderThread.currentScreen == RenderThread.screenMain && view.animState == 3);
    }

    private void toGame() throws Exception {
        toBookMenu();
        press(view.playButton);
        host.waitForScreen(SCREEN_PAGE);
    }

    private static long renderThreads() {
        // Counts the live RenderThread instances in the JVM, so tests can show that pause ends the
        // thread and resume starts exactly one.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof RenderThread && t.isAlive()).count();
    }

    @Test
    public void startShowsTheSplashThenTheTitleWithMusicAndSounds() throws Exception {
        host = new GameHost();
        // Waits for a drawn frame whose pixel at 240,400 has the splash colour, before the title
        // takes over.
        host.waitFor("the splash", () -> host.screen.frames() > 0 && host.pixel(240, 400) == 0xFFFF8800);
        host.waitForScreen(RenderThread.screenIntro);
        assertTrue(GameHost.music().isPlaying());
        assertNotNull(SoundManager.soundPool);
        // A positive ID means the applause sample was loaded into the pool.
        assertTrue(SoundManager.applauseSoundId > 0);
    }

    @Test
    public void helpShowsTheRulesAndBackReturnsToTheTitle() throws Exception {
        start();
        press(view.helpButton);
        host.waitForScreen(RenderThread.screenHelp);
        host.waitFor("the help text", () -> {
            Bitmap shot = host.screen.shot();
            int text = 0;
            // Counts help-text pixels in every second row of column 240; more than five counts as
            // text drawn.
            for (int y = 0; y < shot.getHeight(); y += 2) if (shot.getPixel(240, y) == 0xFFFF5555) text++;
            return text > 5;
        });
        host.back();
        host.waitForScreen(RenderThread.screenIntro);
    }

    @Test
    public void shareOpensTheShareSheet() throws Exception {
        start();
        press(view.shareButton);
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        host.waitFor("the share sheet", () -> shadowOf(host.activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Abstracto"));
    }

    @Test
    public void privacyTextUntilAcceptedAgainAfterThePrivacyButtonNotOnTheNextStart() throws Exception {
        start();
        // No tap is needed here, because the activity's polling shows the dialog while the policy
        // is not yet accepted.
        host.waitFor("the data policy", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.activity.getString(R.string.politica_texto), shadowOf(first).getMessage().toString());
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitFor("the policy accepted", () -> saved().getBoolean("politicaDatos", false));
        assertTrue(GameFlags.policyAccepted);
        press(view.privacyButton);
        // A dialog other than the first shows that the privacy button opened a new one.
        host.waitFor("the data policy again", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.waitFor("the policy accepted again", () -> GameFlags.policyAccepted);
        host.finish();
        start();
        // After a restart with the flag saved, settle gives the polling time to run; if the latest
        // dialog is still the second one, no new dialog was created.
        host.settle();
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bookMenuArrowsGoBetweenTheFirstAndLastBookAndKeepTheChoice() throws Exception {
        toBookMenu();
        host.settle();
        // On the first book the previous arrow is hidden; the loop then moves through every book
        // up to Levels.bookCount and checks the saved libroActivo at each step.
        assertFalse(shown(view.prevPageButton));
        for (int book = 2; book <= Levels.bookCount; book++) {
            press(view.nextPageButton);
            // The loop variable is copied into an effectively final local so the lambda can use
            // it.
            int expected = book;
            host.waitFor("book " + book, () -> saved().getInt("libroActivo", 0) == expected && view.animState == 3);
        }
        host.settle();
        // At the last book the next arrow is hidden, so the choice cannot go past bookCount.
        assertFalse(shown(view.nextPageButton));
        press(view.prevPageButton);
        host.waitFor("the book before", () -> saved().getInt("libroActivo", 0) == Levels.bookCount - 1);
    }

    @Test
    public void aPageIsPaintedUntilItMatchesThenTheNextPageComesAndIsKept() throws Exception {
        toGame();
        // The first attempt paints blue with the right and top flaps up, and closeButton then
        // clears the board; the second attempt repeats the paint and lowers both flaps again
        // before the hand and the next page appear.
        assertEquals(1, view.page);
        press(view.rightFlipButton);
        press(view.topFlipButton);
        press(view.paintBlueButton);
        host.waitFor("blue where no plank lies", () -> host.pixel(120, 440) == Color.BLUE);
        // The pixel at 200,440 lies under a plank, so it keeps the plank colour while 120,440
        // turns blue.
        assertEquals(PLANK, host.pixel(200, 440));
        press(view.closeButton);
        host.waitFor("a white board", () -> host.pixel(120, 440) == Color.WHITE);
        press(view.rightFlipButton);
        press(view.topFlipButton);
        press(view.paintBlueButton);
        // The tap on the plank lowers the top flap; the right flap is lowered with its button
        // afterwards.
        host.tap(100, 200); // the plank of the top flap, where no other plank lies
        host.waitFor("the plank lowered", () -> !view.topFlipped);
        press(view.rightFlipButton);
        host.waitFor("the hand", () -> host.pixel(240, 533) == HAND);
        host.waitFor("the next page", () -> view.page == 2);
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.applause));
        // After the win, the saved page is 2, one game is counted, and dibujoEnPantalla0 holds 2.
        assertEquals(2, saved().getInt("pantalla", 0));
        assertEquals(1, saved().getInt("partidas", 0));
        assertEquals(2, saved().getInt("dibujoEnPantalla0", 0));
        host.finish();
        // A fresh start reads the saved page back.
        start();
        assertEquals(2, view.page);
    }

    @Test
    public void theLastPageLeadsToTheNextBookAndTheLastBookStays() throws Exception {
        toGame();
        for (int book = 0; book < 2; book++) {
            synchronized (host.screen) {
                // Under the lock, the view jumps straight to the result of page 9, first in book 0
                // and then in the last book.
                view.level = book == 0 ? 0 : Levels.bookCount - 1;
                view.page = 9;
                view.state = PuzzleView.STATE_RESULT;
            }
            host.waitForScreen(RenderThread.screenMain);
            // Finishing book 0 moves on to book 1, while finishing the last book keeps the level
            // at bookCount minus 1; in both cases the page goes back to 1.
            assertEquals(book == 0 ? 1 : Levels.bookCount - 1, view.level);
            assertEquals(1, view.page);
            host.waitFor("the book menu at rest", () -> view.animState == 3);
            press(view.playButton);
            host.waitForScreen(SCREEN_PAGE);
        }
        assertEquals(Levels.bookCount - 1, saved().getInt("nivel", 0));
        assertEquals(1, saved().getInt("dibujoEnPantalla1", 0));
    }

    @Test
    public void aRandomPageCanBeSolved() throws Exception {
        toBookMenu();
        press(view.randomButton);
        // The test waits for STATE_READY so that view.solution holds the random page before the
        // solver reads it.
        host.waitFor("the random page", () -> RenderThread.currentScreen == SCREEN_PAGE && view.state == PuzzleView.STATE_READY);
        List<int[]> moves;
        synchronized (host.screen) {
            moves = Solver.solve(view.solution);
        }
        TouchButton[] flaps = {view.leftFlipButton, view.rightFlipButton, view.topFlipButton, view.bottomFlipButton};
        for (int[] move : moves) {
            // Before each paint, the flaps are set to the move's bit mask, and then the button for
            // the move's colour is pressed.
            setFlaps(flaps, move[0]);
            press(move[1] == Color.BLUE ? view.paintBlueButton : move[1] == Color.YELLOW ? view.paintYellowButton
                    : move[1] == Color.RED ? view.paintRedButton : view.paintGreenButton);
        }
        // All flaps go down at the end, after which the game returns to the book menu.
        setFlaps(flaps, 0);
        host.waitForScreen(RenderThread.screenMain);
        assertTrue(shadowOf(SoundManager.soundPool).wasResourcePlayed(R.raw.applause));
        assertEquals(0, view.level); // no page of a book was played: the book and its saved progress stay
        assertFalse(saved().contains("pantalla"));
    }

    private void setFlaps(TouchButton[] flaps, int up) throws Exception {
        boolean[] now = {view.leftFlipped, view.rightFlipped, view.topFlipped, view.bottomFlipped};
        // Bit f of up is flap f in the order left, right, top, bottom, and only flaps in the wrong
        // position are pressed, since each press toggles; for example, up=6 with every flap down
        // presses right and top.
        for (int f = 0; f < 4; f++) if (now[f] != ((up >> f & 1) == 1)) press(flaps[f]);
    }

    @Test
    public void backGoesPageBookMenuTitleThenCloses() throws Exception {
        toGame();
        host.back();
        host.waitForScreen(RenderThread.screenMain);
        host.back();
        host.waitForScreen(RenderThread.screenIntro);
        host.back();
        // Back on the title ends the process; Robolectric records the kill instead of dying, and
        // by then the music and pool have been released.
        host.waitFor("the game closed", () -> ShadowProcess.wasKilled(Process.myPid()));
        assertNull(GameHost.music());
        assertNull(SoundManager.soundPool);
    }

    @Test
    public void pauseStopsTheRenderThreadAndMusicAndTheGameGoesOn() throws Exception {
        toGame();
        // pause runs onPause, which pauses the view; the render thread is then expected to end and
        // the music to stop.
        host.controller.pause();
        host.waitFor("no render thread", () -> renderThreads() == 0);
        assertNull(GameHost.music());
        host.controller.resume();
        int frames = host.screen.frames();
        // More than five new frames show that a render thread is drawing again, and it must be
        // exactly one, still on the page.
        host.waitFor("frames again", () -> host.screen.frames() > frames + 5);
        assertEquals(1, renderThreads());
        assertTrue(GameHost.music().isPlaying());
        assertEquals(SCREEN_PAGE, RenderThread.currentScreen);
    }
}
