package beldetia.calculations.cnsmpo;

import beldetia.marvin.calculations.ElementalAnalyserPlugin;
import beldetia.marvin.calculations.HBDAPlugin;
import beldetia.marvin.calculations.TPSAPlugin;
import beldetia.marvin.calculations.logDPlugin;
import beldetia.marvin.calculations.logPPlugin;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.function.Function;

/**
 * The physico-chemical properties the CNS MPO score is made of, each calculated by its plugin.
 */
class PhysChemFunctions {

	/**
	 * Each function holds one plugin that every call shares, so access is synchronized to keep one
	 * call from overwriting another's molecule.
	 */
	private interface PluginCall<P, R> {
		R apply(P plugin, Molecule molecule) throws PluginException;
	}

	private static <P, R> Function<Molecule, R> of(P plugin, PluginCall<P, R> call, String name) {
		return molecule -> {
			try {
				synchronized (plugin) {
					return call.apply(plugin, molecule);
				}
			} catch (PluginException e) {
				throw new IllegalArgumentException("Error in the " + name + " calculation process.");
			}
		};
	}

	static Function<Molecule, Double> logP() {
		return of(new logPPlugin(), (plugin, molecule) -> {
			plugin.setMolecule(molecule);
			plugin.run();
			return plugin.getlogPTrue();
		}, "logP");
	}

	static Function<Molecule, Double> logD(double pH) {
		return of(new logDPlugin(), (plugin, molecule) -> {
			plugin.setpH(pH);
			plugin.setMolecule(molecule);
			plugin.run();
			return plugin.getlogD();
		}, "logD");
	}

	static Function<Molecule, Double> molecularWeight() {
		return of(new ElementalAnalyserPlugin(), (plugin, molecule) -> {
			plugin.setMolecule(molecule);
			plugin.run();
			return plugin.getMass();
		}, "molecular weight");
	}

	static Function<Molecule, Double> tpsa() {
		return of(new TPSAPlugin(), (plugin, molecule) -> {
			plugin.setMolecule(molecule);
			plugin.run();
			return plugin.getSurfaceArea();
		}, "TPSA");
	}

	static Function<Molecule, Integer> hbd() {
		return of(new HBDAPlugin(), (plugin, molecule) -> {
			plugin.setMolecule(molecule);
			plugin.run();
			return plugin.getDonorAtomCount();
		}, "hydrogen bond donor count");
	}

	/**
	 * A molecule without a basic pKa gets 0, the value of the least basic molecules.
	 */
	static Function<Molecule, Double> mostBasicPka() {
		return of(new pKaPlugin(), (plugin, molecule) -> {
			plugin.setMolecule(molecule);
			plugin.run();
			double[] basic = plugin.getMacropKaValues(1);
			return basic == null ? 0.0 : basic[0];
		}, "most basic pKa");
	}
}
