/*
 * Encodes one bond at a time into a shared ByteVectorBuffer and decodes it back, naming endpoints
 * by their index in the MoleculeGraph. A bond is written for its higher-indexed atom, so only the
 * backward distance to the other atom and which endpoint comes first need storing. Bond flags are
 * mapped to a small type and stereo code by getTypeAndStereo and restored by getFlags, and the
 * code and distance choose among a one-byte, a two-byte and an escaped layout. Before that, a
 * double bond with one cis or trans mark may have those two bits swapped, depending on the
 * neighbor getNewCTAtom picks at each end.
 */
package com.beldetia.util.serialization;

import beldetia.struc.BondType;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.MoleculeGraph;

/**
 * Responsible for bond serialization.
 */
public class MolBondSerializer {

    /**
     * Shared with the caller; each write or read advances its position, so bonds must be read back
     * in the order they were written.
     */
    private final ByteVectorBuffer buffer;
    /**
     * Gives atom indices when writing and atoms when reading; both endpoints of a bond must be
     * found through indexOf and getAtom.
     */
    private final MoleculeGraph mol;

    /**
     * Code 0 marks the escaped layout, and codes 1 to 15 fit in four bits, which the one-byte
     * layout relies on.
     */
    private static final byte BOND_OTHER = 0;
    private static final byte BOND_SINGLE = 1;
    private static final byte BOND_SINGLE_UP = 2;
    private static final byte BOND_SINGLE_DOWN = 3;
    private static final byte BOND_SINGLE_UP_DOWN = 4;
    private static final byte BOND_DOUBLE = 5;
    private static final byte BOND_DOUBLE_CIS = 6;
    private static final byte BOND_DOUBLE_TRANS = 7;
    private static final byte BOND_DOUBLE_CIS_TRANS = 8;
    private static final byte BOND_TRIPLE = 9;
    private static final byte BOND_AROMATIC = 10;
    private static final byte BOND_COORDINATE = 11;
    private static final byte BOND_ANY = 12;
    private static final byte BOND_SINGLE_OR_DOUBLE = 13;
    private static final byte BOND_SINGLE_OR_AROMATIC = 14;
    private static final byte BOND_DOUBLE_OR_AROMATIC = 15;

    public MolBondSerializer(ByteVectorBuffer buffer, MoleculeGraph mol) {
        this.buffer = buffer;
        this.mol = mol;
    }

    /**
     * Requires atomId to be the larger index of the bond's two atoms, otherwise it throws. dir is
     * 0 when atomId belongs to atom 1, so readBond can rebuild the endpoints in their original
     * order.
     */
    public void writeBond(int atomId, MolBond bond) {
        int flags = switchCTIfNeeded(bond);

        int atomId1 = mol.indexOf(bond.getAtom1());
        int atomId2 = mol.indexOf(bond.getAtom2());
        if (Math.max(atomId1, atomId2) != atomId) {
            throw new IllegalStateException("Illegal atom IDs.");
        }

        int offset = Math.abs(atomId2 - atomId1);
        int dir = atomId == atomId1 ? 0 : 1;

        // Flags with no table entry give code 0, and a distance of 128 or more would not fit in
        // seven bits; both fall to the escaped layout, which stores the flags and the lower atom
        // index in full.
        if (getTypeAndStereo(flags) == 0 || offset >= 128) { // Rare case
            buffer.putByte(BOND_OTHER);
            buffer.putByte((byte) dir);
            buffer.putCompactInt(flags & 1023); // Only the lower 10 flag bits are stored.
            buffer.putCompactInt(Math.min(atomId1, atomId2));
        } else {
            // Worked example: a double bond (flags 2, code 5) at distance 3 with dir 1 becomes (5
            // << 4) | (3 << 1) | 1 = 87, a single byte whose upper nibble is never zero.
            if (offset < 8) { // Common case
                byte b = (byte) (((getTypeAndStereo(flags) & 15) << 4) | (offset << 1) | dir);
                buffer.putByte(b);
            } else { // Relatively common case
                // This first byte holds only the code, so its upper nibble is zero while the byte
                // itself is nonzero, which lets readBond tell it apart from the other two layouts;
                // the second byte holds the distance, below 128, and dir.
                buffer.putByte((byte) (getTypeAndStereo(flags) & 15));
                buffer.putByte((byte) ((offset << 1) | dir));
            }
        }
    }

    /**
     * Returns the flags with the 0x40 and 0x80 bits exchanged only when the double bond carries
     * exactly one of them, both reference atoms are set, and exactly one stored reference atom
     * equals the neighbor getNewCTAtom picks for its end. Changing the reference at one end
     * reverses the relation between the two ends, while changing it at both ends cancels out, so
     * in that case the flags are returned as they are.
     */
    private int switchCTIfNeeded(MolBond bond) {
        int flags = bond.getFlags();
        int cisTransFlag = flags & 0xc0;
        if (bond.getBondType() == BondType.DOUBLE
                && cisTransFlag != 0
                && cisTransFlag != 0xc0
                && bond.getCTAtom1() != null
                && bond.getCTAtom4() != null
        ) {
            boolean ct1Flipped = bond.getCTAtom1() == getNewCTAtom(bond, bond.getAtom1());
            boolean ct4Flipped = bond.getCTAtom4() == getNewCTAtom(bond, bond.getAtom2());
            return ct1Flipped ^ ct4Flipped ? switchCT(flags) : flags;
        } else {
            return flags;
        }
    }

    private int switchCT(int flags) {
        // XOR with 0xc0 turns 0x40 into 0x80 and back and leaves every other bit as it is.
        return flags ^ 0xc0;
    }

