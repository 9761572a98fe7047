/*
 * Keeps the visible part of a tile map drawn in off-screen images, one slot per cell of a viewCols
 * by viewRows grid. setViewport must run first: it sizes the view from the camera and allocates
 * the two images and the flag arrays. setDirtyRect with render records a cell range and draws it
 * in full. As the camera moves, renderDirty copies the old front image, shifted, into the other
 * image, paints only the newly exposed strips through drawEdgeCells and swaps the two.
 * markTilesChanged and markOverlaysChanged flag cells inside the recorded range for drawCells to
 * redraw.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapView {

    /**
     * True means graphicsA is the draw target and imageB the front image; false means the reverse.
     * renderDirty flips it after each shifted copy.
     */
    public boolean buffered;
    public Image frontImage;
    public Graphics drawGraphics;
    public Image imageA;
    public Graphics graphicsA;
    public Image imageB;
    public Graphics graphicsB;
    /**
     * Inclusive cell range last drawn into the front image. reset and setViewport set the minimums
     * to 10000, which the mark methods treat as no range recorded.
     */
    public int dirtyMinX;
    public int dirtyMinY;
    public int dirtyMaxX;
    public int dirtyMaxY;
    /**
     * Indexed [col][row] with a one-cell border: index 1 is the range's first cell and index 0 the
     * cell before it, hence the size (viewCols + 2) by (viewRows + 2). cellDirty gates the tile
     * and overlay pass of drawCells, overlayDirty its neighbor-strip pass.
     */
    public boolean cellDirty[][];
    public boolean overlayDirty[][];
    public int viewCols;
    public int viewRows;
    /**
     * Camera last given to setViewport. A different camera object forces a rebuild even at the
     * same size.
     */
    private Object source = null;

    /**
     * Drops the recorded range and flags every cell, so the next full draw covers the whole view;
     * the flag arrays must already exist.
     */
    public final void reset() {
        this.dirtyMinX = 10000;
        this.dirtyMinY = 10000;
        this.dirtyMaxX = 11000;
        this.dirtyMaxY = 11000;
        setAllDirty(true);
    }

    public final boolean setViewport(Camera camera) {
        // One more column and row than the camera spans, so a view offset inside a cell still has
        // a slot for its partial edge cells.
        int newCols = (int) TextUtil.divide((long) camera.width, (long) Level.tileWidth) + 1;
        int newRows = (int) TextUtil.divide((long) camera.height, (long) Level.tileHeight) + 1;
        // Returns false and keeps the images and flags when neither the size nor the camera
        // changed.
        if ((newCols == this.viewCols) && (newRows == this.viewRows) && (this.source == camera)) {
            return false;
        }
        this.source = camera;
        this.viewCols = newCols;
        this.viewRows = newRows;
        this.imageA = null;
        this.imageB = null;
        // The off-screen images are created only while no map loads and in payment mode 1. Otherwise
        // buffered and the graphics fields keep their previous values.
        if (!Game.mapLoading && Payments.getInstance().mode == 1) {
            try {
                this.imageA = Image.createImage(this.viewCols * Level.tileWidth, this.viewRows * Level.tileHeight);
                this.imageB = Image.createImage(this.viewCols * Level.tileWidth, this.viewRows * Level.tileHeight);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            this.graphicsA = this.imageA.getGraphics();
            this.graphicsB = this.imageB.getGraphics();
            this.drawGraphics = this.graphicsA;
            this.frontImage = this.imageB;
            this.buffered = true;
        }
        // Recreated at the new size with the one-cell border. Every flag starts set and the range
        // resets, so the next render draws the whole view.
        this.cellDirty = new boolean[this.viewCols + 2][this.viewRows + 2];
        this.overlayDirty = new boolean[this.viewCols + 2][this.viewRows + 2];
        setAllDirty(true);
        this.dirtyMinX = 10000;
        this.dirtyMinY = 10000;
        this.dirtyMaxX = 11000;
        this.dirtyMaxY = 11000;
        return true;
    }

    /**
     * Draws the recorded cell range into whichever image is currently front, drawing only cells
     * flagged dirty. Skipped while the map loads or in payment mode 2.
     */
    public final void render(TileMap tileMap, Level[] levels) {
        if (!Game.mapLoading && Payments.getInstance().mode != 2) {
            if (this.buffered) {
                // The recorded range is drawn, so the caller sets it first through setDirtyRect or
                // renderDirty.
                this.drawCells(this.graphicsB, tileMap, levels, this.dirtyMinX, this.dirtyMinY, this.dirtyMaxX, this.dirtyMaxY);
            } else {
                this.drawCells(this.graphicsA, tileMap, levels, this.dirtyMinX, this.dirtyMinY, this.dirtyMaxX, this.dirtyMaxY);
            }
        }
    }

    /**
     * Records the clamped visible cell range without drawing anything.
     */
    public final void setDirtyRect(Camera camera, TileMap tileMap) {
        int scrollX = camera.x;
        // Clamps the scroll so the view stays inside the map. For example, with map width 320,
        // view width 176 and camera.x 150, the sum is 326 >= 320, so scrollX becomes 144.
        if (scrollX < 0) {
            scrollX = 0;
        }
        if ((scrollX + camera.width) >= tileMap.widthPx) {
            scrollX = tileMap.widthPx - camera.width;
        }
        int scrollY = camera.y;
        if (scrollY < 0) {
            scrollY = 0;
        }
        if ((scrollY + camera.height) >= tileMap.heightPx) {
            scrollY = tileMap.heightPx - camera.height;
        }
        int startCol = scrollX / Level.tileWidth;
        int startRow = scrollY / Level.tileHeight;
        // The range spans viewCols cells from the first visible one, cut at the map's last cell.
        // For example, scrollX 144 with 16-pixel tiles and 12 columns gives 9..20, cut to 19 on a
        // 20-cell-wide map.
        int endCol = (startCol + this.viewCols) - 1;
        int endRow = (startRow + this.viewRows) - 1;
        if (endCol >= tileMap.widthCells) {
            endCol = tileMap.widthCells - 1;
        }
        if (endRow >= tileMap.heightCells) {
            endRow = tileMap.heightCells - 1;
        }
        this.dirtyMinX = startCol;
        this.dirtyMinY = startRow;
        this.dirtyMaxX = endCol;
        this.dirtyMaxY = endRow;
    }

    /**
     * Updates the view after a camera move, reusing the pixels already drawn wherever the old and
     * new ranges overlap. The overlap path uses drawGraphics and frontImage, which only the image
     * branch of setViewport assigns.
     */
    public final void renderDirty(Camera camera, TileMap tileMap, Level[] levels) {
        if (!Game.mapLoading && Payments.getInstance().mode != 2) {
            int scrollX = camera.x;
            if (scrollX < 0) {
                scrollX = 0;
            }
            if ((scrollX + camera.width) >= tileMap.widthPx) {
                scrollX = tileMap.widthPx - camera.width;
            }
            int scrollY = camera.y;
            if (scrollY < 0) {
                scrollY = 0;
            }
            if ((scrollY + camera.height) >= tileMap.heightPx) {
                scrollY = tileMap.heightPx - camera.height;
            }
            int startCol = scrollX / Level.tileWidth;
            int startRow = scrollY / Level.tileHeight;
            int endCol = (startCol + this.viewCols) - 1;
            int endRow = (startRow + this.viewRows) - 1;
            if (endCol >= tileMap.widthCells) {
                endCol = tileMap.widthCells - 1;
            }
            if (endRow >= tileMap.heightCells) {
                endRow = tileMap.heightCells - 1;
            }
            // The new range lies inside the recorded one, so the front image already shows it.
            if ((startCol >= this.dirtyMinX) && (endCol <= this.dirtyMaxX) && (startRow >= this.dirtyMinY) && (endRow <= this.dirtyMaxY)) {
                return;
            }
            // No overlap means nothing can be reused: the new range is recorded and drawn in full
            // by render, and no swap happens.
            if ((endCol < this.dirtyMinX) || (endRow < this.dirtyMinY) || (startCol > this.dirtyMaxX) || (startRow > this.dirtyMaxY)) {
                this.dirtyMinX = startCol;
                this.dirtyMinY = startRow;
                this.dirtyMaxX = endCol;
                this.dirtyMaxY = endRow;
                render(tileMap, levels);
                return;
            }
            // The shift in cells between the new and old range. The front image is copied onto the
            // draw image, moved back by that many tiles. For example, a shift of 1 with 16-pixel
            // tiles copies it 16 pixels to the left.
            int shiftCols = startCol - this.dirtyMinX;
            int shiftRows = startRow - this.dirtyMinY;
            this.drawGraphics.drawRegion(this.frontImage, 0, 0, this.frontImage.getWidth(), this.frontImage.getHeight(), 0, -shiftCols * Level.tileWidth, -shiftRows * Level.tileHeight, 0);
            int lastFullStartCol = startCol;
            int lastFullStartRow = startRow;
            int deltaX = 0;
            int deltaY = 0;
            // Picks the strip the copy left uncovered. A positive shift gives the last deltaX
            // columns; for example, endCol 19 with shift 2 gives columns 18 and 19. A negative
            // shift gives the first columns from startCol. Rows work the same way.
            if (shiftCols > 0) {
                deltaX = shiftCols;
                lastFullStartCol = endCol - (deltaX - 1);
            } else if (shiftCols < 0) {
                deltaX = -shiftCols;
                lastFullStartCol = startCol;
            }
            if (shiftRows > 0) {
                deltaY = shiftRows;
                lastFullStartRow = endRow - (deltaY - 1);
            } else if (shiftRows < 0) {
                deltaY = -shiftRows;
                lastFullStartRow = startRow;
            }
            drawEdgeCells(this.drawGraphics, tileMap, levels, startCol, startRow, endCol, endRow, lastFullStartCol, deltaX, lastFullStartRow, deltaY);
            // The image just painted becomes the front image, and the old front image becomes the
            // next draw target.
            this.buffered = !this.buffered;
            if (this.buffered) {
                this.drawGraphics = this.graphicsA;
                this.frontImage = this.imageB;
            } else {
                this.drawGraphics = this.graphicsB;
                this.frontImage = this.imageA;
            }
            // The recorded range now matches the new front image, which the next overlap tests
            // rely on.
            this.dirtyMinX = startCol;
            this.dirtyMinY = startRow;
            this.dirtyMaxX = endCol;
            this.dirtyMaxY = endRow;
        }
    }

    /**
     * Covers the border indices as well, so both arrays must already be allocated by setViewport.
     */
    public final void setAllDirty(boolean dirty) {
        for (int col = 0; col < this.viewCols + 2; ++col) {
            for (int row = 0; row < this.viewRows + 2; ++row) {
                this.cellDirty[col][row] = dirty;
                this.overlayDirty[col][row] = dirty;
            }
        }
    }

    /**
     * Flags the cell for a full redraw. It also sets the overlay flags of the cell, its left
     * neighbor and the cell above, because the neighbor strips of those cells are drawn shifted
     * one tile width or height into it. Callers pass indices of at least 1, so col - 1 and row - 1
     * stay within the border.
     */
    private void markCell(int col, int row) {
        this.cellDirty[col][row] = true;
        this.overlayDirty[((col - 1))][row] = true;
        this.overlayDirty[col][row] = true;
        this.overlayDirty[col][((row - 1))] = true;
    }

    /**
     * Flags every cell whose tileTypes entry equals oldTileId, scanning the recorded range plus
     * one extra column and row, cut at the map edge. Map cell startCol + i maps to flag index i +
     * 1, which stays at most viewCols + 1. Returns at once while no range is recorded.
     */
    public final void markTilesChanged(int oldTileId, TileMap tileMap) {
        if ((this.dirtyMinX == 10000) && (this.dirtyMinY == 10000)) {
            return;
        }
        int startCol = this.dirtyMinX;
        int startRow = this.dirtyMinY;
        int endCol = this.dirtyMaxX + 1;
        int endRow = this.dirtyMaxY + 1;
        if (endCol >= tileMap.widthCells) {
            endCol = tileMap.widthCells - 1;
        }
        if (endRow >= tileMap.heightCells) {
            endRow = tileMap.heightCells - 1;
        }
        for (int col = startCol; col <= endCol; ++col) {
            for (int row = startRow; row <= endRow; ++row) {
                if (tileMap.tileTypes[col][row] == oldTileId) {
                    markCell(col - startCol + 1, row - startRow + 1);
                }
            }
        }
    }

    /**
     * Works like markTilesChanged but matches against overlayTypes.
     */
    public final void markOverlaysChanged(int oldOverlayId, TileMap tileMap) {
        if ((this.dirtyMinX == 10000) && (this.dirtyMinY == 10000)) {
            return;
        }
        int startCol = this.dirtyMinX;
        int startRow = this.dirtyMinY;
        int endCol = this.dirtyMaxX + 1;
        int endRow = this.dirtyMaxY + 1;
        if (endCol >= tileMap.widthCells) {
            endCol = tileMap.widthCells - 1;
        }
        if (endRow >= tileMap.heightCells) {
            endRow = tileMap.heightCells - 1;
        }
        for (int col = startCol; col <= endCol; ++col) {
            for (int row = startRow; row <= endRow; ++row) {
                if (tileMap.overlayTypes[col][row] == oldOverlayId) {
                    markCell(col - startCol + 1, row - startRow + 1);
                }
            }
        }
    }

    /**
     * Runs two passes over the range. The first draws each flagged cell's tile animation and, when
     * its overlayTypes entry is above -1, that overlay's frame offset by the type's offsets plus
     * half a tile. The second draws the x and y neighbor strips of overlay-flagged cells, so they
     * land on top of the tiles.
     */
    public final void drawCells(Graphics graphics, TileMap tileMap, Level[] levels, int startCol, int startRow, int endCol, int endRow) {
        int screenX = 0;
        int screenY;
        int dirtyCol = 1;
        for (int col = startCol; col <= endCol; ++col) {
            screenY = 0;
            int dirtyRow = 1;
            for (int row = startRow; row <= endRow; ++row) {
                if (this.cellDirty[dirtyCol][dirtyRow]) {
                    levels[tileMap.tileTypes[col][row]].animation.drawAt(graphics, screenX, screenY);
                    int overlayType = tileMap.overlayTypes[col][row];
                    if (overlayType > -1) {
                        OverlayType overlayInfo = Game.overlayTypes[overlayType];
                        overlayInfo.frame.drawAt(graphics, (screenX - overlayInfo.offsetX) + Level.halfWidth, (screenY - overlayInfo.offsetY) + Level.halfHeight);
                    }
                }
                ++dirtyRow;
                screenY += Level.tileHeight;
            }
            ++dirtyCol;
            screenX += Level.tileWidth;
        }
        // The neighbor pass starts one cell earlier when a cell exists before the range. That cell
        // sits at a negative screen offset and flag index 0, because its strips reach into the
        // first visible column or row.
        int offsetCol = startCol > 0 ? 1 : 0;
        int offsetRow = startRow > 0 ? 1 : 0;
        screenX = -Level.tileWidth * offsetCol;
        dirtyCol = 1 - offsetCol;
        for (int col = startCol - offsetCol; col <= endCol; ++col) {
            screenY = -Level.tileHeight * offsetRow;
            int dirtyRow = 1 - offsetRow;
            for (int row = startRow - offsetRow; row <= endRow; ++row) {
                if (this.overlayDirty[dirtyCol][dirtyRow]) {
                    // Each neighbor entry holds a level index and a tile index within that level;
                    // a level index of -1 means none. The x strip is drawn toward the next column
                    // and the y strip toward the next row.
                    int[] neighbor = tileMap.xNeighbors[col][row];
                    if (neighbor[0] > -1) {
                        SpriteFrame neighborFrame = levels[neighbor[0]].tiles[neighbor[1]];
                        graphics.drawRegion(neighborFrame.image, neighborFrame.regionX, neighborFrame.regionY, neighborFrame.frameWidth, neighborFrame.regionHeight, 0, (screenX + Level.tileWidth) - Level.centerY, screenY, 0);
                    }
                    neighbor = tileMap.yNeighbors[col][row];
                    if (neighbor[0] > -1) {
                        SpriteFrame neighborFrame = levels[neighbor[0]].tiles[neighbor[1]];
                        graphics.drawRegion(neighborFrame.image, neighborFrame.regionX, neighborFrame.regionY, neighborFrame.frameWidth, neighborFrame.regionHeight, 0, screenX, (screenY + Level.tileHeight) - Level.centerY, 0);
                    }
                }
                ++dirtyRow;
                screenY += Level.tileHeight;
            }
            ++dirtyCol;
            screenX += Level.tileWidth;
        }
    }

    /**
     * Paints the strips a shifted copy left uncovered, ignoring the dirty flags. It first draws
     * edgeColCount whole columns from startEdgeCol, then edgeRowCount rows from startEdgeRow.
     * Screen positions are measured from startCol and startRow, matching the layout drawCells
     * uses.
     */
    private static void drawEdgeCells(Graphics graphics, TileMap tileMap, Level[] levels, int startCol, int startRow, int endCol, int endRow, int startEdgeCol, int edgeColCount, int startEdgeRow, int edgeRowCount) {
        int screenX = (startEdgeCol - startCol) * Level.tileWidth;
        int screenY;
        for (int col = startEdgeCol; col < startEdgeCol + edgeColCount; ++col) {
            screenY = 0;
            for (int row = startRow; row <= endRow; ++row) {
                levels[tileMap.tileTypes[col][row]].animation.drawAt(graphics, screenX, screenY);
                int overlayType = tileMap.overlayTypes[col][row];
                if (overlayType > -1) {
                    OverlayType overlayInfo = Game.overlayTypes[overlayType];
                    overlayInfo.frame.drawAt(graphics,
                            (screenX - overlayInfo.offsetX) + Level.halfWidth, (screenY - overlayInfo.offsetY) + Level.halfHeight);
                }
                screenY += Level.tileHeight;
            }
            screenX += Level.tileWidth;
        }
        // Draws the neighbor strips of the new columns, starting one column and one row earlier
        // when those cells exist, since their strips overlap into the new area.
        int offsetCol = startEdgeCol > 0 ? 1 : 0;
        int offsetRow = startRow > 0 ? 1 : 0;
        screenX = (startEdgeCol - startCol) * Level.tileWidth - Level.tileWidth * offsetCol;
        for (int col = startEdgeCol - offsetCol; col < startEdgeCol + edgeColCount; ++col) {
            screenY = -Level.tileHeight * offsetRow;
            for (int row = startRow - offsetRow; row <= endRow; ++row) {
                int[] neighbor = tileMap.xNeighbors[col][row];
                if (neighbor[0] > -1) {
                    SpriteFrame neighborFrame = levels[neighbor[0]].tiles[neighbor[1]];
                    graphics.drawRegion(neighborFrame.image, neighborFrame.regionX, neighborFrame.regionY, neighborFrame.frameWidth, neighborFrame.regionHeight, 0, (screenX + Level.tileWidth) - Level.centerY, screenY, 0);
                }
                neighbor = tileMap.yNeighbors[col][row];
                if (neighbor[0] > -1) {
                    SpriteFrame neighborFrame = levels[neighbor[0]].tiles[neighbor[1]];
                    graphics.drawRegion(neighborFrame.image, neighborFrame.regionX, neighborFrame.regionY, neighborFrame.frameWidth, neighborFrame.regionHeight, 0, screenX, (screenY + Level.tileHeight) - Level.centerY, 0);
                }
                screenY += Level.tileHeight;
            }
            screenX += Level.tileWidth;
        }
        // The new rows skip the columns that were already drawn above.
        int skipStartCols = 0;
        int skipEndCols = 0;
        // If the new columns sit at the left (startEdgeCol equals startCol), the rows skip that
        // many columns at the start; otherwise they skip them at the end. For example, a shift of
        // one column right and one row down draws column endCol, then the new row from startCol to
        // endCol - 1.
        if (edgeColCount > 0) {
            if (startEdgeCol == startCol) {
                skipStartCols = edgeColCount;
            } else {
                skipEndCols = edgeColCount;
            }
        }
        screenY = (startEdgeRow - startRow) * Level.tileHeight;
        for (int row = startEdgeRow; row < startEdgeRow + edgeRowCount; ++row) {
            screenX = skipStartCols * Level.tileWidth;
            for (int col = startCol + skipStartCols; col <= endCol - skipEndCols; ++col) {
                levels[tileMap.tileTypes[col][row]].animation.drawAt(graphics, screenX, screenY);
                int overlayType = tileMap.overlayTypes[col][row];
                if (overlayType > -1) {
                    OverlayType overlayInfo = Game.overlayTypes[overlayType];
                    overlayInfo.frame.drawAt(graphics,
                            (screenX - overlayInfo.offsetX) + Level.halfWidth, (screenY - overlayInfo.offsetY) + Level.halfHeight);
                }
                screenX += Level.tileWidth;
            }
            screenY += Level.tileHeight;
        }
        // The row neighbor pass likewise begins one row and one column earlier when those cells
        // exist.
        offsetRow = startEdgeRow > 0 ? 1 : 0;
        offsetCol = startCol > 0 ? 1 : 0;
        screenY = (startEdgeRow - startRow) * Level.tileHeight - Level.tileHeight * offsetRow;
        for (int row = startEdgeRow - offsetRow; row < startEdgeRow + edgeRowCount; ++row) {
            screenX = -Level.tileWidth * offsetCol + skipStartCols * Level.tileWidth;
            for (int col = startCol - offsetCol + skipStartCols; col <= endCol - skipEndCols; ++col) {
                int[] neighbor = tileMap.xNeighbors[col][row];
                if (neighbor[0] > -1) {
                    SpriteFrame neighborFrame = levels[neighbor[0]].tiles[neighbor[1]];
                    graphics.drawRegion(neighborFrame.image, neighborFrame.regionX, neighborFrame.regionY, neighborFrame.frameWidth, neighborFrame.regionHeight, 0, (screenX + Level.tileWidth) - Level.centerY, screenY, 0);
                }
                neighbor = tileMap.yNeighbors[col][row];
                if (neighbor[0] > -1) {
                    SpriteFrame neighborFrame = levels[neighbor[0]].tiles[neighbor[1]];
                    graphics.drawRegion(neighborFrame.image, neighborFrame.regionX, neighborFrame.regionY, neighborFrame.frameWidth, neighborFrame.regionHeight, 0, screenX, (screenY + Level.tileHeight) - Level.centerY, 0);
                }
                screenX += Level.tileWidth;
            }
            screenY += Level.tileHeight;
        }
    }
}
