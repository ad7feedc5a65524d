/*
 * A modal dialog titled "Symbol" that puts a SymbolsView over a shared SymbolsPM, with a single
 * Insert button bound to the model's insert action.
 */
package beldetia.marvin.sketch.swing.modules.symbolsdialog.impl;

import beldetia.marvin.uif.util.swing.AbstractDialog;

import com.jgoodies.forms.builder.ButtonBarBuilder;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;

final class SymbolsDialog extends AbstractDialog {

	private final SymbolsPM model;
	private SymbolsView view;



	SymbolsDialog(final Window window, final SymbolsPM model) {
		super(window, "Symbol", true);
		this.model = model;
	}


	@Override
	protected Component getInitialFocusedComponent() {
		// view is set only in buildContentPanel, so this needs the content to be built first.
		return this.view.getInitialFocusedComponent();
	}

	@Override
	protected JComponent buildButtonBar() {
		final JButton insertButton = new JButton(model.getInsertAction());
		// Making Insert the default button lets Enter trigger an insert.
		getRootPane().setDefaultButton(insertButton);
		final ButtonBarBuilder b = new ButtonBarBuilder();
		b.addGlue();
		b.addButton(insertButton);
		b.setLeftToRight(false);
		return b.getPanel();
	}


	@Override
	protected JComponent buildContentPanel() {
		this.view = new SymbolsView(this.model);
		return this.view.getComponent();
	}
}