    /**
     * Picks a repeatable reference neighbor of atom other than across doubleBond: for atomic
     * number 134 the bond's own reference atom for that end, for an atom with two bonds the
     * neighbor on the other bond, and otherwise the neighbor with the smallest index.
     */
    private MolAtom getNewCTAtom(MolBond doubleBond, MolAtom atom) {
        if (atom.getAtno() == 134) {
            return doubleBond.getAtom1() == atom ? doubleBond.getCTAtom1() : doubleBond.getCTAtom4();
        } else if (atom.getBondCount() == 2) {
            MolBond[] bonds = atom.getBondArray();
            return bonds[0] == doubleBond ? bonds[1].getOtherAtom(atom) : bonds[0].getOtherAtom(atom);
        } else {
            // Sorting the neighbor indices and taking the first gives the minimum, e.g. neighbors
            // at 7, 2 and 5 give atom 2; get() throws if doubleBond is the atom's only bond.
            int firstNeighborIndex = atom.bonds().stream()
                    .filter(b -> b != doubleBond)
                    .map(b -> b.getOtherAtom(atom))
                    .map(mol::indexOf)
                    .sorted()
                    .findFirst()
                    .get();
            return mol.getAtom(firstNeighborIndex);
        }
    }

    /**
     * Mirrors writeBond: atomId must be the same higher index the bond was written for, and the
     * neighbor is found the stored distance below atomId, or at the stored absolute index in the
     * escaped layout.
     */
    public MolBond readBond(int atomId) {
        byte b = buffer.getByte();

        final MolAtom atom = mol.getAtom(atomId);
        final MolAtom neighborAtom;
        final int flags;
        final int dir;

        if (b != BOND_OTHER) {
            if ((b & 0b11110000) != 0) { // Common case
                // Bits 1 to 3 hold the distance; tracing byte 87 gives distance 3, dir 1 and code
                // 5, which getFlags turns back into flags 2.
                int offset = (b & 0b0001110) >> 1;
                dir = b & 0b00000001;
                flags = getFlags((b & 0b11110000) >> 4);
                neighborAtom = mol.getAtom(atomId - offset);
            } else { // Relatively common case
                byte next = buffer.getByte();
                // Masking with 0xff stops a negative byte, as written for distances of 64 to 127,
                // from shifting sign bits into the distance.
                int offset = (next & 0b11111111) >> 1;
                dir = next & 0b00000001;
                flags = getFlags(b);
                neighborAtom = mol.getAtom(atomId - offset);
            }
        } else { // Rare case
            // The escaped layout restores the lower ten flag bits exactly as written, without
            // going through the code table.
            dir = buffer.getByte();
            flags = buffer.getCompactInt();
            neighborAtom = mol.getAtom(buffer.getCompactInt());
        }

        // dir 0 makes the current atom atom 1 again, as it was when written.
        return dir == 0 ? new MolBond(atom, neighborAtom, flags) : new MolBond(neighborAtom, atom, flags);
    }

    /**
     * Matches the whole flags value, so any bit outside these exact combinations yields BOND_OTHER
     * and forces the escaped layout; flags 0 maps to BOND_ANY, not to code 0.
     */
    private static byte getTypeAndStereo(int flags) {
        switch (flags) {
            case 1:
                return BOND_SINGLE;
            case 17:
                return BOND_SINGLE_UP;
            case 33:
                return BOND_SINGLE_DOWN;
            case 49:
                return BOND_SINGLE_UP_DOWN;
            case 2:
                return BOND_DOUBLE;
            case 130:
                return BOND_DOUBLE_CIS;
            case 66:
                return BOND_DOUBLE_TRANS;
            case 194:
                return BOND_DOUBLE_CIS_TRANS;
            case 3:
                return BOND_TRIPLE;
            case 4:
                return BOND_AROMATIC;
            case 9:
                return BOND_COORDINATE;
            case 0:
                return BOND_ANY;
            // double or single
            case 5:
                return BOND_SINGLE_OR_DOUBLE;
            // double or aromatic
            case 7:
                return BOND_DOUBLE_OR_AROMATIC;
            // single or aromatic
            case 6:
                return BOND_SINGLE_OR_AROMATIC;
            default:
                return BOND_OTHER;
        }
    }

    /**
     * Inverse of getTypeAndStereo for codes 1 to 15; code 0 has no flags value here and throws, so
     * it may only appear as the escaped-layout marker.
     */
    private static int getFlags(int typeAndStereo) {
        switch (typeAndStereo) {
            case BOND_SINGLE:
                return 1;
            case BOND_SINGLE_UP:
                return 17;
            case BOND_SINGLE_DOWN:
                return 33;
            case BOND_SINGLE_UP_DOWN:
                return 49;
            case BOND_DOUBLE:
                return 2;
            case BOND_DOUBLE_CIS:
                return 130;
            case BOND_DOUBLE_TRANS:
                return 66;
            case BOND_SINGLE_OR_AROMATIC:
                // single or aromatic
                return 6;
            case BOND_DOUBLE_CIS_TRANS:
                return 194;
            case BOND_TRIPLE:
                return 3;
            case BOND_AROMATIC:
                return 4;
            case BOND_COORDINATE:
                return 9;
            case BOND_ANY:
                return 0;
            case BOND_SINGLE_OR_DOUBLE:
                // double or single
                return 5;
            case BOND_DOUBLE_OR_AROMATIC:
                // double or aromatic
                return 7;
            default:
                throw new IllegalArgumentException("Illegal type and stereo information: " + typeAndStereo + ".");
        }
    }

}
