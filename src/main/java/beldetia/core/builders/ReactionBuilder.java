package beldetia.core.builders;

/**
 * Builds a reaction.
 */
public interface ReactionBuilder<A, B> { }
