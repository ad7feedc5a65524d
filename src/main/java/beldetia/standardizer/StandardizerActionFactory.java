/*
 * Creates standardizer action instances from string ids, using configuration read from XML. The
 * XML maps ids to action classes and can carry per-id display overrides. Reading a configuration
 * registers its class descriptors in the process-wide StandardizerActionCache, records the ids in
 * this factory's set and fills its override properties. getStandardizerAction resolves an id
 * through the cache or as a class name and builds the action. It then applies name, help,
 * description, icon and editor overrides to the action's descriptor. Builder assembles a factory
 * from arbitrary streams, URLs, properties and descriptors instead of the fixed default and user
 * files.
 */
package beldetia.standardizer;

import beldetia.common.util.DotfileUtil;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.advancedactions.TransformAction;
import beldetia.standardizer.factory.Reader;
import beldetia.standardizer.factory.StandardizerActionCache;
import beldetia.standardizer.factory.Writer;
import beldetia.standardizer.factory.XMLReader;
import beldetia.standardizer.factory.XMLWriter;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@PublicApi
public class StandardizerActionFactory {
	public static final String STANDARDIZERCONFIG_XML = "standardizerconfig.xml";
	public static final String USER_DEFINED_STANDARDIZERCONFIG_XML = "userdefinedstandardizers.xml";

	public static final String DEFAULT_CONFIGURATION_PATH = "/beldetia/standardizer/resource/defaultstandardizerconfig.xml";
	public static final String PRE_CONFIGURED_TRANSFORMATIONS = "/beldetia/standardizer/resource/preconfiguredtransformations.xml";

	public static final String DEFAULT_CONFIGURATION_SCHEMA = "/beldetia/standardizer/resource/availableStandardizerConfiguration.xsd";

	/*
	 * Package prefix of the built-in classes.
	 */
	private static final String STANDARDIZER_PACKAGE_PREFIX = "beldetia.standardizer";
	
	public static final String DEFAULT = "default";

	private static final Logger logger = StandardizerLogger.getLogger();

	/**
	 * Ids this factory offers; as a set, duplicates across configuration sources collapse and
	 * iteration order is unspecified.
	 */
	private final Set<String> standardizerActionIdentifiers = new HashSet<String>();

	/**
	 * Per-id overrides keyed "<id>.name", "<id>.help", "<id>.description" and "<id>.icon", filled
	 * while reading configuration and consulted in getStandardizerAction.
	 */
	private final Properties overrideProperties = new Properties();


	public StandardizerActionFactory() {
		this(DEFAULT_CONFIGURATION_PATH, StandardizerActionFactory.USER_DEFINED_STANDARDIZERCONFIG_XML);
	}

	public StandardizerActionFactory(final String path, final String externalPath) {
		// The bundled configuration is read first from the classpath resource at path.
		addStandardizerActionIdentifiers(read(StandardizerActionFactory.class.getResourceAsStream(path),
				overrideProperties));

		InputStream userInputStream;
		try {
			// The user file is opened through DotfileUtil, and an IOException simply means there
			// is no user configuration. Its ids join the same set and its properties go into the
			// same override table.
			userInputStream = DotfileUtil.open(externalPath);
			addStandardizerActionIdentifiers(read(userInputStream, overrideProperties));
		} catch (IOException e) {
			//No user defined config.
		}
	}

	/**
	 * Used only by Builder; it reads no configuration and starts with an empty id set and no
	 * overrides.
	 */
	private StandardizerActionFactory(boolean cls){super();}

	public List<StandardizerAction> getAvailableStandardizerActions(){
		final List<StandardizerAction> standardizerActions = new ArrayList<StandardizerAction>();
		// Each id is built with empty parameters, and only actions reporting isAvailable are kept,
		// in the set's unspecified order.
		for(final String id : this.standardizerActionIdentifiers){
			final StandardizerAction standardizerAction = getStandardizerAction(id, Collections.<String, String>emptyMap());
			if(standardizerAction.isAvailable()){
				standardizerActions.add(standardizerAction);
			}
		
		}
		return standardizerActions;
	}
	
