/*
 * Represents one node of the CIP hierarchical digraph. Each node carries an atom index, a weight
 * and a mass number read by the comparators, parent and child links, a phantom flag, a hydrogen
 * count and the element's stereo descriptor. Calculated and auxiliary descriptors are computed
 * lazily and cached per node, so later calls return the stored value. The cluster array records
 * how the sorted children split into tie groups; entries that are all 1 mean the children are
 * fully ordered.
 */
package beldetia.calculations.cip;

import beldetia.calculations.cip.CIPRules.CIPRulesCollection;
import beldetia.struc.AxialStereoDescriptor;
import beldetia.struc.CIPStereoDescriptorIface;
import beldetia.struc.CIPStereoDescriptorIface.CIPType;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.AxialStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.CisTransStereoIUPACValue;
import beldetia.struc.CIPStereoDescriptorIface.CIPValue.TetrahedralStereoIUPACValue;
import beldetia.struc.CisTransStereoDescriptor;
import beldetia.struc.CisTransStereoIUPACDescriptor;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.TetrahedralStereoDescriptor;
import beldetia.struc.TetrahedralStereoIUPACDescriptor;

import java.util.Arrays;

final class CIPObject {

    private final int index;
    private double weight;
    private double massNo;
    private CIPObject parent;
    /**
     * Starts empty and grows by one slot per addChild, which copies the whole array each time.
     */
    private CIPObject[] children = new CIPObject[0];
    private boolean isPhantom = false;
    private boolean chiralSulfoxide;
    private boolean isSymmtericRingObject = false;

    /**
     * Reset to 0 whenever setPhantom is called.
     */
    private int hydrogenCount;

    private CIPStereoDescriptorIface descriptor;

    // cached calculated values
    private CIPStereoDescriptorIface thDescriptor;
    private CIPStereoDescriptorIface ctDescriptor;
    private CIPStereoDescriptorIface axDescriptor;

    // cached auxiliary values
    private TetrahedralStereoIUPACValue auxTH;
    private CisTransStereoIUPACValue auxCT;
    private AxialStereoIUPACValue auxAX;

    /**
     * Created lazily by getCluster; setCluster and isSorted read it directly, so getCluster must
     * run first.
     */
    private int[] cluster;

    /**
     * Copies index, weight, mass number, phantom flag, ring flag and descriptor only. Parent,
     * children, caches, cluster, hydrogen count and the sulfoxide flag start at their defaults.
     */
    CIPObject(CIPObject object) {
        this.index = object.index;
        this.weight = object.weight;
        this.massNo = object.massNo;
        this.isPhantom = object.isPhantom();
        this.descriptor = object.descriptor;
        this.isSymmtericRingObject = object.isSymmtericRingObject();
    }

    CIPObject(int index) {
        this.index = index;
    }

    public boolean isPhantom() {
        return isPhantom;
    }

    /**
     * Clears the hydrogen count whether the flag is being set or cleared.
     */
    public void setPhantom(boolean isPhantom) {
        this.isPhantom = isPhantom;
        hydrogenCount = 0;
    }

    public int getIndex() {
        return index;
    }

    public double getWeight() {
        return weight;
    }

    public CIPObject getParent() {
        return parent;
    }

