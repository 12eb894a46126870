/*
 * Stand-in for the analytics service's task that sets the session timeout on a measurement object.
 */
package c.c.b.b.f.e;

public class o implements Runnable {
    private final h measurement;
    private final long timeoutMs;

    public o(h measurement, long timeoutMs) {
        this.measurement = measurement;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public void run() {
        measurement.sessionTimeoutMs = timeoutMs;
    }
}
