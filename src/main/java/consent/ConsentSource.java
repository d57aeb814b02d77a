package consent;

/** Where a consent setting came from, with the one-character code the settings string uses. */
public enum ConsentSource {
    UNSET('0'),
    INITIALIZATION('1'),
    API('2'),
    MANIFEST('3'),
    TCF('4');

    public final char code;

    ConsentSource(char code) {
        this.code = code;
    }
}
