/*
 * Builds and runs a preferences page for saving and loading: where the default location is, which
 * view settings go into MRV files, the recent-file list size, and two service URLs. The host calls
 * createAndInitializeComponent first. It keeps the given UserSettings and builds the widgets from
 * molPanel's settings. OK copies the widget state into the kept UserSettings. Cancel and Restore
 * Defaults refill the widgets from a Properties snapshot of those settings. A private listener
 * enables or disables the location field and Browse button as the location radio buttons change,
 * and fills the field from a directory chooser.
 */
package beldetia.marvin.common.swing.modules.preferences;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.spi.ui.AbstractConfigurationPanel;
import beldetia.marvin.swing.DelegatingAction;
import beldetia.marvin.view.swing.ViewPanel;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

public class SaveLoadPanel extends AbstractConfigurationPanel {
    /**
     * Stays null when the bundle lookup throws MissingResourceException; that failure is only
     * printed to standard error.
     */
    private static final ResourceBundle RESOURCES;

    static {
        // The bundle is loaded into a local first so the static final field is assigned exactly
        // once, whether or not the lookup succeeds.
        ResourceBundle rc = null;
        try {
            rc = MolPanel.getResourceBundle(SaveLoadPanel.class.getName());
        } catch (MissingResourceException ex) {
            System.err.println("Preferences.properties not found");
        }
        RESOURCES = rc;
    }

    /**
     * Set by createAndInitializeComponent; the OK, Cancel and Restore Defaults handlers all read
     * it, so that call must come first.
     */
    private UserSettings userSettings;

    /**
     * Supplies the settings used to build the widgets and in the listener; whether it is a
     * ViewPanel decides between the view and sketch recent-file sizes.
     */
    private final MolPanel molPanel;

    private JSpinner recentFileEntriesSpinner;

    /* URL for the remote image import service */
    private JTextField imageImportServiceURLTextField;

    private JTextField nameIOServiceURLTextField;

    private JTextField locationTextField;

    private JButton saveBrowseButton;

    private JCheckBox saveLoadGUISettings_CB;

    private JCheckBox saveLoadZoomFactor_CB;

    private JCheckBox loadZoomToScaffold_CB;

    private JCheckBox saveBOM;

    /**
     * Keeps the three location buttons mutually exclusive; the selected button's action command is
     * the string stored as the load/save location.
     */
    ButtonGroup locationRBGroup;

    private JRadioButton locationStartup;

    private JRadioButton locationLast;

    private JRadioButton locationCustom;

    public SaveLoadPanel(final MolPanel panel) {
        molPanel = panel;
    }

    @Override
    public int getOrder() {
        return 5;
    }

    @Override
    public String getName() {
        return "Save";
    }

    @Override
    public String getVisibleName() {
        // The internal name "Save" doubles as the resource key for the displayed title.
        return RESOURCES.getString(getName());
    }

    /**
     * Stores the settings and registers the handlers before building, so the OK, Cancel and
     * Restore Defaults handlers always have userSettings to work on.
     */
    @Override
    public JComponent createAndInitializeComponent(final UserSettings settings,
                                                   final Map<Integer, DelegatingAction> uiActions) {
        userSettings = settings;
        registerActionHandlers(uiActions);
        return createSavePanel();
    }

