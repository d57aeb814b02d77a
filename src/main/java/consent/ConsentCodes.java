package consent;

/** Looks up saved consent codes. */
public final class ConsentCodes {
    private ConsentCodes() {
    }

    /** The state saved under the code; an unknown code gives UNINITIALIZED. */
    public static ConsentState fromCode(char code) {
        for (ConsentState state : ConsentState.values()) {
            if (state.code == code) {
                return state;
            }
        }
        return ConsentState.UNINITIALIZED;
    }
}
