/*
 * Builds LogPTrainer instances through a chain of overloads, each filling in one default and
 * delegating to the next. The defaults are SVD fitting, a FullMatrix of 300 and a thread count
 * equal to the available processors. The last overload creates the user models and wires up the
 * progress listener.
 */
package beldetia.calculations.training.logp;

import beldetia.calculations.training.DescriptorMatrix;
import beldetia.calculations.training.FittingAlgorithm;
import beldetia.calculations.training.FullMatrix;
import beldetia.calculations.training.SVDFitting;
import beldetia.calculations.training.SVDTrainingResult;

import java.beans.PropertyChangeListener;

public class LogPTrainerFactory {

	public static LogPTrainer createLogPTrainer() {
		return createLogPTrainer((PropertyChangeListener) null);
	}

	public static LogPTrainer createLogPTrainer(final PropertyChangeListener progressListener) {
		return createLogPTrainer(new SVDFitting(), progressListener);
	}

	public static LogPTrainer createLogPTrainer(final FittingAlgorithm<SVDTrainingResult> algorithm,
			final PropertyChangeListener progressListener) {
		return createLogPTrainer(algorithm, new FullMatrix(300), progressListener);
	}

	public static LogPTrainer createLogPTrainer(final FittingAlgorithm<SVDTrainingResult> algorithm,
			final DescriptorMatrix descriptorProvider, final PropertyChangeListener progressListener) {
		return createLogPTrainer(algorithm, descriptorProvider, progressListener, Runtime.getRuntime()
				.availableProcessors());
	}

	public static LogPTrainer createLogPTrainer(final FittingAlgorithm<SVDTrainingResult> algorithm,
			final DescriptorMatrix descriptorProvider, final PropertyChangeListener progressListener, final int nthread) {
		// Creates one LogPUserModel per thread and at least one: an nthread of 0 or below still
		// yields a single model, while 4 yields four.
		final LogPUserModel[] umodels = new LogPUserModel[Math.max(nthread, 1)];
		for (int i = 0; i < umodels.length; i++) {
			umodels[i] = new LogPUserModel();
		}
		final LogPTrainer trainer = new LogPTrainer(algorithm, descriptorProvider, umodels);
		// A null listener is allowed; only a non-null one is registered, and only for the Progress
		// property.
		if (progressListener != null) {
			trainer.addPropertyChangeListener("Progress", progressListener);
		}
		return trainer;
	}

}
