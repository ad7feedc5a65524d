/*
 * Builds and owns the modal preferences dialog for a MolPanel. It holds four built-in
 * configuration tabs, any ConfigurationPanel service tabs, an optional Addons tab, and a bar of
 * help, OK, cancel and restore-defaults buttons. The constructor creates the actions and then init
 * builds everything once; show only makes the dialog visible. The same action instances reach
 * every panel through getDialogActions, while this class itself only hides the dialog on OK or
 * cancel. A tab-change listener keeps exactly one mapped panel activated, looking panels up by tab
 * title.
 */
package beldetia.marvin.common.swing.modules.preferences;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.action.help.CommonHelpAction;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.spi.MarvinServiceLoader;
import beldetia.marvin.spi.addon.MarvinAddon;
import beldetia.marvin.spi.ui.ConfigurationPanel;
import beldetia.marvin.spi.ui.OrderedUIElement;
import beldetia.marvin.swing.DelegatingAction;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Preferences implements ActionListener, DispOptConsts {

    private static final Logger LOG = LoggerFactory.getLogger(Preferences.class);

    private static final String CANCEL_COMMAND = "cancel";
    private static final String OK_COMMAND = "ok";

    /**
     * Stays null when the bundle lookup throws, so the dialog title lookup in init depends on the
     * bundle being present.
     */
    private static final ResourceBundle RESOURCES;

    static {
        ResourceBundle rc = null;
        try {
            rc = MolPanel.getResourceBundle(Preferences.class.getName());
        } catch (MissingResourceException ex) {
            System.err.println("Preferences.properties not found");
        }
        RESOURCES = rc;
    }

    private MolPanel molPanel;
    private JDialog dialog = null;

    private JTabbedPane tabbedPane;
    /**
     * Shared by the button bar, the escape key binding and every configuration panel.
     */
    private final DelegatingAction okAction, cancelAction, restoreDefaultsAction, helpAction;

    /**
     * Keyed by visible tab title, matching what the change listener reads with getTitleAt. Two
     * panels with the same visible name overwrite each other, and the Addons tab has no entry, so
     * selecting it activates nothing.
     */
    private final Map<String, ConfigurationPanel> pluggedPanelMapping = new HashMap<>();
    /**
     * name/caption of the last activated tab. For this tab relevant
     * {@link ConfigurationPanel#activate()} has been already invoked. Use to invoke the deactivate
     * method.
     */
    private String activeTabName = null;

    public Preferences(MolPanel panel) {
        this.molPanel = panel;
        // The actions must exist before init, because init passes them to the panels, the escape
        // binding and the button bar.
        okAction = createAction(OK_COMMAND);
        cancelAction = createAction(CANCEL_COMMAND);
        restoreDefaultsAction = createAction("restoreDefaults");
        helpAction = new CommonHelpAction(this.molPanel);
        init();
    }

    private DelegatingAction createAction(String command) {
        // The button label comes from the global bundle, keyed by the command name; registering
        // this class as listener routes clicks to actionPerformed.
        String label = MolPanel.GRESOURCES.getString(command);
        final DelegatingAction result = new DelegatingAction(command, label);
        result.addActionListener(this);
        return result;
    }

    public void show() {
        // The dialog is modal, so this call blocks until OK, cancel or escape hides it.
        dialog.setVisible(true);
    }

    public void setPreferencesFor(MolPanel panel) {
        this.molPanel = panel;
    }

    private void init() {
        Window parent;
        // The dialog's modal owner is the MolPanel's parent dialog if it has one, otherwise its
        // parent frame.
        if (molPanel.isParentWindowDialog()) {
            dialog = new JDialog(molPanel.getParentDialog(), true);
            parent = molPanel.getParentDialog();
        } else {
            dialog = new JDialog(molPanel.getParentFrame(), true);
            parent = molPanel.getParentFrame();
        }
        // Escape goes through cancelAction, so it takes the same path as the Cancel button.
        handleEsc(cancelAction);

        dialog.setTitle(RESOURCES.getString("Preferences"));
        dialog.getContentPane().setLayout(new BorderLayout());

        JPanel dialogPane = new JPanel();
        dialogPane.setLayout(new BorderLayout());
        dialogPane.setBorder(Borders.TABBED_DIALOG);

        Container contentPane = new JPanel();
        contentPane.setLayout(new BorderLayout());

        tabbedPane = new JTabbedPane();

        final BondsPanel bondsPanel = new BondsPanel(molPanel);
        // Each built-in panel gets its own fresh action map holding the same shared action
        // objects.
        tabbedPane.add(
                bondsPanel.getVisibleName(),
                bondsPanel.createAndInitializeComponent(molPanel.getUserSettings(), getDialogActions()));

        final StructurePanel structurePanel = new StructurePanel(molPanel);
        tabbedPane.add(
                structurePanel.getVisibleName(),
                structurePanel.createAndInitializeComponent(molPanel.getUserSettings(), getDialogActions()));

        final SaveLoadPanel saveLoadPanel = new SaveLoadPanel(molPanel);
        tabbedPane.add(
                saveLoadPanel.getVisibleName(),
                saveLoadPanel.createAndInitializeComponent(molPanel.getUserSettings(), getDialogActions()));

        final Options3DPanel options3DPanel = new Options3DPanel(molPanel);
        tabbedPane.add(
                options3DPanel.getVisibleName(),
                options3DPanel.createAndInitializeComponent(molPanel.getUserSettings(), getDialogActions()));

        // Keys must equal the tab titles used above, so the change listener can find each panel.
        pluggedPanelMapping.put(bondsPanel.getVisibleName(), bondsPanel);
        pluggedPanelMapping.put(structurePanel.getVisibleName(), structurePanel);
        pluggedPanelMapping.put(saveLoadPanel.getVisibleName(), saveLoadPanel);
        pluggedPanelMapping.put(options3DPanel.getVisibleName(), options3DPanel);

        // Service tabs may be inserted among the built-in ones by their order, whereas the Addons
        // tab is always appended afterwards.
        registerServiceBasedTabs(tabbedPane);
        addAddonsTab();

        contentPane.add(tabbedPane, BorderLayout.NORTH);
        dialogPane.add(contentPane, BorderLayout.CENTER);
        dialogPane.add(addOkCancelPanel(dialog), BorderLayout.SOUTH);

        dialog.getContentPane().add(dialogPane, BorderLayout.CENTER);
        dialog.setResizable(false);
        // Packing first gives the dialog its final size, so it can then be centred on the parent.
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // Activates whichever tab is selected once building is done; later activations come from
        // the listener.
        activeTabName = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
        if (pluggedPanelMapping.containsKey(activeTabName)) {
            pluggedPanelMapping.get(activeTabName).activate();
        }

        // Added only after all tabs exist, so tab insertion during init triggers no deactivate or
        // activate calls. On each switch the previous panel is deactivated before the new one is
        // activated.
        tabbedPane.addChangeListener(e -> {
            if (pluggedPanelMapping.containsKey(activeTabName)) {
                pluggedPanelMapping.get(activeTabName).deactivate();
            }
            activeTabName = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex());
            if (pluggedPanelMapping.containsKey(activeTabName)) {
                pluggedPanelMapping.get(activeTabName).activate();
            }
        });
    }

    private void addAddonsTab() {
        Collection<MarvinAddon> addons = molPanel.getRegisteredAddons();
        // With no addons, no Addons tab is created.
        if (addons.isEmpty()) {
            return;
        }

        JScrollPane mainAddonPanel = new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JPanel containerPanel = new JPanel();
        mainAddonPanel.setPreferredSize(new Dimension(400, 300));

        Map<Integer, DelegatingAction> dialogActions = getDialogActions();

        List<JPanel> addonPanels = new ArrayList<>();

        // An addon that returns null adds nothing, and one that throws is logged and skipped.
        // AbstractMethodError is an Error rather than an Exception, so it needs its own catch.
        for (MarvinAddon addon : addons) {
            try {
                JPanel addonPanel = addon.createPreferencesAddonPanel(molPanel, dialogActions);
                if (addonPanel != null) {
                    addonPanels.add(addonPanel);
                }
            } catch (AbstractMethodError e) {
                LOG.error("AbstractMethodError", e);
            } catch (Exception cnfe) {
                LOG.error("Exception", cnfe);
            }
        }


        // The sequential vertical group stacks the panels with a 10px gap after each, and the
        // parallel horizontal group puts them in one column. The two loops add every panel to both
        // groups, as GroupLayout requires.
        GroupLayout gl = new GroupLayout(containerPanel);
        GroupLayout.Group verticalGroup = gl.createSequentialGroup();
        for (JPanel jp : addonPanels) {
            verticalGroup.addComponent(jp);
            verticalGroup.addGap(10);
        }

        GroupLayout.Group horizontalGroup = gl.createParallelGroup();
        for (JPanel jp : addonPanels) {
            horizontalGroup.addComponent(jp);
        }

        gl.setVerticalGroup(verticalGroup);
        gl.setHorizontalGroup(horizontalGroup);
        containerPanel.setLayout(gl);

        mainAddonPanel.getViewport().add(containerPanel);
        // This title is a literal, not a resource string.
        tabbedPane.addTab("Addons", mainAddonPanel);
    }

    private void handleEsc(Action cancel) {
        JRootPane rootPane = dialog.getRootPane();
        InputMap iMap = rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes escape work wherever focus is inside the
        // dialog.
        iMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        ActionMap aMap = rootPane.getActionMap();
        aMap.put("escape", cancel);
    }

    private JPanel addOkCancelPanel(JDialog dialog) {
        // Construct the bar with help, ok, cancel and restore defaults buttons
        JPanel buttonBar = new JPanel();
        buttonBar.setBorder(Borders.BUTTON_BAR_PAD);
        // Help sits in column 1, and the growing column 2 pushes OK, cancel and restore defaults
        // to the right, with 3dlu gaps between them.
        buttonBar.setLayout(new FormLayout(
                "pref, pref:grow, pref, 3dlu, pref, 3dlu, pref", //columns
                "pref")); //rows

        CellConstraints cc = new CellConstraints();
        buttonBar.add(new JButton(helpAction), cc.xy(1, 1));

        JButton okButton = new JButton(okAction);
        buttonBar.add(okButton, cc.xy(3, 1));
        buttonBar.add(new JButton(cancelAction), cc.xy(5, 1));
        buttonBar.add(new JButton(restoreDefaultsAction), cc.xy(7, 1));
        // Makes Enter trigger the OK action.
        dialog.getRootPane().setDefaultButton(okButton);

        return buttonBar;
    }

    private void registerServiceBasedTabs(final JTabbedPane pane) {
        final Map<Integer, DelegatingAction> dialogActions = getDialogActions();
        // Loads services with the user's experimental-features flag and sorts them in ascending
        // getOrder.
        final List<ConfigurationPanel> panelProviders = MarvinServiceLoader.loadService(
                ConfigurationPanel.class,
                molPanel.getUserSettings().isExperimentalFeaturesAreAllowed())
                .stream()
                .sorted(Comparator.comparingInt(OrderedUIElement::getOrder))
                .toList();

        for (final ConfigurationPanel panel : panelProviders) {
            int order = panel.getOrder();
            // The order is used as a tab index, and -1 appends instead. For example, with four
            // tabs, order 2 inserts at the third position while order 9 goes to the end; an order
            // equal to the tab count also inserts at the end.
            if (pane.getComponentCount() < order) {
                order = -1;
            }
            final JComponent component = panel.createAndInitializeComponent(
                    molPanel.getUserSettings(),
                    dialogActions);
            // The string argument becomes the tab title, so it matches the mapping key below.
            pane.add(component, panel.getVisibleName(), order);
            pluggedPanelMapping.put(panel.getVisibleName(), panel);
        }
    }

    /**
     * produces mapping from common dialog action type to the dialogs action instances
     */
    private Map<Integer, DelegatingAction> getDialogActions() {
        // A new map per call, so no panel shares a map instance with another; the capacity fits
        // the four entries.
        final Map<Integer, DelegatingAction> retval = new HashMap<>(4);
        retval.put(ConfigurationPanel.ACTION_ID_OK, okAction);
        retval.put(ConfigurationPanel.ACTION_ID_CANCEL, cancelAction);
        retval.put(ConfigurationPanel.ACTION_ID_RESTOREDEFAULTS, restoreDefaultsAction);
        retval.put(ConfigurationPanel.ACTION_ID_HELP, helpAction);
        return retval;
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        // Events whose source is not an Action are ignored.
        if (ev.getSource() instanceof Action) {
            handleActionCommands(ev);
        }
    }

    private void handleActionCommands(final ActionEvent ev) {
        final String command = ev.getActionCommand();
        // OK and cancel only hide the dialog; any other command, such as restoreDefaults, does
        // nothing here.
        if (command.equals(OK_COMMAND)) {
            dialog.setVisible(false);
        } else if (command.equals(CANCEL_COMMAND)) {
            dialog.setVisible(false);
        }
    }
}
