/*
 * Converts Molecule objects to and from a compact byte form that starts with one header byte
 * holding a format version and a two-bit molecule kind. Plain molecules, R-group molecules with a
 * plain or reaction root, and reactions are all written as nested plain-molecule blocks, each led
 * by a content-flags byte that says which optional parts follow. Atoms and bonds go through
 * MolAtomSerializer, property values through PropertySerializer and S-groups through
 * SgroupSerializer, all on one ByteVectorBuffer. Reading must take the blocks in exactly the order
 * writing produced them, because only counts and flags mark where each part ends.
 */
package com.beldetia.util.serialization;

import beldetia.enumeration.supergraph.Supergraph;
import beldetia.struc.MPropertyContainer;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RgMoleculeUtil;
import beldetia.struc.RxnMolecule;

/**
 * Responsible for molecule serialization.
 */
public final class MoleculeSerializer {

    /**
     * Holds only static methods, so no instance is ever made.
     */
    private MoleculeSerializer() {
    }

    // First 6 bit: version ID used to check compatibility.
    private static final byte VERSION = 13;
    // Last 2 bit: molecule type ID.
    private static final byte SIMPLE_MOLECULE_TYPE = 0;
    /**
     * The four kind codes 0 to 3 fill both low bits of the header, so another kind would not fit
     * without changing the header layout.
     */
    private static final byte RG_MOLECULE_TYPE = 1;
    private static final byte RXN_MOLECULE_TYPE = 2;
    private static final byte RG_MOLECULE_WITH_RXN_ROOT_TYPE = 3;

    // Content flags.
    private static final int PROPERTIES_MASK = 1;
    /**
     * These bits fill one byte; VALENCE_CHECKED_MASK is bit 7, so the signed byte read back is
     * negative when it is set, yet masking still tests the right bits.
     */
    private static final int NAME_MASK = 1 << 1;
    private static final int SGROUP_MASK = 1 << 2;
    private static final int DIM2_MASK = 1 << 3;
    private static final int DIM3_MASK = 1 << 4;
    private static final int LARGE_MOL_MASK = 1 << 5;
    private static final int ABSOLUTE_STEREO_MASK = 1 << 6;
    private static final int VALENCE_CHECKED_MASK = 1 << 7;

    /**
     * 1 << 8 = 256, so a molecule with 256 or more atoms or bonds, e.g. 300 atoms, gets
     * LARGE_MOL_MASK.
     */
    private static final int LARGE_MOL_MIN_COUNT = 1 << Byte.SIZE;

    /**
     * Stores a molecule in a byte array.
     */
    public static byte[] writeMol(Molecule mol) {
        ByteVectorBuffer buffer = new ByteVectorBuffer();
        writeMol(buffer, mol);
        return buffer.toArray();
    }

    /**
     * Stores a molecule in the buffer.
     */
    public static void writeMol(ByteVectorBuffer buffer, Molecule mol) {
        // Runs before any byte is written, so a rejected molecule leaves the buffer untouched.
        checkUnsupportedFeatures(mol);

        // Reactions are tested first; each branch writes the header kind that readMol later
        // dispatches on.
        if (mol instanceof RxnMolecule) {
            RxnMolecule rxnMol = (RxnMolecule) mol;

            writeHeader(buffer, RXN_MOLECULE_TYPE);
            writeRxnMol(buffer, rxnMol);

        } else if (mol instanceof RgMolecule) {
            RgMolecule rgMol = (RgMolecule) mol;

            writeRgMolHeader(buffer, rgMol);
            writeRgMol(buffer, rgMol);

        } else {
            writeHeader(buffer, SIMPLE_MOLECULE_TYPE);
            writeSimpleMol(buffer, mol);
        }
    }

    private static void checkUnsupportedFeatures(Molecule mol) {
        if (mol instanceof Supergraph) {
            throw new IllegalArgumentException("Unsupported molecule type: Supergraph.");
        } else if (mol instanceof RgMolecule && RgMoleculeUtil.hasRlogic((RgMolecule) mol)) {
            throw new IllegalArgumentException("R-logic conditions are not supported.");
        }
    }

