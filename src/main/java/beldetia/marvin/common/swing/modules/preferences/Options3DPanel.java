/*
 * Builds the 3D preferences tab, which holds two text fields for stick width and ball radius, a
 * fog slider, and five radio buttons that pick a 3D cleaning option string.
 * createAndInitializeComponent must run first, because it stores the settings and creates every
 * widget the other methods use. Starting values come from the user settings and the MolPanel.
 * Text-field input is checked when a field loses focus and kept in two double fields.
 * handleOkAction writes those doubles, the slider value and the selected option string back to the
 * MolPanel, while cancel and restore-defaults reload the widgets from property views of the
 * settings.
 */
package beldetia.marvin.common.swing.modules.preferences;

import beldetia.marvin.common.UserSettings;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.spi.ui.AbstractConfigurationPanel;
import beldetia.marvin.swing.DelegatingAction;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

public class Options3DPanel extends AbstractConfigurationPanel {

    /**
     * Preferred size of the fog slider, 300 by 50 pixels.
     */
    private static final Dimension SLIDER_PREFERRED_DIMENSION = new Dimension(300, 50);
    /**
     * Stays null when the bundle lookup throws MissingResourceException, because that error is
     * only printed; every label lookup in this class depends on the bundle being found.
     */
    private static final ResourceBundle RESOURCES;

    static {
        ResourceBundle rc = null;
        try {
            rc = MolPanel.getResourceBundle(Options3DPanel.class.getName());
        } catch (MissingResourceException ex) {
            System.err.println("Preferences.properties not found");
        }
        // Assigned once, outside the try, because a static final field must be definitely assigned
        // exactly once.
        RESOURCES = rc;
    }

    private final MolPanel molPanel;
    private UserSettings settings;

    private JSlider fogSlider;
    /**
     * Last accepted stick width. The focus listener replaces it only with a positive parsed value,
     * and handleOkAction sends it to the MolPanel, so the raw field text is never saved directly.
     */
    private double threedimStickwVal;
    private JTextField threedimStickwTF;
    private double threedimRadiusVal;
    private JTextField threedimRadiusTF;

    /**
     * These five buttons share one ButtonGroup, and each one maps to exactly one option string in
     * set3dCleanButtonsFromString and set3DCleaningMethodOption.
     */
    private JRadioButton clean3DFineBuildRB;
    private JRadioButton clean3DFineWithHRB;
    private JRadioButton clean3DFastBuildRB;
    private JRadioButton clean3DBuildOrOptimizeRB;
    private JRadioButton clean3DGradientOptimizeRB;


