/*
 * Holds the whole content of one chemical document: molecules, reactions, Markush structures,
 * graphical elements, attached data, electrons, electron flows and calculation boxes, each in its
 * own insertion-ordered list. It also owns the document-wide display, custom display,
 * extra-property and stereochemistry objects, all created once in the constructor and returned by
 * reference, so callers edit them in place. Most list getters hand out a new ArrayList, so
 * changing the returned list does not touch the document; graphical elements are returned as a
 * read-only live view instead. The add methods differ in checks: some reject null, attached data
 * replaces an equal entry, and Markush structures must have a unique reference id.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.CalculationBox;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.electron.ElectronFlow;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.model.stereo.StereoChemistry;
import com.beldetia.noam.model.stereo.internal.DefaultStereoChemistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * This is a default implementation of the ChemicalDocument interface.
 */
class DefaultDocument implements ChemicalDocument {
    private final DisplayProperties displayProperties;
    private final CustomDisplayProperties customDisplayProperties;
    /**
     * Properties of the document itself, unlike the container below, which keys separate property
     * sets by model object.
     */
    private final ExtraProperties extraProperties;
    private final ExtraPropertiesContainer extraPropertiesContainer;
    private final StereoChemistry stereoChemistry;

    /**
     * Title and comment are null until set, and their setters accept null, which clears them back
     * to an empty Optional.
     */
    private String title;
    private String comment;

    private final List<Molecule> molecules;
    private final List<Reaction> reactions;
    private final List<AttachedData> attachedData;
    private final List<GraphicalElement> graphicalElements;
    private final List<MarkushStructure> markushStructures;
    private final List<Electron> electrons;
    private final List<ElectronFlow> electronFlows;
    private final List<CalculationBox> calculationBoxes;

    DefaultDocument() {
        this.displayProperties = new DefaultDisplayProperties();
        this.customDisplayProperties = new DefaultCustomDisplayProperties();
        this.extraProperties = new DefaultExtraProperties();
        this.extraPropertiesContainer = new DefaultExtraPropertiesContainer();
        this.stereoChemistry = new DefaultStereoChemistry();

        this.molecules = new ArrayList<>();
        this.reactions = new ArrayList<>();
        this.attachedData = new ArrayList<>();
        this.graphicalElements = new ArrayList<>();
        this.markushStructures = new ArrayList<>();
        this.electrons = new ArrayList<>();
        this.electronFlows = new ArrayList<>();
        this.calculationBoxes = new ArrayList<>();
    }


    @Override
    public DisplayProperties getDisplayProperties() {
        return this.displayProperties;
    }

    @Override
    public CustomDisplayProperties getCustomDisplayProperties() {
        return this.customDisplayProperties;
    }

    @Override
    public ExtraPropertiesContainer getExtraPropertiesContainer() {
        return this.extraPropertiesContainer;
    }

    @Override
    public ExtraProperties getExtraProperties() {
        return this.extraProperties;
    }

    @Override
    public ExtraProperties getExtraProperties(Referenceable object) {
        // Delegates to the container, which creates and stores an empty property set the first
        // time an object is looked up, so this never returns null for a non-null object.
        return this.extraPropertiesContainer.getExtraProperties(object);
    }

    @Override
    public StereoChemistry getStereoChemistry() {
        return this.stereoChemistry;
    }

    @Override
    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public Optional<String> getTitle() {
        return Optional.ofNullable(this.title);
    }

    @Override
    public void setComment(final String comment) {
        this.comment = comment;
    }

    @Override
    public Optional<String> getComment() {
        return Optional.ofNullable(this.comment);
    }

    @Override
    public void addMolecule(final Molecule molecule) {
        // No null check here, unlike addReaction; duplicates are also kept, each as its own entry.
        this.molecules.add(molecule);
    }

    @Override
    public boolean removeMolecule(Molecule molecule) {
        // List.remove drops only the first equal entry, so a molecule added twice stays once after
        // one call.
        return this.molecules.remove(molecule);
    }

    @Override
    public List<Molecule> getMolecules() {
        return new ArrayList<>(this.molecules);
    }

    @Override
    public Optional<Molecule> findMolecule(String referenceId) {
        // Scans in insertion order and returns the first molecule whose reference id equals the
        // argument, even if later molecules share that id.
        return this.molecules.stream().filter(mol -> mol.getReferenceId().equals(referenceId)).findFirst();
    }

    @Override
    public void addReaction(Reaction reaction) {
        if (null == reaction) {
            throw new IllegalArgumentException("reaction cannot be null");
        }
        reactions.add(reaction);
    }

    @Override
    public boolean removeReaction(Reaction reaction) {
        return reactions.remove(reaction);
    }

    @Override
    public List<Reaction> getReactions() {
        return new ArrayList<>(reactions);
    }

    @Override
    public void addGraphicalElement(GraphicalElement graphicalElement) {
        this.graphicalElements.add(graphicalElement);
    }

