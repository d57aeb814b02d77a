// Declaration of a content info compat internal that TaggedHolder names.
package viewcompat;

public interface ContentBuilder {
    ContentInfoWrapper build();

    void setLinkUri(android.net.Uri uri);

    void setFlags(int flags);

    void setExtras(android.os.Bundle extras);
}
