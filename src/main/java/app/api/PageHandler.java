package app.api;

import android.content.Context;

import app.util.AppUtils;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class PageHandler extends c.a.a.a.b_2.b_3 {
    @Override
    public String a() {
        return "text/html";
    }

    @Override
    public c.a.a.b_2.n.b_3 b() {
        return c.a.a.b_2.n.c_2.OK;
    }
    @Override
    public c.a.a.b_2.n c(c.a.a.a.b_2.i session, Map<String, String> urlParams, c.a.a.b_2.l fragment) {
        try {
            Context ctx = session.a(Context.class);
            String uri = fragment.getUri();
            if (uri.equals("/")) {
                uri = "/index.html";
            }
            if (uri.endsWith(".html")) {
                String header = new String(AppUtils.readAssetBytes(ctx, "header.html"));
                String footer = new String(AppUtils.readAssetBytes(ctx, "footer.html"));
                String content = new String(AppUtils.readAssetBytes(ctx, uri.substring(1)));
                return c.a.a.b_2.a(c.a.a.b_2.n.c_2.OK, c.a.a.b_2.b(uri), header + content + footer);
            } else {
                return c.a.a.b_2.a(c.a.a.b_2.n.c_2.OK, c.a.a.b_2.b(uri), new ByteArrayInputStream(AppUtils.readAssetBytes(ctx, uri.substring(1))));
            }
        } catch (Exception ex) {
            return c.a.a.b_2.a(c.a.a.b_2.n.c_2.INTERNAL_ERROR, "text/plain", ex.toString());
        }
    }

    @Override
    public String c() {
        return "";
    }

}