    private static void writeRgMolHeader(ByteVectorBuffer buffer, RgMolecule mol) {
        // A reaction root needs kind 3 so that readRgMol reads the root as a reaction block.
        if (mol.getRoot() instanceof RxnMolecule) {
            writeHeader(buffer, RG_MOLECULE_WITH_RXN_ROOT_TYPE);
        } else {
            writeHeader(buffer, RG_MOLECULE_TYPE);
        }
    }

    private static void writeHeader(ByteVectorBuffer buffer, int type) {
        // With version 13, kind 0 gives 13 << 2 | 0 = 52, and a reaction gives 54.
        buffer.putByte((byte) (VERSION << 2 | type));
    }

    /**
     * Loads a molecule from a byte array.
     */
    public static Molecule readMol(byte[] data) {
        ByteVectorBuffer buffer = new ByteVectorBuffer(data);
        Molecule result = readMol(buffer);
        // Bytes left over after one molecule mean the array held more than this molecule, so it is
        // rejected.
        if (buffer.position() != data.length) {
            throw new IllegalArgumentException("The array contains further data.");
        }
        return result;
    }

    /**
     * Loads a molecule from the buffer.
     */
    public static Molecule readMol(ByteVectorBuffer buffer) {
        byte type = readHeader(buffer);

        if (type == SIMPLE_MOLECULE_TYPE) {
            return readSimpleMol(buffer);
        } else if (type == RG_MOLECULE_TYPE) {
            return readRgMol(buffer, false);
        } else if (type == RG_MOLECULE_WITH_RXN_ROOT_TYPE) {
            return readRgMol(buffer, true);
        } else if (type == RXN_MOLECULE_TYPE) {
            return readRxnMol(buffer);
        } else {
            throw new IllegalArgumentException("Unknown molecule type: " + type);
        }
    }

    private static byte readHeader(ByteVectorBuffer buffer) {
        byte header = buffer.getByte();
        byte version = (byte) ((header & 0xff) >> 2); // Avoid leading ones after conversion.
        byte type = (byte) (header & 0b00000011);

        if (version != VERSION) {
            throw new IllegalArgumentException("Illegal version ID. Expected: " + VERSION + ", but found: " + version);
        }

        return type;
    }

    private static void writeSimpleMol(ByteVectorBuffer buffer, Molecule mol) {
        // A plain block is the flags byte, then atoms and bonds, then properties, name and
        // S-groups only where their bits are set; readSimpleMol reads the same parts in the same
        // order.
        int contentFlags = getContentFlags(mol);
        buffer.putByte((byte) contentFlags);

        MolAtomSerializer atomSerializer = new MolAtomSerializer(buffer, mol);
        atomSerializer.writeAtomsAndBonds();

        if ((contentFlags & PROPERTIES_MASK) != 0) {
            storeProperties(buffer, mol);
        }

        if ((contentFlags & NAME_MASK) != 0) {
            buffer.putString(mol.getName());
        }

        if ((contentFlags & SGROUP_MASK) != 0) {
            SgroupSerializer.writeSgroups(buffer, mol);
        }
    }

    /**
     * Writes key and value pairs and ends the list with a null string, which loadProperties stops
     * at; keys with null values are left out, so a container holding only nulls still sets
     * PROPERTIES_MASK but writes just the terminator.
     */
    private static void storeProperties(ByteVectorBuffer buffer, Molecule mol) {
        MPropertyContainer propContainer = mol.properties();
        PropertySerializer propSerializer = new PropertySerializer(buffer);

        for (String key : propContainer.getKeys()) {
            Object value = propContainer.getObject(key);
            if (value != null) { // Null values are skipped.
                buffer.putString(key);
                propSerializer.writeProperty(value);
            }
        }
        buffer.putString(null);
    }

