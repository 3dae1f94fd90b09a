package vng.zingme.payment.frontend.credits.utils;

/**
 * Request times of one servlet. Requests come on several threads, so both methods lock.
 */
public class Monitor {

    private long count;
    private long totalMicro;
    private long maxMicro;

    public synchronized void addMicro(long micro) {
        count++;
        totalMicro += micro;
        maxMicro = Math.max(maxMicro, micro);
    }

    public synchronized String dumpHtmlStats() {
        return "<table border=\"1\"><tr><th>requests</th><th>total (µs)</th><th>average (µs)</th><th>max (µs)</th></tr>"
                + "<tr><td>" + count + "</td><td>" + totalMicro + "</td><td>" + (count == 0 ? 0 : totalMicro / count)
                + "</td><td>" + maxMicro + "</td></tr></table>";
    }
}
