/*
 * Encodes a molecule's Sgroups into a ByteVectorBuffer as compact binary records, and decodes them
 * back into a molecule. writeSgroups writes the count first. Each record then holds a flags byte,
 * a type byte, the optional fields the flags select, the member atom indices and a payload that
 * depends on the type. After all records come the child lists of the flagged Sgroups. readSgroups
 * reads the same sequence in the same order, builds each Sgroup through createSgroup and adds it
 * to the molecule, then links children in a second pass. Atoms, bonds and Sgroups are stored as
 * indices, so the target molecule must already hold the atoms and bonds in the same order.
 */
package com.beldetia.util.serialization;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupFactory;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

public final class SgroupSerializer {

    /**
     * Bits of the flags byte; each marks an optional field present in the record, and the optional
     * fields follow in bit order: subtype, xstate, connectivity, subscript. For example, subtype
     * 0, xstate 1, connectivity 2, subscript "n" and one child give 0x04 | 0x08 | 0x10 = 0x1C.
     */
    private static final int SUBTYPE_MASK = 0x01;
    private static final int XSTATE_MASK = 0x02;
    private static final int CONNECTIVITY_MASK = 0x04;
    private static final int SUBSCRIPT_MASK = 0x08;
    /**
     * The children bit adds no field to the record itself; it only tells both passes that a child
     * list follows after all records.
     */
    private static final int CHILDREN_MASK = 0x10;

    private SgroupSerializer() {

    }

    public static void writeSgroups(ByteVectorBuffer buffer, Molecule mol) {
        final int sgCount = mol.getSgroupCount();
        buffer.putCompactInt(sgCount);
        // Remembers which Sgroups get a child list in the second loop; the reader rebuilds the
        // same array from the CHILDREN_MASK bit, so the two loops stay aligned.
        boolean[] hasChild = new boolean[sgCount];
        for (int k = 0; k < sgCount; ++k) {
            Sgroup sg = mol.getSgroup(k);
            // Runs before anything of this Sgroup is written and throws IllegalArgumentException
            // on an unsupported type or xstate.
            checkSgroup(sg);
            int contentFlags = 0;
            if (0 != sg.getSubType()) {
                contentFlags |= SUBTYPE_MASK;
            }
            // An xstate of 1 is the default and is left out; checkSgroup has already rejected any
            // other value, so this bit is never set by this writer.
            if (1 != sg.getXState()) {
                contentFlags |= XSTATE_MASK;
            }
            if (0 != sg.getConnectivity()) {
                contentFlags |= CONNECTIVITY_MASK;
            }
            if (null != sg.getSubscript()) {
                contentFlags |= SUBSCRIPT_MASK;
            }
            if (sg.getChildSgroupCount() > 0) {
                contentFlags |= CHILDREN_MASK;
                hasChild[k] = true;
            }
            int sgType = sg.getType();
            // Narrowing casts keep only the low 8 bits, so subtype, xstate and connectivity must
            // fit in a byte to read back unchanged.
            buffer.putByte((byte) contentFlags);
            buffer.putByte((byte) sgType);
            if (0 != (contentFlags & SUBTYPE_MASK)) {
                buffer.putByte((byte) sg.getSubType());
            }
            if (0 != (contentFlags & XSTATE_MASK)) {
                buffer.putByte((byte) sg.getXState());
            }
            if (0 != (contentFlags & CONNECTIVITY_MASK)) {
                buffer.putByte((byte) sg.getConnectivity());
            }
            if (0 != (contentFlags & SUBSCRIPT_MASK)) {
                buffer.putString(sg.getSubscript());
            }
            final int sgAtomCount = sg.getAtomCount();
            // Members are written as their indices in the molecule; readSgroups turns each back
            // into an atom with mol.getAtom.
            buffer.putCompactInt(sgAtomCount);
            for (int i = 0; i < sgAtomCount; ++i) {
                buffer.putCompactInt(mol.indexOf(sg.getAtom(i)));
            }
            // A multicenter Sgroup adds only its central atom's index after the member list.
            if (sgType == 14) { // multicenter
                MolAtom centralAtom = ((MulticenterSgroup) sg).getCentralAtom();
                buffer.putCompactInt(mol.indexOf(centralAtom));
            } else if (isRepeatingUnitVariant(sgType)) {
                RepeatingUnitSgroup repGroup = (RepeatingUnitSgroup) sg;
                buffer.putBoolean(repGroup.isFlipped());
                // The flipped flag and the ladder flag are always written for these types; only a
                // ladder adds bond indices, exactly four, in the order head 0, head 1, tail 0,
                // tail 1.
                boolean ladder = repGroup.containsLadderTypePolymer();
                buffer.putBoolean(ladder);
                if (ladder) {
                    MolBond[] headBonds = repGroup.getHeadCrossingBonds();
                    MolBond[] tailBonds = repGroup.getTailCrossingBonds();
                    if (2 != headBonds.length || 2 != tailBonds.length) {
                        throw new IllegalArgumentException("Inconsitent ladder type repeating unit.");
                    }
                    buffer.putCompactInt(mol.indexOf(headBonds[0]));
                    buffer.putCompactInt(mol.indexOf(headBonds[1]));
                    buffer.putCompactInt(mol.indexOf(tailBonds[0]));
                    buffer.putCompactInt(mol.indexOf(tailBonds[1]));
                }
            } else if (sgType == 10) { // data
                DataSgroup dataGroup = (DataSgroup) sg;
                // Query code and query operator have no place in the record, so such Sgroups are
                // rejected rather than written without them.
                if (dataGroup.getQueryCode() != null || dataGroup.getQueryOp() != null) {
                    throw new IllegalArgumentException("Query specific data S-groups are not supported");
                }
                // Five fields in fixed order, with the field type as a compact int between two
                // strings; readSgroups reads them in the same order.
                buffer.putString(dataGroup.getFieldName());
                buffer.putCompactInt(dataGroup.getFieldType());
                buffer.putString(dataGroup.getUnits());
                buffer.putString(dataGroup.getContext());
                buffer.putString(dataGroup.getData());
            }
        }
        // Child lists go after every record so that the reader can resolve each child index once
        // all Sgroups exist; a child is stored as its Sgroup index in the molecule.
        for (int k = 0; k < sgCount; ++k) {
            if (hasChild[k]) {
                Sgroup sg = mol.getSgroup(k);
                int sgChildCount = sg.getChildSgroupCount();
                buffer.putCompactInt(sgChildCount);
                for (int j = 0; j < sgChildCount; ++j) {
                    buffer.putCompactInt(mol.indexOf(sg.getChildSgroup(j)));
                }
            }
        }
    }

