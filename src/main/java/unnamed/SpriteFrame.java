/*
 * Loads one image strip from a stream and draws its first frame at three anchorings. The stream
 * holds, in order, the image path, region x, y, width and height, frame count, spacing, a count of
 * frame indices, and those indices. The region must fit inside the loaded image or construction
 * fails. The frame width and half sizes are derived once, and each draw method copies the leftmost
 * frameWidth pixels of the region.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFrame {
    public int frameWidth;
    public int[] frameIndices;

    public String imagePath;
    public Image image;
    public int regionX;
    public int regionY;
    public int regionWidth;
    public int regionHeight;

    public int frameCount;
    public int spacing;
    public short halfFrameWidth;
    public short halfRegionHeight;

    public SpriteFrame(DataInputStream dis) throws IOException {
        this.imagePath = dis.readUTF();
        this.image = ImageLoader.load(this.imagePath);

        this.regionX = dis.readInt();
        this.regionY = dis.readInt();
        this.regionWidth = dis.readInt();
        this.regionHeight = dis.readInt();

        this.frameCount = dis.readInt();
        this.spacing = dis.readInt();

        // Only the right and bottom edges are checked against the image; the message gives the
        // path and the values that failed.
        if (this.regionX + this.regionWidth > this.image.getWidth()) {
            throw new IOException(new StringBuffer().append(this.imagePath).append(" image is wrong width params rx = ").append(this.regionX).append(" rw = ").append(this.regionWidth).append(" img.getWidth() = ").append(this.image.getWidth()).toString());
        }
        if (this.regionY + this.regionHeight > this.image.getHeight()) {
            throw new IOException(new StringBuffer().append(this.imagePath).append(" image is wrong height params ry = ").append(this.regionY).append(" rh = ").append(this.regionHeight).append(" img.getHeight() = ").append(this.image.getHeight()).toString());
        }

        // Integer division; regionWidth 96 with frameCount 4 gives 24, and a frameCount of 0
        // throws ArithmeticException.
        this.frameWidth = this.regionWidth / this.frameCount;
        this.frameIndices = new int[dis.readInt()];
        for (int i = 0; i < this.frameIndices.length; i++) {
            this.frameIndices[i] = dis.readInt();
        }

        // Cached so the draw methods avoid dividing on every call; 24 gives 12.
        this.halfFrameWidth = (short) (this.frameWidth / 2);
        this.halfRegionHeight = (short) (this.regionHeight / 2);
    }

    public final void drawAt(Graphics g, int x, int y, int transform) {
        // Anchor 0 is treated by MIDP as top-left, so (x, y) is the frame's top-left corner.
        g.drawRegion(this.image, this.regionX, this.regionY, this.frameWidth, this.regionHeight, transform, x, y, 0);
    }

    public final void drawCentered(Graphics g, int x, int y, int transform) {
        // Frame 24 by 32 drawn at (100, 100) has its top-left corner at (88, 84).
        g.drawRegion(this.image, this.regionX, this.regionY, this.frameWidth, this.regionHeight, transform, x - this.halfFrameWidth, y - this.halfRegionHeight, 0);
    }

    public final void drawBottomAligned(Graphics g, int x, int y, int transform) {
        // Centred horizontally with its bottom edge on y: height 32 at y 100 puts the top at 68.
        g.drawRegion(this.image, this.regionX, this.regionY, this.frameWidth, this.regionHeight, transform, x - this.halfFrameWidth, y - this.regionHeight, 0);
    }
}
