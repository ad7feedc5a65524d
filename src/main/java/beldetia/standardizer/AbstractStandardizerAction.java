package beldetia.standardizer;

import beldetia.license.HasSpecialLicenseRule;
import beldetia.license.Licensable;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicApi;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract base class for Standardizer actions. It implements some convenience methods. Custom action
 * implementations should extend this class.
 * 
 * <p>
 * <code>AbstractStandardizerAction</code> supports the <code>id</code> property by default.
 * </p>
 * 
 */
@PublicApi
@HasSpecialLicenseRule
public abstract class AbstractStandardizerAction implements StandardizerAction, Licensable, Cloneable, PropertyChangeListener {
    /**
     * Parameter key of the configuration path.
     */
    public static final String CONFIG_PATH_KEY = "configPath";

    /**
     * Parameter key of the action ID. If the parameter map passed to the constructor contains this key,
     * its value is set as the ID of the action.
     */
    public static final String ID_KEY = "id";

    /**
     * Parameter key of the format.
     */
    public static final String FORMAT_KEY = "format";

    /**
     * Support for {@link java.beans.PropertyChangeListener PropertyChangeListener}s
     */
    protected PropertyChangeSupport support = new PropertyChangeSupport(this);

    private StandardizerActionDescriptor descriptor;
    /**
     * Whether the action is available.
     */
    private boolean available = true;
    /**
     * Sets if the action is on (active) or off (inactive).
     */
    private boolean active = true;

    /**
     * Sets if the action is valid.
     */
    private boolean valid = true;

    private String licenseEnvironment;
    private static final Logger logger = StandardizerLogger.getLogger();

    /**
     * Creates the {@link StandardizerActionDescriptor} for this action and sets the ID from the parameters,
     * if present.
     * 
     */
    protected AbstractStandardizerAction(Map<String, String> params) {
        // The descriptor is created from the runtime class, so every subclass gets its own
        // descriptor; it must exist before setID below, which writes into it.
        descriptor = new StandardizerActionDescriptor(getClass());
        // Registering as listener lets descriptor property changes be re-fired to this action's
        // own listeners through propertyChange.
        descriptor.addPropertyChangeListener(this);
        if (params != null) {
            // Only the ID is read from the map; every other key is left to the subclass
            // constructor, and a null map is accepted.
            if (params.containsKey(ID_KEY)) {
                // only IDs get copied from the parameters
                setID(params.get(ID_KEY));
            }
        }
    }

    /**
     * Get the descriptor of this action.
     * 
     */
    @Override
    public StandardizerActionDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Determines the validity of the action.
     * 
     * @return <code>true</code> if the descriptor has a non-empty name and the action is marked valid
     */
    @Override
    public boolean isValid() {
        // An action with an empty descriptor name counts as invalid even when the valid flag is
        // true.
        return !"".equals(getDescriptor().getName()) && valid;
    }

    /**
     * Specify the validity of the action.
     *
     * @param valid the new validity
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * @return The default implementation returns <code>true</code> always
     */
    @Override
    public boolean isAvailable() {
        return available;
    }

    /**
     * This method is used by {@link beldetia.standardizer.Standardizer} objects to standardize a molecule with the
     * {@link StandardizerAction}. It should not be called directly. After checking license permissions this method
     * calls the {@link #standardize1(beldetia.struc.Molecule)} method of the action.
     * 
     * @throws IllegalArgumentException
     *             if a <code>null</code> molecule is passed as a parameter
     * @see #standardize1(beldetia.struc.Molecule)
     */
    @Override
    public final Changes standardize(Molecule molecule) {
        // The null check runs before the license check, so a null molecule is rejected and logged
        // without touching licensing.
        if (molecule == null) {
            final String msg = "Standardizer called with null molecule!";
            logger.log(Level.SEVERE, msg);
            throw new IllegalArgumentException("Molecule is null!");
        }

        // The license is checked on every call, using the environment set by
        // setLicenseEnvironment, which may still be null.
        StandardizerLicenseUtil.checkLicense(getClass(), licenseEnvironment);

        Changes result = null;
        // getComponents never returns null, so in practice the loop branch always runs and the
        // else branch is not reached.
        List<Molecule> molecules = getComponents(molecule);
        // The collected Changes wraps the whole input molecule, not a component, so callers always
        // see the top-level structure as result.
        Changes origChanges = new Changes(molecule, this);
        boolean modFlagHasBeSet = false;
        // The graph invariant is taken before any component is processed so that it can detect
        // changes when no action reports any.
        long origInvariant = molecule.getGrinvCC();

        if (molecules != null) {
            // Each component is standardized separately and every non-null report is merged into
            // the single result.
            for (Molecule m : molecules) {
                result = standardize1(m);
                if (result != null) {
                    origChanges.append(result);
                    modFlagHasBeSet = true;
                }
            }
        }
        else {
            result = standardize1(molecule);
            if (result != null) {
                origChanges.append(result);
                modFlagHasBeSet = true;
            }
        }
        // The invariant comparison is the fallback only; once any Changes was returned, its own
        // modified flag decides, even when false.
        if(!modFlagHasBeSet) { //invariant was set so we do the comparison only when we didn't get a Changes result
            origChanges.setModified(origInvariant != molecule.getGrinvCC());
        }
        return origChanges;
    }

