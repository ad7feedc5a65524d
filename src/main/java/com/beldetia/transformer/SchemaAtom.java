/*
 * Records the atom-level part of a reaction schema, keyed by atom map, and writes it onto target
 * atoms. One constructor snapshots every property of a schema atom. The other combines a reactant
 * snapshot and a product snapshot into a difference: each property is null when unchanged and
 * holds the product value otherwise, and the hydrogen count becomes a signed change. apply and
 * createMolAtom write only non-null properties, so a difference atom changes only what the
 * reaction changes. setHydrogenCount handles hydrogens separately, using either the absolute count
 * or the change.
 */
package com.beldetia.transformer;

import beldetia.struc.AtomProperty;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Class for storing reaction schema elements and applying them to target atoms.
 */
class SchemaAtom implements Comparable<SchemaAtom> {
    
    /**
     * Flag value passed to isImplicitizableH when setHydrogenCount decides which explicit hydrogen
     * ligands it may delete.
     */
    private static final int
            HYDROGEN_REMOVAL_FLAGS = 33841;
    
    private final int atomMap;
    private final Integer atno;
    private final Integer charge;
    private final Integer massno;
    private final Integer radical;
    private final Integer hCount;
    private final Integer hybridization;
    private final Integer electronProp;
    private final Integer valenceProp;
    private final Integer stereoGroup;
    private final Boolean useIsotopeSymbol;
    private final Integer rGroupId;
    private final Integer attachmentPointOrder;
    private final List<Integer> atnoList;
    private final String aliasStr;
    /**
     * Set only in difference atoms, where hCount is null. Snapshot atoms have hCount set and this
     * field null, and setHydrogenCount uses whichever is present.
     */
    private final Integer hCountDiff;
    /**
     * Local parity read from the source molecule. Difference atoms store -1.
     */
    private final int localParity;
    
    /**
     * Creates a schema atom from the properties of the given atom.
     */
    SchemaAtom(Molecule mol, MolAtom atom) {
        atomMap = atom.getAtomMap();
        atno = atom.getAtno();
        charge = atom.getCharge();
        massno = atom.getMassno();
        radical = atom.getRadicalValue().getIntValue();
        // Explicit and implicit hydrogens are counted together, so the total is the same whichever
        // form the hydrogens are in.
        hCount = atom.getExplicitHcount() + atom.getImplicitHcount();
        hybridization = atom.getHybridizationState();
        electronProp = atom.getElectronProp();
        valenceProp = atom.getValenceProp();
        stereoGroup = getStereoGroup(atom);
        useIsotopeSymbol = atom.isSpecIsotopeSymbolUsed();
        rGroupId = atom.getRgroup();
        attachmentPointOrder = atom.getRgroupAttachmentPointOrder();
        // Kept null when the atom has no list, so apply skips it.
        atnoList = atom.getList() != null? Arrays.stream(atom.getList()).boxed().toList() : null;
        aliasStr = atom.getAliasstr();
        hCountDiff = null;
        localParity = mol.getLocalParity(mol.indexOf(atom));
    }
    
