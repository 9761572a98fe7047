/*
 * A form item that passes a title and text to Form.drawSoftKeys and forwards its own activation to
 * the form's unitBonus and cooldown items. Each layout rebuild registers the item as the listener
 * of the form's label. The label's event cells 10 and 11 then switch it on and off, and each
 * switch sends event 15 with true or false to those two items. It reports no height and cannot be
 * selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextItem extends FormItem
  implements ComponentListener
{
  private String title;
  private String text;

  public TextItem(Form form, Object data)
  {
    super(form, data);

    // Both stay null, so drawContent uses its fixed fallback labels.
    this.title = (null);
    this.text = (null);
  }

  public TextItem(Form form, String title, String text, Object data)
  {
    super(form, data);
    this.title = title;
    this.text = text;
  }

  public final void refresh()
  {
    super.refresh();

    // Either item may be absent; a null one is skipped. The layout is rebuilt before the repaint.
    this.form.beginUpdate();
    if (this.form.unitBonus != null)
      this.form.sendEvent(this.form.unitBonus, 16, null);
    if (this.form.cooldown != null)
      this.form.sendEvent(this.form.cooldown, 16, null);

    this.form.endUpdate();
    updateView();
    this.form.repaint();
  }

  public final void updateView()
  {
    // The layout is emptied first, so each rebuild starts from nothing.
    super.layout.clear();
    Form.layoutItem(false, super.layout, this, this.form.spent, this.form.state, this.form.style, this.form.dirty);

    // Re-registers on every rebuild, so refresh and resize both leave this item as the label's
    // listener.
    this.form.label.setListener(this);
  }

  public final void resize(int width, int height)
  {
    super.resize(width, height);
    updateView();
  }

  public final int measureHeight(int width)
  {
    // Reports zero height for any width.
    return 0;
  }

  public final boolean isSelectable()
  {
    return false;
  }

  public final void activate()
  {
    super.activate();

    if (this.form.unitBonus != null)
      this.form.sendEvent(this.form.unitBonus, 15, new Boolean(true));
    if (this.form.cooldown != null)
      this.form.sendEvent(this.form.cooldown, 15, new Boolean(true));
  }

  public final void reactivate()
  {
    super.reactivate();
    // activate also calls super.activate, so the parent's activate runs after its reactivate
    // before the true flags are resent.
    activate();
  }

  public final void deactivate()
  {
    super.deactivate();

    if (this.form.unitBonus != null)
      this.form.sendEvent(this.form.unitBonus, 15, new Boolean(false));
    if (this.form.cooldown != null)
      this.form.sendEvent(this.form.cooldown, 15, new Boolean(false));
  }

  public final void drawBackground(Cell cell, Graphics g)
  {
  }

  public final void drawContent(Cell cell, Graphics g)
  {
    // A null title or text falls back to a fixed string, and the third label is always empty.
    Form.drawSoftKeys(cell, g, this.title == null ? "\u0292\u0293\u0414\u0430" : this.title, this.text == null ? "\u0294\u0295\u041d\u0435\u0442" : this.text, "", this.form.style, this.form.dirty);
  }

  public final void onEvent(Cell cell)
  {
    // Cell type 10 switches the item on and 11 switches it off; any other type is ignored.
    switch (cell.type)
    {
    case 10:
      activate();
      break;
    case 11:
      deactivate();
    }
  }

  /**
   * The remaining callbacks are empty, so other input on the label has no effect here.
   */
  public final void onRegionChanged(Cell cell, int x, int y, int width, int height)
  {
  }

  public final void onClicked(Cell cell, int x, int y)
  {
  }

  public final void onEnter(Cell cell)
  {
  }

  public final void onLeave(Cell cell)
  {
  }

  public final void onDragged(Cell cell, int x, int y)
  {
  }

  public final void onPressed(Cell cell, int x, int y)
  {
  }

  public final void onKeyPressed(Cell cell, int keyCode)
  {
  }

  public final void onFocusGained(Cell cell)
  {
  }

  public final void onKeyUp(Cell cell, int keyCode)
  {
  }

  public final void onShow(Cell cell)
  {
  }

  public final void onHide(Cell cell)
  {
  }

  public final void onKeyDown(Cell cell, int keyCode)
  {
  }

  public final void onSelectChanged(Cell cell, int x, int y, boolean selected)
  {
  }
}
