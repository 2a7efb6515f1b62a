package app.backup;

/**
 * Lets the report screen settle after its view is made, then clears viewCreated, so that from then
 * on focusing a date field opens the date picker.
 */
class ReportPrefetcher extends Thread {

    static final long SETTLE_MILLIS = 500;

    private final ReportFragment fragment;

    ReportPrefetcher(ReportFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(SETTLE_MILLIS);
        } catch (InterruptedException ignored) {
        }
        fragment.viewCreated = false;
    }
}
