package beldetia.standardizer.configuration.writer;

import beldetia.marvin.io.MPropHandler;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.StandardizerLogger;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.advancedactions.Clean2DAction;
import beldetia.standardizer.advancedactions.CreateGroupAction;
import beldetia.standardizer.advancedactions.GroupDefinition;
import beldetia.standardizer.advancedactions.RemoveSolventsAction;
import beldetia.standardizer.advancedactions.StripSaltsAction;
import beldetia.standardizer.configuration.ConfigurationIOUtility;
import beldetia.standardizer.configuration.ConfigurationIOUtility.MoleculeStringRepresentation;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Transforms a {@link StandardizerConfiguration} into a XML file.
 */
public class StandardizerXMLWriter implements StandardizerConfigurationWriter {

    private final static Logger logger = StandardizerLogger.getLogger();

    /**
     * Default format for salts, solvents and molecule valued fields without their own format.
     * Unlike in the action string writer, setFormat does affect salts and solvents here.
     */
    private String format = "cxsmarts";

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeConfiguration(StandardizerConfiguration configuration, OutputStream output) {
        try {
            DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
            Document doc = docBuilder.newDocument(); // new document

            // adding root to the document
            Element configurationElement = doc.createElement("StandardizerConfiguration");
            // This version attribute is written as a fixed value on every document.
            configurationElement.setAttribute("Version", "0.1");

            Element actionsElement = doc.createElement("Actions");
            configurationElement.appendChild(actionsElement);
            doc.appendChild(configurationElement);

            // adding actions to the XML document
            for (StandardizerAction action : configuration.getActions()) {

                // Unrecognised actions are written back under their own name and parameters, so a
                // load and save keeps them.
                if (action instanceof InvalidStandardizerAction) { // non recognized action
                    addInvalidAction((InvalidStandardizerAction) action, doc, actionsElement);
                } else {
                    // normal actions
                    Element actionElement = doc.createElement(action.getDescriptor().getXMLTokens()[0]);
                    // When an action has no ID, its descriptor name is written in its place. The
                    // XML therefore always has an ID attribute.
                    actionElement.setAttribute("ID", action.getID() == null ? action.getDescriptor().getName() : action.getID());

                    // adding persistent fields of standardizer action
                    addPersistentValueToElement(action, actionElement);

                    // adding persistent fields of standardizer action descriptor
                    addPersistentValueToElement(action.getDescriptor(), actionElement);

                    // The Groups attribute is set after the persistent fields, so a persistent
                    // field with that alias would be overwritten.
                    String groups = configuration.getGroupsOf(action);
                    if (groups != null) {
                        actionElement.setAttribute("Groups", configuration.getGroupsOf(action));
                    }

                    // The element is attached before its children are added. DOM shares the node,
                    // so children added later still appear in the output.
                    actionsElement.appendChild(actionElement);

                    // adding list of salts
                    if (action instanceof StripSaltsAction) {
                        addSalts(doc, (StripSaltsAction) action, actionElement);
                    }

                    // adding list of solvents
                    if (action instanceof RemoveSolventsAction) {
                        addSolvents(doc, (RemoveSolventsAction) action, actionElement);
                    }

                    // adding group definition list of create group action
                    if (action instanceof CreateGroupAction) {
                        addGroupDefinitions(doc, (CreateGroupAction) action, actionElement);
                    }

                    // adding templates for clean 2D based on templates
                    if (action instanceof Clean2DAction) {
                        addTemplates(doc, (Clean2DAction) action, actionElement);
                    }
                }

            }

            // transform the DOM object to XML stream
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The Apache property keys set the indent width for whichever transformer
            // implementation is in use. An implementation that doesn't recognise a key may reject
            // it.
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");
            // A transform failure, such as a failed write, is logged and reported to the caller,
            // as is the IllegalArgumentException from persistent fields.
            transformer.transform(new DOMSource(doc), new StreamResult(output));
        } catch (TransformerException e) {
            logger.log(Level.SEVERE, "Standardizer configuration could not be exported!", e);
            throw new IllegalStateException("Standardizer configuration could not be exported!", e);
        } catch (ParserConfigurationException e) {
            logger.log(Level.SEVERE, "Standardizer configuration could not be exported!", e);
        }

    }

