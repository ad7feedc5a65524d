/*
 * Spreads logP prediction over several LogPPredictor instances held by ParallelPredictor. Every
 * setter is forwarded to each instance so they stay configured alike. Atomic increments and error
 * predictions go to the first instance only, and structural increments are computed in batches
 * with one thread per instance.
 */
package beldetia.calculations.training.logp;

import beldetia.calculations.training.ParallelPredictor;
import beldetia.calculations.training.SVDTrainingResult;
import beldetia.struc.Molecule;

public class ParallelLogPPredictor extends ParallelPredictor<Molecule, SVDTrainingResult> implements LogPPredictor {

    public ParallelLogPPredictor(final MethodType method, final int threads) {
        this(createPredictors(method, threads));
    }

    public ParallelLogPPredictor(final LogPPredictor[] predictors) {
        super(predictors);
    }

    @Override
    public void setPH(double pH) {
        for (int i = 0; i < predictors.size(); ++i) {
            ((LogPPredictor) predictors.get(i)).setPH(pH);
        }
    }

    @Override
    public void setWeightOfMethods(double wVG, double wKLOP, double wPHYS, double wUSER) {
        for (int i = 0; i < predictors.size(); ++i) {
            ((LogPPredictor) predictors.get(i)).setWeightOfMethods(wVG, wKLOP, wPHYS, wUSER);
        }
    }

    @Override
    public void setCloridIonConcentration(double anion) {
        for (int i = 0; i < predictors.size(); ++i) {
            ((LogPPredictor) predictors.get(i)).setCloridIonConcentration(anion);
        }
    }

    @Override
    public void setNaKIonConcentration(double kation) {
        for (int i = 0; i < predictors.size(); ++i) {
            ((LogPPredictor) predictors.get(i)).setNaKIonConcentration(kation);
        }
    }

    @Override
    public void setLogPMethod(MethodType mtype) {
        for (int i = 0; i < predictors.size(); ++i) {
            ((LogPPredictor) predictors.get(i)).setLogPMethod(mtype);
        }
    }

    /**
     * Creates one LogPPredictorImpl per thread, all with the same method; a negative count fails
     * with NegativeArraySizeException.
     */
    private static LogPPredictor[] createPredictors(final MethodType type, final int threads) {
        final LogPPredictor[] predictors = new LogPPredictor[threads];
        for (int i = 0; i < predictors.length; ++i) {
            predictors[i] = new LogPPredictorImpl(type);
        }
        return predictors;
    }

    @Override
    public double[] predictAtomicIncrements(Molecule item) {
        // Uses only the first predictor, so at least one must exist.
        return ((LogPPredictor) predictors.get(0)).predictAtomicIncrements(item);
    }

    @Override
    public double[] predictStructuralIncrement(Molecule... molecules) {
        // Works in rounds of up to predictors.size() molecules. For example, 3 predictors and 7
        // molecules give rounds of 3, 3 and 1, and each round is started and fully joined before
        // the next begins.
        final double[] result = new double[molecules.length];
        int count = 0;
        while (count < result.length) {
            final int threadCount = Math.min(predictors.size(), result.length - count);
            final Thread[] threads = new Thread[threadCount];
            final Throwable[] errors = new Throwable[threadCount];
            for (int i = 0; i < threads.length; ++i) {
                // Thread i always uses predictor i, and each molecule's result goes to its own
                // index in result, so no two threads running in the same round share a predictor
                // or an output slot.
                final int innerIndex = i;
                final int outerIndex = count;
                threads[i] = new Thread(() -> {
                    try {
                        // The cast requires LogPPredictorImpl instances; any other LogPPredictor
                        // makes this throw ClassCastException inside the thread, which is then
                        // rethrown below.
                        result[outerIndex] = ((LogPPredictorImpl) predictors.get(innerIndex))
                            .predictStructuralIncrement(molecules[outerIndex])[0];
                    } catch (RuntimeException | Error e) {
                        errors[innerIndex] = e;
                    }
                });
                threads[i].start();
                ++count;
            }
            for (int i = 0; i < threads.length; ++i) {
                try {
                    threads[i].join();
                } catch (InterruptedException ie) {
                }
            }
            // After a round, the error of the lowest-numbered failing thread is rethrown, and any
            // remaining rounds are not computed.
            for (int i = 0; i < errors.length; ++i) {
                if (errors[i] instanceof Error) {
                    throw (Error) errors[i];
                }
                if (errors[i] != null) {
                    throw (RuntimeException) errors[i];
                }
            }
        }
        return result;
    }

    @Override
    public void setOnlyZwitterIonsConvertToMajorForm(boolean onlyZwitterIons) {
        for (int i = 0; i < predictors.size(); ++i) {
            if (predictors.get(i) instanceof LogPPredictor) {
                ((LogPPredictor) predictors.get(i)).setOnlyZwitterIonsConvertToMajorForm(onlyZwitterIons);
            }
        }
    }

    @Override
    public double[] predictWithError(Molecule item) {
        // Like atomic increments, predictions with error come from the first predictor alone.
        return ((LogPPredictor) predictors.get(0)).predictWithError(item);
    }

}
