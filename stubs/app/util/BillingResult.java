// Stand-in for the in-app billing result: a response code, 0 being success.
package app.util;

public class BillingResult {

    private static final int OK = 0;

    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isSuccess() {
        return responseCode == OK;
    }
}
