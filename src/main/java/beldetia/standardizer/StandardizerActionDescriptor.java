/*
 * Holds the display and lookup metadata of one standardizer action class: name, help text,
 * description, icon path, editor class name, token and tag lists, and a license name. The
 * constructor seeds these from the class's StandardizerActionInfo annotation when present. After
 * that, each setter replaces one value and notifies listeners registered through the shared
 * PropertyChangeSupport under the matching property-name constant. getIcon turns the icon path
 * into an Icon loaded relative to the action class, and isLicensed decides from the license name
 * whether the action may be used.
 */
package beldetia.standardizer;

import beldetia.license.LicenseManager;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

@PublicApi
public class StandardizerActionDescriptor implements Cloneable {

	/**
	 * Property names used as the event name by the setters; a listener registered for a single
	 * property must pass the same string.
	 */
	public static final String ID = "id";

	public static final String NAME = "name";

	public static final String HELP_TEXT = "helpText";

	public static final String DESCRIPTION = "description";

	public static final String ACTIONSTRING_TOKEN = "actionStringToken";

	public static final String XML_TOKEN = "xmlToken";

	public static final String ICON_PATH = "iconPath";
	
	public static final String TAGS = "tags";

	public static final String EDITOR_CLASS_NAME = "editorClassName";

	private String id;
	private String name;

	/**
	 * The lists start as empty arrays, so a class without the annotation has no tokens or tags
	 * rather than null ones.
	 */
	private String[] actionStringTokens = new String[0];
	private String[] xmlTokens = new String[0];
	private String[] tags = new String[0];

	private String description;
	private String helpText;

	/**
	 * Classpath path resolved by createIconFromPath against the action class; it is kept unless
	 * the annotation supplies a non-blank path.
	 */
	private String iconPath = "/beldetia/standardizer/actions/icons/blank24.png";
    private String editorClassName = "beldetia.standardizer.actions.editors.DefaultStandardizerActionEditor";

	private Icon icon = null;
	/**
	 * Set when the path changes, so getIcon rebuilds the icon rather than reusing one made from an
	 * older path.
	 */
	private boolean iconIsDirty = true;

	/**
	 * Stays null for classes without the annotation, which isLicensed treats as needing no
	 * license.
	 */
	private String license = null;

	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	private final Class<? extends StandardizerAction> actionClass;
	
	public StandardizerActionDescriptor(Class<? extends StandardizerAction> standardizerActionClass) throws IllegalArgumentException {
		if (standardizerActionClass == null) {
			throw new IllegalArgumentException("Standardizer action class must not be null");
		}
		
		this.actionClass = standardizerActionClass;
		
		// The annotation is only visible here because StandardizerActionInfo has runtime
		// retention.
		if (standardizerActionClass.isAnnotationPresent(StandardizerActionInfo.class)) {
			StandardizerActionInfo info = standardizerActionClass.getAnnotation(StandardizerActionInfo.class);
			
			this.name = info.name();
			this.helpText = info.helpText();
			this.description = info.description();
			
			if (info.iconPath() != null && !info.iconPath().trim().isEmpty()) {
				this.iconPath = info.iconPath();
			}
			
			// Plain comma split with no trimming: "a,b" gives ["a","b"], "a, b" gives ["a"," b"],
			// and the default "" gives a one-element array holding an empty string, not an empty
			// array.
			actionStringTokens = info.actionStringToken().split(",");
			xmlTokens = info.xmlToken().split(",");
			tags = info.tags().split(",");
			// Replaced even when the annotation leaves editorClassName at its default "", so an
			// annotated class without an explicit editor gets an empty name instead of the default
			// editor class.
			editorClassName = info.editorClassName();
			license = info.license();
		}
	}
	
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Returns the stored array itself; writing into its elements changes this descriptor without
	 * firing a property change.
	 */
	public String[] getActionStringTokens() {
		return actionStringTokens;
	}
	
	public String[] getXMLTokens() {
		return xmlTokens;
	}

	public String getDescription() {
		return description;
	}

	public String getHelpText() {
		return helpText;
	}

	public String getIconPath() {
		return iconPath;
	}
	
	public String[] getTags() {
		return tags;
	}


	public void setId(String id) {
		String old = this.id;
		this.id = id;
		support.firePropertyChange(ID, old, id);
	}

	public void setName(String name) {
		String old = this.name;
		this.name = name;
		support.firePropertyChange(NAME, old, name);
	}

	/**
	 * PropertyChangeSupport skips the event when old and new values are equal and non-null; arrays
	 * compare by identity, so a new array with the same contents still fires.
	 */
	public void setActionStringTokens(String... actionStringTokens) {
		String[] old = this.actionStringTokens;
		this.actionStringTokens = actionStringTokens;
		support.firePropertyChange(ACTIONSTRING_TOKEN, old, actionStringTokens);
	}
	
	public void setXMLTokens(String... xmlTokens) {
		String[] old = this.xmlTokens;
		this.xmlTokens = xmlTokens;
		support.firePropertyChange(XML_TOKEN, old, xmlTokens);
	}
	
	public void setTags(String... tags) {
		String[] old = this.tags;
		this.tags = tags;
		support.firePropertyChange(TAGS, old, tags);
	}

	public void setDescription(String description) {
		String old = this.description;
		this.description = description;
		support.firePropertyChange(DESCRIPTION, old, description);
	}

	public void setHelpText(String helpText) {
		String old = this.helpText;
		this.helpText = helpText;
		support.firePropertyChange(HELP_TEXT, old, helpText);
	}

