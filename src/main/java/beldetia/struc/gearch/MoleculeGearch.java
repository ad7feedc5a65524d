package beldetia.struc.gearch;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.MulticenterSgroup;

/**
 * Graph search data of a {@link Molecule}. Besides plain connectivity, its fragments may keep
 * multicenter S-groups together with their central atoms (fragmentation type 1) or keep every
 * atom of an S-group hierarchy together (type 2).
 */
public class MoleculeGearch extends MoleculeGraphGearch {

    public MoleculeGearch(Molecule m) {
        super(m);
    }

    public MoleculeGearch(MoleculeGearch other, MoleculeGraph m, boolean hasxbond) {
        super(other, m, hasxbond);
    }

    @Override
    public MoleculeGraphGearch cloneMoleculeGraphGearch(MoleculeGraph m, boolean bHasXBond) {
        if (m instanceof Molecule) {
            return new MoleculeGearch(this, m, bHasXBond);
        }
        return super.cloneMoleculeGraphGearch(m, bHasXBond);
    }

    @Override
    public void mergeFrags(int fragmentationType) {
        Molecule mol = (Molecule) molecule;
        for (int s = 0; s < mol.getSgroupCount(); s++) {
            Sgroup sg = mol.getSgroup(s);
            if (fragmentationType == 1 && sg.getType() != 14) {
                continue;
            }
            int first = -1;
            if (fragmentationType == 2) {
                // child S-groups join the fragment of their topmost ancestor
                Sgroup root = sg;
                while (root.getParentSgroup() != null) {
                    root = root.getParentSgroup();
                }
                for (int i = 0; i < root.getAtomCount() && first < 0; i++) {
                    first = molecule.indexOf(root.getAtom(i));
                }
            }
            for (int i = 0; i < sg.getAtomCount(); i++) {
                int k = molecule.indexOf(sg.getAtom(i));
                if (k < 0) {
                    continue;
                }
                if (first < 0) {
                    first = k;
                } else {
                    mergeFrags(first, k, fragmentationType);
                }
            }
            if (sg.getType() == 14) {
                MolAtom mc = ((MulticenterSgroup) sg).getCentralAtom();
                int k = mc == null ? -1 : molecule.indexOf(mc);
                if (first >= 0 && k >= 0) {
                    mergeFrags(first, k, fragmentationType);
                }
            }
        }
    }
}
