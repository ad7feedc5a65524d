package com.beldetia.noam.tools.model.builders;

/**
 * Interface for post-processing operations after construction of a chemical model element.
 *
 */
public interface PostProcessor {

	/**
	 * Executes the post-processing logic on the provided builder context.
	 *
	 * @param builderContext the context of the current builder containing references to the partially constructed
	 *                       chemical document
	 */
	void process(BuilderContext builderContext);
}