    private JPanel createSavePanel() {
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        CellConstraints cc = new CellConstraints();
        final UserSettings settings = molPanel.getUserSettings();
        final JPanel panel = new JPanel();
        final SaveLoadActionListener listener = new SaveLoadActionListener(panel);

        panel.setName("save");
        panel.setBorder(Borders.TABBED_DIALOG);
        // Odd rows hold components and even rows are 3dlu gaps; titles go in column 1, controls in
        // column 4 and the Browse button in column 7.
        panel.setLayout(new FormLayout("default, 3dlu, left:pref, fill:default:grow, left:default, 3dlu, default",
                                       "pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu"
                                       + ", pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref,"));

        // row 1
        JLabel defaultLocationTitle = compFactory.createTitle(RESOURCES.getString("Save.defaultLocation"));
        panel.add(defaultLocationTitle, cc.xy(1, 1));

        // column 4
        locationTextField = new JTextField();
        // Prefilled with the working directory here; the radio-button blocks below clear it again
        // unless the custom location is stored.
        if (settings.getLoadWorkingDir() != null) {
            locationTextField.setText(settings.getLoadWorkingDir().getAbsolutePath());
        } else {
            locationTextField.setText("");
        }
        // Placed in row 7, under the three location buttons in rows 1, 3 and 5.
        panel.add(locationTextField, cc.xy(4, 7));

        // create button "Browse...", row 7, column 7
        saveBrowseButton = new JButton(RESOURCES.getString("Save.browseButton"));
        saveBrowseButton.setName("saveBrowseButton");
        saveBrowseButton.setActionCommand("saveBrowseButton");
        saveBrowseButton.addActionListener(listener);
        panel.add(saveBrowseButton, cc.xy(7, 7));

        locationStartup = new JRadioButton();
        locationStartup.setText(RESOURCES.getString("Save.startup"));
        locationStartup.setActionCommand("saveStartupLocation");
        // The three location blocks below decide whether the field and Browse button are enabled.
        // Whichever matches the stored location wins; as in setGUIStateFrom, a value that matches
        // neither the startup nor the custom command selects the last-location button.
        if ("saveStartupLocation".equals(settings.getLoadSaveLocation())) {
            locationStartup.setSelected(true);
            locationTextField.setEnabled(false);
            locationTextField.setEditable(false);
            saveBrowseButton.setEnabled(false);
            locationTextField.setText("");
        }
        locationStartup.addActionListener(listener);
        panel.add(locationStartup, cc.xy(4, 1));

        locationLast = new JRadioButton();
        locationLast.setText(RESOURCES.getString("Save.lastLocation"));
        locationLast.setActionCommand("saveLastLocation");

        if (!"saveStartupLocation".equals(settings.getLoadSaveLocation())
                && !"saveCustomLocation".equals(settings.getLoadSaveLocation())) {
            locationLast.setSelected(true);
            locationTextField.setEnabled(false);
            locationTextField.setEditable(false);
            locationTextField.setText("");
            saveBrowseButton.setEnabled(false);
        }
        locationLast.addActionListener(listener);
        panel.add(locationLast, cc.xy(4, 3));

        locationCustom = new JRadioButton();
        locationCustom.setText(RESOURCES.getString("Save.customDir"));
        locationCustom.setActionCommand("saveCustomLocation");
        if ("saveCustomLocation".equals(settings.getLoadSaveLocation())) {
            locationCustom.setSelected(true);
            locationTextField.setEnabled(true);
            locationTextField.setEditable(true);
            saveBrowseButton.setEnabled(true);
            //check for settings
            if (settings.getLoadWorkingDir() != null) {
                locationTextField.setText(settings.getLoadWorkingDir().getAbsolutePath());
            } else {
                locationTextField.setText("");
            }
        }
        locationCustom.addActionListener(listener);
        panel.add(locationCustom, cc.xy(4, 5));
        // For any stored value exactly one of the three conditions above holds, so exactly one
        // button is already selected when they join the group.
        locationRBGroup = new ButtonGroup();
        // add load/save location radio buttons to group
        locationRBGroup.add(locationStartup);
        locationRBGroup.add(locationLast);
        locationRBGroup.add(locationCustom);

        // row 9
        JComponent saveControlLabel = compFactory.createTitle(RESOURCES.getString("Save.saveSettingsIntoMRV"));
        panel.add(saveControlLabel, cc.xy(1, 9));

        boolean isChecked;

        // One flag is reused for each checkbox's starting state, read from the matching setting.
        isChecked = settings.getSaveGUIPropertiesInMRV();
        saveLoadGUISettings_CB = new JCheckBox(RESOURCES.getString("Save.saveLoadGUISettings_CB"), isChecked);
        saveLoadGUISettings_CB.setEnabled(true);
        saveLoadGUISettings_CB.setActionCommand("saveLoadGUISettings");
        saveLoadGUISettings_CB.addActionListener(listener);
        panel.add(saveLoadGUISettings_CB, cc.xy(4, 9));


        // row 11
        //Get zoom settings
        isChecked = settings.getSaveLoadZoomFactorToMRV();
        saveLoadZoomFactor_CB = new JCheckBox(RESOURCES.getString("Save.saveLoadZoomFactor_CB"), isChecked);
        saveLoadZoomFactor_CB.setEnabled(true);
        panel.add(saveLoadZoomFactor_CB, cc.xy(4, 11));
        saveLoadZoomFactor_CB.setActionCommand("saveLoadZoomFactor");
        saveLoadZoomFactor_CB.addActionListener(listener);

        // row 13
        isChecked = settings.isZoomToScaffoldOnLoad();
        loadZoomToScaffold_CB = new JCheckBox(RESOURCES.getString("Save.loadZoomToScaffold_CB"), isChecked);
        loadZoomToScaffold_CB.setEnabled(true);
        panel.add(loadZoomToScaffold_CB, cc.xy(4, 13));
        loadZoomToScaffold_CB.setActionCommand("loadZoomToScaffold");
        loadZoomToScaffold_CB.addActionListener(listener);

        // row 15
        isChecked = settings.isSaveBOM();
        saveBOM = new JCheckBox(RESOURCES.getString("Save.writeBOM_CB"), isChecked);
        saveBOM.setEnabled(true);
        panel.add(saveBOM, cc.xy(4, 15));
        saveBOM.setActionCommand("saveBOM");
        saveBOM.addActionListener(listener);

        // row 17
        JLabel recentEntriesLabel = compFactory.createTitle(RESOURCES.getString("Save.recentEntries_Label"));
        panel.add(recentEntriesLabel, cc.xy(1, 17));
        recentFileEntriesSpinner = new JSpinner();
        // Range 1 to 50 in steps of 1. A stored size outside that range makes the
        // SpinnerNumberModel constructor throw IllegalArgumentException.
        if (molPanel instanceof ViewPanel) {
            recentFileEntriesSpinner.setModel(new SpinnerNumberModel(settings.getViewRecentFileListSize(), 1, 50, 1));
        } else {
            recentFileEntriesSpinner.setModel(new SpinnerNumberModel(settings.getSketchRecentFileListSize(), 1, 50, 1));
        }
        panel.add(recentFileEntriesSpinner, cc.xy(4, 17));


        // row 19
        JLabel imageImportServiceURLLabel = compFactory.createTitle(RESOURCES.getString("Save.imageImportServiceURL"));
        panel.add(imageImportServiceURLLabel, cc.xy(1, 19));
        imageImportServiceURLTextField = new JTextField();
        if (settings.getImageImportServiceURL() != null && !settings.getImageImportServiceURL().isEmpty()) {
            imageImportServiceURLTextField.setText(settings.getImageImportServiceURL());
        } else {
            imageImportServiceURLTextField.setText("http://");
        }
        panel.add(imageImportServiceURLTextField, cc.xy(4, 19));

        // row 21
        JLabel nameIOServiceURLLabel = compFactory.createTitle(RESOURCES.getString("Save.nameIOServiceURL"));
        panel.add(nameIOServiceURLLabel, cc.xy(1, 21));
        nameIOServiceURLTextField = new JTextField();
        if (settings.getNameIOServiceURL() != null && !settings.getNameIOServiceURL().isEmpty()) {
            nameIOServiceURLTextField.setText(settings.getNameIOServiceURL());
        } else {
            nameIOServiceURLTextField.setText("http://");
        }
        panel.add(nameIOServiceURLTextField, cc.xy(4, 21));

        return panel;
    }

