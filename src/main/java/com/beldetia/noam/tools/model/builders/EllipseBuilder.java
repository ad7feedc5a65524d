/*
 * Builds an Ellipse from the inherited bounds through the graphical element factory. preBuild
 * rejects a builder whose bounds were never set, before buildGraphical runs.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.graphical.Ellipse;

public class EllipseBuilder extends AbstractGraphicalBuilder<Ellipse> {

	public EllipseBuilder(BuilderContext builderContext) {
		super(builderContext);
	}

	@Override
	protected void preBuild() {
		super.preBuild();

		// Checked after the parent preBuild, so the parent's checks fail first.
		if (bounds == null) {
			throw new IllegalStateException("Can not build GraphicalElement: bounds were not provided. [" + this.getClass().getSimpleName() + "]");
		}
	}

	@Override
	protected final Ellipse buildGraphical() {
		return builderContext.getGraphicalElementFactory().createEllipse(refId, bounds);
	}
}
