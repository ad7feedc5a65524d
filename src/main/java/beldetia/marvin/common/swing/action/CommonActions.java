/*
 * Builds and holds the molecule panel's shared Swing actions: image saving, clipboard export,
 * source, preferences, help, background colour, aromatization, hydrogens, S-group contraction and
 * expansion, 2D and 3D cleaning and view reset. Alongside them sit a display-options collection
 * and, when the panel supports paging, a pages collection. The constructor creates every action
 * once from one resource bundle and the panel, and the getters hand those same instances to menus
 * and toolbars. initAccelerators and cleanupActionGroups run the base-class version first and then
 * pass the call to the nested collections. The two add*MenuItems methods place the clean actions
 * into a submenu the caller supplies.
 */
package beldetia.marvin.common.swing.action;

import beldetia.marvin.common.swing.MolPanel;
import beldetia.marvin.common.swing.action.help.CommonAboutAction;
import beldetia.marvin.common.swing.action.help.CommonHelpAction;
import beldetia.marvin.common.swing.action.help.CommonLicenseAction;
import beldetia.marvin.swing.BasicActions;
import beldetia.marvin.swing.MAction;
import beldetia.marvin.swing.ToggleButtonAction;
import beldetia.marvin.swing.ToggleButtonActionGroup;
import beldetia.marvin.util.SwingUtil;

import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JMenu;

/**
 *  Actions shared by the molecule panels.
 *  Cut, copy and paste actions are added when the panel supports them.
 */

public class CommonActions extends BasicActions {

	/**
	 * One bundle, looked up by this class's name, supplies the captions for the actions built
	 * here, except the help, license and about actions, which are built from the panel alone.
	 */
	private static final ResourceBundle RESOURCES = getResourceBundle(CommonActions.class
	        .getName());

	private final DispOptsActions  dispOptsActions;
	/**
	 * Not final because it is assigned only when the panel implements PagesActions.Listener;
	 * otherwise it stays null, which initAccelerators checks and getPagesActions passes on to
	 * callers.
	 */
	private PagesActions pagesActions;
	
	private final MAction saveImageAction;
	private final MAction copyAsAction;
	private final MAction copyAsOLEAction;
	private final MAction copySMILESAction;
	private final MAction copyMRVAction;
	private final MAction sourceAction;
	private final MAction preferencesAction;
	private final MAction licensesAction;
	private final MAction helpAction;
	private final MAction aboutAction;

	private final MAction choosebgAction;
	private final MAction whitebgAction;
	private final MAction blackbgAction;

	private final MAction aromatizeAction;
	private final MAction dearomatizeAction;
	private final ToggleButtonActionGroup aromatizeMethodActions;
	private final MAction regenBondsAction;	
	private final MAction hAtomsAddAction;
	private final MAction hAtomsRemoveAction;
	
	private final MAction contractSgroupAction;
	private final MAction expandSgroupAction;
	private final MAction clean2dAction;
	private final MAction clean3dAction;
	private final ToggleButtonActionGroup clean2dOptActions;
	private final ToggleButtonActionGroup clean3dOptActions;
	private final MAction clean2dWedgeBondsAction;
	private final MAction resetViewAction;
        private final ToggleButtonAction aminoAcidBondColoringAction;

    
	/**
	 *  Constructs with the given <tt>MolPanel</tt>.
	 */
	public CommonActions(final MolPanel panel, final int[] navmap, final String navnonelabel) {
		super();

		// Cut, copy and paste are wired only for panels that can receive them; other panels get no
		// such actions.
		if(panel instanceof BasicActions.CCCPListener) {
			addCCCPActions((BasicActions.CCCPListener)panel);
		}

		// Always created; navmap and navnonelabel are used only by this collection.
		dispOptsActions = new DispOptsActions(panel, navmap, navnonelabel);

		if(panel instanceof PagesActions.Listener) {
			pagesActions = new PagesActions((PagesActions.Listener)panel);
		}

		// Each action is passed to add and also kept in its field, so the getters below return the
		// very instances that were registered.
		add(saveImageAction    = new SaveImageAction   (
				RESOURCES, panel));
		add(copyAsAction    = new CopyAsAction   (RESOURCES, panel));
		add(copyAsOLEAction =new CopyAsOLEAction(RESOURCES, panel));
		add(copyMRVAction =new CopyMrvAction(RESOURCES,panel));
		add(copySMILESAction =new CopySMILESAction(RESOURCES,panel));
		add(sourceAction    =new SourceAction  (RESOURCES,panel));
		add(preferencesAction=new PreferencesAction(RESOURCES,panel));
		add(helpAction      = new CommonHelpAction(panel));
		add(licensesAction  = new CommonLicenseAction(panel));
		add(aboutAction     = new CommonAboutAction(panel));
        add(aminoAcidBondColoringAction = new AminoAcidBondColoringAction(RESOURCES,panel));
        
		add(choosebgAction  = new ChoosebgAction(RESOURCES,panel));
		// One BgAction class serves both backgrounds; the index 0 or 1 selects which, matching the
		// white and black field names.
		add(whitebgAction   = new BgAction(
				RESOURCES, panel, 0));
		add(blackbgAction   = new BgAction(
				RESOURCES, panel, 1));
		// The boolean picks the direction: true builds the aromatize action, false the dearomatize
		// one; HydrogenizeAction below uses the same convention for adding and removing hydrogens.
		add(aromatizeAction = new AromatizeAction(
				RESOURCES, panel, true));
		add(dearomatizeAction = new AromatizeAction(
				RESOURCES, panel, false));
		add(aromatizeMethodActions = new AromatizeMethodActions(
				RESOURCES, panel));
		add(regenBondsAction = new RegenBondsAction(RESOURCES, panel));
		add(hAtomsAddAction = new HydrogenizeAction(
				RESOURCES, panel, true));
		add(hAtomsRemoveAction = new HydrogenizeAction(
				RESOURCES, panel, false));

		// The S-group actions are built from the resources only, without the panel.
		add(contractSgroupAction =new ContractSgroupAction(
				RESOURCES));
		add(expandSgroupAction =new ExpandSgroupAction(
				RESOURCES));
		// CleanAction serves both 2D and 3D cleaning; the dimension argument, 2 or 3, selects
		// which.
		add(clean2dAction   = new CleanAction(RESOURCES, panel, 2));
		add(clean2dWedgeBondsAction   = new Clean2dWedgeBondsAction(RESOURCES, panel));
		
		add(clean3dAction   = new CleanAction(RESOURCES, panel, 3));
		add(clean2dOptActions = new Clean2dOptsActions(RESOURCES, panel));
		add(clean3dOptActions = new Clean3dOptsActions(RESOURCES, panel));
		
		add(resetViewAction = new ResetViewAction(
				RESOURCES, panel));

	}

