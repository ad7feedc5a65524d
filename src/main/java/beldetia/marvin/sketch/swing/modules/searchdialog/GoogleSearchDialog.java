/*
 * Collects Google Patents search options: one search type from three radio buttons and which
 * sources to query (patents, non-patent literature), shown above a Google-specific notice. Each
 * constructor groups the radios, preselects full structure and both sources, and attaches one
 * shared listener to both checkboxes. From then on, the OK button is disabled whenever neither
 * source is ticked. Callers read the choices through getSearchOption, isPatentsSearch and
 * isNonPatentSearch.
 */
package beldetia.marvin.sketch.swing.modules.searchdialog;

import beldetia.marvin.uif.util.swing.AbstractDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class GoogleSearchDialog extends AbstractDialog {
	
	public static enum SearchOption {
		
		FULL, 
		SUBSTRUCTURE, 
		SIMILARITY;
	}
	
	
	private final JRadioButton fullStructure = new JRadioButton("Full structure search");
	private final JRadioButton substructure = new JRadioButton("Substructure search");
	private final JRadioButton similaritySearch = new JRadioButton("Similarity search");
	private final ButtonGroup buttonGroup = new ButtonGroup();
	
	private final JCheckBox patentsSearch = new JCheckBox("Patents");
	private final JCheckBox nonPatentSearch = new JCheckBox("Non patent literature");
	
	/**
	 * Field initializers run after the super constructor returns, so this listener exists before
	 * the constructor bodies register it on the checkboxes.
	 */
	ActionListener listener = new GoogleDialogListener();
	
	private static final int ALERT_WIDTH = 350;

	public GoogleSearchDialog(Window window) {
		super(window);
		
		buttonGroup.add(fullStructure);
		buttonGroup.add(substructure);
		buttonGroup.add(similaritySearch);
		
		fullStructure.setSelected(true);
		patentsSearch.setSelected(true);
		nonPatentSearch.setSelected(true);
		
		patentsSearch.addActionListener(listener);
		nonPatentSearch.addActionListener(listener);
	}

	public GoogleSearchDialog(Window window, String title) {
		super(window, title);
		buttonGroup.add(fullStructure);
		buttonGroup.add(substructure);
		buttonGroup.add(similaritySearch);
		
		fullStructure.setSelected(true);
		patentsSearch.setSelected(true);
		nonPatentSearch.setSelected(true);
		
		patentsSearch.addActionListener(listener);
		nonPatentSearch.addActionListener(listener);
	}

	public GoogleSearchDialog(Window window, String title, boolean modal) {
		super(window, title, modal);
		
		buttonGroup.add(fullStructure);
		buttonGroup.add(substructure);
		buttonGroup.add(similaritySearch);
		
		fullStructure.setSelected(true);
		patentsSearch.setSelected(true);
		nonPatentSearch.setSelected(true);
		
		patentsSearch.addActionListener(listener);
		nonPatentSearch.addActionListener(listener);
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.uif.util.swing.AbstractDialog#buildButtonBar()
	 */
	@Override
	protected JComponent buildButtonBar() {
		JComponent buttonBar = buildOKCancelButtonBar();
		// Sets the OK button's initial enabled state. This takes effect only if a default button
		// is already set on the root pane; otherwise checkCheckboxSelection does nothing.
		checkCheckboxSelection();
		return buttonBar;
	}

	/* (non-Javadoc)
	 * @see beldetia.marvin.uif.util.swing.AbstractDialog#buildContentPanel()
	 */
	@Override
	protected JComponent buildContentPanel() {
        Border borderLine;
        borderLine = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);

        JPanel radioButtonPanel = new JPanel();
        radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.Y_AXIS));
        radioButtonPanel.setBorder(BorderFactory.createTitledBorder(borderLine, "Search type"));
        
        radioButtonPanel.add(fullStructure);
        radioButtonPanel.add(substructure);
        radioButtonPanel.add(similaritySearch);
        
        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.Y_AXIS));
        checkBoxPanel.setBorder(BorderFactory.createTitledBorder(borderLine, "Source"));
        
        checkBoxPanel.add(patentsSearch);
        checkBoxPanel.add(nonPatentSearch);
		
		// The Google panel shows its full notice, including the policy link, with no more/less
		// toggle.
		JPanel alertPanel = new GoogleConfidentialityPanel(ALERT_WIDTH);
		return StackedPanelFactory.stackVertically(radioButtonPanel, checkBoxPanel, alertPanel);
	}
	
	/**
	 * Gets the chosen search option from the radio values.
	 * 
	 * @return the radio button's value
	 */
	public SearchOption getSearchOption() {
		// Checks full, then substructure; anything else, including no selection, maps to
		// SIMILARITY.
		if (fullStructure.isSelected()) {
			return SearchOption.FULL;
		} else if (substructure.isSelected()) {
			return SearchOption.SUBSTRUCTURE;
		} else {
			return SearchOption.SIMILARITY;
		}
	}
	
	/**
	 * Gets whether to include patents in the search or not
	 * 
	 * @return {@code true} if patent search was selected, {@code false} otherwise
	 */
	public boolean isPatentsSearch() {
		return patentsSearch.isSelected();
	}

	/**
	 * Gets whether to include non-patent materials in the search or not
	 * 
	 * @return {@code true} if non-patent search was selected, {@code false} otherwise
	 */
	public boolean isNonPatentSearch() {
		return nonPatentSearch.isSelected();
	}
	
	private void checkCheckboxSelection() {
		// OK is found as the root pane's default button, and if none is set the state is left
		// unchanged. Example: unticking Patents while Non patent literature stays ticked keeps OK
		// enabled; unticking both disables it.
		JButton okButton = this.getRootPane().getDefaultButton();
		if (okButton == null) {
			return;
		}
		
		okButton.setEnabled(patentsSearch.isSelected() || nonPatentSearch.isSelected());
	}
	
	private class GoogleDialogListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			// Re-evaluates OK after every checkbox toggle, so at least one source must be ticked
			// before the user can confirm.
			checkCheckboxSelection();
		}
		
	}
}
