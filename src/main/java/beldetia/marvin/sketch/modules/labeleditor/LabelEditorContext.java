/*
 * Holds what one label edit needs: the atom, the sketch panel, the toolbar and a styled TeX
 * document seeded with the atom's current symbol. The constructor builds that document, writing
 * atom lists as bracketed symbol lists, and presets the alias and pseudo check boxes from the
 * atom. The editor and widget then read the canvas, painter, font settings and screen location
 * through this object. It also carries one error message, which can be set once and must be reset
 * before it can be set again.
 */
package beldetia.marvin.sketch.modules.labeleditor;

import beldetia.common.util.tex.TeXDocument;
import beldetia.common.util.tex.simpletex.SimpleTeXDocument;
import beldetia.marvin.paint.internal.AtomLabeller;
import beldetia.marvin.paint.internal.GraphicalPointCalculator;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.fontsettings.FontSettings;
import beldetia.marvin.paint.internal.fontsettings.FontSettingsFactory;
import beldetia.marvin.sketch.swing.SketchCanvas;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.struc.CTransform3D;
import beldetia.struc.MDocumentUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.PeriodicSystem;

import java.awt.Font;
import java.awt.Point;

import javax.swing.text.StyledDocument;

public class LabelEditorContext {

    private final SketchPanel panel;

    private final MolAtom atom;

    private final StyledDocument document;

    private final LabelEditorToolBar toolBar;

    private String contextErrorMessage = "";

    public LabelEditorContext(MolAtom atom, SketchPanel panel, LabelEditorToolBar toolBar) {
        this.panel = panel;
        this.atom = atom;
        this.toolBar = toolBar;
        String symbol = AtomLabeller.getAtomSymbol(atom, false, new CTransform3D());
        symbol = initAtomLists(atom, symbol);
        document = new SimpleTeXDocument(symbol);
        ((TeXDocument) document).disableAutoFormatting();
        this.toolBar.getAliasCheckBox().setSelected(isAtomAlias());
        this.toolBar.getPseudoCheckBox().setSelected(isAtomPseudo());
    }

    private String initAtomLists(MolAtom atom, String symbol) {
        String resultSymbol = symbol;
        // 128: atom list, 129: negated atom list
        if (atom.getAtno() == 128
                || atom.getAtno() == 129) {
            resultSymbol = createAtomListText(atom);
        }
        return resultSymbol;
    }

    /**
     * Appends each symbol followed by a comma, then replaces the last comma with the closing
     * bracket. For example, a negated list whose symbols are C and N gives "![C,N]".
     */
    private String createAtomListText(MolAtom atom) {
        StringBuilder sb = new StringBuilder();
        // negated list
        if (atom.getAtno() == 129) {
            sb.append("!");
        }
        sb.append("[");
        for (int i: atom.getList()) {
            sb.append(PeriodicSystem.getSymbol(i));
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append("]");
        return sb.toString();
    }

    public MolAtom getAtom() {
        return atom;
    }

    public MolPainter getPainter() {
        return panel.getCanvas().getPainter();
    }

    public SketchCanvas getCanvas() {
        return panel.getCanvas();
    }

    public SketchPanel getPanel() {
        return panel;
    }

    /**
     * Starts from the painter's default font settings. When the atom's document has a font for the
     * atom's set, that font is rescaled by painter scale / 18.0 and used instead; for example, a
     * 12 pt font at scale 36 becomes 24 pt.
     */
    public FontSettings getFontSettings() {
        FontSettings fontSettings = getPainter().getFontSettings(null);
        if (MDocumentUtil.getDocumentOfAtom(atom).getAtomSetFont(atom.getSetSeq()) != null) {
            Font newFont = atom.getParent().getDocument().getAtomSetFont(atom.getSetSeq()).getAWTFont();
            float newSize = newFont.getSize2D() * (float) (getPainter().getScale() / 18.0);
            Font normalFont = newFont.deriveFont(newSize);
            fontSettings = FontSettingsFactory.buildFromGraphicalFonts(normalFont, null);
        }
        return fontSettings;
    }

    public StyledDocument getDocument() {
        return document;
    }

    public LabelEditorToolBar getToolbar() {
        return toolBar;
    }

    public String getDocumentString() {
        return document.toString();
    }

    public boolean isAtomAlias() {
        // An alias string marks the atom as an alias unless its atomic number is 136. In that case
        // isAtomPseudo reports it instead, so at most one of the two is true.
        return atom.getAliasstr() != null && atom.getAtno() != 136;
    }

    private boolean isAtomPseudo() {
        return atom.getAliasstr() != null && atom.getAtno() == 136;
    }

    public String getContextErrorMessage() {
        return contextErrorMessage;
    }

    public void resetContextErrorMessage() {
        this.contextErrorMessage = "";
    }

    public void setContextErrorMessage(String contextErrorMessage) {
        // Only an empty message may be replaced. The first non-empty message sticks, and any later
        // call throws until resetContextErrorMessage clears it.
        if ("".equals(this.contextErrorMessage)) {
            this.contextErrorMessage = contextErrorMessage;
        } else {
            throw new UnsupportedOperationException("We can not overwrite error message once it is set!");
        }
    }

    public Point getLocation() {
        // Maps the atom's model coordinates to a point on the canvas through the painter's point
        // calculator.
        GraphicalPointCalculator calculator = panel.getCanvas().getPainter().getGraphicalPointCalculator();
        return calculator.calcGP(atom.getX(), atom.getY(), atom.getZ());
    }
}
