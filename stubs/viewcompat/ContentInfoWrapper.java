// Declaration of a content info compat internal that TaggedHolder names.
package viewcompat;

public class ContentInfoWrapper {
    public final ContentInfoSource source;

    public ContentInfoWrapper(ContentInfoSource source) {
        this.source = source;
    }
}