    // SRU, any, copolymer, crosslink, modification and graft types
    private static boolean isRepeatingUnitVariant(int sgType) {
        // These type codes share the flipped and ladder payload in both writeSgroups and
        // readSgroups.
        return sgType == 2 || sgType == 11
                || sgType == 5 || sgType == 6
                || sgType == 7 || sgType == 15;
    }

    public static void readSgroups(ByteVectorBuffer buffer, Molecule mol) {
        final int sgCount = buffer.getCompactInt();
        boolean[] hasChild = new boolean[sgCount];
        for (int k = 0; k < sgCount; ++k) {
            int contentFlags = buffer.getByte();
            hasChild[k] = (contentFlags & CHILDREN_MASK) != 0;
            int sgType = buffer.getByte();
            Sgroup sg = createSgroup(mol, sgType);
            if (0 != (contentFlags & SUBTYPE_MASK)) {
                sg.setSubType(buffer.getByte());
            }
            if (0 != (contentFlags & XSTATE_MASK)) {
                // When the bit is absent, xstate is set to 1 explicitly, matching the value the
                // writer omits.
                sg.setXState(buffer.getByte());
            } else {
                sg.setXState(1);
            }
            if (0 != (contentFlags & CONNECTIVITY_MASK)) {
                sg.setConnectivity(buffer.getByte());
            }
            if (0 != (contentFlags & SUBSCRIPT_MASK)) {
                sg.setSubscript(buffer.getString());
            }
            int sgAtomCount = buffer.getCompactInt();
            for (int i = 0; i < sgAtomCount; ++i) {
                // Each index is looked up in the molecule's atom list, so the atoms must be
                // present before the Sgroups are read.
                sg.add(mol.getAtom(buffer.getCompactInt()));
            }
            if (sgType == 14) { // multicenter
                MolAtom centralAtom = mol.getAtom(buffer.getCompactInt());
                ((MulticenterSgroup) sg).setCentralAtom(centralAtom);
            } else if (isRepeatingUnitVariant(sgType)) {
                // The same four-index ladder layout as the writer: two head bonds, then two tail
                // bonds.
                RepeatingUnitSgroup repGroup = (RepeatingUnitSgroup) sg;
                repGroup.setFlipped(buffer.getBoolean());
                boolean ladder = buffer.getBoolean();
                if (ladder) {
                    MolBond[] headBonds = new MolBond[2];
                    MolBond[] tailBonds = new MolBond[2];
                    headBonds[0] = mol.getBond(buffer.getCompactInt());
                    headBonds[1] = mol.getBond(buffer.getCompactInt());
                    tailBonds[0] = mol.getBond(buffer.getCompactInt());
                    tailBonds[1] = mol.getBond(buffer.getCompactInt());
                    repGroup.setHeadCrossingBonds(headBonds);
                    repGroup.setTailCrossingBonds(tailBonds);
                }
            } else if (sgType == 10) { // data
                DataSgroup dataGroup = (DataSgroup) sg;
                dataGroup.setFieldName(buffer.getString());
                dataGroup.setFieldType(buffer.getCompactInt());
                dataGroup.setUnits(buffer.getString());
                dataGroup.setContext(buffer.getString());
                dataGroup.setData(buffer.getString());
            }
            // The Sgroup is added only after its whole record is read, and the second loop fetches
            // Sgroup k by position.
            mol.addSgroup(sg, true);
        }
        // A child list is read only for records whose flags byte had CHILDREN_MASK set, in record
        // order, mirroring the writer's second loop.
        for (int k = 0; k < sgCount; ++k) {
            if (hasChild[k]) {
                Sgroup sg = mol.getSgroup(k); // Sgroups were added in read order
                final int sgChildCount = buffer.getCompactInt();
                for (int j = 0; j < sgChildCount; ++j) {
                    final int otherSgroup = buffer.getCompactInt();
                    sg.addChildSgroup(mol.getSgroup(otherSgroup));
                }
            }
        }

    }

