/*
 * Text box listing analysis terms for one molecule, kept as a single "calculatedFields" attribute.
 * getAttribute falls back to the concatenated term strings when the superclass has no value,
 * setAttribute parses such a string with getTermsFromString and appends the terms, and
 * addCdataAttributeKeys registers the key as character data. Cloning shares the molecule and term
 * list, and finishCloning then points the molecule at the new document's main molecule graph.
 */
package beldetia.struc.graphics;

import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.graphics.analysis.MAnalysisBoxTerm;

import com.beldetia.common.annotations.PublicApi;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Calculation box drawer class.
 */
@PublicApi
public class MAnalysisBox extends MTextBox {
    private static final String CALCULATED_FIELDS_ATTRIBUTE = "calculatedFields";
    private static final long serialVersionUID = -7630363128405095856L;

    private Molecule mol;
    private List<MAnalysisBoxTerm> terms;

    /**
     * Creates a calculation box for the molecule.
     * @param molecule the molecule
     * @param terms the calculated fields
     */
    public MAnalysisBox(Molecule molecule, List<MAnalysisBoxTerm> terms) {
        setTOption(1);
        this.mol = molecule;
        // The constructor copies the given list, but setTerms and getTerms hand over the stored
        // list itself, so their callers share it with the box.
        this.terms = new ArrayList<MAnalysisBoxTerm>(terms);
        setAutoSize(true);
    }
    
    public Molecule getMolecule() {
        return mol;
    }

    /**
     * Sets the calculated fields.
     * @param terms the calculated fields
     */
    public void setTerms(List<MAnalysisBoxTerm> terms) {
        this.terms = terms;
    }

    /**
     * Returns the calculated fields.
     * @return the calculated fields
     */
    public List<MAnalysisBoxTerm> getTerms() {
        return terms;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addAttributeKeys(List<String> keys) {
        super.addAttributeKeys(keys);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAttribute(String name) {
        String value = super.getAttribute(name);
        // Reached only when the superclass has no value; the key match ignores case, as in
        // setAttribute.
        if (value == null && CALCULATED_FIELDS_ATTRIBUTE.equalsIgnoreCase(name)) {
            value = getTermsAsString();
        }
        return value;
    }

    private String getTermsAsString() {
        StringBuilder sb = new StringBuilder();
        for (MAnalysisBoxTerm t : terms) {
            sb.append(t);
        }
        return sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addCdataAttributeKeys(List<String> keys) {
        super.addCdataAttributeKeys(keys);
        keys.add(CALCULATED_FIELDS_ATTRIBUTE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAttribute(String name, String value) {
        if (CALCULATED_FIELDS_ATTRIBUTE.equalsIgnoreCase(name)) {
            // Parsed terms are appended, not substituted, so setting the attribute twice keeps
            // both batches.
            terms.addAll(getTermsFromString(value));
        } else {
            super.setAttribute(name, value);
        }
    }

    /**
     * Parses {@code MAnalysisBoxTerm} objects from string.
     * @param v the string
     * @return the created objects
     */
    public static List<MAnalysisBoxTerm> getTermsFromString(String v) {
        List<MAnalysisBoxTerm> terms = new LinkedList<MAnalysisBoxTerm>();

        boolean validTerm = true;
        //check if there is a valid term
        int lBrackets = 0;
        int rBrackets = 0;
        int qoutes = 0;
        // First pass only validates: it counts opening braces, closing braces and double quotes,
        // and fails if closings ever outnumber openings, if the quote count is odd or if the
        // totals differ; quotes do not hide braces from the count.
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            switch (c) {
                case '{':
                    rBrackets++;
                    break;
                case '}':
                    lBrackets++;
                    break;
                case '"':
                    qoutes++;
            }

            if (lBrackets > rBrackets) {
                validTerm = false;
            }
        }
        if (!validTerm || qoutes % 2 != 0 || rBrackets != lBrackets) {
            throw new IllegalArgumentException("String with invalid formatting: " + v);
        }
        int termStart = -1;
        int termEnd = -1;
        int depth = 0;
        // Second pass cuts out each top-level brace group with its nested groups, skipping text
        // outside braces. For "{a}{b{c}}" depth goes 1,0,1,2,1,0 and yields "{a}" and "{b{c}}"; an
        // empty string yields an empty list.
        for (int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if ('{' == c) {
                if (depth == 0) {
                    termStart = i;
                }
                depth++;
            }
            if ('}' == c) {
                depth--;
                if (depth == 0) {
                    termEnd = i;
                    // a top-level term has just been closed
                    MAnalysisBoxTerm term = MAnalysisBoxTerm.stringFrom(v.substring(termStart, termEnd + 1));
                    terms.add(term);
                }
            }
        }

        return terms;
    }

    @Override
    public void finishCloning(MDocument olddoc, MDocument newdoc) {
        // Only the molecule is rebound here; the term list stays shared with the original after
        // clone.
        mol = (Molecule) newdoc.getMainMoleculeGraph();
    }

    @Override
    public MAnalysisBox clone() {
        final MAnalysisBox clone = (MAnalysisBox) super.clone();
        clone.mol = mol;
        clone.terms = terms;
        return clone;
    }

    public MTextBox cloneAsMTextBox() {
        return new MTextBox(this);
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
