/*
 * Builds a Swing panel of toggle buttons. Each button puts the sketch editor into a mode for
 * placing a special atom: generic atoms, query-property atoms, periodic group aliases, R-groups,
 * special nodes, a homology group picked from a combo box, or a custom property typed into a text
 * field. Every atom button's action sets an AtomSM mode on the SketchPanel, notifies the toggle
 * listener, clears all buttons and then reselects its own button. A single shared mouse listener
 * fills the description area with hover text, so it must exist before any button is made. The
 * custom property part keeps the chosen builder in customPropertyBuilder and rebuilds a molecule
 * on each edit of the value field.
 */
package beldetia.marvin.sketch.swing.modules.periodic;

import beldetia.enumeration.homology.HomologyGroup;
import beldetia.marvin.MoleculeDrawingUtil;
import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.sketch.MolEditor;
import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.modules.PeriodicSystemDialogImpl;
import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.SketchModeFactory;
import beldetia.marvin.uif.action.support.ToggleButtonBinding;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Implements the dialog's toggle listener so that a selection made in another part of the dialog
 * clears every button here through toggleActionPerformed.
 */
public class AdvancedPanel extends JPanel implements PeriodicSystemDialogImpl.ToggleListener {

    private final SketchPanel sketchPanel;

    private static final String GENERIC_TITLE_KEY = "GenericTitle";
    private static final String QUERY_PROP_TITLE_KEY = "QueryPropTitle";
    private static final String SPECIAL_TITLE_KEY = "SpecialTitle";
    private static final String GROUPS_TITLE_KEY = "GroupsTitle";
    private static final String RGROUPS_TITLE_KEY = "RGroupsTitle";
    private static final String CUSTOM_TITLE_KEY = "CustomTitle";


    /**
     * Static but reassigned by every constructor call; getString on it throws
     * MissingResourceException when a key is absent, so every button name used as a lookup key
     * must exist in the bundle.
     */
    private static ResourceBundle RESOURCES;
    /**
     * Shared by every button for hover text; it is built in the constructor before any
     * button-creating method runs, because each button registers it when created.
     */
    private MouseListener advancedInfoMouseListener = null;

    private JTextArea advancedInfo;
    /**
     * One Insets instance passed to every atom button.
     */
    private final Insets margin = new Insets(1,1,1,1);
    /**
     * Holds every atom button made by createAdvancedAtomAction, in creation order; releaseAll
     * deselects them and AdvancedAtomAction searches them by action name, while the custom
     * property type buttons are kept out of it.
     */
    private final Vector<JToggleButton> advancedButtons = new Vector<>();

    private JTextField customPropertyValue;

    private JToggleButton rgroupButton;
    private JToggleButton aliasButton;
    private JToggleButton pseudoButton;
    private JToggleButton smartsButton;
    private JToggleButton valueButton;
    /**
     * Never added to the panel; selecting it makes the ButtonGroup deselect whichever of the five
     * visible type buttons was on.
     */
    private JToggleButton noSelectionButton;

    private ButtonGroup group;
    /**
     * Null means no custom type is chosen; set by the five type actions and reset to null by
     * releaseAll.
     */
    private CustomPropertyBuilder customPropertyBuilder = null;

    private static final String ALIAS_KEY =  "AliasButtonText";
    private static final String PSEUDO_KEY = "PseudoButtonText";
    private static final String SMARTS_KEY = "SMARTSButtonText";
    private static final String VALUE_KEY =  "ValueButtonText";
    private static final String R_GROUP_KEY = "RGroupButtonText";

    /**
     * Background for the value field whenever no molecule could be built from its text.
     */
    private final Color highlightErrorColor = new Color(255, 200, 200);

    /**
     * At most one listener; fireToggleAction does nothing while it is null.
     */
    private PeriodicSystemDialogImpl.ToggleListener toggleListener = null;

