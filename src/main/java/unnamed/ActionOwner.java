package unnamed;

/** What a PendingAction belongs to (PendingAction.owner); nothing in the tree asks more of it. */
public interface ActionOwner {
}
