package beldetia.marvin.uif.model;

/**
 * An item standing for the action of its ID.
 */
public class DefaultItem extends AbstractItem {

    private static final long serialVersionUID = 1;

    public DefaultItem(String id, DisplayProperties properties) {
        super(id, properties);
    }

    public DefaultItem(String id) {
        super(id);
    }

    public DefaultItem() {
        super();
    }

    @Override
    public boolean isSeparator() {
        return false;
    }
}
