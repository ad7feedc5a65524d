/*
 * Fills the template presentation model's toolbar templates from the template properties by
 * walking the template library's sets depth first. A set whose name matches that of its top-level
 * parent is added whole when its "<name>.toolbar" property is true. Any other set can pull in a
 * nested set of its parent named by an "<parent>.extratoolbar.<set>" property. The library, the
 * presentation model and the properties are shared for the whole walk.
 */
package beldetia.marvin.sketch.swing.templates;

import beldetia.marvin.sketch.templates.Template;
import beldetia.marvin.sketch.templates.TemplateLibrary;
import beldetia.marvin.sketch.templates.TemplateSet;
import beldetia.marvin.sketch.templates.TemplateSetLocation;

import java.util.ArrayList;
import java.util.Properties;
import java.util.Set;

class ToolBarActionValidator {

	private final TemplateLibrary templateLibrary;

	private final TemplatePresentationModel templatePresentationModel;

	private final Properties templateProperties;

	ToolBarActionValidator(final TemplateLibrary templateLibrary, final TemplatePresentationModel templatePresentationModel, final Properties templateProperties) {

		super();

		this.templateLibrary = templateLibrary;
		this.templatePresentationModel = templatePresentationModel;
		this.templateProperties = templateProperties;

	}


	/**
	 * Reads the library's top-level sets and all property names, then hands them to the recursive
	 * walk below.
	 */
	public void validate() {

		final ArrayList<TemplateSet> tsl = templateLibrary.getTemplateSets();
		final Set<String> keys = templateProperties.stringPropertyNames();

		validateToolbarActions(tsl, keys);

	}


	private void validateToolbarActions(final ArrayList<TemplateSet> templateSets, final Set<String> keys) {

		for (final TemplateSet templateSet : templateSets) {
			validateToolbarActions(keys, templateSet);
		}

	}


	/**
	 * The parent is found through the library location whose location string equals this set's
	 * identifier. Child sets are visited only after the set itself, so a parent's templates reach
	 * the toolbar before those of its nested sets.
	 */
	private void validateToolbarActions(final Set<String> keys, final TemplateSet templateSet) {

		// find templateset top-level parent
		final TemplateSetLocation templateSetLocation = templateLibrary.getTemplateSetLocation(templateSet);
		final TemplateSet parentSet = templateSetLocation.getTemplateSet();
		final String parentSetName = parentSet.getName();

		// Eleve betenni a szulo teljes toolbar templatejat
		if (parentSetName.equals(templateSet.getName())) {
			addTemplatesToParent(keys, templateSet);
		} // keszletbol eloveve egyni templatet
		else {
			addTemplates(keys, templateSet, parentSet);
		}

		validateToolbarActions(templateSet.getTemplateSets(), keys);

	}


	private void addTemplates(final Set<String> keys, final TemplateSet templateSet, final TemplateSet parentSet) {

		final boolean keysArePresent = keys != null;
		// For example, set "Chains" under parent "Rings" reads key "Rings.extratoolbar.Chains".
		// Its value is matched against the locations of the parent's nested sets, and the search
		// also goes into sets that hold only other sets.
		final String key = parentSet.getName() + ".extratoolbar." + templateSet.getName();

		if (keysArePresent && keys.contains(key)) {

			final String identifier = templateProperties.getProperty(key);
			final TemplateSet templates = parentSet.getTemplateSet(identifier);
			addTemplatesToToolBar(templates);

		}

	}


	private void addTemplatesToParent(final Set<String> keys, final TemplateSet templateSet) {

		final boolean keysArePresent = keys != null;
		final String key = templateSet.getName() + ".toolbar";
		final String rawPropertyValue = templateProperties.getProperty(key);
		// parseBoolean gives false for a missing value, so only the text true, in any case, puts
		// the set on the toolbar.
		final boolean propertyValue = Boolean.parseBoolean(rawPropertyValue);

		if (keysArePresent && keys.contains(key) && propertyValue) {
			addTemplatesToToolBar(templateSet);
		}

	}


	private void addTemplatesToToolBar(final TemplateSet templateSet) {

		// No more than maxTemplateCount templates of the set are passed to the model.
		final int maxTemplateCount = templatePresentationModel.getMaxTemplateCount();
		final ArrayList<Template> templates = templateSet.getTemplates(maxTemplateCount);

		templatePresentationModel.addToolbarTemplates(templates);

	}


}
