/*
 * Builds the shortcut scheme editor panel: a scheme list with activate, duplicate and delete
 * buttons and a based-on label, above a command area with category, command and shortcut lists and
 * add and remove shortcut buttons. Every list takes both its list model and its selection model
 * from SchemeManagerModel, and every button wraps one of the model's actions, so the model owns
 * the data and the selection while this view lays them out and renders them. buildComponent has to
 * create the widgets before laying them out. The based-on label is refreshed from the model's
 * parent name once at startup and again whenever the scheme selection settles.
 */
package beldetia.marvin.uif.dialog.view;

import beldetia.marvin.uif.action.Category;
import beldetia.marvin.uif.dialog.model.SchemeManagerModel;
import beldetia.marvin.uif.shortcut.KeyboardShortcut;
import beldetia.marvin.uif.shortcut.Shortcut;
import beldetia.marvin.uif.shortcut.ShortcutScheme;
import beldetia.marvin.uif.util.swing.AbstractView;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * View component for shortcut scheme editor.
 * 
 */
public class SchemeView extends AbstractView {

    /**
     * Resource keys looked up in the bundle; the text under ACTIVE_LABEL is appended to the active
     * scheme's name.
     */
    private static final String ACTIVE_LABEL = "active.label";

    private static final String SCHEMES_TITLE = "schemes.title";
    private static final String SCHEME_LABEL = "scheme.label";
    private static final String BASED_ON_LABEL = "basedOn.label";

    private static final String COMMANDS_TITLE = "commands.title";
    private static final String COMMANDS_LABEL = "commands.label";
    private static final String CATEGORIES_LABEL = "categories.label";
    private static final String SHORTCUTS_LABEL = "shortcuts.label";

    private final SchemeManagerModel model;

    /**
     * Loaded from a bundle whose base name is this class's fully qualified name, and used for the
     * panel titles and labels.
     */
    private final ResourceBundle bundle;

    private JList schemeList;
    private JList categoryList;
    private JList commandList;
    private JList shortcutList;

    private JButton duplicateButton;
    private JButton activateButton;
    private JButton addShortcutButton;
    private JButton removeShortcutButton;
    private JButton deleteSchemeButton;

    private JLabel basedOnLabel;
    /**
     * Parsed once in the constructor and reused by each updateView call; the parent scheme name
     * fills its first argument.
     */
    private final MessageFormat basedOnLabelFormat;

    public SchemeView(SchemeManagerModel model) {
        this.model = model;

        bundle = ResourceBundle.getBundle(SchemeView.class.getName());
        basedOnLabelFormat = new MessageFormat(getString(BASED_ON_LABEL));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JComponent buildComponent() {

        // The panel builders below reference the widget fields, and the selection listener needs
        // schemeList, so widget creation has to come first.
        initComponents();
        initEventHandling();

        // A single growing column stacks the scheme panel above the command panel.
        FormLayout layout = new FormLayout("p:grow");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        builder.append(buildSchemePanel());
        builder.append(buildCommandPanel());

        // The model receives the same panel instance that this method returns.
        model.setComponent(builder.getPanel());
        return builder.getPanel();
    }

    private JComponent buildSchemePanel() {
        CustomFormBuilder builder = ViewUtils.createFormBuilder();
        CellConstraints cc = new CellConstraints();

        builder.appendSeparator(bundle.getString(SCHEMES_TITLE));
        builder.append(bundle.getString(SCHEME_LABEL), null, activateButton);
        builder.append("", null, duplicateButton);
        builder.append("", null, deleteSchemeButton);

        // A growing row with zero minimum height absorbs spare height before the based-on label,
        // which is placed two lines further down.
        builder.appendRow("0:grow");
        builder.nextLine(2);
        builder.append("", basedOnLabel);

        // The cursor steps back up seven rows and two columns to the right, so the scheme list is
        // added in its own column near the top and spans six rows down through the growing row.
        builder.nextLine(-7);
        builder.nextColumn(2);
        builder.add(new JScrollPane(schemeList),
                cc.xywh(builder.getColumn(), builder.getRow(), 1, 6));

        return builder.getPanel();
    }

    private Component buildCommandPanel() {

        // The narrow 6dlu first column indents the content under the separator;
        // leadingColumnOffset(1) makes each line start in column 2, so the category and command
        // items fill the two growing columns side by side.
        FormLayout layout = new FormLayout("6dlu, p:grow, 4dlu, p:grow");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);

        builder.leadingColumnOffset(1);
        builder.appendSeparator(bundle.getString(COMMANDS_TITLE));
        builder.append(bundle.getString(CATEGORIES_LABEL));
        builder.append(bundle.getString(COMMANDS_LABEL));
        builder.append(new JScrollPane(categoryList), new JScrollPane(
                commandList));

        builder.append(buildShortcutPanel());

        return builder.getPanel();
    }

