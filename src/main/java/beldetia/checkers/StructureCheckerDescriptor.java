package beldetia.checkers;

import com.beldetia.common.annotations.PublicApi;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.net.URL;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * {@link StructureCheckerDescriptor} describes the properties of a {@link StructureChecker}.
 * The object is constructed by passing in a class object that may have the {@link CheckerInfo} annotation.
 * Using the {@link CheckerInfo} annotation on a {@link StructureChecker} subtype is the way to
 * control the default values of the label and helper texts if there are any.
 */
@PublicApi
public final class StructureCheckerDescriptor implements Cloneable {

    public static final String CUSTOM_NAME = "customName";
    public static final String FIX_MODE = "fixMode";
    public static final String FIXER_CLASS_NAME = "fixerClassName";
    public static final String EDITOR_CLASS_NAME = "editorClassName";
    public static final String NAME = "name";
    public static final String LOCAL_MENU_NAME = "localMenuName";
    public static final String NO_ERROR_MESSAGE = "noErrorMessage";
    public static final String ONE_ERROR_MESSAGE = "oneErrorMessage";
    public static final String MORE_ERROR_MESSAGE = "moreErrorMessage";
    public static final String HELP_TEXT = "helpText";
    public static final String DESCRIPTION = "description";
    public static final String ICON_PATH = "iconPath";
    public static final String SEVERITY = "severity";
    public static final String ACTIONSTRING_TOKEN = "actionStringToken";

    /**
     * Bound to this instance as event source; clone() replaces it so clones do not share
     * listeners.
     */
    private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * Not set by the constructor; stays null until setIdentifier is called, and is left out of
     * equals and hashCode.
     */
    private String checkerId;

    /**
     * Name of the {@link StructureChecker} this descriptor describes.
     */
    private String name = "Unnamed";

    /**
     * The user-visible name of the {@link StructureChecker}. This is the name displayed
     * by the UI.
     */
    private String localMenuName = "Unnamed";

    /**
     * The message the {@link StructureChecker}'s result text should emit
     * when there are no errors.
     */
    private String noErrorMessage = "No errors";

    /**
     * The message displayed when the {@link StructureChecker} found one error.
     */
    private String oneErrorMessage = "problem found";

    /**
     * The message displayed when the {@link StructureChecker} found more than one error.
     */
    private String moreErrorMessage = "problems found";

    /**
     * The help text of the {@link StructureChecker}.
     */
    private String helpText = "No Help available";

    /**
     * The description of the {@link StructureChecker}, describing its function for the user.
     */
    private String description = "No description";

    /**
     * Path to the icon that should be used for the
     * {@link StructureChecker} this descriptor describes.
     */
    private String iconPath = "/com/beldetia/icons/checker/checker_warning24.png";

    /**
     * The fully qualified name of the class to be used as editor for the rule class the descriptor describes.
     */
    private String editorClassName = "beldetia.marvin.sketch.swing.modules.checker.editors.DefaultCheckerEditor";

    /**
     * The action string tokens of the {@link StructureChecker}.
     */
    private String[] actionStringTokens = new String[0];

    /**
     * The user given name of the rule, which can be used to describe this rule with a more telling name than the generic one.
     */
    @Persistent(alias=NAME)
    private String customName = null;

    /**
     * Represents what {@link FixMode} the {@link StructureChecker}'s fixer will use by default.
     */
    @Persistent(alias=FIX_MODE)
    private FixMode fixMode = FixMode.ASK;

    /**
     * The fully qualified name of the fixer class of the {@link StructureChecker}.
     */
    @Persistent(alias=FIXER_CLASS_NAME)
    private String fixerClassName = null;

    /**
     * The severity of the {@link StructureChecker}.
     */
    private CheckerSeverity severity = CheckerSeverity.WARNING;

    /**
     * The icon for the {@link StructureChecker}, which will be displayed in the UI.
     */
    private Icon icon = null;

    /**
     * Used by {@link #getIcon} to decide if it has to recreate the used {@link Icon} or it can return an already existing one.
     */
    private boolean iconIsDirty = true;

