package unnamed;

import java.util.Vector;

/**
 * Buckets enemies by position so that each scan updates only those near the strategy.
 * buckets[column][row] holds Integer indices into cells.
 */
public final class SpatialGrid {
    public Enemy[] cells;
    public Vector[][] buckets;
    public int columnCount;
    public int rowCount;
    public int cellWidth;
    public int cellHeight;
    // last step code reached inside scanNearbyCells
    public static int lastStep;

    public final void initGrid(TileMap map) {
        // The +1 guarantees at least one column and keeps cells at most 660 px wide. For example,
        // widthPx 1500 gives 3 columns of 500 px. The size is rounded up, so that the last column
        // takes the leftover pixels: 1001 px give 2 columns of 501. A widthPx of 0 gives cellWidth
        // 0, and later divisions throw.
        this.columnCount = (map.widthPx / 660) + 1;
        this.rowCount = (map.heightPx / 660) + 1;
        this.cellWidth = (map.widthPx + this.columnCount - 1) / this.columnCount;
        this.cellHeight = (map.heightPx + this.rowCount - 1) / this.rowCount;
        this.buckets = new Vector[this.columnCount][this.rowCount];
        for (int x = 0; x < this.columnCount; x++) {
            for (int y = 0; y < this.rowCount; y++) {
                this.buckets[x][y] = new Vector<Integer>();
            }
        }
    }

    /**
     * Requires cellX / cellWidth and cellY / cellHeight to be valid bucket indices. The index is
     * only appended, so the caller must remove any old entry.
     */
    private void placeInCell(int index) {
        this.cells[index].gridColumn = this.cells[index].cellX / this.cellWidth;
        this.cells[index].gridRow = this.cells[index].cellY / this.cellHeight;
        this.buckets[this.cells[index].gridColumn][this.cells[index].gridRow].addElement(new Integer(index));
    }

    /**
     * Appends every index, so it must run once, on empty buckets. Running it twice duplicates the
     * entries.
     */
    public final void placeAll() {
        for (int i = 0; i < this.cells.length; i++) {
            placeInCell(i);
        }
    }

    // updates the enemies in the 2x2 block of cells nearest the strategy's position, wrapping at the edges
    public final int scanNearbyCells(Camera camera, Strategy strategy, TileMap map, Level[] levels, OverlayType[] types, EventQueue queue) {
        int xMin;
        int xMax;
        int yMin;
        int yMax;
        // Progress codes for crash diagnosis. Later codes add the current x or y.
        lastStep = 10000;
        int queryCapture = -1;
        Vector moved = new Vector();
        if (this.columnCount == 1) {
            lastStep = 10100;
            xMin = 0;
            xMax = 0;
        } else {
            lastStep = 10200;
            // In the left half of a cell, scans this column and the one to its left, wrapping to
            // the last column. Otherwise it scans this column and the next. With cellWidth 500,
            // cellX 620 gives columns 0 and 1.
            if (strategy.cellX % this.cellWidth < this.cellWidth / 2) {
                lastStep = 10300;
                xMin = (strategy.cellX / this.cellWidth) - 1;
                if (xMin < 0) {
                    xMin += this.columnCount;
                }
            } else {
                lastStep = 10400;
                xMin = strategy.cellX / this.cellWidth;
            }
            xMax = xMin + 1;
        }
        lastStep = 10500;
        if (this.rowCount == 1) {
            lastStep = 10600;
            yMin = 0;
            yMax = 0;
        } else {
            if (strategy.cellY % this.cellHeight < this.cellHeight / 2) {
                lastStep = 10700;
                yMin = (strategy.cellY / this.cellHeight) - 1;
                if (yMin < 0) {
                    yMin += this.rowCount;
                }
            } else {
                lastStep = 10800;
                yMin = strategy.cellY / this.cellHeight;
            }
            yMax = yMin + 1;
        }
        lastStep = 10900;
        for (int x = xMin; x <= xMax; x++) {
            lastStep = 11000 + x;
            int cellX = x;
            // xMax can reach columnCount after wrapping or at the right edge. The modulo folds it
            // back to column 0.
            if (x >= this.columnCount) {
                cellX %= this.columnCount;
            }
            for (int y = yMin; y <= yMax; y++) {
                lastStep = 12000 + y;
                int cellY = y;
                if (y >= this.rowCount) {
                    cellY %= this.rowCount;
                }
                lastStep = 13000 + y;
                // Runs backwards so that removeElementAt(bucketIdx) shifts only entries already
                // visited.
                for (int bucketIdx = this.buckets[cellX][cellY].size() - 1; bucketIdx >= 0; bucketIdx--) {
                    lastStep = 14000 + y;
                    int cellIndex = ((Integer) this.buckets[cellX][cellY].elementAt(bucketIdx)).intValue();
                    lastStep = 15000 + y;
                    Enemy enemy = this.cells[cellIndex];
                    // Only enemies with active set are updated or moved between buckets.
                    if (enemy.active) {
                        lastStep = 16000 + y;
                        if (map.overlapsRect(camera, enemy.cellX, enemy.cellY, CharRender.WIDTH / 2, CharRender.HEIGHT)) {
                            lastStep = 18000 + y;
                            // Coordinates are cast to short, so values above 32767 wrap.
                            queue.insertSorted(new EventRecord((short) enemy.cellX, (short) enemy.cellY, (short) (10000 + cellIndex), (short) enemy.cellY));
                            enemy.onScreen = true;
                        } else {
                            enemy.onScreen = false;
                        }
                        lastStep = 19000 + y;
                        if (enemy.update(camera, strategy, map, levels, types)) {
                            lastStep = 20000 + y;
                            // Only the last enemy in scan order whose update returns true during
                            // phase 0 or 1 is returned. The result is -1 if there is none.
                            if (strategy.phase == 0 || strategy.phase == 1) {
                                queryCapture = cellIndex;
                            }
                        }
                        lastStep = 21000 + y;
                        int newCellX = enemy.cellX / this.cellWidth;
                        int newCellY = enemy.cellY / this.cellHeight;
                        lastStep = 22000 + y;
                        // The enemy leaves its bucket now and is placed in the new one after
                        // the scan, so that a bucket visited later does not update it again.
                        if (newCellX != enemy.gridColumn || newCellY != enemy.gridRow) {
                            lastStep = 23000 + y;
                            moved.addElement(new Integer(cellIndex));
                            this.buckets[cellX][cellY].removeElementAt(bucketIdx);
                        }
                    }
                }
            }
        }
        for (int i = 0; i < moved.size(); i++) {
            placeInCell(((Integer) moved.elementAt(i)).intValue());
        }
        return queryCapture;
    }
}
