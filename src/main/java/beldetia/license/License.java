package beldetia.license;

import java.time.LocalDate;

/**
 * An installed licence of a product.
 */
public class License {

    /**
     * Days before the expiration date from which a licence is about to expire.
     */
    private static final int EXPIRY_WARNING_DAYS = 30;

    private final String product;
    private final String licensee;
    private final String licenseTerm;
    private final LocalDate expirationDate;

    License(String product, String licensee, String licenseTerm, LocalDate expirationDate) {
        this.product = product;
        this.licensee = licensee;
        this.licenseTerm = licenseTerm;
        this.expirationDate = expirationDate;
    }

    String getProduct() {
        return product;
    }

    public String getLicensee() {
        return licensee;
    }

    /**
     * @return the term of the licence, e.g. "Annual", "Perpetual", "Academic" or "Evaluation"
     */
    public String getLicenseTerm() {
        return licenseTerm;
    }

    public LocalDate getExpirationDate() {
        return expirationDate;
    }

    /**
     * @return true if the licence has not expired yet
     */
    public boolean isValid() {
        return !LocalDate.now().isAfter(expirationDate);
    }

    /**
     * @return true if the licence is valid but expires within {@value #EXPIRY_WARNING_DAYS} days
     */
    public boolean isAboutToExpire() {
        return isValid() && LocalDate.now().plusDays(EXPIRY_WARNING_DAYS).isAfter(expirationDate);
    }
}
