/*
 * Static helpers for the VMN exporter. They build a fixed-width atom label, choose a document id,
 * choose the scaffold molecule, and number or fuse R definitions. Only the first Markush structure
 * of the document is consulted. R definition names are always sorted in natural string order, so
 * the "G<n>" label, retrieveIndex and the order of getDefinitions all agree on the same 1-based
 * position.
 */
package com.beldetia.noam.exporters.thomson.vmn;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.homology.HomologyName;
import com.beldetia.noam.model.internal.DefaultComponentFactory;
import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.tools.fragment.Fuser;
import com.beldetia.noam.tools.homology.DialectName;
import com.beldetia.noam.tools.homology.HomologyDialectSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

final class VmnExporterUtils {

    /**
     * String.matches needs the whole value to be 10 to 12 characters of digits, uppercase letters
     * or hyphens.
     */
    private static final String VALID_ID_REGEX = "[0-9A-Z\\-]{10,12}";
    private static final HomologyDialectSupport DIALECT_SUPPORT = new HomologyDialectSupport();

    static String getLabelFor(ChemicalDocument document, Atom atom) {
        String label;

        if (atom.getNature() == AtomNature.R_ATOM) {
            String rGroupRef = atom.getRGroupRef().orElseThrow(() -> new IllegalStateException("No R Group ref R Atom"));
            // The position is the index in the sorted name list plus one. For example, with names
            // {R2, R1} the list is [R1, R2], so ref R2 gives "G2". A ref missing from the list, or
            // a document without Markush structures, gives indexOf -1 and so "G0".
            label = "G" + (getDefinitionNames(document).indexOf(rGroupRef) + 1);
        } else if (atom.getNature() == AtomNature.PSEUDO) {
            label = atom.getAlias().orElse("?");
        } else if (atom.getNature() == AtomNature.HOMOLOGY_GROUP) {
            HomologyName homology = atom.getHomology().orElseThrow(() -> new IllegalStateException("No homology was set to HOMOLOGY_GROUP type atom"));
            label = getAtomLabelFromHomologyAtom(homology);
        } else if (atom.getNature() == AtomNature.POLYMER) {
            label = "Pol";
        } else {
            label = atom.getSymbol();
        }

        // The label fills a 4-character column, so a longer label cannot be written.
        if (label.length() > 4) {
            throw new IllegalArgumentException("Label is longer than 4: " + label);
        }

        // A shorter label is left-justified and padded with spaces, so "C" becomes "C   ".
        return String.format("%1$-4s", label);
    }

    private static String getAtomLabelFromHomologyAtom(HomologyName homology) {
        return DIALECT_SUPPORT.translate(homology, DialectName.THOMSON).orElseThrow(() -> new IllegalStateException("Homology group " + homology + " cannot be translated in VMN format"));
    }

    private static List<String> getDefinitionNames(ChemicalDocument document) {
        if (document.getMarkushStructures().isEmpty()) {
            return new ArrayList<>();
        }
        MarkushStructure markush = document.getMarkushStructures().get(0);
        // The sort is lexicographic, so "R10" comes before "R2".
        return markush.getRDefinitionNames().stream().sorted().collect(Collectors.toList());
    }


    /**
     * The title wins if it matches the id pattern. Otherwise the scaffold's name is tried, and if
     * neither matches the fixed fallback id is returned.
     */
    static String getId(ChemicalDocument document) {
        return document.getTitle()
                .filter(string -> string.matches(VALID_ID_REGEX))
                .or(() -> getScaffold(document).getName())
                .filter(string -> string.matches(VALID_ID_REGEX))
                .orElse("0000-00000");
    }

    /**
     * Without Markush structures, the first plain molecule is used, or an empty one if there is
     * none. With Markush structures, the first one's scaffold is used, or an empty molecule when
     * it has no scaffold.
     */
    static Molecule getScaffold(ChemicalDocument document) {
        if (document.getMarkushStructures().isEmpty()) {
            if (document.getMolecules().isEmpty())
                return DefaultComponentFactory.INSTANCE.createEmptyMolecule("m1");
            else
                return document.getMolecules().get(0);
        } else if (document.getMarkushStructures().get(0).getScaffold() == null)
            return DefaultComponentFactory.INSTANCE.createEmptyMolecule("scaffold");
        else
            return (Molecule) document.getMarkushStructures().get(0).getScaffold();
    }

    static int retrieveIndex(ChemicalDocument document, RDefinition rdef) {
        return definitionOrder(document, rdef);
    }

    private static int definitionOrder(ChemicalDocument document, RDefinition rdef) {
        // Unlike getDefinitionNames, this assumes at least one Markush structure, and get(0)
        // throws otherwise. A name not in the list yields 0.
        return document.getMarkushStructures().get(0).getRDefinitionNames().stream().sorted().toList().indexOf(rdef.getName()) + 1;
    }

    static Molecule getFusedStructure(ChemicalDocument document, RDefinition defin) {
        Fuser fuser = new Fuser(document);
        // The fused molecule is built from all alternatives of the definition and takes the
        // definition's name.
        return fuser.fuse(defin.getAlternatives(), defin.getName());
    }

    static List<RDefinition> getDefinitions(ChemicalDocument document) {
        if (document.getMarkushStructures().isEmpty()) {
            return new ArrayList<>();
        }
        MarkushStructure markush = document.getMarkushStructures().get(0);
        // This is the same sorted order used for labels, so element i corresponds to label G(i+1)
        // and to retrieveIndex i+1.
        return markush.getRDefinitionNames().stream().sorted().map(markush::getRDefinition).collect(Collectors.toList());
    }

}
