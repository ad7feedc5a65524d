/*
 * Fills superatom-style Sgroups from abbreviation groups after the generic convert has added atoms
 * and subgroups. setTypeSpecificData sets the name as subscript, moves the superatom to the
 * group's location, wires attachment points, copies extra properties and formatted labels onto the
 * superatom, may contract the group and finally records a custom atom number. Model atoms and
 * bonds are turned into molecule atoms and bonds through the mediator's map, and all display
 * settings come from the mediator's custom display properties looked up per group.
 */
package com.beldetia.noam.connector.noamtoccl.group;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.graphics.MFont;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.noam.connector.MarvinProperty;
import com.beldetia.noam.connector.noamtoccl.NoamAtomFontConverter;
import com.beldetia.noam.connector.noamtoccl.NoamConverterUtil;
import com.beldetia.noam.connector.noamtoccl.NoamFontConverter;
import com.beldetia.noam.exporters.beldetia.mrv.ShortTeXGenerator;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AttachmentPoint;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Map;
import java.util.Optional;

abstract class NoamAbbreviationConverterBase<T extends Abbreviation, U extends SuperatomSgroup> extends NoamGroupConverterBase<T, U> {

    NoamAbbreviationConverterBase(NoamGroupConverterContext noamGroupConverterContext) {
        super(noamGroupConverterContext);
    }

    @Override
    public void setTypeSpecificData(T noamGroup, U cclGroup) {
        cclGroup.setSubscript(noamGroup.getName()); //TODO name is the label to display or full name of the group ?
        noamGroup.getLocation().ifPresent(loc -> setLocation(cclGroup, loc));
        updateAttachmentPoints(noamGroup, cclGroup);
        addProperties(noamGroup, cclGroup);
        addFormattedLabels(noamGroup, cclGroup);

        // Contraction needs display properties for this group with a contracted value of true;
        // missing properties or a missing value count as false.
        var contracted = mediator.getCustomDisplayProperties()
                .getDisplayProperties(noamGroup).flatMap(CustomGroupDisplayProperties::getContracted).orElse(false);
        if (contracted) {
            NoamConverterUtil.contract(cclGroup);
        }
        convertAtomNumbering(noamGroup, cclGroup);
    }

    private void setLocation(U cclGroup, Point location) {
        if (null != location) {
            SgroupAtom sgroupAtom = cclGroup.getSuperAtom();
            sgroupAtom.setXYZ(location.getX(), location.getY(), location.getZ());
        }
    }

    void updateAttachmentPoints(T noamGroup, U sgroup) {
        // The map key is the attachment order; the atom is mapped through the mediator, and a
        // point without a crossing bond passes null as the bond.
        for (Map.Entry<Integer, AttachmentPoint> entry : noamGroup.getAttachmentPoints().entrySet()) {
            int order = entry.getKey();
            Atom noamAtom = entry.getValue().getAtom();
            MolAtom molAtom = mediator.map(noamAtom);
            Optional<Bond> noamBondOpt = entry.getValue().getCrossingBond();
            MolBond molBond = noamBondOpt.map(mediator::map).orElse(null);
            sgroup.addAttachmentPoint(molAtom, order, molBond);
        }
    }

    private void addProperties(T noamGroup, U cclGroup) {
        ExtraProperties properties = mediator.getNoamDocument().getExtraProperties(noamGroup);
        // Each extra property of the group in the model document is put onto the superatom under
        // the same key.
        properties.entrySet().forEach(entry -> cclGroup.getSuperAtom().putProperty(entry.getKey(), entry.getValue()));
    }

    private void addFormattedLabels(T noamGroup, U cclGroup) {
        ShortTeXGenerator shortTeXGenerator = new ShortTeXGenerator();
        SgroupAtom superAtom = cclGroup.getSuperAtom();

        // One font is applied for both labels: the first section font of the main formatted label,
        // otherwise of the left one; NoamAtomFontConverter receives null as its first argument.
        Optional<NoamFont> font = getFormattedLabelsFirstFont(noamGroup);
        font.ifPresent(noamFont -> {
            MFont mFont = new NoamFontConverter().convert(noamFont);
            new NoamAtomFontConverter(mediator.getCclDocument()).updateAtomSets(null, mFont, superAtom);
        });

        // Non-empty section lists become short TeX strings stored under the FormattedLabel key; an
        // empty list or absent properties store nothing.
        getCustomGroupDisplayProperties(noamGroup)
                .map(CustomGroupDisplayProperties::getFormattedLabel)
                .filter(sections -> !sections.isEmpty())
                .map(shortTeXGenerator::generate)
                .ifPresent(shortTexLabel -> superAtom.putProperty(MarvinProperty.FormattedLabel.toString(), shortTexLabel));

        getCustomGroupDisplayProperties(noamGroup)
                .map(CustomGroupDisplayProperties::getFormattedLeftLabel)
                .filter(sections -> !sections.isEmpty())
                .map(shortTeXGenerator::generate)
                .ifPresent(shortTexLabel -> superAtom.putProperty(MarvinProperty.FormattedLeftLabel.toString(), shortTexLabel));
    }

    private Optional<NoamFont> getFormattedLabelsFirstFont(T noamGroup) {
        Optional<NoamFont> formattedLabelFont = getFormattedLabelFont(noamGroup);
        // The left label is consulted only when the main label yields no font; for example, main
        // sections without fonts and a left section with font F give F.
        return formattedLabelFont.isPresent() ? formattedLabelFont : getLeftFormattedLabelFont(noamGroup);
    }

    private Optional<NoamFont> getFormattedLabelFont(T noamGroup) {
        return getCustomGroupDisplayProperties(noamGroup)
                .map(CustomGroupDisplayProperties::getFormattedLabel)
                .flatMap(NoamAbbreviationConverterBase::getSectionsFirstFont);
    }

    private Optional<NoamFont> getLeftFormattedLabelFont(T noamGroup) {
        return getCustomGroupDisplayProperties(noamGroup)
                .map(CustomGroupDisplayProperties::getFormattedLeftLabel)
                .flatMap(NoamAbbreviationConverterBase::getSectionsFirstFont);
    }

    /**
     * Sections without a font are skipped and the first font in list order wins; a list with no
     * fonts gives empty.
     */
    private static Optional<NoamFont> getSectionsFirstFont(List<FormattedText> sections) {
        return sections
                .stream()
                .map(FormattedText::getFont)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst();
    }

    private void convertAtomNumbering(T noamGroup, U cclGroup) {
        getCustomGroupDisplayProperties(noamGroup)
                .flatMap(CustomGroupDisplayProperties::getCustomAtomNumber)
                .ifPresent(can -> {
                    // The custom atom number's value is stored under the "AtomNumbering" property;
                    // without one the superatom gets no such property.
                    cclGroup.getSuperAtom().putProperty("AtomNumbering", can.getValue());
                });
    }

    private Optional<CustomGroupDisplayProperties> getCustomGroupDisplayProperties(Abbreviation abbreviation) {
        return mediator.getCustomDisplayProperties()
                .getDisplayProperties(abbreviation);
    }
}
