package beldetia.core.builders.graphical;

/**
 * Builds a text box of a document.
 */
public interface TextBoxBuilder { }