    @Override
    public boolean removeGraphicalElement(GraphicalElement element) {
        // removeAll with a singleton drops every equal entry, not just the first, and returns true
        // if at least one was removed.
        return this.graphicalElements.removeAll(Collections.singleton(element));
    }

    @Override
    public List<GraphicalElement> getGraphicalElements() {
        // A read-only view rather than a copy: later adds and removals show through it, and
        // mutating calls on it throw UnsupportedOperationException.
        return Collections.unmodifiableList(this.graphicalElements);
    }

    @Override
    public void addAttachedData(AttachedData attached) {
        if (attached == null) {
            throw new IllegalArgumentException("Invalid data attachment: null.");
        }
        // If data is previously set, the old value will be overwritten.
        int idx = this.attachedData.indexOf(attached);
        // indexOf compares by equals; replacing at the found index keeps the entry's position, so
        // the list order reflects the first time an equal item was added.
        if (idx == -1) {
            this.attachedData.add(attached);
        } else {
            this.attachedData.set(idx, attached);
        }
    }

    @Override
    public boolean removeAttachedData(AttachedData attachedData) {
        boolean removed = false;
        // Repeats until List.remove finds no more equal entries; for example, two equal entries
        // take two passes and the result is true, while none gives false.
        while (this.attachedData.remove(attachedData)) {
            removed = true;
        }
        return removed;
    }

    @Override
    public List<AttachedData> getAttachedData() {
        return new ArrayList<>(this.attachedData);
    }

    @Override
    public void addMarkushStructure(final MarkushStructure markushStructure) {
        // A linear scan by reference id; when it throws, nothing has been added and the list is
        // unchanged.
        for (MarkushStructure existingMarkushStructure : markushStructures) {
            if (existingMarkushStructure.getReferenceId().equals(markushStructure.getReferenceId())) {
                throw new IllegalArgumentException(String.format("There is already a markush structure with reference id %s in document.", markushStructure.getReferenceId()));
            }
        }
        markushStructures.add(markushStructure);
    }

    @Override
    public List<MarkushStructure> getMarkushStructures() {
        return new ArrayList<>(markushStructures);
    }

    @Override
    public void addElectron(Electron electron) {
        if (electron == null) {
            throw new IllegalArgumentException("'electron' cannot be null.");
        }
        this.electrons.add(electron);
    }

    @Override
    public List<Electron> getElectrons() {
        return new ArrayList<>(this.electrons);
    }

    @Override
    public void addElectronFlow(ElectronFlow electronFlow) {
        if (electronFlow == null) {
            throw new IllegalArgumentException("'electronflow' cannot be null.");
        }
        this.electronFlows.add(electronFlow);
    }

    @Override
    public List<ElectronFlow> getElectronFlows() {
        return new ArrayList<>(this.electronFlows);
    }

    @Override
    public void addCalculationBox(final CalculationBox calculationBox) {
        if (calculationBox == null) {
            throw new IllegalArgumentException("'calculationBox' cannot be null.");
        }
        this.calculationBoxes.add(calculationBox);
    }

    @Override
    public List<CalculationBox> getCalculationBoxes() {
        return new ArrayList<>(this.calculationBoxes);
    }

    @Override
    public String toString() {
        // Only molecules, reactions, Markush structures and graphical elements are counted and
        // printed; attached data, electrons, electron flows and calculation boxes do not appear.
        StringBuilder sb = new StringBuilder("Document of ");
        sb.append(molecules.size()).append(" molecules, ");
        sb.append(reactions.size()).append(" reactions, ");
        sb.append(markushStructures.size()).append(" markush structures and ");
        sb.append(graphicalElements.size()).append(" graphical elements.").append(System.lineSeparator());

        // Each section restarts its numbering at 1, so the text reads, for example, "Molecule 1",
        // "Molecule 2", then "Reaction 1".
        int i = 1;
        for (Molecule mol : molecules) {
            sb.append("Molecule ").append(i++).append(":").append(System.lineSeparator()).append(System.lineSeparator());
            sb.append(mol.toString()).append(System.lineSeparator());
        }
        i = 1;
        for (Reaction reaction : reactions) {
            sb.append("Reaction ").append(i++).append(":").append(System.lineSeparator()).append(System.lineSeparator());
            sb.append(reaction.toString()).append(System.lineSeparator());
        }

        i = 1;
        for (MarkushStructure markush : markushStructures) {
            sb.append("Markush structure ").append(i++).append(":").append(System.lineSeparator()).append(System.lineSeparator());
            sb.append(markush.toString()).append(System.lineSeparator());
        }

        i = 1;
        for (GraphicalElement graphicalElement : graphicalElements) {
            sb.append("Graphical Element ").append(i++).append(":").append(System.lineSeparator()).append(System.lineSeparator());
            sb.append(graphicalElement.toString()).append(System.lineSeparator());
        }
        return sb.toString();
    }
}