	@Override
	public void initAccelerators(final JComponent c) {
		// Base-class accelerators are installed first, then those of the nested collections;
		// pagesActions is skipped when the panel had no paging support.
		super.initAccelerators(c);

		dispOptsActions.initAccelerators(c);
		if(pagesActions != null) {
			pagesActions.initAccelerators(c);
		}
	}

	@Override
	public void cleanupActionGroups() {
		super.cleanupActionGroups();
		dispOptsActions.cleanupActionGroups();
	}

	// ___ public actions ______________________________________________________
	public DispOptsActions getDispOptsActions() {
		return dispOptsActions;
	}

	/**
	 * Returns null when the panel passed to the constructor does not implement
	 * PagesActions.Listener.
	 */
	public PagesActions getPagesActions() {
		return pagesActions;
	}

	
	public MAction getSaveImageAction() {
		return saveImageAction;
	}

	public MAction getCopyAsAction() {
		return copyAsAction;
	}
	
	public MAction getCopyAsOLEAction() {
		return copyAsOLEAction;
	}

	public MAction getCopyMRV() {
		return copyMRVAction;
	}

	public MAction getCopySMILES() {
		return copySMILESAction;
	}

	public MAction getSource() {
		return sourceAction;
	}

	public MAction getPreferences() {
		return preferencesAction;
	}
    
	public MAction getHelpContents() {
		return helpAction;
	}

	public MAction getLicenses() {
		return licensesAction;
	}

	public MAction getAbout() {
		return aboutAction;
	}
    
    public ToggleButtonAction getAminoAcidBondColoring(){
        return aminoAcidBondColoringAction;
    }

    public MAction getChoosebg(){
        return choosebgAction;
    }

    public MAction getWhitebg(){
        return whitebgAction;
    }

    public MAction getBlackbg(){
        return blackbgAction;
    }

    public MAction getAromatize(){
        return aromatizeAction;
    }

    public MAction getDearomatize(){
        return dearomatizeAction;
    }

    public ToggleButtonActionGroup getAromatizeMethodActions() {
        return aromatizeMethodActions;
    }

	public MAction getRegenBondsAction() {
		return regenBondsAction;
	}

	/**
	 * Returns the HydrogenizeAction built with true, the one that adds hydrogens;
	 * getDehydrogenizeAction returns the one built with false.
	 */
	public MAction getHydrogenizeAction() {
		return hAtomsAddAction;
	}

	public MAction getDehydrogenizeAction() {
		return hAtomsRemoveAction;
	}

	public MAction getContractSgroupAction() {
		return contractSgroupAction;
	}
	
	public MAction getExpandSgroupAction() {
		return expandSgroupAction;
	}

	public MAction getClean2dAction() {
		return clean2dAction;
	}

	public MAction getClean3dAction() {
		return clean3dAction;
	}

	public ToggleButtonActionGroup getClean2dOptActions() {
		return clean2dOptActions;
	}

	public ToggleButtonActionGroup getClean3dOptActions() {
		return clean3dOptActions;
	}
	
	public MAction getClean2dWedgeBondsAction() {
		return clean2dWedgeBondsAction;
	}
	

	public MAction getResetViewAction() {
		return resetViewAction;
	}
	
    public void addClean2DMenuItems(final JMenu submenu, final boolean inPopup){
        // The flag handed to addTo is 44 inside a popup and 0 otherwise; addClean3DMenuItems
        // applies the same rule.
        final int f= inPopup ? 44 : 0;
        clean2dAction.addTo(submenu, f);
        // Resulting order is the 2D clean item, a separator, then the wedge-bond clean item.
        submenu.addSeparator();
        clean2dWedgeBondsAction.addTo(submenu, f);
    }
    
    public void addClean3DMenuItems(final JMenu submenu, final boolean inPopup){
        final int f= inPopup ? 44 : 0;
        clean3dAction.addTo(submenu, f);
        // The 3D options go into a nested menu captioned from the resources, placed after the
        // clean item.
        final JMenu optsMenu = SwingUtil.createMenu(RESOURCES, "clean3dOptsMenu", !inPopup);
        clean3dOptActions.addTo(optsMenu, 0, f);
        submenu.add(optsMenu);
    }
	
}