    /**
     * Creates a {@link StructureCheckerDescriptor} from the given {@link StructureChecker} sub-type.
     * @param checkerClass A {@link StructureChecker} {@link Class}, whose {@link CheckerInfo} annotation, if present, supplies the values.
     * @throws IllegalArgumentException If {@code checkerClass} is {@code null}.
     */
    public StructureCheckerDescriptor(Class<? extends StructureChecker> checkerClass) throws IllegalArgumentException {
        // Rejects null before any annotation lookup, which would otherwise throw
        // NullPointerException.
        if (checkerClass == null) {
            throw new IllegalArgumentException("Checker class must not be null");
        }

        // Without the annotation every field keeps its declared default.
        if (checkerClass.isAnnotationPresent(CheckerInfo.class)) {
            CheckerInfo info = checkerClass.getAnnotation(CheckerInfo.class);

            this.name = info.name();
            this.localMenuName = info.localMenuName();
            this.noErrorMessage = info.noErrorMessage();
            this.oneErrorMessage = info.oneErrorMessage();
            this.moreErrorMessage = info.moreErrorMessage();
            this.helpText = info.helpText();
            this.description = info.description();
            this.iconPath = info.iconPath();
            this.severity = info.severity();
            this.editorClassName = info.editorClassName();

            // One annotation string may hold several comma-separated tokens; "a,b" gives
            // {"a","b"}. An empty string gives one empty token, not an empty array.
            this.actionStringTokens = info.actionStringToken().split(",");

            // An empty icon path in the annotation is replaced by a default chosen from the
            // severity, so getIcon always has a path to try.
            if("".equals(this.iconPath)) {
                switch (this.severity) {
                    case ERROR:
                        this.iconPath = "/com/beldetia/icons/checker/checker_error24.png";
                        break;
                    case WARNING:
                    // Any severity other than ERROR, including values added later, gets the
                    // warning icon.
                    default:
                        this.iconPath = "/com/beldetia/icons/checker/checker_warning24.png";
                        break;

                }
            }
        }
    }

    public String getIdentifier() {
        return this.checkerId;
    }

    public void setIdentifier(String id) {
        this.checkerId = id;
    }

    /**
     * Returns the name property of the {@link StructureCheckerDescriptor}.
     * @return The name property of the {@link StructureCheckerDescriptor}.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets the name property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param name The parameter that describes the name property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setName(String name) {
        String oldValue = this.getName();

        this.name = name;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.NAME, oldValue, name);
    }

    /**
     * Returns the user visible name property of the {@link StructureCheckerDescriptor}.
     *
     * @return The user visible name property of the {@link StructureCheckerDescriptor}.
     */
    public String getLocalMenuName() {
        return this.localMenuName;
    }

    /**
     * Sets the user visible name property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param localMenuName The parameter that describes the user visible name property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setLocalMenuName(String localMenuName) {
        String oldValue = this.getLocalMenuName();

        this.localMenuName = localMenuName;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.LOCAL_MENU_NAME, oldValue, localMenuName);
    }

    /**
     * Returns the "No error" message property of the {@link StructureCheckerDescriptor}.
     *
     * @return The "No error" message property of the {@link StructureCheckerDescriptor}.
     */
    public String getNoErrorMessage() {
        return this.noErrorMessage;
    }

    /**
     * Sets the "No error" message property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param noErrorMessage The parameter that describes the message property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setNoErrorMessage(String noErrorMessage) {
        String oldValue = this.getNoErrorMessage();

        this.noErrorMessage = noErrorMessage;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.NO_ERROR_MESSAGE, oldValue, noErrorMessage);
    }

    /**
     * Returns the "One error" message property of the {@link StructureCheckerDescriptor}.
     *
     * @return The "One error" message property of the {@link StructureCheckerDescriptor}.
     */
    public String getOneErrorMessage() {
        return this.oneErrorMessage;
    }

    /**
     * Sets the "One error" message property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param oneErrorMessage The parameter that describes the message property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setOneErrorMessage(String oneErrorMessage) {
        String oldValue = this.getOneErrorMessage();

        this.oneErrorMessage = oneErrorMessage;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.ONE_ERROR_MESSAGE, oldValue, oneErrorMessage);
    }

    /**
     * Returns the "More errors" message property of the {@link StructureCheckerDescriptor}.
     *
     * @return The "More errors" message property of the {@link StructureCheckerDescriptor}.
     */
    public String getMoreErrorMessage() {
        return this.moreErrorMessage;
    }