    public AdvancedPanel(SketchPanel sketchPanel) {
        RESOURCES = MolPanel.getResourceBundle(this.getClass().getName());
        CellConstraints cc = new CellConstraints();
        this.sketchPanel = sketchPanel;

        setBorder(Borders.TABBED_DIALOG);

        // Builds 34 columns: a growing edge column, sixteen pairs of a default column and a 3dlu
        // gap, then another growing edge column, so buttons sit in even columns 2 to 32 with gaps
        // in the odd ones.
        String s = "fill:default:grow";
        for (int i = 0; i < 16; ++i) {
            s = s + ", default, 3dlu";
        }
        s = s + ", fill:default:grow";
        // Builds 25 rows: title, gap, the growing description row and a gap, then three blocks of
        // six rows, then three more rows. Titles land on rows 5, 11, 17 and 23, buttons on 7, 9,
        // 13, 15, 19 and 21, and the custom panel on 25.
        String t = "default, 3dlu, fill:max(pref;40dlu):grow, 3dlu";
        for (int i = 0; i < 3; ++i) {
            t = t + ", default, 3dlu, default, 3dlu, default, 3dlu";
        }
        t = t + ", default, 3dlu, default";
        setLayout(new FormLayout(s, t));

        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        JLabel queryPropTitle = compFactory.createTitle(RESOURCES.getString(QUERY_PROP_TITLE_KEY));
        JLabel rgroupsTitle = compFactory.createTitle(RESOURCES.getString(RGROUPS_TITLE_KEY));
        JLabel customTitle = compFactory.createTitle(RESOURCES.getString(CUSTOM_TITLE_KEY));
        JLabel specialTitle = compFactory.createTitle(RESOURCES.getString(SPECIAL_TITLE_KEY));
        JLabel genericTitle = compFactory.createTitle(RESOURCES.getString(GENERIC_TITLE_KEY));
        JLabel groupsTitle = compFactory.createTitle(RESOURCES.getString(GROUPS_TITLE_KEY));

        add(genericTitle, cc.xywh(2,5,9,1));
        add(queryPropTitle, cc.xywh(14,5,19,1));
        add(groupsTitle, cc.xywh(2,11,19,1));
        add(specialTitle, cc.xywh(24,11,9,1));
        add(rgroupsTitle, cc.xywh(2,17,19,1));
        add(customTitle,cc.xywh(2,23,19,1));

        // The description area and its mouse listener come first because every later method builds
        // buttons that register the listener and write hover text into the area.
        createAdvancedInfo(cc);
        createAdvancedInfoMouseListener();
        createGenericAtoms(cc);
        createAtomQueryPropertyButtons(cc);
        createRGroupButtons(cc);
        createPeriodicGroupButtons(cc);
        createCustomPropertyPanel(cc);
        createSpecialNodes(cc);
    }

    public void setToggleListener(PeriodicSystemDialogImpl.ToggleListener listener){
        this.toggleListener = listener;
    }

    /**
     * Called before a local release so that other listeners clear their own selections first.
     */
    private void fireToggleAction() {
        if (this.toggleListener != null) this.toggleListener.toggleActionPerformed();
    }

    /**
     * Unselects all buttons of this panel.
     */
    public void toggleActionPerformed() {
        releaseAll();
    }

    /**
     * Deselects every atom button, selects the hidden button to clear the type group, and forgets
     * the builder; the editor's current sketch mode is left as it is.
     */
    private void releaseAll() {
        for (JToggleButton b : advancedButtons) {
            b.setSelected(false);
        }
        clearButtonGroupSelection();
        customPropertyBuilder = null;
    }

    private void clearButtonGroupSelection(){
        noSelectionButton.setSelected(true);
    }

    /**
     * Clears everything and then selects only the given button, which keeps a clicked custom type
     * button on after the group and builder were reset.
     */
    private void releaseAll(JToggleButton exceptThis) {
        this.releaseAll();
        exceptThis.setSelected(true);
    }

