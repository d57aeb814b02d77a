package com.game.idlemurpg.cdn;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeWebViewClient;

/**
 * The bridge's WebView client with the CDN cache in front: requests the asset cache can answer are
 * served from disk, everything else goes to the bridge client.
 */
public class CdnInterceptWebViewClient extends BridgeWebViewClient {

    public CdnInterceptWebViewClient(Bridge bridge) {
        super(bridge);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        WebResourceResponse cached = AssetCacheEngine.peekIntercept(request);
        return cached != null ? cached : super.shouldInterceptRequest(view, request);
    }

    /**
     * The cache key of a URL under cdnBase: the rest of the path, without query or fragment
     * ("" when it is refused, e.g. it holds ".."). Null for a URL outside the base.
     */
    public static String keyFromCdnUri(Uri uri, String cdnBase) {
        if (uri == null || cdnBase == null || cdnBase.isEmpty()) return null;
        String url = uri.toString();
        if (!url.startsWith(cdnBase)) return null;
        return CdnCacheStore.normalizeKey(url.substring(cdnBase.length()));
    }

    /** A response carrying the result's stream, its MIME type and, if the type names one, charset. */
    public static WebResourceResponse buildResponse(CdnFetcher.FetchResult res) {
        String mime = res.contentType;
        String encoding = null;
        int semi = mime.indexOf(';');
        if (semi >= 0) {
            for (String param : mime.substring(semi + 1).split(";")) {
                String p = param.trim();
                if (p.regionMatches(true, 0, "charset=", 0, 8)) encoding = p.substring(8).replace("\"", "");
            }
            mime = mime.substring(0, semi).trim();
        }
        return new WebResourceResponse(mime, encoding, res.stream);
    }
}
