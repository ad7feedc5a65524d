package beldetia.marvin.alignment;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Aligns molecules in 3D onto the first one added by the overlap of their shapes (atomic
 * Gaussian spheres weighted by extended atom type). Molecules added with translateRotate false
 * stay where they are. Atoms with the same atom map number in the first and in another molecule
 * are superimposed first (least squares), and the shape search starts from there; with the MCS
 * properties the topologically corresponding atoms are used the same way when there are no
 * mapped atoms. Flexible molecules are aligned in the conformation given (conformers are not
 * generated here).
 */
public class Alignment {

    private final AlignmentProperties properties;
    private AlignmentAccuracyMode mode = AlignmentAccuracyMode.NORMAL;
    private int flexibleRingRotatableBondCount = 8;
    private int flexibleRingSize = 8;
    private int conformerCount = 4;
    private String licenseEnvironment = "";
    private MProgressMonitor progressMonitor;

    private final List<Molecule> molecules = new ArrayList<>();
    private final List<Boolean> flexible = new ArrayList<>();
    private final List<Boolean> movable = new ArrayList<>();
    private final List<int[]> constraints = new ArrayList<>();
    private double tanimoto = Double.NaN;

    public Alignment(AlignmentProperties properties) {
        this.properties = properties;
    }

    public void setFlexibleRingRotatableBondCount(int count) {
        flexibleRingRotatableBondCount = count;
    }

    public void setFlexibleRingSize(int size) {
        flexibleRingSize = size;
    }

    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    public void setMode(AlignmentAccuracyMode mode) {
        this.mode = mode;
    }

    public void setConformerCount(int count) {
        conformerCount = count;
    }

    public void setProgressMonitor(MProgressMonitor pmon) {
        progressMonitor = pmon;
    }

    /**
     * Adds a molecule; its copy is aligned.
     *
     * @param mol             a molecule with 3D coordinates
     * @param flexible        whether its conformation may change
     * @param translateRotate whether it may be moved
     * @throws AlignmentException if the molecule has no atoms or no 3D coordinates
     */
    public void addMolecule(Molecule mol, boolean flexible, boolean translateRotate) throws AlignmentException {
        if (mol.getAtomCount() == 0) {
            throw new AlignmentException("Empty molecule can not be aligned.");
        }
        if (mol.getDim() != 3) {
            throw new AlignmentException("Molecule has no 3D coordinates.");
        }
        molecules.add(mol.cloneMolecule());
        this.flexible.add(flexible);
        movable.add(translateRotate);
        constraints.add(null);
    }

    /**
     * Pairs the atoms that have the same atom map number in the first molecule and in each
     * other molecule.
     */
    public void addConstraintsFromUserMappedAtoms() {
        if (molecules.isEmpty()) {
            return;
        }
        Molecule ref = molecules.get(0);
        for (int m = 1; m < molecules.size(); m++) {
            Molecule mol = molecules.get(m);
            int[] hit = new int[ref.getAtomCount()];
            int n = 0;
            for (int i = 0; i < hit.length; i++) {
                hit[i] = -1;
                int map = ref.getAtom(i).getAtomMap();
                if (map <= 0) {
                    continue;
                }
                for (int j = 0; j < mol.getAtomCount(); j++) {
                    if (mol.getAtom(j).getAtomMap() == map) {
                        hit[i] = j;
                        n++;
                        break;
                    }
                }
            }
            constraints.set(m, n > 0 ? hit : null);
        }
    }

    /**
     * Aligns every movable molecule onto the first one.
     *
     * @throws AlignmentException if fewer than two molecules were added
     */
    public void align() throws AlignmentException {
        if (molecules.size() < 2) {
            throw new AlignmentException("At least two molecules are required to align.");
        }
        if (progressMonitor != null) {
            progressMonitor.initProgressMonitor("Alignment", 0, molecules.size() - 1);
        }
        Molecule ref = molecules.get(0);
        ShapeOverlay refShape = new ShapeOverlay(ref);
        double sum = 0;
        for (int m = 1; m < molecules.size(); m++) {
            Molecule mol = molecules.get(m);
            if (movable.get(m)) {
                int[] hit = constraints.get(m);
                if (hit == null && properties.usesCommonSubstructure()) {
                    hit = TopologicalMatch.match(ref, mol);
                }
                boolean seeded = hit != null && TopologicalMatch.count(hit) >= 3;
                if (seeded) {
                    MolAligner.align(ref, mol, hit);
                }
                double[][] x = ShapeOverlay.optimize(refShape, new ShapeOverlay(mol), mode.getSteps(), !seeded);
                ShapeOverlay.setCoordinates(mol, x);
            }
            ShapeOverlay shape = new ShapeOverlay(mol);
            sum += ShapeOverlay.tanimoto(refShape, refShape.xyz, shape, shape.xyz);
            if (progressMonitor != null) {
                progressMonitor.setProgressValue(m);
            }
        }
        tanimoto = sum / (molecules.size() - 1);
    }

    /**
     * @return the aligned molecules as the fragments of one molecule, the first one first
     */
    public Molecule getAlignedMoleculesAsFragments() {
        Molecule result = new Molecule();
        for (Molecule m : molecules) {
            result.fuse(m.cloneMolecule());
        }
        result.setDim(3);
        return result;
    }

    /**
     * @return the shape Tanimoto similarity of the aligned molecules to the first one (averaged
     * over the molecules), NaN before {@link #align()}
     */
    public double tanimoto() {
        return tanimoto;
    }
}
