/*
 * Builds the bonds of one vmn group from the bond lists stored on each atom record, resolving both
 * ends through the AtomGenerator, which must already have run generateAtoms on the same group. A
 * positive bonded-atom number is a 1-based index into the group's atom list; any other number
 * marks a link to the father group, which becomes a new R-group attachment point atom. Because a
 * bond may be listed from both of its ends, each bond is stored under both atom orders, and a
 * second listing only checks that the bond type agrees.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.generator;

import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnAtomInformation;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnBond;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnGroupInformation;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.tools.numbering.CentralIdGenerator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates NOAM bonds from vmn file bond representations.
 */
class BondGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(BondGenerator.class);

    private final ComponentFactory componentFactory;

    private final CentralIdGenerator idGenerator;

    private final AtomGenerator atomGenerator;

    /**
     * Holds every bond twice, once for each atom order; replaced by each generateBonds call.
     */
    private Map<AtomKey, Bond> bonds;

    /**
     * Collects one new attachment point atom per father-group link, in the order the links are
     * met.
     */
    private List<Atom> attachmentAtoms;

    BondGenerator(ComponentFactory componentFactory, CentralIdGenerator idGenerator, AtomGenerator atomGenerator) {
        this.componentFactory = componentFactory;
        this.idGenerator = idGenerator;
        this.atomGenerator = atomGenerator;
    }

    void generateBonds(VmnGroupInformation groupInfo) {
        bonds = new HashMap<>();
        attachmentAtoms = new LinkedList<>();

        for (VmnAtomInformation atomInfo : groupInfo.getAtomInfos()) {
            Atom current = atomGenerator.getAtom(atomInfo);
            for (VmnBond bond : atomInfo.getBonds()) {
                if (bond.getBondedAtomNumber() > 0) {
                    // Number 3 selects the third record, at index 2; a number past the end of the
                    // list throws IndexOutOfBoundsException.
                    VmnAtomInformation otherAtomInfo = groupInfo.getAtomInfos().get(bond.getBondedAtomNumber() - 1);
                    Atom other = atomGenerator.getAtom(otherAtomInfo);
                    generate(current, other, bond.getBondType());
                } else {
                    // Zero and negative bonded-atom numbers both end up here.
                    handleConnectionToFatherGroup(current, bond);
                }
            }
        }
    }

    /**
     * If a bond bonds an atom and the fathergroup, we handle it as an R-group-attachment. We find the attachmentorder in
     * the bondtype, according to the encoding:
     * <pre>
     * 65536 - bondtype int = order * 256 + bondtypeBits
     * </pre>
     *
     * @param current
     *            atom to be connected
     * @param bond
     *            bond connecting the atom to the father group
     */
    private void handleConnectionToFatherGroup(Atom current, VmnBond bond) {
        Atom attachmentAtom = componentFactory.createAtom(idGenerator.getNextAtomId(),
                ElementEnum.RGROUP_ATTACHMENTPOINT);
        // Example: a bond type of 65023 gives 513, so the attachment order is 513 >> 8 = 2 and the
        // remaining bond code is 513 % 256 = 1, a single bond.
        int negated = 65536 - bond.getBondType();
        int attachmentOrder = negated >> 8;
        attachmentAtom.setRGroupAttachmentOrder(attachmentOrder);
        // Nothing is reused: each father link creates its own attachment atom, even for the same
        // current atom.
        attachmentAtoms.add(attachmentAtom);
        int realBondType = negated % 256;
        generate(current, attachmentAtom, realBondType);
    }

    private void generate(Atom current, Atom other, int bondTypeInt) {
        AtomKey key = new AtomKey(current, other);
        // The key record's equals ignores order but its hashCode does not, so storing both orders
        // lets a lookup from either end find the bond.
        AtomKey reverseKey = new AtomKey(other, current);
        Bond bond = bonds.get(key);
        if (null != bond) {
            // The existing bond keeps the type from its first listing; a differing code is only
            // logged.
            validateProperties(bond, bondTypeInt);
        } else if (null != current && null != other) {
            // The bond code is decoded here or in validateProperties, so an unknown code throws
            // IllegalArgumentException on either path.
            bond = componentFactory.createBond(idGenerator.getNextBondId(), current, other,
                    getBondType(bondTypeInt));
            bonds.put(key, bond);
            bonds.put(reverseKey, bond);
        } else {
            LOGGER.warn("One of the endpoints of the to be created bond is not defined as atom. Skipping bond creation.");
        }
    }

    /**
     * Gets {@code BondType} enum value from the bond type int.
     * <pre>
     * Encoding:
     *  1 = single
     *  2 = double
     *  3 = triple
     *  4 = quadruble ->aromatic
     *  5 = single
     *  6 = single
     * </pre>
     *
     * @param bondTypeInt
     *            value to be converted to {@code BondType}.
     * @return {@code BondType} value which corresponds to given {@code bondTypeInt}.
     * @throws IllegalArgumentException
     *             if there is no corresponding {@code BondType} value for the specified integer value.
     */
    BondType getBondType(int bondTypeInt) {
        final BondType type;
        switch (bondTypeInt) {
            case 1:
                type = BondType.SINGLE;
                break;
            case 2:
                type = BondType.DOUBLE;
                break;
            case 3:
                type = BondType.TRIPLE;
                break;
            case 4:
                type = BondType.AROMATIC;
                break;
            case 5:
                type = BondType.SINGLE;
                break;
            case 6:
                type = BondType.SINGLE;
                break;
            default:
                throw new IllegalArgumentException("Cannot determine bond type from value " + bondTypeInt);
        }
        return type;
    }

    private void validateProperties(Bond bond, int bondTypeInt) {
        final BondType calculatedType = getBondType(bondTypeInt);
        // Compares against the type fixed when the bond was created from its first listing.
        if (bond.getType() != calculatedType) {
            LOGGER.error("Inconsistent bond types. One end sets it to {}, while the other sets it to {}.",
                    bond.getType(), calculatedType);
        }
    }

    Set<Bond> getAllBonds() {
        // The HashSet folds the two map entries of each bond into one.
        return new HashSet<>(bonds.values());
    }

    List<Atom> getAttachmentAtoms() {
        // Returns the list itself, which the next generateBonds call replaces.
        return attachmentAtoms;
    }

    private record AtomKey(Atom one, Atom other) {
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AtomKey atomKey = (AtomKey) o;

            // Matches in either order, so (a, b) equals (b, a).
            return (one.equals(atomKey.one) && other.equals(atomKey.other))
                    || (one.equals(atomKey.other) && other.equals(atomKey.one));
        }

        @Override
        public int hashCode() {
            // Order-dependent: (a, b) and (b, a) can hash differently, which is why generate
            // stores both keys.
            int result = one.hashCode();
            result = 31 * result + other.hashCode();
            return result;
        }
    }
}
