/*
 * Normalizes a molecule before logP training. If a positive pH is set, the molecule is replaced by
 * its major microspecies from the Ionizer; it is kept as is when only zwitterions are to be
 * converted and it is not one. Otherwise it is cloned. Then charge-separated sulfur groups are
 * rewritten in neutral form on the Kekulé structure.
 */
package beldetia.calculations.training.logp;

import beldetia.calculations.pka.Ionizer;
import beldetia.calculations.training.Preprocessor;
import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class LogPTrainingPreProcessor implements Preprocessor<Molecule> {

	/**
	 * Any value of zero or below, including the default -1, makes preprocess skip the microspecies
	 * step.
	 */
	private double pH = -1;
	private boolean convertOnlyZwitterIons = false;

	@Override
	public Molecule preprocess(final Molecule data) {
		final Molecule m = pH > 0 ? getMajorForm(data, pH, convertOnlyZwitterIons) : data.cloneMoleculeWithDocument();
		setStandardForm(m);
		return m;
	}

	protected void setPh(double pH) {
		this.pH = pH;
	}

	protected void setOnlyZwitterIonsConvertToMajorForm(boolean onlyZwitterIons) {
		this.convertOnlyZwitterIons = onlyZwitterIons;
	}

	protected Molecule getMajorForm(final Molecule molecule, final double pH, final boolean convertOnlyZwitterIons) {
		if (Double.isNaN(pH)) {
			return molecule;
		}
		// Dearomatizes and re-aromatizes the passed molecule itself, not a copy, before the pKa
		// calculation.
		Molecule mc = molecule;
		mc.dearomatize();
		mc.aromatize();
		final Ionizer calc = new Ionizer();
		calc.setpKaPrefixType(1);
		calc.setMolecule(mc);
		calc.setMspHCalc(true);
		calc.calculatepKa(pH);
		final boolean isTrueZwitterIon = calc.isTrueZwitterIon();
		// With zwitterion-only conversion, a molecule the ionizer does not report as a true
		// zwitterion is returned in its re-aromatized input form.
		if (convertOnlyZwitterIons && !isTrueZwitterIon) {
			return mc;
		}
		mc = calc.getMajorMicroSpecies(pH, mc);
		return mc;
	}

	/**
	 * Ionic groups are rewritten between dearomatize and aromatize(1), so the bond changes apply
	 * to the Kekulé structure.
	 */
	public static void setStandardForm(Molecule m) {
		m.dearomatize();
		standardizeIonicGroups(m);
		m.aromatize(1);
	}

	private static void standardizeIonicGroups(Molecule mol) {
		for (int i = mol.getAtomCount() - 1; i >= 0; i--) {
			MolAtom a = mol.getAtom(i);
			// positively charged nitrogen
			if (a.getAtno() == 7 && a.getCharge() == 1) {
				AtomProperty.Radical radical = a.getRadicalValue();
				if (radical == AtomProperty.Radical.DIVALENT || radical == AtomProperty.Radical.DIVALENT_SINGLET
						|| radical == AtomProperty.Radical.DIVALENT_TRIPLET) {
					continue;
				}
				for (int j = a.getBondCount() - 1; j >= 0; j--) {
					MolAtom o = a.getLigand(j);
					if (o.getAtno() == 8) {
						MolBond b = a.getBond(j);
						if (b.getType() == MolBond.SINGLE && o.getCharge() == -1) {
							break;
						}
					}
				}
			// positively charged sulfur
			} else if (a.getAtno() == 16 && a.getCharge() == 1) {

				MolBond b1 = null;
				MolAtom o1 = null;
				int sc = 0;

				// Keeps a single-bonded O-, the last one found if there are several, and counts
				// single-bonded neutral carbons. With at least two such carbons, as in
				// (CH3)2S+–O-, the group is neutralized.
				for (int j = a.getBondCount() - 1; j >= 0; j--) {
					MolAtom o = a.getLigand(j);
					if (o.getAtno() == 8) {
						MolBond b = a.getBond(j);
						if (b.getType() == MolBond.SINGLE && o.getCharge() == -1) {
							b1 = b;
							o1 = o;
						}
					} else if (o.getAtno() == 6) {
						MolBond b = a.getBond(j);
						if (b.getType() == MolBond.SINGLE && o.getCharge() == 0) {
							sc++;
						}
					}
				}

				if (b1 != null && sc >= 2) {
					transformIonic(mol, a, o1, b1);
				}

			}
		}
	}

	private static void transformIonic(final Molecule mol, final MolAtom a1, final MolAtom a2, final MolBond b) {
		MolAtom a;

		a = a1.getCharge() > 0 ? a1 : a2;

		// In (CH3)2S+–O- the sulfur has no hydrogen, so the bond becomes double and both charges
		// are cleared, giving (CH3)2S=O. A positive atom with an implicit hydrogen, or with an
		// explicit one that gets removed, keeps a single bond instead.
		int type = MolBond.DOUBLE;

		if (a.getImplicitHcount() <= 0) {
			for (int i = a.getBondCount() - 1; i >= 0; i--) {
				MolAtom ligand = a.getLigand(i);
				if (ligand.isImplicitizableH(0)) {
					mol.removeAtom(ligand);
					type = MolBond.SINGLE;
					break;
				}
			}
		} else {
			type = MolBond.SINGLE;
		}

		b.setType(type);
		a1.setCharge(0);
		a2.setCharge(0);

		a1.valenceCheck();
		a2.valenceCheck();
	}

}
