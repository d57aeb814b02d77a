package superstate;

import android.os.Parcel;
import android.os.Parcelable;

import widget.IndexedCreator;

/**
 * Saved view state that wraps the state saved by the view's superclass.
 * <p>
 * Subclasses pass the superclass state to {@link #SavedState(Parcelable)} and
 * read it back through {@link #SavedState(Parcel, ClassLoader)}.
 */
public abstract class SavedState implements Parcelable {

    /** Stands for an absent superclass state. */
    public static final EmptyState EMPTY_STATE = new EmptyState();

    /**
     * Zero because only a parcelable is written; subclasses cannot report file descriptors since
     * this method is final.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(superState, flags);
    }

    public static final Parcelable.Creator<SavedState> CREATOR = new IndexedCreator(1);

    public final Parcelable superState;

    /**
     * Creates a state with no superclass state.
     */
    public SavedState() {
        superState = null;
    }

    /**
     * Creates a state on top of the superclass state.
     *
     * @param superState the state saved by the superclass; {@link #EMPTY_STATE} is stored as {@code null}
     * @throws IllegalArgumentException if {@code superState} is {@code null}
     */
    public SavedState(Parcelable superState) {
        if (superState == null) {
            throw new IllegalArgumentException("superState must not be null");
        }
        // EMPTY_STATE is stored as null, so writeToParcel writes a null parcelable and the parcel
        // constructor turns it back into EMPTY_STATE.
        this.superState = superState != EMPTY_STATE ? superState : null;
    }

    /**
     * Reads the superclass state from a parcel; a missing state becomes {@link #EMPTY_STATE}.
     */
    public SavedState(Parcel in, ClassLoader loader) {
        Parcelable superState = in.readParcelable(loader);
        // Never null after reading, so a restored state can go back through the single-argument
        // constructor.
        this.superState = superState != null ? superState : EMPTY_STATE;
    }

}
