/*
 * Holds the stereo configuration of a bicyclic system: a connection atom, two bridges of atoms,
 * and which bridge the connection atom points towards. The constructor stores the bridge that has
 * the higher maximum atom index as bridge1, and it stores the direction relative to
 * bridge1/bridge2 rather than as higher/lower. The index-based getters, getStereoValue, toString
 * and compareTo look up atom indexes in the parent's getForefather() graph each time they are
 * called. The package-level read and write methods must be used as a pair, because they use the
 * same field order.
 */
package beldetia.struc;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

@PublicApi
public class BicycloStereoDescriptor {

    /**
     * These codes go into innerStereo and mean "towards the array in bridge1" or "towards the
     * array in bridge2". getStereoValue turns them back into higher/lower on every call.
     * TOWARDS_EITHER_BRIDGE (6) is stored as it is.
     */
    private static final int TOWARDS_BRIDGE_1 = 1; // internal value
    private static final int TOWARDS_BRIDGE_2 = 2; // internal value

    /**
     * The connection atom points towards the bridge containing the highest atom index.
     */
    public static final int TOWARDS_HIGHER_BRIDGE = 4;

    /**
     * The connection atom points towards the other bridge.
     */
    public static final int TOWARDS_LOWER_BRIDGE = 5;

    /**
     * Unknown / unspecified.
     */
    public static final int TOWARDS_EITHER_BRIDGE = 6;

    private int innerStereo;

    private MolAtom connectionAtom;

    /**
     * The constructor puts the bridge with the larger highest atom index here. If the atoms are
     * renumbered later, this array may no longer be the higher bridge.
     */
    MolAtom[] bridge1;

    MolAtom[] bridge2;

    BicycloStereoDescriptor() { }

    /**
     * Passing the two bridges in either order gives the same fields, except when both maxima are
     * equal. In that case bridge1 receives the second argument and bridge2 the first.
     */
    public BicycloStereoDescriptor(MolAtom connectionAtom, int stereoValue, MolAtom[] bridge1, MolAtom[] bridge2) {
        this.connectionAtom = connectionAtom;

        // to ensure internal representation is the same for same inputs with swapped bridges
        this.bridge1 = getHigherIndexed(bridge1, bridge2);
        this.bridge2 = getLowerIndexed(bridge1, bridge2);

        // Only the three public values 4, 5 and 6 are accepted. Any other value, including the
        // internal codes 1 and 2, throws IllegalArgumentException.
        switch (stereoValue) {
            case TOWARDS_HIGHER_BRIDGE:
                innerStereo = TOWARDS_BRIDGE_1;
                break;
            case TOWARDS_LOWER_BRIDGE:
                innerStereo = TOWARDS_BRIDGE_2;
                break;
            case TOWARDS_EITHER_BRIDGE:
                innerStereo = TOWARDS_EITHER_BRIDGE;
                break;
            default:
                throw new IllegalArgumentException("Invalid stereo");
        }
    }

    public MolAtom getConnectionAtom() {
        return connectionAtom;
    }

    public int getConnectionAtomIndex() {
        // The index comes from the parent's getForefather() graph when the method is called, not
        // from a stored number.
        return connectionAtom.getParent().getForefather().indexOf(connectionAtom);
    }

    /**
     * Converts the stored bridge1/bridge2 direction into higher/lower using the current indexes.
     * Example: bridge maxima 7 and 3 at construction with TOWARDS_HIGHER_BRIDGE, so bridge1 holds
     * the 7-bridge and innerStereo is 1. If bridge2's atom is later numbered 9, the high bridge is
     * now bridge2, and the method returns TOWARDS_LOWER_BRIDGE.
     */
    public int getStereoValue() {
        if (innerStereo == TOWARDS_EITHER_BRIDGE) {
            return TOWARDS_EITHER_BRIDGE;
        }
        // This is a reference comparison. getHigherIndexed returns one of its two argument arrays,
        // so the check asks whether bridge1 is still the higher bridge.
        if (bridge1 == getHighBridgeAtoms()) {
            if (innerStereo == TOWARDS_BRIDGE_1) {
                return TOWARDS_HIGHER_BRIDGE;
            } else {
                return TOWARDS_LOWER_BRIDGE;
            }
        } else {
            if (innerStereo == TOWARDS_BRIDGE_1) {
                return TOWARDS_LOWER_BRIDGE;
            } else {
                return TOWARDS_HIGHER_BRIDGE;
            }
        }
    }

    public MolAtom[] getHighBridgeAtoms() {
        return getHigherIndexed(bridge1, bridge2);
    }

    public MolAtom[] getLowBridgeAtoms() {
        return getLowerIndexed(bridge1, bridge2);
    }

    public int[] getHighBridgeAtomIndexes() {
        return getBridgeIndexes(getHighBridgeAtoms());
    }

    public int[] getLowBridgeAtomIndexes() {
        return getBridgeIndexes(getLowBridgeAtoms());
    }

    /**
     * Compares only each bridge's largest index. On a tie the second argument counts as higher,
     * and getLowerIndexed returns the first.
     */
    private MolAtom[] getHigherIndexed(MolAtom[] bridge1, MolAtom[] bridge2) {
        int bridge1HighestIndex = getHighestIndexOfBridge(bridge1);
        int bridge2HighestIndex = getHighestIndexOfBridge(bridge2);
        if (bridge1HighestIndex > bridge2HighestIndex) {
            return bridge1;
        } else {
            return bridge2;
        }
    }

