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

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Preferences tab for the 2D bond drawing sizes: bond length, double bond spacing, line width,
 * bold bond width and the spacing of hashed bonds, all in the unit of the user settings.
 */
public class BondsPanel extends AbstractConfigurationPanel {

    private static final ResourceBundle RESOURCES = MolPanel.getResourceBundle(BondsPanel.class.getName());

    /**
     * The user settings keys shown, one text field each, in this order.
     */
    private static final String[] KEYS = {
        "bondLength", "bondSpacing", "wireThickness", "boldBondWidth", "bondHashSpacing"
    };

    private final MolPanel molPanel;
    private UserSettings settings;
    private final JTextField[] fields = new JTextField[KEYS.length];

    public BondsPanel(MolPanel panel) {
        this.molPanel = panel;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String getName() {
        return "Bonds"; //$NON-NLS-1$
    }

    @Override
    public String getVisibleName() {
        return RESOURCES.getString(getName());
    }

    @Override
    public JComponent createAndInitializeComponent(UserSettings userSettings, Map<Integer, DelegatingAction> uiActions) {
        registerActionHandlers(uiActions);
        this.settings = userSettings;
        JPanel panel = new JPanel(new GridLayout(KEYS.length, 2, 6, 3));
        panel.setName(getName());
        panel.setBorder(Borders.TABBED_DIALOG);
        for (int i = 0; i < KEYS.length; i++) {
            fields[i] = new JTextField(6);
            panel.add(new JLabel(RESOURCES.getString(KEYS[i]) + ":"));
            panel.add(fields[i]);
        }
        setGUIStateFrom(settings.asProperties("all"));
        return panel;
    }

    private void setGUIStateFrom(Properties properties) {
        for (int i = 0; i < KEYS.length; i++) {
            fields[i].setText(properties.getProperty(KEYS[i]));
        }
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

    /**
     * Stores the positive numbers entered; a field holding anything else is reset to the stored
     * value.
     */
    @Override
    protected void handleOkAction() {
        super.handleOkAction();
        double[] values = new double[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            double old = Double.parseDouble(settings.getProperty(KEYS[i]));
            try {
                values[i] = Double.parseDouble(fields[i].getText().trim());
            } catch (NumberFormatException e) {
                values[i] = -1;
            }
            if (!(values[i] > 0)) {
                values[i] = old;
                fields[i].setText(String.valueOf(old));
            }
        }
        settings.setBondLength(values[0]);
        settings.setBondSpacing(values[1]);
        settings.setWireThickness(values[2]);
        settings.setBoldBondWidth(values[3]);
        settings.setBondHashSpacing(values[4]);
        molPanel.setBondLength(values[0]);
        molPanel.setBondSpacing(values[1]);
        molPanel.setWireThickness(values[2]);
        molPanel.setBoldBondWidth(values[3]);
    }
}
