package beldetia.core.structure;

/**
 * Represents a Reaction for the use of a structure builder
 */
public interface ReactionForBuilder extends MoleculeForBuilder { }
