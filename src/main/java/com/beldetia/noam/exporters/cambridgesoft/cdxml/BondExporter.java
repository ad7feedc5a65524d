/*
 * Writes one bond as a b element by filling in the attribute and child hooks of BondLikeExporter.
 * Values come from the bond itself and from the document's per-bond custom display properties,
 * which each method looks up again through the context. One stereo check drives both the
 * ShowBondStereo attribute and the stereo object tag. Unlike the atom check, it does not consult
 * the document's RS visibility.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.Bond;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

class BondExporter extends BondLikeExporter {

    private static final String ORDER = "Order";
    private static final String DISPLAY = "Display";

    private final Bond bond;

    BondExporter(Bond bond, CdxmlExporterContext context) {
        super(context);
        this.bond = bond;
    }

    @Override
    protected String getReferenceId() {
        return bond.getReferenceId();
    }

    @Override
    protected String getStartAtomId() {
        return bond.getStart().getReferenceId();
    }

    @Override
    protected String getEndAtomId() {
        return bond.getEnd().getReferenceId();
    }

    @Override
    protected void appendAttributes() {
        // Attributes are written in this order, with the z-index last.
        appendOrder();
        appendDisplay();
        appendDisplayProperties();
        appendColor();
        appendLineWidth();
        appendShowBondStereo();
        appendZIndex(bond);
    }

    @Override
    protected boolean hasChildren() {
        // The stereo tag is the only child, so a bond with neither a stereo color nor a stereo
        // location is self-closed.
        return hasStereoDisplay();
    }

    @Override
    protected void exportChildren() {
        appendStereoLabelProperties();
    }

    private void appendStereoLabelProperties() {
        if (hasStereoDisplay()) {
            // The tag has the same shape as the atom's stereo tag: one empty text named "stereo",
            // with a null color or location when only the other is set.
            List<FormattedText> texts = List.of(new FormattedText(""));
            Color color =
                getCustomBondDisplayProperties()
                    .flatMap(CustomBondDisplayProperties::getStereoLabelColor)
                    .orElse(null);
            Point location =
                getCustomBondDisplayProperties()
                    .flatMap(CustomBondDisplayProperties::getStereoLocation)
                    .orElse(null);
            ObjectTag objectTag = new ObjectTag(location, texts, "stereo", color);
            new ObjectTagExporter(objectTag, getContext()).export();
        }
    }

    private void appendShowBondStereo() {
        if (hasStereoDisplay()) {
            appendAttributeWithSpace("ShowBondStereo", "yes");
        }
    }

    private boolean hasStereoDisplay() {
        // Either a stereo label color or a stereo location is enough.
        return
            getCustomBondDisplayProperties()
                .flatMap(CustomBondDisplayProperties::getStereoLabelColor)
                .isPresent() ||
                getCustomBondDisplayProperties()
                    .flatMap(CustomBondDisplayProperties::getStereoLocation)
                    .isPresent();
    }

    private void appendOrder() {
        // Only DOUBLE, TRIPLE, AROMATIC and COORDINATE yield an Order attribute; every other
        // representing type writes none.
        new BondRepresentingTypeConverter().convert(bond.getRepresentingType())
            .ifPresent(type -> appendAttributeWithSpace(ORDER, type));
    }

    private void appendDisplay() {
        // All three candidates are computed, but only the first one present is written. A
        // cis-or-trans type wins over planar info, and planar info wins over the custom bond
        // style; for example, a CIS_OR_TRANS bond with UP planar info gets Display="Wavy", not
        // "WedgeBegin".
        Optional<String> wavyForCisTrans = getWavyForCisTrans();
        Optional<String> planarInfo = getPlanarInfo();
        Optional<String> bondStyle = getBondStyle();
        if (wavyForCisTrans.isPresent()) {
            appendAttributeWithSpace(DISPLAY, wavyForCisTrans.get());
        } else if (planarInfo.isPresent()) {
            appendAttributeWithSpace(DISPLAY, planarInfo.get());
        } else {
            bondStyle.ifPresent(value -> appendAttributeWithSpace(DISPLAY, value));
        }
    }

    private Optional<String> getWavyForCisTrans() {
        if (BondType.CIS_OR_TRANS == bond.getType()) {
            return Optional.of("Wavy");
        }
        return Optional.empty();
    }

    private Optional<String> getPlanarInfo() {
        // The planar info is a BondType run through BondPlanarInfoConverter; types it does not map
        // give empty.
        return bond.getPlanarInfo().flatMap(info ->
            new BondPlanarInfoConverter().convert(info));
    }

    private Optional<String> getBondStyle() {
        return getCustomBondDisplayProperties()
            .flatMap(CustomBondDisplayProperties::getBondStyle)
            .flatMap(style -> new BondStyleConverter().convert(style));
    }

    private void appendDisplayProperties() {
        // The alignment is written as DoublePosition only when both custom properties and an
        // alignment exist.
        getCustomBondDisplayProperties()
            .flatMap(CustomBondDisplayProperties::getBondAlignment)
            .flatMap(alignment ->
                new BondAlignmentConverter().convert(alignment))
            .ifPresent(value ->
                appendAttributeWithSpace("DoublePosition", value));
    }

    private void appendColor() {
        getCustomBondDisplayProperties()
            .flatMap(CustomBondDisplayProperties::getBondColor)
            .ifPresent(color ->
                new ColorExporter(color, getContext()).export());
    }

    private void appendLineWidth() {
        // The thickness is written as a double LineWidth, and only when set.
        getCustomBondDisplayProperties()
            .flatMap(CustomBondDisplayProperties::getBondThickness)
            .ifPresent(thickness ->
                appendAttributeWithSpace("LineWidth", thickness.doubleValue()));
    }

    private Optional<CustomBondDisplayProperties> getCustomBondDisplayProperties() {
        return getContext().getDocument().getCustomDisplayProperties()
            .getDisplayProperties(bond);
    }
}
