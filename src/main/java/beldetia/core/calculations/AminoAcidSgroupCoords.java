package beldetia.core.calculations;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.sgroup.SgroupAtom;

import java.util.List;

/**
 * Coordinates of amino acid S-groups: as for superatom S-groups, and after expansion the
 * crossing bonds get back the lengths they had before, by moving the group along each
 * single crossing bond.
 */
public class AminoAcidSgroupCoords extends SuperatomSgroupCoords {

    private List<Double> sgroupBondLength;

    /**
     * @param xBondLength the lengths of the crossing bonds, in their order, may be null
     */
    public void setSgroupBondLength(List<Double> xBondLength) {
        sgroupBondLength = xBondLength;
    }

    @Override
    public void expand(SgroupAtom superAtom) {
        super.expand(superAtom);
        if (sgroupBondLength == null || sgroupBonds.length != 1 || sgroupBondLength.isEmpty() || sgroupGraph == null) {
            return;
        }
        MolBond b = sgroupBonds[0];
        MolAtom in = sgroupGraph.indexOf(b.getAtom1()) >= 0 ? b.getAtom1() : b.getAtom2();
        MolAtom out = b.getOtherAtom(in);
        double dx = in.getX() - out.getX();
        double dy = in.getY() - out.getY();
        double dz = in.getZ() - out.getZ();
        double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double want = sgroupBondLength.get(0);
        if (len < 1e-9 || want <= 0) {
            return;
        }
        double k = want / len - 1;
        for (int i = 0; i < sgroupGraph.getAtomCount(); i++) {
            MolAtom a = sgroupGraph.getAtom(i);
            a.setXYZ(a.getX() + k * dx, a.getY() + k * dy, a.getZ() + k * dz);
        }
    }
}
