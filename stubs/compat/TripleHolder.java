// Declaration of a content info holder (older releases) that DelegatingAdapter names.
package compat;

import android.content.ClipDescription;
import android.net.Uri;

public class TripleHolder {
    public final Uri uri;
    public final ClipDescription description;
    public final Uri linkUri;
    public final int kind;

    public TripleHolder(Uri uri, ClipDescription description, Uri linkUri, int kind) {
        this.uri = uri;
        this.description = description;
        this.linkUri = linkUri;
        this.kind = kind;
    }
}
