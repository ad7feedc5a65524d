/*
 * Converts a molecule's atoms, and each atom's bonds to lower-indexed atoms, into bytes in a
 * ByteVectorBuffer, and rebuilds them in the same order. Each atom takes one of three encodings: a
 * one-byte trivial form for a common element with at most one bond to the previous atom, a marker
 * byte plus a packed element/hydrogen/charge byte (optionally with a stereo byte), or a full form
 * led by content flags. Bond records are delegated to MolBondSerializer. Coordinates, properties,
 * extra features, link node, R-group ligand order and stereo group data then follow in a fixed
 * order that the read methods mirror. Reading fills a ligand-order map that getLigandOrder serves
 * afterwards.
 */
package com.beldetia.util.serialization;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializes and deserializes atoms and bonds
 */
public class MolAtomSerializer {

    /* Content flag bits;
     * each bit marks an optional atom feature that is stored in the buffer
     */
    private static final int CHARGE_MASK = 1;
    private static final int MASSNO_MASK = 2;
    private static final int PROPERTIES_MASK = 4;
    private static final int VALENCE_PROP_MASK = 8;
    private static final int ALIAS_STR_MASK = 16;
    private static final int QUERY_STR_MASK = 32;
    private static final int LINKNODE_MASK = 64;
    /**
     * At 128 this bit becomes a negative byte when the flags are written. The reader's
     * sign-extended value still passes every mask test, because -128 as an int has bit 0x80 set
     * and bits 0x01 to 0x40 clear.
     */
    private static final int STEREO_GROUP_MASK = 128;

    //Atom flag bits allowed in trivial and simple atoms
    private static final int VALENCE_CHECK_FLAGS = 0x14000;

    //Atom flag bits holding stereo information
    private static final int ATOM_STEREO_FLAGS = 0b1111111;

    /**
     * Compact element codes for the trivial and simple forms. Each fits in four bits, and 0
     * (ATOM_OTHER) never appears in a trivial byte, so a non-zero high nibble tells the reader
     * that a byte is a trivial atom.
     */
    private static final byte ATOM_OTHER = 0;
    private static final byte ATOM_H = 1;
    private static final byte ATOM_C = 2;
    private static final byte ATOM_N = 3;
    private static final byte ATOM_O = 4;
    private static final byte ATOM_S = 5;
    private static final byte ATOM_P = 6;
    private static final byte ATOM_F = 7;
    private static final byte ATOM_CL = 8;
    private static final byte ATOM_BR = 9;
    private static final byte ATOM_I = 10;
    private static final byte ATOM_SI = 11;
    private static final byte ATOM_B = 12;
    private static final byte ATOM_NA = 13;
    private static final byte ATOM_K = 14;
    private static final byte ATOM_FE = 15;


    /**
     * The buffer is shared with the MolBondSerializer created on each read or write call, so atom
     * and bond bytes interleave in one stream.
     */
    private final ByteVectorBuffer buffer;
    /**
     * The molecule is the source of atoms when writing and the destination when reading. Its
     * dimension decides how many coordinate floats each atom carries, so it must be the same on
     * both sides.
     */
    private final Molecule mol;
    //Ligand order of the R-group atoms read from the buffer
    private final Map<MolAtom, int[]> ligandOrder = new HashMap<>();
    private static final System.Logger LOGGER = System.getLogger(MolAtomSerializer.class.getName());


    public MolAtomSerializer(ByteVectorBuffer buffer, Molecule mol) {
        this.buffer = buffer;
        this.mol = mol;
    }

    /**
     * Write atoms and bonds of the molecule to the buffer
     *
     * @throws IllegalArgumentException when the molecule contains unsupported atom or bond property
     */
    public void writeAtomsAndBonds() {
        //for each atom, the indices of its lower-indexed neighbours in sorted order
        int[][] directedCtab = getDirectedCtab();
        MolBondSerializer bondSerializer = new MolBondSerializer(buffer, mol);

        // The atom count leads the stream; readAtomsAndBonds reads it first to know how many atom
        // records follow.
        buffer.putCompactInt(directedCtab.length);
        int trivialAtomCount = 0;
        for (int i = 0; i < directedCtab.length; i++) {
            // Atoms are written in index order. The reader relies on this, because it rebuilds a
            // trivial bond against the atom added just before.
            boolean isTrivial = writeAtomAndBonds(i, directedCtab, bondSerializer);
            if (isTrivial) {
                trivialAtomCount++;
            }
        }
        if (LOGGER.isLoggable(System.Logger.Level.DEBUG)) {
            // With no atoms this ratio is 0/0f, which is NaN; it only affects the debug message.
            LOGGER.log(System.Logger.Level.DEBUG, "Ratio of trivial atoms: " + trivialAtomCount / (float) directedCtab.length);
        }
    }

