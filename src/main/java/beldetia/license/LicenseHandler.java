package beldetia.license;

import java.util.List;

/**
 * Checks the licences of products. A product is licensed if it is free, if it is used inside
 * another feature under a free or internal-use licence environment, or if a valid licence of it is
 * installed. The project holds no licence, so every other product is refused.
 */
public final class LicenseHandler {

    /**
     * The product name of the features that are free to use.
     */
    private static final String FREE_PRODUCT = "Free Plugin";

    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private volatile String companyName;
    private volatile String softwareName;

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Sets the software that runs the licensed features.
     *
     * @param companyName the maker of the software
     * @param softwareName the name of the software
     */
    public void setSoftwareInformation(String companyName, String softwareName) {
        this.companyName = companyName;
        this.softwareName = softwareName;
    }

    /**
     * @return true if {@link #setSoftwareInformation(String, String)} was called
     */
    public boolean isSoftwareInformationSet() {
        return companyName != null && softwareName != null;
    }

    /**
     * @param product the name of the product
     * @return true if the product is licensed
     */
    public boolean isLicensed(String product) {
        return isLicensed(product, null);
    }

    /**
     * @param product the name of the product
     * @param environment the licence environment, may be null or empty
     * @return true if the product is licensed in the environment
     */
    public boolean isLicensed(String product, String environment) {
        return FREE_PRODUCT.equals(product)
                || isFreeEnvironment(environment)
                || getTechnicalLicenses(product).stream().anyMatch(License::isValid);
    }

    /**
     * @param product the name of the product
     * @throws LicenseException naming the product if it is not licensed
     */
    public void checkLicense(String product) throws LicenseException {
        checkLicense(product, null);
    }

    /**
     * @param product the name of the product
     * @param environment the licence environment, may be null or empty
     * @throws LicenseException naming the product if it is not licensed in the environment
     */
    public void checkLicense(String product, String environment) throws LicenseException {
        if (!isLicensed(product, environment)) {
            throw new LicenseException("No valid license found for " + product + ".", product);
        }
    }

    /**
     * @param product the name of the product
     * @return the installed licences of the product
     */
    public List<License> getTechnicalLicenses(String product) {
        return LicenseProvider.getAvailableLicenses(product);
    }

    /**
     * A feature used inside another one is given a free or internal-use environment by its caller,
     * e.g. {@code "FreeMarkushEnumerationForInternalUseLicenseEnvironment"}.
     */
    private static boolean isFreeEnvironment(String environment) {
        return environment != null && (environment.contains("Free") || environment.contains("Internal"));
    }
}