    /**
     * Sets the "More errors" message property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param moreErrorMessage The parameter that describes the message property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setMoreErrorMessage(String moreErrorMessage) {
        String oldValue = this.getMoreErrorMessage();

        this.moreErrorMessage = moreErrorMessage;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.MORE_ERROR_MESSAGE, oldValue, moreErrorMessage);
    }

    /**
     * Returns the Help property of the {@link StructureCheckerDescriptor}.
     *
     * @return The Help property of the {@link StructureCheckerDescriptor}.
     */
    public String getHelpText() {
        return this.helpText;
    }

    /**
     * Sets the Help property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param helpText The parameter that describes the Help property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setHelpText(String helpText) {
        String oldValue = this.getHelpText();

        this.helpText = helpText;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.HELP_TEXT, oldValue, helpText);
    }

    /**
     * Returns the description property of the {@link StructureCheckerDescriptor}.
     *
     * @return The description property of the {@link StructureCheckerDescriptor}.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Sets the description property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param description The parameter that describes the description property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setDescription(String description) {
        String oldValue = this.getDescription();

        this.description = description;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.DESCRIPTION, oldValue, description);
    }

    /**
     * Returns the icon path property of the {@link StructureCheckerDescriptor}.
     *
     * @return The icon path property of the {@link StructureCheckerDescriptor}.
     */
    public String getIconPath() {
        return this.iconPath;
    }

    /**
     * Sets the icon path property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param iconPath The parameter that describes the icon path property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setIconPath(String iconPath) {
        String oldValue = this.getIconPath();

        this.iconPath = iconPath;
        // Forces getIcon to reload the image from the new path on its next call.
        this.iconIsDirty = true;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.ICON_PATH, oldValue, iconPath);
    }

    /**
     * Returns the editor class name property of the {@link StructureCheckerDescriptor}.
     *
     * @return The editor class name property of the {@link StructureCheckerDescriptor}.
     */
    public String getEditorClassName() {
        return this.editorClassName;
    }

    /**
     * Sets the editor class name property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param editorClassName The parameter that describes the editor class name property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setEditorClassName(String editorClassName) {
        String oldValue = this.getEditorClassName();

        this.editorClassName = editorClassName;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.EDITOR_CLASS_NAME, oldValue, editorClassName);
    }

    /**
     * Returns the custom name property of the {@link StructureCheckerDescriptor}.
     *
     * @return The custom name property of the {@link StructureCheckerDescriptor}.
     */
    public String getCustomName() {
        return this.customName;
    }

    /**
     * Sets the custom name property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param customName The parameter that describes the custom name property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setCustomName(String customName) {
        String oldValue = this.getCustomName();

        this.customName = customName;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.CUSTOM_NAME, oldValue, customName);
    }

    /**
     * Returns the {@link FixMode} property of the {@link StructureCheckerDescriptor}.
     *
     * @return The {@link FixMode} property of the {@link StructureCheckerDescriptor}.
     */
    public FixMode getFixMode() {
        return this.fixMode;
    }

    /**
     * Sets the {@link FixMode} property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param newMode The parameter that describes the {@link FixMode} property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setFixMode(FixMode newMode) {
        FixMode oldFixMode = this.getFixMode();

        this.fixMode = newMode;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.FIX_MODE, oldFixMode, newMode);
    }

    /**
     * Returns the fixer class name property of the {@link StructureCheckerDescriptor}.
     *
     * @return The fixer class name property of the {@link StructureCheckerDescriptor}.
     */
    public String getFixerClassName() {
        return this.fixerClassName;
    }

    /**
     * Sets the fixer class name property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param fixerCheckerName The parameter that describes the fixer class name property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setFixerClassName(String fixerCheckerName) {
        String oldValue = this.getFixerClassName();

        this.fixerClassName = fixerCheckerName;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.FIXER_CLASS_NAME, oldValue, fixerCheckerName);
    }

    /**
     * Returns the {@link CheckerSeverity} property of the {@link StructureCheckerDescriptor}.
     *
     * @return The {@link CheckerSeverity} property of the {@link StructureCheckerDescriptor}.
     */
    public CheckerSeverity getSeverity() {
        return this.severity;
    }

