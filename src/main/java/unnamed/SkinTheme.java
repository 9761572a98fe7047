/*
 * Loads a fixed set of interface skin images from resources into static fields, recording each
 * image's width and height, then uses those images and sizes to lay out and paint a Cell according
 * to its numeric style code. loadImages has to run before the instance methods, which read the
 * image fields and measured sizes. The inset and offset fields keep their initial values, since
 * loading never assigns them. For one cell, computeLayout sets the padding, adjustMinimumHeight
 * may enlarge tooth styles by adding to that padding, and fillBackground, drawDecoration and
 * drawFrame paint by the same style switch.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SkinTheme {
  /**
   * The plain tooth image, drawn at a cell's lower left or, mirrored, lower right; toothWidth
   * becomes the side padding on a tooth side for styles 1 to 5.
   */
  public static Image toothImage;
  public static int toothWidth;
  public static int toothHeight;

  /**
   * Corner and border pair for the ordinary tooth frame; the border width also serves as plain
   * side and top padding.
   */
  public static Image toothCornerImage;
  public static int toothCornerWidth;
  public static int toothCornerHeight;

  public static Image toothBorderImage;
  public static int toothBorderWidth;
  public static int toothBorderHeight;

  /**
   * The Select pair frames style 10 and the Press pair frames style 11; each width doubles as the
   * padding on all four sides of that style.
   */
  public static Image toothCornerSelectImage;
  public static int toothCornerSelectWidth;
  public static int toothCornerSelectHeight;

  public static Image toothBorderSelectImage;
  public static int toothBorderSelectWidth;
  public static int toothBorderSelectHeight;

  public static Image toothCornerPressImage;
  public static int toothCornerPressWidth;
  public static int toothCornerPressHeight;

  public static Image toothArrowPressImage;
  public static int toothArrowPressWidth;
  public static int toothArrowPressHeight;

  public static Image toothBorderPressImage;
  public static int toothBorderPressWidth;
  public static int toothBorderPressHeight;

  /**
   * Claw images frame styles 7 and 9, with the top-corner variant used only by style 9; snake
   * images serve style 6, whose top and bottom ornaments load only on request.
   */
  public static Image windowClawCornerTopImage;
  public static Image windowClawCornerImage;
  public static Image windowClawBorderImage;
  public static Image windowSnakeCornerImage;
  public static Image windowSnakeBorderImage;
  public static Image windowSnakeTopImage;
  public static Image windowSnakeBottomImage;

  /**
   * loadImages replaces the Width and Height values here with measured ones, but no shown code
   * assigns the inset fields, so they keep these values.
   */
  public static int clawTopInset = 12;
  public static int windowClawCornerTopWidth = 8;
  public static int windowClawCornerTopHeight = 8;
  public static int clawHorizontalInset = 8;
  public static int clawVerticalInset = 8;
  public static int windowClawCornerWidth = 8;
  public static int windowClawCornerHeight = 8;
  public static int windowClawBorderWidth = 8;
  public static int windowClawBorderHeight = 12;

  public static int snakeHorizontalInset = 8;
  public static int snakeVerticalInset = 8;
  public static int windowSnakeCornerWidth = 8;
  public static int windowSnakeCornerHeight = 8;
  public static int windowSnakeBorderWidth = 8;
  public static int windowSnakeBorderHeight = 12;

  /**
   * The top ornament is drawn this far left of and above the inner rectangle's corner; with both
   * offsets equal to the initial width and height, it sits entirely outside that corner.
   */
  public static int snakeTopOffsetX = 41;
  public static int snakeTopOffsetY = 13;
  public static int windowSnakeTopWidth = 41;
  public static int windowSnakeTopHeight = 13;

  /**
   * The bottom ornament starts this far left of the inner rectangle and this far above its bottom
   * edge; with initial values 20 by 8, its lower right corner meets the inner lower left corner.
   */
  public static int snakeBottomOffsetX = 20;
  public static int snakeBottomOffsetY = 8;
  public static int windowSnakeBottomWidth = 20;
  public static int windowSnakeBottomHeight = 8;

  public static SkinTheme instance = new SkinTheme();
  /**
   * Remembers the last loadImages flag so drawDecoration skips the snake top and bottom when their
   * images were not loaded.
   */
  private static boolean hasTopAndBottom = true;

  public static void loadImages(boolean hasSnakeTopAndBottom) throws IOException {
    // The flag is stored before any image loads, so if a later createImage throws IOException, the
    // flag is already updated while the fields still hold whatever an earlier call left.
    hasTopAndBottom = hasSnakeTopAndBottom;

    toothImage = Image.createImage("/Data/All/itrfc/tooth.png");
    // Every size below is read from the decoded image, so replacing a resource with one of a
    // different size changes padding and frame geometry with no code change.
    toothWidth = toothImage.getWidth();
    toothHeight = toothImage.getHeight();

    toothCornerImage = Image.createImage("/Data/All/itrfc/tooth_corner.png");
    toothCornerWidth = toothCornerImage.getWidth();
    toothCornerHeight = toothCornerImage.getHeight();

    toothBorderImage = Image.createImage("/Data/All/itrfc/tooth_border.png");
    toothBorderWidth = toothBorderImage.getWidth();
    toothBorderHeight = toothBorderImage.getHeight();

    toothCornerSelectImage = Image.createImage("/Data/All/itrfc/tooth_corner_select.png");
    toothCornerSelectWidth = toothCornerSelectImage.getWidth();
    toothCornerSelectHeight = toothCornerSelectImage.getHeight();

    toothBorderSelectImage = Image.createImage("/Data/All/itrfc/tooth_border_select.png");
    toothBorderSelectWidth = toothBorderSelectImage.getWidth();
    toothBorderSelectHeight = toothBorderSelectImage.getHeight();

    toothCornerPressImage = Image.createImage("/Data/All/itrfc/tooth_corner_press.png");
    toothCornerPressWidth = toothCornerPressImage.getWidth();
    toothCornerPressHeight = toothCornerPressImage.getHeight();

    toothArrowPressImage = Image.createImage("/Data/All/itrfc/tooth_arrow_press.png");
    toothArrowPressWidth = toothArrowPressImage.getWidth();
    toothArrowPressHeight = toothArrowPressImage.getHeight();

    toothBorderPressImage = Image.createImage("/Data/All/itrfc/tooth_border_press.png");
    toothBorderPressWidth = toothBorderPressImage.getWidth();
    toothBorderPressHeight = toothBorderPressImage.getHeight();

    windowClawCornerTopImage = Image.createImage("/Data/All/itrfc/window_claw_corner_top.png");
    windowClawCornerTopWidth = windowClawCornerTopImage.getWidth();
    windowClawCornerTopHeight = windowClawCornerTopImage.getHeight();

    windowClawCornerImage = Image.createImage("/Data/All/itrfc/window_claw_corner.png");
    windowClawCornerWidth = windowClawCornerImage.getWidth();
    windowClawCornerHeight = windowClawCornerImage.getHeight();

    windowClawBorderImage = Image.createImage("/Data/All/itrfc/window_claw_border.png");
    windowClawBorderWidth = windowClawBorderImage.getWidth();
    windowClawBorderHeight = windowClawBorderImage.getHeight();

    windowSnakeCornerImage = Image.createImage("/Data/All/itrfc/window_snake_corner.png");
    windowSnakeCornerWidth = windowSnakeCornerImage.getWidth();
    windowSnakeCornerHeight = windowSnakeCornerImage.getHeight();

    windowSnakeBorderImage = Image.createImage("/Data/All/itrfc/window_snake_border.png");
    windowSnakeBorderWidth = windowSnakeBorderImage.getWidth();
    windowSnakeBorderHeight = windowSnakeBorderImage.getHeight();

    // When false, the snake top and bottom fields keep their previous state: null images unless an
    // earlier call loaded them, and the initial 41 by 13 and 20 by 8 sizes.
    if (hasSnakeTopAndBottom) {
      windowSnakeTopImage = Image.createImage("/Data/All/itrfc/window_snake_top.png");
      windowSnakeTopWidth = windowSnakeTopImage.getWidth();
      windowSnakeTopHeight = windowSnakeTopImage.getHeight();

      windowSnakeBottomImage = Image.createImage("/Data/All/itrfc/window_snake_bottom.png");
      windowSnakeBottomWidth = windowSnakeBottomImage.getWidth();
      windowSnakeBottomHeight = windowSnakeBottomImage.getHeight();
    }
  }

  /**
   * Appends all fifteen image fields in a fixed order, including the snake top and bottom even
   * when they were never loaded, so the Vector may receive nulls; calling twice adds duplicates.
   */
  public static void collectImages(Vector destinationImages) {
    destinationImages.addElement(toothImage);
    destinationImages.addElement(toothCornerImage);
    destinationImages.addElement(toothBorderImage);
    destinationImages.addElement(toothCornerSelectImage);
    destinationImages.addElement(toothBorderSelectImage);
    destinationImages.addElement(toothCornerPressImage);
    destinationImages.addElement(toothArrowPressImage);
    destinationImages.addElement(toothBorderPressImage);
    destinationImages.addElement(windowClawCornerTopImage);
    destinationImages.addElement(windowClawCornerImage);
    destinationImages.addElement(windowClawBorderImage);
    destinationImages.addElement(windowSnakeCornerImage);
    destinationImages.addElement(windowSnakeBorderImage);
    destinationImages.addElement(windowSnakeTopImage);
    destinationImages.addElement(windowSnakeBottomImage);
  }

  // Sets the left, right, top and bottom padding of a cell according to its style.
  public final void computeLayout(Cell cell) {
    switch (cell.style) {
      case 1:
        // Styles 1 to 5 pad the tooth side by the tooth's width and other sides by the border
        // width; the top uses toothBorderWidth, a width, not a height.
        cell.paddingLeft = toothWidth;
        cell.paddingRight = toothBorderWidth;
        cell.paddingTop = toothBorderWidth;
        cell.paddingBottom = 0;
        return;
      // Style 2 mirrors style 1, with the tooth on the right.
      case 2:
        cell.paddingLeft = toothBorderWidth;
        cell.paddingRight = toothWidth;
        cell.paddingTop = toothBorderWidth;
        cell.paddingBottom = 0;
        return;
      case 3:
        cell.paddingLeft = toothWidth;
        cell.paddingRight = toothWidth;
        cell.paddingTop = toothBorderWidth;
        cell.paddingBottom = 0;
        return;
      // Styles 4 and 5 match 1 and 2 but also pad the bottom.
      case 4:
        cell.paddingLeft = toothWidth;
        cell.paddingRight = toothBorderWidth;
        cell.paddingTop = toothBorderWidth;
        cell.paddingBottom = toothBorderWidth;
        return;
      case 5:
        cell.paddingLeft = toothBorderWidth;
        cell.paddingRight = toothWidth;
        cell.paddingTop = toothBorderWidth;
        cell.paddingBottom = toothBorderWidth;
        return;
      case 6:
        // Each side takes the larger of the ornament offset and the border width; with initial
        // values, left and right are max(41, max(20, 8)) = 41, top is max(13, 8) = 13 and bottom
        // is max(8, 8) = 8.
        cell.paddingLeft = Math.max(snakeTopOffsetX, Math.max(snakeBottomOffsetX, windowSnakeBorderWidth));
        cell.paddingRight = Math.max(snakeTopOffsetX, Math.max(snakeBottomOffsetX, windowSnakeBorderWidth));
        cell.paddingTop = Math.max(snakeTopOffsetY, windowSnakeBorderWidth);
        cell.paddingBottom = Math.max(snakeBottomOffsetY, windowSnakeBorderWidth);
        return;
      case 7:
        cell.paddingLeft = clawHorizontalInset;
        cell.paddingRight = clawHorizontalInset;
        cell.paddingTop = clawVerticalInset;
        cell.paddingBottom = clawVerticalInset;
        return;
      case 8:
        cell.paddingLeft = toothBorderWidth;
        cell.paddingRight = toothBorderWidth;
        cell.paddingTop = toothBorderWidth;
        cell.paddingBottom = toothBorderWidth;
        return;
      case 9:
        // Style 9 differs from style 7 only by using clawTopInset, initially 12 rather than 8, on
        // top.
        cell.paddingLeft = clawHorizontalInset;
        cell.paddingRight = clawHorizontalInset;
        cell.paddingTop = clawTopInset;
        cell.paddingBottom = clawVerticalInset;
        return;
      case 10:
        cell.paddingLeft = toothBorderSelectWidth;
        cell.paddingRight = toothBorderSelectWidth;
        cell.paddingTop = toothBorderSelectWidth;
        cell.paddingBottom = toothBorderSelectWidth;
        return;
      case 11:
        cell.paddingLeft = toothBorderPressWidth;
        cell.paddingRight = toothBorderPressWidth;
        cell.paddingTop = toothBorderPressWidth;
        cell.paddingBottom = toothBorderPressWidth;
        return;
      case 0:
      default:
        // Style 0 and any unlisted code get no padding at all.
        cell.paddingLeft = 0;
        cell.paddingRight = 0;
        cell.paddingTop = 0;
        cell.paddingBottom = 0;
        return;
    }
  }

  /**
   * For tooth styles only, raises a cell shorter than the tooth to toothHeight and puts the added
   * height into paddingTop, so the content area below the top padding keeps its size. With height
   * 10, paddingTop 4 and toothHeight 16, the result is height 16 and paddingTop 10, leaving 6
   * either way. It adds to the padding computeLayout set, so it belongs after that call.
   */
  public final void adjustMinimumHeight(Cell cell) {
    switch (cell.style) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        if (cell.height < toothHeight) {
          cell.paddingTop = (cell.paddingTop + ((toothHeight - cell.height)));
          cell.height = toothHeight;
          return;
        }
        return;
      default:
        return;
    }
  }

  /**
   * Fills the inner area from the graphics origin rather than at innerX and innerY, so where it
   * lands depends on the Graphics translation at call time. A negative cell.color picks a
   * per-style default, and any colour from zero up is used as given. Tooth styles and unknown
   * codes get no fill here; drawFrame fills the tooth styles itself.
   */
  public final void fillBackground(Cell cell, Graphics g) {
    switch (cell.style) {
      case 6:
      case 7:
      case 8:
      case 9:
        {
          if (cell.color >= 0) {
            g.setColor(cell.color);
          } else {
            g.setColor(263172);
          }

          g.fillRect(0, 0, cell.innerWidth, cell.innerHeight);
          return;
        }

      case 10:
        {
          if (cell.color >= 0) {
            g.setColor(cell.color);
          } else {
            g.setColor(4539700);
          }

          g.fillRect(0, 0, cell.innerWidth, cell.innerHeight);
          return;
        }

      case 11:
        {
          if (cell.color >= 0) {
            g.setColor(cell.color);
          } else {
            g.setColor(2119968);
          }

          g.fillRect(0, 0, cell.innerWidth, cell.innerHeight);
          return;
        }

      default:
        return;
    }
  }

  public final void drawDecoration(Cell cell, Graphics g) {
    switch (cell.style) {
      case 1:
      case 4:
        // Anchor 0 means top left in MIDP, so subtracting toothHeight from the cell's bottom makes
        // the tooth's lower edge flush with the cell's lower edge.
        g.drawImage(toothImage, cell.x, ((cell.y + cell.height) - toothHeight), 0);
        return;
      case 2:
      case 5:
        // The right-hand tooth is the left one mirrored.
        g.drawRegion(toothImage, 0, 0, toothWidth, toothHeight, Sprite.TRANS_MIRROR, ((cell.x + cell.width) - toothWidth), ((cell.y + cell.height) - toothHeight), 0);
        return;
      case 3:
        // Style 3 draws both teeth, the same two calls as styles 1 and 2.
        g.drawImage(toothImage, cell.x, ((cell.y + cell.height) - toothHeight), 0);
        g.drawRegion(toothImage, 0, 0, toothWidth, toothHeight, Sprite.TRANS_MIRROR, ((cell.x + cell.width) - toothWidth), ((cell.y + cell.height) - toothHeight), 0);
        return;
      case 6:
        if (hasTopAndBottom) {
          // The top pair is drawn only if the part of the image hanging below the inner top edge
          // fits in innerHeight; with the initial 13 and 13 that part is 0, so any non-negative
          // height passes.
          if (windowSnakeTopHeight - snakeTopOffsetY <= cell.innerHeight) {
            g.drawRegion(windowSnakeTopImage, 0, 0, windowSnakeTopWidth, windowSnakeTopHeight, Sprite.TRANS_NONE, cell.innerX - snakeTopOffsetX, cell.innerY - snakeTopOffsetY, 0);
            // Subtracting (width minus offset) from the right inner edge makes the mirrored copy
            // stick out by the offset on the right; with width and offset both 41 it starts
            // exactly at innerX plus innerWidth.
            g.drawRegion(windowSnakeTopImage, 0, 0, windowSnakeTopWidth, windowSnakeTopHeight, Sprite.TRANS_MIRROR, cell.innerX + cell.innerWidth - (windowSnakeTopWidth - snakeTopOffsetX), cell.innerY - snakeTopOffsetY, 0);
          }
          // The bottom pair needs at least snakeBottomOffsetY of height left below the top's
          // overlap; with initial values an innerHeight of 30 draws it and 5 does not.
          if (cell.innerHeight - (windowSnakeTopHeight - snakeTopOffsetY) >= snakeBottomOffsetY) {
            g.drawRegion(windowSnakeBottomImage, 0, 0, windowSnakeBottomWidth, windowSnakeBottomHeight, Sprite.TRANS_NONE, cell.innerX - snakeBottomOffsetX, cell.innerY + cell.innerHeight - snakeBottomOffsetY, 0);
            g.drawRegion(windowSnakeBottomImage, 0, 0, windowSnakeBottomWidth, windowSnakeBottomHeight, Sprite.TRANS_MIRROR, cell.innerX + cell.innerWidth - (windowSnakeBottomWidth - snakeBottomOffsetX), cell.innerY + cell.innerHeight - snakeBottomOffsetY, 0);
          }
        }
        return;
      default:
        return;
    }
  }

  public final void drawFrame(Cell cell, Graphics g) {
    switch (cell.style) {
      case 1:
      case 2:
      case 3:
        {
          // The tooth side is inset 3 pixels more than the plain side: style 1 on the left, 2 on
          // the right, 3 on both; with toothBorderWidth 6, style 1 gives l 9 and r 6.
          int l = toothBorderWidth + ((cell.style != 1 && cell.style != 3 ? 0 : 3));
          int r = toothBorderWidth + ((cell.style != 2 && cell.style != 3 ? 0 : 3));

          if (cell.color >= 0) {
            g.setColor(cell.color);
          } else {
            g.setColor(263172);
          }

          // The fill spans the full cell width between top and bottom padding, covering under the
          // teeth, while the border sides are then drawn inside the l and r insets.
          g.fillRect(cell.x, cell.y + cell.paddingTop, cell.width, (cell.height - cell.paddingTop) - cell.paddingBottom);
          Cell.drawBorderSides(g, cell.x + l, cell.y + cell.paddingTop, (cell.width - l) - r, (cell.height - cell.paddingTop) - cell.paddingBottom, toothCornerImage, toothBorderImage, toothCornerWidth, toothCornerHeight, toothBorderWidth, toothBorderWidth, toothBorderWidth, toothBorderHeight, true, true, true, false);
          return;
        }

      case 4:
      case 5:
        {
          // Styles 4 and 5 fill only the inset rectangle and draw a complete border around it,
          // again with the extra 3 pixels on the tooth side.
          int l = toothBorderWidth + ((cell.style == 4 ? 3 : 0));
          int r = toothBorderWidth + ((cell.style == 5 ? 3 : 0));

          if (cell.color >= 0) {
            g.setColor(cell.color);
          } else {
            g.setColor(263172);
          }

          g.fillRect(cell.x + l, cell.y + cell.paddingTop, (cell.width - l) - r, (cell.height - cell.paddingTop) - cell.paddingBottom);
          Cell.drawBorder(g, cell.x + l, cell.y + cell.paddingTop, (cell.width - l) - r, (cell.height - cell.paddingTop) - cell.paddingBottom, toothCornerImage, toothBorderImage, toothCornerWidth, toothCornerHeight, toothBorderWidth, toothBorderWidth, toothBorderWidth, toothBorderHeight);
          return;
        }

      case 6:
        {
          // Framed window styles draw around the inner rectangle at innerX and innerY, each
          // passing its own corner and border images with matching insets and sizes.
          Cell.drawBorder(g, cell.innerX, cell.innerY, cell.innerWidth, cell.innerHeight, windowSnakeCornerImage, windowSnakeBorderImage, windowSnakeCornerWidth, windowSnakeCornerHeight, snakeHorizontalInset, snakeVerticalInset, windowSnakeBorderWidth, windowSnakeBorderHeight);
          return;
        }

      case 7:
        {
          Cell.drawBorder(g, cell.innerX, cell.innerY, cell.innerWidth, cell.innerHeight, windowClawCornerImage, windowClawBorderImage, windowClawCornerWidth, windowClawCornerHeight, clawHorizontalInset, clawVerticalInset, windowClawBorderWidth, windowClawBorderHeight);
          return;
        }

      case 8:
        {
          Cell.drawBorder(g, cell.innerX, cell.innerY, cell.innerWidth, cell.innerHeight, toothCornerImage, toothBorderImage, toothCornerWidth, toothCornerHeight, toothBorderWidth, toothBorderWidth, toothBorderWidth, toothBorderHeight);
          return;
        }

      case 9:
        {
          // Style 9 alone uses the routine with a separate top-corner image and clawTopInset for
          // the top, matching the taller top padding computeLayout gives it.
          Cell.drawBorderWithTopCorners(g, cell.innerX, cell.innerY, cell.innerWidth, cell.innerHeight, windowClawCornerTopImage, windowClawCornerImage, windowClawBorderImage, windowClawCornerTopWidth, windowClawCornerWidth, windowClawCornerTopHeight, windowClawCornerHeight, clawHorizontalInset, clawTopInset, clawVerticalInset, windowClawBorderWidth, windowClawBorderHeight);
          return;
        }

      case 10:
        {
          // Styles 10 and 11 frame with the Select and Press sets, pairing with their
          // fillBackground defaults.
          Cell.drawBorder(g, cell.innerX, cell.innerY, cell.innerWidth, cell.innerHeight, toothCornerSelectImage, toothBorderSelectImage, toothCornerSelectWidth, toothCornerSelectHeight, toothBorderSelectWidth, toothBorderSelectWidth, toothBorderSelectWidth, toothBorderSelectHeight);
          return;
        }

      case 11:
        {
          Cell.drawBorder(g, cell.innerX, cell.innerY, cell.innerWidth, cell.innerHeight, toothCornerPressImage, toothBorderPressImage, toothCornerPressWidth, toothCornerPressHeight, toothBorderPressWidth, toothBorderPressWidth, toothBorderPressWidth, toothBorderPressHeight);
          return;
        }

      default:
        {
          // Style 0 and unknown codes draw no frame.
          return;
        }
    }
  }
}
