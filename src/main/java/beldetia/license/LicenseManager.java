package beldetia.license;

/**
 * Static access to the licence checks of {@link LicenseHandler}.
 */
public final class LicenseManager {

    private LicenseManager() {
    }

    /**
     * @param product the name of the product
     * @return true if the product is licensed
     */
    public static boolean isLicensed(String product) {
        return LicenseHandler.getInstance().isLicensed(product);
    }
}