    /**
     * Builds, for each atom, the sorted indices of its lower-indexed neighbours, so each bond is
     * written once, from its higher-indexed atom. A first pass counts to size the array exactly
     * and a second fills it. Example: neighbours {5, 1, 3} of atom 4 give [1, 3].
     */
    private int[][] getDirectedCtab() {
        int[][] ctab = mol.getCtab();
        int[][] directedCtab = new int[ctab.length][];
        for (int i = 0; i < ctab.length; i++) {
            int cnt = 0;
            for (int j : ctab[i]) {
                if (j < i) {
                    cnt++;
                }
            }
            int[] neighbors = new int[cnt];
            int k = 0;
            for (int j : ctab[i]) {
                if (j < i) {
                    neighbors[k++] = j;
                }
            }
            if (neighbors.length > 1) {
                Arrays.sort(neighbors);
            }
            directedCtab[i] = neighbors;
        }
        return directedCtab;
    }

    /**
     * Writes atom i, its bonds to lower-indexed atoms and its trailing sections, and returns
     * whether the one-byte trivial form was used. Unsupported features throw before any byte of
     * this atom is written, leaving the bytes of earlier atoms in the buffer.
     */
    private boolean writeAtomAndBonds(int i, int[][] directedCtab, MolBondSerializer bondSerializer) {
        MolAtom atom = mol.getAtom(i);
        checkUnsupportedFeatures(atom);
        int contentFlags = computeContentFlags(atom);

        int[] neighbors = directedCtab[i];
        boolean isTrivial = false;
        if (isTrivialAtomAndBond(i, atom, contentFlags, neighbors)) {
            isTrivial = true;
            byte compactAtomType = getCompactAtomType(atom.getAtno());
            int bondType = 0;
            if (neighbors.length == 1) {
                // Only the single bond to atom i-1 exists here. isTrivialBond already limited its
                // flags to 1, 2 or 4, so the fallback value 3 stands for flag 4.
                MolBond bond = atom.getBondTo(mol.getAtom(neighbors[0]));
                //single: 1, double: 2, aromatic: 3
                bondType = bond.getFlags() == 1 ? 1 : bond.getFlags() == 2 ? 2 : 3;
            }
            // Example: carbon (code 2) with 3 implicit H and a single bond gives (2<<4)|(3<<2)|1 =
            // 45. The non-zero high nibble marks the byte as trivial.
            byte b = (byte) ((compactAtomType << 4) | (atom.getImplicitHcount() << 2) | bondType);
            buffer.putByte(b);
        } else {
            // 0 is simple, 1 is simple plus a stereo byte, 2 is the full form. The plain simple
            // check comes first, so atoms without stereo bits avoid the extra byte.
            int atomStorageMarker = isSimpleAtom(atom, contentFlags) ? 0 : isSimpleAtomWithStereo(atom, contentFlags) ? 1 : 2;
            //we store in compact format the neighbor count <= 2
            int bondCountMarker = neighbors.length <= 2 ? neighbors.length : 3;
            // The marker's high nibble is always zero, since its largest value is (2<<2)|3 = 11;
            // this is how the reader tells it apart from a trivial byte.
            byte marker = (byte) ((atomStorageMarker << 2) | bondCountMarker);
            buffer.putByte(marker);

            if (atomStorageMarker == 0 || atomStorageMarker == 1) {
                byte compactAtomType = getCompactAtomType(atom.getAtno());
                int charge = atom.getCharge() + 1; //shifting by 1 to get a positive value
                // Charges -1 to 2 map to 0 to 3 so they fit two bits. Example: nitrogen (code 3)
                // with 1 H and charge +1 gives (3<<4)|(1<<2)|2 = 54.
                byte b = (byte) ((compactAtomType << 4) | (atom.getImplicitHcount() << 2) | charge);
                buffer.putByte(b);
                if (atomStorageMarker == 1) {
                    // Only the seven stereo bits are kept. The valence check bits, the only other
                    // flags isSimpleAtomWithStereo allows, are not written in this form.
                    buffer.putByte((byte)(atom.getFlags() & ATOM_STEREO_FLAGS));
                }
            } else {
                // The content flags lead the full form, so the reader knows which optional fields
                // follow, both here and in the trailing sections.
                buffer.putByte((byte) contentFlags);
                //use unsigned char
                buffer.putByte((byte) atom.getAtno());
                buffer.putByte((byte) atom.getImplicitHcount());
                // Unlike the compact forms, the full form keeps every atom flag bit, stored as a
                // compact int.
                buffer.putCompactInt(atom.getFlags());
                if ((contentFlags & CHARGE_MASK) != 0) {
                    buffer.putByte((byte) atom.getCharge());
                }
                if ((contentFlags & MASSNO_MASK) != 0) {
                    buffer.putCompactInt(atom.getMassno());
                }
            }
            // Counts above 2 are stored after the atom data; counts of 0, 1 or 2 come from the
            // marker alone.
            if (bondCountMarker == 3) {
                buffer.putCompactInt(neighbors.length);
            }

            // Bonds are written in ascending neighbour order, each from atom i's side.
            for (int k : neighbors) {
                MolAtom neighbor = mol.getAtom(k);
                MolBond bond = atom.getBondTo(neighbor);
                bondSerializer.writeBond(i, bond);
            }
        }

        // These sections follow every atom, trivial or not, and the reader calls their
        // counterparts in the same order. For trivial and simple atoms only coordinates are
        // produced, since their content flags hold at most the charge bit and their element is
        // never 128, 129, 134 or 138.
        writeCoordinates(atom);
        writeProperties(atom, contentFlags);
        writeExtraFeatures(atom, contentFlags);
        writeLinkNodeInformation(atom, contentFlags);
        writeLigandOrderForRgroupAtoms(atom);
        writeStereoGroupInformation(atom, contentFlags);

        return isTrivial;
    }

