/*
 * Flattens a chemical document into plain lists of molecules, atoms and bonds. getMoleculesOf
 * gathers molecules from the document's own list, its Markush structures and its reactions, and
 * the atom and bond getters walk that same list. Nothing is deduplicated, so a molecule reachable
 * from two places is listed, with its atoms and bonds, twice.
 */
package com.beldetia.noam.tools.model;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.markush.RDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModelElementRetriever {

    public List<Atom> getAtomsOf(ChemicalDocument document) {
        List<Atom> atoms = new ArrayList<>();
        for (Molecule molecule : getMoleculesOf(document)) {
            molecule.getAtoms().forEach(atoms::add);
        }
        return atoms;
    }

    public List<Bond> getBondsOf(ChemicalDocument document) {
        List<Bond> bonds = new ArrayList<>();
        for (Molecule molecule : getMoleculesOf(document)) {
            bonds.addAll(molecule.getBonds());
        }
        return bonds;
    }

    /**
     * Order is fixed: standalone molecules first, then Markush scaffolds with their R-definition
     * alternatives, then reaction members.
     */
    public List<Molecule> getMoleculesOf(ChemicalDocument document) {
        List<Molecule> molecules = new ArrayList<>();
        molecules.addAll(document.getMolecules());
        molecules.addAll(getMoleculesOfMarkushList(document.getMarkushStructures()));
        molecules.addAll(getMoleculesOfReactionList(document.getReactions()));
        return molecules;
    }

    private List<Molecule> getMoleculesOfReactionList(List<Reaction> reactions) {
        List<Molecule> molecules = new ArrayList<>();
        for (Reaction reaction : reactions) {
            molecules.addAll(reaction.getReactants());
            molecules.addAll(reaction.getAgents());
            molecules.addAll(reaction.getProducts());
        }
        return molecules;
    }

    private List<Molecule> getMoleculesOfMarkushList(List<MarkushStructure> markushStructures) {
        List<Molecule> molecules = new ArrayList<>();
        for (MarkushStructure markushStructure : markushStructures) {
            MarkushScaffold scaffold = markushStructure.getScaffold();
            // The scaffold is taken to be either a Molecule or a Reaction; any other kind fails
            // the cast with ClassCastException. A Reaction scaffold is expanded through the same
            // reactant, agent and product walk as top-level reactions.
            if (scaffold instanceof Molecule) {
                molecules.add((Molecule) scaffold);
            } else {
                molecules.addAll(getMoleculesOfReactionList(Collections.singletonList((Reaction) scaffold)));
            }

            // Every alternative of every named R-definition is added, after the scaffold's own
            // molecules.
            for (String rDefinitionName : markushStructure.getRDefinitionNames()) {
                RDefinition rDefinition = markushStructure.getRDefinition(rDefinitionName);
                molecules.addAll(rDefinition.getAlternatives());
            }
        }
        return molecules;
    }
}
