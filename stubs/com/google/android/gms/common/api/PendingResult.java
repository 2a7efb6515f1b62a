// Stand-in for Google Play services' PendingResult: holds a result that is already computed and
// hands it to a callback later, by a post on the main looper, as the real one answers
// asynchronously.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {

    private final R result;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
