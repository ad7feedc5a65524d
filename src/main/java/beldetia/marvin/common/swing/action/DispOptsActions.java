/*
 * Groups the display-option actions of a molecule panel. There are radio-style groups for implicit
 * hydrogens, navigation mode, colour scheme, rendering, chirality support, atom numbering and
 * peptide display, plus single toggles for atom symbols, mapping, lone pairs, bond lengths, stereo
 * labels and similar items. The constructor builds them against the panel and indexes them in two
 * arrays, rbPropActions and flagPropActions. setDispOpts relies on those positions when it unpacks
 * an int of packed option bits into selection states, and setDispOptsExt does the same from a
 * second int. The create*Menu methods lay these actions into localized submenus for the menu bar
 * or a popup.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.paint.DispOptConsts;
import beldetia.marvin.paint.constants.RenderingStyle;
import beldetia.marvin.paint.internal.util.MStringTokenizer;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.Collaction;
import beldetia.marvin.swing.ToggleButtonAction;
import beldetia.marvin.swing.ToggleButtonActionGroup;
import beldetia.marvin.util.SwingUtil;

import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JSeparator;

/**
 *  Actions to manipulate the display options.
 */
public class DispOptsActions extends Collaction implements DispOptConsts {
	/**
	 * Maps each colour scheme key to its localized label; it is filled once when the class loads
	 * and read by getColorSchemeName.
	 */
	private static final Hashtable <String, String>COLOR_SCHEME_NAMES = new Hashtable<String, String>();
	private static final ResourceBundle RESOURCES = 
			BasicActions.getResourceBundle(DispOptsActions.class.getName());
	static {
		// Labels are matched to COLOR_SCHEMES by position, so the colorSchemeLabels resource must
		// list at least as many entries, in the same order; a shorter list makes class
		// initialization fail with an ArrayIndexOutOfBoundsException.
		final String[]cs= MStringTokenizer.getStringArrayRC("colorSchemeLabels", RESOURCES);
		for(int i = 0 ; i < COLOR_SCHEMES.length; i++ ) {
			COLOR_SCHEME_NAMES.put(COLOR_SCHEMES[i], cs[i]);
		}
	}

	/**
	 * Radio groups indexed by position: setDispOpts reads the i-th mask and offset pair of its
	 * maskoff table for entry i, so reordering this array needs the same change there.
	 */
	private final ToggleButtonActionGroup [] rbPropActions;
    
    private final ToggleButtonActionGroup implicitHActions;
    private final ToggleButtonActionGroup peptideDisplayActions;
    private final ToggleButtonActionGroup navmodeActions;
    private final ToggleButtonActionGroup colorSchemeActions;
    private final ToggleButtonActionGroup renderingActions;
    private final ToggleButtonActionGroup chiralitySupportActions;
    private ToggleButtonActionGroup atomNumberingTypeAction; 
    
	/**
	 * Single toggles indexed by position: setDispOpts pairs entry i with the i-th bit of its flags
	 * table.
	 */
	private final ToggleButtonAction [] flagPropActions;
	private final ToggleButtonAction absLabelVisibleAction;
	private final ToggleButtonAction setColoringEnabledAction;
	private final ToggleButtonAction atomSymbolsVisibleAction;
	private final ToggleButtonAction atomPropertiesVisibleAction;
	private final ToggleButtonAction atomMappingVisibleAction;
	private final ToggleButtonAction lonePairsVisibleAction;
	private final ToggleButtonAction lonePairsAutoCalcAction;
	private final ToggleButtonAction valencePropertiesVisibleAction;
	private final ToggleButtonAction ligandErrorVisibleAction;
	private final ToggleButtonAction bondLengthVisibleAction;
	private final ToggleButtonAction rgroupsVisibleAction;
	private final ToggleButtonAction rlogicVisibleAcion;
	private final ToggleButtonAction ezVisibleAction;
	private final ToggleButtonAction mpVisibleAction;
	private final ToggleButtonAction sGroupAttachmentVisibleAction;


