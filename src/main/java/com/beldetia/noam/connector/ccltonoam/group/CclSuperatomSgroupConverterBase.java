/*
 * Shared superatom handling for Sgroup converters. It fills an Abbreviation from the Sgroup's
 * superatom: location, contracted state, attachment points, left and right formatted labels, extra
 * properties and a custom atom number. Display data goes into the document's
 * CustomDisplayProperties, fetched once in the constructor, and extra properties go into the
 * document's ExtraProperties for the group.
 */
package com.beldetia.noam.connector.ccltonoam.group;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.AttachmentPoint;
import beldetia.struc.sgroup.SgroupAtom;
import beldetia.struc.sgroup.SuperatomSgroup;

import com.beldetia.noam.connector.MarvinProperty;
import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Structure;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.extra.ExtraProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.groups.Abbreviation;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

abstract class CclSuperatomSgroupConverterBase<T extends Sgroup, U extends Group> extends CclSgroupConverterBase<T, U> {

    /**
     * Chosen by the creator for each converter; when true, every converted group is marked
     * contracted in the display properties.
     */
    private final boolean contracted;
    private final CustomDisplayProperties customDisplayProperties;

    CclSuperatomSgroupConverterBase(CclConverterMediator mediator, Structure parent, boolean contracted) {
        super(mediator, parent);
        this.contracted = contracted;
        customDisplayProperties = mediator.getNoamDocument().getCustomDisplayProperties();
    }

    void convertSuperatomSgroup(SuperatomSgroup cclGroup, Abbreviation noamGroup) {
        SgroupAtom sgroupAtom = cclGroup.getSuperAtom();
        // A location the mediator already holds for the superatom wins. Otherwise its own x, y and
        // z coordinates are used.
        Point location = mediator.getLocation(sgroupAtom)
                .orElse(new Point(sgroupAtom.getX(), sgroupAtom.getY(), sgroupAtom.getZ()));
        noamGroup.setLocation(location);
        if (contracted) {
            customDisplayProperties.contract(noamGroup);
        }
        // Attachment points look up converted atoms and bonds through the mediator, so they rely
        // on those being mapped already.
        convertAttachmentPoints(cclGroup, noamGroup);
        convertAbbreviationLabel(cclGroup, noamGroup);
        convertAbbreviationLeftLabel(cclGroup, noamGroup);
        convertProperties(cclGroup, noamGroup);
        convertAtomNumbering(cclGroup, noamGroup);
    }

    private void convertProperties(SuperatomSgroup cclGroup, Abbreviation noamGroup) {
        ExtraProperties extraProps = mediator.getNoamDocument().getExtraProperties(noamGroup);
        // Superatom properties are copied as strings, except "AtomNumbering" (matched ignoring
        // case) and keys MarvinProperty claims. AtomNumbering is handled separately by
        // convertAtomNumbering.
        cclGroup.getSuperAtom().propertySet().stream()
                .filter(entry -> !entry.getKey().equalsIgnoreCase("AtomNumbering"))
                .filter(entry -> !MarvinProperty.isOf(entry.getKey()))
                .forEach(entry -> extraProps.add(entry.getKey(), entry.getValue().toString()));
    }

    private void convertAttachmentPoints(SuperatomSgroup sgroup, Abbreviation noamGroup) {
        for (AttachmentPoint attachmentPoint : sgroup.getAttachmentPoints()) {
            int order = attachmentPoint.getOrder();
            MolBond cclBond = attachmentPoint.getBond();
            Bond noamBond = mediator.get(cclBond);
            MolAtom cclAtom = attachmentPoint.getAtom();
            Atom noamAtom = mediator.get(cclAtom);
            // Each attachment point keeps its order together with its mapped atom and bond.
            noamGroup.addAttachmentPoint(order, noamAtom, noamBond);
        }
    }

    private void convertAbbreviationLabel(SuperatomSgroup cclGroup, Abbreviation noamGroup) {
        List<FormattedText> sections = new CclAbbreviationLabelConverter(mediator.getCclDocument())
                .convertAbbreviationLabel(cclGroup);
        // An empty section list leaves the label unset, so no empty formatted label is stored.
        if (!sections.isEmpty()) {
            customDisplayProperties.setFormattedLabel(noamGroup, sections);
        }
    }

    private void convertAbbreviationLeftLabel(SuperatomSgroup cclGroup, Abbreviation noamGroup) {
        List<FormattedText> sections = new CclAbbreviationLabelConverter(mediator.getCclDocument())
                .convertAbbreviationLeftLabel(cclGroup);
        if (!sections.isEmpty()) {
            customDisplayProperties.setFormattedLeftLabel(noamGroup, sections);
        }
    }

    private void convertAtomNumbering(SuperatomSgroup cclGroup, Abbreviation noamGroup) {
        SgroupAtom superAtom = cclGroup.getSuperAtom();
        // Only a non-null AtomNumbering property sets a custom atom number, built from its
        // toString value.
        Optional.ofNullable(superAtom.getProperty("AtomNumbering"))
                .ifPresent(prop -> customDisplayProperties.setCustomAtomNumber(noamGroup, new CustomAtomNumber(prop.toString())));
    }
}
