/*
 * Declares the logP prediction contract on top of the generic Predictor for molecules with SVD
 * training results. It has setters for the method, pH, ion concentrations, method weights and
 * zwitterion handling, plus atomic-increment, structural-increment and error-bearing predictions.
 */
package beldetia.calculations.training.logp;

import beldetia.calculations.training.Predictor;
import beldetia.calculations.training.SVDTrainingResult;
import beldetia.calculator.Parameter;
import beldetia.struc.Molecule;

public interface LogPPredictor extends
        Predictor<Molecule, SVDTrainingResult> {

	public static enum MethodType {

		/**
		 * Only IONIC and TRUE carry a Parameter name; NEUTRAL, AMPHOTER and NONE have none.
		 */
		@Parameter(name = "logPMicro")
		IONIC, NEUTRAL, @Parameter(name = "logPTrue")
		TRUE, AMPHOTER, NONE;
	};

	public static enum TrainingType {

		/**
		 * Each training-source constant carries its own Parameter name.
		 */
		@Parameter(name = "vg")
		VG, @Parameter(name = "klop")
		KLOPMAN, @Parameter(name = "phys")
		PHYSPROP, @Parameter(name = "user")
		USER, @Parameter(name = "weighted")
		WEIGHTED;
	}

	public void setWeightOfMethods(double kl, double vg, double phys,
			double user);

	public void setCloridIonConcentration(double anion);

	public void setNaKIonConcentration(double kation);

	public void setLogPMethod(LogPPredictor.MethodType mtype);

	public double[] predictAtomicIncrements(Molecule mol);

	public double[] predictStructuralIncrement(Molecule... mol);

	public void setPH(double pH);

	public void setOnlyZwitterIonsConvertToMajorForm(boolean onlyZwitterIons);

	public double[] predictWithError(Molecule data);

}
