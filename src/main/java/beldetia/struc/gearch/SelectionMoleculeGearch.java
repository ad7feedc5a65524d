/*
 * Adds extra fragment joining for selection molecules on top of the plain bond components of the
 * parent class. For fragmentation type 1, multicenter atoms are joined with the atoms of their
 * multicenter S-group. For type 2, every atom is joined with all atoms of the outermost S-group
 * above each of its smallest containing S-groups. Each join goes through the inherited
 * three-argument mergeFrags, which returns -1 when an index is -1 or both atoms already share a
 * component. Cloning keeps this subclass only when the target is a SelectionMolecule.
 */
package beldetia.struc.gearch;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.SelectionMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

import java.util.Set;

public class SelectionMoleculeGearch extends MoleculeGraphGearch {

	public SelectionMoleculeGearch(MoleculeGraph m) {
		super(m);
	}

	public SelectionMoleculeGearch(SelectionMoleculeGearch other, MoleculeGraph m, boolean hasxbond) {
		super(other, m, hasxbond);
	}
	
	@Override
	public MoleculeGraphGearch cloneMoleculeGraphGearch(MoleculeGraph m,
			boolean bHasXBond) {
		// Other molecule graphs fall back to a plain MoleculeGraphGearch copy, so they lose the
		// extra joining.
		if (m instanceof SelectionMolecule) {
			return new SelectionMoleculeGearch(this, m, bHasXBond);
		}
		return super.cloneMoleculeGraphGearch(m, bHasXBond);
	}

	@Override
	public void mergeFrags(int fragmentationType) {
		// Any other fragmentation type leaves the bond-only components as they are.
		switch (fragmentationType) {
		case 1:
			mergeFragsKeepingMulticenters();
			break;
		case 2:
			mergeFragsKeepingSgroups();
			break;
		default:
		}
	}

	/**
	 * Only atoms whose parent is a Molecule are checked, because the S-group lookup is done on
	 * that parent.
	 */
	private void mergeFragsKeepingMulticenters() {
		for (int k = 0; k < molecule.getAtomCount(); k++) {
			MolAtom mc = molecule.getAtom(k);
			// 137: multicenter atom
			if (mc.getAtno() == 137 
					&& mc.getParent() instanceof Molecule) {
				Sgroup sg = ((Molecule) mc.getParent()).findContainingMulticenterSgroup(mc);
				// 14: multicenter sgroup type
				if (sg != null 
						&& sg.getType() == 14) {
					for (int i = 0; i < sg.getAtomCount(); i++) {
						// An S-group atom missing from this molecule gives an index of -1, which
						// the merge ignores.
						int atomIndex = molecule.indexOf(sg.getAtom(i));
						mergeFrags(k, atomIndex, 1);
					}
				}
			}
		}
	}

	private void mergeFragsKeepingSgroups() {
		for (int i = 0; i < molecule.getAtomCount(); i++) {
			MolAtom atom = molecule.getAtom(i);
			if (atom.getParent() instanceof Molecule) {
				Molecule parentMolecule = (Molecule) atom.getParent();
				Set<Sgroup> sgroups = parentMolecule.findSmallestSgroupsContaining(atom);
				for (Sgroup sg : sgroups) {
					mergeFragsInSameSgroup(i, sg);
				}
			}
		}
	}

	/**
	 * The merge is done on the outermost ancestor, so nested S-groups end up in one fragment.
	 */
	private void mergeFragsInSameSgroup(int selectedAtomIndex, Sgroup sgroup) {
		assert sgroup != null;
		
		Sgroup largestSgroup = sgroup;
		// walk up to the outermost parent sgroup
		while (largestSgroup.getParentSgroup() != null) {
			largestSgroup = largestSgroup.getParentSgroup();
		}
		for (int i = 0; i < largestSgroup.getAtomCount(); i++) {
			int sgroupAtomIndex = molecule.indexOf(largestSgroup.getAtom(i));
			// Skips the selected atom itself, since merging it with its own component would do
			// nothing.
			if (sgroupAtomIndex != selectedAtomIndex) {
				mergeFrags(selectedAtomIndex, sgroupAtomIndex, 2);
			}
			// For multicenter groups, the central atom is joined as well. After the first pass it
			// already shares the component, so later repeats return -1 and change nothing.
			if (largestSgroup.getType() == 14) {
				MolAtom mc = ((MulticenterSgroup) largestSgroup).getCentralAtom();
				if (mc != null) {
					int mcIndex = molecule.indexOf(mc);
					mergeFrags(selectedAtomIndex, mcIndex, 2);
				}
			}
		}
	}

}
