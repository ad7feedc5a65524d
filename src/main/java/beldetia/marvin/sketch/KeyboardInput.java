/*
 * Turns keystrokes typed over the sketch canvas into a pending drawing tool, or into edits of a
 * focused text box. Each character is appended to a buffer, and if no recognizer accepts the
 * result, the buffer restarts from that character. Completions are then gathered, and the try
 * methods run in a fixed priority order; the first success builds a SketchMode (bond, eraser or
 * atom template) that getSketchMode returns. A Swing timer clears the buffer after five seconds
 * without buffered keys and notifies the listener. When the editor has a focused MTextBox,
 * characters and cursor moves go to that box instead and the buffer is cleared.
 */
package beldetia.marvin.sketch;

import beldetia.marvin.paint.internal.bounds.BoundCalculator;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.BondSM;
import beldetia.marvin.sketch.tool.RubberSM;
import beldetia.marvin.sketch.tool.SketchMode;
import beldetia.marvin.sketch.tool.SketchModeFactory;
import beldetia.marvin.sketch.util.tool.MoleculeRelatedUtilities;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.graphics.MTextBox;
import beldetia.util.abbrevgroup.AbbrevGroupStorage;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.Timer;

public class KeyboardInput {
    /**
     * Shared zero-length result used by clear0 and getElementsList, so an empty buffer yields an
     * empty, non-null completion list.
     */
    private static final String[] EMPTY_ARRAY = new String[0];

    /**
     * Enhanced-stereo keywords; canBeEnhancedStereo accepts any buffer of two or more characters
     * that is a prefix of one of these, e.g. "an" for "and".
     */
    private static final String[] STGRP_NAMES = {
        "abs", "or", "&", "and"
    };
    /**
     * Query atom labels; canBeQueryAtom and findQueryAtomCompletions both match the upper-cased
     * buffer as a prefix, so "x" matches "X" and "XH".
     */
    private static final String[] QUERY_ATOMS = {"A", "AH", "Q", "QH", "M", "MH", "X", "XH"};

    private static final String[] ATOM_LABELS;
    /**
     * Milliseconds of buffered-key idleness after which the timer calls clear().
     */
    private static final int DEFAULT_CLEAR_DELAY = 5000;

    static {
        // Collects symbols for atomic numbers 1 up to one less than getElementCount();
        // findAtomCompletions offers each one whose start matches the buffer ignoring case.
        List<String> atomLabels = new ArrayList<>(PeriodicSystem.getElementCount());
        for (int i = 1; i < PeriodicSystem.getElementCount(); i++) {
            atomLabels.add(PeriodicSystem.getSymbol(i));
        }
        ATOM_LABELS = atomLabels.toArray(new String[0]);
    }

    /**
     * Receives a callback from clear(), both on explicit clears and when the idle timer fires.
     */
    public interface KeyBufferListener {
        void keyBufferCleared();
    }

    /**
     * Raw typed characters; keysString is its snapshot, taken after the restart rule in add has
     * run.
     */
    private final StringBuilder keysSbuf = new StringBuilder();
    private String keysString;

    /**
     * Candidates for the current buffer, rebuilt by findCompletions on each accepted key and reset
     * to EMPTY_ARRAY by clear0.
     */
    private String[] possibleCompletions;
    private String completion;
    /**
     * Tool chosen by the last successful try method; stays null after clear0 when no recognizer
     * matches.
     */
    private SketchMode sketchObject;

    private AbbrevGroupStorage abbrevGroups;

    private final MolEditor molEditor;

    private String temporaryTextClipboard;

    private final Timer timer;

    private final KeyBufferListener observer;
    /**
     * Copy of the atom under the pointer, taken when the buffer is exactly "M" and written back
     * onto that atom when a longer "M..." map entry is processed.
     */
    private MolAtom tmpAtomStore;
    private final SketchPanel panel;

    public KeyboardInput(SketchPanel panel, KeyBufferListener observer) {
        this.panel = panel;
        molEditor = panel.getEditor();

        // The Swing Timer calls the clear action on the event dispatch thread; restartTimer in add
        // rearms it on every buffered key.
        timer = new Timer(DEFAULT_CLEAR_DELAY, createClearAction());
        // Runs while observer is still unassigned, so no keyBufferCleared callback fires during
        // construction.
        clear();
        this.observer = observer;
    }

    public void clear() {
        // After stopping, no idle tick fires until the next buffered key restarts the timer.
        stopTimer();
        keysSbuf.setLength(0);
        clear0();
        this.tmpAtomStore = null;
        if (observer != null) {
            observer.keyBufferCleared();
        }
    }

    public synchronized void setAbbrevGroups(AbbrevGroupStorage cfg) {
        this.abbrevGroups = cfg;
    }

    public void add(char keyChar) {
        add(keyChar, null);
    }

