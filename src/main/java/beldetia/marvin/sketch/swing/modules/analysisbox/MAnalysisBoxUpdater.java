/*
 * Recomputes an analysis box's text from the molecule it belongs to and places the box beside that
 * molecule. updateContents uses the whole molecule, or, when atoms are selected, a molecule built
 * from the selected part by InputMoleculeSupplier. It then asks ElementalAnalysisAdapter for one
 * line per box term and writes the joined lines into the box's "text" attribute. Finally it
 * applies the current style from TextStyleRepository and turns auto-size on. setRelativePosition
 * returns early unless auto-size is on, which updateContents sets.
 */
package beldetia.marvin.sketch.swing.modules.analysisbox;

import beldetia.formats.MolExporter;
import beldetia.marvin.paint.internal.MolPainter;
import beldetia.marvin.paint.internal.bounds.BoundCalculator;
import beldetia.marvin.sketch.EditorContext;
import beldetia.marvin.sketch.TextBoxEditor;
import beldetia.marvin.sketch.swing.modules.textstyle.TextStyle;
import beldetia.marvin.sketch.swing.modules.textstyle.TextStyleRepository;
import beldetia.struc.DPoint3;
import beldetia.struc.MPoint;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.MAnalysisBox;
import beldetia.struc.graphics.MTextDocument;
import beldetia.struc.graphics.analysis.DoubleFormatter;
import beldetia.struc.graphics.analysis.Formatter;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;
import beldetia.struc.graphics.util.MTextDocumentUtil;

