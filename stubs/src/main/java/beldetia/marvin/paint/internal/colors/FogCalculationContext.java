/*
 * Stand-in for the renderer (beldetia.marvin.paint is a stand-in, see the README): the depth
 * range that fog is computed over.
 */
package beldetia.marvin.paint.internal.colors;

import beldetia.struc.CTransform3D;
import beldetia.struc.DPoint3;
import beldetia.struc.MoleculeGraph;

/**
 * The depth range of a molecule under a transformation.
 */
public class FogCalculationContext {

    private double minZ = Double.POSITIVE_INFINITY;
    private double maxZ = Double.NEGATIVE_INFINITY;

    /**
     * @param mol the molecule drawn
     * @param transform the molecule to screen transformation
     */
    public FogCalculationContext(MoleculeGraph mol, CTransform3D transform) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            DPoint3 p = new DPoint3(mol.getAtom(i).getLocation());
            transform.transform(p);
            minZ = Math.min(minZ, p.z);
            maxZ = Math.max(maxZ, p.z);
        }
    }

    public double getMinZ() {
        return minZ;
    }

    public double getMaxZ() {
        return maxZ;
    }
}
