package beldetia.marvin.common.swing.modules.preferences;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.spi.ui.AbstractConfigurationPanel;
import beldetia.marvin.swing.DelegatingAction;

import com.jgoodies.forms.factories.Borders;

import java.awt.GridLayout;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Preferences tab for the structure settings: which errors are shown, how bonds follow dragged
 * atoms, S-group validation, and whether deleting a terminal bond also deletes its atom.
 */
public class StructurePanel extends AbstractConfigurationPanel {

    private static final ResourceBundle RESOURCES = MolPanel.getResourceBundle(StructurePanel.class.getName());

    private static final String WITH_ATOM = "withAtom";
    private static final String WITHOUT_ATOM = "withoutAtom";

    /**
     * The user settings keys shown, one check box each, in this order.
     */
    private static final String[] KEYS = {
        "valenceErrorVisible", "valencePropertyVisible", "ligandErrorVisible", "bondDraggedAlong",
        "validateSgroupsAtCreation", "terminalBondDeletionStyle"
    };

    private final MolPanel molPanel;
    private UserSettings settings;
    private final JCheckBox[] boxes = new JCheckBox[KEYS.length];

    public StructurePanel(MolPanel panel) {
        this.molPanel = panel;
    }

    @Override
    public int getOrder() {
        return 1;
    }

    @Override
    public String getName() {
        return "Structure"; //$NON-NLS-1$
    }

    @Override
    public String getVisibleName() {
        return RESOURCES.getString(getName());
    }

    @Override
    public JComponent createAndInitializeComponent(UserSettings userSettings, Map<Integer, DelegatingAction> uiActions) {
        registerActionHandlers(uiActions);
        this.settings = userSettings;
        JPanel panel = new JPanel(new GridLayout(KEYS.length, 1, 0, 3));
        panel.setName(getName());
        panel.setBorder(Borders.TABBED_DIALOG);
        for (int i = 0; i < KEYS.length; i++) {
            boxes[i] = new JCheckBox(RESOURCES.getString(KEYS[i]));
            panel.add(boxes[i]);
        }
        setGUIStateFrom(settings.asProperties("all"));
        return panel;
    }

    /**
     * The terminal bond deletion style is ticked for "withAtom"; every other key is a boolean.
     */
    private void setGUIStateFrom(Properties properties) {
        for (int i = 0; i < KEYS.length - 1; i++) {
            boxes[i].setSelected(Boolean.parseBoolean(properties.getProperty(KEYS[i])));
        }
        boxes[KEYS.length - 1].setSelected(WITH_ATOM.equals(properties.getProperty(KEYS[KEYS.length - 1])));
    }

    @Override
    protected void handleRestoreDefaultsAction() {
        super.handleRestoreDefaultsAction();
        setGUIStateFrom(settings.asProperties("default"));
    }

    @Override
    protected void handleCancelAction() {
        super.handleCancelAction();
        setGUIStateFrom(settings.asProperties("all"));
    }

    @Override
    protected void handleOkAction() {
        super.handleOkAction();
        settings.setValenceErrorVisible(boxes[0].isSelected());
        molPanel.setValenceErrorVisible(boxes[0].isSelected());
        molPanel.setValencePropertyVisible(boxes[1].isSelected());
        molPanel.setLigandErrorVisible(boxes[2].isSelected());
        molPanel.setBondDraggedAlong(boxes[3].isSelected());
        settings.setvalidateSgroupsAtCreation(boxes[4].isSelected());
        settings.setTerminalBondDeletionStyle(boxes[5].isSelected() ? WITH_ATOM : WITHOUT_ATOM);
    }
}
