package beldetia.license;

/**
 * A feature guarded by a licence check.
 */
public interface Licensable {

    /**
     * @return true if the feature is licensed in its current licence environment
     */
    boolean isLicensed();

    /**
     * Sets the licence environment the feature is checked in, e.g. the environment of the feature
     * that uses it inside itself.
     *
     * @param env the name of the environment
     */
    void setLicenseEnvironment(String env);
}
