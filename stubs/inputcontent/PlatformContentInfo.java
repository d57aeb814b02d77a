// Declaration of a content info holder (API 25 and up) that DelegatingAdapter names.
package inputcontent;

import android.content.ClipDescription;
import android.net.Uri;

public class PlatformContentInfo {
    public final Uri uri;
    public final ClipDescription description;
    public final Uri linkUri;

    public PlatformContentInfo(Uri uri, ClipDescription description, Uri linkUri) {
        this.uri = uri;
        this.description = description;
        this.linkUri = linkUri;
    }
}
