package im.getsocial.sdk.analytics;

/**
 * Measures one interval between start() and stop(), telling a listener of both.
 */
public class IntervalEvent {
    public interface OnIntervalEventListener {
        void onIntervalEventStarted();

        void onIntervalEventStopped();
    }

    /**
     * Set by Analytics on pause: whether the interval was running and should start again on
     * resume.
     */
    boolean shouldRestart;

    private long startTime = -1;
    private long stopTime = -1;
    private OnIntervalEventListener listener;

    public void setOnIntervalEventListener(OnIntervalEventListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        if (startTime < 0) {
            startTime = System.currentTimeMillis();
            stopTime = -1;
            if (listener != null) {
                listener.onIntervalEventStarted();
            }
        }
    }

    /**
     * Ends a running interval; false when none was running.
     */
    public synchronized boolean stop() {
        if (startTime < 0 || stopTime >= 0) {
            return false;
        }
        stopTime = System.currentTimeMillis();
        if (listener != null) {
            listener.onIntervalEventStopped();
        }
        return true;
    }

    public synchronized void reset() {
        startTime = -1;
        stopTime = -1;
    }

    /**
     * Milliseconds from start to stop, or -1 before the interval has ended.
     */
    public synchronized long getInterval() {
        return startTime < 0 || stopTime < 0 ? -1 : stopTime - startTime;
    }
}
