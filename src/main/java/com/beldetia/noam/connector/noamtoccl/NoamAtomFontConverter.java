/*
 * Assigns a MolAtom to one of the document's atom sets, each of which pairs a color with a font.
 * An existing set from index 1 upward with an equal color and font is reused; otherwise a free set
 * is taken and filled. Once the atom has moved, its previous set is reset to default color and no
 * font if no atom in any molecule of the document still refers to it. Set 0 is never matched by
 * the scan or reset here.
 */
package com.beldetia.noam.connector.noamtoccl;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MFont;

import com.beldetia.noam.model.graphical.Color;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link NoamAtomFontConverter} assigns a {@link beldetia.struc.MolAtom} to an atom set of an
 * {@link MDocument} matching a {@link com.beldetia.noam.model.graphical.Color} and {@link MFont}.
 * 
 */
public class NoamAtomFontConverter {
    private static final Logger LOGGER = LoggerFactory.getLogger(NoamAtomFontConverter.class);

    private final MDocument document;

    public NoamAtomFontConverter(MDocument document) {
        this.document = document;
    }

    /**
     * With both color and font null, the atom keeps its current set.
     */
    public void updateAtomSets(Color color, MFont font, MolAtom molAtom) {
        if (null == color && null == font) {
            return;
        }

        // -1 means no match; 0 cannot come back here because both-null input has already returned.
        int newSetIndex = findMatchingAtomSetIndex(color, font);
        if (-1 < newSetIndex) {
            int oldSetIndex = molAtom.getSetSeq();
            molAtom.setSetSeq(newSetIndex);
            clearOldAtomSetIfUnreferenced(oldSetIndex, newSetIndex);
            return;
        }

        createNewSetForAtom(molAtom, color, font);
    }

    private int findMatchingAtomSetIndex(Color color, MFont font) {
        if ((null == color) && (null == font)) {
            LOGGER.trace("null (atom) color + font --> falling back to defaults");
            return 0;
        }

        int setCount = document.getAtomSetSize();
        // The scan starts at 1, so set 0 is never compared.
        for (int i = 1; i < setCount; i++) {
            java.awt.Color setColor = document.getAtomSetColor(i);
            MFont setFont = document.getAtomSetFont(i);
            if (NoamConverterUtil.equalColors(color, setColor) && Objects.equals(font, setFont)) {
                LOGGER.trace("found set {}", i);
                return i;
            }
        }
        LOGGER.trace("no atom set found");
        return -1;
    }

    /**
     * Runs after the atom has moved, so that atom no longer counts as a reference, and any other
     * atom still on the old set keeps it as it is. Old index 0 and an unchanged index are left
     * alone.
     */
    private void clearOldAtomSetIfUnreferenced(int oldSetIndex, int newSetIndex) {
        if ((0 < oldSetIndex) && (oldSetIndex != newSetIndex)) {

            for (Molecule molecule : document.getAllMolecules()) {
                for (MolAtom referencingAtom : molecule.getAtomArray()) {
                    if (oldSetIndex == referencingAtom.getSetSeq()) {
                        return;
                    }
                }
            }

            LOGGER.trace("clearing atom set {}", oldSetIndex);
            document.setAtomSetRGB(oldSetIndex, -1);
            document.setAtomSetColorMode(oldSetIndex, 2);
            document.setAtomSetFont(oldSetIndex, null);
        }
    }

    private void createNewSetForAtom(MolAtom molAtom, Color color, MFont font) {
        int oldSetIndex = molAtom.getSetSeq();

        int freeSetIndex = document.getFreeAtomSetIndex();
        LOGGER.trace("creating new atom set {} (was: {})", freeSetIndex, oldSetIndex);

        // The atom is moved before the old set is checked, so clearOldAtomSetIfUnreferenced does
        // not count it as a reference.
        molAtom.setSetSeq(freeSetIndex);

        // A null color stores -1 with color mode 2, the same reset used for unreferenced sets; a
        // real color stores only the packed ARGB value.
        if (null == color) {
            LOGGER.trace("updating atomset to default color");
            document.setAtomSetRGB(freeSetIndex, -1);
            document.setAtomSetColorMode(freeSetIndex, 2);
        } else {
            LOGGER.trace("updating atomset to real color");
            document.setAtomSetRGB(freeSetIndex, getRGBA(color));
        }

        LOGGER.trace("updating atomset to {} font", (null == font) ? "null" : "real");
        document.setAtomSetFont(freeSetIndex, font);

        clearOldAtomSetIfUnreferenced(oldSetIndex, freeSetIndex);
    }

    /**
     * Packs the components into one ARGB int. For values in 0 to 255 the sum equals a bitwise OR;
     * for example, opaque red (a 255, r 255, g 0, b 0) gives 0xFFFF0000, which is negative as an
     * int.
     */
    private static int getRGBA(Color color) {
        int a = color.getAlpha() << 24;
        int r = color.getRed() << 16;
        int g = color.getGreen() << 8;
        int b = color.getBlue();

        return r + b + g + a;
    }
}
