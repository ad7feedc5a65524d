package beldetia.marvin.common.swing;

import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Status bar of the panels: with a page action provider it offers the page navigation buttons
 * (first, previous, go to, next, last).
 */
public class CommonStatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Supplies the page navigation actions of a multipage document.
     */
    public interface PageActionProvider {

        Action getFirstPageAction();

        Action getPreviousPageAction();

        Action getGoToPageAction();

        Action getNextPageAction();

        Action getLastPageAction();
    }

    public CommonStatusBar() {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
    }

    public CommonStatusBar(PageActionProvider provider) {
        this();
        for (Action action : new Action[] {provider.getFirstPageAction(), provider.getPreviousPageAction(),
                provider.getGoToPageAction(), provider.getNextPageAction(), provider.getLastPageAction()}) {
            if (action != null) {
                JButton button = new JButton(action);
                button.setFocusable(false);
                add(button);
            }
        }
    }
}
