package beldetia.marvin.spi.ui;

/**
 * A user interface element placed by its order among its kind.
 */
public interface OrderedUIElement {

    /**
     * @return the place of the element, smaller first
     */
    int getOrder();
}