    public CIPObject[] getChildren() {
        return children;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getMassNo() {
        return massNo;
    }

    public void setMassNo(double massNo) {
        this.massNo = massNo;
    }

    public void setParent(CIPObject parent) {
        this.parent = parent;
    }

    /**
     * Sets the child's parent to this node, replacing any earlier parent; adding the same child
     * twice lists it twice.
     */
    public void addChild(CIPObject child) {
        this.children = Arrays.copyOf(this.children, this.children.length + 1);
        this.children[this.children.length - 1] = child;
        child.parent = this;
    }

    public int getChildCount() {
        return children.length;
    }

    /**
     * A cis-trans descriptor is reported only when some child holds the very same descriptor
     * instance. A null descriptor and descriptors of other types are returned as they are.
     */
    public CIPStereoDescriptorIface getDescriptor() {
        if (checkCT()) {
            return descriptor;
        }
        return null;
    }

    private boolean checkCT() {
        if (descriptor == null || descriptor.getType() != CIPType.CISTRANS) {
            return true;
        } else {
            for (CIPObject child : children) {
                // Identity comparison: an equal but distinct descriptor object does not count.
                if (child.descriptor == descriptor) {
                    return true;
                }
            }
            return false;
        }
    }

    public void setDescriptor(CIPStereoDescriptorIface descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public String toString() {
        return "CIPObject[" + index + "," + weight + "," + isPhantom + "]";
    }

    public void setChiralSulfoxide(boolean chiralSulfoxide) {
        this.chiralSulfoxide = chiralSulfoxide;
    }

    public boolean isChiralSulfoxide() {
        return chiralSulfoxide;
    }

    public boolean isSymmtericRingObject() {
        return isSymmtericRingObject;
    }

    public void setSymmtericRingObject(boolean isSymmtericRingObject) {
        this.isSymmtericRingObject = isSymmtericRingObject;
    }

    /**
     * The stored descriptor must be a TetrahedralStereoDescriptor, otherwise the cast throws
     * ClassCastException.
     */
    public CIPStereoDescriptorIface calculateTHDescriptor(MoleculeGraph molecule, DigraphConstructor lazyConstructor) {
        if (thDescriptor == null) {
            thDescriptor = CIPStereoCalculator.calculateTetrahedral(molecule, (TetrahedralStereoDescriptor) descriptor, lazyConstructor);
        }

        return thDescriptor;
    }

    public void setTHDescriptor(TetrahedralStereoIUPACDescriptor thDescriptor) {
        this.thDescriptor = thDescriptor;
    }

    /**
     * A null result is not cached, so a node whose auxiliary value is null recomputes it on every
     * call.
     */
    public TetrahedralStereoIUPACValue getAuxTH(CIPRulesCollection rulesCollection, DigraphConstructor digraphConstructor) throws InterruptedException {
        if (auxTH == null) {
            auxTH = AuxiliaryStereoCalculator.getAuxiliaryTetrahedral(this, descriptor, rulesCollection, digraphConstructor);
        }

        return auxTH;
    }

    public CIPStereoDescriptorIface calculateCTDescriptor(MoleculeGraph molecule, DigraphConstructor lazyConstructor) {
        if (ctDescriptor == null) {
            ctDescriptor = CIPStereoCalculator.calculateCisTrans(molecule, (CisTransStereoDescriptor) descriptor, lazyConstructor);
        }
        return ctDescriptor;
    }

    public CIPStereoDescriptorIface calculateAXDescriptor(MoleculeGraph molecule, DigraphConstructor lazyConstructor) {
        if (axDescriptor == null) {
            axDescriptor = CIPStereoCalculator.calculateAxial(molecule, (AxialStereoDescriptor) descriptor, lazyConstructor);
        }
        return axDescriptor;
    }

    public void setCTDescriptor(CisTransStereoIUPACDescriptor ctDescriptor) {
        this.ctDescriptor = ctDescriptor;
    }

    public CisTransStereoIUPACValue getAuxCT(CIPRulesCollection rulesCollection) {
        if (auxCT == null) {
            auxCT = AuxiliaryStereoCalculator.getAuxiliaryCisTrans(this, descriptor, rulesCollection);
        }

        return auxCT;
    }

    public AxialStereoIUPACValue getAuxAX(CIPRulesCollection rulesCollection) {
        if (auxAX == null) {
            auxAX = AuxiliaryStereoCalculator.getAuxiliaryAxial(this, descriptor, rulesCollection);
        }
        return auxAX;
    }

    public void setHydrogenCount(int hydrogenCount) {
        this.hydrogenCount = hydrogenCount;
    }

    public int getHydrogenCount() {
        return hydrogenCount;
    }

    /**
     * A missing or empty cluster is rebuilt with every child in one tie group. For example, 3
     * children give [3,0,0]. With no children the array stays empty and is rebuilt on each call.
     */
    public int[] getCluster() {
        if (cluster == null || cluster.length == 0) {
            int childCount = getChildCount();
            cluster = new int[childCount];
            if (childCount > 0) {
                cluster[0] = childCount;
            }
        }
        return cluster;
    }

    public void setCluster(int[] cluster) {
        // Copies into the existing array, so the incoming array must be no longer than the current
        // cluster.
        System.arraycopy(cluster, 0, this.cluster, 0, cluster.length);
    }

    /**
     * Examples: [1,1,1] is sorted, [2,0,1] is not, and an empty cluster counts as sorted.
     */
    public boolean isSorted() {
        for(int c: cluster) {
            if (c != 1) {
                return false;
            }
        }
        return true;
    }
}
