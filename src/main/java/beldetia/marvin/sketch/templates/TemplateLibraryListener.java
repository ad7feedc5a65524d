package beldetia.marvin.sketch.templates;

/**
 * Listens to the changes of the template library.
 */
public interface TemplateLibraryListener {

    /**
     * @param index the index of the template set whose templates changed
     */
    void templateSetChanged(int index);

    /**
     * Sets were added, removed or reordered.
     */
    void templateSetStructureChanged();
}
