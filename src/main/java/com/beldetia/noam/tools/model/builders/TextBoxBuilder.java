package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.graphical.TextBox;
import com.beldetia.noam.model.text.FormattedText;
import com.beldetia.noam.model.text.Paragraph;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Builder class for constructing {@link TextBox} instances. This builder provides methods to
 * define paragraphs, sections, and their content for a {@link TextBox}.
 * It extends {@link AbstractGraphicalBuilder} to leverage common building functionality.
 *
 */
public class TextBoxBuilder extends AbstractGraphicalBuilder<TextBox> {

	/**
	 * List of paragraphs in the text box.
	 */
	private List<Paragraph> paragraphs = new ArrayList<>();

	/**
	 * Content of the current paragraph being built.
	 */
	private List<FormattedText> paragraphContent = new ArrayList<>();

	/**
	 * List of section builders whose sections form a trailing paragraph.
	 */
	private final List<SectionBuilder> sectionBuilders = new ArrayList<>();

	/**
	 * Constructs a {@code TextBoxBuilder} with the specified {@link BuilderContext}.
	 *
	 * @param builderContext the build context for accessing storage and factories.
	 */
	public TextBoxBuilder(BuilderContext builderContext) {
		super(builderContext);
	}

	/**
	 * Sets the list of paragraphs to be used in the {@link TextBox}.
	 *
	 * @param paragraphs the list of paragraphs.
	 */
	public void setParagraphs(List<Paragraph> paragraphs) {
		// Later calls to endCurrentParagraph and buildGraphical add to this same list, so it must
		// accept add.
		this.paragraphs = paragraphs;
	}

	/**
	 * Starts a new paragraph, clearing any previously built content.
	 */
	public void startNewParagraph() {
		// A fresh list is made rather than clearing the old one, which was handed to the Paragraph
		// created in endCurrentParagraph.
		this.paragraphContent = new ArrayList<>();
	}

	/**
	 * Adds a section to the current paragraph.
	 *
	 * @param section the section to add.
	 */
	public void addSection(FormattedText section) {
		this.paragraphContent.add(section);
	}

	/**
	 * Ends the current paragraph and adds it to the list of paragraphs.
	 */
	public void endCurrentParagraph() {
		// A fresh content list is made afterwards, so later sections do not go into the list
		// already passed on.
		this.paragraphs.add(new Paragraph(this.paragraphContent));
		this.paragraphContent = new ArrayList<>();
	}

	/**
	 * Adds a {@link SectionBuilder} whose section is built into the trailing paragraph.
	 *
	 * @param sectionBuilder the SectionBuilder to add.
	 */
	public void addSectionBuilder(SectionBuilder sectionBuilder) {
		this.sectionBuilders.add(sectionBuilder);
	}

	/**
	 * Retrieves the combined textual content of all paragraphs and sections in the {@link TextBox}.
	 *
	 * @return the textual content as a single string.
	 */
	public String getTextualContent() {

		List<Paragraph> tmpParagraphs = new ArrayList<>(paragraphs);
		// The current, unended paragraph is included in a temporary list, so paragraphs itself is
		// not changed.
		tmpParagraphs.add(new Paragraph(paragraphContent));

		String paragraphsContent = tmpParagraphs.stream()
												.map(Paragraph::getTextualContent)
												.collect(Collectors.joining());

		String sectionsContent = this.sectionBuilders.stream()
													 .map(SectionBuilder::getContent)
													 .collect(Collectors.joining());

		// Section text comes last, matching buildGraphical, which appends the sections as the
		// final paragraph.
		return paragraphsContent.concat(sectionsContent);
	}

	/**
	 * Builds and retrieves the sections contained in the {@link TextBox}.
	 *
	 * @return a list of constructed {@link FormattedText} instances.
	 */
	public List<FormattedText> getSections() {
		// Each call builds new FormattedText objects from the section builders' current state.
		return this.sectionBuilders.stream()
								   .map(SectionBuilder::build)
								   .toList();
	}

	/**
	 * Builds and returns a {@link TextBox} instance using the current builder context and parameters.
	 *
	 * @return the constructed {@link TextBox}.
	 */
	@Override
	protected final TextBox buildGraphical() {
		if (!this.sectionBuilders.isEmpty()) {
			// This adds to paragraphs itself, so building twice appends the section paragraph
			// twice.
			this.paragraphs.add(this.buildSections());
		}
		return builderContext.getGraphicalElementFactory()
							 .createTextBox(refId, bounds, paragraphs);
	}

	/**
	 * Builds a {@link Paragraph} containing all accumulated sections.
	 *
	 * @return a paragraph consisting of all built sections.
	 */
	private Paragraph buildSections() {
		List<FormattedText> formattedTexts = this.sectionBuilders.stream()
																 .map(SectionBuilder::build)
																 .toList();
		return new Paragraph(formattedTexts);
	}
}