	public StandardizerAction getStandardizerAction(final String standardizerActionId, final Map<String, String> params){
		Class<?> standardizerActionClass = null;

		final StandardizerActionCache cache = StandardizerActionCache.getInstance();
		// The shared cache is consulted first. Class.forName is the fallback, so a fully qualified
		// class name works as an id even without a configuration entry.
		if(cache.hasStandardizers()){
			standardizerActionClass = cache.getStandardizerClass(standardizerActionId);
		}

		if(standardizerActionClass == null){
			try {
				//Class: id is an existing class name in the classpath.
				standardizerActionClass = Class.forName(standardizerActionId);
			} catch (ClassNotFoundException e) {
				standardizerActionClass = null;
			}
		}

		StandardizerAction action = null;
		// An unresolvable id yields an InvalidStandardizerAction instead of null or an exception.
		if (standardizerActionClass == null) {
			StandardizerLogger.getLogger().log(Level.WARNING, "Standardizer action defined by \"" + standardizerActionId +"\" does not exist!");
			return new InvalidStandardizerAction("Standardizer action defined by \"" + standardizerActionId +"\" does not exist!");
		} else {
			// TransformAction ids go through PreconfiguredTransformFactory, with any "<id>.name"
			// override as the second argument; a null result falls through to the constructor
			// search.
			if (standardizerActionClass.equals(TransformAction.class)){
				String id = null;
				if (overrideProperties.containsKey(standardizerActionId + ".name")){
					id = overrideProperties.getProperty(standardizerActionId + ".name");
				}
				action = PreconfiguredTransformFactory.createTransform(standardizerActionId, id);
			}
			if (action == null){
				// Every public one-parameter constructor is invoked with params in getConstructors
				// order. The last one attempted decides the result, and a failure resets action to
				// null.
				for (Constructor<?> constructor : standardizerActionClass.getConstructors()){
					if(constructor.getParameterTypes().length == 1 ){
						try {
							action = (StandardizerAction) constructor.newInstance(params);
						} catch (IllegalArgumentException e) {
							action = null;
							logger.log(Level.SEVERE, "Standardizer action initialization with illegal parameters!", e);
						} catch (InstantiationException | InvocationTargetException e) {
							action = null;
							logger.log(Level.SEVERE, "Standardizer action can not be instantiated!", e);
						} catch (IllegalAccessException e) {
							action = null;
							logger.log(Level.SEVERE, "Standardizer action can not be accessed!", e);
						} 
					}
				}
			}
		}

		if(action != null){
			// Overrides are applied only when some were read. For example, id "x" with
			// "x.name=Foo" gets its descriptor name set to Foo, which notifies that descriptor's
			// listeners.
			if (!overrideProperties.isEmpty()){
				final StandardizerClassDescriptor descriptor = cache.getStandardizerDescriptor(standardizerActionId);
				// A non-empty editor class name from the cached class descriptor replaces the one
				// taken from the annotation.
				if (descriptor != null && descriptor.getEditorClassName() != null && !descriptor.getEditorClassName().isEmpty()){
					action.getDescriptor().setEditorClassName(cache.getStandardizerDescriptor(standardizerActionId).getEditorClassName());
				}
				
				if (overrideProperties.containsKey(standardizerActionId + ".name")){
					action.getDescriptor().setName(overrideProperties.getProperty(standardizerActionId + ".name"));
				}
				if (overrideProperties.containsKey(standardizerActionId + ".help")){
					action.getDescriptor().setHelpText(overrideProperties.getProperty(standardizerActionId + ".help"));
				}
				if (overrideProperties.containsKey(standardizerActionId + ".description")){
					action.getDescriptor().setDescription(overrideProperties.getProperty(standardizerActionId + ".description"));
				}
				if (overrideProperties.containsKey(standardizerActionId + ".icon")){
					String iconPath = overrideProperties.getProperty(standardizerActionId + ".icon");
					// The icon override is applied only when it is non-empty and resolves through
					// getResource on this factory's class; otherwise the action keeps its own icon
					// path.
					if(!"".equals(iconPath)){
						URL imgURL = getClass().getResource(iconPath);
						if (imgURL != null) {
							action.getDescriptor().setIconPath(iconPath);
						}
					}
				}
			}
			return action;
		}else{
			// Reached when a class was found but no constructor produced an action.
			return new InvalidStandardizerAction("Error recognizing the token: " + standardizerActionId + ". Invalid parameters were provided!");
		}
	}

        
	public void writeConfiguration(final OutputStream outputstream) {
		final Writer writer = new XMLWriter();

		final List<StandardizerClassDescriptor> actionDescriptors = new ArrayList<StandardizerClassDescriptor>();
		// Descriptors come from the shared cache, so the output reflects whatever was last
		// registered there for each id, possibly by another factory or builder.
		for(final String actionID : this.standardizerActionIdentifiers){
			actionDescriptors.add(StandardizerActionCache.getInstance().getStandardizerDescriptor(actionID));
		}
		writer.write(actionDescriptors, outputstream);
	}