    /**
     * The one-byte form holds at most one bond and no neighbour index, so it is used only when the
     * atom has no lower neighbour or a single one at i-1.
     */
    private boolean isTrivialAtomAndBond(int i, MolAtom atom, int contentFlags, int[] neighbors) {
        return isTrivialAtom(atom, contentFlags)
                && (neighbors.length == 0 || (neighbors.length == 1 && isTrivialBond(i, neighbors[0])));
    }

    /**
     * Trivial atoms need a compact element code, no content flags (so charge 0), no atom flags
     * beyond the valence check bits and 0 to 3 implicit hydrogens, so that everything fits one
     * byte.
     */
    private boolean isTrivialAtom(MolAtom atom, int contentFlags) {
        return (getCompactAtomType(atom.getAtno()) != ATOM_OTHER)
                && ((atom.getFlags() & ~VALENCE_CHECK_FLAGS) == 0)
                && contentFlags == 0
                && atom.getImplicitHcount() <= 3;
    }

    /**
     * Checks whether the atom is simple: it has a simple common atom type (the set in {@link
     * #getCompactAtomType(int)}), no content flags other than the charge, no atom flags other than the
     * valence check flags, at most 3 implicit hydrogens and a charge between -1 and 2.
     * @param atom The atom to check
     * @param contentFlags Content flags of the atom
     * @return true if the atom is simple
     */
    private boolean isSimpleAtom(MolAtom atom, int contentFlags) {
		return (contentFlags & ~CHARGE_MASK) == 0
            && ((atom.getFlags() & ~VALENCE_CHECK_FLAGS) == 0)
            && getCompactAtomType(atom.getAtno()) != ATOM_OTHER
            && atom.getImplicitHcount() <= 3 
            && atom.getCharge() >= -1
            && atom.getCharge() <= 2;
    }

