/*
 * An editor action that opens a symbols dialog listing recently used symbols and inserts the
 * chosen character at the caret of the editor pane the event came from. Picks go into a static
 * history shared by every instance. The history is capped at 24 entries and shown newest first,
 * and each insertion moves the symbol to the newest end before inserting it with the attributes
 * found at the caret.
 */
package beldetia.marvin.sketch.modules.labeleditor;

import beldetia.marvin.sketch.swing.modules.symbolsdialog.impl.LRUDialog;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Editable;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.Symbol;
import beldetia.marvin.sketch.swing.modules.symbolsdialog.spi.SymbolsDialogProvider;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SymbolsAction extends StyledEditorKit.StyledTextAction {
    private static final Logger LOG = LoggerFactory.getLogger(SymbolsAction.class);
    /**
     * Ordered oldest first: each pick is appended, and the oldest entries are trimmed from the
     * front.
     */
    private static final List<Symbol> lastUsedSymbols = new ArrayList<Symbol>();
    private static final int MAX_HISTORY_SIZE = 24;
	private static final long serialVersionUID = 1973472347487609144L;

    SymbolsAction() {
        super("Symbols");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JComponent component = null;
        if (e.getSource() instanceof JComponent) {
            component = (JComponent) e.getSource();
        }
        SymbolsDialogProvider provider = new LRUDialog();
        // The dialog gets a read-only copy of the history, reversed so the most recent symbol
        // comes first.
        provider.open(component, 5, Collections.unmodifiableCollection(createLRUSymbols()), createEditable(e));
    }

    private Editable createEditable(final ActionEvent e) {
        return new Editable() {

            // The editor is resolved once, when the Editable is created; a null editor is only
            // logged here.
            final JEditorPane editor = getEditor(e);

            {
                if (editor == null) {
                    LOG.error("Focused Text component is not instance of JEditorPane");
                }
            }

            @Override
            public void insert(Symbol symbol) {
                saveSymbol(symbol);
                int caretPos = editor.getCaretPosition();
                // Takes the attributes of the character element at the caret, so the inserted
                // symbol picks up the surrounding style.
                AttributeSet attr = ((StyledDocument) editor.getDocument()).getCharacterElement(caretPos).getAttributes();
                try {
                    editor.getDocument().insertString(caretPos, Character.toString((char) symbol.getCharacter()), attr);
                } catch (BadLocationException e1) {
                    LOG.error("Character insert failed.", e1);
                }
            }

            private void saveSymbol(Symbol symbol) {
                // Removing before adding keeps each symbol once and moves a reused one to the
                // newest end; the loop then drops the oldest entries until at most 24 remain.
                lastUsedSymbols.remove(symbol);
                lastUsedSymbols.add(symbol);
                Iterator<Symbol> it = lastUsedSymbols.iterator();
                while (lastUsedSymbols.size() > MAX_HISTORY_SIZE) {
                    it.next();
                    it.remove();
                }
            }

            @Override
            public String getDefaultFontFamily() {
                return "SansSerif";
            }
        };
    }

    private List<Symbol> createLRUSymbols() {
        List<Symbol> result = new ArrayList<Symbol>();
        // Walks the history backwards so the newest pick is listed first.
        for (int i = lastUsedSymbols.size() - 1; i >= 0; i--) {
            result.add(lastUsedSymbols.get(i));
        }
        return result;
    }
}
