package beldetia.calculations.bbb;

import beldetia.marvin.calculations.ElementalAnalyserPlugin;
import beldetia.marvin.calculations.HBDAPlugin;
import beldetia.marvin.calculations.TPSAPlugin;
import beldetia.marvin.calculations.TopologyAnalyserPlugin;
import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import java.util.function.Function;

class PhysChemFunctions {

	static Function<Molecule, Integer> aromaticRings() {
		TopologyAnalyserPlugin plugin = new TopologyAnalyserPlugin();
		return molecule -> {
			try {
				// Each function holds one plugin that every call shares, so access is synchronized
				// to keep one call from overwriting another's molecule.
				synchronized (plugin) {
					plugin.setMolecule(molecule);
					plugin.run();
					return plugin.getAromaticRingCount();
				}
			}
			catch (PluginException e) {
				throw new IllegalArgumentException("Error in the number of aromatic rings calculation process.");
			}
		};
	}

	static Function<Molecule, Integer> heavyAtomCount() {
		ElementalAnalyserPlugin plugin = new ElementalAnalyserPlugin();
		return molecule -> {
			try {
				synchronized (plugin) {
					plugin.setMolecule(molecule);
					plugin.run();
					// Heavy atoms are all atoms minus hydrogens (atomic number 1).
					return plugin.getAllAtomCount() - plugin.getAtomCount(1);
				}
			}
			catch (PluginException e) {
				throw new IllegalArgumentException("Error in the heavy atom count calculation process.");
			}
		};
	}

	static Function<Molecule, Double> mwhbn() {
		HBDAPlugin plugin = new HBDAPlugin();
		return molecule -> {
			try {
				synchronized (plugin){
					plugin.setMolecule(molecule);
					plugin.run();
					int hbn = plugin.getDonorAtomCount() + plugin.getAcceptorAtomCount();
					double mw = molecule.getMass();
					// The donor and acceptor atom count divided by the square root of the
					// molecular mass.
					return Math.pow(mw, -0.5) * hbn;
				}
			}
			catch (PluginException e) {
				throw new IllegalArgumentException("Error in the MWHBN calculation process.");
			}
		};
	}

	static Function<Molecule, Double> tpsa() {
		TPSAPlugin plugin = new TPSAPlugin();
		return molecule -> {
			try {
				synchronized (plugin) {
					plugin.setMolecule(molecule);
					plugin.run();
					return plugin.getSurfaceArea();
				}
			}
			catch (PluginException e) {
				throw new IllegalArgumentException("Error in the TPSA calculation process.");
			}
		};
	}

	static Function<Molecule, Double> bbbPka() {
		pKaPlugin plugin = new pKaPlugin();
		return molecule -> {
			try {
				synchronized (plugin) {
					plugin.setMolecule(molecule);
					plugin.run();
					// Charge argument 1 asks for basic macro pKa values and -1 for acidic ones;
					// only the first value of each is used.
					double[] basicPkaValues = plugin.getMacropKaValues(1);
					// A basic pKa of at least 5 wins; otherwise an acidic pKa of at most 9 is
					// used; if neither applies the fixed value 8.81 is returned.
					if (basicPkaValues != null && basicPkaValues[0] >= 5) {
						return basicPkaValues[0];
					}
					double[] acidicPkaValues = plugin.getMacropKaValues(-1);
					if (acidicPkaValues != null && acidicPkaValues[0] <= 9) {
						return acidicPkaValues[0];
					}
					return 8.81;
				}
			}
			catch (PluginException e) {
				throw new IllegalArgumentException("Error in the BBB pKa calculation process.");
			}
		};
	}
}
