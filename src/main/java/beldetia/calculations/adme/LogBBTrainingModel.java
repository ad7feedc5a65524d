package beldetia.calculations.adme;

import beldetia.calculations.training.TrainingModel;
import beldetia.marvin.calculations.HBDAPlugin;
import beldetia.marvin.calculations.TPSAPlugin;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * Implements the {@link TrainingModel} interface for LogBBCalculator.
 */
public class LogBBTrainingModel implements TrainingModel<Molecule> {

	private static final int DESC_COUNT = 3;

	/**
	 * The plugins are instance fields reused on every call, so one model must not be used by
	 * several threads at once.
	 */
	private final logPPlugin logPPlugin = new logPPlugin();

	private final TPSAPlugin tpsaPlugin = new TPSAPlugin();

	private final HBDAPlugin hbdaPlugin = new HBDAPlugin();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double[] getDescriptors(Molecule mol, boolean forceData) {
		// Descriptor order is logP, TPSA, acceptor atom count, and must match the coefficients in
		// LogBBCalculator.
		double[] desc = new double[DESC_COUNT];
		try {

			logPPlugin.setMolecule(mol);
			logPPlugin.run();

			tpsaPlugin.setMolecule(mol);
			tpsaPlugin.run();

			hbdaPlugin.setMolecule(mol);
			hbdaPlugin.run();
			
			desc[0] = logPPlugin.getlogPTrue();
			desc[1] = tpsaPlugin.getSurfaceArea();
			desc[2] = hbdaPlugin.getAcceptorAtomCount();
			
            return desc;
		} catch (PluginException e) {
			if (forceData) {
				return desc;
			} else {
				return new double[0];
			}
		}
	}
}
