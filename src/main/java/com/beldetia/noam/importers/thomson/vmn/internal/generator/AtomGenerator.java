/*
 * Turns the atom records of one vmn group into NOAM atoms and remembers which record produced
 * which atom. generateAtoms must be called first: it replaces the map, then classifies each
 * record's trimmed type text in turn, takes one id per atom, and copies coordinates and charge.
 * Bond generation then looks atoms up through getAtom, and getAllAtoms hands out the collected
 * atoms.
 */
package com.beldetia.noam.importers.thomson.vmn.internal.generator;

import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnAtomInformation;
import com.beldetia.noam.importers.thomson.vmn.internal.vmndocumentmodel.VmnGroupInformation;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.elements.ElementEnumValueProvider;
import com.beldetia.noam.model.homology.HomologyName;
import com.beldetia.noam.model.utility.IdGenerator;
import com.beldetia.noam.tools.geom.PointFactory;
import com.beldetia.noam.tools.homology.DialectName;
import com.beldetia.noam.tools.homology.HomologyDialectSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Creates NOAM atoms from vmn file atom representations.
 */
class AtomGenerator {

    private final ComponentFactory componentFactory;

    private final IdGenerator atomIdGenerator;

    /**
     * Null until generateAtoms runs, so getAllAtoms and getAtom need that call first; as a TreeMap
     * it keeps keys in VmnAtomInformation's natural order, which is also the order getAllAtoms
     * returns.
     */
    private Map<VmnAtomInformation, Atom> atoms;

    AtomGenerator(ComponentFactory componentFactory, IdGenerator atomIdGenerator) {
        this.componentFactory = componentFactory;
        this.atomIdGenerator = atomIdGenerator;
    }

    void generateAtoms(VmnGroupInformation groupInfo) {
        // A fresh map for each group, so atoms of an earlier group can no longer be looked up
        // here.
        atoms = new TreeMap<>();
        groupInfo.getAtomInfos().forEach(this::generate);
    }

    private void generate(VmnAtomInformation atomInfo) {
        Atom noamAtom;
        String atomTypeTrimmed = atomInfo.getAtomType().trim();
        // Checks run in a fixed order: a natural element wins, then a G-number, then a Thomson
        // homology name, and anything else becomes a pseudo atom.
        Optional<ElementEnum> naturalAtom = new ElementEnumValueProvider().resolveNaturalElement(atomTypeTrimmed);
        if (naturalAtom.isPresent()) {
            noamAtom = componentFactory.createAtom(atomIdGenerator.generateNextId(), naturalAtom.get());
        } else if (Pattern.matches("G\\d+", atomTypeTrimmed)) {
            noamAtom = createRGroupAtom(Integer.valueOf(atomTypeTrimmed.substring(1)));
        } else {
            HomologyDialectSupport homologyDialectSupport = new HomologyDialectSupport();
            Optional<HomologyName> homology = homologyDialectSupport.recognize(atomTypeTrimmed, DialectName.THOMSON);
            if (homology.isPresent()) {
                noamAtom = componentFactory.createAtom(atomIdGenerator.generateNextId(), ElementEnum.HOMOLOGY_GROUP);
                noamAtom.setHomology(homology.get());
                // The trimmed type text is kept as alias next to the recognized homology value.
                noamAtom.setAlias(atomTypeTrimmed);
            } else {
                noamAtom = componentFactory.createAtom(atomIdGenerator.generateNextId(), ElementEnum.PSEUDO_ATOM);
                noamAtom.setAlias(atomTypeTrimmed);
            }
        }
        atoms.put(atomInfo, noamAtom);
        setPropertiesOf(noamAtom, atomInfo);
    }

    private void setPropertiesOf(Atom noamAtom, VmnAtomInformation atomInfo) {
        noamAtom.setLocation(new PointFactory().create(atomInfo.getxCoord(), atomInfo.getyCoord()));
        noamAtom.setCharge(atomInfo.getCharge());
    }

    private Atom createRGroupAtom(Integer groupNumber) {
        Atom result = componentFactory.createAtom(atomIdGenerator.generateNextId(), ElementEnum.RGROUP_ATOM);
        result.setRGroupRef("R" + groupNumber);
        return result;
    }

    List<Atom> getAllAtoms() {
        return new ArrayList<>(atoms.values());
    }

    Atom getAtom(VmnAtomInformation atomInfo) {
        // Returns null for a record that was not built in the last generateAtoms call.
        return atoms.get(atomInfo);
    }
}
