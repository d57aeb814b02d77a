package superstate;

/** The absent superclass state: SavedState.EMPTY_STATE, written with no state inside. */
public final class EmptyState extends SavedState {
}