    /**
     * Accepts only expanded Sgroups (xstate 1) of types 14, the repeating unit codes, 3, 0 and 10,
     * the same set that createSgroup can build on read.
     */
    private static void checkSgroup(Sgroup sg) {
        if (1 != sg.getXState()) {
            throw new IllegalArgumentException("Only expanded Sgroups are supported.");
        }
        int sgType = sg.getType();
        // multicenter, repeating units, monomer, superatom and data types are supported
        if (sgType != 14 && !isRepeatingUnitVariant(sgType) &&
                sgType != 3 && sgType != 0 && sgType != 10) {
            throw new IllegalArgumentException("Unsupported Sgroup type: " + sgType);
        }
    }

    /**
     * Maps a type code read from the buffer to an SgroupType; an unknown code throws
     * IllegalArgumentException before any field of that record is applied.
     */
    private static Sgroup createSgroup(Molecule mol, int sgType) {
        switch (sgType) {
            case 14:
                return SgroupFactory.createSgroup(mol, SgroupType.MULTICENTER);
            case 2:
                return SgroupFactory.createSgroup(mol, SgroupType.SRU);
            case 11:
                return SgroupFactory.createSgroup(mol, SgroupType.ANY);
            case 3:
                return SgroupFactory.createSgroup(mol, SgroupType.MONOMER);
            case 5:
                return SgroupFactory.createSgroup(mol, SgroupType.COPOLYMER);
            case 6:
                return SgroupFactory.createSgroup(mol, SgroupType.CROSSLINK);
            case 7:
                return SgroupFactory.createSgroup(mol, SgroupType.MODIFICATION);
            case 15:
                return SgroupFactory.createSgroup(mol, SgroupType.GRAFT);
            case 0:
                return SgroupFactory.createSgroup(mol, SgroupType.SUPERATOM);
            case 10:
                return SgroupFactory.createSgroup(mol, SgroupType.DATA);
            default:
                throw new IllegalArgumentException("Unsupported Sgroup type: " + sgType);
        }
    }
}
