/*
 * Runs one HTTP GET or POST with collected parameters and passes the response body, or the thrown
 * exception, to a ResponseCallback. Every instance shares one static client, built on the first
 * construction; its https scheme trusts a key store holding only the embedded PEM certificate. A
 * request can run on its own thread through start(). It can also be enqueued: enqueue adds it to
 * the static queue and, if no drain thread is active, starts a RequestQueueThread that runs queued
 * requests one after another. Set the method and parameters before the request runs, because run
 * reads them once.
 */
package app.http;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest extends Thread {

    /**
     * Parsed only when the shared client is first built, so a later change through
     * setCertificatePem does not affect an existing client.
     */
    private static String certificatePem = "-----BEGIN CERTIFICATE-----\n" +
            "MIIEJTCCAw2gAwIBAgIJAOQrA6jwYjhqMA0GCSqGSIb3DQEBCwUAMIGoMQswCQYD\n" +
            "VQQGEwJJRDESMBAGA1UECAwJRWFzdCBKYXZhMRIwEAYDVQQHDAlTaXR1Ym9uZG8x\n" +
            "HzAdBgNVBAoMFlNvbHVzaSBEaWdpdGFsIFByYXRhbWExFDASBgNVBAsMC0RldmVs\n" +
            "b3BtZW50MRYwFAYDVQQDDA1zZHBtb2JpbGUubmV0MSIwIAYJKoZIhvcNAQkBFhNh\n" +
            "ZG1pbkBzZHBtb2JpbGUubmV0MB4XDTE3MDMwNTAxMjUyNFoXDTE4MDMwNTAxMjUy\n" +
            "NFowgagxCzAJBgNVBAYTAklEMRIwEAYDVQQIDAlFYXN0IEphdmExEjAQBgNVBAcM\n" +
            "CVNpdHVib25kbzEfMB0GA1UECgwWU29sdXNpIERpZ2l0YWwgUHJhdGFtYTEUMBIG\n" +
            "A1UECwwLRGV2ZWxvcG1lbnQxFjAUBgNVBAMMDXNkcG1vYmlsZS5uZXQxIjAgBgkq\n" +
            "hkiG9w0BCQEWE2FkbWluQHNkcG1vYmlsZS5uZXQwggEiMA0GCSqGSIb3DQEBAQUA\n" +
            "A4IBDwAwggEKAoIBAQDWu++g1z1M3EUXReYNVP702jEB4pxUozsb8bCa8f3K5j+8\n" +
            "DhCVL6HAWA5U1NvdpZcugI5hr80wC+8esB3iRW1Za27K/vsI8Rio61rrBpe1J8qe\n" +
            "wzU2bPokoBHbCN1wKPQXVbeXOmb3hqoLpDkU5mFraiM1AhIADP7470XLHixOcGfr\n" +
            "CGqqM1VvNbbVXGDpp4nJb0lAbqryRykah708IQelzzoaBPUmF1k+Et6S/m5yRyAT\n" +
            "pTwEJytEoDts5oPw3CEkveWTIBwDr2q7SEbThi5x7OONHuHIRQrPKGyDuMATWHbo\n" +
            "vjhOsXYY440/qH+fxVPFeZypIgGK2Glmd1YtpaNhAgMBAAGjUDBOMB0GA1UdDgQW\n" +
            "BBSb78sKp8JhzNNwAMdDtSkG0l0xRTAfBgNVHSMEGDAWgBSb78sKp8JhzNNwAMdD\n" +
            "tSkG0l0xRTAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBCwUAA4IBAQBO1ly1WGS+\n" +
            "r5dTUDTrwBGGjx4mDb7qoLOBeC8lfBdFl3Xetp1oRLhTXJArPdzyJOsuMW6Tdc/J\n" +
            "Ga3qCJShXj3zoHk8UVEYB8AcDdO1B7LAZSeFeBSIfaUaIov7UZJtLzJqK1SVyVPn\n" +
            "MgyLsa0dUUclWqZ8BSJW7Tq8Fe8hXvfaKZMJ5QUBQTc3+ihITMQLkn/sx4XefCi5\n" +
            "8Ofc5Mmazk0sKbvh3+AjhaZ6MzIGbhkDqvv7z1ZqmUSqR6JXzVoqvWjd29MWJfDf\n" +
            "uCAtaJF4ow4Jk8ypWuQylgHlJ75k6AqdxKDl0TlLFmhrm/gWMvgNXkke4mwoHwRq\n" +
            "mxE+5QvyqXJE\n" +
            "-----END CERTIFICATE-----";

    /**
     * Requests waiting for the drain thread, taken from the front. Vector's methods are
     * synchronized, so enqueue and the drain thread change it one call at a time.
     */
    static Vector<HttpRequest> queue = new Vector<HttpRequest>();
    /**
     * Set by enqueue when it starts a drain thread, and cleared by RequestQueueThread once the
     * queue is empty.
     */
    static boolean queueRunning = false;
    /**
     * Shared by all requests and created lazily by the first constructor call.
     */
    private static DefaultHttpClient httpClient;


    private ResponseCallback callback;
    private Object tag;
    private String url;
    /**
     * The value 1 selects POST; any other value, including the default 0, selects GET.
     */
    private int method;
    /**
     * Kept in fields rather than locals so the failure path in run can abort whichever request was
     * built.
     */
    private HttpPost postRequest;
    private HttpGet getRequest;
    /**
     * When true, a POST sends the parameters as a JSON object instead of a form body.
     */
    private boolean jsonBody;
    /**
     * When true, run still performs the request but skips the callback.
     */
    private boolean cancelled;

    /**
     * Pairs in the order addParam received them, with repeated keys kept.
     */
    List<NameValuePair> params;

    public HttpRequest(String url, Object tag, ResponseCallback callback) {
        // The client is built once. If this check passes, a request constructed later reuses the
        // earlier client and its certificate.
        if (httpClient == null) {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                ByteArrayInputStream bais = new ByteArrayInputStream(certificatePem.getBytes());
                final Certificate ca = cf.generateCertificate(bais);
                bais.close();

                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null initializes an empty store; setCertificateEntry would throw on
                // an unloaded store.
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);

                SSLSocketFactory socketFactory = new PinnedSSLSocketFactory(keyStore);
                socketFactory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

                HttpParams httpParams = new BasicHttpParams();
                HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
                SchemeRegistry schemeRegistry = new SchemeRegistry();
                // Plain http goes to port 80, and https on port 443 uses the socket factory that
                // trusts only the key store.
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", socketFactory, 443));
                // The thread-safe manager lets requests running on separate threads share this one
                // client.
                ClientConnectionManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

                httpClient = new DefaultHttpClient(manager, httpParams);
            } catch (Exception ex) {
                // Any failure above falls back to a client with default schemes. Because it is
                // stored, the pinned setup is not tried again.
                httpClient = new DefaultHttpClient();
            }
        }
        this.url = url;
        this.tag = tag;
        this.callback = callback;
        this.params = new ArrayList<>();
        this.cancelled = false;
        this.method = 0;
    }

    /**
     * Every pair is cast to BasicNameValuePair, which is what addParam creates. Repeated keys
     * overwrite: adding a=1 then a=2 gives {"a":"2"}, while form or query encoding keeps both.
     */
    private static JSONObject toJson(List<NameValuePair> arr) throws JSONException {
        Iterator<NameValuePair> i = arr.iterator();
        JSONObject out = new JSONObject();
        while (i.hasNext()) {
            BasicNameValuePair b = (BasicNameValuePair) i.next();
            out.put(b.getName(), b.getValue());
        }
        return out;
    }

    /**
     * Takes effect only before the first HttpRequest is constructed.
     */
    public static void setCertificatePem(String cert) {
        certificatePem = cert;
    }

    public void setMethod(int m) {
        this.method = m;
    }

    /**
     * Adds a request parameter; ignored when the key is empty or the value is null.
     * @param key parameter name
     * @param value parameter value
     */
    public void addParam(String key, String value) {
        if (key != null && key.length() > 0 && value != null) {
            params.add(new BasicNameValuePair(key, value));
        }
    }


    /**
     * Requests run one at a time on the drain thread, in the order they were enqueued.
     */
    public void enqueue() {
        queue.add(this);
        if (!queueRunning) {
            queueRunning = true;
            new RequestQueueThread(this).start();
        }
    }

    @Override
    public void run() {
        Object result = null;
        boolean success = true;
        try {
            if (method == 1) {
                postRequest = new HttpPost(this.url);
                // String concatenation turns an unset http.agent property into the text "null".
                postRequest.setHeader("User-Agent", "" + System.getProperties().getProperty("http.agent"));
                // Advertising gzip is paired with the Content-Encoding check below, which unwraps
                // compressed bodies.
                postRequest.addHeader("Accept-Encoding", "gzip");
                if (jsonBody) {
                    postRequest.setHeader("Content-type", "application/json");
                    JSONObject json = toJson(this.params);
                    postRequest.setEntity(new StringEntity(json.toString()));
                } else {
                    // Form encoding uses UTF-8, so params a=1 and q="x y" produce the body
                    // a=1&q=x+y.
                    postRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
                }
                HttpResponse response = httpClient.execute(postRequest);
                InputStream in = response.getEntity().getContent();
                Header c = response.getFirstHeader("Content-Encoding");
                // The body is decompressed only when the server marks it as gzip; otherwise it is
                // read as is.
                if (c != null && c.getValue().equalsIgnoreCase("gzip")) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Reads 64 KiB chunks until read returns -1, collecting the whole body in memory.
                byte[] buffer = new byte[65536];
                int b = 0;
                while (b != -1) {
                    b = in.read(buffer);
                    if (b != -1) {
                        out.write(buffer, 0, b);
                    }
                }
                in.close();
                // Decodes the bytes with the platform default charset.
                result = new String(out.toByteArray());
            } else {
                if (params.size() > 0) {
                    // Example: params a=1 and q="x y" make the URL url?a=1&q=x+y. With no params
                    // the URL is used unchanged.
                    String s = URLEncodedUtils.format(params, "utf-8");
                    getRequest = new HttpGet(this.url + "?" + s);
                } else {
                    getRequest = new HttpGet(this.url);
                }
                getRequest.setHeader("User-Agent", "" + System.getProperties().getProperty("http.agent"));
                getRequest.addHeader("Accept-Encoding", "gzip");
                HttpResponse response = httpClient.execute(getRequest);
                InputStream in = response.getEntity().getContent();
                Header c = response.getFirstHeader("Content-Encoding");
                if (c != null && c.getValue().equalsIgnoreCase("gzip")) {
                    in = new GZIPInputStream(in);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[65536];
                int b = 0;
                while (b != -1) {
                    b = in.read(buffer);
                    if (b != -1) {
                        out.write(buffer, 0, b);
                    }
                }
                in.close();
                result = new String(out.toByteArray());
            }
        } catch (Exception ex) {
            // Aborting releases the pooled connection that a failed read still holds.
            if (postRequest != null) postRequest.abort();
            if (getRequest != null) getRequest.abort();
            // On failure the exception itself becomes the callback data, with success set to
            // false.
            result = ex;
            success = false;
        }
        // The callback runs on whichever thread executed run (the drain thread or this request's
        // own thread), and only if the request was not cancelled.
        if (callback != null && !cancelled) callback.onResult(success, result, this.tag);
    }

    @Override
    public void start() {
        super.start();
    }


}
