/*
 * Writes one atom as a node of the exported document, taking data from the atom itself and from
 * the document's per-atom custom display properties, which it looks up through the shared context.
 * appendAttributes writes the node's attributes in a fixed order. hasChildren and exportChildren
 * decide whether nested elements follow: a formatted label, a stereo object tag, an atom-number
 * tag and an alias label. One stereo check drives both the ShowAtomStereo attribute and the stereo
 * tag, so either both are written or neither is.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.AtomNature;
import com.beldetia.noam.model.RadicalCenter;
import com.beldetia.noam.model.display.CustomAtomDisplayProperties;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.RsVisibility;
import com.beldetia.noam.model.geom.Point;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;
import java.util.Optional;

class AtomExporter extends NodeExporter {

    private final Atom atom;

    AtomExporter(Atom atom, CdxmlExporterContext context) {
        super(context);
        this.atom = atom;
    }

    @Override
    protected String getReferenceId() {
        return atom.getReferenceId();
    }

    @Override
    protected Optional<Point> getLocation() {
        return atom.getLocation();
    }

    /**
     * An R atom is a generic nickname, an attachment point atom an external connection point of
     * its fragment.
     */
    @Override
    protected Optional<String> getNodeType() {
        if (atom.getNature() == AtomNature.R_ATOM) {
            return Optional.of("GenericNickname");
        }
        if (atom.getNature() == AtomNature.ATTACHMENT_POINT) {
            return Optional.of("ExternalConnectionPoint");
        }
        return Optional.empty();
    }

    @Override
    protected void appendAttributes() {
        // The order of these calls fixes the order of the written attributes. Enhanced stereo,
        // color and font are handed to their own exporters, which share this context.
        appendShowAtomStereo();
        appendElementAttribute();
        appendGenericNickname();
        appendRadical();
        appendCharge();
        appendIsotope();
        appendImplicitH();
        appendReactionStereoType();
        appendEnhancedStereo();
        appendColor();
        appendFont();
        appendCustomAtomNumber();
        appendZIndex(atom);
    }

    @Override
    protected boolean hasChildren() {
        // True when any of the four child writers below may have output. An alias counts here even
        // when appendAlias will skip it in favour of a formatted label.
        return hasFormattedLabel() ||
            getHasCustomAtomNumberLocation() ||
            hasStereoDisplay() ||
            hasAlias();
    }

    @Override
    protected void exportChildren() {
        // The formatted label comes before the alias because appendAlias skips the alias whenever
        // a non-empty formatted label exists.
        appendFormattedLabel();
        appendStereoLabelProperties();
        appendCustomAtomNumberLocation();
        appendAlias();
    }

    private void appendShowAtomStereo() {
        if (hasStereoDisplay()) {
            appendAttributeWithSpace("ShowAtomStereo", "yes");
        }
    }

    private void appendElementAttribute() {
        int atomicNumber = atom.getAtomicNumber();
        // Atomic numbers 0 and 6 leave the Element attribute out; any other atom writes its
        // element's atomic number.
        if (0 == atomicNumber || 6 == atomicNumber) {
            return;
        }
        appendAttributeWithSpace("Element", atom.getElement().getAtomicNumber());
    }

    /**
     * The nickname of an R atom names its R-group, "R1"; "R" when it has none.
     */
    private void appendGenericNickname() {
        if (atom.getNature() == AtomNature.R_ATOM) {
            appendAttributeWithSpace("GenericNickname", atom.getRGroupRef().orElse("R"));
        }
    }

    private void appendRadical() {
        // RadicalConverter turns the radical center into its string form; an atom without a
        // radical gets no Radical attribute.
        atom.getRadical().ifPresent(center ->
            appendAttributeWithSpace("Radical", convert(center)));
    }

    private void appendCharge() {
        // Written as an int, and omitted when the atom has no charge.
        atom.getCharge().ifPresent(charge -> appendAttributeWithSpace("Charge", charge.intValue()));
    }

    private void appendIsotope() {
        // Written as an int, and omitted when the atom has no isotope.
        atom.getIsotope().ifPresent(
            isotope -> appendAttributeWithSpace("Isotope", isotope.intValue()));
    }

    private void appendImplicitH() {
        // The implicit hydrogen count is written as NumHydrogens, and omitted when absent.
        atom.getImplicitHydrogenCount().ifPresent(implH ->
            appendAttributeWithSpace("NumHydrogens", implH.intValue()));
    }

    private void appendReactionStereoType() {
        // Two optional steps must both succeed: the atom's queries must carry a reaction stereo
        // type, and the converter must map it. If either is empty, no RxnStereo attribute is
        // written.
        atom.getQueries().getReactionStereoType()
            .flatMap(type -> new ReactionStereoTypeConverter().convert(type))
            .ifPresent(stereoType ->
                appendAttributeWithSpace("RxnStereo", stereoType));
    }

    private void appendEnhancedStereo() {
        // Nothing is written unless the atom carries enhanced stereo data.
        atom.getEnhancedStereo().ifPresent(enhancedStereo ->
            new EnhancedStereoExporter(enhancedStereo, getContext()).export());
    }

    private void appendColor() {
        // Needs both custom display properties for this atom and an atom color inside them.
        getCustomAtomDisplayProperties()
            .flatMap(CustomAtomDisplayProperties::getAtomColor)
            .ifPresent(color ->
                new ColorExporter(color, getContext()).export());
    }

    private void appendFont() {
        // Needs both custom display properties for this atom and an atom font inside them;
        // LabelFontExporter does the writing.
        getCustomAtomDisplayProperties()
            .flatMap(CustomAtomDisplayProperties::getAtomFont)
            .ifPresent(font ->
                new LabelFontExporter(font, getContext()).export());
    }

    private boolean hasFormattedLabel() {
        // False when the atom has no custom display properties or its formatted label list is
        // empty.
        return getCustomAtomDisplayProperties()
            .map(CustomAtomDisplayProperties::getFormattedLabel)
            .map(formattedTexts -> !formattedTexts.isEmpty())
            .orElse(false);
    }

    private boolean getHasCustomAtomNumberLocation() {
        // True only when a custom atom number exists and carries its own location. A number
        // without a location still gets the AtomNumber attribute, but no child tag.
        return getCustomAtomDisplayProperties()
            .flatMap(CustomAtomDisplayProperties::getCustomAtomNumber)
            .map(CustomAtomNumber::getLocation)
            .map(Optional::isPresent)
            .orElse(false);
    }

    private boolean hasStereoDisplay() {
        // A missing document-level RS visibility counts as NONE, and NONE turns stereo display off
        // for every atom, whatever its own properties are.
        boolean rsVisibilityOn =
            RsVisibility.NONE !=
                getContext().getDocument().getDisplayProperties()
                    .getMoleculeDisplayProperties()
                    .getRsVisible().orElse(RsVisibility.NONE);
        // With visibility on, either a stereo label color or a stereo location on this atom is
        // enough.
        return rsVisibilityOn &&
            (
                getCustomAtomDisplayProperties()
                    .flatMap(CustomAtomDisplayProperties::getStereoLabelColor)
                    .isPresent() ||
                    getCustomAtomDisplayProperties()
                        .flatMap(CustomAtomDisplayProperties::getStereoLocation)
                        .isPresent()
            );
    }

    private void appendFormattedLabel() {
        // Runs whenever display properties exist and passes the label list as it is; the second
        // argument is always null here.
        getCustomAtomDisplayProperties()
            .map(CustomAtomDisplayProperties::getFormattedLabel)
            .ifPresent(formattedTexts ->
                new FormattedLabelExporter(formattedTexts, null, getContext()
                ).export()
            );
    }

    private void appendCustomAtomNumber() {
        // The number's value always becomes an attribute. Its location, if there is one, is
        // written separately as a child by appendCustomAtomNumberLocation.
        getCustomAtomDisplayProperties()
            .flatMap(CustomAtomDisplayProperties::getCustomAtomNumber)
            .ifPresent(
                atomNumber ->
                    appendAttributeWithSpace("AtomNumber", atomNumber.getValue())
            );
    }

    private void appendCustomAtomNumberLocation() {
        getCustomAtomDisplayProperties()
            .flatMap(CustomAtomDisplayProperties::getCustomAtomNumber)
            .ifPresent(customAtomNumber ->
                customAtomNumber.getLocation().ifPresent(location -> {
                    // The tag's single text is the number's value, and it is placed at the stored
                    // location.
                    List<FormattedText> texts =
                        List.of(new FormattedText(customAtomNumber.getValue()));
                    ObjectTag objectTag = new ObjectTag(location, texts, null);
                    new ObjectTagExporter(objectTag, getContext()).export();
                })
            );
    }

    private void appendStereoLabelProperties() {
        if (hasStereoDisplay()) {
            // The stereo tag carries one empty text and the name "stereo". It takes whichever of
            // color and location is set; the missing one is passed as null.
            List<FormattedText> texts = List.of(new FormattedText(""));
            Color color =
                getCustomAtomDisplayProperties()
                    .flatMap(CustomAtomDisplayProperties::getStereoLabelColor)
                    .orElse(null);
            Point location =
                getCustomAtomDisplayProperties()
                    .flatMap(CustomAtomDisplayProperties::getStereoLocation)
                    .orElse(null);
            ObjectTag objectTag = new ObjectTag(location, texts, "stereo", color);
            new ObjectTagExporter(objectTag, getContext()).export();
        }
    }

    private Optional<CustomAtomDisplayProperties> getCustomAtomDisplayProperties() {
        // Looked up again on every call, from the document held by the context.
        return getContext().getDocument().getCustomDisplayProperties()
            .getDisplayProperties(atom);
    }

    private boolean hasAlias() {
        return atom.getAlias().isPresent();
    }

    private void appendAlias() {
        // The alias becomes a one-text label only when no non-empty formatted label exists, so the
        // formatted label takes precedence.
        if (hasAlias() && !hasFormattedLabel()) {
            atom.getAlias().ifPresent(
                alias -> {
                    List<FormattedText> texts = List.of(new FormattedText(alias));
                    new FormattedLabelExporter(texts, null, getContext()).export();
                }
            );
        }
    }

    private String convert(RadicalCenter radicalCenter) {
        return new RadicalConverter().convert(radicalCenter);
    }

}
