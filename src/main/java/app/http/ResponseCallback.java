/*
 * Receives the success flag, either the response body String or the exception, and the request's
 * tag.
 */
package app.http;

public interface ResponseCallback {
    public void onResult(boolean ok, Object data, Object tag);

}
