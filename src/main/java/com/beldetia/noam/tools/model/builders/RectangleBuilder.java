package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.graphical.Rectangle;

/**
 * A builder class for {@link Rectangle} instances. This builder extends {@link AbstractGraphicalBuilder}
 * to provide functionality specific to rectangle.
 */
public class RectangleBuilder extends AbstractGraphicalBuilder<Rectangle> {

	/**
	 * The width of the arc for the rounded corner of the rounded rectangle.
	 * A value of {@link Double#NaN} indicates that the arc width is not explicitly set.
	 */
	private double arcWidth = Double.NaN;

	/**
	 * The height of the arc for the rounded corner of the rounded rectangle.
	 * A value of {@link Double#NaN} indicates that the arc height is not explicitly set.
	 */
	private double arcHeight = Double.NaN;

	/**
	 * Constructs a {@code RectangleBuilder} with the specified {@link BuilderContext}.
	 *
	 * @param builderContext the {@link BuilderContext} providing the context and dependencies
	 *                       for building the {@link Rectangle} instance.
	 */
	public RectangleBuilder(BuilderContext builderContext) {
		super(builderContext);
	}

	/**
	 * Sets the shape arc width of this builder.
	 *
	 * @param arcWidth shape arc width to be set
	 */
	public void setArcWidth(double arcWidth) {
		// NaN is reserved to mean "not set," so it is rejected here. Once set, an arc value cannot
		// be unset.
		if (Double.isNaN(arcWidth)) {
			throw new IllegalArgumentException("arcWidth cannot be NaN");
		}
		this.arcWidth = arcWidth;
	}

	/**
	 * Sets the shape arc height of this builder.
	 *
	 * @param arcHeight shape height to be set
	 */
	public void setArcHeight(double arcHeight) {
		// This follows the same rule as arcWidth: NaN only marks the default, unset state.
		if (Double.isNaN(arcHeight)) {
			throw new IllegalArgumentException("arcHeight cannot be NaN");
		}
		this.arcHeight = arcHeight;
	}

	/**
	 * Builds and returns an {@link Rectangle} object constructed using the builder context and the specified parameters.
	 *
	 * <p>If both {@code arcWidth} and {@code arcHeight} are set (i.e., not {@code NaN}),
	 * this method creates a rounded rectangle. Otherwise, it creates a simple {@link Rectangle}.
	 *
	 * <p>The following properties are used in the creation of the rectangle:
	 * <ul>
	 *   <li>The reference ID specified in {@link AbstractGraphicalBuilder}</li>
	 *   <li>The bounds of the builder.</li>
	 *   <li>The arc width and height, if specified.</li>
	 * </ul>
	 *
	 * @return a newly created {@link Rectangle} instance based on the builder's configuration.
	 */
	@Override
	protected final Rectangle buildGraphical() {
		// Both arcs must be set to get a rounded rectangle. With arcWidth 5 and arcHeight never
		// set, a plain rectangle is created and the 5 is ignored.
		if (Double.isNaN(arcWidth) || Double.isNaN(arcHeight)) {
			return builderContext.getGraphicalElementFactory()
								 .createRectangle(refId, bounds);
		} else {
			return builderContext.getGraphicalElementFactory()
								 .createRoundedRectangle(refId, bounds, arcWidth, arcHeight);
		}
	}
}