    public DispOptsActions(final MolPanel panel, final int[] map, final String navnonelabel) {
        super();

        // The navigation map and no-navigation label go only to NavmodeActions.
        add(navmodeActions     = new NavmodeActions(
                RESOURCES, panel, navnonelabel, map));
        add(implicitHActions = new ImplicitHActions(RESOURCES, panel));
        // Unlike the other groups, PeptideDisplayActions receives only the panel, not the
        // resources.
        add(peptideDisplayActions = new PeptideDisplayActions(panel)); 
        add(colorSchemeActions = new ColorSchemeActions(
                RESOURCES, panel));
        add(renderingActions = new RenderingActions(RESOURCES, panel));
        add(chiralitySupportActions = new ChiralitySupportActions(
                RESOURCES, panel));
        add(atomNumberingTypeAction = new AtomNumberingTypeAction(
                RESOURCES, panel));
        
        // The six slots line up with the six mask and offset pairs in setDispOpts.
        rbPropActions = new ToggleButtonActionGroup[6];
        rbPropActions[0] = implicitHActions;        
        rbPropActions[1] = navmodeActions;
        
        rbPropActions[2] = colorSchemeActions;
        rbPropActions[3] = renderingActions;
        rbPropActions[4] = chiralitySupportActions;
        rbPropActions[5] = atomNumberingTypeAction;
        
		add(setColoringEnabledAction  = new SetColoringEnabledAction(RESOURCES, panel));
		add(atomSymbolsVisibleAction  = new AtomSymbolsVisibleAction(RESOURCES, panel));
		add(atomNumberingTypeAction  = new AtomNumberingTypeAction(RESOURCES, panel));
		add(atomPropertiesVisibleAction  = new AtomPropertiesVisibleAction(RESOURCES, panel));
		add(atomMappingVisibleAction  = new AtomMappingVisibleAction(RESOURCES, panel));
		add(lonePairsVisibleAction  = new LonePairsVisibleAction(RESOURCES, panel));
		add(valencePropertiesVisibleAction  = new ValencePropertiesVisibleAction(RESOURCES, panel));
		add(ligandErrorVisibleAction  = new LigandErrorVisibleAction(RESOURCES, panel));
		add(bondLengthVisibleAction  = new BondLengthVisibleAction(RESOURCES, panel));
		add(rgroupsVisibleAction  = new RgroupsVisibleAction(RESOURCES, panel));
		add(ezVisibleAction  = new EzVisibleAction(RESOURCES, panel));
		add(mpVisibleAction  = new MPVisibleAction(RESOURCES, panel));
		add(absLabelVisibleAction  = new AbsLabelVisibleAction(RESOURCES, panel));
		add(lonePairsAutoCalcAction = new LonePairsAutoCalc(RESOURCES, panel));
		add(rlogicVisibleAcion = new RLogicVisibleAction(RESOURCES, panel));
		add(sGroupAttachmentVisibleAction = new SGroupAttachmentVisibleAction(RESOURCES,panel));

		// Slot order has to match the flags table in setDispOpts: slot 0 follows bit 256, slot 1
		// bit 1024, slot 2 bit 4096, and so on.
		flagPropActions = new ToggleButtonAction[11];
		flagPropActions[0] = setColoringEnabledAction;
		flagPropActions[1] = atomSymbolsVisibleAction;
		flagPropActions[2] = atomMappingVisibleAction;
		flagPropActions[3] = lonePairsVisibleAction;
		flagPropActions[4] = bondLengthVisibleAction;
		flagPropActions[5] = rgroupsVisibleAction;
		flagPropActions[6] = ezVisibleAction;
		flagPropActions[7] = absLabelVisibleAction;
		flagPropActions[8] = lonePairsAutoCalcAction;
		flagPropActions[9] = atomPropertiesVisibleAction;
		flagPropActions[10] = sGroupAttachmentVisibleAction;
    }

