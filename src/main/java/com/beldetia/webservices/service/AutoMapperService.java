/*
 * Assigns atom map numbers to a copy of a molecule. A copy that is a reaction goes to the mapping
 * library through an injectable wrapper. Any other copy has its atoms numbered in order, keeping
 * unique positive existing numbers when the options ask to keep mapping and renumbering the rest
 * around them.
 */
package com.beldetia.webservices.service;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.mapper.AutoMapper;
import com.beldetia.webservices.request.AutoMapperRequest;

import java.util.HashSet;
import java.util.Set;

public class AutoMapperService {

    private final InjectableAutoMapper autoMapper;

    public AutoMapperService() {
        this(new InjectableAutoMapper());
    }

    /**
     * Package-private so another InjectableAutoMapper can be passed in; the public constructor
     * uses the default wrapper.
     */
    AutoMapperService(InjectableAutoMapper autoMapper) {
        this.autoMapper = autoMapper;
    }

    public Molecule map(final Molecule molecule) {
        // Maps the result of cloneMoleculeWithDocument rather than the argument, and returns the
        // mapped copy.
        return mapCloned(molecule.cloneMoleculeWithDocument(), new AutoMapper.Options());
    }

    public Molecule map(final Molecule molecule, AutoMapper.Options options) {
        return mapCloned(molecule.cloneMoleculeWithDocument(), options);
    }

    public Molecule mapRequest(AutoMapperRequest request) {
        return map(request.getMolecule(), request.getOptions());
    }

    private Molecule mapCloned(final Molecule molecule, AutoMapper.Options options) {
        // A non-null reaction view is mapped and returned in place of the copy itself.
        RxnMolecule rxn = RxnMolecule.getReaction(molecule);
        if (rxn != null) {
            mapRxn(rxn, options);
            return rxn;
        } else {
            return mapSimple(molecule, options);
        }
    }

    private void mapRxn(RxnMolecule reaction, AutoMapper.Options options) {
        autoMapper.map(options, reaction);
    }

    /**
     * An atom keeps its number only when keeping is on and the number survived as valid; every
     * other atom gets the next unused number. Example with keep on and maps 2, 0, 2, 1: both 2s
     * are duplicates, so valid is {1}, and the atoms end as 2, 3, 4, 1.
     */
    private Molecule mapSimple(final Molecule molecule, AutoMapper.Options options) {
        Set<Integer> occupiedValues = getExisitingValidMapping(molecule, options);
        int nextValidValue = 0;
        for (MolAtom atom : molecule.atoms()) {
            if (atom.getAtomMap() != 0 && options.isKeepMapping() && occupiedValues.contains(atom.getAtomMap())) {
                continue;
            }
            nextValidValue = findNextValidValue(nextValidValue, occupiedValues);
            atom.setAtomMap(nextValidValue);
        }
        return molecule;
    }

    /**
     * Returns the smallest number above base that is not restricted; the bound allows
     * restricted.size() + 1 candidates, so one is always free. E.g. base 0 with {1, 2, 4} gives 3,
     * then base 3 gives 5.
     */
    private int findNextValidValue(int base, Set<Integer> restricted) {
        int next = base + 1;
        for (; next < base + 1 + restricted.size() + 1 && restricted.contains(next); next++) {
        }
        return next;
    }

    private Set<Integer> getExisitingValidMapping(Molecule molecule, AutoMapper.Options options) {
        Set<Integer> valid = new HashSet<>();
        Set<Integer> invalidated = new HashSet<>();
        molecule.atoms().forEach(atom -> initAtomForMapping(atom, options.isKeepMapping(), valid, invalidated));
        return valid;
    }

    /**
     * With keeping off every number is cleared. With it on, zero stays, and a negative or repeated
     * number is cleared, marked invalidated and removed from valid, so the earlier atom holding it
     * is renumbered too.
     */
    private void initAtomForMapping(MolAtom atom, boolean keepOriginal, Set<Integer> valid, Set<Integer> invalidated) {
        int mapping = atom.getAtomMap();
        if (keepOriginal && mapping != 0) {
            if (mapping < 0 || valid.contains(mapping) || invalidated.contains(mapping)) {
                atom.setAtomMap(0);
                invalidated.add(mapping);
                valid.remove(mapping);
            } else {
                valid.add(mapping);
            }
        } else {
            atom.setAtomMap(0);
        }
    }

    /**
     * Wraps the static AutoMapper.mapReaction call so it can be replaced through the
     * package-private constructor.
     */
    static class InjectableAutoMapper {
        public void map(AutoMapper.Options options, RxnMolecule rxn) {
            AutoMapper.mapReaction(options, rxn);
        }
    }

}
