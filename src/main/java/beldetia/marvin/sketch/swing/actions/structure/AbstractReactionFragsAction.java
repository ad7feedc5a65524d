package beldetia.marvin.sketch.swing.actions.structure;

import beldetia.marvin.sketch.swing.SketchPanel;
import beldetia.marvin.sketch.swing.actions.AbstractPropertyAction;
import beldetia.marvin.uif.action.Context;
import beldetia.marvin.uif.action.PopupActionProvider;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.RxnMolecule;
import beldetia.struc.SelectionMolecule;

import java.util.ResourceBundle;

import javax.swing.Action;

/**
 * Abstract class to implement actions that are related to reaction components (reactants, products, agents).
 * If extended, its type will be specified as one of the existing types.
 * A component can be selected either entirely or atomwise, and the actions should work on the validated selection.
 */
public abstract class AbstractReactionFragsAction extends AbstractPropertyAction implements PopupActionProvider {
    
    private static final String AGENT = "agent";
    private static final String REACTANT = "reactant";
    private static final String PRODUCT = "product";
    private static final String TARGET = "target";

    /**
     * 0 reactant, 1 product, any other value agent, as getLabel reads it.
     */
    private int type;
    private ResourceBundle bundle;

    protected AbstractReactionFragsAction(SketchPanel panel) {
        super(panel, "selectionChanged");
        init();
        propertyChanged();
    }

    protected AbstractReactionFragsAction() {
        super("selectionChanged");
        init();
    }

    private void init() {
        bundle = ResourceBundle.getBundle(AbstractReactionFragsAction.class.getName());
        // Starts as reactant, so TARGET has a label before any selection is seen.
        setType(0);
        putValue(TARGET, getLabel(getType()));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void propertyChanged() {
        // A result of -1 disables the action but keeps the previous type and label.
        int newType = findType();
        if (newType != -1) {
            setType(newType);
            setEnabled(isValidSelection());
            putValue(TARGET, getLabel(getType()));
        } else {
            setEnabled(false);
        }
    }

    protected abstract boolean isValidSelection();

    /**
     * {@inheritDoc}
     */
    @Override
    public Action createLocalInstance(Context context) {
        // Offered in popups only while enabled, and as this same instance.
        return (isEnabled() ? this : null);
    }

    /**
     * Returns with the text for the activated component type.
     * @param type Type of the selected reaction component: 0 for reactant, 1 for product,
     * any other value for agent.
     * @return <code>String</code> Localized text that describes the given component type. 
     */
    protected String getLabel(int type) {
        if (type == 1) {
            return bundle.getString(PRODUCT);
        } else if (type == 0) {
            return bundle.getString(REACTANT);
        }
        return bundle.getString(AGENT);
    }

    /**
     * Returns -1 unless there is a reaction and a non-empty selection whose atoms all belong to
     * it, all share one component type, and have all their bonds selected.
     */
    private int findType() {
        RxnMolecule rxmol = RxnMolecule.getReaction(getEditor().getMol());
        SelectionMolecule sel = (SelectionMolecule) getEditor().getSelectionDoc().getMainMoleculeGraph();
        if (rxmol == null || sel.isEmpty()) {
            return -1;
        }
        int r = 0, p = 0, a = 0;
        for (int i = sel.getAtomCount() - 1; i >= 0; --i) {
            MolAtom atom = sel.getAtom(i);
            if (!rxmol.contains(atom)) {
                return -1;
            }
            // A bond leading out of the selection means a fragment is only partly selected.
            for (int j = atom.getBondCount() - 1; j >= 0; --j) {
                MolBond edge = atom.getBond(j);
                if (!sel.contains(edge)) {
                    return -1;
                }
            }
            // The component type comes from the atom's position in the reaction.
            int t = rxmol.determineType(atom.getX(), atom.getY(), atom.getZ());
            switch (t) {
            case 0:
                ++r;
                break;
            case 1:
                ++p;
                break;
            case 2:
                ++a;
                break;
            // Other results count toward no type, so one such atom makes the check below fail.
            default:
                break;
            }
        }
        // All atoms must share one type. For example, 3 reactant atoms and 1 product atom give -1.
        if (r != sel.getAtomCount() && p != sel.getAtomCount() && a != sel.getAtomCount()) {
            return -1;
        }
        // If the selection holds no atoms, all counters equal zero and reactant (0) is returned.
        int m = Math.max(Math.max(r, p), a);
        return (m == r) ? 0 : (m == p) ? 1 : 2;
    }

    /**
     * Stores type of selected component.
     * @param type The component type.
     */
    protected void setType(int type) {
        this.type = type;
    }
    
    /**
     * Returns the stored type of selected component.
     * @return <code>int</code>
     * @see #setType(int) 
     */
    protected int getType() {
        return type;
    }

}
