/*
 * Converts a text box into a model text box: bounds come from its points, the text document
 * becomes paragraphs of formatted sections, and the alignment codes, auto-size and three colors
 * are copied. Each section keeps its string and gets a color and font from its own attributes.
 */
package com.beldetia.noam.connector.ccltonoam.graphical;

import beldetia.struc.graphics.MTextAttributes;
import beldetia.struc.graphics.MTextBox;
import beldetia.struc.graphics.MTextDocument;

import com.beldetia.noam.connector.ccltonoam.CclConverterMediator;
import com.beldetia.noam.connector.ccltonoam.CclConverterUtil;
import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.geom.Bounds;
import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.text.Paragraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

class CclTextBoxConverter extends AbstractCclGraphicalConverter<MTextBox, TextBox> {

	CclTextBoxConverter(CclConverterMediator mediator) {
		super(mediator);
	}

	@Override
	public TextBox doConvert(MTextBox source) {
		Bounds bounds = CclConverterUtil.INSTANCE.toBounds(source.getPoints());
		List<Paragraph> paragraphs = toParagraphs(source.getTextDocument());
		TextBox textBox = GRAPHICAL_ELEMENT_FACTORY.createTextBox(idGenerator.generateNextId(), bounds, paragraphs);
		textBox.setVerticalAlignment(toVerticalAlignment(source.getVerticalAlignment()));
		textBox.setHorizontalAlignment(toHorizontalAlignment(source.getHorizontalAlignment()));

		if (source.isAutoSize()) {
			textBox.setAutoResize();
		}

		// Each color is null-checked before conversion; a missing or unconvertible color leaves
		// that property unchanged.
		Optional.ofNullable(source.getColor()).flatMap(CclConverterUtil.INSTANCE::toColor).ifPresent(textBox::setDefaultFontColorForSections);
		Optional.ofNullable(source.getBackground()).flatMap(CclConverterUtil.INSTANCE::toColor).ifPresent(textBox::setFillColor);
		Optional.ofNullable(source.getLineColor()).flatMap(CclConverterUtil.INSTANCE::toColor).ifPresent(textBox::setLineColor);
		return textBox;
	}

	/**
	 * Every section goes into a single paragraph, in document order; an empty document yields one
	 * paragraph with no sections, never an empty list.
	 */
	List<Paragraph> toParagraphs(MTextDocument textDocument) {
		int sectionCount = textDocument.getSectionCount();
		List<FormattedText> sections = new ArrayList<>(sectionCount);
		for (int i = 0; i < sectionCount; ++i) {
			sections.add(toFormattedText(textDocument.getSection(i)));
		}

		// List.of returns an unmodifiable list, so callers cannot add paragraphs to the result.
		return List.of(new Paragraph(sections));
	}


	private FormattedText toFormattedText(MTextDocument.Section section) {
		MTextAttributes attributes = section.getAttributes();
		FormattedText formattedText = new FormattedText(section.getString());

		CclConverterUtil.INSTANCE.toColor(attributes.getForeground()).ifPresent(formattedText::setColor);
		NoamFont noamFont = CclConverterUtil.INSTANCE.toNoamFont(attributes.getBaseFont(), attributes.getSubLevel());
		// A null font from the converter leaves the section's font as constructed.
		if (noamFont != null) {
			formattedText.setFont(noamFont);
		}

		return formattedText;
	}

	private TextBox.VerticalAlignment toVerticalAlignment(int cclVerticalAligment) {
		TextBox.VerticalAlignment alignment;
		// Code 1 gives MIDDLE, 2 gives BOTTOM, and any other value, such as 0 or -1, falls back to
		// TOP.
		switch (cclVerticalAligment) {
			case 1:
				alignment = TextBox.VerticalAlignment.MIDDLE;
				break;
			case 2:
				alignment = TextBox.VerticalAlignment.BOTTOM;
				break;
			default:
				alignment = TextBox.VerticalAlignment.TOP;
		}
		return alignment;
	}

	private TextBox.HorizontalAlignment toHorizontalAlignment(int cclHorizontalAligment) {
		TextBox.HorizontalAlignment alignment;
		// Same scheme: 1 gives CENTER, 2 gives RIGHT, anything else LEFT.
		switch (cclHorizontalAligment) {
			case 1:
				alignment = TextBox.HorizontalAlignment.CENTER;
				break;
			case 2:
				alignment = TextBox.HorizontalAlignment.RIGHT;
				break;
			default:
				alignment = TextBox.HorizontalAlignment.LEFT;
		}
		return alignment;
	}
}