    /**
     * Bumps the current character buffer with one new character.
     * @param keychar the newly typed character
     * @param cursorOwner the component to which the set cursor will be assigned, or null
     */
    public void add(char keychar, Component cursorOwner) {
        // While a text box has focus, the buffer is discarded and the key edits the box: backspace
        // deletes before the cursor, CHAR_UNDEFINED is ignored, and anything else is inserted. A
        // non-editable box swallows the key without clearing.
        MTextBox t = molEditor.getFocusedMTextBox();

        if (t != null) {
            if (!t.isEditable()) {
                return;
            }

            clear();
            if (keychar == KeyEvent.VK_BACK_SPACE) {
                t.deleteCharBackward();
            } else if (keychar != KeyEvent.CHAR_UNDEFINED) {
                t.addChar(keychar);
            }

            setSelection(t);
        } else {
            // Each buffered key pushes the idle clear five seconds further out, even for keys that
            // are then ignored.
            restartTimer();

            if (keychar == KeyEvent.CHAR_UNDEFINED) {
                return;
            } else if (keychar == KeyEvent.VK_TAB) {
                // Tab replaces the buffer with the current completion instead of being buffered.
                complete();
                return;
            } else if (keychar == KeyEvent.VK_BACK_SPACE) {
                // Backspace on an empty buffer does nothing more; otherwise the last character is
                // removed and the shorter buffer is re-evaluated.
                if (keysSbuf.isEmpty()) {
                    return;
                }
                keysSbuf.deleteCharAt(keysSbuf.length() - 1);
            } else {
                keysSbuf.append(keychar);
            }

            String s = keysSbuf.toString();

            // A buffer of only whitespace leaves the previous keysString and sketch mode
            // untouched.
            if (s.trim().isEmpty()) {
                return;
            }

            // If the buffer is no longer a prefix of any recognized input, the new key starts a
            // fresh buffer. For example, "R" then "5" gives "R5", which canBeRgroupOrMap accepts,
            // so both keys are kept.
            if (!canBeBond(s) && !canBeEraser(s) && !canBeCharge(s) && !canBeStarAtom(s) && !canBeEnhancedStereo(s) &&
                !canBeRgroupOrMap(s) && !canBeQueryAtom(s) && !canBeQueryProp(s) && !canBeValenceProp(s, true) &&
                !canBeElement(s) && !canBeAbbrevGroup(s) && !canBeAtomList(s) && !canBePolymer(s) &&
                !canBePeriodicSystemGroup(s)) {

                keysSbuf.setLength(0);
                keysSbuf.append(keychar);
            }

            // Results are reset before recognition, so a buffer that no try method accepts leaves
            // sketchObject null.
            clear0();
            keysString = keysSbuf.toString();
            findCompletions();

            // Recognizers run in priority order and the first to succeed decides the tool. For
            // example, "A" is caught by tryQueryAtom before tryElement is reached, and "M" alone
            // falls past tryRgroupAndMap to tryQueryAtom.
            if (tryBond()) {
                return;
            }
            if (tryEraser(cursorOwner)) {
                return;
            }
            if (tryPolPesudoAtom()) {
                return;
            }
            if (tryCharge()) {
                return;
            }
            if (tryStarAtom()) {
                return;
            }
            if (tryEnhancedStereo()) {
                return;
            }
            if (tryRgroupAndMap()) {
                return;
            }
            if (tryQueryAtom()) {
                return;
            }
            if (tryQueryProp()) {
                return;
            }
            if (tryValenceProp()) {
                return;
            }
            // Mixed-case input such as "Cl" is tried as an element before abbreviations;
            // single-case input such as "cl" is tried as an abbreviation first.
            if (isCaseSensitiveInput(keysString)) {
                if (tryElement()) {
                    return;
                }
                if (tryAbbrevGroup()) {
                    return;
                }
                if (tryAtomList()) {
                    return;
                }
            } else if (!isCaseSensitiveInput(keysString)) {
                if (tryAbbrevGroup()) {
                    return;
                }
                if (tryElement()) {
                    return;
                }
                if (tryAtomList()) {
                    return;
                }
            }
            if (tryPeriodicSystemGroup()) {
                return;
            }
        }
    }

    private void calculateTextBoxBounds(MTextBox textBox) {
        // Re-wraps the box text and recomputes its corners with the painter's current view
        // transform.
        BoundCalculator.wrapTextAndCalculateTextBoxCorners(textBox, molEditor.getPainter().getTransformations().getTransformMatrix(), molEditor.getPainter().getCommon());
    }

    /**
     * Builds an atom of type 136 whose alias is "G" plus the typed digits; e.g. "g12" becomes
     * alias "G12", and a bare "g" gives alias "G".
     */
    private boolean tryPeriodicSystemGroup() {
        if (canBePeriodicSystemGroup(keysString)) {
            MolAtom a = new MolAtom(136);
            a.setAliasstr("G" + keysString.substring(1));
            setAtomSM(a);
            return true;
        }
        return false;
    }

