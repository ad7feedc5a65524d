package beldetia.license;

/**
 * Settings of the licence manager.
 */
public final class LicenseManagerProperties {

    private static final LicenseManagerProperties INSTANCE = new LicenseManagerProperties();

    private LicenseManagerProperties() {
    }

    public static LicenseManagerProperties getInstance() {
        return INSTANCE;
    }

    /**
     * @return the licence key set up on this machine, or null if there is none; no key is ever
     * set up, since licences cannot be installed
     */
    public String getLicenseKey() {
        return null;
    }
}
