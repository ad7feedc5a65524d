/*
 * Presents image export settings and keeps them in step with an ImageExportData model in both
 * directions. User edits arrive through the focus, item and action listeners. Each listener turns
 * the edit into a PropertyChangeEvent named "flost" that carries the last accepted value and the
 * current one, and propertyChange sends it to a validator for that component. A rejected value is
 * written back into its component. An accepted one is recorded and fired from the dialog as a
 * named property such as "scale", "bitrate" or "transparent". Events whose source is an
 * ImageExportData go the other way: they overwrite components and their recorded values, and
 * getConfirmed reports whether Save hid the modal dialog.
 */
package beldetia.marvin.common.swing.modules.image.io.export;

import beldetia.marvin.paint.internal.MolPainterCommon;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * A customizable dialog for exporting an image.
 * 
 * 
 * <p>A dialog has a model: an {@code ImageExportData} whose data are displayed by the
 * view. Hence, both the model and the view have to be updated. Changes made on the dialog
 * are validated; an invalid value is reverted to the previous one, a valid change makes
 * the dialog fire a property change event. Whenever a property change notification from
 * the model arrives, the corresponding components are synchronized to the new values.
 * 
 * @see JDialog
 * @see ImageExportData
 */
public abstract class ImageExportDialog extends JDialog implements PropertyChangeListener,
        FocusListener, ItemListener, ActionListener {
    private static final long serialVersionUID = 2501666900538606123L;
    
    /**
     * Holds the last accepted value of each tracked component as a string. It supplies the old
     * value of every synthesized "flost" event and the text that a rejected edit is reverted to.
     * The focus, item and action listeners handle a component only if it is a key here, which is
     * why Save and Cancel fall through to the closing branch of actionPerformed.
     */
    private final Map<Object, String> helperStrings = new HashMap<Object, String>();
    
    protected JLabel scaleLabel = new JLabel("Scale: ");
    protected JLabel relativeScaleLabel = new JLabel("Relative scale: ");
    protected JLabel widthLabel = new JLabel("Width: ");
    protected JLabel heightLabel = new JLabel("Height: ");
    protected JLabel marginLabel = new JLabel("Margin: ");
    protected JLabel compressionLevelLabel = new JLabel("Compression level: ");
    /**
     * The 0 to 100 range stated here is the same inclusive range that
     * handleViewCompressionLevelChange enforces.
     */
    protected JLabel compressionLevelCommentLabel = new JLabel(
            "<html>Compression level is an integer<br /> " +
            "must be between 0 and 100.<br /> " +
            "Higher value means better quality<br /> " +
            "and bigger image.<html>");
    
    protected JTextField scaleTextField = new JTextField();
    protected JTextField relativeScaleTextfield = new JTextField();
    protected JTextField widthTextField = new JTextField();
    protected JTextField heightTextField = new JTextField();
    protected JTextField marginTextField = new JTextField();
    protected JTextField compressionLevelTextField = new JTextField();
    
    protected JCheckBox saveSourceCheckBox = new JCheckBox("Save source");
    protected JCheckBox useCompressionCheckBox = new JCheckBox("Use compression");
    
    /**
     * Raw combo box holding Integer items; setBitrate and handelViewBitrateChange cast its
     * selections and event values to Integer.
     */
    protected JComboBox bitratesComboBox = new JComboBox();
    protected JCheckBox alphaChannelCheckBox = new JCheckBox("Use Alpha channel");
    protected ButtonGroup transparencyButtonGroup = new ButtonGroup();
    protected JRadioButton transparentRadioButton = new JRadioButton("Transparent");
    protected JRadioButton opaqueRadioButton = new JRadioButton("Opaque");
    
    protected JButton save = new JButton("Save");
    protected JButton cancel = new JButton("Cancel");
    
    /**
     * Starts false and is set only by pressing Save (true) or Cancel (false).
     */
    private boolean confirmed = false;
    
    
    /**
     * Creates a new dialog with the given owner. The new dialog has
     * {@code Dialog.ModalityType.APPLICATION_MODAL} modality.
     * 
     * @param owner a
     *            {@code Window} from which the dialog is displayed or {@code null}
     *            if this dialog has no owner
     */
    protected ImageExportDialog(Window owner) {
        // With application modality, a caller's setVisible(true) blocks until actionPerformed
        // hides the dialog on Save or Cancel.
        super(owner, Dialog.ModalityType.APPLICATION_MODAL);
        
        // All components get their starting values and listeners here at construction, so the
        // panel factories only place components that are already wired.
        initGuiElements();
    }
    
    
    /**
     * Initializes the different elements of the dialog.
     */
    private void initGuiElements() {
        initBitrateComboBoxes();
        initRadioButtons();
        initTextFields();
        initCheckBoxes();
    }
    
    
    /**
     * Initializes the checkboxes.
     */
    private void initCheckBoxes() {
        // The initial state is set before the item listener is attached, so it produces no call to
        // itemStateChanged. The recorded "false" becomes the old value of the first toggle.
        saveSourceCheckBox.setSelected(false);
        helperStrings.put(saveSourceCheckBox,
                Boolean.toString(saveSourceCheckBox.isSelected()));
        // Registering this dialog as a PropertyChangeListener on a component also delivers Swing's
        // own property events from it; handleViewChange drops every event not named "flost".
        saveSourceCheckBox.addPropertyChangeListener(this);
        saveSourceCheckBox.addItemListener(this);
        
        alphaChannelCheckBox.setSelected(false);
        helperStrings.put(alphaChannelCheckBox,
                Boolean.toString(alphaChannelCheckBox.isSelected()));
        alphaChannelCheckBox.addPropertyChangeListener(this);
        alphaChannelCheckBox.addItemListener(this);
        
        useCompressionCheckBox.setSelected(false);
        helperStrings.put(useCompressionCheckBox,
                Boolean.toString(useCompressionCheckBox.isSelected()));
        // This box registers only the item listener, yet its changes still reach
        // handleViewUseCompressionChange because itemStateChanged calls propertyChange directly.
        useCompressionCheckBox.addItemListener(this);
    }
    
    
    /**
     * Initializes the text inputs.
     */
    private void initTextFields() {
        // Each field's starting text is recorded before its focus listener is attached, and
        // focusLost compares the current text against that record. The scale field starts with the
        // string form of MolPainterCommon.DEFAULT_PAINT_SCALE.
        scaleTextField.setText(String.valueOf(MolPainterCommon.DEFAULT_PAINT_SCALE));
        helperStrings.put(scaleTextField, scaleTextField.getText());
        scaleTextField.addPropertyChangeListener(this);
        scaleTextField.addFocusListener(this);
        
        // The relative scale is a multiplier on the absolute scale. handleModelScaleChange
        // rescales the recorded value here rather than the field text.
        relativeScaleTextfield.setText("1.0");
        helperStrings.put(relativeScaleTextfield, relativeScaleTextfield.getText());
        relativeScaleTextfield.addPropertyChangeListener(this);
        relativeScaleTextfield.addFocusListener(this);
        
        widthTextField.setText("1");
        helperStrings.put(widthTextField, widthTextField.getText());
        widthTextField.addPropertyChangeListener(this);
        widthTextField.addFocusListener(this);
        
        heightTextField.setText("1");
        helperStrings.put(heightTextField, heightTextField.getText());
        heightTextField.addPropertyChangeListener(this);
        heightTextField.addFocusListener(this);
        
        // The margin is parsed as a double, so its default text is "10.0".
        marginTextField.setText(String.valueOf(10d));
        helperStrings.put(marginTextField, marginTextField.getText());
        marginTextField.addPropertyChangeListener(this);
        marginTextField.addFocusListener(this);
        
        // This field gets no property change listener, only the focus listener, which routes
        // through propertyChange directly.
        compressionLevelTextField.setText("90");
        helperStrings.put(compressionLevelTextField, compressionLevelTextField.getText());
        compressionLevelTextField.addFocusListener(this);
    }
    
    
    /**
     * Initializes the radio buttons for transparency.
     */
    private void initRadioButtons() {
        // Grouping makes the two radio buttons mutually exclusive. Both start disabled with opaque
        // selected, and handleModelTransparentChange enables them when the model reports
        // transparency.
        transparencyButtonGroup.add(transparentRadioButton);
        transparencyButtonGroup.add(opaqueRadioButton);
        
        // The transparent button is recorded as "false" while it is still unselected from
        // construction, before the explicit deselect below.
        helperStrings.put(transparentRadioButton,
                Boolean.toString(transparentRadioButton.isSelected()));
        transparentRadioButton.setEnabled(false);
        transparentRadioButton.addPropertyChangeListener(this);
        transparentRadioButton.addActionListener(this);
        
        opaqueRadioButton.setSelected(true);
        helperStrings.put(opaqueRadioButton, Boolean.toString(opaqueRadioButton.isSelected()));
        opaqueRadioButton.setEnabled(false);
        opaqueRadioButton.addPropertyChangeListener(this);
        opaqueRadioButton.addActionListener(this);
        
        transparentRadioButton.setSelected(false);
    }
    
    
    /**
     * Initializes the bitrate combo box.
     */
    private void initBitrateComboBoxes() {
        // These are the bit depths offered. Only 32 leaves the alpha checkbox enabled in
        // handelViewBitrateChange.
        int[] bitrates = new int[] {1, 2, 4, 8, 24, 32};
        for (int i : bitrates) {
            bitratesComboBox.addItem(i);
        }
        
        // The recorded previous bitrate starts at "32" and becomes the old value of the first
        // setBitrate call.
        helperStrings.put(bitratesComboBox, "32");
        bitratesComboBox.setEnabled(true);
        // The listener is attached after the items are added, so filling the list does not reach
        // actionPerformed.
        bitratesComboBox.addActionListener(this);
    }
    
    
    /**
     * Creates a {@code JPanel} which contains the two buttons for saving and canceling.
     * 
     * @return the new panel holding save and cancel buttons
     */
    protected JPanel createSaveOptionPanel() {
        // Save and Cancel get their action listener here, so they hide the dialog only in a dialog
        // that has built this panel.
        JPanel optionPanel = new JPanel();
        optionPanel.add(save);
        optionPanel.add(cancel);
        
        save.addActionListener(this);
        cancel.addActionListener(this);
        
        return optionPanel;
    }
    
    
    /**
     * Creates the size panel which contains the size specific text field components.
     * 
     * @return the new size panel
     */
    protected JPanel createSizePanel() {
        JPanel sizePanel = new JPanel();
        // Column 1 holds labels and columns 2 to 4 hold inputs. Height and width share row 3, each
        // with its own label and field, while the relative scale, scale and margin fields span
        // columns 2 to 4.
        sizePanel.setLayout(new FormLayout("right:100px:grow(.25), fill:50px:grow, right:50px:grow(.25), " +
        		"fill:50px:grow(.25)", "fill:20px, fill:20px, fill:20px, fill:20px"));
        CellConstraints scc = new CellConstraints();
        sizePanel.add(relativeScaleLabel, scc.xy(1, 1));
        sizePanel.add(relativeScaleTextfield, scc.xywh(2, 1, 3, 1));
        sizePanel.add(scaleLabel, scc.xy(1, 2));
        sizePanel.add(scaleTextField, scc.xywh(2, 2, 3, 1));
        sizePanel.add(heightLabel, scc.xy(1, 3));
        sizePanel.add(heightTextField, scc.xy(2, 3));
        sizePanel.add(widthLabel, scc.xy(3, 3));
        sizePanel.add(widthTextField, scc.xy(4, 3));
        sizePanel.add(marginLabel, scc.xy(1, 4));
        sizePanel.add(marginTextField, scc.xywh(2, 4, 3, 1));
        
        sizePanel.setBorder(BorderFactory.createTitledBorder("Size"));
        
        return sizePanel;
    }
    
    
    /**
     * Implementation of PropertyChangeListener
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Model events are told apart by their source type. Everything else, including synthesized
        // "flost" events and Swing's component events, goes to the view side.
        if (evt.getSource() instanceof ImageExportData) {
            handelModelChange(evt);
        } else {
            handleViewChange(evt);
        }
    }
    
    
    /**
     * Picks the validator by source component, but only for events named "flost", which the focus,
     * item and action listeners and setBitrate create. Other events, such as Swing reporting an
     * enabled change on a registered component, are dropped.
     */
    private void handleViewChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("flost")) {
            if (evt.getSource() == relativeScaleTextfield) {
                handleViewRelScaleChange(evt);
            } else if (evt.getSource() == scaleTextField) {
                handleViewScaleChange(evt);
            } else if (evt.getSource() == heightTextField) {
                handleViewHeightChange(evt);
            } else if (evt.getSource() == widthTextField) {
                handleViewWidthChange(evt);
            } else if (evt.getSource() == marginTextField) {
                //margin
                handleViewMarginChange(evt);
            } else if (evt.getSource() == bitratesComboBox) {
                //bitrate
                handelViewBitrateChange(evt);
            } else if (evt.getSource() == alphaChannelCheckBox) {
                //alpha channel
                handleViewAlphaChange(evt);
            } else if ((evt.getSource() == transparentRadioButton)
                       || (evt.getSource() == opaqueRadioButton)) {
                //transparency
                handleViewTransparentcyBGroupChange(evt);
            } else if (evt.getSource() == saveSourceCheckBox) {
                //save source
                handleViewSaveSourceChange(evt);
            } else if (evt.getSource() == useCompressionCheckBox) {
                handleViewUseCompressionChange(evt);
            } else if (evt.getSource() == compressionLevelTextField) {
                handleViewCompressionLevelChange(evt);
            }
        }
    }


    /**
     * Accepts any non-negative number, records it and fires "marginSize" with doubles. Negative or
     * unparsable input restores the old text. Example: with old "10.0", typing "-2" puts "10.0"
     * back. Typing "5" records "5.0" and fires 10.0 to 5.0, while the field keeps showing "5".
     */
    private void handleViewMarginChange(PropertyChangeEvent evt) {
        try {
            double newMargin = Double.parseDouble(evt.getNewValue().toString());
            double oldMargin = Double.parseDouble(evt.getOldValue().toString());
            if (newMargin < 0) {
                helperStrings.put(marginTextField, evt.getOldValue().toString());
                marginTextField.setText(evt.getOldValue().toString());
            } else {
                helperStrings.put(marginTextField, Double.toString(newMargin));
                firePropertyChange("marginSize", oldMargin, newMargin);
            }
        } catch (NumberFormatException nfe) {
            helperStrings.put(marginTextField, evt.getOldValue().toString());
            marginTextField.setText(evt.getOldValue().toString());
        }
    }
    
    
    /**
     * Routes a model event by property name to the matching component update and ignores unknown
     * names. The "bitrate" case goes through setBitrate, so a model bitrate change takes the same
     * path as a user selection and fires "bitrate" back out. firePropertyChange sends nothing when
     * old and new values are equal, which stops an echo of an unchanged value.
     */
    private void handelModelChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("scale")) {
            handleModelScaleChange(evt);
        } else if (evt.getPropertyName().equals("height")) {
            handleModelHeightChange(evt);
        } else if (evt.getPropertyName().equals("width")) {
            handleModelWidthChange(evt);
        } else if (evt.getPropertyName().equals("marginSize")) {
            handleModelMarginChange(evt);
        } else if (evt.getPropertyName().equals("bitrate")) {
            setBitrate((Integer)evt.getNewValue());
        } else if (evt.getPropertyName().equals("transparent")) {
            handleModelTransparentChange(evt);
        } else if (evt.getPropertyName().equals("saveSource")) {
            handleModelSaveSourceChange(evt);
        } else if (evt.getPropertyName().equals("useCompression")) {
            handleModelUseCompressionChange(evt);
        } else if (evt.getPropertyName().equals("compressionLevel")) {
            handleModelCompressionLevelChange(evt);
        }
    }
    
    
    /**
     * The text and its record are written together. A later focus loss on an unedited field
     * therefore pairs equal values, and the resulting fire is dropped as unchanged.
     */
    private void handleModelMarginChange(PropertyChangeEvent evt) {
        marginTextField.setText(evt.getNewValue().toString());
        helperStrings.put(marginTextField, marginTextField.getText());
    }


    private void handleModelCompressionLevelChange(PropertyChangeEvent evt) {
        compressionLevelTextField.setText(evt.getNewValue().toString());
        helperStrings.put(compressionLevelTextField, compressionLevelTextField.getText());
    }


    /**
     * The record is written before setSelected. If the box flips, its ItemEvent reaches
     * itemStateChanged with the new state as both old and new value, so the "useCompression" fire
     * that follows carries equal values and sends nothing.
     */
    private void handleModelUseCompressionChange(PropertyChangeEvent evt) {
        boolean useCompression = (Boolean)evt.getNewValue();
        helperStrings.put(useCompressionCheckBox, Boolean.toString(useCompression));
        useCompressionCheckBox.setSelected(useCompression);
    }
    
    
    /**
     * Records before selecting for the same reason as the compression box: a flip then fires
     * "saveSource" with equal values, which sends nothing.
     */
    private void handleModelSaveSourceChange(PropertyChangeEvent evt) {
        boolean saveSource = (Boolean)evt.getNewValue();
        helperStrings.put(saveSourceCheckBox, Boolean.toString(saveSource));
        saveSourceCheckBox.setSelected(saveSource);
    }
    
    
    private void handleModelWidthChange(PropertyChangeEvent evt) {
        widthTextField.setText(evt.getNewValue().toString());
        helperStrings.put(widthTextField, widthTextField.getText());
    }
    
    
    private void handleModelHeightChange(PropertyChangeEvent evt) {
        heightTextField.setText(evt.getNewValue().toString());
        helperStrings.put(heightTextField, heightTextField.getText());
    }
    
    
    /**
     * Transparency locks the bit depth combo and enables the radio buttons with transparent
     * selected; opacity reverses all of this. Nothing is recorded first, so if the alpha box
     * actually flips, its ItemEvent runs handleViewAlphaChange, which records the new state and
     * fires "transparent" again with the model's new value as its new value.
     */
    private void handleModelTransparentChange(PropertyChangeEvent evt) {
        boolean newValue = (Boolean) evt.getNewValue();
        bitratesComboBox.setEnabled(!newValue);
        alphaChannelCheckBox.setSelected(newValue);
        transparentRadioButton.setEnabled(newValue);
        transparentRadioButton.setSelected(newValue);
        opaqueRadioButton.setEnabled(newValue);
        opaqueRadioButton.setSelected(!newValue);
    }
    
    
    /**
     * Keeps the relative scale proportional to the absolute scale by multiplying it by the ratio
     * of new to old scale. When the event has no old value, 18 is used. Example: with a recorded
     * relative scale of 1.0, a scale change from 18 to 27 gives rate 1.5 and relative text "1.5".
     */
    private void handleModelScaleChange(PropertyChangeEvent evt) {
        // Computing rate
        double newScale = (Double) evt.getNewValue();
        double oldScale = evt.getOldValue() != null ? (Double) evt.getOldValue() : 18;
        double rate = newScale / oldScale;
        
        scaleTextField.setText(evt.getNewValue().toString());
        // The multiplier is the recorded relative value, not the field text, so any unaccepted
        // text in the field is overwritten.
        relativeScaleTextfield.setText("" +
                                       Double.parseDouble(helperStrings.get(relativeScaleTextfield)) * rate);
        
        helperStrings.put(scaleTextField, scaleTextField.getText());
        helperStrings.put(relativeScaleTextfield, relativeScaleTextfield.getText());
    }

    
    /**
     * Accepts integers from 0 to 100 inclusive and fires "compressionLevel" with ints. "101", "-1"
     * and "abc" all put the previous level back, while "0" and "100" are accepted.
     */
    private void handleViewCompressionLevelChange(PropertyChangeEvent evt) {
        try {
            int nLevel = Integer.parseInt(evt.getNewValue().toString());
            int oLevel = Integer.parseInt(evt.getOldValue().toString());
            if (nLevel >= 0 && nLevel <= 100) {
                helperStrings.put(compressionLevelTextField, Integer.toString(nLevel));
                firePropertyChange("compressionLevel", oLevel, nLevel);
            } else {
                helperStrings.put(compressionLevelTextField, evt.getOldValue().toString());
                compressionLevelTextField.setText(evt.getOldValue().toString());
            }
        } catch (NumberFormatException nfe) {
            helperStrings.put(compressionLevelTextField, evt.getOldValue().toString());
            compressionLevelTextField.setText(evt.getOldValue().toString());
        }
    }


    /**
     * The event's values may be a Boolean or a string depending on which listener built it, so
     * both go through toString before parsing.
     */
    private void handleViewUseCompressionChange(PropertyChangeEvent evt) {
        helperStrings.put(useCompressionCheckBox, Boolean.toString(useCompressionCheckBox.isSelected()));
        firePropertyChange("useCompression", Boolean.parseBoolean(evt.getOldValue().toString()), 
                Boolean.parseBoolean(evt.getNewValue().toString()));
    }


    private void handleViewSaveSourceChange(PropertyChangeEvent evt) {
        helperStrings.put(saveSourceCheckBox, Boolean.toString(saveSourceCheckBox.isSelected()));
        firePropertyChange("saveSource", Boolean.parseBoolean(evt.getOldValue().toString()), 
                Boolean.parseBoolean(evt.getNewValue().toString()));
    }
    
    
    /**
     * The group selection has changed, so both buttons' states are recorded. "transparent" is
     * fired from the transparent button's state alone, taking its opposite as the old value.
     */
    private void handleViewTransparentcyBGroupChange(PropertyChangeEvent evt) {
        JRadioButton selButton = (JRadioButton) evt.getSource();
        JRadioButton otherButton =
            selButton == transparentRadioButton ? opaqueRadioButton : transparentRadioButton;
        helperStrings.put(selButton, Boolean.toString(selButton.isSelected()));
        helperStrings.put(otherButton, Boolean.toString(otherButton.isSelected()));
        if (transparentRadioButton.isSelected()) {
            firePropertyChange("transparent", false, true);
        } else {
            firePropertyChange("transparent", true, false);
        }
        
    }
    
    
    /**
     * The alpha checkbox stands for the model's "transparent" property. Its record is set straight
     * from the event's new value, for example "true".
     */
    private void handleViewAlphaChange(PropertyChangeEvent evt) {
        helperStrings.put(evt.getSource(), evt.getNewValue().toString());
        firePropertyChange("transparent", Boolean.parseBoolean(evt.getOldValue().toString()),
                        Boolean.parseBoolean(evt.getNewValue().toString()));
    }
    
    
    /**
     * Records and selects the bitrate, then fires "bitrate". Below 32 bits the alpha box is
     * unchecked and disabled first; if it was checked, this fires "transparent" false through
     * itemStateChanged before the bitrate fire. At 32 bits the box is only re-enabled, not
     * re-checked. Example: going from 32 to 8 with alpha on fires "transparent" true to false,
     * then "bitrate" 32 to 8.
     */
    private void handelViewBitrateChange(PropertyChangeEvent evt) {
        Integer bitrate = (Integer) evt.getNewValue();
        helperStrings.put(bitratesComboBox, bitrate.toString());
        bitratesComboBox.setSelectedItem(bitrate);
        if (bitrate < 32) {
            alphaChannelCheckBox.setSelected(false);
            alphaChannelCheckBox.setEnabled(false);
        } else {
            alphaChannelCheckBox.setEnabled(true);
        }
        firePropertyChange("bitrate", evt.getOldValue(), evt.getNewValue());
    }
    
    
    /**
     * Wraps a bitrate in a "flost" event from the combo, with the recorded bitrate as the old
     * value, and runs it through propertyChange. User picks and model updates therefore share one
     * validation path.
     */
    private void setBitrate(final int bitrate) {
        int oldBitrate = Integer.parseInt(helperStrings.get(bitratesComboBox));
        PropertyChangeEvent pce = new PropertyChangeEvent(bitratesComboBox, "flost", oldBitrate, bitrate);
        propertyChange(pce);
    }
    
    
    /**
     * Turns a relative scale edit into an absolute "scale" change: the current scale text times
     * new over old relative value. Example: old 1.0, typed 2.0 and scale 18 fire "scale" 18.0 to
     * 36.0. Zero, negative or unparsable input restores the old text, and an unchanged value fires
     * nothing. The accepted text is not recorded here. If a model "scale" event follows,
     * handleModelScaleChange records 1.0 × 36 / 18 = 2.0.
     */
    private void handleViewRelScaleChange(PropertyChangeEvent evt) {
        try {
            double newRelScale = Double.parseDouble(evt.getNewValue().toString());
            if (Double.compare(newRelScale, 0) <= 0) {
                relativeScaleTextfield.setText(evt.getOldValue().toString());
                helperStrings.put(relativeScaleTextfield, relativeScaleTextfield.getText());
            } else if (Double.compare(newRelScale, Double.parseDouble(evt.getOldValue().toString())) != 0) {

                double oldRelScale = Double.parseDouble(evt.getOldValue().toString());
                double rate = newRelScale / oldRelScale;
                double scale = Double.parseDouble(scaleTextField.getText());
                double newScale = scale * rate;
                
                firePropertyChange("scale", scale, newScale);
            }
            
        } catch (NumberFormatException nfe) {
            relativeScaleTextfield.setText(evt.getOldValue().toString());
            helperStrings.put(relativeScaleTextfield, relativeScaleTextfield.getText());
        }
    }
    
    
    /**
     * Positive values are recorded and fired as "scale". Zero, negative or unparsable input
     * restores the old text. The fired old value is parsed from the recorded string, not from the
     * field.
     */
    private void handleViewScaleChange(PropertyChangeEvent evt) {
        double oldScale = Double.parseDouble(evt.getOldValue().toString());
        try {
            double newScale = Double.parseDouble(evt.getNewValue().toString());
            if (Double.compare(newScale, 0) <= 0) {
                scaleTextField.setText(evt.getOldValue().toString());
                helperStrings.put(scaleTextField, scaleTextField.getText());
            } else {
                helperStrings.put(scaleTextField, scaleTextField.getText());
                firePropertyChange("scale", oldScale, newScale);
            }
        } catch (NumberFormatException nfe) {
            scaleTextField.setText(evt.getOldValue().toString());
            helperStrings.put(scaleTextField, scaleTextField.getText());
        }
    }
    
    
    /**
     * Height must be a positive integer. "0", "-3" or "1.5" restore the previous text, and an
     * accepted value is recorded and fired as "height" with int values.
     */
    private void handleViewHeightChange(PropertyChangeEvent evt) {
        int oldHeight = Integer.parseInt(evt.getOldValue().toString());
        try {
            int newHeight = Integer.parseInt(evt.getNewValue().toString());
            if (newHeight <= 0) {
                heightTextField.setText(evt.getOldValue().toString());
                helperStrings.put(heightTextField, heightTextField.getText());
            } else {
                helperStrings.put(heightTextField, heightTextField.getText());
                firePropertyChange("height", oldHeight, newHeight);
            }
        } catch (NumberFormatException nfe) {
            heightTextField.setText(evt.getOldValue().toString());
            helperStrings.put(heightTextField, heightTextField.getText());
        }
    }
    
    
    /**
     * Width follows the same rule as height: positive integers are recorded and fired as "width",
     * and anything else restores the old text.
     */
    private void handleViewWidthChange(PropertyChangeEvent evt) {
        int oldWidth = Integer.parseInt(evt.getOldValue().toString());
        try {
            int newWidth = Integer.parseInt(evt.getNewValue().toString());
            if (newWidth <= 0) {
                widthTextField.setText(evt.getOldValue().toString());
                helperStrings.put(widthTextField, widthTextField.getText());
            } else {
                helperStrings.put(widthTextField, widthTextField.getText());
                firePropertyChange("width", oldWidth, newWidth);
            }
        } catch (NumberFormatException nfe) {
            widthTextField.setText(evt.getOldValue().toString());
            helperStrings.put(widthTextField, widthTextField.getText());
        }
    }
    
    
    /**
     * Implementation of FocusListener
     */
    public void focusGained(FocusEvent e) {
    }
    
    
    /**
     * In this class only the six text fields register this focus listener. The event pairs the
     * recorded text with the current text and goes through propertyChange for validation. An
     * unedited field yields equal values, which the validators ignore or fire as unchanged, so
     * nothing is sent.
     */
    public void focusLost(FocusEvent e) {
        if (helperStrings.containsKey(e.getSource())) {
            PropertyChangeEvent pce = null;
            if (e.getSource() instanceof JTextField) {
                JTextField source = (JTextField) e.getSource();
                pce = new PropertyChangeEvent(source, "flost",
                                              helperStrings.get(source),
                                              source.getText());
            }
            propertyChange(pce);
        }
    }
    
    
    /**
     * Implementation of ItemListener
     */
    public void itemStateChanged(ItemEvent e) {
        // Reached by the three checkboxes. The old value is the recorded state as a Boolean and
        // the new one is the current state as a string; the handlers read both through toString.
        if (helperStrings.containsKey(e.getSource())) {
            PropertyChangeEvent pce = null;
            if (e.getSource() instanceof JCheckBox) {
                JCheckBox cb = (JCheckBox) e.getSource();
                
                pce = new PropertyChangeEvent(cb, "flost",
                                              Boolean.parseBoolean(helperStrings.get(cb)),
                                              Boolean.toString(cb.isSelected()));
            }
            propertyChange(pce);
        }
    }
    
    
    /**
     * Implementation of ActionListener
     */
    public void actionPerformed(ActionEvent e) {
        // The tracked components here are the bitrate combo and the two radio buttons. Save and
        // Cancel are not keys in the map, so they reach the last branch.
        PropertyChangeEvent pce = null;
        if (helperStrings.containsKey(e.getSource())) {
            if (e.getSource() instanceof JComboBox) {
                JComboBox combo = (JComboBox) e.getSource();
                if (combo == bitratesComboBox) {
                    setBitrate((Integer) combo.getSelectedItem());
                }
            } else if (e.getSource() instanceof JRadioButton) {
                // JRadioButton
                JRadioButton rButton = (JRadioButton) e.getSource();
                // The old value is the recorded string, and the new value is the button's state
                // after the click.
                pce = new PropertyChangeEvent(rButton, "flost", helperStrings.get(rButton),
                                              Boolean.toString(rButton.isSelected()));
                propertyChange(pce);
            }
        } else if (e.getSource() == save || e.getSource() == cancel) {
            // Hiding the modal dialog releases the caller's setVisible(true), which can then read
            // getConfirmed.
            confirmed = e.getSource() == save;
            setVisible(false);
        }
    }
    
    
    /**
     * Packs and centers the dialog. After this method is called, the dialog is
     * not resizable.
     */
    protected void positionDialog() {
        // pack sizes the dialog to its components before centring, so the centring uses the final
        // size. A null reference centres the dialog on the screen.
        pack();
        // center the dialog
        setLocationRelativeTo(null);
        setResizable(false);
    }
    
    
    /**
     * Creates a {@code JPanel} which contains the {@code alphaChannelCheckBox} component
     * and a background panel created with {@code createBackgorundPanel()}.
     * 
     * @return the new panel holding transparent components
     */
    protected JPanel createTransparentPanel() {
        JPanel transparentPanel = new JPanel();
        transparentPanel.setBorder(BorderFactory.createTitledBorder("Alpha Channel"));
        // The 20px first column indents the background panel under the alpha checkbox, which spans
        // both columns in row 1.
        transparentPanel.setLayout(new FormLayout("left:20px, left:130px:grow(.25)", "fill:20px, fill:80px"));
        CellConstraints cc = new CellConstraints(2, 2);
        transparentPanel.add(alphaChannelCheckBox, cc.xywh(1, 1, 2, 1));
        JPanel backgroundPanel = createBackgorundPanel();
        transparentPanel.add(backgroundPanel, cc.xy(2, 2));
        
        return transparentPanel;
    }
    
    
    /**
     * Creates a {@code JPanel} which contains radio buttons for toggling transparent and
     * opaque states.
     * 
     * @return the new background panel
     */
    protected JPanel createBackgorundPanel() {
        JPanel backgroundPanel = new JPanel();
        backgroundPanel.setBorder(BorderFactory.createTitledBorder("Background"));
        backgroundPanel.setLayout(new FormLayout("left:130px:grow(.75)", "fill:20px, fill:20px"));
        CellConstraints bcc = new CellConstraints(1, 2);
        backgroundPanel.add(transparentRadioButton, bcc.xy(1, 1));
        backgroundPanel.add(opaqueRadioButton, bcc.xy(1, 2));
        
        return backgroundPanel;
    }
    
    
    /**
     * Places the save source checkbox alone in a titled single-cell panel.
     */
    protected JPanel createSaveSourcePanel() {
        JPanel saveSourcePanel = new JPanel();
        saveSourcePanel.setLayout(new FormLayout("180px", "20px"));
        saveSourcePanel.setBorder(BorderFactory.createTitledBorder("Save source"));
        CellConstraints sc = new CellConstraints(1, 1);
        saveSourcePanel.add(saveSourceCheckBox, sc.xy(1, 1));
        
        return saveSourcePanel;
    }
    
    
    /**
     * Checks if the user approved (confirmed) the setting of the {@code ImageExportData}
     * instance.
     * 
     * @return {@code true} if model data can be used to export image
     */
    public boolean getConfirmed() {
        return confirmed;
    }
}
