/*
 * Builds the Father-Son Table rows for the first Markush structure of a document by linking each R
 * atom to the R-definition it names. The scaffold molecule is father 0. Each R-definition has its
 * alternatives fused into one molecule and is numbered by its 1-based position in the sorted
 * R-definition names. For every R atom in a father, each attachment point of the fused son yields
 * one entry. That entry pairs the father atom bonded to the R atom with the son atom bonded to the
 * attachment point.
 */
package com.beldetia.noam.exporters.thomson.vmn.sections.fathersonrelations;

import com.beldetia.noam.exporters.thomson.vmn.sections.VmnSectionBuilder;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.tools.fragment.Fuser;

import java.util.ArrayList;
import java.util.List;

/**
 * Generates the Father-Son Table section for Thomson Noam-VMN format.
 */
public class FatherSonTableSectionBuilder implements VmnSectionBuilder<FatherSonTableEntry> {

    /**
     * Source of Markush structures; only the first one in its list is read.
     */
    private ChemicalDocument document;

    /**
     * ChemicalDocument is just an entity to get to markush structures and rdefinitions.
     * @param document
     */
    public FatherSonTableSectionBuilder(ChemicalDocument document) {
        this.document = document;
    }

    @Override
    public List<FatherSonTableEntry> buildEntries() {
        // An empty list is returned when the document has no Markush structure, a null scaffold or
        // no R-definitions.
        if (hasFatherSonData(document)) {
            return buildFatherSonTable(document);
        } else {
            return new ArrayList<>();
        }
    }

    private boolean hasFatherSonData(ChemicalDocument document) {
        if (document.getMarkushStructures().isEmpty()) return false;
        MarkushStructure markush = document.getMarkushStructures().get(0);
        List<RDefinition> components = markush.getRDefinitionNames().stream().sorted().map(markush ::getRDefinition).toList();
        Molecule root = getRoot(document.getMarkushStructures().get(0));
        // True only when a scaffold exists and the structure has at least one R-definition name.
        return (root != null) && !components.isEmpty();
    }

    private Molecule getRoot(MarkushStructure markush) {
        MarkushScaffold scaffold = markush.getScaffold();
        // A null scaffold passes through as null; any scaffold that is not a Molecule, such as a
        // reaction, is rejected.
        if (null != scaffold && !(scaffold instanceof Molecule)) {
            throw new UnsupportedOperationException("Markush reactions not supported yet.");
        }
        return (Molecule) scaffold;
    }

    private List<FatherSonTableEntry> buildFatherSonTable(ChemicalDocument document) {
        List<FatherSonTableEntry> entries = new ArrayList<>();
        if(document.getMarkushStructures().isEmpty()) return entries;
        MarkushStructure markush = document.getMarkushStructures().get(0);
        Molecule root = getRoot(markush);
        if (root != null) {
            // The scaffold is father 0, so its R atoms produce the rows whose father index is 0.
            addFatherSonEntriesForStructure(0, entries, root);
        }
        List<String> orderedNames = markush.getRDefinitionNames().stream().sorted().toList();
        for(String rDefName: markush.getRDefinitionNames()) {
            // Indices are 1-based positions in the names sorted by String natural order, so with
            // names R1, R2 and X, X is 3 whatever order getRDefinitionNames returns.
            int fatherIndex = orderedNames.indexOf(rDefName) + 1;
            // Each R-definition is also a father, so R atoms inside its alternatives link to
            // further definitions.
            Molecule fusedAlternatives = fuseRDefinitionAlternatives(markush, rDefName);
            addFatherSonEntriesForStructure(fatherIndex, entries, fusedAlternatives);
        }
        return entries;
    }

    private Molecule fuseRDefinitionAlternatives(MarkushStructure markush, String nameOfRDef) {
        RDefinition rDef = markush.getRDefinition(nameOfRDef);
        // Fuser merges all alternatives of the definition into one molecule, so a son's atoms are
        // numbered across its alternatives together.
        return new Fuser(document).fuse(rDef.getAlternatives(), nameOfRDef);
    }

    private void addFatherSonEntriesForStructure(int fatherIndex, List<FatherSonTableEntry> entries, Molecule structure) {
        MarkushStructure markush = document.getMarkushStructures().get(0);
        // Recomputed here so that sonIndex uses the same numbering as the father indices in
        // buildFatherSonTable.
        List<String> orderedNames = markush.getRDefinitionNames().stream().sorted().toList();
        structure.getAtoms().forEach(atom -> {
            if(atom.getNature() == AtomNature.R_ATOM) {
                // An R atom without a reference name cannot be linked and stops the whole build
                // with IllegalStateException.
                String rDefName = atom.getRGroupRef().orElseThrow(() ->
                        new IllegalStateException("no R Group Ref for R Atom"));
                Molecule fusedSon = fuseRDefinitionAlternatives(markush, rDefName);
                int sonIndex = orderedNames.indexOf(rDefName) + 1;
                // Adds one entry per attachment point of the son, so a son with two attachment
                // points adds two rows for this R atom.
                fusedSon.getAtoms().filter(x -> x.getNature() == AtomNature.ATTACHMENT_POINT)
                        .forEach(x -> entries.add(createFatherSonEntry(fatherIndex, sonIndex, structure, atom, fusedSon, x)));
            }
        });
    }

    private FatherSonTableEntry createFatherSonEntry(int fatherIndex, int sonIndex,
                                             Molecule father, Atom fatherAtom,
                                             Molecule fusedSonDefinition, Atom sonAtom) {

        int fatherGroupIndex = fatherIndex;
        int sonUnicodeIndex = sonIndex;

        // With attachment order n, the father atom is the n-th neighbour of the R atom in ligand
        // order (order 2 takes list index 1). Without an order, the first neighbour is used.
        Atom ligand = sonAtom.getRGroupAttachmentOrder().isPresent()
                ? father.getNeighboursInLigandOrderOf(fatherAtom).get(getOrderOf(sonAtom) - 1) //orders are 1-based.
                : father.getNeighboursOf(fatherAtom).get(0);

        // Gives the 1-based position of that neighbour in the father's atom list.
        int fatherAtomIndex = father.getAtomList().indexOf(ligand) + 1;
        int sonAtomIndex = determineSonIndex(sonAtom, fusedSonDefinition);
        return new FatherSonTableEntry(fatherGroupIndex, sonUnicodeIndex, fatherAtomIndex, sonAtomIndex);
    }

    private int getOrderOf(Atom sonAtom) {
        return sonAtom.getRGroupAttachmentOrder().orElseThrow(() ->
                new IllegalArgumentException("Missing attachment order"));
    }

    /**
     * Lists the fused son's atoms with attachment points left out and returns the 1-based position
     * of the atom bonded to the given attachment point. For atoms [AP, C, O] with AP bonded to C,
     * the result is 1.
     */
    private int determineSonIndex(Atom sonAtom, Molecule sonStructure) {
        return sonStructure.getAtoms()
                .filter(x -> x.getNature() != AtomNature.ATTACHMENT_POINT)
                .toList()
                .indexOf(sonStructure.getNeighboursOf(sonAtom).get(0)) + 1;
    }
}