    /**
     * Sets the {@link CheckerSeverity} property of the {@link StructureCheckerDescriptor}. Notifies property change listeners about the change.
     *
     * @param severity The parameter that describes the {@link CheckerSeverity} property of the {@link StructureCheckerDescriptor}.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setSeverity(CheckerSeverity severity) {
        CheckerSeverity oldValue = this.getSeverity();

        this.severity = severity;

        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.SEVERITY, oldValue, severity);
    }

    /**
     * Returns the possible action string tokens.
     *
     * @return The possible action string tokens.
     */
    public String[] getActionStringTokens() {
        return this.actionStringTokens;
    }

    /**
     * Sets the possible action string tokens. Notifies property change listeners about the change.
     *
     * @param actionStringTokens The parameter that describes the possible action string tokens.
     *
     * @see #addPropertyChangeListener(PropertyChangeListener)
     * @see #removePropertyChangeListener(PropertyChangeListener)
     */
    public void setActionStringTokens(String[] actionStringTokens) {
        String[] oldActionStrings = this.getActionStringTokens();

        this.actionStringTokens = actionStringTokens;

        // Passes the arrays themselves; the event is only skipped when both are the same array or
        // both null, so equal contents in a new array still notify.
        this.propertyChangeSupport.firePropertyChange(StructureCheckerDescriptor.ACTIONSTRING_TOKEN, oldActionStrings, actionStringTokens);
    }

    /**
     * Adds a {@link PropertyChangeListener}.
     *
     * @param listener The parameter that describes the new listener.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes a {@link PropertyChangeListener}.
     *
     * @param listener The parameter that describes the listener to be removed.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Adds a {@link PropertyChangeListener} to a specific property.
     *
     * @param propertyName The name of the property.
     * @param listener The parameter that describes the listener to be added.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a {@link PropertyChangeListener} from a specific property.
     *
     * @param propertyName The name of the property.
     * @param listener The parameter that describes the listener to be removed.
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashes exactly the fields compared in equals; editorClassName, checkerId and the icon
        // are left out of both, and any new field must be added to both.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((helpText == null) ? 0 : helpText.hashCode());
        result = prime * result + ((iconPath == null) ? 0 : iconPath.hashCode());
        result = prime * result + ((localMenuName == null) ? 0 : localMenuName.hashCode());
        result = prime * result + ((moreErrorMessage == null) ? 0 : moreErrorMessage.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((oneErrorMessage == null) ? 0 : oneErrorMessage.hashCode());
        result = prime * result + ((severity == null) ? 0 : severity.hashCode());
        result = prime * result + ((customName == null) ? 0 : customName.hashCode());
        result = prime * result + ((fixerClassName == null) ? 0 : fixerClassName.hashCode());
        result = prime * result + ((fixMode == null) ? 0 : fixMode.hashCode());

        // Token order matters: the same tokens in another order hash differently, matching the
        // element-wise comparison in equals.
        if(actionStringTokens != null) {
            for (String token : actionStringTokens) {
                // Assumes no null element in the array; a null token throws here.
                result = prime * result + (token.hashCode());
            }
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        StructureCheckerDescriptor other = (StructureCheckerDescriptor) obj;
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
        if (localMenuName == null) {
            if (other.localMenuName != null) {
                return false;
            }
        } else if (!localMenuName.equals(other.localMenuName)) {
            return false;
        }
        if (moreErrorMessage == null) {
            if (other.moreErrorMessage != null) {
                return false;
            }
        } else if (!moreErrorMessage.equals(other.moreErrorMessage)) {
            return false;
        }
        if (name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!name.equals(other.name)) {
            return false;
        }
        if (oneErrorMessage == null) {
            if (other.oneErrorMessage != null) {
                return false;
            }
        } else if (!oneErrorMessage.equals(other.oneErrorMessage)) {
            return false;
        }
        // Enum fields are compared by identity, which also covers null.
        if (severity != other.severity) {
            return false;
        }
        if (customName == null) {
            if (other.customName != null) {
                return false;
            }
        } else if (!customName.equals(other.customName)) {
            return false;
        }
        if(fixerClassName == null) {
            if(other.fixerClassName != null) {
                return false;
            }
        } else if(!fixerClassName.equals(other.fixerClassName)) {
            return false;
        }
        if(fixMode != other.fixMode) {
            return false;
        }

        if(this.actionStringTokens == null) {
            if(other.actionStringTokens != null) {
                return false;
            }
        } else if(this.actionStringTokens.length != other.actionStringTokens.length) {
            return false;
        } else {
            for(int i = 0; i < this.actionStringTokens.length; ++i) {
                if(!this.actionStringTokens[i].equals(other.actionStringTokens[i])) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public String toString() {
        // Includes hashCode, so the text changes whenever any hashed field changes.
        return "StructureCheckerDescriptor [getName()=" + getName() + ", getLocalMenuName()=" + getLocalMenuName()
                + ", getCustomName()=" + getCustomName() + ", getActionStringTokens()="
                + Arrays.toString(getActionStringTokens()) + ", getNoErrorMessage()=" + getNoErrorMessage()
                + ", getOneErrorMessage()=" + getOneErrorMessage() + ", getMoreErrorMessage()=" + getMoreErrorMessage()
                + ", getFixMode()=" + getFixMode() + ", getFixerClassName()=" + getFixerClassName()
                + ", getHelpText()=" + getHelpText() + ", getDescription()=" + getDescription() + ", getIconPath()="
                + getIconPath() + ", getSeverity()=" + getSeverity() + ", hashCode()=" + hashCode() + "]";
    }

    /**
     * Returns the {@link Icon} for the value of {@link StructureCheckerDescriptor#iconPath}.
     * The icon is recreated when it does not exist yet or the icon path has changed.
     *
     * @return The icon for the value of {@link StructureCheckerDescriptor#iconPath}.
     */
    public Icon getIcon() {
        // Builds the icon lazily and caches it until setIconPath marks it dirty.
        if(this.icon == null || this.iconIsDirty) {
            this.icon = createIconFromPath(this.getIconPath());
            this.iconIsDirty = false;
        }

        return this.icon;
    }

