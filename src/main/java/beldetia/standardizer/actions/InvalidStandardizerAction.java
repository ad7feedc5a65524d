/*
 * Stands in for an action that could not be built. It keeps the error message and, optionally, the
 * requested action name and parameters. It always reports itself as invalid and unavailable, and
 * standardize leaves the molecule untouched. Its descriptor is named "Invalid Standardizer Action"
 * with the error message as its description. Listeners are kept in its own PropertyChangeSupport,
 * which no method here fires.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionDescriptor;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Map;

/**
 * Placeholder for invalid standardizer actions.
 */
@PublicApi
public final class InvalidStandardizerAction implements StandardizerAction {
	private StandardizerActionDescriptor descriptor = new StandardizerActionDescriptor(getClass());
	private String errorMessage;
	private PropertyChangeSupport support = new PropertyChangeSupport(this);
	private String actionName;
	private Map<String, String> parameters;

	/**
	 * Conserves information about the invalid action.
	 * @param errorMessage Why the action invalid.
         */
	public InvalidStandardizerAction(String errorMessage) {
		this.errorMessage = errorMessage;
		// The descriptor is created from this class in the field initializer, so it exists before
		// the constructor sets its text.
		this.getDescriptor().setDescription(this.errorMessage);
		this.getDescriptor().setName("Invalid Standardizer Action");
	}

	public InvalidStandardizerAction(String errorMessage, String actionName, Map<String, String> parameters) {
		this(errorMessage);
		this.actionName = actionName;
		this.parameters = parameters;
	}

	@Override
	public void setLicenseEnvironment(String licenseEnvironment) {
	}

	@Override
	public Changes standardize(Molecule molecule) throws NullPointerException {
		// Intentionally do nothing.
		return null;
	}

	@Override
	public StandardizerAction cloneItem() {
		// Keeps only the message; the action name and parameters are dropped, unlike clone, which
		// keeps them.
		return new InvalidStandardizerAction(this.errorMessage);
	}

	@Override
	public boolean isValid() {
		return false;
	}

	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public StandardizerActionDescriptor getDescriptor() {
		return this.descriptor;
	}

	@Override
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.support.removePropertyChangeListener(propertyName, listener);
	}

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		this.support.addPropertyChangeListener(propertyName, listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		this.support.removePropertyChangeListener(listener);
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		this.support.addPropertyChangeListener(listener);
	}

	public String getErrorMessage() {
		return this.errorMessage;
	}

	@Override
	public String toString() {
		return "Invalid standardizer config element: " + this.errorMessage;
	}
	
	@Override
	public String getID() {
		return "InvalidStandardizer";
	}
	
	@Override
	public boolean isActive() {
		// Always reports active, because setActive ignores its argument.
		return true;
	}
	
	@Override
	public void setActive(boolean active) {

	}
	
	@Override
	public InvalidStandardizerAction clone() throws CloneNotSupportedException {
		InvalidStandardizerAction clone = (InvalidStandardizerAction) super.clone();
		// The clone gets a new support bound to itself with no listeners, and a cloned descriptor
		// rather than the shared one; actionName and parameters keep the references that
		// super.clone copied.
		clone.support = new PropertyChangeSupport(clone);
		clone.descriptor = this.descriptor.clone();
		clone.errorMessage = this.errorMessage;
		return clone;
	}

	/**
	 * @return the action name, or <code>null</code> if not given
	 */
	public String getActionName() {
		return actionName;
	}

	/**
	 * @return the parameters, or <code>null</code> if not given
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}
}