    /**
     * Same test as isSimpleAtom, but the seven stereo flag bits are also allowed, since they go
     * into one extra byte.
     */
    private boolean isSimpleAtomWithStereo(MolAtom atom, int contentFlags) {
        return (contentFlags & ~CHARGE_MASK) == 0
                && ((atom.getFlags() & ~(VALENCE_CHECK_FLAGS | ATOM_STEREO_FLAGS)) == 0)
                && getCompactAtomType(atom.getAtno()) != ATOM_OTHER
                && atom.getImplicitHcount() <= 3
                && atom.getCharge() >= -1
                && atom.getCharge() <= 2;
    }

    /**
     * Only a bond to the immediately preceding atom qualifies, because the reader links a trivial
     * atom to the atom added before it. The flags must be exactly 1, 2 or 4, so any extra bond
     * flag bit forces the longer form.
     */
    private boolean isTrivialBond(int i, int j) {
        if (j != i - 1) {
            return false;
        }
        MolBond bond = mol.getAtom(i).getBondTo(mol.getAtom(j));
        //single, double or aromatic bond
        return (bond.getFlags() == 1 || bond.getFlags() == 2 || bond.getFlags() == 4)
                && bond.propertyCount() == 0;
    }


    /**
     * Reads what writeAtomsAndBonds wrote and appends the atoms and bonds to mol. The molecule's
     * dimension must already match the one used when writing.
     */
    public void readAtomsAndBonds() {
        int atomCount = buffer.getCompactInt();
        MolBondSerializer bondSerializer = new MolBondSerializer(buffer, mol);

        for (int i = 0; i < atomCount; i++) {
            readAtomAndBonds(i, bondSerializer);
        }
    }

    private void readAtomAndBonds(int i, MolBondSerializer bondSerializer) {
        MolAtom atom = null;
        int contentFlags = 0;
        byte b = buffer.getByte();
        // The high nibble is non-zero only for trivial bytes, because marker bytes never exceed
        // 11.
        if ((b & 0b11110000) != 0) {  // trivial atom: H, C, N, O, F, P, S, Cl, Br, Si, Na, K, I, B, Fe, and bonds: single, double, aromatic
			int atno = getAtomicNumber((b & 0b11110000) >> 4);
			int implicitHCount = (b & 0b1100) >> 2;
			int bondType = b & 0b11;
			atom = new MolAtom(atno);
			atom.setImplicitHcount(implicitHCount);
			mol.add(atom);
			// The atom was just added, so count - 2 is the atom before it. This equals i-1 only
			// when the molecule held no atoms before reading began.
			int neighborIndex = mol.getAtomCount() - 2;
			if (bondType > 0) {
				int type = bondType == 3 ? 4 : bondType; //3 is stored for aromatic bonds
				mol.add(new MolBond(atom, mol.getAtom(neighborIndex), type));
			}
        } else {
            int atomStorageMarker = (b & 0b1100) >> 2;
            int bondCountMarker = b & 0b11; //neighbor count <= 2 is stored in compact form, >2 neighbors are stored as integer in the buffer
            if (atomStorageMarker == 0 || atomStorageMarker == 1) {
                b = buffer.getByte();
				int atno = getAtomicNumber((b & 0b11110000) >> 4);
				int implicitHCount = (b & 0b1100) >> 2;
				int charge = (b & 0b11) - 1;
                // Only the charge bit is recovered here. The later read sections test other bits,
                // which simple atoms never carry.
                contentFlags = charge == 0? 0: CHARGE_MASK;
				atom = new MolAtom(atno);
			    atom.setImplicitHcount(implicitHCount);
			    atom.setCharge(charge);
			    if (atomStorageMarker == 1) {
                    // The & 0xFF mask undoes sign extension; only the seven stereo bits were
                    // written.
                    atom.setFlags(buffer.getByte() & 0xFF);
                }
            } else {
                contentFlags = buffer.getByte();
                //use unsigned char
                int atno = buffer.getByte() & 0xFF;
                atom = new MolAtom(atno);
                atom.setImplicitHcount(buffer.getByte());
                atom.setFlags(buffer.getCompactInt());
                if ((contentFlags & CHARGE_MASK) != 0) {
                    atom.setCharge(buffer.getByte());
                }
                if ((contentFlags & MASSNO_MASK) != 0) {
                    atom.setMassno(buffer.getCompactInt());
                }
            }

            // The atom is added before its bond records are read, mirroring the writer, which puts
            // the atom data before the bonds.
            mol.add(atom);
            int neighborCount = bondCountMarker == 3 ? buffer.getCompactInt() : bondCountMarker;
            for (int k = 0; k < neighborCount; k++) {
                mol.add(bondSerializer.readBond(i));
            }
        }

        // Trivial atoms reach this point with contentFlags 0, so only coordinates are read for
        // them.
        readCoordinates(atom);
        readProperties(contentFlags, atom);
        readExtraFeatures(contentFlags, atom);
        readLinkNodeInformation(contentFlags, atom);
        readLigandOrderForRgroupAtoms(atom);
        readStereoGroupInformation(contentFlags, atom);
    }

