package beldetia.marvin.sketch.templates;

import java.util.ArrayList;

/**
 * This class have to be extended, if a template set has to be added to a Sketch application.
 * The sub-classes are containers for the templates. In this way we make a distinction between the templates themselves
 * and between the way, how the templates are accessed/saved.
 */
public abstract class TemplateSet {

    /**
	 * This attribute represents the identifier of the template set.
	 */
    protected String identifier;

	/**
	 * This attribute represents the name of the template set. This name is
	 * visible for Sketch users on GUI.
	 */
	protected String name;

	/**
	 * This attribute represents the location of the template set.
	 */
	protected String location;

	/**
	 * This attribute is a dictionary name, which is used for superatom sgroups
	 * written in templates.
	 */
	protected String dictionary = "";
	
	/**
	 * The cleaning behaviour of the template set.
	 */
	protected int behaviour;
	
	/**
	 * This attribute tells, whether the template set include templates, or just
	 * TemplateSets. In other words, this attribute tells, whether this template set is
	 * a concrete template set, or just a meta structure.
	 */
	protected boolean containsTemplates = true;

	/**
	 * This attribute tells, whether this set can be edited.
	 */
	protected boolean editable = false;

	/**
	 * This field represents the templates included in the template set.
	 */
	protected ArrayList<Template> templates = null;

	/**
	 * This field represents the template sets included in the template set.
	 */
	protected ArrayList<TemplateSet> templateSets = new ArrayList<TemplateSet>();

	/**
	 * Constructor gets an identifier for the template set.
	 *
	 * @param name identifier of the template set
	 */
	protected TemplateSet(String name) {
		// Cleaning behaviour defaults to 0, which leaves template coordinates unchanged.
		this(name, 0);
	}

    /**
     * Constructor gets an identifier for the template set and the default cleaning behaviour.
     *
     * @param name identifier of the template set
     * @param behaviour cleaning behaviour of the template set
     */
    protected TemplateSet(String name, int behaviour) {
        // The constructor argument becomes the identifier; the displayed name is set separately
        // and stays null until then.
        this.identifier = name;
        this.behaviour = behaviour;
    }

	/**
	 * Returns the identifier of the template set.
	 *
	 * @return identifier of the template set
	 */
    public String getIdentifier() {
        return identifier;
    }

	/**
	 * Returns the name of the template set.
	 *
	 * @return name of the template set
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name of the template set.
	 *
	 * @param name name of the template set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the location of the template set.
	 *
	 * @return location of the template set
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * Sets the location of the template set.
	 *
	 * @param location location of the template set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Returns whether the template set includes templates, or just
	 * TemplateSets.
	 *
	 * @return  if true, the template set includes templates
	 */
	public boolean isContainsTemplates() {
		return containsTemplates;
	}

	/**
	 * Sets either the containsTemplates property.
	 *
	 * @param containsTemplates if true, the template set includes templates
	 */
	public void setContainsTemplates(boolean containsTemplates) {
		this.containsTemplates = containsTemplates;
	}

	/**
	 * Returns either the editable property.
	 *
	 * @return  if true, this template set can be edited
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Sets either the editable property.
	 *
	 * @param editable if true, this template set can be edited
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Returns the array of the templates. Implements <code>getTemplates(Integer.MAX_VALUE)</code>.
	 *
	 * @return an array of the templates
	 */
	public ArrayList<Template> getTemplates() {
		// Integer.MAX_VALUE means no limit on the count.
		return getTemplates(Integer.MAX_VALUE);
	}

	/**
	 * Returns the array of the templates, but their number is restricted by the
	 * <code>maxCount</code> parameter.
	 *
	 * @param maxCount maximum size of the templates list
	 * @return an array of the templates
	 */
	public abstract ArrayList<Template> getTemplates(int maxCount);

   /**
    * Returns the array of the template sets.
    *
    * @return an array of the templatesets
    */
   public ArrayList<TemplateSet> getTemplateSets() {
       return templateSets;
   }

   /**
    * Returns the contained template set with the given location, searching nested sets as well.
    *
    * @param name the location to look for
    * @return the template set, or null if none matches
    */
   public TemplateSet getTemplateSet(String name) {
       for (TemplateSet ts : templateSets) {
    	   // Nested sets are searched depth-first only through sets that hold no templates of
    	   // their own, and a match deeper down wins over the outer set's own location.
    	   if (!ts.containsTemplates) {
               TemplateSet ret = ts.getTemplateSet(name);
               if (ret != null) {
                  return ret;
               }
    	   }
           // A null name throws here unless a nested search returned first.
           if (name.equals(ts.getLocation())) {
               return ts;
           }
       }
       return null;
   }

	/**
	 * Sets the array of the templates.
	 *
	 * @param templates the new array of templates
	 */
	public void setTemplates(ArrayList<Template> templates) {
		this.templates = templates;
	}

	/**
	 * Sets the array of the templatesets.
	 *
	 * @param templateSets the new array of templatesets
	 */
	public void setTemplateSets(ArrayList<TemplateSet> templateSets) {
		this.templateSets = templateSets;
	}

	/**
	 * Returns the name (longname) of the template set.
	 *
	 * @return the name of the template set
	 */
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Frees memory of the template set list.
	 */
	public void unload() {
		// Only the templates are released; nested sets stay.
		this.templates = null;
	}
	
	/**
	 * Returns the cleaning behaviour of the template set.
	 * 
	 * @return the cleaning behaviour of the template set.
	 */
	public int getBehaviour() {
		return behaviour;
	}

	/**
	 * Sets the cleaning behaviour of the template set.
	 *
	 * @param behaviour cleaning behaviour of the template set
	 */
	public void setBehaviour(int behaviour) {
		// The behaviour is pushed down to every loaded template and, recursively, every nested
		// set, so all of them clean the same way.
		this.behaviour = behaviour;
        if (templates != null) {
        	for (Template t : templates) {
        		t.setBehaviour(behaviour);
        	}
        }
        if (templateSets != null) {
	        for (TemplateSet ts : templateSets) {
	        	ts.setBehaviour(behaviour);
	        }
        }
	}

    public String getDictionary() {
        return dictionary;
    }

    public void setDictionary(String dictionary) {
        this.dictionary = dictionary;
    }
}