	private void addStandardizerActionIdentifiers(final Collection<String> identifiers){
		standardizerActionIdentifiers.addAll(identifiers);
	}
	

	private void addOverrideProperties( final Map<Object, Object> properties){
		overrideProperties.putAll(properties);	
	}


	/**
	 * Parses one XML stream into class descriptors, lets the reader add override entries to
	 * properties, and returns the descriptor ids in reader order.
	 */
	private static List<String> read(final InputStream inputstream, final Properties properties) {
		final List<String> standardizerIds = new ArrayList<String>();
		final Reader reader = new XMLReader();
		final List<StandardizerClassDescriptor> standardizers = new ArrayList<StandardizerClassDescriptor>();

		reader.read(inputstream, standardizers, properties);

		for(final StandardizerClassDescriptor descriptor : standardizers){
			standardizerIds.add(descriptor.getID());
		}
		// The cache is a singleton, so descriptors read here are visible to every factory's later
		// lookups.
		StandardizerActionCache.getInstance().addStandardizers(standardizers);
		return standardizerIds;
	}


	/**
	 * Collects ids and override tables from several sources; build applies them to a fresh
	 * factory.
	 */
	public static class Builder{

		private final Set<String> standardizerIds = new HashSet<String>();
		private final List<Properties> propertiesList = new ArrayList<>();

		public void add(final URL url) throws IOException {
			add(url.openStream());
		}

		public void add(InputStream inputStream) {
			read(inputStream);
		}

		/**
		 * Tables are merged in the order added, so for a key present in two tables the later one's
		 * value wins.
		 */
		public void add(final Properties properties) {
			propertiesList.add(properties);
		}


		private void read(final InputStream inputstream) {
			final Properties properties = new Properties();
			standardizerIds.addAll(StandardizerActionFactory.read(inputstream, properties));
			// A stream's properties are queued only when its XML actually produced some.
			if (!properties.isEmpty()) {
				add(properties);
			}
		}

		public void add(final StandardizerClassDescriptor descriptor) {
			standardizerIds.add(descriptor.getID());
			// The descriptor enters the shared cache at once, before build is called.
			StandardizerActionCache.getInstance().addStandardizer(descriptor);
		}

		public StandardizerActionFactory build(){
			StandardizerActionFactory factory = new StandardizerActionFactory(true);
			for (final Properties properties : propertiesList) {
				factory.addOverrideProperties(properties);
			}
			factory.addStandardizerActionIdentifiers(standardizerIds);
			return factory;
		}
	}

	/**
	 * Plain holder of an id, action class name, jar path and editor class name as read from
	 * configuration.
	 */
	public static class StandardizerClassDescriptor {
		protected String id;
		protected String className;
		protected String jar;
		private String editorClassName;

		public StandardizerClassDescriptor() {}

		public StandardizerClassDescriptor(final String id, final String className, final String jar, String editorClassName){
			this();
			this.id = id;
			this.className = className;
			this.jar = jar;
			this.editorClassName = editorClassName;
		}

		public void setID(final String id){
			this.id = id;
		}

		public String getID(){
			return id;
		}

		public String getClassName(){
			return className;
		}

		public String getJar(){
			return jar;
		}

		public void setClassName(final String className){
			this.className = className;
		}

		public void setJar(final String path){
			this.jar = path;
		}

		public String getEditorClassName() {
			return editorClassName;
		}

		public void setEditorClassName(String editorClassName) {
			this.editorClassName = editorClassName;
		}

		@Override
		public String toString(){
			// The editor class name is not included.
			return String.format("[ID: %s, Jar: %s, ClassName: %s]", getID(), getJar(), getClassName());
		}

	}
}
