// Stand-in for the OkGo HTTP library (com.lzy.okgo), which no registry serves: the members the app
// calls, handed on to OkHttp3.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    /** -1 when the length is unknown. */
    public long totalSize = -1;
    public float fraction;

    public void update(long current, long total) {
        currentSize = current;
        totalSize = total;
        fraction = total > 0 ? (float) current / total : 0;
    }
}