    /**
     * Places a "Description" title in row 1 and a bordered, read-only wrapping text area across
     * columns 2 to 32 in the growing row 3; the area takes the panel's background so it does not
     * look editable.
     */
    private void createAdvancedInfo(CellConstraints cc) {
        JPanel advancedInfoPanel = new JPanel();
        advancedInfoPanel.setLayout(new BorderLayout());
        advancedInfoPanel.setBorder(new CompoundBorder(new LineBorder(Color.DARK_GRAY), new EmptyBorder(5,5,5,5)));

        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        JLabel title = compFactory.createTitle("Description");
        advancedInfo = new JTextArea();
        advancedInfo.setEditable(false);
        advancedInfo.setLineWrap(true);
        advancedInfo.setWrapStyleWord(true);
        advancedInfo.setPreferredSize(new Dimension(230, 50));
        Color col = advancedInfoPanel.getBackground();
        advancedInfo.setBackground(col);

        add(title, cc.xywh(2,1,12,1));
        advancedInfoPanel.add(advancedInfo);
        add(advancedInfoPanel, cc.xywh(2,3,31,1));
    }

    private void createAdvancedInfoMouseListener() {
        advancedInfoMouseListener = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Text is the tooltip followed by ". " and the bundle entry named by the
                // component's name. For the R5 button this is "R-group 5. " plus the text under
                // "RGroupDescription".
                if (e.getSource() instanceof JComponent) {
                    JComponent c = (JComponent) e.getSource();
                    String bname = c.getName();
                    String tttext = (c.getToolTipText() != null) ? c.getToolTipText() + ". " : "";
                    advancedInfo.setText(tttext + RESOURCES.getString(bname));
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                advancedInfo.setText(" ");
            }
        };
    }

    /**
     * Makes an atom of type 136 carrying the given alias string; used for the alias-based generic
     * atoms, the periodic groups, "Pol" and homology groups.
     */
    private MolAtom createAliasAtom(String alias) {
        MolAtom atom = new MolAtom(136);
        atom.setAliasstr(alias);
        return atom;
    }

    /**
     * Uses the button text as its bundle key as well.
     */
    private void createAdvancedAtomAction(String name, MolAtom a, String tooltip, int col, int row, CellConstraints cc) {
        this.createAdvancedAtomAction(name, name, a, tooltip, col, row, cc);
    }

    /**
     * Each call makes a new action and button: the action name is the visible text, the key
     * becomes the component name used for hover lookup, and the button is bound to the action,
     * stored in advancedButtons and put in one grid cell. It is enabled only if the editor allows
     * the molecule of the action's sketch mode.
     */
    private void createAdvancedAtomAction(String name, String key, MolAtom a, String tooltip, int col, int row, CellConstraints cc) {
        AdvancedAtomAction action = new AdvancedAtomAction(sketchPanel.getEditor(), a);
        action.putValue(Action.NAME, name);
        JToggleButton b = new JToggleButton(action);
        b.setName(key);
        b.setToolTipText(tooltip);
        b.setMargin(margin);
        b.addMouseListener(advancedInfoMouseListener);
        ToggleButtonBinding.bind(b, action);
        advancedButtons.addElement(b);
        b.setEnabled(action.isAllowed());
        add(b, cc.xywh(col, row, 1, 1));
    }


    /**
     * Fills columns 2 to 8 on rows 7 and 9; only "A" and "Q" are plain atoms of types 131 and 132,
     * and the rest are alias atoms.
     */
    private void createGenericAtoms(CellConstraints cc) {
        //Col 2-3
        this.createAdvancedAtomAction("A", new MolAtom(131), "Any atom except H", 2, 7, cc);
        this.createAdvancedAtomAction("AH", this.createAliasAtom("AH"), "Any atom including H", 2, 9, cc);

        //Col 4-5
        this.createAdvancedAtomAction("Q", new MolAtom(132), "Heteroatom - any atom except C and H", 4, 7, cc);
        this.createAdvancedAtomAction("QH", this.createAliasAtom("QH"), "Any atom except C", 4, 9, cc);

        //Col 6-7
        this.createAdvancedAtomAction("M", this.createAliasAtom("M"), "Any metal", 6, 7, cc);
        this.createAdvancedAtomAction("MH", this.createAliasAtom("MH"), "Any metal or H", 6, 9, cc);

        //Col 8-9
        this.createAdvancedAtomAction("X", this.createAliasAtom("X"), "Any halogen", 8, 7, cc);
        this.createAdvancedAtomAction("XH", this.createAliasAtom("XH"), "Any halogen or H", 8, 9, cc);
    }


    /**
     * Each query property gets a pair in one column: row 7 uses value 257 and row 9 uses 255,
     * matching the increase and decrease tooltips, across columns 14 to 30.
     */
    private void createAtomQueryPropertyButtons(CellConstraints cc) {
        //Col. 14-15.
        this.createAdvancedAtomAction(".H+",this.createAtomWithQProp("H", 257), "Increase H count", 14, 7, cc);
        this.createAdvancedAtomAction(".H-",this.createAtomWithQProp("H", 255), "Decrease H count", 14, 9, cc);

        //Col 16-17.
        MolAtom increaseValence = new MolAtom(0);
        // Valence uses setValenceProp instead of a named query property, with the same 257 and 255
        // pair as the others.
        increaseValence.setValenceProp(257);
        this.createAdvancedAtomAction(".v+", increaseValence, "Increase valence count", 16, 7, cc);

        MolAtom decreaseValence = new MolAtom(0);
        decreaseValence.setValenceProp(255);
        this.createAdvancedAtomAction(".v-", decreaseValence, "Decrease valence count", 16, 9, cc);

        //Col 18-19.
        this.createAdvancedAtomAction(".X+",this.createAtomWithQProp("X", 257), "Increase connection count", 18, 7, cc);
        this.createAdvancedAtomAction(".X-",this.createAtomWithQProp("X", 255), "Decrease connection count", 18, 9, cc);

        //Col 20-21.
        this.createAdvancedAtomAction(".R+",this.createAtomWithQProp("R", 257), "Increase ring count", 20, 7, cc);
        this.createAdvancedAtomAction(".R-",this.createAtomWithQProp("R", 255), "Decrease ring count", 20, 9, cc);

        //Col 22-23.
        this.createAdvancedAtomAction(".r+",this.createAtomWithQProp("r", 257), "Increase smallest ring size", 22, 7, cc);
        this.createAdvancedAtomAction(".r-",this.createAtomWithQProp("r", 255), "Decrease smallest ring size", 22, 9, cc);

        //Col 24-25.
        this.createAdvancedAtomAction(".rb+",this.createAtomWithQProp("rb", 257), "Increase ring bond count", 24, 7, cc);
        this.createAdvancedAtomAction(".rb-",this.createAtomWithQProp("rb", 255), "Decrease ring bond count", 24, 9, cc);

        //Col 26-27.
        this.createAdvancedAtomAction(".s+",this.createAtomWithQProp("s", 257), "Increase substitution count", 26, 7, cc);
        this.createAdvancedAtomAction(".s-",this.createAtomWithQProp("s", 255), "Decrease substitution count", 26, 9, cc);

        //Col 28-29.
        this.createAdvancedAtomAction(".h+",this.createAtomWithQProp("h", 257), "Increase implicit H count", 28, 7, cc);
        this.createAdvancedAtomAction(".h-",this.createAtomWithQProp("h", 255), "Decrease implicit H count", 28, 9, cc);

        //Col 30-31.
        this.createAdvancedAtomAction(".D+",this.createAtomWithQProp("D", 257), "Increase degree (substitution count)", 30, 7, cc);
        this.createAdvancedAtomAction(".D-",this.createAtomWithQProp("D", 255), "Decrease degree (substitution count)", 30, 9, cc);

        //Col 32-33.
        this.createAdvancedAtomAction(".u", this.createAtomWithQProp("u", 1), "Unsaturated atom", 32, 7, cc);

        // The last column holds ".u" on row 7 and, on row 9, an atom with query aromaticity 1 for
        // ".a/A".
        MolAtom a = new MolAtom(0);
        a.setQueryAromaticity(1);
        this.createAdvancedAtomAction(".a/A", a, "Aromatic/Aliphatic atom", 32, 9, cc);
    }


    /**
     * Makes 32 R-group atoms in two rows of sixteen. The row bump happens before placement, so i =
     * 0 gives R1 at column 2, row 19; i = 15 gives R16 at column 32; i = 16 moves to row 21 and
     * gives R17 at column 2. All share the key "RGroupDescription", so only the tooltip part of
     * the hover text differs.
     */
    private void createRGroupButtons(CellConstraints cc) {
        int row = 19;
        for (int i = 0; i < 32; ++i) {
            int col = 2 + (i % 16) * 2;
            if (i == 16) {
                row += 2;
            }
            MolAtom a = new MolAtom(134);
            a.setRgroup(i + 1);
            this.createAdvancedAtomAction("R" + (i + 1), "RGroupDescription", a, "R-group " + (i + 1), col, row, cc);
        }
    }

    /**
     * Makes 18 group aliases in two rows of nine. i = 0 gives G1 at column 2, row 13; i = 8 gives
     * G9 at column 18; i = 9 moves to row 15 and gives G10 at column 2.
     */
    private void createPeriodicGroupButtons(CellConstraints cc) {

        MolAtom testa = new MolAtom(136);
        testa.setAliasstr("G1");
        int row = 13;
        for (int i = 0; i < 18; ++i) {
            int col = 2 + (i % 9) * 2;
            if (i == 9) {
                row += 2;
            }
            String name = "G" + (i + 1);
            MolAtom a = new MolAtom(136);
            a.setAliasstr(name);
            this.createAdvancedAtomAction(name, "GroupDescription", a, "Group " + (i + 1), col, row, cc);
        }
    }

    /**
     * Puts "Pol" at column 24 and "*" at column 26 on row 13, and a homology combo box across
     * columns 24 to 32 on row 15.
     */
    private void createSpecialNodes(CellConstraints cc) {

        MolAtom a = new MolAtom(136);
        a.setAliasstr("Pol");
        this.createAdvancedAtomAction("Pol", a, "Pseudo atom 'Pol'", 24, 13, cc);

        MolAtom ma = new MolAtom(133);
        this.createAdvancedAtomAction("*", ma, "* atom: unspecified end group in polymers", 26, 13, cc);

        // Sorts case-insensitively with an English locale, so the order does not depend on the
        // user's default locale.
        final List<String> homologyGroups = Arrays.stream(HomologyGroup.values())
                .map(HomologyGroup::getPreferredName)
                .sorted(Comparator.comparing(alias -> alias.toLowerCase(Locale.ENGLISH)))
                .toList();
        Vector<String> homologyVector = new Vector<>();
        // Only names the editor allows are listed; if none are, the combo box is disabled below.
        for (String homologyGroup : homologyGroups) {
            if (this.sketchPanel.getEditor().isAllowed(homologyGroup)) {
                homologyVector.addElement(homologyGroup);
            }
        }
        JComboBox combo = new JComboBox<>(homologyVector);
        // Set before the action listener is attached, so this initial choice does not switch the
        // sketch mode.
        combo.setSelectedItem("Alkyl");
        add(combo, cc.xywh(24,15,9,1));
        // On a choice, notifies the listener, clears all buttons here, and sets a sketch mode that
        // places an alias atom named after the chosen homology group.
        combo.addActionListener(e -> {
            JComboBox cb = (JComboBox)e.getSource();
            String input = (String)cb.getSelectedItem();
            fireToggleAction();
            releaseAll();
            MolAtom atom = new MolAtom(136);
            atom.setAliasstr(input);
            EditorTool sketchMode = SketchModeFactory.create(MoleculeDrawingUtil.createMolFromAtom(atom), sketchPanel.getEditor(), sketchPanel);
            sketchPanel.setSketchMode(sketchMode, false, false, true, false);
        });
        if (homologyVector.isEmpty()) {
            combo.setEnabled(false);
        }
    }


    /**
     * Makes an atom of type 0 with one named query property set to the given value.
     */
    private MolAtom createAtomWithQProp(String name, int x) {
        MolAtom a = new MolAtom(0);
        a.setQProp(name, x);
        return a;
    }


    /**
     * The sub-panel has 13 columns: five type buttons at columns 3 to 11 on row 1 and the value
     * field across columns 3 to 13 on row 3. The whole sub-panel spans columns 2 to 32 on row 25.
     */
    private void createCustomPropertyPanel(CellConstraints cc) {
        JPanel customPropertyPanel = new JPanel();
        customPropertyPanel.setLayout(new FormLayout("default, 3dlu, max(default;40dlu), 3dlu, " +
                                                     "max(default;40dlu), 3dlu, max(default;40dlu), " +
                                                     "3dlu, max(default;40dlu), 3dlu, max(default;40dlu), " +
                                                     "3dlu, fill:default:grow",
                                                     "default, 3dlu, default"));
        JLabel typeLabel = new JLabel("Type:");
        customPropertyPanel.add(typeLabel, cc.xy(1,1));

        //Add all types to a group to allow only one property
        group = new ButtonGroup();

        rgroupButton = createCustomPropertyButton(createRGroupAction(), "R-group");
        group.add(rgroupButton);
        customPropertyPanel.add(rgroupButton, cc.xy(3,1));

        aliasButton = createCustomPropertyButton(createAliasAction(), "Converts the Value to atom label type");
        group.add(aliasButton);
        customPropertyPanel.add(aliasButton, cc.xy(5,1));

        pseudoButton = createCustomPropertyButton(createPseudoAction(), "Converts the Value to Pseudo atom type");
        group.add(pseudoButton);
        customPropertyPanel.add(pseudoButton, cc.xy(7,1));

        smartsButton = createCustomPropertyButton(createSMARTSAction(), "Converts the Value to SMARTS query");
        group.add(smartsButton);
        customPropertyPanel.add(smartsButton, cc.xy(9,1));

        valueButton = createCustomPropertyButton(createValueAction(), "Converts the Value to Atom Value");
        group.add(valueButton);
        customPropertyPanel.add(valueButton, cc.xy(11,1));

        //Create a not visible JToggleButton to represent no selection
        noSelectionButton = new JToggleButton();
        group.add(noSelectionButton);

        JLabel valueLabel = new JLabel("Value:");
        customPropertyPanel.add(valueLabel, cc.xy(1,3));

        customPropertyValue = new JTextField();
        // Rebuilds on every insert and removal, so each keystroke sets a new sketch mode; with no
        // type chosen, typing still sets an empty-molecule mode and paints the field red.
        customPropertyValue.getDocument().addDocumentListener(new DocumentListener(){
            public void insertUpdate(DocumentEvent e){
                customPropertyActionPerformed();
            }

            public void removeUpdate(DocumentEvent e){
                customPropertyActionPerformed();
            }

            public void changedUpdate(DocumentEvent e){
                //plain text components do not fire these events
            }
        });

        customPropertyPanel.add(customPropertyValue, cc.xywh(3,3,11,1));

        add(customPropertyPanel, cc.xywh(2,25,31,1));
    }

    /**
     * The component name is the action's localized text, and the hover listener uses that text as
     * its bundle key.
     */
    private JToggleButton createCustomPropertyButton(Action action, String tooltip){
        JToggleButton button = new JToggleButton(action);
        button.setName(action.getValue("Name").toString());
        button.setToolTipText(tooltip);
        button.addMouseListener(this.advancedInfoMouseListener);
        return button;
    }

    /**
     * Builds a molecule from the field text with the editor's molecule dimension. A
     * SecurityException goes to the firewall error display and any other Throwable to the general
     * error display. A null result, a failure or no chosen builder gives an empty molecule and the
     * error background. A sketch mode is set in every case.
     */
    private void customPropertyActionPerformed() {
        String input = customPropertyValue.getText();
        Molecule mol = null;
        if (customPropertyBuilder != null){
            try {
                mol = customPropertyBuilder.buildMolecule(input, sketchPanel.getEditor().getMolDim());
            } catch (SecurityException sex) {
                sketchPanel.getErrorDisplay().firewallError(sex, null);
            } catch (Throwable ex){
                sketchPanel.getErrorDisplay().error(ex);
            }
        }

        if (mol == null) {
            mol = new Molecule();
            customPropertyValue.setBackground(this.highlightErrorColor);
        } else {
            customPropertyValue.setBackground(UIManager.getColor("TextField.background"));
        }
        EditorTool sketchMode = SketchModeFactory.create(mol, sketchPanel.getEditor(), sketchPanel);
        sketchPanel.setSketchMode(sketchMode, false , false, true, false);
    }

    /**
     * Uses a representative molecule because no user text exists while the actions are being made.
     */
    private boolean isCustomPropertyAllowed(CustomPropertyBuilder builder){
        return sketchPanel.getEditor().isAllowed(builder.buildRepresentativeMolecule());
    }

    /**
     * All five type actions follow this pattern: notify, clear everything but their own button,
     * install a new builder, and rebuild from the current text, so changing the type reinterprets
     * what is already typed.
     */
    private Action createRGroupAction(){
        Action action = new AbstractAction() {
            public void actionPerformed(ActionEvent e){
                fireToggleAction();
                releaseAll(rgroupButton);
                customPropertyBuilder = new RGroupBuilder();
                customPropertyActionPerformed();
            }
        };
        action.putValue(Action.NAME, RESOURCES.getString(R_GROUP_KEY));
        action.setEnabled(isCustomPropertyAllowed(new RGroupBuilder()));

        return action;
    }

    private Action createAliasAction(){
        Action action = new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                fireToggleAction();
                releaseAll(aliasButton);
                customPropertyBuilder = new AliasBuilder();
                customPropertyActionPerformed();
            }
        };
        action.putValue(Action.NAME, RESOURCES.getString(ALIAS_KEY));
        action.setEnabled(isCustomPropertyAllowed(new AliasBuilder()));

        return action;
    }

    private Action createPseudoAction(){
        Action action = new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                fireToggleAction();
                releaseAll(pseudoButton);
                customPropertyBuilder = new PseudoBuilder();
                customPropertyActionPerformed();
            }
        };
        action.putValue(Action.NAME, RESOURCES.getString(PSEUDO_KEY));
        // Pseudo atoms also need pseudo atoms enabled on the sketch panel, on top of the editor
        // check.
        action.setEnabled(isCustomPropertyAllowed(new PseudoBuilder()) && sketchPanel.isPseudoEnabled());

        return action;
    }

    private Action createSMARTSAction(){
        Action smartsAction = new AbstractAction(){
            public void actionPerformed(ActionEvent e){
                fireToggleAction();
                releaseAll(smartsButton);
                customPropertyBuilder = new SmartsBuilder();
                customPropertyActionPerformed();
            }
        };
        smartsAction.putValue(Action.NAME, RESOURCES.getString(SMARTS_KEY));
        smartsAction.setEnabled(isCustomPropertyAllowed(new SmartsBuilder()));

        return smartsAction;
    }

    private Action createValueAction(){
        Action action = new AbstractAction() {
            public void actionPerformed(ActionEvent e){
                fireToggleAction();
                releaseAll(valueButton);
                customPropertyBuilder = new ValueBuilder();
                customPropertyActionPerformed();
            }
        };
        action.putValue(Action.NAME, RESOURCES.getString(VALUE_KEY));
        action.setEnabled(isCustomPropertyAllowed(new ValueBuilder()));

        return action;
    }

    /**
     * Owns one AtomSM built once from the given atom; every click reuses that same sketch mode
     * object.
     */
    class AdvancedAtomAction extends AbstractAction {

        private final AtomSM sketchMode;
        AdvancedAtomAction(MolEditor medit, MolAtom a) {
            sketchMode = new AtomSM(medit, sketchPanel, a);
        }

        public MolAtom getAtom() {
            return sketchMode.getAtom();
        }

        /**
         * Called once when the button is created; the result is not checked again later.
         */
        public boolean isAllowed() {
            return sketchPanel.getEditor().isAllowed(sketchMode.getMol());
        }

        /**
         * Sets the mode first, then clears all buttons, since releaseAll also deselects the
         * clicked one. It then reselects the first button whose action name equals this one; the
         * names given here are distinct, so that is the clicked button.
         */
        public void actionPerformed(ActionEvent e) {
            sketchPanel.setSketchMode(sketchMode, false, false, true, false);
            String name = this.getValue(Action.NAME).toString();
            fireToggleAction();
            releaseAll();
            for (JToggleButton b : advancedButtons) {
                if (name.equals(b.getAction().getValue(Action.NAME))) {
                    b.setSelected(true);
                    break;
                }
            }
        }
    }

}