    /**
     * This method is called by {@link #standardize(beldetia.struc.Molecule)} and should contain the logic of the action.
     * It can assume that it is not called with {@code null} molecules or unlicensed environment.
     *
     * pre: !(molecule==null)
     *
     * @param molecule
     * @return The changes
     * @throws IllegalArgumentException
     *             for a {@code null} molecule object
     */
    protected abstract Changes standardize1(Molecule molecule) throws IllegalArgumentException;

    /**
     * Clone the action representing the same configuration but a different instance. This method creates a deep
     * copy of the descriptor so if you change any properties there it will not modify those in the original action.
     * 
     */
    @Override
    public StandardizerAction cloneItem() {
        try {
            return clone();
        }
        catch (CloneNotSupportedException ex) {
            final String msg = "Standardizer action can not be cloned!" + getClass().getName();
            logger.log(Level.SEVERE, msg, ex);
        }
        return null;
    }

    /**
     * Copies this action and its properties but not its listeners.
     * Clones the member {@link StandardizerActionDescriptor}.
     * 
     */
    @Override
    public AbstractStandardizerAction clone() throws CloneNotSupportedException {
        AbstractStandardizerAction clone = (AbstractStandardizerAction) super.clone();
        // A fresh support object keeps the clone from sharing or inheriting the original's
        // listeners.
        clone.support = new PropertyChangeSupport(clone);
        // The descriptor is cloned so that property edits on the clone do not reach the original
        // action.
        clone.descriptor = descriptor.clone();
        clone.descriptor.addPropertyChangeListener(clone);
        clone.active = active;
        clone.available = available;
        clone.valid = valid;
        return clone;
    }

    @Override
    public void removePropertyChangeListener(final String propertyName,
            final PropertyChangeListener listener) {
        support.removePropertyChangeListener(propertyName, listener);
    }

    @Override
    public void addPropertyChangeListener(final String propertyName,
            final PropertyChangeListener listener) {
        support.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);

    }

    @Override
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    /**
     * @return {@code true} if in the {@link #licenseEnvironment} this action is licensed
     */
    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("Standardizer", licenseEnvironment);
    }

    /**
     * Used mainly for debugging purposes.
     *
     * @return string representation of the properties
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName()
                + " id=" + this.getID()
                + " active=" + this.active
                + " valid=" + this.valid
                + " available=" + this.available
                + " [descriptor=" + this.getDescriptor().toString() + "]";
    }

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only events coming from the own descriptor are forwarded; events from other sources are
		// ignored.
		if (evt.getSource().equals(descriptor))
			support.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
	}
    @Override
    public String getID() {
        return getDescriptor().getId();
    }

    public void setID(String id) {
        getDescriptor().setId(id);
    }
    @Override
    public boolean isActive() {
        return active;
    }
    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Missing keys are skipped and comparison ignores case, so "TRUE" counts; with no keys the
     * result is false.
     */
    protected boolean anyBooleanPropertyTrue(Map<String, String> params, String... keys) {
        return Arrays.stream(keys)
                     .map(params::get)
                     .filter(Objects::nonNull)
                     .anyMatch(s -> s.equalsIgnoreCase("true"));
    }

    /**
     * Returns a list of Molecules that changes will contain. The method always expands complex molecules like
     * RgMolecule, RxnMolecule etc. to its components.
     *
     * @param molecule The molecule to compute the flatten list from.
     * @return List of components.
     */
    protected List<Molecule> getComponents(Molecule molecule) {
        List<Molecule> result = new ArrayList<Molecule>();
        getComponents(molecule, result);
        return result;
    }

    private void getComponents(Molecule molecule, List<Molecule> result) {
        // The reaction lookup runs before the RgMolecule test, but an RgMolecule is always
        // expanded as R-group even if a reaction is found.
        RxnMolecule rxn = RxnMolecule.getReaction(molecule);
        if (molecule instanceof RgMolecule) {
            getComponents((RgMolecule) molecule, result);
        }
        else if (rxn != null) {
            getComponents(rxn, result);
        }
        else {
            result.add(molecule);
        }
    }

    /**
     * Order is reactants, then products, then agents; each is expanded recursively, so nested
     * structures are flattened too.
     */
    private void getComponents(RxnMolecule molecule, List<Molecule> result) {
        for (int i = 0; i < molecule.getReactantCount(); i++) {
            getComponents(molecule.getReactant(i), result);
        }
        for (int i = 0; i < molecule.getProductCount(); i++) {
            getComponents(molecule.getProduct(i), result);
        }
        for (int i = 0; i < molecule.getAgentCount(); i++) {
            getComponents(molecule.getAgent(i), result);
        }
    }

    /**
     * The root and R-group members come first and the RgMolecule itself is added last, so it is
     * also standardized as a whole.
     */
    private void getComponents(RgMolecule molecule, List<Molecule> result) {
        getComponents(molecule.getRoot(), result);
        for (int i = 0; i < molecule.getRgroupCount(); i++) {
            for (int j = 0; j < molecule.getRgroupMemberCount(i); j++) {
                getComponents(molecule.getRgroupMember(i, j), result);
            }
        }
        result.add(molecule);
    }
}