    private MolAtom[] getLowerIndexed(MolAtom[] bridge1, MolAtom[] bridge2) {
        int bridge1HighestIndex = getHighestIndexOfBridge(bridge1);
        int bridge2HighestIndex = getHighestIndexOfBridge(bridge2);
        if (bridge1HighestIndex > bridge2HighestIndex) {
            return bridge2;
        } else {
            return bridge1;
        }
    }

    /**
     * Reads element 0 before looping, so the bridge must contain at least one atom.
     */
    private int getHighestIndexOfBridge(MolAtom[] bridge) {
        int[] bridgeIndexes = getBridgeIndexes(bridge);
        int highest = bridgeIndexes[0];
        for (int i = 1; i < bridgeIndexes.length; i++) {
            int next = bridgeIndexes[i];
            if (next > highest) {
                highest = next;
            }
        }
        return highest;
    }

    private int[] getBridgeIndexes(MolAtom[] bridge) {
        int[] result = new int[bridge.length];
        for (int i = 0; i < result.length; i++) {
            MoleculeGraph parent = bridge[i].getParent();
            MoleculeGraph forefather = parent.getForefather();
            result[i] = forefather.indexOf(bridge[i]);
        }
        return result;
    }

    /**
     * Reads the stored stereo code, the connection atom, then each bridge as a count followed by
     * atoms. This is the order write uses.
     */
    void read(ObjectInputStream ois, MoleculeGraph parent) throws IOException, ClassNotFoundException {
        this.innerStereo = ois.readInt();
        this.connectionAtom = (MolAtom) ois.readObject();
        this.bridge1 = readAtoms(ois, parent);
        this.bridge2 = readAtoms(ois, parent);
    }

    private MolAtom[] readAtoms(ObjectInputStream ois, MoleculeGraph parent) throws IOException, ClassNotFoundException {
        int atomCount = ois.readInt();
        MolAtom[] atoms = new MolAtom[atomCount];
        for (int i = 0; i < atomCount; i++) {
            atoms[i] = (MolAtom) ois.readObject();
        }
        return atoms;
    }

    /**
     * Stores the internal code and the raw bridge1/bridge2 order, so read restores the same
     * orientation without recomputing indexes. A null bridge is written as count 0 and read back
     * as an empty array.
     */
    void write(ObjectOutputStream oos) throws IOException {
        oos.writeInt(innerStereo);
        oos.writeObject(getConnectionAtom());
        writeAtoms(oos, bridge1);
        writeAtoms(oos, bridge2);
    }

    private void writeAtoms(ObjectOutputStream oos, MolAtom[] atoms) throws IOException {
        int size = atoms != null ? atoms.length : 0;
        oos.writeInt(size);
        if (size > 0) {
            for (int i = 0; i < atoms.length; i++) {
                oos.writeObject(atoms[i]);
            }
        }
    }

    @Override
    public String toString() {
        // Builds the form "[conn, code, [low ], [high ]]" with each bridge's indexes sorted and
        // each followed by a space. Example: "[3, THB, [1 2 ], [5 6 ]]".
        StringBuilder buff = new StringBuilder();
        buff.append("[");
        buff.append(getConnectionAtomIndex());

        buff.append(", ");
        switch (getStereoValue()) {
            case TOWARDS_HIGHER_BRIDGE:
                buff.append("THB").append(", ");
                break;
            case TOWARDS_LOWER_BRIDGE:
                buff.append("TLB").append(", ");
                break;
            case TOWARDS_EITHER_BRIDGE:
                buff.append("TEB").append(", ");
                break;
            default:
                break;
        }

        buff.append("[");
        int[] lowBridge = getLowBridgeAtomIndexes();
        Arrays.sort(lowBridge);
        for (int i : lowBridge) {
            buff.append(i).append(" ");
        }

        buff.append("], [");
        int[] highBridge = getHighBridgeAtomIndexes();
        Arrays.sort(highBridge);
        for (int i : highBridge) {
            buff.append(i).append(" ");
        }
        buff.append("]");
        buff.append("]");
        return buff.toString();
    }

    /**
     * Both arrays are sorted in place before comparing, so the order of atoms within a bridge does
     * not affect the result.
     */
    private boolean equalsArrays(int[] list1, int[] list2) {
        Arrays.sort(list1);
        Arrays.sort(list2);
        return Arrays.equals(list1, list2);
    }

    /**
     * Returns a boolean match rather than an ordering. It is true when the stereo value, the
     * sorted high-bridge and low-bridge index sets and the connection atom index all agree.
     */
    public boolean compareTo(BicycloStereoDescriptor bicycloStereoDescriptor) {
        return getStereoValue() == bicycloStereoDescriptor.getStereoValue() && equalsArrays(getHighBridgeAtomIndexes(),
                bicycloStereoDescriptor.getHighBridgeAtomIndexes()) && equalsArrays(getLowBridgeAtomIndexes(),
                bicycloStereoDescriptor.getLowBridgeAtomIndexes()) && getConnectionAtomIndex() ==
                bicycloStereoDescriptor.getConnectionAtomIndex();
    }
}
