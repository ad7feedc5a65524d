package beldetia.license;

/**
 * A thread running work that uses licensed features: its {@link Runnable}, or its own
 * {@link #run()} when subclassed.
 */
public class LicenseThread extends Thread {

    public LicenseThread() {
        super();
    }

    public LicenseThread(Runnable target) {
        super(target);
    }
}