    private static int getContentFlags(Molecule mol) {
        int contentFlags = 0;

        if (mol.properties().size() > 0) {
            contentFlags |= PROPERTIES_MASK;
        }

        // An empty name counts as no name and is not written.
        if (mol.getName() != null && mol.getName().length() > 0) {
            contentFlags |= NAME_MASK;
        }

        if (mol.getSgroupCount() > 0) {
            contentFlags |= SGROUP_MASK;
        }

        // Only dimensions 2 and 3 set a bit; any other dimension leaves both bits clear and reads
        // back as 0.
        int dim = mol.getDim();
        if (dim == 2) {
            contentFlags |= DIM2_MASK;
        }
        if (dim == 3) {
            contentFlags |= DIM3_MASK;
        }

        if (mol.getAtomCount() >= LARGE_MOL_MIN_COUNT || mol.getBondCount() >= LARGE_MOL_MIN_COUNT) {
            contentFlags |= LARGE_MOL_MASK;
        }

        if (mol.isAbsStereo()) {
            contentFlags |= ABSOLUTE_STEREO_MASK;
        }

        if (isValenceChecked(mol)) {
            contentFlags |= VALENCE_CHECKED_MASK;
        }

        return contentFlags;
    }

    /**
     * True only when checking is enabled and every atom has bit 0x4000 set; a molecule with no
     * atoms and checking enabled gives true.
     */
    private static boolean isValenceChecked(Molecule mol) {
        if (!mol.isValenceCheckEnabled()) {
            return false;
        }

        for (MolAtom atom : mol.atoms()) {
            if ((atom.getFlags() & 0x4000) == 0) {
                return false;
            }
        }

        return true;
    }

    private static Molecule readSimpleMol(ByteVectorBuffer buffer) {
        Molecule mol = new Molecule();
        int contentFlags = buffer.getByte();
        boolean valenceChecked = (contentFlags & VALENCE_CHECKED_MASK) != 0;

        if (valenceChecked) { // Valence check is disabled while reading and the checked flags are restored afterwards.
            mol.setValenceCheckEnabled(false);
        }

        setMolDimension(mol, contentFlags);
        boolean absStereo = (contentFlags & ABSOLUTE_STEREO_MASK) != 0;
        if (absStereo) {
            mol.setAbsStereo(true);
        }

        MolAtomSerializer atomSerializer = new MolAtomSerializer(buffer, mol);
        atomSerializer.readAtomsAndBonds();
        // Needs the atoms and bonds read first, because it looks atoms up by index.
        setLigandOrder(mol, atomSerializer);

        if ((contentFlags & PROPERTIES_MASK) != 0) {
            loadProperties(buffer, mol);
        }

        if ((contentFlags & NAME_MASK) != 0) {
            mol.setName(buffer.getString());
        }

        if ((contentFlags & SGROUP_MASK) != 0) {
            SgroupSerializer.readSgroups(buffer, mol);
        }

        // Bit 0x4000 goes back on every atom before checking is switched on again.
        if (valenceChecked) {
            mol.atoms().forEach(a -> a.setFlags(a.getFlags() | 0x4000));
            mol.setValenceCheckEnabled(true);
        }

        return mol;
    }

    private static void loadProperties(ByteVectorBuffer buffer, Molecule mol) {
        PropertySerializer propSerializer = new PropertySerializer(buffer);

        String key;
        while ((key = buffer.getString()) != null) {
            Object value = propSerializer.readProperty();
            mol.properties().setObject(key, value);
        }
    }

