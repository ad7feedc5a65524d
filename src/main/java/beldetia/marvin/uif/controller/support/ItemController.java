package beldetia.marvin.uif.controller.support;

/**
 * Controls the component of one item of a group.
 */
public interface ItemController {

    /**
     * @return true if the item's content is asked for anew each time it is shown
     */
    boolean isDynamic();

    void updateUI();

    void dispose();
}