    /**
     * Creates a schema atom storing the differences between the corresponding reactant and
     * product atoms.
     * 
     * @param rAtom Reactant side atom.
     * @param pAtom Product side atom.
     */
    SchemaAtom(SchemaAtom rAtom, SchemaAtom pAtom) {
        atomMap = pAtom.atomMap;
        atno = getProductPropertyIfDifferent(rAtom.atno, pAtom.atno);
        charge = getProductPropertyIfDifferent(rAtom.charge, pAtom.charge);
        massno = getProductPropertyIfDifferent(rAtom.massno, pAtom.massno);
        radical = getProductPropertyIfDifferent(rAtom.radical, pAtom.radical);
        hCount = null;
        hybridization = getProductPropertyIfDifferent(rAtom.hybridization, pAtom.hybridization);
        electronProp = getProductPropertyIfDifferent(rAtom.electronProp, pAtom.electronProp);
        valenceProp = getProductPropertyIfDifferent(rAtom.valenceProp, pAtom.valenceProp);
        stereoGroup = getProductPropertyIfDifferent(rAtom.stereoGroup, pAtom.stereoGroup);
        useIsotopeSymbol = getProductPropertyIfDifferent(rAtom.useIsotopeSymbol, pAtom.useIsotopeSymbol);
        rGroupId = getProductPropertyIfDifferent(rAtom.rGroupId, pAtom.rGroupId);
        attachmentPointOrder = getProductPropertyIfDifferent(rAtom.attachmentPointOrder, pAtom.attachmentPointOrder);
        atnoList = getProductPropertyIfDifferent(rAtom.atnoList, pAtom.atnoList);
        aliasStr = getProductPropertyIfDifferent(rAtom.aliasStr, pAtom.aliasStr);
        // Both arguments must be snapshots, because unboxing a null hCount here would throw.
        // Example: a reactant with 3 hydrogens and a product with 2 give -1.
        hCountDiff = pAtom.hCount - rAtom.hCount;
        localParity = -1;
    }
    
    @Override
    public int hashCode() {
        // Hashing only on atomMap stays consistent with equals, which compares atomMap along with
        // every other field.
        return atomMap;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final SchemaAtom other = (SchemaAtom)obj;
        return atomMap == other.atomMap
                && Objects.equals(atno, other.atno)
                && Objects.equals(charge, other.charge)
                && Objects.equals(massno, other.massno)
                && Objects.equals(radical, other.radical)
                && Objects.equals(hCount, other.hCount)
                && Objects.equals(hybridization, other.hybridization)
                && Objects.equals(electronProp, other.electronProp)
                && Objects.equals(valenceProp, other.valenceProp)
                && Objects.equals(stereoGroup, other.stereoGroup)
                && Objects.equals(useIsotopeSymbol, other.useIsotopeSymbol)
                && Objects.equals(rGroupId, other.rGroupId)
                && Objects.equals(attachmentPointOrder, other.attachmentPointOrder)
                && Objects.equals(atnoList, other.atnoList)
                && Objects.equals(aliasStr, other.aliasStr)
                && Objects.equals(hCountDiff, other.hCountDiff)
                && localParity == other.localParity;
    }
    
    @Override
    public int compareTo(SchemaAtom other) {
        // Orders by atom map, ascending; for example, maps 3 and 5 give -2. Atoms with the same
        // map compare as 0 even when equals is false, so a sorted set keeps only one of them.
        return this.atomMap - other.atomMap;
    }
    
    /**
     * Returns the atom map of the atom.
     * 
     * @return the atom map of the atom.
     */
    int getAtomMap() {
        return atomMap;
    }

    /**
     * Creates a new {@code MolAtom} object and applies the stored data on it.
     * 
     * @return the newly created atom.
     */
    MolAtom createMolAtom() {
        // atno is unboxed here, so it must be non-null. Every snapshot has one, while a difference
        // atom has one only when the element changes.
        final MolAtom atom = new MolAtom(atno);
        apply(atom);
        return atom;
    }
    