    public Options3DPanel(MolPanel panel) {
        this.molPanel = panel;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String getName() {
        // The name is both the Swing name of the built panel and the resource key for the visible
        // tab title.
        return "3DOptions"; //$NON-NLS-1$
    }

    @Override
    public String getVisibleName() {
        return RESOURCES.getString(getName());
    }

    /**
     * The settings must be stored before create3DCleaningPanel runs, because
     * addDisplayDrawSettings reads the stick thickness and ball radius from them.
     */
    @Override
    public JComponent createAndInitializeComponent(UserSettings userSettings, Map<Integer, DelegatingAction> uiActions) {
        registerActionHandlers(uiActions);
        this.settings = userSettings;
        return create3DCleaningPanel();
    }

    private JPanel create3DCleaningPanel() {
        JPanel panel = new JPanel();
        panel.setName(getName());
        panel.setBorder(Borders.TABBED_DIALOG);
        // The layout has seven columns, and its rows alternate content rows with 3dlu gaps, so
        // components sit on odd rows 1 to 19; row 7 is a fixed 30px spacer between the upper
        // sections and the cleaning options.
        panel.setLayout(new FormLayout(
                "left:default, default, pref, 30px, fill:pref:grow, left:pref, fill:default:grow",// columns
                "pref, 3dlu, pref, 3dlu, pref, 3dlu, 30px, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu, pref, 3dlu" // rows
        ));

        // Each section places itself in fixed cells: draw settings in columns 1 and 3 on rows 3
        // and 5, fog in column 5 on rows 3 and 5, and cleaning options in column 1 from row 9
        // down.
        addDisplayDrawSettings(panel);
        addDepthCueSlider(panel);
        add3DCleaningSettings(panel);

        return panel;
    }

    // stick width, ball radius settings
    private void addDisplayDrawSettings(JPanel panel) {
        // One listener serves both text fields and tells them apart by the event source; the panel
        // is passed in as the parent for its error dialog.
        Options3DFocusListener listener = new Options3DFocusListener(panel);
        JComponent title = DefaultComponentFactory.getInstance().createTitle(RESOURCES.getString("Display.DrawSettings"));
        // Spans all seven columns of row 1.
        panel.add(title, "1, 1, 7, 1, left, center");
        // components in row 3
        threedimStickwVal = settings.getStickThickness();
        threedimRadiusVal = settings.getBallRadius();
        JLabel label4 = new JLabel(RESOURCES.getString("Display.stickDiameter") + ":");
        panel.add(label4, "1, 3");
        threedimStickwTF = new JTextField(5);
        threedimStickwTF.setText(String.valueOf(threedimStickwVal));
        threedimStickwTF.addFocusListener(listener);
        panel.add(threedimStickwTF, "3, 3");

        // now ball radius
        JLabel label5 = new JLabel(RESOURCES.getString("Display.ballRadius") + ":");
        panel.add(label5, "1, 5");
        threedimRadiusTF = new JTextField(5);
        threedimRadiusTF.setText(String.valueOf(threedimRadiusVal));
        threedimRadiusTF.addFocusListener(listener);
        panel.add(threedimRadiusTF, "3, 5");
    }


    private void addDepthCueSlider(JPanel panel) {
        // fog factor slider
        JComponent fogTitle = DefaultComponentFactory.getInstance().createTitle(RESOURCES.getString("Display.FogSlider") + ": ");
        panel.add(fogTitle, "5, 3");
        fogTitle.setEnabled(true);

        // The range is 0 to 100, starting at the current fog factor; JSlider rejects a starting
        // value outside that range with an IllegalArgumentException.
        fogSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, molPanel.getUserSettings().getFogFactor());
        // Spans columns 5 to 7 of row 5, under the fog title in row 3.
        panel.add(fogSlider,"5, 5, 3, 5, center, top");
        fogSlider.setMajorTickSpacing(10);
        fogSlider.setPaintTicks(true);
        fogSlider.setPreferredSize(SLIDER_PREFERRED_DIMENSION);

        // Text labels sit at 0, 33, 66 and 100, and ticks are drawn every 10 units.
        java.util.Hashtable<Integer,JLabel> labelTable = new java.util.Hashtable<>();
        labelTable.put( 0, new JLabel(RESOURCES.getString("Display.FogNoFog")));
        labelTable.put( 33, new JLabel(RESOURCES.getString("Display.FogWeak")));
        labelTable.put( 66, new JLabel(RESOURCES.getString("Display.FogMedium")));
        labelTable.put( 100, new JLabel(RESOURCES.getString("Display.FogStrong")));
        fogSlider.setLabelTable( labelTable);
        fogSlider.setPaintLabels(true);
    }

    private void add3DCleaningSettings(JPanel panel) {
        CellConstraints cc = new CellConstraints();
        // Row 9 takes the title and the buttons go on rows 11, 13, 15, 17 and 19, each step of 2
        // skipping a 3dlu gap row.
        int base = 9;
        int column = 1;
        JComponent title1 = DefaultComponentFactory.getInstance().createTitle(RESOURCES.getString("3DcleaningMethodLabel"));
        panel.add(title1, cc.xy(column, base));

        clean3DFineBuildRB = new JRadioButton(RESOURCES.getString("3DcleaningMethod.fineBuild"));
        panel.add(clean3DFineBuildRB, cc.xy(column, base + 2));

        clean3DFineWithHRB = new JRadioButton(RESOURCES.getString("3DcleaningMethod.fineWithHydrogenize"));
        panel.add(clean3DFineWithHRB, cc.xy(column, base + 4));

        clean3DFastBuildRB = new JRadioButton(RESOURCES.getString("3DcleaningMethod.fastBuild"));
        panel.add(clean3DFastBuildRB, cc.xy(column, base + 6));

        clean3DBuildOrOptimizeRB = new JRadioButton(RESOURCES.getString("3DcleaningMethod.buildOrOptimize"));
        panel.add(clean3DBuildOrOptimizeRB, cc.xy(column, base + 8));

        clean3DGradientOptimizeRB = new JRadioButton(RESOURCES.getString("3DcleaningMethod.gradientOptimize"));
        panel.add(clean3DGradientOptimizeRB, cc.xy(column, base + 10));

        String cv = molPanel.getClean3dOpts();
        // The initial selection is set before the group is built; an unknown string leaves no
        // button selected.
        set3dCleanButtonsFromString(cv);

        ButtonGroup group = new ButtonGroup();
        group.add(clean3DFineBuildRB);
        group.add(clean3DFineWithHRB);
        group.add(clean3DFastBuildRB);
        group.add(clean3DBuildOrOptimizeRB);
        group.add(clean3DGradientOptimizeRB);
    }

