package beldetia.core.structure;

/**
 * Base interface that marks a class used by a structure builder to build it. The variants can be:
 * <ul>
 * <li>{@link beldetia.struc.MoleculeGraph}</li>
 * <li>{@link ReactionForBuilder}</li>
 * <li>{@link AbbreviationForBuilder}</li>
 * <li>{@link MarkushStructureForBuilder}</li>
 * </ul>
 */
public interface MoleculeForBuilder { }
