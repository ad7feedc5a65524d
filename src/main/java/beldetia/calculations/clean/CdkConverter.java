package beldetia.calculations.clean;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.stereo.DoubleBondStereochemistry;
import org.openscience.cdk.stereo.StereoElementFactory;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

/**
 * Converts a molecule graph to a CDK atom container for the CDK layout engines, atom by atom in
 * the same order, so coordinates can be copied back by index.
 */
public final class CdkConverter {

    private CdkConverter() {
    }

    /**
     * Builds a CDK container of the graph's atoms and bonds. Atoms that are not elements (S-group,
     * pseudo, lone pair, multicenter atoms) become pseudo atoms. The stereo of the graph is taken
     * from its coordinates and wedges when it has any, else from the cis/trans flags of its double
     * bonds.
     *
     * @param mg the graph
     * @return the container; atom i stands for atom i of the graph
     */
    public static IAtomContainer toCdk(MoleculeGraph mg) {
        IAtomContainer container = SilentChemObjectBuilder.getInstance().newAtomContainer();
        int n = mg.getAtomCount();
        for (int i = 0; i < n; i++) {
            MolAtom a = mg.getAtom(i);
            int atno = a.getAtno();
            IAtom atom;
            if (atno >= 1 && atno <= 118) {
                atom = container.newAtom(atno, Math.max(0, a.getImplicitHcount()));
                atom.setFormalCharge(a.getCharge());
                if (a.getMassno() > 0) {
                    atom.setMassNumber(a.getMassno());
                }
            } else {
                IPseudoAtom pseudo = container.getBuilder().newInstance(IPseudoAtom.class, "*");
                pseudo.setImplicitHydrogenCount(0);
                container.addAtom(pseudo);
                atom = container.getAtom(container.getAtomCount() - 1);
            }
            atom.setPoint2d(new Point2d(a.getX(), a.getY()));
            atom.setPoint3d(new Point3d(a.getX(), a.getY(), a.getZ()));
        }
        boolean aromatic = false;
        for (int i = 0; i < mg.getBondCount(); i++) {
            MolBond b = mg.getBond(i);
            IAtom a1 = container.getAtom(mg.indexOf(b.getAtom1()));
            IAtom a2 = container.getAtom(mg.indexOf(b.getAtom2()));
            int type = b.getType();
            IBond bond = container.newBond(a1, a2, type == MolBond.DOUBLE ? IBond.Order.DOUBLE
                    : type == MolBond.TRIPLE ? IBond.Order.TRIPLE : IBond.Order.SINGLE);
            if (type == MolBond.AROMATIC) {
                bond.setOrder(IBond.Order.UNSET);
                bond.setIsAromatic(true);
                a1.setIsAromatic(true);
                a2.setIsAromatic(true);
                aromatic = true;
            }
            int wedge = b.getFlags() & MolBond.STEREO1_MASK;
            if (wedge == MolBond.UP) {
                bond.setStereo(IBond.Stereo.UP);
            } else if (wedge == MolBond.DOWN) {
                bond.setStereo(IBond.Stereo.DOWN);
            }
        }
        if (aromatic) {
            try {
                Kekulization.kekulize(container);
            } catch (CDKException e) {
                for (IBond bond : container.bonds()) {
                    if (bond.getOrder() == IBond.Order.UNSET) {
                        bond.setOrder(IBond.Order.SINGLE);
                    }
                }
            }
        }
        if (hasCoordinates(mg)) {
            StereoElementFactory factory = mg.getDim() == 3
                    ? StereoElementFactory.using3DCoordinates(container)
                    : StereoElementFactory.using2DCoordinates(container);
            for (IStereoElement<?, ?> element : factory.createAll()) {
                container.addStereoElement(element);
            }
        } else {
            // without coordinates the cis/trans flags of the double bonds are handed on
            for (int i = 0; i < mg.getBondCount(); i++) {
                MolBond b = mg.getBond(i);
                MolAtom r1 = b.getCTAtom1();
                MolAtom r4 = b.getCTAtom4();
                int ct = b.getType() == MolBond.DOUBLE && r1 != null && r4 != null ? mg.getStereo2(b, r1, r4) : 0;
                if (ct == MolBond.CIS || ct == MolBond.TRANS) {
                    IBond[] ligands = {
                        container.getBond(container.getAtom(mg.indexOf(b.getAtom1())), container.getAtom(mg.indexOf(r1))),
                        container.getBond(container.getAtom(mg.indexOf(b.getAtom2())), container.getAtom(mg.indexOf(r4)))};
                    container.addStereoElement(new DoubleBondStereochemistry(container.getBond(i), ligands,
                            ct == MolBond.CIS ? IDoubleBondStereochemistry.Conformation.TOGETHER
                                    : IDoubleBondStereochemistry.Conformation.OPPOSITE));
                }
            }
        }
        return container;
    }

    /**
     * @return true if the graph is 2D or 3D and its atoms are not all on one spot
     */
    static boolean hasCoordinates(MoleculeGraph mg) {
        if (mg.getDim() != 2 && mg.getDim() != 3) {
            return false;
        }
        for (int i = 1; i < mg.getAtomCount(); i++) {
            if (mg.getAtom(i).getLocation().distance(mg.getAtom(0).getLocation()) > 1e-6) {
                return true;
            }
        }
        return false;
    }
}