    @Override
    protected void handleOkAction() {
        super.handleOkAction();
        // A button in the group is always selected after the panel is built; a stored location
        // matching none of the three action commands selects the last-location button.
        userSettings.setLoadSaveLocation(locationRBGroup.getSelection().getActionCommand());
        // A working directory is kept only for the custom location. Choosing startup or last
        // location clears it to "".
        if ("saveCustomLocation".equals(locationRBGroup.getSelection().getActionCommand())) {
            userSettings.setLoadWorkingDir(locationTextField.getText());
        } else {
            userSettings.setLoadWorkingDir("");
        }

        // The model holds Integers, so toString followed by parseInt gives back the spinner's
        // number.
        int recentFileListSize = Integer.parseInt(recentFileEntriesSpinner.getValue().toString());
        if (molPanel instanceof ViewPanel) {
            userSettings.setViewRecentFileListSize(recentFileListSize);
            ((ViewPanel) molPanel).updateRecentFileListMenu();
            SwingUtilities.invokeLater(() -> {
                ((ViewPanel) molPanel).getTableSupport().enqueueUpdate();
            });
        } else {
            userSettings.setSketchRecentFileListSize(recentFileListSize);
        }

        userSettings.setSaveGUIPropertiesInMRV(saveLoadGUISettings_CB.isSelected());
        userSettings.setSaveLoadZoomFactorToMRV(saveLoadZoomFactor_CB.isSelected());
        userSettings.setZoomToScaffoldOnLoad(loadZoomToScaffold_CB.isSelected());
        userSettings.setSaveBOM(saveBOM.isSelected());

        if (!imageImportServiceURLTextField.getText().trim().equals("http://")) {
            userSettings.setImageImportServiceURL(imageImportServiceURLTextField.getText().trim());
        } else {
            userSettings.setImageImportServiceURL("");
        }
        if (!nameIOServiceURLTextField.getText().trim().equals("http://")) {
            userSettings.setNameIOServiceURL(nameIOServiceURLTextField.getText().trim());
        } else {
            userSettings.setNameIOServiceURL("");
        }
    }

    @Override
    protected void handleRestoreDefaultsAction() {
        super.handleRestoreDefaultsAction();
        // Refills the widgets from the settings' "default" property snapshot instead of the
        // current values.
        setGUIStateFrom(userSettings.asProperties("default"));
    }

    @Override
    protected void handleCancelAction() {
        super.handleCancelAction();
        // Refills the widgets from the current stored values, dropping any edits made since the
        // last OK.
        setGUIStateFrom(userSettings.asProperties("all"));
    }

