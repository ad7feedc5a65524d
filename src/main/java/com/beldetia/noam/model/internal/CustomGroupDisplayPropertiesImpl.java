/*
 * Holds optional display overrides for a group: a contracted flag, brackets, main and left
 * formatted labels, label placements, a charge display flavor and a custom atom number. Unlike the
 * atom overrides, the list getters hand out the stored lists themselves, so callers can add
 * brackets or label pieces directly. The two label-text getters flatten the formatted labels into
 * plain strings.
 */
package com.beldetia.noam.model.internal;

import com.beldetia.noam.model.display.ChargeDisplayFlavor;
import com.beldetia.noam.model.display.CustomAtomNumber;
import com.beldetia.noam.model.display.CustomGroupDisplayProperties;
import com.beldetia.noam.model.display.LabelPlacements;
import com.beldetia.noam.model.graphical.Bracket;
import com.beldetia.noam.model.text.FormattedText;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

class CustomGroupDisplayPropertiesImpl implements CustomGroupDisplayProperties {

    /**
     * Boxed so the flag can be unset (null), which getContracted reports as empty.
     */
    private Boolean contracted;
    private final List<Bracket> brackets = new ArrayList<>();
    private List<FormattedText> formattedLabel = new ArrayList<>();
    private List<FormattedText> formattedLeftLabel = new ArrayList<>();
    private LabelPlacements labelPlacements;
    private ChargeDisplayFlavor chargeDisplayFlavor;
    private CustomAtomNumber customAtomNumber;

    @Override
    public Optional<Boolean> getContracted() {
        return Optional.ofNullable(contracted);
    }

    @Override
    public List<Bracket> getBrackets() {
        // Returns the live list, not a copy; addBracket appends to this same list.
        return brackets;
    }

    @Override
    public List<FormattedText> getFormattedLabel() {
        return formattedLabel;
    }

    @Override
    public List<FormattedText> getFormattedLeftLabel() {
        return formattedLeftLabel;
    }

    @Override
    public Optional<String> getLabelWithoutFormatting() {
        // Computed on each call from the current label pieces, so it reflects any later edits to
        // the list.
        return formattedTextToString(formattedLabel);
    }

    @Override
    public Optional<String> getLeftLabelWithoutFormatting() {
        return formattedTextToString(formattedLeftLabel);
    }

    @Override
    public Optional<LabelPlacements> getLabelPlacements() {
        return Optional.ofNullable(labelPlacements);
    }

    @Override
    public Optional<ChargeDisplayFlavor> getChargeDisplayFlavor() {
        return Optional.ofNullable(chargeDisplayFlavor);
    }

    void setChargeDisplayFlavor(ChargeDisplayFlavor chargeDisplayFlavor) {
        this.chargeDisplayFlavor = Objects.requireNonNull(chargeDisplayFlavor, "chargeDisplayFlavor cannot be null");
    }


    @Override
    public Optional<CustomAtomNumber> getCustomAtomNumber() {
        return Optional.ofNullable(customAtomNumber);
    }

    void setFormattedLabel(List<FormattedText> formattedLabel) {
        this.formattedLabel = Objects.requireNonNull(formattedLabel, "formattedLabel cannot be null");
    }

    void addBracket(Bracket bracket) {
        // Brackets are kept in the order they are added. Null is rejected with a
        // NullPointerException.
        this.brackets.add(Objects.requireNonNull(bracket, "bracket cannot be null"));
    }

    void setContracted(Boolean contracted) {
        // The only setter here without a null check: passing null sets the flag back to unset.
        this.contracted = contracted;
    }

    void setFormattedLeftLabel(List<FormattedText> formattedLeftLabel) {
        this.formattedLeftLabel = Objects.requireNonNull(formattedLeftLabel, "formattedLeftLabel cannot be null");
    }

    void setLabelPlacements(LabelPlacements labelPlacements) {
        this.labelPlacements = Objects.requireNonNull(labelPlacements, "labelPlacements cannot be null");
    }

    void setCustomAtomNumber(CustomAtomNumber customAtomNumber) {
        this.customAtomNumber = Objects.requireNonNull(customAtomNumber, "customAtomNumber cannot be null");
    }

    private Optional<String> formattedTextToString(List<FormattedText> formattedTexts) {
        // Joins the content of each piece with no separator and skips null contents. For example,
        // pieces with contents "CH", null and "3" give "CH3".
        String content = formattedTexts.stream()
                .map(FormattedText::getContent)
                .filter(Objects::nonNull)
                .collect(Collectors.joining());
        // An empty list, or pieces whose contents are all null or empty, gives an empty Optional
        // instead of an empty string.
        return content.isEmpty() ? Optional.empty() : Optional.of(content);
    }
}
