package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.display.NoamFont;
import com.beldetia.noam.model.graphical.Color;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.utils.FormattedTextBuilder;

/**
 * The {@code SectionBuilder} class is responsible for constructing {@link FormattedText} objects.
 * It implements the {@link Builder} interface and provides methods to define the formatting attributes
 * of a text section, such as font, color, and content.
 */
public class SectionBuilder implements Builder<FormattedText> {

	/**
	 * Every setter forwards to this single builder, so a build reflects all values set so far.
	 */
	private final FormattedTextBuilder builder;

	/**
	 * Constructs a {@code SectionBuilder} instance.
	 */
	public SectionBuilder() {
		this.builder = new FormattedTextBuilder();
	}

	/**
	 * Sets the font for the text section.
	 *
	 * @param font the font to be used
	 */

	public void setFont(NoamFont font) {
		this.builder.font(font);
	}

	/**
	 * Sets the color of the text section.
	 *
	 * @param color the color to be applied
	 */
	public void setColor(Color color) {
		this.builder.color(color);
	}

	/**
	 * Sets the content of the text section.
	 *
	 * @param content the text content
	 */
	public void setContent(String content) {
		// Setting content again replaces or adds to earlier content, depending on
		// FormattedTextBuilder.withContent.
		this.builder.withContent(content);
	}

	/**
	 * Retrieves the textual content stored in the builder.
	 *
	 * @return the textual content
	 */
	public String getContent() {
		return this.builder.getContent();
	}

	/**
	 * Sets whether the text section represents a chemical formula.
	 *
	 * @param on {@code true} if the section is a formula, {@code false} otherwise
	 */
	public void setFormula(boolean on) {
		this.builder.formula(on);
	}

	/**
	 * Builds and returns a {@link FormattedText} object based on the configured properties.
	 *
	 * @return a constructed {@link FormattedText} instance
	 */
	public FormattedText build() {
		// This may run more than once. TextBoxBuilder calls it both from getSections and when
		// building the box.
		return this.builder.build();
	}
}