    /**
     * Checks whether the atom contains features that we do not support.
     *
     * @throws IllegalArgumentException when the molecule contains unsupported atom or bond property
     *
     * @param atom The atom to check
     */
    private void checkUnsupportedFeatures(MolAtom atom) {
        if (atom.hasQProps()) {
            throw new IllegalArgumentException("Query atom properties are not supported.");
        }
        if (atom.bonds().stream().anyMatch(this::isUnsupportedQueryBond)) {
            //we do not support smarts bond properties or topology property
            throw new IllegalArgumentException("Smarts bond properties and topology property are not supported.");
        }
        // This check runs over every bond of the atom, including bonds to higher-indexed atoms
        // that are written later.
        if (atom.bonds().stream().anyMatch(b -> b.propertyCount() > 0)) {
            throw new IllegalArgumentException("Bond properties are not supported.");
        }
    }

    private boolean isUnsupportedQueryBond(MolBond b) {
        if (b.getQuerystr() != null) {
            return true;
        }
        int flags = b.getFlags();
        boolean hasTopology = (flags & 0xc00) != 0;
        boolean hasStereoCare = (flags & 0x200) != 0;
        return hasTopology || hasStereoCare;
    }

    /**
     * The type is narrowed to a byte and the number is stored as a compact int; this is the last
     * section written for an atom.
     */
    private void writeStereoGroupInformation(MolAtom atom, int contentFlags) {
        if ((contentFlags & STEREO_GROUP_MASK) != 0) {
            buffer.putByte((byte) atom.getStereoGroupType());
            buffer.putCompactInt(atom.getStereoGroupNumber());
        }
    }

    /**
     * For atom number 134 the bond count always follows, but the ligand indices follow only when
     * there are two or more, since a single ligand has only one order. The indices are molecule
     * indices, so they refer to the atom numbering used while writing.
     */
    private void writeLigandOrderForRgroupAtoms(MolAtom atom) {
        //R-group atom
        if (atom.getAtno() == 134) {
            int ligandCount = atom.getBondCount();
            buffer.putCompactInt(ligandCount);
            if (ligandCount > 1) {
                for (int i = 0; i < ligandCount; i++) {
                    buffer.putCompactInt(mol.indexOf(atom.getLigand(i)));
                }
            }
        }
    }

    /**
     * Writes the repetition limit and then the two outer-atom values; readLinkNodeInformation
     * restores them in this order.
     */
    private void writeLinkNodeInformation(MolAtom atom, int contentFlags) {
        if ((contentFlags & LINKNODE_MASK) != 0) {
            buffer.putCompactInt(atom.getMaxRepetitions());
            buffer.putCompactInt(atom.getLinkNodeOuterAtom(0));
            buffer.putCompactInt(atom.getLinkNodeOuterAtom(1));
        }
    }

