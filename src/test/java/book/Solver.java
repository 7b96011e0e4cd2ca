package book;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the fewest paints that turn a white board into a page. A move is {flaps, colour}:
 * flaps 1 left, 2 right, 4 top, 8 bottom are up while the colour is painted.
 */
class Solver {

    /** The flaps whose planks lie over the cell, as the help text and the planks show them. */
    static int flapsOver(int x, int y) {
        // For example, cell 1,2 lies under left (x < 2), right (x is 1 or 2) and bottom (y is 1 or
        // 2), so the result is 1|2|8 = 11.
        return (x < 2 ? 1 : 0) | (x == 1 || x == 2 ? 2 : 0) | (y < 2 ? 4 : 0) | (y == 1 || y == 2 ? 8 : 0);
    }

    /** The moves in the order they are played, or null when no moves make the page ([x][y] colours). */
    static List<int[]> solve(int[][] page) {
        int[] colour = new int[16];
        int white = 0;
        int[] painted = new int[16];
        for (int c = 0; c < 16; c++) {
            // Cell c has x = c / 4 and y = c % 4, so bit c of a mask stands for that cell.
            colour[c] = page[c / 4][c % 4];
            if (colour[c] == PuzzleView.EMPTY_COLOR) white |= 1 << c;
            // painted[f] holds the cells that no plank covers while flaps f are up.
            for (int f = 0; f < 16; f++) if ((flapsOver(c / 4, c % 4) & f) == 0) painted[f] |= 1 << c;
        }
        // from the last paint back: each step settles the cells that no later paint covers
        int[] from = new int[1 << 16];
        int[] move = new int[1 << 16];
        Arrays.fill(from, -1);
        from[0] = 0;
        // Breadth first over masks of settled cells, so the first full mask found uses the fewest
        // paints.
        ArrayDeque<Integer> queue = new ArrayDeque<>(List.of(0));
        while (!queue.isEmpty()) {
            int done = queue.poll();
            // White cells never take paint, so the search ends once every other cell is settled.
            if ((done | white) == 0xFFFF) {
                List<int[]> moves = new ArrayList<>();
                // Walking back from the full mask reverses the search order, which gives play
                // order.
                for (int s = done; s != 0; s = from[s])
                    moves.add(new int[]{move[s], colour[Integer.numberOfTrailingZeros(s & ~from[s])]});
                return moves;
            }
            for (int f = 0; f < 16; f++) {
                int fresh = painted[f] & ~done;
                // Skips a paint that settles nothing or that would cover a white cell.
                if (fresh == 0 || (fresh & white) != 0) continue;
                boolean same = true;
                for (int c = 0; c < 16; c++)
                    if ((fresh >> c & 1) == 1 && colour[c] != colour[Integer.numberOfTrailingZeros(fresh)]) same = false;
                if (same && from[done | fresh] == -1) {
                    from[done | fresh] = done;
                    move[done | fresh] = f;
                    queue.add(done | fresh);
                }
            }
        }
        return null;
    }
}
