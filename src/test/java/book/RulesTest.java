/*
 * Checks the board rules on a PuzzleView built from the application context, with no activity or
 * render thread, by setting flap flags and grid cells directly. setFlaps maps bits 1, 2, 4 and 8
 * to the left, right, top and bottom flaps, the same mask as Solver's moves. That lets Solver's
 * solutions be replayed with fillBoardWith and checked with isSolved.
 */
package book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The rules the game's jobs rest on, through PuzzleView's own code.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final PuzzleView view = new PuzzleView(RuntimeEnvironment.getApplication());

    private void setFlaps(int up) {
        view.leftFlipped = (up & 1) != 0;
        view.rightFlipped = (up & 2) != 0;
        view.topFlipped = (up & 4) != 0;
        view.bottomFlipped = (up & 8) != 0;
    }

    @Test
    public void eachFlapKeepsTheCellsUnderItsPlankFromThePaint() {
        // rows y = 0..3 of the board, x left to right; # is under the plank
        String[] planks = {
                "##..|##..|##..|##..", // left flap: the left plank
                ".##.|.##.|.##.|.##.", // right flap: the plank right of it
                "####|####|....|....", // top flap: the upper plank
                "....|####|####|...."}; // bottom flap: the plank below it
        // Each flap is tested alone: the board is reset to white, painted red, and expected to
        // stay white exactly under that flap's plank. Cell x,y is character y*5+x, because each
        // row is four cells followed by a bar.
        for (int f = 0; f < 4; f++) {
            view.resetBoard();
            setFlaps(1 << f);
            view.fillBoardWith(Color.RED);
            for (int y = 0; y < 4; y++)
                for (int x = 0; x < 4; x++)
                    assertEquals("flap " + (f + 1) + " cell " + x + "," + y,
                            planks[f].charAt(y * 5 + x) == '#' ? Color.WHITE : Color.RED, view.grid[x][y]);
        }
    }

    @Test
    public void solvedOnlyWhenEveryCellMatchesThePage() {
        view.loadLevelGrid(0, 1);
        view.resetBoard();
        setFlaps(2 | 4);
        // With the right and top flaps up, one blue fill solves book 0 page 1; changing a single
        // corner cell breaks the match.
        view.fillBoardWith(Color.BLUE);
        assertTrue(view.isSolved());
        view.grid[3][3] = Color.RED;
        assertFalse(view.isSolved());
    }

    @Test
    public void progressOnlyMovesForward() {
        SharedPreferences saved = view.getContext().getSharedPreferences("guardado", 0);
        view.level = 0;
        view.page = 5;
        // Saving page 3 after page 5 in the same book keeps 5, while a later book saves its page 1
        // even though that number is lower.
        view.saveProgress();
        view.page = 3;
        view.saveProgress();
        assertEquals(5, saved.getInt("pantalla", 0));
        view.level = 1;
        view.page = 1;
        view.saveProgress();
        assertEquals(1, saved.getInt("nivel", 0));
        assertEquals(1, saved.getInt("pantalla", 0));
    }

    @Test
    public void aBookCoverShowsOnlyItsLastTitles() {
        Canvas screen = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        BookPage once = new BookPage(screen, view.getContext(), 4.5f);
        BookPage twice = new BookPage(screen, view.getContext(), 4.5f);
        // twice draws a real title and then question marks, while once draws only question marks;
        // equal covers show that earlier titles do not remain.
        twice.drawTitles("1", "Fácil", "Libro", screen, view.getContext());
        twice.drawTitles("??", "??", "??", screen, view.getContext());
        once.drawTitles("??", "??", "??", screen, view.getContext());
        assertTrue(once.coverBitmap.sameAs(twice.coverBitmap));
    }

    @Test
    public void everyPageCanBeSolvedAndLaterBooksNeedMorePaints() {
        int fewestBefore = 0;
        for (int level = 0; level < Levels.bookCount; level++) {
            int fewest = Integer.MAX_VALUE;
            int most = 0;
            for (int page = 1; page <= 9; page++) {
                view.loadLevelGrid(level, page);
                List<int[]> moves = Solver.solve(view.solution);
                assertNotNull("book " + (level + 1) + " page " + page, moves);
                view.resetBoard();
                for (int[] move : moves) {
                    setFlaps(move[0]);
                    view.fillBoardWith(move[1]);
                }
                assertTrue("book " + (level + 1) + " page " + page, view.isSolved());
                fewest = Math.min(fewest, moves.size());
                most = Math.max(most, moves.size());
            }
            // Each book's fewest paints must exceed the previous book's most; for example, if book
            // 1 needs 1 to 3 paints, every page of book 2 needs at least 4.
            assertTrue("book " + (level + 1) + " is no harder than the one before", fewest > fewestBefore);
            fewestBefore = most;
        }
    }
}
