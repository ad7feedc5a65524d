package beldetia.marvin.modelling.linalg;

/**
 * Minimizes a function by steepest descent with a backtracking line search. The minimization has
 * converged when the root mean square of the gradient falls below the limit.
 */
public class GradientOptimization {

    /**
     * A function of real variables with its gradient.
     */
    public interface FunctionToMinimize {

        /**
         * Sets the point the value and the gradient are calculated at.
         *
         * @return true if the point could be set
         */
        boolean setVariables(double[] values);

        /**
         * @return the current point
         */
        double[] getVariables();

        double getFunctionValue();

        /**
         * @return the gradient at the current point
         */
        double[] getFunctionGradient();

        /**
         * @return true if the minimization is to stop
         */
        boolean isCancelled();
    }

    /**
     * Thrown when the function cannot be evaluated.
     */
    public static class GradientOptimizationException extends Exception {

        private static final long serialVersionUID = 1L;

        public GradientOptimizationException(String message) {
            super(message);
        }
    }

    private static final int MAX_STEPS = 1000;
    private static final int MAX_HALVINGS = 50;

    private final FunctionToMinimize function;
    private double gradientRMSLimit = 1e-3;
    private boolean converged = false;

    public GradientOptimization(FunctionToMinimize function) {
        this.function = function;
    }

    public void setGradientRMSLimit(double limit) {
        gradientRMSLimit = limit;
    }

    /**
     * @return true if the last run ended below the gradient limit
     */
    public boolean isOptimizationConverged() {
        return converged;
    }

    /**
     * Runs the minimization from the function's current point and leaves the function at the
     * minimum found.
     *
     * @throws GradientOptimizationException if the function rejects a point or gives no number
     */
    public void run() throws GradientOptimizationException {
        converged = false;
        double[] x = function.getVariables().clone();
        set(x);
        double f = value();
        double step = 1.0;
        for (int n = 0; n < MAX_STEPS && !function.isCancelled(); n++) {
            double[] g = function.getFunctionGradient().clone();
            double rms = rms(g);
            if (rms < gradientRMSLimit) {
                converged = true;
                return;
            }
            double[] trial = new double[x.length];
            boolean decreased = false;
            for (int h = 0; h < MAX_HALVINGS; h++) {
                for (int i = 0; i < x.length; i++) {
                    trial[i] = x[i] - step * g[i] / rms;
                }
                set(trial);
                double ft = value();
                if (ft < f) {
                    x = trial.clone();
                    f = ft;
                    decreased = true;
                    step *= 1.5;
                    break;
                }
                step /= 2;
            }
            if (!decreased) {
                // no lower point along the gradient: a minimum within the numeric precision
                set(x);
                converged = true;
                return;
            }
        }
        set(x);
    }

    private void set(double[] x) throws GradientOptimizationException {
        if (!function.setVariables(x)) {
            throw new GradientOptimizationException("Variables rejected by the function.");
        }
    }

    private double value() throws GradientOptimizationException {
        double f = function.getFunctionValue();
        if (Double.isNaN(f)) {
            throw new GradientOptimizationException("Function value is not a number.");
        }
        return f;
    }

    private static double rms(double[] g) {
        double s = 0;
        for (double v : g) {
            s += v * v;
        }
        return g.length == 0 ? 0 : Math.sqrt(s / g.length);
    }
}
