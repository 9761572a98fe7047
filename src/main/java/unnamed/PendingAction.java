/*
 * Holds the full set of parameters for one action, all supplied to the constructor, and forwards
 * itself to its ActionDispatcher when dispatch is called.
 */
package unnamed;

import java.util.Vector;

public final class PendingAction {
  public int priority = 0;
  public ActionOwner owner;
  public ActionDispatcher handler;
  public int typeId;
  public int kind;
  public Vector children;
  public int count;
  public Vector options;
  public String[] tags = new String[0];
  public String label = null;
  public long timestamp = -1L;
  public String comment = null;
  public boolean locked = false;
  public int minValue = -1;
  public int maxValue = -1;
  public boolean visible = false;
  public int[][] matrix = null;
  public boolean dirty = false;
  public Sprite sprite = null;
  public int stage = -2;

  /**
   * Assigns all twenty fields from the arguments, so the initial values on the field declarations
   * are always replaced during construction.
   */
  public PendingAction(
      ActionOwner owner,
      ActionDispatcher handler,
      int typeId,
      int kind,
      Vector children,
      int count,
      Vector options,
      String[] tags,
      int priority,
      String label,
      long timestamp,
      String comment,
      boolean locked,
      int minValue,
      int maxValue,
      boolean visible,
      int[][] matrix,
      boolean dirty,
      Sprite sprite,
      int stage) {
    this.owner = owner;
    this.handler = handler;
    this.typeId = typeId;
    this.kind = kind;
    // children, options and tags are passed through TextUtil.copyOf. matrix and sprite are stored
    // as the references given, so the caller still shares that array and that sprite with this
    // object.
    this.children = TextUtil.copyOf(children);
    this.count = count;
    this.options = TextUtil.copyOf(options);
    this.tags = TextUtil.copyOf(tags);
    this.priority = priority;
    this.label = label;
    this.timestamp = timestamp;
    this.comment = comment;
    this.locked = locked;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.visible = visible;
    this.matrix = matrix;
    this.dirty = dirty;
    this.sprite = sprite;
    this.stage = stage;
  }

  /**
   * Hands this whole object to the handler, which reads whatever fields it needs. A null handler
   * makes this throw NullPointerException.
   */
  public final void dispatch() {
    this.handler.dispatch(this);
  }
}
