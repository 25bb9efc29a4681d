package maps;

/** A tile's x and y. */
public class TilePoint {
    public final int x;
    public final int y;

    public TilePoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
