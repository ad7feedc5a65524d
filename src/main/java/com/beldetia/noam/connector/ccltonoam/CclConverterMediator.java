/*
 * Holds the shared state of one conversion from an MDocument into a ChemicalDocument. It keeps
 * maps from source atoms, bonds, brackets, electron containers and groups to the model objects
 * built for them, plus extra atom data and one id generator per object kind. Callers register a
 * pair with an add method and look it up later with the matching getter, so registration must come
 * first. The plain get methods return null for unknown keys, while the others return an empty
 * Optional. Registering a bracket also writes into the target document's custom display
 * properties.
 */
package com.beldetia.noam.connector.ccltonoam;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Sgroup;
import beldetia.struc.graphics.MBracket;
import beldetia.struc.graphics.MElectronContainer;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.utility.IdGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Mediator that has mappings between objects of the two data models, and ID-
 * generators.
 */
public class CclConverterMediator {

    /**
     * Entries are only ever added, never removed, so every mapping lasts as long as the mediator.
     */
    private final Map<MolAtom, Atom> atomMap = new HashMap<>();
    private final Map<MolBond, Bond> bondMap = new HashMap<>();
    private final Map<MBracket, BracketInfo> bracketMap = new HashMap<>();
    private final Map<MElectronContainer, Electron> electronMap = new HashMap<>();
    private final Map<Sgroup, Group> groupMap = new HashMap<>();
    /**
     * Filled through addLocation; getLocation gives empty for an atom that was never recorded.
     */
    private final Map<MolAtom, Point> cclAtomLocations = new HashMap<>();
    private final Map<MolAtom, List<Atom>> atomsForMulticenterAtoms = new HashMap<>();
    /**
     * Keyed the other way round from the maps above: a target atom leads to a list of source
     * atoms.
     */
    private final Map<Atom, List<MolAtom>> linkNodeOuterAtoms = new HashMap<>();
    private final MDocument cclDocument;
    private final ChemicalDocument noamDocument;
    private final int dim;
    /**
     * Each object kind draws from its own generator with its own prefix, so atom, bond, group and
     * molecule ids advance independently of one another.
     */
    private final IdGenerator moleculeIdGenerator = new IdGenerator("m", 1);
    private final IdGenerator atomIdGenerator = new IdGenerator("a", 1);
    private final IdGenerator bondIdGenerator = new IdGenerator("b", 1);
    private final IdGenerator graphicalObjectIdGenerator = new IdGenerator("o", 2);
    private final IdGenerator groupIdGenerator = new IdGenerator("sg", 1);
    private final IdGenerator specialBondIdGenerator = new IdGenerator("sb", 1);


    public CclConverterMediator(final MDocument cclDocument, final ChemicalDocument noamDocument) {
        this.cclDocument = cclDocument;
        this.noamDocument = noamDocument;
        // The dimension is read once, here, from the primary molecule; getDim returns this cached
        // value afterwards.
        this.dim = cclDocument.getPrimaryMolecule().getDim();
    }


    /**
     * The first registration wins: a later call for the same source atom is ignored, whereas
     * adding a bond replaces the earlier entry.
     */
    public void add(MolAtom cclAtom, Atom noamAtom) {
        if (atomMap.containsKey(cclAtom)) {
            return;
        }
        atomMap.put(cclAtom, noamAtom);
    }

    public Atom get(MolAtom cclAtom) {
        return atomMap.get(cclAtom);
    }


    /**
     * Replaces any earlier mapping for the same bond.
     */
    public void add(MolBond cclBond, Bond noamBond) {
        bondMap.put(cclBond, noamBond);
    }

    /**
     * All three arguments are null-checked before any state changes. The pair is then recorded
     * here and the bracket is also added for the group in the target document's display
     * properties, keeping the two records in step.
     */
    public void add(MBracket cclBracket, Bracket noamBracket, Group group) {
        Objects.requireNonNull(cclBracket);
        Objects.requireNonNull(noamBracket);
        Objects.requireNonNull(group);
        bracketMap.put(cclBracket, new BracketInfo(noamBracket, group));
        noamDocument.getCustomDisplayProperties().addBracket(group, noamBracket);
    }

