package com.beldetia.noam.tools.model.builders.customizers.atom;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;

/**
 * The text_formatted content of the atom's annotation is set with the list of {@link FormattedText} provided in the Constructor {@link FormattedAtomLabelCustomizer#FormattedAtomLabelCustomizer(List)}
 */
public class FormattedAtomLabelCustomizer implements AtomCustomizer {

    private final List<FormattedText> formatted;

    public FormattedAtomLabelCustomizer(List<FormattedText> formatted) {
        // The list is kept as given and passed to every atom, so later changes to it show up in
        // atoms customized afterwards.
        this.formatted = formatted;
    }

    @Override
    public void customize(Atom subject, CustomDisplayProperties properties) {
        properties.setFormattedLabel(subject, formatted);
    }
}
