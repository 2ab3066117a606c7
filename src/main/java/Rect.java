/**
 * An immutable rectangle used for hit tests. contains is half-open: with x 10 and width 20 it
 * accepts 10 through 29 and rejects 30, and the same holds vertically.
 */
public final class Rect {
    private int x;

    private int y;

    private int width;

    private int height;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public final boolean contains(int px, int py) {
        return px >= this.x && px < this.x + this.width && py >= this.y
                && py < this.y + this.height;
    }
}
