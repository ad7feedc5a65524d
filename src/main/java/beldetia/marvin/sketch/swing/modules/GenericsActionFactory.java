package beldetia.marvin.sketch.swing.modules;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.tool.AtomSM;
import beldetia.marvin.sketch.tool.EditorTool;
import beldetia.marvin.sketch.tool.SketchModeFactory;
import beldetia.struc.DPoint3;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JToggleButton;

/**
 * Creates generic group actions.
 */
public class GenericsActionFactory {

    /** Generic name constant for to any atom except hydrogen. */
    public static final int A = 0; 
    /** Generic name constant for to any atom. */
    public static final int AH = 1;
    /** Generic name constant for to any atom except carbon and hydrogen. */
    public static final int Q = 2;
    /** Generic name constant for to any atom except carbon. */
    public static final int QH = 3;
    /** Generic name constant for to any metal. */
    public static final int M = 4;
    /** Generic name constant for to any metal or hydrogen. */
    public static final int MH = 5;
    /** Generic name constant for to any halogen. */
    public static final int X = 6;
    /** Generic name constant for to any halogen or hydrogen. */
    public static final int XH = 7;
    /** Generic name constant for to any group. */
    public static final int G = 8;
    /** Generic name constant for to any group or hydrogen. */
    public static final int GH = 9;
    /** Generic name constant for to any group; ring closure between groups allowed. */
    public static final int G_ = 10;
    /** Generic name constant for to any group or hydrogen; ring closure between groups allowed. */
    public static final int GH_ = 11;
    /** Generic name constant for acyclic. */
    public static final int ACY = 12;
    /** Generic name constant for acyclic or hydrogen. */
    public static final int ACH = 13;
    /** Generic name constant for cyclic. */
    public static final int CYC = 14;
    /** Generic name constant for cyclic or hydrogen. */
    public static final int CYH = 15;
    /** Generic name constant for carbacyclic. */
    public static final int ABC = 16;
    /** Generic name constant for carbacyclic or hydrogen. */
    public static final int ABH = 17;
    /** Generic name constant for heteroacyclic. */
    public static final int AHC = 18;
    /** Generic name constant for heteroacyclic or hydrogen. */
    public static final int AHH = 19;
    /** Generic name constant for carbocyclic. */
    public static final int CBC = 20;
    /** Generic name constant for carbocyclic or hydrogen. */
    public static final int CBH = 21;
    /** Generic name constant for heterocyclic. */
    public static final int CHC = 22; 
    /** Generic name constant for heterocyclic or hydrogen. */
    public static final int CHH = 23;
    /** Generic name constant for any cyclic group with no carbon. */
    public static final int CXX = 24; 
    /** Generic name constant for any cyclic group with no carbon or hydrogen. */
    public static final int CXH = 25; 
    /** Generic name constant for alkynyl. */
    public static final int AYL = 26; 
    /** Generic name constant for alkynyl or hydrogen. */
    public static final int AYH = 27;
    /** Generic name constant for alkyl. */
    public static final int ALK = 28; 
    /** Generic name constant for alkyl or hydrogen. */
    public static final int ALH = 29;
    /** Generic name constant for alkenyl. */
    public static final int AEL = 30; 
    /** Generic name constant for alkenyl or hydrogen. */
    public static final int AEH = 31;
    /** Generic name constant for alkoxy. */
    public static final int AOX = 32; 
    /** Generic name constant for alkoxy or hydrogen. */
    public static final int AOH = 33;
    /** Generic name constant for aryl. */
    public static final int ARY = 34; 
    /** Generic name constant for aryl or hydrogen. */
    public static final int ARH = 35;
    /** Generic name constant for cycloalkyl. */
    public static final int CAL = 36; 
    /** Generic name constant for cycloalkyl or hydrogen. */
    public static final int CAH = 37;
    /** Generic name constant for cycloalkenyl. */
    public static final int CEL = 38; 
    /** Generic name constant for cycloalkenyl or hydrogen. */
    public static final int CEH = 39;
    /** Generic name constant for heteroaryl. */
    public static final int HAR = 40; 
    /** Generic name constant for heteroaryl or hydrogen. */
    public static final int HAH = 41;
    
    
    /** Array of generic names. */
    public static final String genericsNames[] = new String[]{"A", "AH", "Q", "QH", "M", "MH", "X", "XH", "G", "GH"
            , "G*", "GH*", "ACY", "ACH", "CYC", "CYH", "ABC", "ABH", "AHC", "AHH"
            , "CBC", "CBH", "CHC", "CHH", "CXX", "CXH", "AYL", "AYH", "ALK", "ALH"
            , "AEL", "AEH", "AOX", "AOH", "ARY", "ARH", "CAL", "CAH", "CEL", "CEH"
            , "HAR", "HAH"};
    /** Array of help texts. */
    public static final String genericsHelpTexts[] = new String[]{"Any atom except hydrogen"
            , "Any atom", "Any atom except carbon and hydrogen", "Any atom except carbon"
            , "Any metal", "Any metal or hydrogen", "Any halogen", "Any halogen or hydrogen"
            , "Any group", "Any group or hydrogen"
            , "Any group; ring closure between groups allowed"
            , "Any group or hydrogen; ring closure between groups allowed"
            , "Acyclic", "Acyclic or hydrogen", "Cyclic", "Cyclic or hydrogen"
            , "Carbacyclic", "Carbacyclic or hydrogen", "Heteroacyclic", "Heteroacyclic or hydrogen"
            , "Carbocyclic", "Carbocyclic or hydrogen", "Heterocyclic", "Heterocyclic or hydrogen"
            , "Any cyclic group with no carbon", "Any cyclic group with no carbon or hydrogen"
            , "Alkynyl", "Alkynyl or hydrogen", "Alkyl", "Alkyl or hydrogen", "Akenyl"
            , "Akenyl or hydrogen", "Alkoxy", "Alkoxy or hydrogen", "Aryl", "Aryl or hydrogen"
            , "Cycloalkyl", "Cycloalkyl or hydrogen", "Cycloalkenyl", "Cycloalkenyl or hydrogen"
            , "Heteroaryl", "Heteroaryl or hydrogen"};
    
