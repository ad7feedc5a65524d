package beldetia.core.builders.graphical;

import beldetia.core.builders.ReactionBuilder;

/**
 * Builds a reaction drawn in a document.
 */
public interface GraphicalReactionBuilder<A, B> extends ReactionBuilder<A, B> { }
