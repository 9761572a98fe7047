/*
 * Moves a box-shaped body through a tile map one pixel per axis. cellX and cellY act as a pixel
 * position, anchorX and anchorY as the offset from it to the box's top-left corner, and sizeX and
 * sizeY as the box's extent. move tests two points just past the box's leading edge with
 * TileMap.isBlocked, wrapping probe points around the map edges, and steps only along the axes
 * that are clear. directionTo turns the offset to a target into an index of DIRECTIONS that move
 * accepts, and centerOn aims a camera at the position.
 */
package unnamed;

public class Walker {

    public int cellX;
    public int cellY;
    public int moveCounter;
    public int sizeY;
    public int sizeX;
    public int anchorX;
    public int anchorY;
    /**
     * The step for each direction index as {dx, dy}, with y growing downward. Index 0 is up-right,
     * and the order runs clockwise to 7, which is up; 8 and 9 do not move.
     */
    public static final int DIRECTIONS[][] = {
        {1, -1},
        {1, 0},
        {1, 1},
        {0, 1},
        {-1, 1},
        {-1, 0},
        {-1, -1},
        {0, -1},
        {0, 0},
        {0, 0}
    };
    /**
     * Scratch output read by directionTo after passing it to TileMap.computeDelta. It is static,
     * so every Walker instance shares the one array.
     */
    public static int delta[] = new int[2];