    /**
     * Compares case-insensitively with the five known strings. A null or unknown value matches
     * none of them and leaves the current selection unchanged rather than clearing it.
     */
    private void set3dCleanButtonsFromString(String cv) {
        if ("S{fine}".equalsIgnoreCase(cv)) {
            clean3DFineBuildRB.setSelected(true);
        } else if ("S{fine}[prehydrogenize]".equalsIgnoreCase(cv)) {
            clean3DFineWithHRB.setSelected(true);
        } else if ("S{fast}".equalsIgnoreCase(cv)) {
            clean3DFastBuildRB.setSelected(true);
        } else if ("c31o1S{fine}".equalsIgnoreCase(cv)) {
            clean3DBuildOrOptimizeRB.setSelected(true);
        } else if ("c2o1".equalsIgnoreCase(cv)) {
            clean3DGradientOptimizeRB.setSelected(true);
        }
    }


    @Override
    protected void handleRestoreDefaultsAction() {
        super.handleRestoreDefaultsAction();
        // Reloads the widgets from the settings' "default" property view after the superclass
        // handling.
        setGUIStateFrom(settings.asProperties("default"));
    }

    @Override
    protected void handleCancelAction() {
        super.handleCancelAction();
        setGUIStateFrom(settings.asProperties("all"));
    }

    /**
     * Expects stickThickness, ballRadius and fogFactor to be present and numeric, since a missing
     * or malformed value makes the parse calls throw. The doubles are updated along with the
     * fields, so a later OK saves the reloaded values.
     */
    private void setGUIStateFrom(Properties properties) {
        threedimStickwVal = Double.parseDouble(properties.getProperty("stickThickness"));
        threedimStickwTF.setText(String.valueOf(threedimStickwVal));

        threedimRadiusVal = Double.parseDouble(properties.getProperty("ballRadius"));
        threedimRadiusTF.setText(String.valueOf(threedimRadiusVal));

        fogSlider.setValue(Integer.parseInt(properties.getProperty("fogFactor")));
        set3dCleanButtonsFromString(properties.getProperty("clean3dOpts"));

    }

    @Override
    protected void handleOkAction() {
        // Saves the validated doubles rather than the current field text, so text not yet checked
        // by a focus change is not what is stored.
        super.handleOkAction();
        set3DCleaningMethodOption();
        molPanel.setStickThickness(threedimStickwVal);
        molPanel.setBallRadius(threedimRadiusVal);
        molPanel.setFogFactor(fogSlider.getValue());
    }

    private void set3DCleaningMethodOption() {
        // Stays null, and null is passed to setClean3dOpts, when no button is selected.
        String v = null;
        if (clean3DFineBuildRB.isSelected()) {
            v = "S{fine}";
        } else if (clean3DFineWithHRB.isSelected()) {
            v = "S{fine}[prehydrogenize]";
        } else if (clean3DFastBuildRB.isSelected()) {
            v = "S{fast}";
        } else if (clean3DBuildOrOptimizeRB.isSelected()) {
            v = "c31o1S{fine}";
        } else if (clean3DGradientOptimizeRB.isSelected()) {
            v = "c2o1";
        }
        molPanel.setClean3dOpts(v);
    }

    private class Options3DFocusListener implements FocusListener {

        JComponent panel;

        Options3DFocusListener(JComponent panel){
            this.panel = panel;
        }

        @Override
        public void focusGained(FocusEvent ev) {
        }
        @Override
        public void focusLost(FocusEvent ev) {
            Object src = ev.getSource();
            if (src instanceof JTextField) {
                JTextField t = (JTextField)src;
                // The -1 start value makes unparsable text fall into the same rejection branch as
                // zero or negative input.
                double x = -1;

                try{
                    x = Double.parseDouble(t.getText());
                }catch(NumberFormatException e){
                }

                if (t == threedimStickwTF || t == threedimRadiusTF) {
                    if(x>0){
                        if (t == threedimStickwTF){
                            threedimStickwVal = x;
                            // Rewriting the text normalises it, so "3" becomes "3.0".
                            threedimStickwTF.setText(String.valueOf(x));
                        } else if (t == threedimRadiusTF){
                            threedimRadiusVal = x;
                            threedimRadiusTF.setText(String.valueOf(x));
                        }

                    }else{
                        // Restores the last accepted value before showing the modal error, so the
                        // field never keeps invalid text.
                        if (t == threedimStickwTF){
                            x = threedimStickwVal;
                            threedimStickwTF.setText(String.valueOf(x));
                        }else if (t == threedimRadiusTF){
                            x = threedimRadiusVal;
                            threedimRadiusTF.setText(String.valueOf(x));
                        }
                        JOptionPane.showMessageDialog(
                                panel,
                                "Positive number expected.",
                                "Invalid value",
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
    }
}
