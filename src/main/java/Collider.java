/**
 * Uniform grid of 64-px cells over the level area (set up by TileMap.load) that indexes the floor lines:
 * each group of TileMap.floorLines is a polyline of (x, y) points, left to right, that actors stand on
 * (passable from below). A cell collects its segments the first time it is asked for.
 */
public final class Collider {
    public static final int NONE = 99999;
    public static int originX, originY, cols, rows;
    public static MapCell[] cells;
    /** Reset by TileMap.load. */
    public static int cursor;

    /** The highest floor point at x with y0 <= y <= y1, or NONE. */
    public static int floor(int x, int y0, int y1) {
        int best = NONE;
        // Minus binds tighter than shift, so this is (x - originX) / 64, rounded down.
        int cx = x - originX >> 6;
        if (cx < 0 || cx >= cols) {
            return NONE;
        }
        int last = Math.min(rows - 1, y1 - originY >> 6);
        // Rows are clipped to the grid. Columns outside it give NONE.
        for (int r = Math.max(0, y0 - originY >> 6); r <= last; r++) {
            MapCell c = cell(cx, r);
            for (int i = 0; i < c.count; i++) {
                short[][] line = TileMap.floorLines[c.refs[i] >> 8];
                int k = c.refs[i] & 255;
                int ax = line[k][0], bx = line[k + 1][0];
                // Half-open: a point shared by two segments belongs to the right one. It also
                // guarantees bx > ax, so the division is never by zero.
                if (x >= ax && x < bx) {
                    // From (0, 100) to (64, 132), x = 16 gives 100 + 32 * 16 / 64 = 108.
                    int y = line[k][1] + (line[k + 1][1] - line[k][1]) * (x - ax) / (bx - ax);
                    // Smallest y is the highest point.
                    if (y >= y0 && y <= y1 && y < best) {
                        best = y;
                    }
                }
            }
        }
        return best;
    }

    private static MapCell cell(int cx, int r) {
        MapCell c = cells[r * cols + cx];
        if (c == null) {
            // Built lazily and cached. The floor lines must not change after the first query.
            c = cells[r * cols + cx] = new MapCell();
            int x0 = originX + (cx << 6), y0 = originY + (r << 6);
            for (int g = 0; g < TileMap.floorLines.length; g++) {
                short[][] line = TileMap.floorLines[g];
                for (int k = 0; k + 1 < line.length; k++) {
                    if (line[k][0] < x0 + 64 && line[k + 1][0] > x0
                            && Math.min(line[k][1], line[k + 1][1]) < y0 + 64 && Math.max(line[k][1], line[k + 1][1]) >= y0) {
                        // Packs the line and segment index, so a line may have at most 256
                        // segments.
                        c.add(g << 8 | k);
                    }
                }
            }
        }
        return c;
    }
}
