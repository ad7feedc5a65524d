package beldetia.core.builders.graphical;

/**
 * Builds a graphical object of a document.
 */
public interface GraphicalObjectBuilder {

    /**
     * The kinds of graphical objects.
     */
    enum GraphicalObjects { }
}
