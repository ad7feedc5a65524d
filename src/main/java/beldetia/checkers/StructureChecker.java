package beldetia.checkers;

import beldetia.checkers.result.StructureCheckerResult;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicApi;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

import java.beans.PropertyChangeListener;

import javax.swing.Icon;

/**
 * An interface describes structure checkers. 
 * {@link StructureChecker} implementations must not have any state information, i.e. each invocation of {@link #check(Molecule)} should be independent from each other.
 * It must also be thread safe. When a state information is required please use {@link StructureChecker#cloneItem()} 
 * to get a thread local instance of {@link StructureChecker}.
 */
@PublicApi
public interface StructureChecker {
	
    /**
     * Property key under which validity is reported.
     */
    public static final String PROPERTY_KEY_VALID = "VALID";

    /**
     * Checks the specified molecule for structure errors.
     * 
     * @param molecule      the molecule to be checked
     * @return              object which describes the found errors
     * @throws NullPointerException     if molecule is null
     *                                  
     */
    public StructureCheckerResult check(Molecule molecule) throws NullPointerException;

    
    /**
     * Returns the name of the checker.  
     * 
     * @return the name of the checker. 
     */
    public String getName();
    

    /**
     * Sets the name of the checker.  
     * 
     * @param name the name of the checker.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setName(String name);
    

    /**
     * Returns the local menu name of the checker. 
     * 
     * @return the localMenuName.
     */
    public String getLocalMenuName();


    /**
     * Sets the local menu name of the checker.
     * 
     * @param localMenuName the local menu name of the checker.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setLocalMenuName(String localMenuName);

    
    /**
     * Returns the help text of the checker. The media format of the help 
     * text is HTML.
     * 
     * @return  the help text.
     */
    public String getHelpText();
    

    /**
     * Sets the help text of the checker.
     * 
     * @param helpText  the help text of the checker.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setHelpText(String helpText);
    

    /**
     * Sets the default message which is shown when no Error was found.
     * 
     * @param noErrorMessage    a message which is shown when no Errors were
     *                          found.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setNoErrorMessage(String noErrorMessage);

    
    /**
     * Sets the default message which is shown when one Error was found. 
     * 
     * @param oneErrorMessage   a message which is shown when one Error was 
     *                          found.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setOneErrorMessage(String oneErrorMessage);

    
    /**
     * Sets the default message which is shown when more than one Error was 
     * found.
     * 
     * @param moreErrorMessage  a message which is shown when more than one
     *                          Error was found.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setMoreErrorMessage(String moreErrorMessage);
    

    /**
     * Returns the icon of the checker.
     * 
     * @return  the icon.
     */
    public Icon getIcon();

    
    /**
     * Sets the icon of the checker.
     * 
     * @param icon  the icon of the checker.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setIcon(Icon icon);

    
    /**
     * Returns the error type of the checker.
     * 
     * @return  the error type.
     */
    public StructureCheckerErrorType getErrorType();

    
    /**
     * Returns the error code of the checker.
     *
     * @return the error code.
     */
    public String getErrorCode();
    
    

    /**
     * Returns the name of the default editor class.
     * 
     * @return  the name of the default editor class.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public String getEditorClassName();


    /**
     * Sets the description shown to the end user; scheduled for removal together with the other
     * setters.
     */
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date=RemovalDate.JUL_01_2025)
    public void setDescription(String description);
    
    
    /**
     * A description of the checker for informing the end user what the checker does. 
     * 
     * @return the description of the checker.
     */
    public String getDescription();
    
    
    /**
     * Clones the current state of the StructureChecker, to be able to use it in a different thread.<br/>
     * 
     * @return  a new instance of the current StructureChecker.
     */
    public StructureChecker cloneItem();


    /**
     * Check whether the StructureChecker is available to use.
     * 
     * @return False if the environment doesn't support the required library or module for the checker.
     */
    public boolean isAvailable();


    /**
     * Returns the descriptor holding this checker's names, messages, icon and severity.
     */
    public StructureCheckerDescriptor getDescriptor();


	/**
	 * Reports whether the checker is valid; listeners registered below can be told of changes.
	 */
	public boolean isValid();


	/**
	 * Removes a listener registered for the named property only.
	 */
	public void removePropertyChangeListener(String name, PropertyChangeListener listener);


	/**
	 * Registers a listener notified only of changes to the named property.
	 */
	public void addPropertyChangeListener(String name, PropertyChangeListener listener);


	public void removePropertyChangeListener(PropertyChangeListener listener);


	public void addPropertyChangeListener(PropertyChangeListener listener);
}
