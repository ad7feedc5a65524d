/*
 * Writes the child elements of a bond in a fixed order: bondStereo, then an alignment scalar, then
 * one scalar per extra property, each only when it applies. BondLikeExporter runs this against a
 * separate writer and checks whether anything was written to decide whether the bond element
 * self-closes. The propIndex counter is local to each instance and numbers the alignment property
 * ids.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.model.BondLike;
import com.beldetia.noam.model.BondType;
import com.beldetia.noam.model.display.CustomBondDisplayProperties;
import com.beldetia.noam.model.display.CustomDisplayProperties;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

class BondLikeChildrenExporter<T extends BondLike> extends MrvExporterSupport {
    private static final String BONDPROP = "bondprop";
    /**
     * Starts at 1, and getAndIncrement hands out prop1, prop2 and so on, one per alignment
     * property written by this instance.
     */
    private final AtomicInteger propIndex = new AtomicInteger(1);
    private final BondLikeExporterContext<T> context;
    private final T bond;

    BondLikeChildrenExporter(BondLikeExporterContext<T> context) {
        super(context.getWriter());
        this.context = context;
        this.bond = context.getBond();
    }

    @Override
    public void export() {
        if (isStereo(bond)) {
            appendBondStereo();
        }
        if (hasAlignmentInfo(bond, context.getCustomDisplayProperties())) {
            appendBondAlignment();
        }
        if (context.hasBondExtraProperties()) {
            appendExtraProperties();
        }
    }

    static boolean isStereo(BondLike bond) {
        // Must stay in line with appendBondStereo; planar info exists only for the wedge types,
        // so every bond accepted here gets a value there.
        return bond.getPlanarInfo().isPresent() ||
                (bond.getType() == BondType.CIS_OR_TRANS) ||
                (bond.getType() == BondType.CIS_TRANS_OR_UNSPECIFIED) ||
                isStereoCare(bond);
    }

    /**
     * Reads the stereo-care query flag; isStereo and appendBondStereo both test it.
     */
    static boolean isStereoCare(BondLike bond) {
        return bond.getQueries().getStereoCare();
    }

    private void appendBondStereo() {
        beginElement("bondStereo");
        // UP and DOWN write the element with text content, "W" and "H", instead of convention
        // attributes.
        if (bond.getType() == BondType.UP) {
            endElementNoLineBreak();
            append("W");
            closeElement();
        } else if (bond.getType() == BondType.DOWN) {
            endElementNoLineBreak();
            append("H");
            closeElement();
        } else if (bond.getType() == BondType.UP_OR_DOWN) {
            appendStereoValue("MDL", "4");
        } else if (bond.getType() == BondType.CIS_OR_TRANS) {
            appendStereoValue("MDL", "3");
        } else if (bond.getType() == BondType.CIS_TRANS_OR_UNSPECIFIED) {
            appendStereoValue("BeldeTia", "CTUnspec");
        } else if (isStereoCare(bond)) {
            appendStereoValue("BeldeTia", "CARE");
            return;
        }
        // The element above is closed and holds one value, so CARE gets a bondStereo of its own.
        if (isStereoCare(bond)) {
            beginElement("bondStereo");
            appendStereoValue("BeldeTia", "CARE");
        }
    }

    /**
     * Self-closes the element, so the caller must already have begun a bondStereo element.
     */
    private void appendStereoValue(String convention, String value) {
        appendAttributeWithSpace("convention", convention);
        appendAttributeWithSpace("conventionValue", value);
        selfCloseElement();
    }

    /**
     * True only when the bond has display properties that carry an alignment.
     */
    static boolean hasAlignmentInfo(BondLike bond, CustomDisplayProperties customDisplayProperties) {
        return customDisplayProperties.getDisplayProperties(bond)
                .flatMap(CustomBondDisplayProperties::getBondAlignment).isPresent();
    }

    private void appendBondAlignment() {
        // The converter throws IllegalArgumentException for alignments other than LEFT, RIGHT and
        // CENTER, and the exception propagates out of export.
        getBondAlignmentValue().ifPresent(value -> {
            String id = getBondAlignmentId();
            String key = "graphicalMarvinProperty::BondAlignment";
            ScalarExporter se = new ScalarExporter(id, key, value, BONDPROP, writer);
            // The data type is fixed to xsd:string here.
            se.forceDataType("xsd:string");
            se.export();
        });
    }

    private String getBondAlignmentId() {
        // The reindexed start and end are concatenated with no separator, then ".prop" and the
        // counter are added. With start 3 and end 7, the first id is "37.prop1".
        return new StringBuilder(context.getReindexedStart()).append(context.getReindexedEnd())
                .append(".").append("prop").append(propIndex.getAndIncrement()).toString();
    }

    private Optional<String> getBondAlignmentValue() {
        return context.getCustomDisplayProperties()
                .getDisplayProperties(bond)
                .flatMap(CustomBondDisplayProperties::getBondAlignment)
                .map(alignment -> new BondAlignmentConverter().convert(alignment));
    }

    private void appendExtraProperties() {
        for (Map.Entry<String, String> entry : context.getBondExtraProperties().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Each id is start and end concatenated, then "." and the key; start 3, end 7 and key
            // "color" give "37.color".
            String identifier = context.getReindexedStart() + context.getReindexedEnd();
            new ScalarExporter(identifier + "." + key, key, value, BONDPROP, writer).export();
        }
    }
}