    /**
     * Helper method for creating an {@link Icon} from the given {@code iconPath}.
     * In {@code headless} mode an empty placeholder icon is returned.
     *
     * @param iconPath The parameter that describes the icon path property of the {@link StructureCheckerDescriptor}'s icon.
     *
     * @return An {@link Icon} that is created using {@code iconPath}.
     */
    private Icon createIconFromPath(String iconPath) {
        Icon icon;

        // In headless mode no image is loaded and a blank 24x24 icon is returned, so callers get a
        // size without a display.
        if(GraphicsEnvironment.isHeadless()) {
            icon = new Icon() {
                @Override
                public void paintIcon(Component c, Graphics g, int x, int y) {

                }

                @Override
                public int getIconWidth() {
                    return 24;
                }

                @Override
                public int getIconHeight() {
                    return 24;
                }
            };

        } else {
            // Resolved relative to this class's loader; a path starting with "/" is taken from the
            // classpath root.
            URL url = this.getClass().getResource(iconPath);

            if (url != null) {
                icon = new ImageIcon(url);
            } else {
                BufferedImage image = new BufferedImage(24, 24, BufferedImage.TYPE_4BYTE_ABGR);
                icon = new ImageIcon(image);
            }
        }

        return icon;
    }

    @Override
    public StructureCheckerDescriptor clone() throws CloneNotSupportedException {
        // Shallow copy: the actionStringTokens array is shared with the original.
        StructureCheckerDescriptor clone = (StructureCheckerDescriptor)super.clone();

        // The clone gets its own listener support with itself as source; without this it would
        // notify the original's listeners as the original.
        clone.propertyChangeSupport = new PropertyChangeSupport(clone);

        // Drops the shared icon so the clone loads its own on first getIcon.
        clone.icon = null;
        clone.iconIsDirty = true;

        return clone;
    }

}
