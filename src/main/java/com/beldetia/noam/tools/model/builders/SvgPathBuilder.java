package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.graphical.SvgPath;

/**
 * A builder class for {@link SvgPath} instances. This builder extends {@link AbstractGraphicalBuilder}
 * to provide functionality specific to svg path.
 */
public class SvgPathBuilder extends AbstractGraphicalBuilder<SvgPath> {

	/**
	 * The svg path raw value
	 */
	private String value;

	/**
	 * Constructs a {@code SvgPathBuilder} with the specified {@link BuilderContext}.
	 *
	 * @param builderContext the {@link BuilderContext} providing the context and dependencies
	 *                       for building the {@link SvgPath} instance.
	 */
	public SvgPathBuilder(BuilderContext builderContext) {
		super(builderContext);
	}

	/**
	 * Sets raw value for the generated svg path.
	 *
	 * @param value raw value to use
	 */
	public void setValue(String value) {
		// The value is stored without checks and passed unchanged to the factory. It stays null if
		// never set.
		this.value = value;
	}

	/**
	 * Builds and returns a new {@link SvgPath} object using the current builder context and state.
	 *
	 * <p>The path is created via the graphical element factory owned by this builder's
	 * {@code BuilderContext}, and includes the following data:
	 * <ul>
	 *   <li>The unique reference ID assigned to this element</li>
	 *   <li>The bounds of the builder</li>
	 *   <li>The SVG path commands defining the paths raw value</li>
	 * </ul>
	 *
	 * @return a newly constructed {@link SvgPath} instance
	 */
	@Override
	protected SvgPath buildGraphical() {
		// Bounds and refId come from AbstractGraphicalBuilder and must be set before building.
		return builderContext.getGraphicalElementFactory()
				.createSvgPath(refId, bounds, value);
	}
}
