/*
 * Edits a homology-size query value, stored as a string of the tokens LO, MID and HI, through
 * three check boxes stacked in one reusable panel. When editing starts, substring tests turn the
 * incoming value into check box states. When editing ends, the checked boxes are joined back into
 * a space-separated string in a fixed order, or null if none is checked. The renderer text comes
 * from the same tokens, using the check box labels. Display and editing therefore share one set of
 * lazily created components.
 */
package beldetia.marvin.sketch.swing.modules.propertyeditor.atom.editors;

import beldetia.marvin.sketch.swing.modules.propertyeditor.editors.AbstractPropertyEditor;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A simple editor for handling the homology size, which is not single atom property
 * rather it is a marvin specific query feature. 
 * 
 * The editor behaves like a set: any combination of the check boxes can be checked within a row.
 * 
 * When none is checked it means there is no specification.
 */
public class HomologySizeAtomPropertyEditor extends AbstractPropertyEditor  {
    
    private static final long serialVersionUID = -4505689292807208645L;
    
    /**
     * Tokens kept in the property string. None is a substring of another, so the contains() tests
     * below cannot mistake one token for another.
     */
    private static final String LOW = "LO";
    private static final String MIDDLE = "MID";
    private static final String HIGH = "HI";
    
    
    private JCheckBox lowCheck = null;
    private JCheckBox middleCheck = null;
    private JCheckBox highCheck = null;
    
    private JPanel editorPanel = null;

    @Override
    protected Component getEditorComponent(Object value) {
        // All three boxes are set on every call because the panel and boxes are reused across rows
        // and would otherwise keep the previous row's checks. A null value clears all three.
        String data = value == null ? "" : value.toString();
        getLowCheck().setSelected(data.contains(LOW));
        getMiddleCheck().setSelected(data.contains(MIDDLE));
        getHighCheck().setSelected(data.contains(HIGH));   
                
        return getEditorPanel();
    }
    
    /**
     * Built once and then reused for every edit. The order of the add calls sets the top-to-bottom
     * order of the boxes.
     */
    private JPanel getEditorPanel() {
        if (editorPanel == null) {
            editorPanel = new JPanel();
            editorPanel.setLayout(new BoxLayout(editorPanel, BoxLayout.Y_AXIS));            
            
            editorPanel.add(getLowCheck());
            editorPanel.add(getMiddleCheck());
            editorPanel.add(getHighCheck());
            
            // Left non-opaque so the background behind the panel shows through, matching the check
            // boxes and the non-opaque container from the parent class.
            editorPanel.setOpaque(false);
        }
        
        return editorPanel;
    }
    
    private JCheckBox getLowCheck() {
        if (lowCheck == null) {
            lowCheck = new JCheckBox("Low (C1-6)");
            lowCheck.setOpaque(false);
        }
        
        return lowCheck;
    }
    
    private JCheckBox getMiddleCheck() {
        if (middleCheck == null) {
            middleCheck = new JCheckBox("Middle (C7-10)");
            middleCheck.setOpaque(false);
        }
        
        return middleCheck;
    }
    
    private JCheckBox getHighCheck() {
        if (highCheck == null) {
            highCheck = new JCheckBox("High (C11-)");
            highCheck.setOpaque(false);            
        }
        
        return highCheck;        
    }    


    /**
     * With nothing checked the result is null, meaning no specification. Otherwise the tokens are
     * joined with single spaces in the fixed order LO, MID, HI, whatever order they were clicked
     * in; for example, checking low and high gives "LO HI". The result is also stored in the
     * inherited value field.
     */
    @Override
    public Object getCellEditorValue() {
        if (!getLowCheck().isSelected() && !getMiddleCheck().isSelected() && !getHighCheck().isSelected()) {
            value = null;
        } else {
            StringBuilder buffer = new StringBuilder();
            if (getLowCheck().isSelected()) {
                buffer.append(LOW);
            }
            
            if (getMiddleCheck().isSelected()) {
                if (buffer.length() > 0) {
                    buffer.append(" ");
                }
                buffer.append(MIDDLE);
            }
            
            if (getHighCheck().isSelected()) {
                if (buffer.length() > 0) {
                    buffer.append(" ");
                }
                buffer.append(HIGH);
            }
            
            value = buffer.toString();
        }
        
        return value;
    }
    
    @Override
    protected String getUserFriendlyValue(Object v) {
        String data = v == null ? "" : v.toString();
        StringBuilder buffer = new StringBuilder();
        
        if (data.contains(LOW)) {
            buffer.append(getLowCheck().getText());
        }
        
        if (data.contains(MIDDLE)) {
            if (buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(getMiddleCheck().getText());
        }
        
        if (data.contains(HIGH)) {
            if (buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append(getHighCheck().getText());
        }
        
        // A null value, or one without any token, shows "Not specified" instead of an empty cell.
        if (buffer.isEmpty()) {
            buffer.append("Not specified"); 
        }
            
        return buffer.toString();
    }
}
