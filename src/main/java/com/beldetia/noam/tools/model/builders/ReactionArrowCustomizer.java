package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.tools.model.builders.customizers.reaction.ReactionCustomizer;

/**
 * Builds a fresh arrow from the wrapped ArrowBuilder on each customize call and registers it as
 * the reaction's arrow in the custom display properties.
 */
public class ReactionArrowCustomizer implements ReactionCustomizer {

	private final ArrowBuilder arrowBuilder;

	public ReactionArrowCustomizer(ArrowBuilder arrowBuilder) {
		this.arrowBuilder = arrowBuilder;
	}

	@Override
	public void customize(Reaction subject, CustomDisplayProperties properties) {
		properties.setReactionArrow(subject, arrowBuilder.build());
	}
}
