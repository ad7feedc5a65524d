/*
 * Creates the core model objects, each keyed by a caller-supplied reference id, along with the
 * document that holds them. Molecules can be created empty or as auxiliary molecules. An auxiliary
 * molecule's id is built from a prefix and a suffix taken from ReasonToCreate. Bond variants,
 * reactions, Markush structures, electrons, electron flows, calculations and display properties
 * each have their own create method.
 */
package com.beldetia.noam.model;

import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.electron.Electron;
import com.beldetia.noam.model.electron.ElectronFlow;
import com.beldetia.noam.model.electron.ElectronFlowType;
import com.beldetia.noam.model.electron.ElectronType;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.text.Paragraph;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface ComponentFactory {

    /**
     * Names why an auxiliary molecule is made; each constant carries the suffix added to its
     * reference id.
     */
    enum ReasonToCreate {
        /*
         * Aromaticity, kekulized, standardized, ...
         * */
        UPDATE("_u"),

        /*
         * Top-level molecule that are the result of the cleavage of R-atoms
         * */
        RESIDUE_MOLECULE("_m"),

        /*
         * Placeholder atoms inside markush top-level molecules
         * */
        RESIDUE_ATOM("_a"),
        ;

        /**
         * Appended directly after the caller's prefix with no separator, so each suffix begins
         * with an underscore.
         */
        public final String refIdPostfix;

        ReasonToCreate(String refIdPostfix) {
            this.refIdPostfix = refIdPostfix;
        }
    }

    ChemicalDocument createChemicalDocument();

    Molecule createEmptyMolecule(@NotNull String referenceId);

    @SuppressWarnings("unused")
    default Molecule createAuxiliaryMolecule(@NotNull String refIdPrefix,
                                             @NotNull ReasonToCreate reasonToCreate,
                                             @Nullable Molecule base) {
        // Builds the id by joining prefix and suffix and then creates an empty molecule. For
        // example, prefix "m1" with RESIDUE_MOLECULE gives "m1_m", and with UPDATE gives "m1_u".
        return createEmptyMolecule(refIdPrefix + reasonToCreate.refIdPostfix );
    }

    Atom createAtom(@NotNull String referenceId, @NotNull Element element);

    Bond createBond(
            @NotNull String referenceId,
            @NotNull Atom start,
            @NotNull Atom end,
            @NotNull BondType type
    );

    PositionVariationBond createPositionVariationBond(@NotNull final String referenceId,
                                                             @NotNull final List<Atom> startAtoms,
                                                             @NotNull final List<Atom> endAtoms,
                                                             @NotNull final BondType type);

    ComplexCoordinateBond createComplexCoordinateBond(@NotNull final String referenceId,
                                                             @NotNull final List<Atom> startAtoms,
                                                             @NotNull final Atom endAtom);

    Reaction createEmptyReaction(@NotNull final String referenceId);

    MarkushStructure createEmptyMarkushStructure(@NotNull final String referenceId);

    Electron createElectron(@NotNull String referenceId, @NotNull Atom atom, @NotNull ElectronType type);

    ElectronFlow createElectronFlow(@NotNull String referenceId, @NotNull Referenceable from, @NotNull Referenceable to,
                                           @NotNull ElectronFlowType electronFlowType);

    Calculation createCalculation(@NotNull String results);

    /**
     * The source may be null; the one-argument overload takes results only.
     */
    Calculation createCalculation(@Nullable CalculationSource calculationSource, @NotNull String results);

    CalculationSource createCalculationSource();

    CalculationBox createCalculationBox(@NotNull String referenceId, @NotNull Bounds bounds,
                                        @NotNull List<Paragraph> paragraphs,
                                        @NotNull List<Atom> target,
                                        @NotNull List<Calculation> calculations);

    DisplayProperties createDisplayProperties();
}
