package beldetia.marvin.view.swing;

/**
 * Makes the table support of a view panel, whose constructor is package private.
 */
public final class TableSupportCreator {

    private TableSupportCreator() {
    }

    /**
     * @param vpan the view panel
     * @return a new table support of the panel
     */
    public static TableSupport create(ViewPanel vpan) {
        return new TableSupport(vpan);
    }
}
