/*
 * Serves bundled asset files over HTTP by mapping the request path to an asset name. HTML pages
 * are wrapped between shared header and footer assets, and any other file is streamed back
 * unchanged. The Context used to read assets comes from the route's init parameter, and any
 * failure becomes a plain-text 500 response.
 */
package app.api;

import android.content.Context;

import app.util.AppUtils;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.router.RouterNanoHTTPD;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class PageHandler extends RouterNanoHTTPD.DefaultHandler {
    @Override
    public String getMimeType() {
        return "text/html";
    }

    @Override
    public NanoHTTPD.Response.IStatus getStatus() {
        return NanoHTTPD.Response.Status.OK;
    }
    @Override
    public NanoHTTPD.Response get(RouterNanoHTTPD.UriResource uriResource, Map<String, String> urlParams, NanoHTTPD.IHTTPSession request) {
        try {
            // Every asset read below goes through this Context, which is taken from the route's
            // init parameters.
            Context ctx = uriResource.initParameter(Context.class);
            String uri = request.getUri();
            if (uri.equals("/")) {
                uri = "/index.html";
            }
            // Only .html pages are assembled. For example, /about.html is served as header.html +
            // about.html + footer.html, each decoded with the platform default charset.
            if (uri.endsWith(".html")) {
                String header = new String(AppUtils.readAssetBytes(ctx, "header.html"));
                String footer = new String(AppUtils.readAssetBytes(ctx, "footer.html"));
                // substring(1) drops the leading slash, so /index.html becomes the asset name
                // index.html.
                String content = new String(AppUtils.readAssetBytes(ctx, uri.substring(1)));
                return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.getMimeTypeForFile(uri), header + content + footer);
            } else {
                // Non-HTML files such as images or scripts are passed through as raw bytes, and
                // their MIME type is guessed from the file extension.
                return NanoHTTPD.newChunkedResponse(NanoHTTPD.Response.Status.OK, NanoHTTPD.getMimeTypeForFile(uri), new ByteArrayInputStream(AppUtils.readAssetBytes(ctx, uri.substring(1))));
            }
        } catch (Exception ex) {
            // A missing asset or read error ends here, and the exception text is returned with
            // status 500.
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR, "text/plain", ex.toString());
        }
    }

    @Override
    public String getText() {
        return "";
    }

}
