package beldetia.standardizer.configuration.reader;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.formats.MolExporter;
import beldetia.standardizer.configuration.ConfigurationIOUtility;
import beldetia.standardizer.configuration.StandardizerConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds a {@link StandardizerConfiguration} from the XML form written by
 * {@link beldetia.standardizer.configuration.writer.StandardizerXMLWriter}:
 * {@code <StandardizerConfiguration><Actions><XmlToken ID=".." Groups=".." key="value">...}.
 * The attributes of an action element become its parameters with lower case keys; the child
 * elements {@code SaltDefinition}, {@code SolventDefinition} and {@code GroupDefinition} add one
 * parameter each, keyed by their ID or abbreviation, and {@code Template} elements add the
 * parameters {@code template1}, {@code template2}, ...
 */
class StandardizerSAXHandler extends DefaultHandler {

    private static final String ACTIONS = "Actions";
    private static final String GROUPS = "Groups";
    private static final String TEMPLATE = "Template";
    private static final String GROUP_DEFINITION = "GroupDefinition";

    private final StandardizerConfiguration configuration;
    private StandardizerActionFactory factory;
    private Map<String, String> xmlTokenMap;
    private String path;

    private boolean inActions = false;
    private String actionName;
    private Map<String, String> params;
    private List<String> groups;
    private String childKey;
    private StringBuilder childText;
    private String templateFormat;
    private int templateCount;

    StandardizerSAXHandler(StandardizerConfiguration configuration) {
        this(configuration, null);
    }

    StandardizerSAXHandler(StandardizerConfiguration configuration, StandardizerActionFactory factory) {
        this.configuration = configuration;
        this.factory = factory;
    }

    void setPath(String path) {
        this.path = path;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (!inActions) {
            inActions = ACTIONS.equals(qName);
        } else if (actionName == null) {
            actionName = qName;
            params = new LinkedHashMap<String, String>();
            groups = new ArrayList<String>();
            templateCount = 0;
            for (int i = 0; i < attributes.getLength(); i++) {
                String key = attributes.getQName(i);
                if (GROUPS.equals(key)) {
                    for (String group : attributes.getValue(i).split(",")) {
                        if (!group.trim().isEmpty()) {
                            groups.add(group.trim());
                        }
                    }
                } else {
                    params.put(key.toLowerCase(), attributes.getValue(i));
                }
            }
            if (path != null) {
                params.put(AbstractStandardizerAction.CONFIG_PATH_KEY, path);
            }
        } else {
            childText = new StringBuilder();
            if (TEMPLATE.equals(qName)) {
                childKey = "template" + (++templateCount);
            } else if (GROUP_DEFINITION.equals(qName)) {
                childKey = attributes.getValue("abbr");
            } else {
                childKey = attributes.getValue("ID");
            }
            String format = attributes.getValue(AbstractStandardizerAction.FORMAT_KEY);
            templateFormat = TEMPLATE.equals(qName) ? format : null;
            if (format != null && !TEMPLATE.equals(qName)) {
                params.put(AbstractStandardizerAction.FORMAT_KEY, format);
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (childText != null) {
            childText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (childText != null) {
            if (childKey != null) {
                String text = childText.toString().trim();
                // A template is handed to the action as plain MRV, since the action reads it
                // without its format (the writer encodes templates in base64:gzip:mrv).
                if (templateFormat != null) {
                    try {
                        text = MolExporter.exportToFormat(ConfigurationIOUtility.decodeMolecule(text, templateFormat), "mrv");
                    } catch (IOException e) {
                        // left as written; the action reports it
                    }
                }
                params.put(childKey, text);
            }
            childText = null;
            childKey = null;
        } else if (actionName != null && actionName.equals(qName)) {
            addAction();
            actionName = null;
        } else if (ACTIONS.equals(qName)) {
            inActions = false;
        }
    }

    private void addAction() {
        String className = getXMLTokenMap().get(actionName.toLowerCase());
        StandardizerAction action;
        if (className == null) {
            action = new InvalidStandardizerAction("XML configuration token could not be recognized: " + actionName,
                    actionName, params);
        } else {
            action = factory.getStandardizerAction(className, params);
        }
        configuration.addAction(action);
        if (!groups.isEmpty()) {
            configuration.addActionToGroups(groups, action);
        }
    }

    /**
     * Maps the lower case XML tokens of the available actions to their class names.
     */
    private Map<String, String> getXMLTokenMap() {
        if (xmlTokenMap == null) {
            if (factory == null) {
                factory = new StandardizerActionFactory();
            }
            xmlTokenMap = new HashMap<String, String>();
            for (StandardizerAction action : factory.getAvailableStandardizerActions()) {
                for (String token : action.getDescriptor().getXMLTokens()) {
                    if (token != null && !token.isEmpty()) {
                        xmlTokenMap.put(token.toLowerCase(), action.getClass().getName());
                    }
                }
            }
        }
        return xmlTokenMap;
    }
}
