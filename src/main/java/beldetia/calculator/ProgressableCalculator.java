package beldetia.calculator;

import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;

import java.util.List;

/**
 * Base of the calculators that report their progress and can be cancelled. A calculation is
 * cancelled by interrupting the thread that runs it.
 *
 * @param <T> the input type
 * @param <R> the result type
 */
public abstract class ProgressableCalculator<T, R> implements Calculator<T, R>, Licensable {

    protected String licenseEnvironment = null;
    private volatile float progress = 0f;

    /**
     * @return the product the calculator is licensed under
     */
    public abstract String getProductName();

    @Override
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed(getProductName(), licenseEnvironment);
    }

    @Override
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    /**
     * @throws LicenseException naming the product if it is not licensed
     */
    protected void checkLicense() throws LicenseException {
        LicenseHandler.getInstance().checkLicense(getProductName(), licenseEnvironment);
    }

    /**
     * Calculates the value itself, without the input checks.
     */
    protected R calcProperty(T input) {
        throw new UnsupportedOperationException(getClass().getName() + " calculates in calculate()");
    }

    protected void startCalculation() {
        progress = 0f;
    }

    protected void finishCalculation() {
        progress = 1f;
    }

    /**
     * @param p the finished part of the calculation, 0 to 1
     */
    public void sendProgress(float p) {
        progress = p;
    }

    /**
     * @return true if the running thread was interrupted
     */
    public boolean isCancelled() {
        return Thread.currentThread().isInterrupted();
    }

    /**
     * Ends a cancelled calculation; the interrupt stays set for the caller.
     */
    protected void cancelCalculation() {
        progress = 1f;
    }

    /**
     * @return the finished part of the current or last calculation, 0 to 1
     */
    public float getProgress() {
        return progress;
    }

    /**
     * Joins the error messages, one per line.
     */
    protected static String getErrorMessage(List<CalculatorError> errors) {
        StringBuilder sb = new StringBuilder();
        for (CalculatorError e : errors) {
            sb.append(e.getMessage()).append('\n');
        }
        return sb.toString();
    }
}
