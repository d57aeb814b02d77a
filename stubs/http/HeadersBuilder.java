// Declaration of a HTTP headers builder that DelegatingAdapter names.
package http;

import java.util.ArrayList;

public class HeadersBuilder {
    public final ArrayList<String> namesAndValues = new ArrayList<>();
}