    /**
     * The atom-number tests need no flag bit, because by this point the reader already knows the
     * atom number from the atom data.
     */
    private void writeExtraFeatures(MolAtom atom, int contentFlags) {
        if ((contentFlags & VALENCE_PROP_MASK) != 0) {
            // The valence property is cut to one byte and read back as a signed byte.
            buffer.putByte((byte) atom.getValenceProp());
        }
        //atom list or not-list
        if ((atom.getAtno() == 128) || (atom.getAtno() == 129)) {
            buffer.putIntArray(atom.getList());
        }
        if ((contentFlags & ALIAS_STR_MASK) != 0) {
            buffer.putString(atom.getAliasstr());
        }
        if ((contentFlags & QUERY_STR_MASK) != 0) {
            buffer.putString(atom.getQueryString());
        }
        //R-group atom
        if (atom.getAtno() == 134) {
            buffer.putCompactInt(atom.getRgroup());
        }
        //R-group attachment point
        if (atom.getAtno() == 138) {
            buffer.putByte((byte) atom.getRgroupAttachmentPointOrder());
        }
    }

    /**
     * Writes key/value pairs and ends with a null string as a terminator. Entries with null values
     * are skipped, so an atom whose values are all null writes only the terminator.
     */
    private void writeProperties(MolAtom atom, int contentFlags) {
        //write atom properties
        if ((contentFlags & PROPERTIES_MASK) != 0) {
            PropertySerializer propSerializer = new PropertySerializer(buffer);
            for (String key : atom.propertyKeySet()) {
                Object value = atom.getProperty(key);
                if (value != null) {
                    buffer.putString(key);
                    propSerializer.writeProperty(value);
                }
            }
            buffer.putString(null);
        }
    }

    /**
     * Dimension 0 or 1 writes no coordinates, 2 writes x and y, and 3 adds z. The doubles are
     * narrowed to float, so precision beyond float is lost.
     */
    private void writeCoordinates(MolAtom atom) {
        int dim = mol.getDim();
        if (dim >= 2) {
            buffer.putFloat((float) atom.getX());
            buffer.putFloat((float) atom.getY());
        }
        if (dim == 3) {
            buffer.putFloat((float) atom.getZ());
        }
    }

    /**
     * Each bit records an optional field present on the atom, and the result decides both the
     * encoding and which later sections are written. A valence property of -1 counts as unset, as
     * do a value of 0 for charge, mass number and stereo group type.
     */
    private int computeContentFlags(MolAtom atom) {
        int contentFlags = 0;
        if (atom.getCharge() != 0) {
            contentFlags |= CHARGE_MASK;
        }
        if (atom.getMassno() != 0) {
            contentFlags |= MASSNO_MASK;
        }
        if (atom.propertyCount() > 0) {
            contentFlags |= PROPERTIES_MASK;
        }
        if (atom.getValenceProp() != -1) {
            contentFlags |= VALENCE_PROP_MASK;
        }
        if (atom.getAliasstr() != null) {
            contentFlags |= ALIAS_STR_MASK;
        }
        if (atom.getQueryString() != null) {
            contentFlags |= QUERY_STR_MASK;
        }
        if (atom.isLinkNode()) {
            contentFlags |= LINKNODE_MASK;
        }
        if (atom.getStereoGroupType() != 0) {
            contentFlags |= STEREO_GROUP_MASK;
        }
        return contentFlags;
    }

    private void readStereoGroupInformation(int contentFlags, MolAtom atom) {
        if ((contentFlags & STEREO_GROUP_MASK) != 0) {
            atom.setStereoGroupType(buffer.getByte());
            atom.setStereoGroupNumber(buffer.getCompactInt());
        }
    }

    /**
     * An order array is stored only for two or more ligands; for other atoms getLigandOrder
     * returns null.
     */
    private void readLigandOrderForRgroupAtoms(MolAtom atom) {
        //R-group atom
        if (atom.getAtno() == 134) {
            int ligandCount = buffer.getCompactInt();
            if (ligandCount > 1) {
                int[] order = new int[ligandCount];
                for (int i = 0; i < ligandCount; i++) {
                    order[i] = buffer.getCompactInt();
                }
                ligandOrder.put(atom, order);
            }
        }
    }

    private void readLinkNodeInformation(int contentFlags, MolAtom atom) {
        if ((contentFlags & LINKNODE_MASK) != 0) {
            atom.setMaxRepetitions(buffer.getCompactInt());
            atom.setLinkNodeOuterAtom(0, buffer.getCompactInt());
            atom.setLinkNodeOuterAtom(1, buffer.getCompactInt());
        }
    }

