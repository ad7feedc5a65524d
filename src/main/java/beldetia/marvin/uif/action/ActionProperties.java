package beldetia.marvin.uif.action;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * The display values of an action as a bean: names, descriptions, icons, mnemonic, accelerator
 * and help ID. Each property is bound under its own name.
 */
public interface ActionProperties {

    String getName();

    void setName(String name);

    /**
     * @return the pattern the name is formatted with, or null
     */
    String getNamePattern();

    void setNamePattern(String namePattern);

    String getShortDescription();

    void setShortDescription(String shortDescription);

    String getLongDescription();

    void setLongDescription(String longDescription);

    Icon getSmallIcon();

    void setSmallIcon(Icon smallIcon);

    Icon getLargeIcon();

    void setLargeIcon(Icon largeIcon);

    Integer getMnemonicKey();

    void setMnemonicKey(Integer mnemonicKey);

    Integer getDisplayedMnemonicIndex();

    void setDisplayedMnemonicIndex(Integer mnemonicIndex);

    KeyStroke getAccelerator();

    void setAccelerator(KeyStroke keyStroke);

    String getHelpID();

    void setHelpID(String helpID);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
