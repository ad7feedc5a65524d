package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.dialog.model.CategoriesModel;
import beldetia.marvin.uif.util.swing.AbstractView;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Chooses an action by category: the category list, the list of the category's actions and an
 * add button, which takes the selected action and closes the window.
 */
public class CategoriesView extends AbstractView {

    private final CategoriesModel model;
    private final JButton addButton;

    public CategoriesView(CategoriesModel model) {
        this.model = model;
        this.addButton = new JButton(new AbstractAction("Add") {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                CategoriesView.this.model.choose();
                SwingUtilities.getWindowAncestor(getComponent()).setVisible(false);
            }
        });
    }

    /**
     * @return the button taking the selected action
     */
    public JButton getDefaultButton() {
        return addButton;
    }

    @Override
    protected JComponent buildComponent() {
        JList<Category> categories = new JList<Category>(model.getCategories());
        categories.setSelectionModel(model.getCategorySelection());
        categories.setCellRenderer(new CategoryRenderer());
        categories.setVisibleRowCount(12);
        JList<Action> actions = new JList<Action>(model.getActions());
        actions.setSelectionModel(model.getActionSelection());
        actions.setVisibleRowCount(12);
        actions.setCellRenderer(new ActionRenderer());
        JPanel lists = new JPanel(new GridLayout(1, 2, 6, 0));
        lists.add(new JScrollPane(categories));
        lists.add(new JScrollPane(actions));
        JPanel east = new JPanel(new BorderLayout());
        east.add(addButton, BorderLayout.NORTH);
        east.setBorder(new EmptyBorder(0, 6, 0, 0));
        JPanel result = new JPanel(new BorderLayout());
        result.add(lists, BorderLayout.CENTER);
        result.add(east, BorderLayout.EAST);
        result.setBorder(new EmptyBorder(8, 8, 8, 8));
        return result;
    }
}