    /**
     * Adds an invalid action element to the XML document.
     * 
     * @param action
     *            the action to be saved
     * @param document
     *            the XML document containing the element
     * @param parentElement
     *            the element to which the child will be appended
     */
    private void addInvalidAction(InvalidStandardizerAction action, Document document, Element parentElement) {
        // An invalid action with no name is silently dropped, because an element needs a name.
        if (action.getActionName() == null) {
            return;
        }

        Element actionElement = document.createElement(action.getActionName());
        if (action.getParameters() != null) {
            for (String key : action.getParameters().keySet()) {
                // Parameters are copied as attributes in map iteration order.
                actionElement.setAttribute(key, action.getParameters().get(key));
            }
        }

        parentElement.appendChild(actionElement);

    }

    /**
     * Adds listed templates to a template based clean2D action element.
     * 
     * @param document
     *            XML document containing the action
     * @param action
     *            template based clean 2D action containing the templates to be saved
     * @param actionElement
     *            XML element representing the clean 2D action
     */
    private void addTemplates(Document document, Clean2DAction action, Element actionElement) {
        // Unlike the action string writer, this checks for a null template array and writes each
        // template as its own element.
        if (action.getType() == Clean2DAction.Type.TEMPLATEBASED && action.getTemplates() != null) {
            for (Molecule template : action.getTemplates()) {
                Element templateElement = document.createElement("Template");
                try {
                    // Templates always use this fixed compressed format, whatever the format field
                    // holds.
                    MoleculeStringRepresentation representation = ConfigurationIOUtility.encode(template, "base64:gzip:mrv");
                    templateElement.setAttribute("format", representation.getFormat());

                    CDATASection cdata = document.createCDATASection(representation.getMolecule());
                    templateElement.appendChild(cdata);
                } catch (DOMException | IOException e) {
                    // On failure the template element is still appended, but possibly empty or
                    // without a format. Failures go to stderr and not to the logger.
                    e.printStackTrace();
                }
                actionElement.appendChild(templateElement);
            }
        }
    }

    /**
     * Adds group definitions to a group creation action element.
     * 
     * @param document
     *            XML document containing the action
     * @param action
     *            group creation action containing the group definitions to be saved
     * @param actionElement
     *            XML element representing the group creation action
     */
    private void addGroupDefinitions(Document document, CreateGroupAction action, Element actionElement) {
        for (GroupDefinition definition : action.getGroupList()) {
            Element groupDefinition = document.createElement("GroupDefinition");
            try {
                // Group definitions use the "abbrevgroup" format here, not the compressed MRV
                // format the action string writer uses.
                MoleculeStringRepresentation representation = ConfigurationIOUtility.encode(definition.getOriginal(), "abbrevgroup");
                groupDefinition.setAttribute("abbr", definition.getAbbreviation());
                groupDefinition.setAttribute("format", representation.getFormat());

                CDATASection cdata = document.createCDATASection(representation.getMolecule());
                groupDefinition.appendChild(cdata);

            } catch (DOMException | IOException e) {
                // A failed definition still leaves a GroupDefinition element behind, possibly
                // without attributes.
                e.printStackTrace();
            }
            actionElement.appendChild(groupDefinition);
        }
    }

    /**
     * Adds listed salts to a strip salt action element.
     * 
     * @param document
     *            XML document containing the action
     * @param action
     *            strip salts action containing the salts to be saved
     * @param actionElement
     *            XML element representing the strip salts action
     */
    private void addSalts(Document document, StripSaltsAction action, Element actionElement) {
        for (Molecule salt : action.getSaltList()) {
            Element saltDefinition = document.createElement("SaltDefinition");
            try {
                // Each salt element carries its own format attribute, so formats could differ
                // between entries.
                MoleculeStringRepresentation representation = ConfigurationIOUtility.encode(salt, format);
                saltDefinition.setAttribute("ID", MPropHandler.getPropertyString(salt, "ID"));
                saltDefinition.setAttribute("format", representation.getFormat());

                CDATASection cdata = document.createCDATASection(representation.getMolecule());
                saltDefinition.appendChild(cdata);

            } catch (DOMException | IOException e) {
                // A failed salt still leaves an empty SaltDefinition element in place.
                e.printStackTrace();
            }
            actionElement.appendChild(saltDefinition);
        }
    }

