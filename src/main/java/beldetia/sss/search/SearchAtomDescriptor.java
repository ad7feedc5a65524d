package beldetia.sss.search;

/**
 * Generator for atom descriptors of bond types.
 */

public class SearchAtomDescriptor {
    /**
     * The int is split into four 8-bit fields, one per bond type: aromatic in the lowest byte,
     * then single, double and triple.
     */
    private static final int AROMATIC_MASK = 0x000000ff;
    private static final int SINGLE_MASK = 0x0000ff00;
    private static final int DOUBLE_MASK = 0x00ff0000;
    private static final int TRIPLE_MASK = 0xff000000;
    public static final int ALL_MASK = 0xffffffff;
    private static final int AROMATIC_NEW = 0x00000001;
    private static final int SINGLE_NEW = 0x00000100;
    private static final int DOUBLE_NEW = 0x00010000;
    private static final int TRIPLE_NEW = 0x01000000;

    /**
     * Adds a neighbour to the atom descriptor.
     *
     * @param current bond type descriptor of the atom before the neighbour
     *                    is added
     * @param btype typeof the bond between the atoms
     *
     * @return new atom descriptor including the neighbour
     */
    public static int addToNeighborDescriptor(int current, int btype) {
        int i;
        switch (btype) {
        case 0: // any bond
            // A bond that can be any type adds one neighbour to every field.
            i = ((current << 1 | AROMATIC_NEW) & AROMATIC_MASK | (current << 1 | SINGLE_NEW) & SINGLE_MASK
                    | (current << 1 | DOUBLE_NEW) & DOUBLE_MASK
                    | (current << 1 | TRIPLE_NEW) & TRIPLE_MASK);
            break;
        case 1: // single
            // Each field is a unary count: shifting left and setting the lowest bit of the field
            // adds one. Starting at 0, two single bonds give 0x100, then 0x300. Bits shifted
            // across a field edge are cut off by the mask, so a field stops at 8 neighbours.
            i = (current << 1 | SINGLE_NEW) & SINGLE_MASK;
            break;
        case 2: // double
            i = (current << 1 | DOUBLE_NEW) & DOUBLE_MASK;
            break;
        case 3: // triple
            i = (current << 1 | TRIPLE_NEW) & TRIPLE_MASK;
            break;
        case 4: // aromatic
            i = (current << 1 | AROMATIC_NEW) & AROMATIC_MASK;
            break;
        case 5: // single or double
            // Bond types that allow two kinds add a neighbour to both matching fields.
            i = ((current << 1 | SINGLE_NEW) & SINGLE_MASK | (current << 1 | DOUBLE_NEW) & DOUBLE_MASK);
            break;
        case 6: // single or aromatic
            i = ((current << 1 | AROMATIC_NEW) & AROMATIC_MASK | (current << 1 | SINGLE_NEW) & SINGLE_MASK);
            break;
        case 7: // double or aromatic
            i = ((current << 1 | AROMATIC_NEW) & AROMATIC_MASK | (current << 1 | DOUBLE_NEW) & DOUBLE_MASK);
            break;
        default:
            // Unknown bond types add nothing, so the descriptor is unchanged.
            i = 0;
            break;

        }

        // OR keeps the other fields; it can only add bits, never remove them.
        return current | i;
    }

}
