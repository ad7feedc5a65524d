package beldetia.marvin.uif.model;

/**
 * A separator between the items of a group.
 */
public class SeparatorItem extends AbstractItem {

    private static final long serialVersionUID = 1;

    public SeparatorItem() {
        super();
    }

    @Override
    public boolean isSeparator() {
        return true;
    }
}