    /**
     * Adds listed solvents to a remove solvents action element.
     * 
     * @param document
     *            XML document containing the action
     * @param action
     *            remove solvents action containing the solvents to be saved
     * @param actionElement
     *            XML element representing the remove solvents action
     */
    private void addSolvents(Document document, RemoveSolventsAction action, Element actionElement) {
        for (Molecule solvent : action.getSolventList()) {
            Element solventDefinition = document.createElement("SolventDefinition");
            try {
                MoleculeStringRepresentation representation = ConfigurationIOUtility.encode(solvent, format);
                solventDefinition.setAttribute("ID", MPropHandler.getPropertyString(solvent, "ID"));
                solventDefinition.setAttribute("format", representation.getFormat());

                CDATASection cdata = document.createCDATASection(representation.getMolecule());
                solventDefinition.appendChild(cdata);

            } catch (DOMException | IOException e) {
                // A failed solvent still leaves an empty SolventDefinition element in place.
                e.printStackTrace();
            }
            actionElement.appendChild(solventDefinition);
        }
    }

    /**
     * Appends the persistent fields of the instance to the XML element as attribute values.
     * 
     * @param instance
     *            the instance to be saved
     * @param element
     *            the element to be extended with the field values
     */
    private void addPersistentValueToElement(Object instance, Element element) {
        // Only fields declared on the runtime class are saved. Inherited persistent fields are
        // skipped.
        for (Field field : instance.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(Persistent.class)) {
                Persistent persistent = field.getAnnotation(Persistent.class);
                try {
                    String functionSuffix = field.getName().substring(0, 1).toUpperCase() + field.getName().substring(1);
                    Method method = null;
                    try {
                        // Only public getters are found. The "is" prefix is the fallback for
                        // boolean-style accessors.
                        method = field.getDeclaringClass().getMethod("get" + functionSuffix, (Class<?>[]) null);
                    } catch (NoSuchMethodException ex) {
                        method = field.getDeclaringClass().getMethod("is" + functionSuffix, (Class<?>[]) null);
                    }
                    Object result = method.invoke(instance, (Object[]) null);

                    if (result != null) {
                        if (result instanceof Molecule) {
                            // molecules are stored in the format based on the configuration or in the format defined by the field
                            String currentFormat = (persistent.format() != null && !persistent.format().isEmpty()) ? persistent.format()
                                    : format;
                            MoleculeStringRepresentation representation = ConfigurationIOUtility.encode((Molecule) result, currentFormat);
                            // All molecule fields share the single "format" attribute, so with
                            // several such fields the last one written wins.
                            element.setAttribute("format", representation.getFormat());
                            element.setAttribute(("".equals(persistent.alias())) ? field.getName() : persistent.alias(),
                                    representation.getMolecule());
                        } else if (result instanceof MolAtom) {
                            // molecules are stored in the format based on the configuration or in the format defined by the field
                            String currentFormat = (persistent.format() != null && !persistent.format().isEmpty()) ? persistent.format()
                                    : format;
                            Molecule molecule = new Molecule();
                            molecule.add((MolAtom) result);
                            MoleculeStringRepresentation representation = ConfigurationIOUtility.encode(molecule, currentFormat);
                            element.setAttribute("format", representation.getFormat());
                            element.setAttribute(("".equals(persistent.alias())) ? field.getName() : persistent.alias(),
                                    representation.getMolecule());
                        } else {
                            // Attribute values are stored through their string conversion. DOM
                            // escapes special characters when the document is serialised.
                            element.setAttribute(("".equals(persistent.alias())) ? field.getName() : persistent.alias(), result.toString());
                        }
                    }
                } catch (Exception e) {
                    throw new IllegalArgumentException("The persistent field '" + field.getName() + "' of '"
                            + field.getDeclaringClass().getName() + "' can not be saved.", e);
                }
            }
        }
    }

    /**
     * Returns the default format of molecule valued persistent fields, salts and solvents.
     * 
     * @return Returns the format.
     */
    public String getFormat() {
        return format;
    }

    /**
     * Sets the default format of molecule valued persistent fields, salts and solvents.
     * 
     * @param format
     *            The format to set.
     */
    public void setFormat(String format) {
        this.format = format;
    }


}
