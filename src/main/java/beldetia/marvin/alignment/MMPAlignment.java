package beldetia.marvin.alignment;

import beldetia.struc.Molecule;

/**
 * Aligns the second molecule of a matched molecular pair onto the first: when enough atoms
 * correspond by topology (at least the given fraction of the smaller molecule and at least
 * three), the molecule is superimposed on them by least squares and the shape overlap is
 * refined from there; otherwise the shape alone decides. A rigid second molecule keeps its
 * place (KEEP_BOTH_RIGID).
 */
public class MMPAlignment {

    private final Molecule reference;
    private final Molecule toAlign;
    private final MMPAlignmentProperties properties;

    public MMPAlignment(Molecule reference, Molecule toAlign, MMPAlignmentProperties properties) {
        this.reference = reference;
        this.toAlign = toAlign;
        this.properties = properties;
    }

    /**
     * @return the alignment
     * @throws AlignmentException if a molecule has no 3D coordinates
     */
    public MMPAlignmentResult calculate() throws AlignmentException {
        if (reference.getDim() != 3 || toAlign.getDim() != 3) {
            throw new AlignmentException("Molecule has no 3D coordinates.");
        }
        Molecule ref = reference.cloneMolecule();
        Molecule mol = toAlign.cloneMolecule();
        ShapeOverlay refShape = new ShapeOverlay(ref);
        int common = 0;
        if (properties.getFlexibilityMode() != AlignmentProperties.FlexibilityMode.KEEP_BOTH_RIGID) {
            int[] hit = TopologicalMatch.match(ref, mol);
            int n = TopologicalMatch.count(hit);
            int smaller = Math.min(ref.getAtomCount(), mol.getAtomCount());
            boolean seeded = n >= 3 && n >= properties.getMcsSimilarity() * smaller;
            if (seeded) {
                MolAligner.align(ref, mol, hit);
                common = n;
            }
            double[][] x = ShapeOverlay.optimize(refShape, new ShapeOverlay(mol),
                    properties.getAccuracyMode().getSteps(), !seeded);
            ShapeOverlay.setCoordinates(mol, x);
        }
        ShapeOverlay shape = new ShapeOverlay(mol);
        double t = ShapeOverlay.tanimoto(refShape, refShape.xyz, shape, shape.xyz);
        return new MMPAlignmentResult(ref, mol, t, common);
    }
}