    /**
     * Copies a Properties snapshot into the widgets, keeping the field and Browse-button enabling
     * the same as in the listener. A missing size key makes Integer.parseInt throw
     * NumberFormatException. A missing boolean key leaves its checkbox cleared, because
     * Boolean.parseBoolean(null) returns false.
     */
    private void setGUIStateFrom(Properties properties) {
        String location = properties.getProperty("loadSaveLocation");
        if ("saveCustomLocation".equals(location)) //custom
        {
            locationTextField.setEditable(true);
            locationTextField.setEnabled(true);
            // The text comes straight from the snapshot, not from the File-based getter used when
            // building the panel.
            locationTextField.setText(properties.getProperty("loadWorkingDir"));
            saveBrowseButton.setEnabled(true);
            locationCustom.setSelected(true);
        } else {
            if ("saveStartupLocation".equals(location)) { //startup directory
                locationStartup.setSelected(true);
            } else { //dir of last saved/loaded mol
                locationLast.setSelected(true);
            }
            locationTextField.setEditable(false);
            locationTextField.setEnabled(false);
            locationTextField.setText("");
            saveBrowseButton.setEnabled(false);
        }

        if (molPanel instanceof ViewPanel) {
            // Only the size that matches the panel type is read; the other key is ignored.
            recentFileEntriesSpinner.setValue(Integer.parseInt(properties.getProperty("viewRecentFileListSize")));
        } else {
            recentFileEntriesSpinner.setValue(Integer.parseInt(properties.getProperty("sketchRecentFileListSize")));
        }
        imageImportServiceURLTextField.setText(properties
                .getProperty("imageImportServiceURL"));
        // Note that the key read here is "namingWebServiceURL".
        nameIOServiceURLTextField.setText(properties.getProperty("namingWebServiceURL"));
        saveLoadGUISettings_CB.setSelected(Boolean.parseBoolean(properties.getProperty("saveGUIProperties")));
        saveLoadZoomFactor_CB.setSelected(Boolean.parseBoolean(properties.getProperty("saveLoadZoomFactorToMRV")));
        loadZoomToScaffold_CB.setSelected(Boolean.parseBoolean(properties.getProperty("zoomToScaffoldOnLoad")));
        saveBOM.setSelected(Boolean.parseBoolean(properties.getProperty("saveBOM")));
    }

    // Listener class of this panel to react on actions
    private class SaveLoadActionListener implements ActionListener {
        /**
         * Used as the owner of the directory chooser dialog.
         */
        final JComponent parent;

        SaveLoadActionListener(final JComponent parent) {
            this.parent = parent;
        }

        @Override
        public void actionPerformed(final ActionEvent ev) {
            // Dispatches on the action command. The checkbox commands, such as "saveBOM", match no
            // branch, so clicking a checkbox does nothing here and its state is read only on OK.
            String cmd = ev.getActionCommand();
            ev.getSource();

            if (cmd.equals("saveStartupLocation") ||
                cmd.equals("saveLastLocation"))	{
                // Text typed in the field is cleared when switching away from the custom location;
                // it is not kept for a later switch back.
                locationTextField.setEditable(false);
                locationTextField.setEnabled(false);
                locationTextField.setText("");
                saveBrowseButton.setEnabled(false);
            } else if (cmd.equals("saveCustomLocation") ) {
                // Refills the field from the current settings. Example: with working directory
                // /data set, choosing the custom location shows its absolute path; with no
                // directory set the field is empty.
                UserSettings settings = molPanel.getUserSettings();
                locationTextField.setEditable(true);
                locationTextField.setEnabled(true);

                if (settings != null && settings.getLoadWorkingDir() != null) {
                    locationTextField.setText(settings.getLoadWorkingDir().getAbsolutePath()); //path
                } else {
                    locationTextField.setText("");
                }
                saveBrowseButton.setEnabled(true);
            } else if (cmd.equals("saveBrowseButton")) {
                final UserSettings settings = molPanel.getUserSettings();
                // With no settings available, Browse opens no dialog.
                if (settings != null) {
                    final JFileChooser fc = new JFileChooser();
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                    // The chooser starts at the stored working directory. JFileChooser falls back
                    // to the user's default directory when that directory is null.
                    fc.setCurrentDirectory(settings.getLoadWorkingDir());
                    final int fcRetVal = fc.showDialog(this.parent,
                            RESOURCES.getString("Save.fileChooserOkButtonText"));
                    // On cancel the field is left as it was. A chosen path only reaches the
                    // settings through OK.
                    if (fcRetVal == JFileChooser.APPROVE_OPTION) {
                        //Get the textfield/fileChooser for custom directory:
                        locationTextField.setText(fc.getSelectedFile().getAbsolutePath()); //path
                    }
                }
        }
        }
    }
 }