	public void setIconPath(String iconPath) {
		String old = this.iconPath;
		this.iconPath = iconPath;
		// Marking the icon dirty makes the next getIcon load from the new path.
		iconIsDirty = true;
		support.firePropertyChange(ICON_PATH, old, iconPath);
	}
	/**
	 * Removes a listener that was added for this one property name only.
	 */
	public void removePropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		support.removePropertyChangeListener(propertyName, listener);
	}
	public void addPropertyChangeListener(String propertyName,
			PropertyChangeListener listener) {
		support.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	@Override
	public int hashCode() {
		// Mixes description, help text, icon path and every token and tag in order, but not id or
		// name; equals compares all of these plus id and name, so equal descriptors still hash
		// alike.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((helpText == null) ? 0 : helpText.hashCode());
		result = prime * result + ((iconPath == null) ? 0 : iconPath.hashCode());
		if (actionStringTokens != null){
			for (String token : actionStringTokens) {
				result = prime * result + token.hashCode();
			}
		}
		if (xmlTokens != null){
			for (String token : xmlTokens) {
				result = prime * result + token.hashCode();
			}
		}
		if (tags != null){
			for (String tag : tags) {
				result = prime * result + tag.hashCode();
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same class, so an instance of a subclass never equals a plain
		// descriptor.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final StandardizerActionDescriptor other = (StandardizerActionDescriptor) obj;
		if (description == null) {
			if (other.description != null) {
				return false;
			}
		} else if (!description.equals(other.description)) {
			return false;
		}
		if (helpText == null) {
			if (other.helpText != null) {
				return false;
			}
		} else if (!helpText.equals(other.helpText)) {
			return false;
		}
		if (iconPath == null) {
			if (other.iconPath != null) {
				return false;
			}
		} else if (!iconPath.equals(other.iconPath)) {
			return false;
		}
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (actionStringTokens == null) {
			if (other.actionStringTokens != null) {
				return false;
			}
		} else {
			// Lists are compared element by element in order, so ["a","b"] and ["b","a"] are
			// unequal.
			if (actionStringTokens.length != other.actionStringTokens.length) {
				return false;
			}
			for (int i = 0; i < actionStringTokens.length; ++i){
				if (!actionStringTokens[i].equals(other.actionStringTokens[i])){
					return false;
				}
			}
		}
		if (xmlTokens == null) {
			if (other.xmlTokens != null) {
				return false;
			}
		} else {
			if (xmlTokens.length != other.xmlTokens.length) {
				return false;
			}
			for (int i = 0; i < xmlTokens.length; ++i){
				if (!xmlTokens[i].equals(other.xmlTokens[i])){
					return false;
				}
			}
		}
		if (tags == null) {
			if (other.tags != null) {
				return false;
			}
		} else {
			if (tags.length != other.tags.length) {
				return false;
			}
			for (int i = 0; i < tags.length; ++i){
				if (!tags[i].equals(other.tags[i])){
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return "StandardizerDescriptor [getName()=" + getName()
				+ ", getHelpText()=" + getHelpText() + ", getDescription()="
				+ getDescription() + ", getIconPath()=" + getIconPath()
				+ ", hashCode()=" + hashCode()
				+ "]";
	}

	public Icon getIcon() {
		// The icon is built on first use and again whenever setIconPath has marked the path as
		// changed.
		if (icon == null || iconIsDirty) {
			icon = createIconFromPath(getIconPath());
		}
		return icon;
	}

	private Icon createIconFromPath(final String iconPath) {
		Icon icon;

		// Without a display, a 24x24 icon that paints nothing is returned instead of loading an
		// image.
		if (GraphicsEnvironment.isHeadless()) {
			icon = new Icon() { //headless -> return blank dummy icon
				@Override
				public void paintIcon(Component c, Graphics g, int x, int y){}
				@Override
				public int getIconWidth(){ return 24; }
				@Override
				public int getIconHeight(){ return 24; }
			};
		} else {
			// Class.getResource treats a leading "/" as a path from the classpath root and
			// anything else as relative to the action class's package.
			URL url = actionClass.getResource(iconPath);
			if (url != null) {
				icon = new ImageIcon(url);
			} else {
				// A missing resource yields a transparent 24x24 image, so callers get an icon of
				// the same size either way.
				BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_4BYTE_ABGR);
				icon = new ImageIcon(image);
			}
		}
		return icon;
	}

    public String getEditorClassName() {
        return editorClassName;
    }

    public void setEditorClassName(String editorClassName) {
        String oldValue = getEditorClassName();
        this.editorClassName = editorClassName;
        support.firePropertyChange(EDITOR_CLASS_NAME, oldValue, editorClassName);
    }

	/**
	 * Short-circuits, so LicenseManager is only asked for a real license name; null, empty or
	 * NO_LICENSE_REQUIRED count as licensed.
	 */
	public boolean isLicensed() {
		return this.license == null
				|| this.license.isEmpty()
				|| StandardizerActionInfo.NO_LICENSE_REQUIRED.equals(this.license)
				|| LicenseManager.isLicensed(license);
	}

	@Override
	public StandardizerActionDescriptor clone() throws CloneNotSupportedException {
		StandardizerActionDescriptor clone = (StandardizerActionDescriptor) super.clone();
		// Object.clone copies fields shallowly, so the clone would share the original's listener
		// list; a fresh one keeps the original's listeners from seeing the clone's changes. The
		// token and tag arrays stay shared with the original.
		clone.support = new PropertyChangeSupport(clone);
		// Cleared so the clone loads its own icon on first use.
		clone.icon = null;
		clone.iconIsDirty = true;
		clone.editorClassName = editorClassName;
		return clone;
	}
}
