// Declaration of a content info compat internal that TaggedHolder names.
package viewcompat;

public interface ContentInfoSource {
    android.content.ClipData getClip();

    int getSource();

    int getFlags();

    android.view.ContentInfo getWrapped();
}
