package beldetia.license;

/**
 * Thrown when a feature is used without a valid licence.
 */
public class LicenseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String product;

    /**
     * @param message the message; no product is named
     */
    public LicenseException(String message) {
        this(message, null);
    }

    LicenseException(String message, String product) {
        super(message);
        this.product = product;
    }

    /**
     * @return the product whose licence is missing, or null if it is not known
     */
    public String getProduct() {
        return product;
    }
}
