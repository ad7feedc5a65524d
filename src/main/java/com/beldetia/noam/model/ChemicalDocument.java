/*
 * Serves as the top-level container for everything in a document. It holds molecules, reactions,
 * attached data, graphical elements, Markush structures, electrons, electron flows and calculation
 * boxes. Each kind of content has an add method with a getter for its list, and most kinds also
 * have a remove method that returns a boolean. Display, extra and stereochemistry properties hang
 * off the document, and extra properties can also be fetched for a single Referenceable element.
 */
package com.beldetia.noam.model;

import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.electron.ElectronFlow;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.extra.ExtraPropertiesContainer;
import com.beldetia.noam.model.graphical.GraphicalElement;
import com.beldetia.noam.model.stereo.StereoChemistry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Optional;

public interface ChemicalDocument {

    DisplayProperties getDisplayProperties();

    CustomDisplayProperties getCustomDisplayProperties();

    ExtraPropertiesContainer getExtraPropertiesContainer();

    ExtraProperties getExtraProperties();

    /**
     * Looks up extra properties for one element rather than for the whole document.
     */
    ExtraProperties getExtraProperties(Referenceable element);

    StereoChemistry getStereoChemistry();

    void setTitle(@Nullable String title);

    Optional<String> getComment();

    void setComment(@Nullable String title);

    Optional<String> getTitle();

    void addMolecule(@NotNull Molecule molecule);

    boolean removeMolecule(@NotNull Molecule molecule);

    List<Molecule> getMolecules();

    /**
     * Scans getMolecules in order and returns the first molecule whose reference id equals the
     * argument, so if ids repeat, later molecules are never found. A null argument matches
     * nothing, because String.equals(null) is false.
     */
    default Optional<Molecule> findMolecule(String referenceId) {
        return getMolecules().stream()
                .filter(noamMolecule -> noamMolecule.getReferenceId().equals(referenceId))
                .findFirst();
    }

    void addReaction(@NotNull Reaction reaction);

    boolean removeReaction(@NotNull Reaction reaction);

    List<Reaction> getReactions();

    void addAttachedData(@NotNull AttachedData attachedData);

    boolean removeAttachedData(AttachedData attachedData);

    List<AttachedData> getAttachedData();

    void addGraphicalElement(@NotNull GraphicalElement graphicalElement);

    boolean removeGraphicalElement(@NotNull GraphicalElement graphicalElement);

    List<GraphicalElement> getGraphicalElements();

    /**
     * Defaults to true; an implementation may override it to report that it holds only a single
     * molecule.
     */
    default boolean isCapableToStoreMultipleMolecules() {
        return true;
    }

    void addMarkushStructure(@NotNull final MarkushStructure markushStructure);

    List<MarkushStructure> getMarkushStructures();

    //electron
    void addElectron(@NotNull final Electron electron);

    List<Electron> getElectrons();

    //electron flows
    void addElectronFlow(@NotNull final ElectronFlow electronFlow);

    List<ElectronFlow> getElectronFlows();

    //calculation box
    void addCalculationBox(@NotNull final CalculationBox calculationBox);

    List<CalculationBox> getCalculationBoxes();
}
