package beldetia.calculations.hydrogenize;

import beldetia.core.spi.HydrogenizeIface;
import beldetia.struc.MolAtom;
import beldetia.struc.MoleculeGraph;

import java.util.List;

/**
 * The {@link HydrogenizeIface} service: hands every call on to {@link Hydrogenize}.
 */
public class HydrogenizeUtil implements HydrogenizeIface {

    @Override
    public boolean addHAtoms(MoleculeGraph mol, MolAtom[] atom) {
        return Hydrogenize.convertImplicitHToExplicit(mol, atom);
    }

    @Override
    public boolean addHAtoms(MoleculeGraph mol) {
        return Hydrogenize.convertImplicitHToExplicit(mol);
    }

    @Override
    public boolean addHAtoms(MoleculeGraph mol, MolAtom[] atom, int transMapnum) {
        return Hydrogenize.convertImplicitHToExplicit(mol, atom, transMapnum);
    }

    @Override
    public boolean removeHAtoms(MoleculeGraph mol, MolAtom[] posT, int transMapnum) {
        return Hydrogenize.convertExplicitHToImplicit(mol, posT, transMapnum);
    }

    @Override
    public boolean removeHAtoms(MoleculeGraph mol, MolAtom[] posT, int transMapnum, boolean removeAll) {
        return Hydrogenize.convertExplicitHToImplicit(mol, posT, transMapnum, removeAll);
    }

    @Override
    public boolean addLonePairs(MoleculeGraph molecule, MolAtom[] atoms) {
        return Hydrogenize.convertImplicitLonePairsToExplicit(molecule, atoms);
    }

    @Override
    public boolean removeLonePairs(MoleculeGraph molecule) {
        return Hydrogenize.convertExplicitLonePairsToImplicit(molecule);
    }

    @Override
    public List<MolAtom> hydr3d(int dim, MoleculeGraph mg, MolAtom molAtom, int atomOrder, double val) {
        return Hydrogenize.hydr3d(dim, mg, molAtom, atomOrder, val);
    }
}
