// Stand-in for the platform class kd.bos.algo.CacheHint: how long a cached data set is kept.
package kd.bos.algo;

public class CacheHint {

    private long timeout;

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