    /**
     * For atoms with atomic number 134 and more than one bond, applies the indices from
     * atomSerializer as 1-based positions: an order of [4, 1] puts atom 4 at position 1 and atom 1
     * at position 2.
     */
    private static void setLigandOrder(Molecule mol, MolAtomSerializer atomSerializer) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getAtno() == 134 && atom.getBondCount() > 1) {
                int[] ligandOrder = atomSerializer.getLigandOrder(atom);
                for (int k = 0; k < ligandOrder.length; k++) {
                    atom.setLigandOrder(k + 1, mol.getAtom(ligandOrder[k]));
                }
            }
        }
    }

    private static void setMolDimension(Molecule mol, int contentFlags) {
        int dim = 0;
        if ((contentFlags & DIM2_MASK) != 0) {
            dim = 2;
        } else if ((contentFlags & DIM3_MASK) != 0) {
            dim = 3;
        }
        mol.setDim(dim);
    }

    /**
     * The root is written with no header of its own, since the outer header's kind tells readRgMol
     * what follows; after it come the R-group count and, per group, its ID, member count and
     * members as plain blocks.
     */
    private static void writeRgMol(ByteVectorBuffer buffer, RgMolecule mol) {
        Molecule root = mol.getRoot();
        if (root instanceof RxnMolecule) {
            writeRxnMol(buffer, (RxnMolecule) root);
        } else {
            writeSimpleMol(buffer, root);
        }

        int rgCount = mol.getRgroupCount();
        buffer.putCompactInt(rgCount);

        for (int i = 0; i < rgCount; i++) {
            buffer.putCompactInt(mol.getRgroupId(i));

            int memberCount = mol.getRgroupMemberCount(i);
            buffer.putCompactInt(memberCount);

            for (int j = 0; j < memberCount; j++) {
                Molecule memberMol = mol.getRgroupMember(i, j);

                writeSimpleMol(buffer, memberMol);
            }
        }
    }

    private static Molecule readRgMol(ByteVectorBuffer buffer, boolean rxnRoot) {
        RgMolecule mol = new RgMolecule();
        Molecule root = rxnRoot ? readRxnMol(buffer) : readSimpleMol(buffer);
        mol.setRoot(root);

        int rgCount = buffer.getCompactInt();
        for (int i = 0; i < rgCount; i++) {
            int rgroupId = buffer.getCompactInt();

            int memberCount = buffer.getCompactInt();
            for (int j = 0; j < memberCount; j++) {
                // Every member of one group is added under the same ID, in the order written.
                Molecule memberMol = readSimpleMol(buffer);
                mol.addRgroup(rgroupId, memberMol);
            }
        }

        return mol;
    }

    private static void writeRxnMol(ByteVectorBuffer buffer, RxnMolecule rxnMol) {
        // readRxnMol uses only the dimension bits of this byte; each component block carries its
        // own flags.
        int contentFlags = getContentFlags(rxnMol);
        buffer.putByte((byte) contentFlags);

        // Sections are written as reactants, agents, products, and readRxnMol reads them in that
        // order with component IDs 0, 2 and 1.
        writeRxnSection(buffer, rxnMol.getReactantCount(), rxnMol.getReactants());
        writeRxnSection(buffer, rxnMol.getAgentCount(), rxnMol.getAgents());
        writeRxnSection(buffer, rxnMol.getProductCount(), rxnMol.getProducts());
    }

    private static void writeRxnSection(ByteVectorBuffer buffer, int moleculeCount, Molecule[] molecules) {
        // The reader loops over this count, so it must equal the number of molecules in the array.
        buffer.putCompactInt(moleculeCount);
        for (Molecule mol : molecules) {
            writeSimpleMol(buffer, mol);
        }
    }

    private static RxnMolecule readRxnMol(ByteVectorBuffer buffer) {
        RxnMolecule rxnMol = new RxnMolecule();

        int contentFlags = buffer.getByte();
        setMolDimension(rxnMol, contentFlags);

        readRxnSection(buffer, rxnMol, 0);
        readRxnSection(buffer, rxnMol, 2);
        readRxnSection(buffer, rxnMol, 1);

        return rxnMol;
    }

    private static void readRxnSection(ByteVectorBuffer buffer, RxnMolecule rxnMol, int sectionId) {
        // A count of zero adds no components to this section.
        int moleculeCount = buffer.getCompactInt();

        for (int i = 0; i < moleculeCount; i++) {
            Molecule mol = readSimpleMol(buffer);
            rxnMol.addComponent(mol, sectionId);
        }
    }

}
