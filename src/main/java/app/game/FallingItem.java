/*
 * Holds a falling item's type, current position and spawn position; it starts alive at its spawn
 * point, and deactivate only clears the alive flag.
 */
package app.game;

public class FallingItem {
    public int type;
    public float x;
    public float y;
    public boolean alive = true;
    public float startX;
    public float startY;

    public FallingItem(int type, float startX, float startY) {
        this.type = type;
        this.startX = startX;
        this.startY = startY;
        this.x = startX;
        this.y = startY;
    }


    public void deactivate() {
        this.alive = false;
    }
}
