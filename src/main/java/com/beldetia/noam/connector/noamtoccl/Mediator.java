/*
 * Central registry for converting a Noam ChemicalDocument into an MDocument. Converters call back
 * into it to turn a Noam object into its ccl counterpart. Atoms, bonds, molecules, groups and
 * graphical elements are cached in identity-keyed-by-equals HashMaps, so each object is converted
 * once per Mediator. Markush structures and reactions are converted again on every call. The maps
 * are per-instance state shared by all converters built by the factory. Link-node records are
 * stored separately for later lookup.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MDocument;
import beldetia.struc.MObject;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;
import beldetia.struc.Sgroup;

import com.beldetia.noam.connector.Converter;
import com.beldetia.noam.connector.noamtoccl.group.NoamGroupConverterContext;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.display.AtomDisplayProperties;
import com.beldetia.noam.model.display.BondDisplayProperties;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.ReactionDisplayProperties;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.model.stereo.StereoChemistry;
import com.beldetia.noam.model.utility.IdGenerator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

public class Mediator {

    private final Map<Atom, MolAtom> atomMap = new HashMap<>();
    private final Map<Bond, MolBond> bondMap = new HashMap<>();
    private final Map<Molecule, beldetia.struc.Molecule> moleculeMap = new HashMap<>();
    private final Map<Group, Sgroup> groupMap = new HashMap<>();
    private final Map<GraphicalElement, MObject> graphicalElementMap = new HashMap<>();
    /**
     * Records which atoms are link nodes and the repeating unit each belongs to; it is filled only
     * through addLinkNode.
     */
    private final Map<Atom, RepeatingUnit> linkNodeMap = new HashMap<>();

    private final ChemicalDocument noamDocument;
    private final MDocument cclDocument;

    private final NoamConverterFactory converterFactory;

    public Mediator(ChemicalDocument noamDocument, MDocument cclDocument) {
        this.noamDocument = noamDocument;
        this.cclDocument = cclDocument;
        // Passing this to the factory lets every converter it builds call back into the same
        // mediator and maps.
        converterFactory = new DefaultNoamConverterFactory(this);
    }

    public Mediator(ChemicalDocument noamDocument, MDocument cclDocument, NoamConverterFactory converterFactory) {
        this.noamDocument = noamDocument;
        this.cclDocument = cclDocument;
        this.converterFactory = converterFactory;
    }

    public ChemicalDocument getNoamDocument() {
        return noamDocument;
    }

    public MDocument getCclDocument() {
        return cclDocument;
    }

    public AtomDisplayProperties getAtomDisplayProperties() {
        return noamDocument.getDisplayProperties().getAtomDisplayProperties();
    }

    public BondDisplayProperties getBondDisplayProperties() {
        return noamDocument.getDisplayProperties().getBondDisplayProperties();
    }

    public ReactionDisplayProperties getReactionDisplayProperties() {
        return noamDocument.getDisplayProperties().getReactionDisplayProperties();
    }

    public CustomDisplayProperties getCustomDisplayProperties() {
        return noamDocument.getCustomDisplayProperties();
    }

    public List<AttachedData> getAttachedData() {
        return noamDocument.getAttachedData();
    }

    public StereoChemistry getStereoChemistry() {
        return noamDocument.getStereoChemistry();
    }

    public MolAtom map(Atom noamAtom) {
        // Converts only on first request; later calls with an equal atom return the same MolAtom.
        return atomMap.computeIfAbsent(noamAtom, a -> converterFactory.getAtomConverter().convert(noamAtom));
    }

    public MolBond map(Bond noamBond) {
        return bondMap.computeIfAbsent(noamBond, a -> converterFactory.getBondConverter().convert(noamBond));
    }

    public beldetia.struc.Molecule get(Molecule noamMolecule) {
        if (!moleculeMap.containsKey(noamMolecule)) {
            // The converter's return value is ignored. The result is read from moleculeMap, so the
            // molecule converter has to register its output through map(Molecule, Molecule), or
            // this returns null.
            converterFactory.getMoleculeConverter().convert(noamMolecule);
        }
        return moleculeMap.get(noamMolecule);
    }

    public void map(Molecule noamMolecule, beldetia.struc.Molecule cclMolecule) {
        // The first registration for a molecule wins, and later ones are ignored.
        moleculeMap.putIfAbsent(noamMolecule, cclMolecule);
    }

    public Sgroup map(Group noamGroup, beldetia.struc.Molecule cclParent) {
        // A context is built on every call, but its parent molecule takes effect only when the
        // group is not yet cached.
        var context = new NoamGroupConverterContext(this, cclParent, false);
        return groupMap.computeIfAbsent(noamGroup, a -> converterFactory.getGroupConverter(context).convert(noamGroup));
    }

    /**
     * Looks only in the cache and never converts, so an empty result means map(Group, Molecule)
     * has not run for this group.
     */
    public Optional<Sgroup> get(Group noamGroup) {
        return Optional.ofNullable(groupMap.get(noamGroup));
    }

    public RgMolecule get(MarkushStructure noamMarkush) {
        // Not cached: each call produces a new RgMolecule.
        return converterFactory.getMarkushConverter().convert(noamMarkush);
    }

    public RxnMolecule get(Reaction noamReaction) {
        return converterFactory.getReactionConverter().convert(noamReaction);
    }

    public void forAllGroups(BiConsumer<Group, Sgroup> consumer) {
        groupMap.forEach(consumer);
    }

    public Optional<MObject> map(GraphicalElement noamGraphicalElement) {
        if (!graphicalElementMap.containsKey(noamGraphicalElement)) {
            // An empty conversion result is not stored, so the converter runs again on the next
            // request for the same element.
            converterFactory.getGraphicalConverter().convert(noamGraphicalElement)
                    .ifPresent(cclGraphical -> graphicalElementMap.put(noamGraphicalElement, cclGraphical));
        }
        return Optional.ofNullable(graphicalElementMap.get(noamGraphicalElement));
    }

    public Stream<Atom> mappedNoamAtoms() {
        // Lists only atoms converted so far through map(Atom).
        return atomMap.keySet().stream();
    }

    public Stream<Bond> mappedNoamBonds() {
        return bondMap.keySet().stream();
    }

    Converter<Molecule, Void> getStereoConverter() {
        return converterFactory.getStereoConverter();
    }

    IdGenerator getIdGeneratorForDataSgroup() {
        // Every call returns a new generator, so ids are not shared between callers.
        return new IdGenerator("dsg");
    }

    public void addLinkNode(Atom atom, RepeatingUnit repeatingUnit) {
        linkNodeMap.put(atom, repeatingUnit);
    }

    public Optional<RepeatingUnit> getLinkNode(Atom atom) {
        return Optional.ofNullable(linkNodeMap.get(atom));
    }

    public Stream<Atom> getLinkNodeAtoms() {
        return linkNodeMap.keySet().stream();
    }
}
