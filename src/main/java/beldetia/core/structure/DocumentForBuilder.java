package beldetia.core.structure;

/**
 * Marks a document built by a {@link beldetia.core.builders.graphical.DocumentBuilder}.
 */
public interface DocumentForBuilder { }