    private boolean canBePeriodicSystemGroup(String s) {
        try {
            // Accepts "G" alone, or G followed by an integer from 1 to 18, case-insensitive. "G19"
            // and "G0" fail the range check, and "Gx" fails parsing and returns false through the
            // catch.
            return s.toUpperCase().startsWith("G") &&  (s.length() == 1 || (Integer.parseInt(s.substring(1)) < 19 && Integer.parseInt(s.substring(1)) > 0));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Only the exact text "pol", in any case, produces the atom with alias "Pol"; it is tried
     * before charges and elements.
     */
    private boolean tryPolPesudoAtom() {
        if (canBePolymer(keysString)) {
            MolAtom a = new MolAtom(136);
            a.setAliasstr("Pol");
            setAtomSM(a);
            return true;
        }
        return false;
    }

    private static boolean canBePolymer(String s) {
        return s.equalsIgnoreCase("pol");
    }

    /**
     * Move the cursor in the current text block.
     * @param shift if really move the cursor, or extend the current selection
     */
    public void cursorLeft(boolean shift) {
        // Each cursor method delegates to the focused box and then calls setSelection, so the
        // document's selection holder and the box bounds follow the new cursor or selection;
        // without a focused box nothing happens.
        MTextBox t = molEditor.getFocusedMTextBox();
        if (t != null) {
            t.cursorLeft(shift);
            setSelection(t);
        }
    }

    /**
     * Move the cursor in the current text block.
     * @param shift if really move the cursor, or extend the current selection
     */
    public void cursorRight(boolean shift) {
        MTextBox t = molEditor.getFocusedMTextBox();
        if (t != null) {
            t.cursorRight(shift);
            setSelection(t);
        }
    }

    /**
     * Move the cursor in the current text block.
     * @param shift if really move the cursor, or extend the current selection
     * @return if there is an active text box and the move call is performed
     */
    public boolean cursorHome(boolean shift) {
        MTextBox t = molEditor.getFocusedMTextBox();
        if (t != null) {
            // Position 0 is the start of the whole text, unlike cursorToRowStart, which stops at
            // the current row.
            t.setCursorPos(0, shift);
            setSelection(t);
            return true;
        }
        return false;
    }

    /**
     * Move the cursor in the current text block.
     * @param shift if really move the cursor, or extend the current selection
     * @return if there is an active text box and the move call is performed
     */
    public boolean cursorToRowStart(boolean shift) {
        MTextBox t = molEditor.getFocusedMTextBox();
        if (t != null) {
            t.cursorToRowStart(shift);
            setSelection(t);
            return true;
        }
        return false;
    }

    /**
     * Move the cursor in the current text block.
     * @param shift if really move the cursor, or extend the current selection
     * @return if there is an active text box and the move call is performed
     */
    public boolean cursorToRowEnd(boolean shift) {
        MTextBox t = molEditor.getFocusedMTextBox();
        if (t != null) {
            t.cursorToRowEnd(shift);
            setSelection(t);
            return true;
        }
        return false;
    }

    /**
     * Move the cursor in the current text block.
     * @param shift if really move the cursor, or extend the current selection
     * @return if there is an active text box and the move call is performed
     */
    public boolean cursorEnd(boolean shift) {
        MTextBox t = molEditor.getFocusedMTextBox();
        if (t != null) {
            // The text length is the position just past the last character.
            t.setCursorPos(t.getText().length(), shift);
            setSelection(t);
            return true;
        }
        return false;
    }

    /**
     * Move the cursor in the current text block.
     * @param shift if really move the cursor, or extend the current selection
     * @return if there is an active text box and the move call is performed
     */
    public boolean cursorUp(boolean shift) {
        MTextBox t = molEditor.getFocusedMTextBox();
        if (t != null) {
            t.cursorUp(shift);
            setSelection(t);
            return true;
        }
        return false;
    }

    /**
     * Move the cursor in the current text block.
     * @param shift if really move the cursor, or extend the current selection
     * @return if there is an active text box and the move call is performed
     */
    public boolean cursorDown(boolean shift) {
        MTextBox t = molEditor.getFocusedMTextBox();
        if (t != null) {
            t.cursorDown(shift);
            setSelection(t);
            return true;
        }
        return false;
    }

    /**
     * Add a line-end character in a text block.
     * @return if a text block is edited
     */
    public boolean enter() {
        MTextBox t = molEditor.getFocusedMTextBox();
        if (t != null) {
            // The newline goes through addChar like any typed character, and setSelection then
            // recomputes the box bounds for the extra row.
            t.addChar('\n');
            setSelection(t);
            return true;
        }
        return false;
    }

    /**
     * Delete the character before the cursor in a text block.
     * @return if a text block is edited
     */
    public boolean backspace() {
        MTextBox t = molEditor.getFocusedMTextBox();
        if (t != null) {
            t.deleteCharBackward();
            setSelection(t);
            // Unlike the backspace path in add, this path calls historize on the editor after the
            // edit.
            molEditor.historize(false);
            return true;
        }
        return false;
    }

    public boolean deleteChar(boolean shift) {
        MTextBox t = molEditor.getFocusedMTextBox();
        // A non-editable box counts as no box: nothing is deleted and false is returned.
        if (t != null && t.isEditable()) {
            if (shift) {
                // With shift, the selected text is stored before deletion, so it can later be
                // fetched once through getTemporaryTextClipboardContents.
                temporaryTextClipboard = t.getSelectedString();
            }
            t.deleteChar();
            setSelection(t);
            molEditor.historize(false);
            return true;
        }
        return false;
    }

    /**
     * Transform the selected text in the current text block to a string scrap.
     * @param ctrl if exports the selection or nothing
     * @return if a text block is edited
     */
    public boolean insertChar(boolean ctrl) {
        MTextBox t = molEditor.getFocusedMTextBox();
        if (t != null) {
            // Only copies the selection and leaves the box text unchanged, yet true is returned
            // whenever a box has focus.
            if (ctrl) {
                temporaryTextClipboard = t.getSelectedString();
            }
            return true;
        }
        return false;
    }

    /**
     * Get the content of the temporary clipboard, then clear the content.
     * @return the content of the temporary clipboard or <code>null</code>
     */
    public String getTemporaryTextClipboardContents() {
        // One-shot read: a second call returns null until deleteChar or insertChar stores text
        // again.
        String s = temporaryTextClipboard;
        temporaryTextClipboard = null;
        return s;
    }

    public void setSelection(MTextBox textBox) {
        MTextBox t = textBox;
        // Both the document and the selection document are pointed at the box, so either one
        // reports it as holding the selection.
        molEditor.getDocument().setObjectContainingSelection(t);
        molEditor.getSelectionDoc().setObjectContainingSelection(t);
        calculateTextBoxBounds(textBox);
    }

    public String getString() {
        return keysString;
    }

    public String[] getPossibleCompletions() {
        return possibleCompletions;
    }

    public String getCompletion() {
        return completion;
    }

    /**
     * Returns true if keyboard buffer content is not empty and its length differs
     * from the length of the completion.
     */
    public boolean isUnfinishedButCompletionPossible() {
        // Example: buffer "ph" with completion "ph" gives false, and an empty buffer always gives
        // false.
        int l = keysString.length();
        return (l != 0) && (l != completion.length());
    }

    /**
     * Return the SketchMode object whose action corresponds to the keyboard
     * buffer contents.
     */
    public SketchMode getSketchMode() {
        return sketchObject;
    }

    /**
     * With S-groups, the group is expanded for centering, then contracted, and finally every atom
     * is shifted so atom 0 sits at the origin; without S-groups, only the molecule location is set
     * to its center.
     */
    public void prepareAbbrevGroup(Molecule m) {
        if (m.getSgroupCount() > 0) {
            m.expandSgroups();
            DPoint3 p = m.calcCenter();
            m.moveTo(p);
            m.setLocation(new DPoint3(0, 0, 0));
            m.contractSgroups();
            // Atom 0's location is copied before the loop because the loop moves atom 0 itself,
            // and the offset must stay fixed for the remaining atoms. For example, atom 0 at
            // (1,2,0) and another at (3,2,0) end at (0,0,0) and (2,0,0).
            DPoint3 t = new DPoint3(m.getAtom(0).getLocation());
            for (MolAtom atom : m.getAtomArray()) {
                atom.setLocation(DPoint3.subtract(atom.getLocation(), t));
            }
        } else {
            DPoint3 p = m.calcCenter();
            m.setLocation(p);
        }
    }

    public void complete() {
        // Only a differing completion rewrites the buffer, and the result is then checked only as
        // an exact abbreviation name, not through the other recognizers.
        if (!Objects.equals(keysString, completion)) {
            keysString = completion;
            keysSbuf.setLength(0);
            keysSbuf.append(keysString);
            tryAbbrevGroup();
        }
    }

    /**
     * Gathers candidates from atoms, query properties, query atoms, periodic groups, the Pol label
     * and abbreviation names, then sorts them in natural String order, so uppercase entries
     * precede lowercase ones.
     */
    private void findCompletions() {
        List<String> v = new Vector<>();
        int n = Integer.MAX_VALUE;

        findAtomCompletions(v);
        findQPropCompletions(v);
        findQueryAtomCompletions(v);
        findPeriodiSystemGroupCompletions(v);
        findSpecialCompletions(v);

        String keys = keysString.toLowerCase();
        // Abbreviation names match as case-insensitive prefixes of the lower-cased buffer.
        if (abbrevGroups != null && !keys.isEmpty()) {
            List<String> abbrevs = abbrevGroups.getAbbreviationNames();
            for (int i = 0; i < abbrevs.size(); i++) {
                if (isValidCompletion(keys, abbrevs.get(i))) {
                    v.add(abbrevs.get(i));
                }
            }
        }

        Collections.sort(v);

        // With n left at Integer.MAX_VALUE, the first branch applies, so completion becomes the
        // lower-cased buffer; e.g. "Ph" gives "ph".
        if ((v.size() == 0) || (n == Integer.MAX_VALUE)) {
            completion = keys;
        } else {
            completion = v.get(0).substring(0, n);
        }

        possibleCompletions = new String[v.size()];
        possibleCompletions = v.toArray(possibleCompletions);
    }

    /**
     * "G" lists G1 to G18, and "G1" lists G10 to G18, keeping the typed case of the prefix; other
     * group inputs add nothing.
     */
    private void findPeriodiSystemGroupCompletions(List<String> v) {
        if (canBePeriodicSystemGroup(keysString)) {
            if (keysString.length() == 2) {
                if (keysString.equalsIgnoreCase("G1")) {
                    // i runs from 0 to 8, appended after "G1" to give 10 through 18.
                    for (int i = 0; i < 9; i++) {
                        v.add(keysString + i);
                    }
                }
            } else if (keysString.equalsIgnoreCase("G")) {
                for (int i = 1; i < 19; i++) {
                    v.add(keysString + i);
                }
            }
        }
    }

    private void findSpecialCompletions(List<String> v) {
        // Matches any prefix of "pol" ignoring case, including the full word.
        if (isValidCompletion(keysString, "pol")) {
            v.add("Pol");
        }
    }

    private void findAtomCompletions(List<String> v) {
        for (String s : ATOM_LABELS) {
            if (isValidCompletion(keysString, s)) {
                v.add(s);
            }
        }
    }

    /**
     * True when toMeasure starts with prototype ignoring case; the length test rejects a prototype
     * longer than the candidate.
     */
    private static boolean isValidCompletion(String prototype, String toMeasure) {
        return toMeasure.length() >= prototype.length() && toMeasure.toUpperCase().startsWith(prototype.toUpperCase());
    }

    /**
     * Resets the derived state but not keysSbuf or tmpAtomStore; add relies on this to keep the
     * raw buffer while re-recognizing it.
     */
    private void clear0() {
        keysString = "";
        completion = "";
        possibleCompletions = EMPTY_ARRAY;
        sketchObject = null;
    }

    private void setSketchMode(SketchMode so) {
        sketchObject = so;
    }

    /**
     * Every atom-producing recognizer funnels its template through here into an AtomSM.
     */
    private void setAtomSM(MolAtom a) {
        setSketchMode(new AtomSM(molEditor, panel, a));
    }

    /**
     * Single digits 0 to 7 and the pairs "12", "14" and "24" are bond codes; tryBond maps the
     * pairs to the MolBond either-or constants.
     */
    private static boolean canBeBond(String s) {
        if (s.length() == 1) {
            char c = s.charAt(0);
            return (c >= '0') && (c <= '7');
        }
        return s.equals("12") || s.equals("14") || s.equals("24");
    }

    private boolean tryBond() {
        String s = keysString;
        if (!canBeBond(s)) {
            return false;
        }

        int t = -1;

        if (s.equals("12")) {
            t = MolBond.SINGLE_OR_DOUBLE;
        } else if (s.equals("14")) {
            t = MolBond.SINGLE_OR_AROMATIC;
        } else if (s.equals("24")) {
            t = MolBond.DOUBLE_OR_AROMATIC;
        } else if (s.equals("5")) {
            // "5" and "6" yield a bond only when the editor is not in 3D mode; otherwise t stays
            // -1 and the method returns false, letting later recognizers try the digit.
            if (molEditor.getMolDim() != 3) {
                t = 17;
            }
        } else if (s.equals("6")) {
            if (molEditor.getMolDim() != 3) {
                t = 33;
            }
        } else if (s.equals("7")) {
            t = 49;
        } else if (s.length() == 1) {
            int c = s.charAt(0);
            t = c - (int) '0';
        }

        // Any t of 0 or more builds the bond template through BondSM.createBond.
        if (t >= 0) {
            BondSM bondSM = new BondSM(molEditor, panel, BondSM.createBond(t));
            setSketchMode(bondSM);
            return true;
        }
        return false;
    }

    /**
     * Only a one-character buffer holding the octal-177 control character selects the eraser.
     */
    private static boolean canBeEraser(String s) {
        return s.equals("\177");
    }

    private boolean tryEraser(Component cursorOwner) {
        if (canBeEraser(keysString)) {
            // cursorOwner is passed through from add and may be null.
            setSketchMode(new RubberSM(molEditor, panel, cursorOwner));
            return true;
        }
        return false;
    }

    private static boolean canBeCharge(String s) {
        return s.equals("-") || s.equals("+");
    }

    private boolean tryCharge() {
        if (canBeCharge(keysString)) {
            int c = keysString.charAt(0);
            MolAtom a = new MolAtom(0);
            // The template is an atom of number 0 with charge -1 for '-' and +1 for '+'.
            a.setCharge((c == '-') ? (-1) : (1));
            setAtomSM(a);
            return true;
        }
        return false;
    }

    private static boolean canBeStarAtom(String s) {
        return s.equals("*");
    }

    private boolean tryStarAtom() {
        if (canBeStarAtom(keysString)) {
            setAtomSM(new MolAtom(133));
            return true;
        }
        return false;
    }

    /**
     * Any query label beginning with the upper-cased buffer counts, so "a" and "ah" both qualify.
     */
    private static boolean canBeQueryAtom(String s) {
        boolean canbe = false;

        for (String a : QUERY_ATOMS) {
            canbe |= a.startsWith(s.toUpperCase());
        }

        return canbe;
    }

    private boolean tryQueryAtom() {
        if (canBeQueryAtom(keysString)) {
            // "A" and "Q" alone become atoms 131 and 132. Every other match, including a prefix
            // like "X", becomes an alias atom with the upper-cased text; e.g. "mh" gives alias
            // "MH".
            if ("A".equalsIgnoreCase(keysString)) {
                setAtomSM(new MolAtom(131));
            } else if ("Q".equalsIgnoreCase(keysString)) {
                setAtomSM(new MolAtom(132));
            } else {
                MolAtom a = new MolAtom(136);
                a.setAliasstr(keysString.toUpperCase());
                setAtomSM(a);
            }
            return true;
        }
        return false;
    }

    /**
     * Accepts R or M alone, "M=" and "M+", R followed by 1 to 32767, or M followed by 0 to 1023;
     * e.g. "R0" is rejected and "M0" is accepted.
     */
    private static boolean canBeRgroupOrMap(String str) {
        String s = str;
        if (s.length() >= 1) {
            char c = Character.toUpperCase(s.charAt(0));
            if (c != 'R' && c != 'M') {
                return false;
            } else {
                s = s.substring(1);
            }
            if (s.isEmpty()) {
                return true;
            }
            if (c == 'M') {
                if (s.equals("=") || s.equals("+")) {
                    return true;
                }
            }
            // getNonnegativeInteger returns -1 for non-numbers and 0 for an empty rest, and the
            // ranges below then decide.
            int n = getNonnegativeInteger(s);
            return (c == 'R' && n >= 1 && n <= 32767) || (c == 'M' && n >= 0 && n <= 1023);
        } 
        return false;
    }

    private boolean tryRgroupAndMap() {
        String s = keysString;
        if (!canBeRgroupOrMap(s)) {
            return false;
        }

        // Before the short-buffer exit, a bare "M" over an atom saves a copy of that atom into
        // tmpAtomStore.
        if (s.equalsIgnoreCase("M") && molEditor.getPointedObject() != null && molEditor.getPointedObject().getContainedObject() instanceof MolAtom) {
            tmpAtomStore = new MolAtom(((MolAtom) molEditor.getPointedObject().getContainedObject()).getAtno());
            tmpAtomStore.set((MolAtom) molEditor.getPointedObject().getContainedObject());
        }

        // A bare "M" stops here, so it still reaches tryQueryAtom; a bare "R" continues and makes
        // R-group 0.
        if (s.length() < 2 && !s.equalsIgnoreCase("R")) {
            return false;
        }

        try {
            char c = Character.toUpperCase(s.charAt(0));

            MolAtom a = null;

            if (c == 'R') {
                int k;
                a = new MolAtom(134);

                if (s.equalsIgnoreCase("R")) {
                    k = 0;
                } else {
                    // Example: "R12" parses 12 and sets R-group 12 on an atom of type 134.
                    k = Integer.parseInt(s.substring(1));
                }

                a.setRgroup(k);
            } else if (c == 'M') {
                char d = s.charAt(1);

                // The saved copy is written back onto the atom still under the pointer, then
                // dropped.
                if (tmpAtomStore != null && molEditor.getPointedObject() != null && molEditor.getPointedObject().getContainedObject() instanceof MolAtom) {
                    ((MolAtom) molEditor.getPointedObject().getContainedObject()).set(tmpAtomStore);
                    tmpAtomStore = null;
                }

                // "M+" and "M=" take a free map number of the editor molecule from
                // findFreeAtomMap; digits after M set that map number directly, e.g. "M7" gives
                // map 7.
                if (d == '+' || d == '=') {
                    int k;
                    a = new MolAtom(210);
                    k = MoleculeRelatedUtilities.findFreeAtomMap(molEditor.getMol());
                    a.setAtomMap(k);
                } else {
                    int k;
                    a = new MolAtom(209);
                    k = Integer.parseInt(s.substring(1));
                    a.setAtomMap(k);
                }
            } else {
                return false;
            }

            setAtomSM(a);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private void findQueryAtomCompletions(List<String> v) {
        // Query labels are at most two characters, so longer buffers add none.
        if (keysString.length() <= 2) {
            for (String s : QUERY_ATOMS) {
                if (s.startsWith(keysString.toUpperCase())) {
                    v.add(s);
                }
            }
        }
    }

    /**
     * Offers each query property whose trigger can still start with the buffer; "." alone lists
     * them all. The ".rb" trigger is one character longer, so its length bound is 4 instead of 3.
     */
    private void findQPropCompletions(List<String> v) {
        int l = keysString.length();
        if (l < 3) {
            if (canBeQProp_a(keysString, true)) {
                v.add(".a - aromatic");
            }
            if (canBeQProp_A(keysString, true)) {
                v.add(".A - aliphatic");
            }
            if (canBeMDLUnsat(keysString, true)) {
                v.add(".u - unsaturated");
            }

            if (canBeQProp_H(keysString, true)) {
                v.add(".H# - number of hydrogens");
            }
            if (canBeQProp_h(keysString, true)) {
                v.add(".h# - implicit hydrogens");
            }
            if (canBeQProp_X(keysString, true)) {
                v.add(".X# - connectivity");
            }
            if (canBeQProp_D(keysString, true)) {
                v.add(".D# - degree ");
            }

            if (canBeQProp_R(keysString, true)) {
                v.add(".R# - number of rings");
            }
            if (canBeQProp_r(keysString, true)) {
                v.add(".r# - smallest ring size");
            }

            if (canBeMDLSubstCount(keysString, true)) {
                v.add(".s# - substitution count");
            }

            if (canBeValenceProp(keysString, true)) {
                v.add(".v# - valence");
            }

        }
        if (l < 4 && canBeMDLRBCount(keysString, true)) {
            v.add(".rb# - ring bond count");
        }
    }

    /**
     * With incomplete set, any prefix of ".X" (including ".") passes; otherwise the text needs
     * ".X" plus a non-negative integer, e.g. ".X3". Upper-casing first makes ".x3" pass too, while
     * the H, h, R and r variants compare case-sensitively.
     */
    private static boolean canBeQProp_X(String str, boolean incomplete) {
        String s = str.toUpperCase();
        if (incomplete) {
            if (".X".startsWith(s)) {
                return true;
            }
        }

        int off = 0;

        if (s.startsWith(".X") && s.length() >= 3) {
            off = 2;
        } else {
            return false;
        }

        return getNonnegativeInteger(s.substring(off)) >= 0;
    }

    private boolean tryQProp_X() {
        String s = keysString;
        if (canBeQProp_X(s, false)) {
            // canBeQProp_X has already required a leading ".X", so off is 2 and k is the number
            // after it; ".x4" gives X property 4.
            int off = s.startsWith(".") ? 2 : 1;
            int k = getNonnegativeInteger(s.substring(off));
            MolAtom a = new MolAtom(0);
            a.setQProp("X", k);
            setAtomSM(a);
            return true;
        }
        return false;
    }

    private static boolean canBeQProp_D(String str, boolean incomplete) {
        String s = str.toUpperCase();
        if (incomplete) {
            if (".D".startsWith(s)) {
                return true;
            }
        }

        int off = 0;

        if (s.startsWith(".D") && s.length() >= 3) {
            off = 2;
        } else {
            return false;
        }

        return getNonnegativeInteger(s.substring(off)) >= 0;
    }

    private boolean tryQProp_D() {
        String s = keysString;
        if (canBeQProp_D(s, false)) {
            int off = s.startsWith(".") ? 2 : 1;
            int k = getNonnegativeInteger(s.substring(off));
            MolAtom a = new MolAtom(0);
            a.setQProp("D", k);
            setAtomSM(a);
            return true;
        }
        return false;
    }

    /**
     * Case-sensitive counterpart of canBeQProp_X: ".H2" passes, and ".h2" is left to canBeQProp_h.
     */
    private static boolean canBeQProp_H(String s, boolean incomplete) {
        if (incomplete) {
            if (".H".startsWith(s)) {
                return true;
            }
        }

        int off = 0;

        if (s.startsWith(".H") && s.length() >= 3) {
            off = 2;
        } else {
            return false;
        }

        return getNonnegativeInteger(s.substring(off)) >= 0;
    }

    private boolean tryQProp_H() {
        String s = keysString;
        if (canBeQProp_H(s, false)) {
            int off = s.startsWith(".") ? 2 : 1;
            int k = getNonnegativeInteger(s.substring(off));
            MolAtom a = new MolAtom(0);
            a.setQProp("H", k);
            setAtomSM(a);
            return true;
        }
        return false;
    }

    private static boolean canBeQProp_h(String s, boolean incomplete) {
        if (incomplete) {
            if (".h".startsWith(s)) {
                return true;
            }
        }

        int off = 0;

        if (s.startsWith(".h") && s.length() >= 3) {
            off = 2;
        } else {
            return false;
        }

        return getNonnegativeInteger(s.substring(off)) >= 0;
    }

    private boolean tryQProp_h() {
        String s = keysString;
        if (canBeQProp_h(s, false)) {
            int off = s.startsWith(".") ? 2 : 1;
            int k = getNonnegativeInteger(s.substring(off));
            MolAtom a = new MolAtom(0);
            a.setQProp("h", k);
            setAtomSM(a);
            return true;
        }
        return false;
    }

    /**
     * ".rb5" fails here because "b5" is not a number, which leaves it for tryMDLRBCount.
     */
    private static boolean canBeQProp_R(String s, boolean incomplete) {
        if (incomplete) {
            if (".R".startsWith(s)) {
                return true;
            }
        }

        int off = 0;

        if (s.startsWith(".R") && s.length() >= 3) {
            off = 2;
        } else {
            return false;
        }

        return getNonnegativeInteger(s.substring(off)) >= 0;
    }

    private boolean tryQProp_R() {
        String s = keysString;
        if (canBeQProp_R(s, false)) {
            int off = s.startsWith(".") ? 2 : 1;
            int k = getNonnegativeInteger(s.substring(off));
            MolAtom a = new MolAtom(0);
            a.setQProp("R", k);
            setAtomSM(a);
            return true;
        }
        return false;
    }

    private static boolean canBeQProp_r(String s, boolean incomplete) {
        if (incomplete) {
            if (".r".startsWith(s)) {
                return true;
            }
        }

        int off = 0;

        if (s.startsWith(".r") && s.length() >= 3) {
            off = 2;
        } else {
            return false;
        }

        return getNonnegativeInteger(s.substring(off)) >= 0;
    }

    private boolean tryQProp_r() {
        String s = keysString;
        if (canBeQProp_r(s, false)) {
            int off = s.startsWith(".") ? 2 : 1;
            int k = getNonnegativeInteger(s.substring(off));
            MolAtom a = new MolAtom(0);
            a.setQProp("r", k);
            setAtomSM(a);
            return true;
        }
        return false;
    }

    /**
     * Without incomplete, only the exact text ".a" passes; no number follows.
     */
    private static boolean canBeQProp_a(String s, boolean incomplete) {
        if (incomplete) {
            if (".a".startsWith(s)) {
                return true;
            }
        }

        return s.equals(".a");
    }

    private boolean tryQProp_a() {
        String s = keysString;
        if (canBeQProp_a(s, false)) {
            MolAtom a = new MolAtom(0);
            // Aromaticity code 1 is used for ".a"; tryQProp_A uses 2 for ".A".
            a.setQueryAromaticity(1);
            setAtomSM(a);
            return true;
        }
        return false;
    }

    private static boolean canBeQProp_A(String s, boolean incomplete) {
        if (incomplete) {
            if (".A".startsWith(s)) {
                return true;
            }
        }

        return s.equals(".A");
    }

    private boolean tryQProp_A() {
        String s = keysString;
        if (canBeQProp_A(s, false)) {
            MolAtom a = new MolAtom(0);
            a.setQueryAromaticity(2);
            setAtomSM(a);
            return true;
        }
        return false;
    }

    private static boolean canBeMDLSubstCount(String s, boolean incomplete) {
        if (incomplete) {
            if (".s".startsWith(s)) {
                return true;
            }
        }
        // ".s*" is accepted before the numeric check, and tryMDLSubstCount stores it as -2.
        if (s.equals(".s*")) {
            return true;
        }
        int off = 0;

        if (s.startsWith(".s") && s.length() >= 3) {
            off = 2;
        } else {
            return false;
        }

        return getNonnegativeInteger(s.substring(off)) >= 0;
    }

    private boolean tryMDLSubstCount() {
        String s = keysString;
        if (canBeMDLSubstCount(s, false)) {
            MolAtom a = null;
            if (s.equalsIgnoreCase(".s*") || s.equalsIgnoreCase("s*") ) {
                a = new MolAtom(0);
                a.setQProp("s", -2);
            } else {
                int off = s.startsWith(".") ? 2 : 1;
                int k = getNonnegativeInteger(s.substring(off));
                a = new MolAtom(0);
                a.setQProp("s", k);
            }
            setAtomSM(a);
            return true;
        }
        return false;
    }

    private static boolean canBeMDLRBCount(String s, boolean incomplete) {
        if (incomplete) {
            if (".rb".startsWith(s)) {
                return true;
            }
        }
        // Same scheme as canBeMDLSubstCount with a three-character trigger, so the number starts
        // at offset 3; e.g. ".rb2" gives 2.
        if (s.equals(".rb*")) {
            return true;
        }
        int off = 0;

        if (s.startsWith(".rb") && s.length() >= 4) {
            off = 3;
        } else {
            return false;
        }

        return getNonnegativeInteger(s.substring(off)) >= 0;
    }

    private boolean tryMDLRBCount() {
        String s = keysString;
        if (canBeMDLRBCount(s, false)) {
            MolAtom a = null;

            if (s.equalsIgnoreCase(".rb*") || s.equalsIgnoreCase("rb*")) {
                a = new MolAtom(0);
                a.setQProp("rb", -2);
            } else {
                int off = s.startsWith(".") ? 3 : 2;
                int k = getNonnegativeInteger(s.substring(off));
                a = new MolAtom(0);
                a.setQProp("rb", k);
            }

            setAtomSM(a);
            return true;
        }
        return false;
    }

    private static boolean canBeMDLUnsat(String s, boolean incomplete) {
        if (incomplete) {
            if (".u".startsWith(s)) {
                return true;
            }
        }

        return s.equals(".u");
    }

    private boolean tryMDLUnsat() {
        String s = keysString;
        if (canBeMDLUnsat(s, false)) {
            MolAtom a = new MolAtom(0);
            // ".u" sets the "u" property to 1.
            a.setQProp("u", 1);
            setAtomSM(a);
            return true;
        }
        return false;
    }

    /**
     * Prefix test used by add for the restart rule; every check runs in incomplete mode.
     */
    private static boolean canBeQueryProp(String s) {
        return canBeQProp_X(s, true) || canBeQProp_D(s, true) ||
                canBeQProp_H(s, true) || canBeQProp_h(s, true) ||
                canBeQProp_R(s, true) || canBeQProp_r(s, true) ||
                canBeQProp_a(s, true) || canBeQProp_A(s, true) ||
                canBeMDLSubstCount(s, true) || canBeMDLRBCount(s, true) ||
                canBeMDLUnsat(s, true);
    }

    /**
     * Order matters where triggers overlap: tryQProp_r sees ".rb..." first but rejects it, so
     * tryMDLRBCount handles it.
     */
    private boolean tryQueryProp() {
        if (tryQProp_X()) {
            return true;
        }
        if (tryQProp_D()) {
            return true;
        }
        if (tryQProp_H()) {
            return true;
        }
        if (tryQProp_h()) {
            return true;
        }
        if (tryQProp_R()) {
            return true;
        }
        if (tryQProp_r()) {
            return true;
        }
        if (tryQProp_a()) {
            return true;
        }
        if (tryQProp_A()) {
            return true;
        }
        if (tryMDLSubstCount()) {
            return true;
        }
        if (tryMDLRBCount()) {
            return true;
        }
        if (tryMDLUnsat()) {
            return true;
        }
        return false;
    }

    /**
     * Same shape as the numeric query properties; add calls tryValenceProp separately, after
     * tryQueryProp.
     */
    private static boolean canBeValenceProp(String s, boolean incomplete) {
        if (incomplete) {
            if (".v".startsWith(s)) {
                return true;
            }
        }

        int off = 0;

        if (s.startsWith(".v") && s.length() >= 3) {
            off = 2;
        } else {
            return false;
        }

        return getNonnegativeInteger(s.substring(off)) >= 0;
    }

    private boolean tryValenceProp() {
        String s = keysString;
        if (canBeValenceProp(s, false)) {
            int off = s.startsWith(".") ? 2 : 1;
            int k = getNonnegativeInteger(s.substring(off));
            MolAtom a = new MolAtom(0);
            a.setValenceProp(k);
            setAtomSM(a);
            return true;
        }
        return false;
    }

    /**
     * Passes two or more characters that start one of the keywords, or "or", "and" or "&" followed
     * by a positive integer; "&" alone is too short.
     */
    private static boolean canBeEnhancedStereo(String str) {
        if (str.length() < 2) {
            return false;
        }
        String s = str.toLowerCase();
        for (int i = 0; i < STGRP_NAMES.length; i++) {
            if (STGRP_NAMES[i].startsWith(s)) {
                return true;
            }
        }
        return s.startsWith("or") && getNonnegativeInteger(s.substring(2)) > 0 ||
                s.startsWith("and") && getNonnegativeInteger(s.substring(3)) > 0 ||
                s.startsWith("&") && getNonnegativeInteger(s.substring(1)) > 0;
    }

    private boolean tryEnhancedStereo() {
        String s = keysString;
        if (s.length() < 2) {
            return false;
        }
        s = s.toLowerCase();
        // stereo group types: 1 = abs, 2 = or, 3 = and
        int t = 0;
        int k = 0;
        if (s.equals("abs")) {
            t = 1;
        } else if (s.startsWith("or")) {
            t = 2;
            k = getNonnegativeInteger(s.substring(2));
        } else if (s.startsWith("and")) {
            t = 3;
            k = getNonnegativeInteger(s.substring(3));
        } else if (s.startsWith("&")) {
            t = 3;
            k = getNonnegativeInteger(s.substring(1));
        }
        // A negative k from a non-numeric suffix is rejected first. "abs" must be exact, and "or"
        // and "and" need a group number of at least 1, so "or2" gives type 2 number 2 while "or"
        // alone is rejected.
        if (k < 0) {
            return false;
        }
        if (t == 0 || ((t == 2 || t == 3) && k < 1)) {
            return false;
        }
        MolAtom a = new MolAtom(0);
        a.setStereoGroupType(t);
        if (k > 0) {
            a.setStereoGroupNumber(k);
        }
        setAtomSM(a);
        return true;
    }

    /**
     * Any single letter is a candidate, whether or not it is a real symbol; two characters must
     * look up to a positive atomic number after capitalizing the first one.
     */
    private static boolean canBeElement(String s) {
        int l = s.length();
        if (l == 1) {
            char c = Character.toUpperCase(s.charAt(0));
            return (c >= 'A') && (c <= 'Z');
        } else if (l == 2) {
            return PeriodicSystem.getAtomicNumber(capitalize(s)) > 0;
        }
        return false; //element symbols cannot be longer than 2 chars
    }

    /**
     * Upper-cases only the first character and leaves the rest; e.g. "cl" becomes "Cl" and "CL"
     * stays "CL".
     */
    private static String capitalize(String str) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        if (Character.isUpperCase(str.charAt(0))) {
            return str;
        } else {
            char[] chars = str.toCharArray();
            chars[0] = Character.toUpperCase(chars[0]);
            return new String(chars);
        }
    }

    /**
     * Every entry but the last must be a known symbol, and the last may be empty or an element
     * candidate, so "C,N," and "C,N,O" qualify while typing.
     */
    private static boolean canBeAtomList(String s) {
        if (s.isEmpty()) {
            return false;
        }

        String[] elements = getElementsList(s);
        assert elements.length > 0;

        return canConvertToAtomicNumber(Arrays.copyOf(elements, elements.length - 1)) &&
                (elements[elements.length - 1].isEmpty() || canBeElement(elements[elements.length - 1]));
    }

    private static String[] getElementsList(String s) {
        if (s.isEmpty()) {
            return EMPTY_ARRAY;
        } else {
            String elements = s;
            if (s.charAt(0) == '!') {
                elements = s.substring(1);
            }

            // The -1 limit keeps a trailing empty entry, so "C," splits into "C" and ""; a leading
            // '!' is removed first.
            String[] result = elements.split(",", -1);
            for (int i = 0; i < result.length; i++) {
                result[i] = capitalize(result[i]);
            }
            return result;
        }
    }

    private static int[] convertToAtomicNumber(String[] elements) {
        int[] result = new int[elements.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = PeriodicSystem.getAtomicNumber(elements[i]);
        }
        return result;
    }

    /**
     * An IllegalArgumentException from a lookup counts as not convertible. An empty entry also
     * fails, so "C,N," is rejected by tryAtomList.
     */
    private static boolean canConvertToAtomicNumber(String[] elements) {
        try {
            for (String element : elements) {
                if (!canConvertToAtomicNumber(element)) {
                    return false;
                }
            }
        } catch (IllegalArgumentException iae) {
            return false;
        }
        return true;
    }

    private static boolean canConvertToAtomicNumber(String elements) {
        return !elements.isEmpty() && PeriodicSystem.getAtomicNumber(elements) > 0;
    }

    private boolean tryElement() {
        String s = keysString;

        if (!canBeElement(s)) {
            return false;
        }

        int l = s.length();
        int atno = 0, iso = 0;
        boolean specIsoSymPref = false;

        // "D" and "T" become hydrogen with mass 2 and 3, with the special isotope symbol
        // preferred.
        if (l == 1) {
            char c = Character.toUpperCase(s.charAt(0));
            atno = PeriodicSystem.getAtomicNumber(String.valueOf(c));
            if (c == 'D') {
                atno = 1;
                iso = 2;
                specIsoSymPref = true;
            } else if (c == 'T') {
                atno = 1;
                iso = 3;
                specIsoSymPref = true;
            }
        } else if (l == 2) {
            // Only the first character is upper-cased here; the second keeps its typed case.
            char[] name = new char[2];
            name[0] = Character.toUpperCase(s.charAt(0));
            name[1] = s.charAt(1);
            atno = PeriodicSystem.getAtomicNumber(new String(name));
        }
        // Results outside 1 to 118 reject the buffer, which covers single letters that are not
        // symbols.
        if (atno < 1 || atno > 118) {
            return false;
        }

        MolAtom a = new MolAtom(atno);
        a.setSpecIsotopeSymbolPreferred(specIsoSymPref);
        if (iso != 0) {
            a.setMassno(iso);
        }
        setAtomSM(a);
        return true;
    }

    private boolean tryAtomList() {
        if (keysString.isEmpty()) {
            return false;
        }

        String[] elements = getElementsList(keysString);
        if (!canConvertToAtomicNumber(elements)) {
            return false;
        }

        // a leading '!' makes a negated atom list
        MolAtom a = new MolAtom(keysString.charAt(0) == '!' ? 129 : 128);
        // The list holds the atomic numbers in typed order; e.g. "!C,N" gives a negated list of C
        // and N, and the template sits at the origin.
        a.setList(convertToAtomicNumber(elements));
        a.setXYZ(0, 0, 0);
        setAtomSM(a);

        return true;
    }

    /**
     * A mixed-case buffer must match the start of a name exactly; otherwise names are compared
     * lower-cased.
     */
    private boolean canBeAbbrevGroup(String s) {
        boolean cs = isCaseSensitiveInput(s);
        String sLC = s.toLowerCase();
        if (abbrevGroups != null) {
            List<String> abbreviationNames = abbrevGroups.getAbbreviationNames();
            for (int i = 0; i < abbreviationNames.size(); i++) {
                String name = abbreviationNames.get(i);
                if ((cs && name.startsWith(s)) || (!cs && name.toLowerCase().startsWith(sLC))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean tryAbbrevGroup() {
        if (abbrevGroups == null) {
            return false;
        }
        // Holds the storage object's monitor while reading names and the group, excluding any
        // other code that synchronizes on the same object.
        synchronized (abbrevGroups) {
            String s = keysString;
            if (s.isEmpty()) {
                return false;
            }

            boolean caseSensitive = isCaseSensitiveInput(s);
            if (abbrevGroups != null) {
                List<String> abbreviationNames = abbrevGroups.getAbbreviationNames();
                for (int i = 0; i < abbreviationNames.size(); i++) {
                    String name = abbreviationNames.get(i);
                    // Unlike canBeAbbrevGroup, this needs the whole name; a prefix only keeps the
                    // buffer alive.
                    if ((caseSensitive && name.equals(s)) || (!caseSensitive && name.equalsIgnoreCase(s))) {
                        Molecule abbrevGroup = abbrevGroups.getAbbrevGroup(name);
                        prepareAbbrevGroup(abbrevGroup);
                        // prepareAbbrevGroup positions the stored group before the factory wraps
                        // it into a tool.
                        SketchMode sm = SketchModeFactory.create(abbrevGroup, molEditor, panel);
                        setSketchMode(sm);
                        return true;
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }

    private ActionListener createClearAction() {
        // The lambda clears the buffer and notifies the listener when the idle delay passes.
        return e -> clear();
    }

    private void stopTimer() {
        timer.stop();
    }

    private void restartTimer() {
        timer.restart();
    }

    /**
     * True only when the string is neither all upper-case nor all lower-case over letters, digits,
     * '-', '+' and '*'. "Cl" and ".v2" are case-sensitive; "CL" and "cl" are not.
     */
    private static boolean isCaseSensitiveInput(String s) {
        return !s.matches("[A-Z0-9\\-+*]*") && !s.matches("[a-z0-9\\-+*]*");
    }

    /**
     * Returns 0 for an empty string or "0". A string starting with 1 to 9 is parsed by
     * Integer.parseInt, returning -1 when that fails, e.g. on overflow. Any other first character
     * gives -1, so "05" returns -1.
     */
    private static int getNonnegativeInteger(String s) {
        if (s.isEmpty()) {
            return 0;
        }
        int c = s.charAt(0);
        if (s.equals("0")) {
            return 0;
        }
        if (c >= '1' && c <= '9') {
            for (int i = 1; i < s.length(); i++) {
                if (!(c >= '0' && c <= '9')) {
                    return -1;
                }
            }

            try {
                return Integer.parseInt(s);
            } catch (NumberFormatException ex) {
                return -1;
            }
        }
        return -1;
    }
}
