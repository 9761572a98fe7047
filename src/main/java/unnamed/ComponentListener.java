/*
 * Declares the callbacks a cell sends to its listener: drawing its background and content, pointer
 * and key input, selection and region changes, visibility, focus, and a general event. Each
 * callback receives the cell concerned. TextItem implements it and registers itself through
 * setListener on its form's label.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract interface ComponentListener
{
  public abstract void drawContent(Cell cell, Graphics g);

  public abstract void drawBackground(Cell cell, Graphics g);

  public abstract void onEvent(Cell cell);

  public abstract void onPressed(Cell cell, int x, int y);

  public abstract void onSelectChanged(Cell cell, int x, int y, boolean selected);

  /**
   * The cell's new region arrives as a position plus a width and height.
   */
  public abstract void onRegionChanged(Cell cell, int x, int y, int width, int height);

  public abstract void onClicked(Cell cell, int x, int y);

  public abstract void onEnter(Cell cell);

  public abstract void onLeave(Cell cell);

  public abstract void onDragged(Cell cell, int x, int y);

  public abstract void onKeyDown(Cell cell, int keyCode);

  public abstract void onKeyUp(Cell cell, int keyCode);

  public abstract void onShow(Cell cell);

  public abstract void onHide(Cell cell);

  public abstract void onKeyPressed(Cell cell, int keyCode);

  public abstract void onFocusGained(Cell cell);
}
