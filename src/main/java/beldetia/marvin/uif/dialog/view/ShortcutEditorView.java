/*
 * Shows a shortcut entry field, a red label naming the command that already uses the entered
 * shortcut, and a button bar holding the model's tab and clear actions. Data moves both ways
 * between ShortcutEditorField and ShortcutModel: an action from the field writes its shortcut into
 * the model, and a model property change rewrites the field and the label through updateView. The
 * updating flag stops a change made in one direction from being echoed back by the other.
 * buildComponent creates the widgets and then registers both listeners, so it must run before any
 * events flow.
 */
package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.dialog.model.ShortcutModel;
import beldetia.marvin.uif.shortcut.ShortcutEditorField;
import beldetia.marvin.uif.util.swing.AbstractView;

import com.jgoodies.forms.builder.ButtonBarBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.ContainerOrderFocusTraversalPolicy;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Shortcut editor view component.
 * 
 */
public class ShortcutEditorView extends AbstractView implements
        PropertyChangeListener, ActionListener {

    private static final int FIELD_WIDTH = 40;
    private static final String SHORTCUT_LABEL = "shortcut.label";

    private static final String BASED_ON_LABEL = "assigned.label";

    private final ShortcutModel model;

    private final MessageFormat assignedLabelFomat;

    private JButton tabButton;
    private JButton clearButton;

    private ShortcutEditorField field;
    private JLabel assignedCommandLabel;

    /**
     * True while one direction of the sync is running; both handlers return early while it is set,
     * so a model event arriving during setShortcut, or a field action arriving while updateView
     * writes the field, does nothing.
     */
    private boolean updating;

    public ShortcutEditorView(ShortcutModel model) {
        this.model = model;
        assignedLabelFomat = new MessageFormat(getString(BASED_ON_LABEL));
    }

    private void initComponents() {
        tabButton = new JButton(model.getTabAction());
        clearButton = new JButton(model.getClearAction());

        field = new ShortcutEditorField(FIELD_WIDTH);
        assignedCommandLabel = new JLabel();
        assignedCommandLabel.setForeground(Color.RED);

        // The field and label start from the model's current state before any listener is
        // attached.
        updateView();
    }

    private void initEventHandling() {
        field.addActionListener(this);
        model.addPropertyChangeListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent buildComponent() {
        initComponents();
        initEventHandling();

        // Label, 6dlu gap and field share the first row; the assigned-command label and the button
        // bar each span all three columns.
        FormLayout layout = new FormLayout("p, 6dlu, fill:p");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        builder.append(getString(SHORTCUT_LABEL), field);
        builder.append(assignedCommandLabel, 3);

        ButtonBarBuilder buttonBuilder = new ButtonBarBuilder();
        // Glue pushes the tab and clear buttons to the right edge.
        buttonBuilder.addGlue();
        buttonBuilder.addButton(tabButton);
        buttonBuilder.addRelatedGap();
        buttonBuilder.addButton(clearButton);
        builder.append(buttonBuilder.getPanel(), 3);

        // Focus moves between children in the order they were added: field, label, then buttons.
        builder.getPanel().setFocusTraversalPolicy(
                new ContainerOrderFocusTraversalPolicy());

        return builder.getPanel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void propertyChange(PropertyChangeEvent ignored) {
        if (updating) {
            return;
        }

        try {
            updating = true;
            updateView();
        } finally {
            updating = false;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (updating) {
            return;
        }

        updating = true;
        try {
            // The model is written first and the view is then read back from it, so the field
            // shows the shortcut the model holds rather than the raw input.
            model.setShortcut(field.getShortcut());
            updateView();
        } finally {
            updating = false;
        }
    }

    private void updateView() {
        field.setShortcut(model.getShortcut());
        String assignedCommand = model.getAssignedCommand();
        if (assignedCommand == null) {
            // A single space instead of empty text keeps the label one line tall, so the layout
            // does not shift when an assigned command appears.
            assignedCommandLabel.setText(" ");
        } else {
            assignedCommandLabel.setText(assignedLabelFomat
                    .format(new Object[] { assignedCommand }));
        }
    }
}