    private Component buildShortcutPanel() {
        FormLayout layout = new FormLayout("p, 4dlu, p");
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        CellConstraints cc = new CellConstraints();

        builder.append(bundle.getString(SHORTCUTS_LABEL));
        builder.nextLine();
        builder.append("", addShortcutButton);
        builder.append("", removeShortcutButton);

        // After the label row and the two button rows, a growing row is added and the cursor steps
        // back two rows, so the shortcut list goes into the first column next to the buttons and
        // spans four rows.
        builder.appendRow("0:grow");
        builder.nextLine(-2);
        builder.add(new JScrollPane(shortcutList),
                cc.xywh(builder.getColumn(), builder.getRow(), 1, 4));

        return builder.getPanel();
    }

    private void initComponents() {
        // Each list shares the model's list model and selection model, so a selection made through
        // the model and one made through the list are the same state.
        schemeList = new JList<>(model.getSchemesList());
        schemeList.setCellRenderer(new SchemeRenderer());
        schemeList.setSelectionModel(model.getSchemeSelection());
        schemeList.setVisibleRowCount(3);

        basedOnLabel = new JLabel();

        duplicateButton = new JButton(model.getDuplicateAction());
        activateButton = new JButton(model.getActivateAction());
        deleteSchemeButton = new JButton(model.getRemoveAction());

        categoryList = new JList<>(model.getCategoriesList());
        categoryList.setCellRenderer(new CategoryRenderer());
        // With a prototype value the list sizes every cell from this twenty-character name,
        // measured with the renderer set just above, so the cell width does not depend on the real
        // category names.
        categoryList.setPrototypeCellValue(new Category("dummy",
                "MMMMMMMMMMMMMMMMMMMM"));
        categoryList.setSelectionModel(model.getCategorySelection());
        categoryList.setVisibleRowCount(8);

        commandList = new JList<>(model.getActionsList());
        commandList.setSelectionModel(model.getActionSelection());
        // setPrototypeCellValue stored the measured width in categoryList, so copying it here
        // gives both lists the same width; it only works after the prototype has been set.
        commandList.setFixedCellWidth(categoryList.getFixedCellWidth());
        commandList.setCellRenderer(new ActionRenderer());
        commandList.setVisibleRowCount(8);

        shortcutList = new JList<>(model.getShortcutsList());
        shortcutList.setSelectionModel(model.getShortcutsSelection());
        shortcutList.setCellRenderer(new ShortcutRenderer());
        shortcutList.setVisibleRowCount(4);
        // A keystroke with all four modifiers sizes the shortcut cells for a long label; the
        // renderer has to be set first because the prototype is measured with it.
        shortcutList.setPrototypeCellValue(new KeyboardShortcut(KeyStroke
                .getKeyStroke("shift control meta alt M")));

        addShortcutButton = new JButton(model.getAddShortcutAction());
        removeShortcutButton = new JButton(model.getRemoveShortcutAction());

        // Fills the based-on label for the initial selection before any listener exists.
        updateView();
    }

    private void initEventHandling() {
        schemeList.addListSelectionListener(e -> {
            // Events sent while a selection change is still in progress are skipped, so the label
            // is refreshed once per finished change.
            if (e.getValueIsAdjusting()) {
                return;
            }
            updateView();
        });
    }

    private void updateView() {
        String basedOn = model.getParentName();
        // A scheme with no parent shows the literal text none.
        if (basedOn == null) {
            basedOn = "none";
        }
        basedOnLabel.setText(basedOnLabelFormat.format(new Object[] { basedOn }));
    }

    /**
     * Each value in the scheme list has to be a ShortcutScheme, because the cast below is
     * unconditional.
     */
    private class SchemeRenderer extends DefaultListCellRenderer {

        private Font boldFont;

        @Override
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected,
                boolean cellHasFocus) {

            // The bold variant is derived once from the first list's font and reused for every
            // active row.
            if (boldFont == null) {
                boldFont = list.getFont().deriveFont(Font.BOLD);
            }

            ShortcutScheme scheme = (ShortcutScheme) value;
            String name = scheme.getName();
            if (scheme.isActive()) {
                name = name + bundle.getString(ACTIVE_LABEL);
            }

            // The super call resets the font to the list's font, so the bold font has to be
            // applied after it.
            Component delegate = super.getListCellRendererComponent(list, name, index,
                    isSelected, cellHasFocus);
            if (scheme.isActive()) {
                delegate.setFont(boldFont);
            }

            return delegate;
        }
    }

    /**
     * Static because it uses nothing from the view; a null value is rendered with null text.
     */
    private static class ShortcutRenderer extends DefaultListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list,
                Object value, int index, boolean isSelected,
                boolean cellHasFocus) {

            Shortcut shortcut = (Shortcut) value;
            String name = shortcut != null ? shortcut.getName() : null;

            return super.getListCellRendererComponent(list, name, index,
                    isSelected, cellHasFocus);
        }
    }
}