    private void readExtraFeatures(int contentFlags, MolAtom atom) {
        if ((contentFlags & VALENCE_PROP_MASK) != 0) {
            atom.setValenceProp(buffer.getByte());
        }
        //atom list or not-list
        if ((atom.getAtno() == 128) || (atom.getAtno() == 129)) {
            atom.setList(buffer.getIntArray());
        }
        if ((contentFlags & ALIAS_STR_MASK) != 0) {
            atom.setAliasstr(buffer.getString());
        }
        if ((contentFlags & QUERY_STR_MASK) != 0) {
            atom.setQueryString(buffer.getString());
        }
        //R-group atom
        if (atom.getAtno() == 134) {
            atom.setRgroup(buffer.getCompactInt());
        }
        //R-group attachment point
        if (atom.getAtno() == 138) {
            atom.setRgroupAttachmentPointOrder(buffer.getByte());
        }
    }

    private void readProperties(int contentFlags, MolAtom atom) {
        //read atom properties
        if ((contentFlags & PROPERTIES_MASK) != 0) {
            PropertySerializer propSerializer = new PropertySerializer(buffer);
            // Reads pairs until the null-string terminator written by writeProperties.
            for (String key; (key = buffer.getString()) != null; ) {
                Object value = propSerializer.readProperty();
                atom.putProperty(key, value);
            }
        }
    }

    /**
     * If the dimension differs from the writer's, every field after the coordinates is read from
     * the wrong position.
     */
    private void readCoordinates(MolAtom atom) {
        int dim = mol.getDim();
        //read coordinates
        if (dim >= 2) {
            atom.setX(buffer.getFloat());
            atom.setY(buffer.getFloat());
        }
        if (dim == 3) {
            atom.setZ(buffer.getFloat());
        }
    }
    
    /**
     * Returns the ligand indices read for an R-group atom by this instance, or null when none were
     * stored, such as for fewer than two ligands.
     */
    public int[] getLigandOrder(MolAtom atom) {
        return ligandOrder.get(atom);
    }

    /**
     * Returns arbitrary encoded value representing the atom.
     *
     * @param atno a common atom type
     *
     * @return arbitrary encoded value representing the atom, or ATOM_OTHER for other atom types
     */
    private static byte getCompactAtomType(int atno) {
        // Codes 1 to 15 fit the high nibble of the compact bytes. Any other element gives
        // ATOM_OTHER, which rules out the trivial and simple forms.
        switch (atno) {
            case (1):
                return ATOM_H;
            case (6):
                return ATOM_C;
            case (7):
                return ATOM_N;
            case (8):
                return ATOM_O;
            case (16):
                return ATOM_S;
            case (15):
                return ATOM_P;
            case (9):
                return ATOM_F;
            case (17):
                return ATOM_CL;
            case (35):
                return ATOM_BR;
            case (53):
                return ATOM_I;
            case (11):
                return ATOM_NA;
            case (19):
                return ATOM_K;
            case (26):
                return ATOM_FE;
            case (14):
                return ATOM_SI;
            case (5):
                return ATOM_B;
            default:
                return ATOM_OTHER;
        }
    }
    
    /**
     * Inverse of getCompactAtomType. A code of 0 or an unknown code throws, which in the simple
     * form means the byte did not come from the writer.
     */
    private static byte getAtomicNumber(int compactAtomType) {
        switch (compactAtomType) {
            case (ATOM_H):
                return 1;
            case (ATOM_C):
                return 6;
            case (ATOM_N):
                return 7;
            case (ATOM_O):
                return 8;
            case (ATOM_S):
                return 16;
            case (ATOM_P):
                return 15;
            case (ATOM_F):
                return 9;
            case (ATOM_CL):
                return 17;
            case (ATOM_BR):
                return 35;
            case (ATOM_I):
                return 53;
            case (ATOM_NA):
                return 11;
            case (ATOM_K):
                return 19;
            case (ATOM_FE):
                return 26;
            case (ATOM_SI):
                return 14;
            case (ATOM_B):
                return 5;
            default:
                throw new IllegalArgumentException("Illegal compact atom type: " + compactAtomType + ".");
        }
    }

}
