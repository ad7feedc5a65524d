/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the text of
 * atom labels and whether an atom gets one.
 */
package beldetia.marvin.paint.internal;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;

/**
 * Builds atom labels: the alias or the element symbol, with the implicit hydrogens on the side
 * away from the bonds.
 */
public final class AtomLabeller {

    private static final int CARBON = 6;

    private AtomLabeller() {
    }

    /**
     * @param atom the atom
     * @param withHydrogens append the implicit hydrogens
     * @param t the view transformation, which decides the side of the hydrogens
     * @return the label text
     */
    public static String getAtomSymbol(MolAtom atom, boolean withHydrogens, CTransform3D t) {
        String symbol = atom.getAliasstr() != null ? atom.getAliasstr() : atom.getSymbol();
        int h = withHydrogens && atom.getAliasstr() == null ? atom.getImplicitHcount() : 0;
        if (h <= 0) {
            return symbol;
        }
        String hs = h == 1 ? "H" : "H" + h;
        return hydrogensOnLeft(atom, t) ? hs + symbol : symbol + hs;
    }

    /**
     * The hydrogens go left if the bonds point to the right.
     */
    private static boolean hydrogensOnLeft(MolAtom atom, CTransform3D t) {
        DPoint3 a = new DPoint3(atom.getLocation());
        t.transform(a);
        double dx = 0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            DPoint3 b = new DPoint3(atom.getBond(i).getOtherAtom(atom).getLocation());
            t.transform(b);
            dx += b.x - a.x;
        }
        return dx > 1e-6;
    }

    /**
     * Tells whether the atom gets a label. None does if atom symbols are switched off. Otherwise
     * heteroatoms always do; carbons when the carbon visibility is "on", when they are isolated,
     * charged, isotopes or aliases, and for "chain" also when they are terminal.
     */
    public static boolean isLabelVisible(MolAtom atom, MolPainterCommon common) {
        if (!common.isAtomSymbolsVisible()) {
            return false;
        }
        if (atom.getAtno() != CARBON || atom.getAliasstr() != null) {
            return true;
        }
        String cvis = common.getCarbonVisibility();
        if ("on".equals(cvis) || atom.getBondCount() == 0 || atom.getCharge() != 0 || atom.getMassno() != 0) {
            return true;
        }
        return "chain".equals(cvis) && atom.getBondCount() == 1;
    }

    /**
     * Tells whether the label shows the implicit hydrogens under the implicit H level.
     */
    public static boolean isImplicitHVisible(MolAtom atom, MolPainterCommon common) {
        switch (common.getImplicitH()) {
            case "off":
                return false;
            case "all":
                return true;
            case "heteroterm":
                return atom.getAtno() != CARBON || atom.getBondCount() <= 1;
            default:
                return atom.getAtno() != CARBON;
        }
    }

    /**
     * @return the charge text, like "+", "2-", or "" for no charge
     */
    public static String getChargeText(int charge) {
        if (charge == 0) {
            return "";
        }
        String sign = charge > 0 ? "+" : "-";
        int n = Math.abs(charge);
        return n == 1 ? sign : n + sign;
    }
}
