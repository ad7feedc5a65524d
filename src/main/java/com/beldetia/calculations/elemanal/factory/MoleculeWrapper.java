/*
 * Wraps a molecule together with a set of atom indexes that limits which atoms count, where an
 * empty set means every atom counts. It also lists the atoms of MULTIPLE and SRU sgroups and
 * reports each sgroup's multiplier as an int or as text. All lookups go through the wrapped
 * molecule, so indexes and sgroups must belong to it.
 */
package com.beldetia.calculations.elemanal.factory;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;
import beldetia.struc.SgroupType;
import beldetia.struc.sgroup.MultipleSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class MoleculeWrapper {
    
    /**
     * Only plain digit runs match, so an SRU subscript such as "12" is read as 12, while "n" or
     * "-2" falls back to 1.
     */
    private static final Pattern UINT_PATTERN = Pattern.compile("^[0-9]+$");
    
    private final Molecule molecule;
    /**
     * Holds indexes into molecule's atom list, not atoms, so a membership check goes through
     * molecule.indexOf.
     */
    private final Set<Integer> filteredAtoms;
    
    
    MoleculeWrapper(Molecule molecule, Set<Integer> filteredAtoms) {
        this.molecule = molecule;
        this.filteredAtoms = filteredAtoms;
    }
    
    
    public List<MolAtom> atoms() {
        return molecule.atoms();
    }
    
    
    public List<MolAtom> filteredAtoms() {
        // With no filter the molecule's own list is returned, not a new one; otherwise a new list
        // is built in molecule order.
        return filteredAtoms.isEmpty()
            ? molecule.atoms()
            : molecule.atoms().stream().filter(this::isFilteredAtom).collect(Collectors.toList());
    }
    
    
    public boolean isFilteredAtom(MolAtom atom) {
        return filteredAtoms.isEmpty() || filteredAtoms.contains(molecule.indexOf(atom));
    }
    
    
    @Deprecated
    public Optional<Sgroup> findSgroupOf(MolAtom atom) {
        return Optional.ofNullable(molecule.findSgroupOf(atom));
    }
    
    
    public List<MolAtom> sgroupAtoms(Sgroup sgroup) {
        // An atom is kept only when the molecule reports this same sgroup for it, so atoms that
        // the molecule assigns to another sgroup are left out.
        if(sgroup.getSgroupType().equals(SgroupType.MULTIPLE)) {
            MultipleSgroup msg = (MultipleSgroup) sgroup;
            return Stream.of(msg.getRepeatingUnitAtoms())
                .filter(atom -> msg.equals(findSgroupOf(atom).get()))
                .collect(Collectors.toList());
        } else if(sgroup.getSgroupType().equals(SgroupType.SRU)) {
            RepeatingUnitSgroup sru = (RepeatingUnitSgroup) sgroup;
            return Stream.of(sru.getAtomArray())
                .filter(atom -> sru.equals(findSgroupOf(atom).get()))
                .collect(Collectors.toList());
        } else {
            // Any other sgroup type fails here, so callers must ungroup other sgroup types before
            // asking for atoms.
            throw new UnsupportedOperationException("Unsupported sgroup type: " + sgroup.getSgroupType() + " - " + sgroup.getSubscript());
        }
    }
    
    
    /**
     * Gets the multiplier of the given sgroup as a 32-bit integer.
     * @param sgroup the sgroup to query
     * @return the multiplier of a MULTIPLE sgroup, or the numeric subscript of an SRU sgroup (1 if the subscript is not a number)
     * @throws IllegalArgumentException if the sgroup is neither a MULTIPLE nor an SRU sgroup
     */
    public static int sgroupMultiplierAsInt(Sgroup sgroup) {
        if(sgroup instanceof MultipleSgroup ms) {
            return ms.getMultiplier();
        } else if(sgroup instanceof RepeatingUnitSgroup ru) {
            String subscript = sgroup.getSubscript();
            return UINT_PATTERN.matcher(subscript).matches() ? Integer.parseInt(subscript) : 1;
        }
        // Reached for any sgroup that is neither MULTIPLE nor SRU; the exception carries no
        // message.
        throw new IllegalArgumentException();
    }
    
    
    /**
     * Unlike sgroupMultiplierAsInt, the SRU subscript is passed on as it is, even when it is not a
     * number, such as "n"; other sgroup types give an empty result instead of an exception.
     */
    public static Optional<String> sgroupMultiplier(Sgroup sgroup) {
        if(sgroup instanceof MultipleSgroup) {
            return Optional.of(Integer.toString(((MultipleSgroup) sgroup).getMultiplier()));
        } else if(sgroup instanceof RepeatingUnitSgroup) {
            return Optional.of(sgroup.getSubscript());
        } else {
            return Optional.empty(); 
        }
    }
    
}
