package com.beldetia.noam.connector.ccltonoam;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.graphics.MFont;

import com.beldetia.noam.model.display.NoamFont;

import java.util.Optional;

/**
 * Converts the atom custom font.
 *
 */
public class CclAtomFontConverter {

    private final MDocument cclDocument;

    /**
     * Creates new CclAtomFontConverter.
     * @param cclDocument The source CCL document (used as the
     * font usage register)
     */
    public CclAtomFontConverter(MDocument cclDocument) {
        this.cclDocument = cclDocument;
    }

    /**
     * Converts the CCL atom font.
     * @param cclAtom The source CCL atom
     * @return The atom custom font
     */
    public Optional<NoamFont> convertAtomFont(MolAtom cclAtom) {
        int setSeq = cclAtom.getSetSeq();
        // Set sequences below 1 never carry a custom font.
        if (setSeq < 1) {
            return Optional.empty();
        }
        MFont mFont = cclDocument.getAtomSetFont(setSeq);
        return mFont != null ? Optional.of(convertFont(mFont)) : Optional.empty();
    }

    private NoamFont convertFont(MFont mFont) {
        NoamFont noamFont = new NoamFont();
        noamFont.setFontFamily(mFont.getFamily());
        // The size is truncated toward zero, so 10.9 becomes 10.
        noamFont.setSize((int) mFont.getSizeDouble());
        noamFont.setItalic(mFont.isItalic());
        noamFont.setBold(mFont.isBold());
        return noamFont;
    }
}
