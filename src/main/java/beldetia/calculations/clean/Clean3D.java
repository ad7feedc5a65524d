package beldetia.calculations.clean;

import beldetia.common.util.MProgressMonitor;
import beldetia.core.spi.Clean3DIface;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IAtomContainerSet;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

import javax.vecmath.Point3d;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The 3D coordinate generator found by {@link Cleaner3D} as the {@link Clean3DIface} service. It
 * hands the molecule on to the CDK 3D model builder, fragment by fragment, with explicit
 * hydrogens, and places the fragments side by side.
 */
public class Clean3D implements Clean3DIface {

    /**
     * Space between the fragments.
     */
    private static final double FRAGMENT_SPACING = 3.0;

    private static final double[][] TETRAHEDRON = {{1, 1, 1}, {1, -1, -1}, {-1, 1, -1}, {-1, -1, 1}};

    @Override
    public int optimization3D(Molecule mol, String options, MProgressMonitor pmon) {
        int n = mol.getAtomCount();
        if (n == 0) {
            return 0;
        }
        int[] parity = new int[n];
        for (int i = 0; i < n; i++) {
            parity[i] = mol.getLocalParity(i);
        }
        IAtomContainer container = CdkConverter.toCdk(mol);
        IAtomContainerSet fragments = ConnectivityChecker.partitionIntoMolecules(container);
        double[][] coords = new double[n][];
        double offset = 0;
        try {
            ModelBuilder3D builder = ModelBuilder3D.getInstance(SilentChemObjectBuilder.getInstance());
            for (IAtomContainer fragment : fragments.atomContainers()) {
                int[] index = new int[fragment.getAtomCount()];
                for (int i = 0; i < index.length; i++) {
                    index[i] = container.indexOf(fragment.getAtom(i));
                }
                double[][] fragmentCoords = new double[index.length][];
                if (index.length == 1) {
                    fragmentCoords[0] = new double[3];
                } else if (index.length <= 5 && heavyAtomCount(fragment) <= 1) {
                    placeAroundCentre(fragment, fragmentCoords);
                } else {
                    AtomContainerManipulator.convertImplicitToExplicitHydrogens(fragment);
                    IAtomContainer built = builder.generate3DCoordinates(fragment, false);
                    for (int i = 0; i < index.length; i++) {
                        Point3d p = built.getAtom(i).getPoint3d();
                        if (p == null) {
                            return 1;
                        }
                        fragmentCoords[i] = new double[] {p.x, p.y, p.z};
                    }
                }
                double minX = Double.MAX_VALUE;
                double maxX = -Double.MAX_VALUE;
                for (double[] p : fragmentCoords) {
                    minX = Math.min(minX, p[0]);
                    maxX = Math.max(maxX, p[0]);
                }
                for (int i = 0; i < index.length; i++) {
                    double[] p = fragmentCoords[i];
                    coords[index[i]] = new double[] {p[0] - minX + offset, p[1], p[2]};
                }
                offset += maxX - minX + FRAGMENT_SPACING;
            }
        } catch (Exception e) {
            Logger.getLogger(Clean3D.class.getName()).log(Level.FINE, "3D coordinate generation failed", e);
            return 1;
        }
        for (int i = 0; i < n; i++) {
            MolAtom a = mol.getAtom(i);
            a.setXYZ(coords[i][0], coords[i][1], coords[i][2]);
        }
        // the model builder does not keep the configuration of the stereo centres: the mirror
        // image is taken if it has more of them right
        mol.setDim(3);
        int right = 0;
        int wrong = 0;
        for (int i = 0; i < n; i++) {
            if (parity[i] == 1 || parity[i] == 2) {
                int p = mol.getLocalParity(i);
                if (p == parity[i]) {
                    right++;
                } else if (p == 1 || p == 2) {
                    wrong++;
                }
            }
        }
        if (wrong > right) {
            for (int i = 0; i < n; i++) {
                MolAtom a = mol.getAtom(i);
                a.setXYZ(a.getX(), a.getY(), -a.getZ());
            }
        }
        return 0;
    }

    /**
     * Places the hydrogens of a fragment with one heavy atom (water, methane), which the model
     * builder can not build, at the corners of a tetrahedron around it.
     */
    private static void placeAroundCentre(IAtomContainer fragment, double[][] coords) {
        IAtom centre = fragment.getAtom(0);
        for (IAtom a : fragment.atoms()) {
            if (a.getAtomicNumber() != 1) {
                centre = a;
            }
        }
        double d = (PeriodicSystem.getCovalentRadius(centre.getAtomicNumber()) + PeriodicSystem.getCovalentRadius(1))
                / Math.sqrt(3);
        int k = 0;
        for (int i = 0; i < coords.length; i++) {
            double[] t = TETRAHEDRON[fragment.getAtom(i) == centre ? 0 : k++];
            coords[i] = fragment.getAtom(i) == centre ? new double[3] : new double[] {t[0] * d, t[1] * d, t[2] * d};
        }
    }

    private static int heavyAtomCount(IAtomContainer fragment) {
        int n = 0;
        for (IAtom a : fragment.atoms()) {
            if (a.getAtomicNumber() != 1) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the conformers of a molecule cleaned in 3D. The CDK model builder makes one
     * structure, so that is the only conformer; a molecule that is not 3D has none.
     *
     * @param mol the molecule cleaned in 3D
     * @return copies of the conformers
     */
    public Molecule[] calcConformers(Molecule mol) {
        return mol.getDim() == 3 ? new Molecule[] {mol.cloneMolecule()} : new Molecule[0];
    }
}
