package com.beldetia.noam.connector.ccltonoam.group;

import beldetia.struc.MDocument;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.noam.connector.MarvinProperty;
import com.beldetia.noam.connector.ccltonoam.CclAtomFontConverter;
import com.beldetia.noam.connector.ccltonoam.ShortTeXParser;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

/**
 * <p>
 * Converts the label of a Marvin abbreviation to formatted label sections for NOAM,
 * based on the properties of the {@link SgroupAtom}.
 * </p><p>
 * Font conversion is done by {@link CclAtomFontConverter}.
 * </p>
 */
class CclAbbreviationLabelConverter {

    private final CclAtomFontConverter fontConverter;

    CclAbbreviationLabelConverter(MDocument cclDocument) {
        this.fontConverter = new CclAtomFontConverter(cclDocument);
    }

    /**
     * Converts the label based on Marvin properties. If there is neither a formatted label
     * nor a font, nothing is converted.
     * @param cclGroup the source CCL {@link SuperatomSgroup}
     * @return a List containing the bits of the label (empty list if there's nothing to set)
     */
    public List<FormattedText> convertAbbreviationLabel(SuperatomSgroup cclGroup) {
        SgroupAtom superAtom = cclGroup.getSuperAtom();
        Optional<NoamFont> font = fontConverter.convertAtomFont(superAtom);
        String label = getFormattedLabel(superAtom);
        // Both must be missing to skip conversion; a font alone is enough to produce sections.
        if (label == null && !font.isPresent()) {
            return List.of();
        }
        // Only reached when a formatted label or a font exists; with a font but no label text, the
        // group subscript stands in so the font still has a section to apply to.
        label = (label != null) ? label : cclGroup.getSubscript();
        return getSections(label, font);
    }

    /**
     * Converts the left label based on Marvin properties. If there is no left label, nothing
     * is converted.
     * @param cclGroup the source CCL {@link SuperatomSgroup}
     * @return a List containing the bits of the label (empty list if there's nothing to set)
     */
    public List<FormattedText> convertAbbreviationLeftLabel(SuperatomSgroup cclGroup) {
        SgroupAtom superAtom = cclGroup.getSuperAtom();
        // The font is looked up only when a left label exists, so an unlabelled left side never
        // costs a font conversion.
        String label = getFormattedLeftLabel(superAtom);
        if (label != null) {
            Optional<NoamFont> font = fontConverter.convertAtomFont(superAtom);
            return getSections(label, font);
        }
        return List.of();
    }

    private static List<FormattedText> getSections(String label, Optional<NoamFont> font) {
        List<FormattedText> sections = ShortTeXParser.getContents(label);
        // The font is applied only to the first parsed section; an empty parse result would make
        // get(0) throw, so callers must pass a label that yields at least one section.
        font.ifPresent(f -> sections.get(0).setFont(f));
        return sections;
    }

    /**
     * Precedence: formatted right label, then formatted label, then the plain right name, which
     * may be null.
     */
    private static String getFormattedLabel(SgroupAtom superAtom) {
        String label;
        Object formattedRightLabel = superAtom.getProperty(MarvinProperty.FormattedRightLabel.toString());
        if (formattedRightLabel != null) {
            label = formattedRightLabel.toString();
        } else {
            Object formattedLabel = superAtom.getProperty(MarvinProperty.FormattedLabel.toString());
            label = (formattedLabel != null) ? formattedLabel.toString() : superAtom.getRightName();
        }
        return label;
    }

    /**
     * A formatted left label wins over the plain left name; null means the group has no left
     * label.
     */
    private static String getFormattedLeftLabel(SgroupAtom superAtom) {
        String leftName = superAtom.getLeftName();
        Object formattedLabel = superAtom.getProperty(MarvinProperty.FormattedLeftLabel.toString());
        return formattedLabel != null ? formattedLabel.toString() : leftName;
    }
}