    @Override
    public void initAccelerators(final JComponent c) {
        super.initAccelerators(c);
        
        // Navigation-mode key bindings use WHEN_IN_FOCUSED_WINDOW, so they fire while any
        // component in c's window has focus, not only c itself.
        navmodeActions.initInputMap(c, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
    
    // ___ public actions ______________________________________________________
    /**
     *  Updates the selection states of the actions from the given display options.
     */
    public void setDispOpts(final int opts) {
		// mask and offset pairs, one pair per entry of rbPropActions
		int[] maskoff = {
				3, 0,
				0, 3,
				192, 6,
				RenderingStyle.getDispOptsMask(), RenderingStyle.getDispOptsOffset(),
				49152, 14,
				0, 0,
		    };
    	
        // Each group's index is (opts & mask) >> off. For example, with opts = 0x80 the
        // colour-scheme pair (192, 6) gives (0x80 & 0xC0) >> 6 = 2, so colorSchemeActions selects
        // index 2. Pairs with mask 0, here the navigation-mode and atom-numbering slots, are
        // skipped and leave their groups unchanged.
        for(int i=0; i<rbPropActions.length; i++) {
            int mask = maskoff[2*i];
        	int off =  maskoff[2*i + 1];
            int v = (opts & mask) >> off;
            if(mask != 0) {
            	rbPropActions[i].setSelectedIndex(v);
            }
        }
        // Navigation mode is taken from bits 3 to 5 instead (mask 0x38), giving an index 0 to 7
        // into MM_MODES. An IllegalArgumentException from setValue is swallowed, so the flag
        // updates below still run.
        try{
            navmodeActions.setValue(MM_MODES[(opts & 0x38) >> 3]);
        }catch(IllegalArgumentException e){
            
        }
        
        // Single-bit masks, one per flagPropActions slot, in the same order.
        int[] flags = {
        		256, 1024, 4096, 
        		16777216, 8192, 
				67108864, 65536, 33554432,
				134217728, 8
				};
        // A toggle is selected exactly when its bit is set. For example, opts = 1024 selects only
        // atomSymbolsVisibleAction and clears the other toggles this loop reaches.
        for (int i = 0; i<flags.length; i++){
        	boolean v = ((opts & flags[i]) != 0);
        	flagPropActions[i].setSelected(v);
        }
    }

    /**
     *  Updates the selection states of the actions from the given extended display options.
     */
    public void setDispOptsExt(final int f) {
    	boolean v;        
        // Each toggle follows one bit of f. For example, f = 0x410 selects rlogicVisibleAcion,
        // clears the valence-property and ligand-error toggles, and sets the peptide group to
        // index 1.
        v = ((f & 0x10) != 0);
        rlogicVisibleAcion.setSelected(v);
        
        v = ((f & 0x40) != 0);
        valencePropertiesVisibleAction.setSelected(v);

        v = ((f & 0x80) != 0);
        ligandErrorVisibleAction.setSelected(v);

        v = ((f & 0x400) != 0);
        // Peptide display is a group rather than a toggle, so the bit selects index 1 when set and
        // index 0 when clear.
        peptideDisplayActions.setSelectedIndex(v ? 1 : 0);
    }

    /**
     *  Display name of the color scheme with the given key.
     */
    public static String getColorSchemeName(final String key){
    	// Returns null for a key that is not in COLOR_SCHEMES; a null key throws
    	// NullPointerException, because Hashtable does not accept null keys.
    	return COLOR_SCHEME_NAMES.get(key);
    }

    public ToggleButtonActionGroup getNavmodeActions(){
    	return navmodeActions;
    }
    public ToggleButtonActionGroup getImplicitHActions(){
    	return implicitHActions;
    }
    public ToggleButtonActionGroup getPeptideDisplayActions(){
    	return peptideDisplayActions;
    }
    public ToggleButtonActionGroup getColorSchemeActions(){
    	return colorSchemeActions;
    }
    public ToggleButtonActionGroup getRenderingActions(){
    	return renderingActions;
    }
    public ToggleButtonActionGroup getChiralitySupportActions(){
    	return chiralitySupportActions;
    }
    
    public ToggleButtonAction getAbsLabelVisibleAction() {
		return absLabelVisibleAction;
	}

	public ToggleButtonAction getSetColoringEnabledAction() {
		return setColoringEnabledAction;
	}

	public ToggleButtonAction getAtomSymbolsVisibleAction() {
		return atomSymbolsVisibleAction;
	}

	public ToggleButtonActionGroup getAtomNumberingTypeAction() {
		return atomNumberingTypeAction;
	}

	public ToggleButtonAction getAtomPropertiesVisibleAction() {
		return atomPropertiesVisibleAction;
	}

	public ToggleButtonAction getAtomMappingVisibleAction() {
		return atomMappingVisibleAction;
	}

	public ToggleButtonAction getLonePairsVisibleAction() {
		return lonePairsVisibleAction;
	}

	public ToggleButtonAction getValencePropertiesVisibleAction() {
		return valencePropertiesVisibleAction;
	}

	public ToggleButtonAction getLigandErrorVisibleAction() {
		return ligandErrorVisibleAction;
	}

	public ToggleButtonAction getLonePairsAutoCalcAction() {
		return lonePairsAutoCalcAction;
	}

	public ToggleButtonAction getMPVisibleAction() {
		return mpVisibleAction;
	}

	public ToggleButtonAction getSGroupAttachmentVisibleAction() {
		return sGroupAttachmentVisibleAction;
	}

	public JMenu createHydrogenMenu(final boolean inPopup){
		// The addTo flag is 44 inside a popup and 0 otherwise, and createMenu receives !inPopup;
		// the other create*Menu methods follow the same rule.
		final int f= inPopup ? 44 : 0;
		final JMenu menu = SwingUtil.createMenu(RESOURCES, "hydrogens", !inPopup);
		// The component name is fixed, unlike the caption, which comes from the resources.
		menu.setName("hydrogens.view");
		implicitHActions.addTo(menu, 0, f);
		return menu;
	}
	
	
	public JMenu createPeptideMenu(final boolean inPopup){
		final int f= inPopup ? 44 : 0;
		final JMenu menu = SwingUtil.createMenu(RESOURCES, "peptideDisplay", !inPopup);
		menu.setName("peptideDisplay.view");
		peptideDisplayActions.addTo(menu,  0, f);
		return menu;
	}
	
	public JMenu createStereoMenu(final boolean inPopup){
		final int f= inPopup ? 44 : 0;
        final JMenu menu = SwingUtil.createMenu(RESOURCES, "stereo", !inPopup);
        menu.setName("stereo.view");
        JMenu submenu;
        // The chirality options go into a nested submenu first; the ezVisible, mpVisible and
        // absLabelVisible toggles follow as direct items.
        submenu = SwingUtil.createMenu(RESOURCES, "chirality", !inPopup);
        menu.add(submenu);
        submenu.setName("chirality.stereo.view");
        chiralitySupportActions.addTo(submenu, 0,f);
        ezVisibleAction.addTo(menu, f);
        mpVisibleAction.addTo(menu, f);
        absLabelVisibleAction.addTo(menu, f);
        return menu;
	}

	public JMenu createAdvancedMenu(final boolean inPopup){
		final int f= inPopup ? 44 : 0;
        final JMenu menu = SwingUtil.createMenu(RESOURCES, "advanced", !inPopup);
        menu.setName("advanced.view");
        JMenu submenu;
        // Atom numbering type gets its own submenu. The remaining toggles follow in three blocks
        // split by separators: atom properties, mapping and bond length; then lone pairs; then
        // R-groups, R-logic, valence properties, ligand errors and S-group attachment.
        submenu = SwingUtil.createMenu(RESOURCES, "atomNumberingTypeLabel", !inPopup);
        menu.add(submenu);
        submenu.setName("atomNumberingTypeLabel.view");
        atomNumberingTypeAction.addTo(submenu, 0, f);
        atomPropertiesVisibleAction.addTo(menu, f);
        atomMappingVisibleAction.addTo(menu, f);
        bondLengthVisibleAction.addTo(menu, f);
        menu.add(new JSeparator());
        lonePairsVisibleAction.addTo(menu, f);
        menu.add(new JSeparator());
		rgroupsVisibleAction.addTo(menu, f);
		rlogicVisibleAcion.addTo(menu, f);
		valencePropertiesVisibleAction.addTo(menu, f);
		ligandErrorVisibleAction.addTo(menu, f);
		sGroupAttachmentVisibleAction.addTo(menu, f);
        return menu;
	}
    
    public JMenu createMenu(){
    	return createMenu(false);
    }

    public JMenu createMenu(final boolean inPopup){
        return SwingUtil.createMenu(RESOURCES, "pages", !inPopup);
    }
}