    /**
     * Copies the stored data to a given MolAtom (with the exception of hydrogen count).
     * 
     * @param atom atom to modify.
     */
    void apply(MolAtom atom) {
        // The map is always written, even by difference atoms, so the target atom takes the
        // schema's map.
        atom.setAtomMap(atomMap);
        
        // Each null field means no change and leaves the target's current value in place.
        if (atno != null) {
            atom.setAtno(atno);
        }
        if (charge != null) {
            atom.setCharge(charge);
        }
        if (massno != null) {
            atom.setMassno(massno);
        }
        if (radical != null) {
            atom.setRadicalValue(AtomProperty.Radical.forIntValue(radical));
        }
        if (hybridization != null) {
            atom.setHybridizationState(hybridization);
        }
        // valenceProp is not written here. Callers read it through getValenceProp.
        if (electronProp != null) {
            atom.setElectronProp(electronProp);
        }
        if (stereoGroup != null) {
            setStereoGroup(atom, stereoGroup);
        }
        if (useIsotopeSymbol != null) {
            atom.setSpecIsotopeSymbolPreferred(useIsotopeSymbol);
        }
        if (rGroupId != null) {
            atom.setRgroup(rGroupId);
        }
        if (attachmentPointOrder != null) {
            atom.setRgroupAttachmentPointOrder(attachmentPointOrder);
        }
        // The list is written only if the atom has atomic number 128 or 129 after the element
        // update above. The boxed list is unboxed back to an int array.
        if (atnoList != null && Arrays.asList(128, 129).contains(atom.getAtno())) {
            atom.setList(atnoList.stream().mapToInt(i -> ((int) i)).toArray());
        }
        if (aliasStr != null) {
            atom.setAliasstr(aliasStr);
        }
    }

    /**
     * Sets the hydrogen count of the mapped atom.
     * @param target target of the schema transformation.
     * @param atom mapped target atom to modify.
     * @param origHCount Original target atom hydrogen count.
     * @param changed modified atoms will be stored in the {@code changed} set.
     */
    void setHydrogenCount(Molecule target, MolAtom atom, Integer origHCount, Set<MolAtom> changed) {
        // && binds tighter than ||. A snapshot always proceeds, and a difference proceeds only
        // when the original count is known. Otherwise the atom is left unchanged.
        if (hCount != null || hCountDiff != null && origHCount != null) {
            // Example: origHCount 3 and hCountDiff -1 give a target of 2.
            final int targetHCount = hCount != null? hCount : origHCount + hCountDiff;
            int explicitHCount = atom.getExplicitHcount();
            // Deletes explicit hydrogen ligands only while there are more than the target count.
            // Walking from the last bond down keeps the indices of ligands not yet visited valid
            // if a removal shortens the bond list. Ligands rejected by isImplicitizableH are kept.
            for (int k = atom.getBondCount() - 1; k >= 0 && explicitHCount > targetHCount; k--) {
                final MolAtom ligand = atom.getLigand(k);
                if (ligand.isImplicitizableH(HYDROGEN_REMOVAL_FLAGS)) {
                    target.removeAtom(target.indexOf(ligand));
                    // Removed hydrogens are added to changed, so callers see every atom that was
                    // touched.
                    changed.add(ligand);
                    explicitHCount--;
                }
            }

            // The remainder becomes the implicit count, clamped at 0. Example: with target 1 and 3
            // explicit hydrogens of which only one is removable, 2 explicit remain and the
            // implicit count is set to 0.
            final int implicitHCount = targetHCount > explicitHCount? targetHCount - explicitHCount : 0;
            atom.setImplicitHcount(implicitHCount);
        }
    }

    Integer getValenceProp() {
        return valenceProp;
    }

    int getLocalParity() {
        return localParity;
    }

    /**
     * Returns null when both sides match, which marks the property as unchanged. Objects.equals
     * also treats two nulls as equal.
     */
    private static <T> T getProductPropertyIfDifferent(T reactProperty, T prodProperty) {
        return Objects.equals(reactProperty, prodProperty) ? null : prodProperty;
    }

    private static int getStereoGroup(MolAtom atom) {
        // Packs the group type into the upper 16 bits and the group number into the lower 16. Type
        // 2 with number 5 gives 131077. A number above 0xFFFF would overlap the type bits.
        return (atom.getStereoGroupType() << 16) | atom.getStereoGroupNumber();
    }

    private static void setStereoGroup(MolAtom atom, int group) {
        // Reverses getStereoGroup: 131077 splits back into type 2 and number 5.
        atom.setStereoGroupType(group >> 16);
        atom.setStereoGroupNumber(group & 0xFFFF);
    }
}