    public CustomDisplayProperties getCustomDisplayProperties() {
        return noamDocument.getCustomDisplayProperties();
    }

    /**
     * putIfAbsent keeps the first group registered for a source group and ignores later ones.
     */
    public void add(Sgroup cclGroup, Group noamGroup) {
        groupMap.putIfAbsent(cclGroup, noamGroup);
    }

    public Optional<BracketInfo> get(MBracket cclBracket) {
        return Optional.ofNullable(bracketMap.get(cclBracket));
    }

    /**
     * Returns null rather than an Optional when the bond was never added, as do the atom, group
     * and electron getters.
     */
    public Bond get(MolBond cclBond) {
        return bondMap.get(cclBond);
    }

    public Group get(Sgroup cclGroup) {
        return groupMap.get(cclGroup);
    }
    
    /**
     * Stores the given list itself, so later changes to that list show through
     * getAtomsForMulticenterAtom; a second call replaces the first list.
     */
    public void addAtomsForMulticenterAtom(MolAtom multicenterAtom, List<Atom> atoms) {
        atomsForMulticenterAtoms.put(multicenterAtom, atoms);
    }

    public Optional<List<Atom>> getAtomsForMulticenterAtom(MolAtom multicenterAtom) {
        return Optional.ofNullable(atomsForMulticenterAtoms.get(multicenterAtom));
    }    

    
    public void addLinkNodeOuterAtoms(Atom atom, List<MolAtom> outerAtoms) {
        linkNodeOuterAtoms.put(atom, outerAtoms);
    }

    public Optional<List<MolAtom>> getLinkNodeOuterAtoms(Atom atom) {
        return Optional.ofNullable(linkNodeOuterAtoms.get(atom));
    }    

    public String getNextMoleculeId() {
        return moleculeIdGenerator.generateNextId();
    }

    public String getNextAtomId() {
        return atomIdGenerator.generateNextId();
    }

    public String getNextBondId() {
        return bondIdGenerator.generateNextId();
    }
        
    public String getNextSpecialBondId() {
        return specialBondIdGenerator.generateNextId();
    }

    public String getNextGroupId() {
        return groupIdGenerator.generateNextId();
    }
    
    /**
     * The first registration wins, as with atoms.
     */
    public void add(final MElectronContainer mElectronContainer, final Electron electron) {
        if (electronMap.containsKey(mElectronContainer)) {
            return;
        }
        electronMap.put(mElectronContainer, electron);
    }    
    
    public Electron get(MElectronContainer mElectron) {
        return electronMap.get(mElectron);
    }

    public void addLocation(MolAtom atom, Point location) {
        cclAtomLocations.put(atom, location);
    }

    public Optional<Point> getLocation(MolAtom atom) {
        return Optional.ofNullable(cclAtomLocations.get(atom));
    }    
    
    public MDocument getCclDocument() {
        return cclDocument;
    }

    public ChemicalDocument getNoamDocument() {
        return noamDocument;
    }

    /**
     * No getNext method exists for graphical objects; callers draw ids from the generator itself.
     */
    public IdGenerator getGraphicalObjectIdGenerator() {
        return graphicalObjectIdGenerator;
    }

    public int getDim() {
        return dim;
    }


    /**
     * Pairs a converted bracket with the group it was registered for, so that get on a source
     * bracket yields both.
     */
    public static class BracketInfo {

        Bracket bracket;
        Group group;

        BracketInfo(Bracket bracket, Group group) {
            this.bracket = bracket;
            this.group = group;
        }

        public Bracket getBracket() {
            return bracket;
        }

        public Group getGroup() {
            return group;
        }
    }

}