import com.beldetia.calculations.elemanal.ElementalAnalysis;
import com.beldetia.calculations.elemanal.FormulaGenerationRule;
import com.beldetia.calculations.elemanal.factory.ElementalAnalysisFactory;
import com.beldetia.calculations.elemanal.formula.FormulaAtom;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class MAnalysisBoxUpdater {

    /**
     * The box is both the input, supplying the molecule and terms, and the output, receiving text,
     * style, position and size.
     */
    private final MAnalysisBox box;

    public  MAnalysisBoxUpdater(MAnalysisBox box) {
        this.box = box;
    }

    public void updateContents() {
        MTextDocument doc = box.getTextDocument();
        // The document is cleared first, so with no terms the box ends up empty, because the text
        // attribute is then never set.
        doc.setPlainText("");
        Molecule molecule = getMoleculeOrSelection();
        StringBuilder sb = new StringBuilder();
        List<MAnalysisBoxTerm> terms = box.getTerms();
        TermSource.rewriteTerms(terms);
        ElementalAnalysisAdapter adapter = new ElementalAnalysisAdapter(molecule);
        // Each line ends with "\n", so any non-empty term list makes sb non-empty even when no
        // term yields a value.
        for (MAnalysisBoxTerm term : terms) sb.append(adapter.getLine(term));

        // Example: terms for molecular weight and exact mass, neither showing names, give the text
        // "weight\nmass\n" with the formatted values.
        if (sb.length() != 0 ) box.setAttribute("text", sb.toString());
        setBoxTextStyle();
        box.setAutoSize(true);
    }

    private void setBoxTextStyle() {
        TextStyleRepository repository = TextStyleRepository.getInstance();
        TextStyle textStyle = repository.getCurrentStyle();
        box.getTextDocument().setDefaultFont(textStyle.getFont());
        box.setHorizontalAlignment(textStyle.getHorizontalAlignment());
        box.setVerticalAlignment(textStyle.getVerticalAlignment());
        // The font colour is applied through TextBoxEditor rather than set on the document like
        // the font.
        TextBoxEditor textBoxEditor = new TextBoxEditor();
        textBoxEditor.setTextBoxForegroundColor(box, textStyle.getFontColor());
    }

    /**
     * A single selected atom is enough to switch from the box's whole molecule to a molecule built
     * from the selection.
     */
    private Molecule getMoleculeOrSelection() {
        Molecule m = box.getMolecule();
        boolean selected = hasSelection(m);
        if (selected) return createFromSelection(m);
        return m;
    }

    private Molecule createFromSelection(Molecule m) {
        return new InputMoleculeSupplier(m).get();
    }

    private boolean hasSelection(Molecule m) {
        for (MolAtom ma : m.getAtomArray()) if (ma.isSelected()) return true;
        return false;
    }

    /**
     * Example: bounding centre (10, 5), width 4 and height 2 give x = 10 - (2 + 1.54) = 6.46 and y
     * = 5 - (1 + 1.54) = 2.46. Both corners start at that point, and BoundCalculator then sets the
     * corners from the wrapped text using the painter's current transform.
     */
    public void setRelativePosition(EditorContext context) {
        if (!box.isAutoSize()) return;
        // move the corner off the molecule's bounding rectangle by half its size plus a margin
        Molecule molecule = box.getMolecule();
        DPoint3 molCenter = molecule.calcOutRectCenter();
        molCenter.x -= (molecule.calcWidth()/2.0 + 1.54);
        molCenter.y -= (molecule.calcHeight()/2.0 + 1.54);
        MPoint topLeft = new MPoint(molCenter);
        MPoint bottomRight = new MPoint(molCenter.x, molCenter.y);
        box.setCorners(topLeft, bottomRight);
        MolPainter painter = context.getEditor().getPainter();
        BoundCalculator.wrapTextAndCalculateTextBoxCorners(box, painter.getTransformations().getTransformMatrix(), painter.getCommon());
    }

    /**
     * Every later change, such as clearing selection flags, splitting into fragments and removing
     * atoms, acts on the object returned by mol.clone(), not on the argument.
     */
    private static class InputMoleculeSupplier {
        private final Molecule mol;

        InputMoleculeSupplier(Molecule mol) {
            this.mol = mol.clone();
        }

        public Molecule get() {
            Set<MolAtom> selectedAtoms = getSelectedAtoms(mol);
            // With no atoms selected, or with all of them selected, the whole molecule is
            // returned. getSelectedAtoms has already cleared the selection flags in either case.
            if (selectedAtoms.isEmpty() || selectedAtoms.size()	== mol.getAtomCount())
                return mol;
            Set<Molecule> selectedFrags = getSelectedFragments(mol, selectedAtoms);
            Molecule selection = new Molecule();
            for (Molecule frag : selectedFrags)
                selection.fuse(frag, false);
            return selection;
        }

        /**
         * Fully selected fragments are kept whole, and fragments with no selected atoms are
         * dropped. In a partly selected fragment the unselected atoms are removed: a 5-atom
         * fragment with 3 selected keeps those 3.
         */
        private static Set<Molecule> getSelectedFragments(Molecule inputMol, Set<MolAtom> selectedAtoms) {
            Set<Molecule> builder = new HashSet<>();
            for (Molecule fragment : inputMol.convertToFrags()) {
                MolAtom[] atoms = fragment.getAtomArray();
                HashSet<MolAtom> interSection = new HashSet<>(Set.of(atoms));
                interSection.retainAll(selectedAtoms);
                int intersectionSize = interSection.size();
                if (intersectionSize == atoms.length) {
                    builder.add(fragment);
                } else if (intersectionSize > 0) {
                    // The loop runs backwards so that removing atom i does not shift the indices
                    // of atoms not yet visited.
                    for (int i = fragment.getAtomCount() - 1; i >= 0; --i) {
                        MolAtom atom = fragment.getAtom(i);
                        if (!selectedAtoms.contains(atom)) {
                            // Valence checking is turned off and each neighbour's implicit
                            // hydrogen count is saved and then restored, so the neighbours keep
                            // their counts from before the removal.
                            fragment.setValenceCheckEnabled(false);
                            MolAtom[] ligands = atom.getLigands();
                            int[] hCount = new int[ligands.length];
                            for (int j = 0; j < ligands.length; ++j) {
                                hCount[j] = ligands[j].getImplicitHcount();
                            }
                            fragment.removeAtom(atom);
                            for (int j = 0; j < ligands.length; ++j) {
                                ligands[j].setImplicitHcount(hCount[j]);
                            }
                        }
                    }
                    builder.add(fragment);
                }
            }
            return Collections.unmodifiableSet(builder);
        }

        private static Set<MolAtom> getSelectedAtoms(Molecule mol) {
            Set<MolAtom> builder = new HashSet<>();
            for (MolAtom atom : mol.getAtomArray()) {
                if (atom.isSelected()) {
                    // The selection flag is cleared on each collected atom, so the resulting
                    // molecule carries no selection.
                    atom.setSelected(false);
                    builder.add(atom);
                }
            }
            return Collections.unmodifiableSet(builder);
        }
    }

    /**
     * Turns box terms into text lines for one molecule; the elemental analysis is created once in
     * the constructor and reused for every term.
     */
    private static class ElementalAnalysisAdapter {
        private final Molecule molecule;
        private final ElementalAnalysis analysis;
        ElementalAnalysisAdapter(Molecule molecule) {
            this.molecule = molecule;
            analysis = ElementalAnalysisFactory.createAnalysis(molecule);
        }

        /**
         * The title, when shown, is followed directly by the value with no separator, and every
         * line ends with a newline, even when there is no value.
         */
        String getLine(MAnalysisBoxTerm analysisBoxTerm) {
            StringBuilder sb = new StringBuilder();
            if (analysisBoxTerm.isNameShown())
                sb.append(analysisBoxTerm.getTitle());
            getValue(analysisBoxTerm).ifPresent(sb::append);
            sb.append("\n");
            return sb.toString();
        }

        /**
         * Terms that match none of the branches keep the empty value and give Optional.empty().
         * Isotope composition and distribution format their numbers internally, so the term's
         * formatter is skipped for them. Only the two name terms are converted to styled text.
         */
        Optional<String> getValue(MAnalysisBoxTerm term) {

            String value = "";
            boolean needStyling = false;
            boolean needFormatting = true;

            if (TermSource.ISOTOPE_FORMULA.equals(term)) {
                value = getFormula(FormulaGenerationRule.IGNORE_MASS_NUMBERS, FormulaGenerationRule.IGNORE_CHARGE);
            } else if (TermSource.ISOTOPE_FORMULA_WITH_CHARGE.equals(term)) {
                value = getFormula(FormulaGenerationRule.IGNORE_MASS_NUMBERS, FormulaGenerationRule.FORMAL_CHARGE);
            } else if (TermSource.DOT_DISCONNECTED_ISOTOPE_FORMULA.equals(term)) {
                value = getFormula(FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS, FormulaGenerationRule.IGNORE_CHARGE);
            } else if (TermSource.DOT_DISCONNECTED_ISOTOPE_FORMULA_WITH_CHARGE.equals(term)) {
                value = getFormula(FormulaGenerationRule.DOT_DISCONNECTED_FRAGMENTS, FormulaGenerationRule.FORMAL_CHARGE);
            } else if (TermSource.NAME.equals(term)) {
                needStyling = true;
                value = getName();
            } else if (TermSource.TRADITIONAL_NAME.equals(term)) {
                needStyling = true;
                value = getTraditionalName();
            } else if (TermSource.MOLECULAR_WEIGHT.equals(term)) {
                value = analysis.mass().toString();
            } else if (TermSource.EXACT_MASS.equals(term)) {
                value = analysis.exactMass().toString();
            } else if (TermSource.ISOTOPE_COMPOSITION.equals(term)) {
                needFormatting = false;
                value = getIsotopeComposition(new DoubleFormatter(2));
            } else if (TermSource.ISOTOPE_DISTRIBUTION.equals(term)) {
                needFormatting = false;
                value = getIsotopeDistribution(0.01, new DoubleFormatter(2));
            }
            if ("".equals(value) || Objects.isNull(value)) return Optional.empty();
            // The term's formatter receives the raw string, such as the mass from
            // analysis.mass().toString().
            if (needFormatting) value = term.getFormatter().format(value);
            if (needStyling) value = convertToStyled(value);
            return Optional.of(value);
        }

        private String getFormula(FormulaGenerationRule ... rules) {
            Set<FormulaGenerationRule> ruleSet = new HashSet<>(Arrays.asList(rules));
            return analysis.formula(ruleSet);
        }

        /**
         * On IOException the literal "not found" is returned, and it is then formatted and styled
         * like a real name.
         */
        private String getName() {
            try {
                return MolExporter.exportToFormat(molecule, "name:ascii");
            } catch (IOException e) {
                return "not found";
            }
        }

        private String getTraditionalName() {
            try {
                return MolExporter.exportToFormat(molecule, "name:t,ascii");
            } catch (IOException e) {
                return "not found";
            }
        }

        /**
         * Produces "symbol (value), symbol (value)" in the map's iteration order, with each value
         * passed through the formatter.
         */
        private String getIsotopeComposition(Formatter formatter) {
            Map<FormulaAtom, BigDecimal> composition = analysis.composition();
            StringBuilder sb = new StringBuilder();
            composition.forEach((key, value) -> {
                sb.append(key.symbol()).append(" (").append(formatter.format(value.toString())).append("), ");
            });
            int l = sb.length();
            // Removes the trailing ", "; an empty composition leaves sb empty, so nothing is
            // deleted.
            if (l >= 2) sb.delete(l - 2, l);
            return sb.toString();
        }

        /**
         * Keeps only entries whose abundance exceeds threshold and writes them as "mass: value"
         * separated by spaces. With threshold 0.01, an abundance of 0.005 is dropped.
         */
        private String getIsotopeDistribution(double threshold, Formatter formatter) {

            Map<BigDecimal, BigDecimal> distr = analysis.isotopeDistribution();
            StringBuilder sb = new StringBuilder();
            distr.forEach((key, value) -> {
                if (value.doubleValue() > threshold) sb.append(key.toString()).append(": ").append(formatter.format(value.toString())).append(" ");
            }
            );
            int l = sb.length();
            // Removes the single trailing space; an empty result is left as it is.
            if (l >= 1) sb.delete(l-1, l);
            return sb.toString();
        }

        /**
         * The name is run through MTextDocumentUtil.addAsciiNameTerm into a fresh document, and
         * that document's toString is used as the value.
         */
        private String convertToStyled(String value) {
            MTextDocument doc = new MTextDocument();
            MTextDocumentUtil.addAsciiNameTerm(value, doc);
            return doc.toString();
        }
    }
}
