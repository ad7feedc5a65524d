package beldetia.calculations.training.logp;

/**
 * Creates logP predictors.
 */
public final class LogPPredictorFactory {

    private LogPPredictorFactory() {
    }

    /**
     * @return a predictor of the logP of the major microspecies with the default weights
     */
    public static LogPPredictor createLogPPredictor() {
        return new LogPPredictorImpl();
    }
}
