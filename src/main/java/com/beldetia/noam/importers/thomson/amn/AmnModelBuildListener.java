/*
 * Collects the fields of each text note while the parse tree is walked, and writes the note into
 * the existing document when the note ends. enterTextNote resets the per-note state, the other
 * enter callbacks fill it, and exitTextNote validates it and applies it once per group number.
 * Group 0 targets the plain molecules or the markush scaffold; other numbers select the
 * alternatives of the matching R definition. An atom label of "m" turns the note into a
 * head-to-tail repeating unit over atoms carrying the nu, and any other label stores the note as
 * the TEXTNOTES extra property of matching atoms.
 */
package com.beldetia.noam.importers.thomson.amn;

import com.beldetia.noam.generative.grammars.AmnParser;
import com.beldetia.noam.generative.grammars.AmnParserBaseListener;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.MarkushScaffold;
import com.beldetia.noam.model.MarkushStructure;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.RepetitionPattern;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.groups.RepeatingUnit;
import com.beldetia.noam.model.internal.groups.DefaultGroupFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ANTLR listener which applies AMN text notes to an existing ChemicalDocument model.
 *
 */
class AmnModelBuildListener extends AmnParserBaseListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(AmnModelBuildListener.class);

    private final ChemicalDocument document;

    /**
     * Per-note state, meaningful only between enterTextNote and exitTextNote of the same note
     * because enterTextNote resets all four; the set stays null until the first note starts.
     */
    private Set<Integer> actualGroupNumbers;
    private String actualAtomLabel;
    private Integer actualNu;
    private String actualTextNote;

    public AmnModelBuildListener(ChemicalDocument document) {
        this.document = document;
    }

    @Override
    public void enterTextNote(AmnParser.TextNoteContext ctx) {
        actualGroupNumbers = new HashSet<>();
        actualAtomLabel = null;
        actualNu = null;
        actualTextNote = null;
    }

    @Override
    public void enterGroupNumber(AmnParser.GroupNumberContext ctx) {
        try {
            // An unparsable number is skipped, so the other group numbers of the same note still
            // apply.
            actualGroupNumbers.add(Integer.parseInt(ctx.getText()));
        } catch (NumberFormatException e) {
            LOGGER.warn("Group number could not be read from string \"{}\". Ignoring this group.", ctx.getText());
        }
    }

    @Override
    public void enterAtom(AmnParser.AtomContext ctx) {
        actualAtomLabel = ctx.getText();
    }

    @Override
    public void enterNu(AmnParser.NuContext ctx) {
        // Unlike group numbers, a non-numeric nu is not caught here, so the NumberFormatException
        // propagates out of the walk.
        actualNu = Integer.parseInt(ctx.getText());
    }

    @Override
    public void enterRightSide(AmnParser.RightSideContext ctx) {
        actualTextNote = ctx.getText();
    }

    @Override
    public void exitTextNote(AmnParser.TextNoteContext ctx) {
        if (ignoreTextNote()) {
            return;
        }
        // Because this is a set, a group number repeated within one note is applied only once.
        for (Integer groupNumber : actualGroupNumbers) {
            // A document without markush structures accepts only group 0; when a markush exists,
            // every number is passed on and resolved below.
            if (document.getMarkushStructures().isEmpty() && 0 != groupNumber) {
                LOGGER.warn("Group number should be 0 in a non-markush document, but it is {}. No textnote is applied", groupNumber);
            } else {
                applyActualTextnote(groupNumber);
            }
        }
    }

    private void applyActualTextnote(Integer groupNumber) {
        // Molecules take precedence: if any exist, the group number is ignored and the note goes
        // to all molecules, even when markush structures are also present.
        if (!document.getMolecules().isEmpty()) {
            applyActualTextnote(document.getMolecules());
        } else if (!document.getMarkushStructures().isEmpty()){
            // Only the first markush structure is considered.
            MarkushStructure markush = document.getMarkushStructures().get(0);
            if (0 == groupNumber) {
                applyActualTextnote(Collections.singletonList(getRoot(markush)));
            } else if (!markush.getRDefinitionNames().contains("R" + groupNumber)) {
                LOGGER.warn("No such R-Group as {} in markush. Textnote \"{}\" is not applied", "R" + groupNumber, actualTextNote);
            } else {
                applyActualTextnote(markush.getRDefinition("R" + groupNumber).getAlternatives());
            }
        } else {
            LOGGER.warn("No molecule or  markush in document. Textnote \"{}\" is not applied", actualTextNote);
        }
    }

    /**
     * Any non-null scaffold other than a Molecule raises UnsupportedOperationException, which
     * escapes exitTextNote and ends the walk.
     */
    private Molecule getRoot(MarkushStructure markush) {
        MarkushScaffold scaffold = markush.getScaffold();
        if (null != scaffold && !(scaffold instanceof Molecule)) {
            throw new UnsupportedOperationException("Markush reactions not supported yet.");
        }
        return (Molecule) scaffold;
    }

    private void applyActualTextnote(List<Molecule> molecules) {
        // Compared case-insensitively, so both "m" and "M" select repeating-unit creation.
        if (actualAtomLabel.equalsIgnoreCase("m")) {
            createAndFillSruSgroupsBasedOnActualTextNote(molecules);
        } else {
            // Other labels must equal the atom alias exactly (case-sensitive, via Optional
            // equality), so atoms without an alias never match; the atom must also list the
            // current nu in its NU property.
            molecules.stream()
                    .flatMap(Structure::getAtoms)
                    .filter(atom -> Optional.of(actualAtomLabel).equals(atom.getAlias()))
                    .filter(this::hasActualNu)
                    .forEach(atom -> {
                        // Any earlier TEXTNOTES value is only logged here, before the add call
                        // below writes the new note.
                        document.getExtraProperties(atom).get("TEXTNOTES")
                                .ifPresent(oldValue ->
                                        LOGGER.warn("Atom {} already contained a TEXTNOTES with value {}, which is removed.",
                                                atom.getSymbol(), oldValue));
                        document.getExtraProperties(atom).add("TEXTNOTES", actualTextNote);
                    });
        }
    }

    private void createAndFillSruSgroupsBasedOnActualTextNote(List<Molecule> molecules) {
        if (ignoreMNu()) {
            return;
        }
        for (Molecule molecule : molecules) {
            // Members are all atoms of this molecule whose NU list contains the current nu; a
            // molecule with no such atom gets no group.
            List<Atom> membersOfNewGroup = getMembersOfNewGroup(molecule, actualNu);
            if (!membersOfNewGroup.isEmpty()) {
                // The group label is "M" plus the nu, so nu 200 gives "M200", and the note text is
                // handed to the factory.
                RepeatingUnit group = DefaultGroupFactory.INSTANCE.createRepeatingUnit("M" + actualNu, molecule, actualTextNote);
                molecule.addGroup(group);
                group.setRepetitionPattern(RepetitionPattern.HEAD_TO_TAIL);
                membersOfNewGroup.forEach(group::addAtom);
                // Only bonds with both ends inside the group are added; bonds crossing the group
                // boundary stay outside it.
                molecule.getBonds().stream()
                        .filter(bond -> group.contains(bond.getStart()))
                        .filter(bond -> group.contains(bond.getEnd()))
                        .forEach(group::addBond);
            }
        }
    }

    private List<Atom> getMembersOfNewGroup(Molecule molecule, Integer actualNu) {
        return molecule.getAtoms()
                .filter(this::hasActualNu)
                .collect(Collectors.toList());
    }

    private boolean hasActualNu(Atom atom) {
        Optional<String> nusOfAtom = document.getExtraProperties(atom).get("NU");
        // NU holds comma-separated tokens compared whole and untrimmed against the decimal nu, so
        // "100,200" matches nu 200 but not 20, and " 200" would not match.
        return nusOfAtom.isPresent() && Arrays.stream(nusOfAtom.get().split(",")).anyMatch(s -> s.equals("" + actualNu));
    }

    private boolean ignoreMNu() {
        // Examples: 300 passes, 250 fails the modulo test, and 0 and 1000 fail the bounds.
        if (null == actualNu || 0 != actualNu % 100 || 0 == actualNu || actualNu > 900 ){
            // only repeating unit labels of the form Mn00 with 1 <= n <= 9 are accepted
            LOGGER.warn("Repeating unit's label should be Mn00 (n=1..9), but it is {}{}. Ignoring textnote.", actualAtomLabel, actualNu);
            return true;
        }
        return false;
    }

    /**
     * Checks run in order and the first failure decides; true means the note is skipped entirely.
     */
    private boolean ignoreTextNote() {
        if (null == actualGroupNumbers || actualGroupNumbers.isEmpty()) {
            LOGGER.warn("No group to apply textnote to. Textnote \"{}\" is ignored.", actualTextNote);
            return true;
        }
        if (null == actualAtomLabel || actualAtomLabel.isEmpty()) {
            LOGGER.warn("Undefined or empty atomLabel. Textnote \"{}\" is ignored.", actualTextNote);
            return true;
        }
        if (actualNu == null) {
            LOGGER.warn("Undefined nu. Textnote \"{}\" is ignored.", actualTextNote);
            return true;
        }
        // Null means the note had no right side at all.
        if (null == actualTextNote) {
            LOGGER.warn("Textnote is undefined and therefore it is ignored.");
            return true;
        }
        // An empty note, or one that is exactly two backslash characters, is only warned about and
        // is still applied.
        if (actualTextNote.isEmpty() || actualTextNote.equals("\\\\") ) {
            LOGGER.warn("Textnote is empty. Still applying it.");
        }
        return false;
    }
}
