package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.uif.dialog.CustomizeDialog;
import beldetia.marvin.uif.dialog.model.ConfigurationModel;
import beldetia.marvin.uif.model.GUIRegistry;
import beldetia.marvin.uif.module.GUIModule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The sketcher's dialogs of its GUI configuration: the customization of menus, toolbars and
 * shortcuts, and the choice among the configurations (skins) of the module.
 */
public class GUIConfigurationDialog {

    private final GUIModule module;
    private final SketchPanel panel;

    public GUIConfigurationDialog(GUIModule module, SketchPanel panel) {
        this.module = module;
        this.panel = panel;
    }

    /**
     * Shows the customization dialog.
     *
     * @return true if the user accepted the changes
     */
    public boolean showCustomizeDialog() {
        CustomizeDialog dialog = CustomizeDialog.create(SwingUtilities.getWindowAncestor(panel), module);
        dialog.open();
        return !dialog.isCanceled();
    }

    /**
     * Shows the list of configurations; choosing one activates it.
     */
    public void showGUIConfigurationDialog() {
        Window owner = SwingUtilities.getWindowAncestor(panel);
        JDialog dialog = new JDialog(owner, "GUI Configuration", JDialog.DEFAULT_MODALITY_TYPE);
        ConfigurationModel model = new ConfigurationModel(module, module.getActive());
        JList<GUIRegistry> list = new JList<>(model.getConfigurations());
        list.setSelectionModel(model.getConfigurationSelection());
        list.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected,
                    boolean focus) {
                Object text = value instanceof GUIRegistry ? ((GUIRegistry) value).getDisplayName() : value;
                return super.getListCellRendererComponent(l, text, index, selected, focus);
            }
        });
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton activate = new JButton(model.getActivateAction());
        JButton close = new JButton("Close");
        close.addActionListener(e -> dialog.dispose());
        buttons.add(activate);
        buttons.add(close);
        content.add(buttons, BorderLayout.SOUTH);
        model.setComponent(content);
        dialog.setContentPane(content);
        dialog.pack();
        dialog.setLocationRelativeTo(panel);
        dialog.setVisible(true);
    }
}