    public Walker(int cellX, int cellY, int sizeY, int sizeX, int anchorX, int anchorY) {
        this.cellX = cellX;
        this.cellY = cellY;
        moveCounter = 0;
        this.sizeY = sizeY;
        this.sizeX = sizeX;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    public final void setPosition(int x, int y) {
        this.cellX = x;
        this.cellY = y;
        // moveCounter restarts with every new position.
        this.moveCounter = 0;
    }

    /**
     * Horizontal step runs first, so the vertical probe of a diagonal move uses the updated cellX.
     * Each axis steps by one only if isBlocked returns false for both probe points.
     */
    public final void move(int direction, TileMap tileMap) {
        int probeWorldX;
        int probeWorldY;
        // The left probe is one pixel past the box's left edge, tested at the top and at top +
        // sizeY. Values below 0 wrap to the far side; for example, cellX 5 with anchorX 8 probes
        // widthPx - 4.
        if (DIRECTIONS[direction][0] == -1) {
            probeWorldX = (this.cellX - this.anchorX) - 1;
            if (probeWorldX < 0) {
                probeWorldX += tileMap.widthPx;
            }
            probeWorldY = this.cellY - this.anchorY;
            if (probeWorldY < 0) {
                probeWorldY += tileMap.heightPx;
            }
            int probeWorldY2 = probeWorldY + this.sizeY;
            if (probeWorldY2 >= tileMap.heightPx) {
                probeWorldY2 -= tileMap.heightPx;
            }
            if (!tileMap.isBlocked(probeWorldX / Level.tileWidth, probeWorldY / Level.tileHeight) && !tileMap.isBlocked(probeWorldX / Level.tileWidth, probeWorldY2 / Level.tileHeight)) {
                this.cellX--;
                // The position itself is clamped at the map edge, even though the probes wrap.
                if (this.cellX < 0) {
                    this.cellX = 0;
                }
            }
        } else if (DIRECTIONS[direction][0] == 1) {
            // The right probe is sizeX + 1 pixels past the box's left edge, tested at the box's
            // bottom and top rows.
            probeWorldX = ((this.cellX - this.anchorX) + this.sizeX) + 1;
            if (probeWorldX >= tileMap.widthPx) {
                probeWorldX -= tileMap.widthPx;
            }
            probeWorldY = (this.cellY - this.anchorY) + this.sizeY;
            if (probeWorldY >= tileMap.heightPx) {
                probeWorldY -= tileMap.heightPx;
            }
            int probeWorldY2 = probeWorldY - this.sizeY;
            if (probeWorldY2 < 0) {
                probeWorldY2 += tileMap.heightPx;
            }
            if (!tileMap.isBlocked(probeWorldX / Level.tileWidth, probeWorldY / Level.tileHeight) && !tileMap.isBlocked(probeWorldX / Level.tileWidth, probeWorldY2 / Level.tileHeight)) {
                this.cellX++;
                if (this.cellX >= tileMap.widthPx) {
                    this.cellX = tileMap.widthPx - 1;
                }
            }
        }
        if (DIRECTIONS[direction][1] == -1) {
            // The up probe is one pixel above the box's top, tested at its left edge and at left +
            // sizeX.
            probeWorldX = this.cellX - this.anchorX;
            if (probeWorldX < 0) {
                probeWorldX += tileMap.widthPx;
            }
            probeWorldY = (this.cellY - this.anchorY) - 1;
            if (probeWorldY < 0) {
                probeWorldY += tileMap.heightPx;
            }
            int probeWorldX2 = probeWorldX + this.sizeX;
            if (probeWorldX2 >= tileMap.widthPx) {
                probeWorldX2 -= tileMap.widthPx;
            }
            if (!tileMap.isBlocked(probeWorldX / Level.tileWidth, probeWorldY / Level.tileHeight) && !tileMap.isBlocked(probeWorldX2 / Level.tileWidth, probeWorldY / Level.tileHeight)) {
                this.cellY--;
                if (this.cellY < 0) {
                    this.cellY = 0;
                }
            }
        } else if (DIRECTIONS[direction][1] == 1) {
            probeWorldX = this.cellX - this.anchorX;
            if (probeWorldX < 0) {
                probeWorldX += tileMap.widthPx;
            }
            // The down probe is sizeY + 1 pixels below the box's top, at the same two x positions
            // as the up probe.
            probeWorldY = ((this.cellY - this.anchorY) + this.sizeY) + 1;
            if (probeWorldY >= tileMap.heightPx) {
                probeWorldY -= tileMap.heightPx;
            }
            int probeWorldX2 = probeWorldX + this.sizeX;
            if (probeWorldX2 >= tileMap.widthPx) {
                probeWorldX2 -= tileMap.widthPx;
            }
            if (!tileMap.isBlocked(probeWorldX / Level.tileWidth, probeWorldY / Level.tileHeight) && !tileMap.isBlocked(probeWorldX2 / Level.tileWidth, probeWorldY / Level.tileHeight)) {
                this.cellY++;
                if (this.cellY >= tileMap.heightPx) {
                    this.cellY = tileMap.heightPx - 1;
                }
            }
        }
    }

    /**
     * Takes the horizontal sign first, then combines it with the vertical sign. For example, delta
     * (3, -2) sets 1, then 0 (up-right); delta (0, 0) keeps 8, which does not move.
     */
    public final int directionTo(TileMap tileMap, int targetX, int targetY) {
        TileMap.computeDelta(this.cellX, this.cellY, targetX, targetY, delta);
        int direction = 8;
        if (delta[0] > 0) {
            direction = 1;
        } else if (delta[0] < 0) {
            direction = 5;
        }
        if (delta[1] > 0) {
            if (direction == 1) {
                direction = 2;
            } else if (direction == 5) {
                direction = 4;
            } else {
                direction = 3;
            }
        } else if (delta[1] < 0) {
            if (direction == 1) {
                direction = 0;
            } else if (direction == 5) {
                direction = 6;
            } else {
                direction = 7;
            }
        }
        return direction;
    }

    public final void centerOn(Camera camera, TileMap tileMap) {
        // Centers the camera on the position, raised a further 24 pixels, then clamps it to the
        // map. For example, cellX 100 with width 176 gives -12, which is clamped to 0.
        camera.x = this.cellX - camera.width / 2;
        camera.y = (this.cellY - camera.height / 2) - 24;
        if (camera.x < 0) {
            camera.x = 0;
        } else if (camera.x > tileMap.widthPx - camera.width) {
            camera.x = tileMap.widthPx - camera.width;
        }
        if (camera.y < 0) {
            camera.y = 0;
        } else if (camera.y > tileMap.heightPx - camera.height) {
            camera.y = tileMap.heightPx - camera.height;
        }
    }
}