    /**
     * The sketch panel that actions from this factory act on.
     */
    private final SketchPanel panel;
    
    
    /**
     * Creates a GenericsActionFactory.
     * @param panel sketchPanel to apply generic group on
     */
    public GenericsActionFactory(SketchPanel panel) {
        this.panel = panel;
    }
    
    
    /**
     * Creates an action.
     * @param generics generics id, one of the numeric constants e.g. {@code GenericsActionFactory.A}
     * @return the action, when invoked switches the sketchPanel to a sketch mode
     * placing the generic alias atom
     */
    public Action createGenericsAction(int generics) {
        
        // Builds a template atom showing the generic name; the sketch mode built around it
        // supplies the molecule that the action places.
        MolAtom atom = new MolAtom(0);
        atom.setAtno(136); // non-element atom number used for the generic alias
        // generics indexes genericsNames directly, so it must be between 0 and 41 or an
        // ArrayIndexOutOfBoundsException is thrown.
        atom.setAliasstr(genericsNames[generics]);
        AtomSM sketchMode = new AtomSM(panel.getEditor(), panel, atom);
        
        // The action's name is the generic name, so it becomes the button label.
        return new GenericGroupAction(genericsNames[generics], sketchMode.getMol(), panel);
    }
    
    
    /**
     * Creates a toggle button for the generic group action.
     * @param generics generics id, one of the numeric constants e.g. {@code GenericsActionFactory.A}
     * @param buttonGroup the button group to that the button is added to
     * @return the created button
     */
    public JToggleButton createGenericsButton(int generics, ButtonGroup buttonGroup) {
        
        // The tooltip comes from genericsHelpTexts at the same index, so the two arrays must stay
        // in the same order as the constants.
        JToggleButton button = new JToggleButton(createGenericsAction(generics));
        button.setMargin(new Insets(2, 2, 2, 2));
        button.setToolTipText(genericsHelpTexts[generics]);
        buttonGroup.add(button);
        
        return button;
    }
    
    
    /**
     * Switches the sketch panel to a mode that places a copy of the stored molecule.
     */
    private static class GenericGroupAction extends AbstractAction {
    
        private static final long serialVersionUID = 1L;
        
        private Molecule mol = null;
        private final SketchPanel sk;
        
        
        GenericGroupAction(String name, Molecule mol, SketchPanel sketcher) {
            super(name);
            this.mol = mol;
            this.sk = sketcher;
        }
        
        
        @Override
        public void actionPerformed(ActionEvent event) {
            // A new sketch mode is created on every invocation from the same molecule.
            EditorTool sketchMode = SketchModeFactory.create(mol, sk.getEditor(), sk);
            // Center the group
            DPoint3 center = mol.calcCenter();
            // The molecule is moved to its own center before the mode is activated.
            mol.setLocation(center);
            sk.setSketchMode(sketchMode, false, false, true, true);
        }
    }
}
