/*
 * Drains HttpRequest's shared queue on one background thread, calling each request's run()
 * directly so they execute in order, then clears queueRunning.
 */
package app.http;

class RequestQueueThread extends Thread {

    final HttpRequest owner;

    RequestQueueThread(HttpRequest owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (HttpRequest.queue.size() > 0) {
            try {
                HttpRequest r = HttpRequest.queue.remove(0);
                r.run();
            } catch (Exception ex) {}
        }
        HttpRequest.queueRunning = false;
    }
}
