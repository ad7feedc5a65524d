/*
 * Builds structure checkers from the SAX events of a checker configuration XML. Each element other
 * than "checkers" becomes one checker. Its attributes are split into descriptor settings, matched
 * against @Persistent fields of StructureCheckerDescriptor, and factory parameters, which go to
 * createChecker under the element name. The descriptor settings are then applied through setters
 * found by reflection. Results are added in document order to a list owned by the caller, which
 * startDocument empties first.
 */
package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.FixMode;
import beldetia.checkers.InvalidChecker;
import beldetia.checkers.Persistent;
import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerDescriptor;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLBasedConfigurationReaderSAXHandler extends DefaultHandler {

    /**
     * Supplied by the caller and filled in place; XMLBasedConfigurationReader passes its own list
     * and returns it after parsing.
     */
    private final List<StructureChecker> checkerList;
    private final CheckerFixerFactory checkerFixerFactory;

    /**
     * @param checkerList the list of checker objects to populate
     */
    public XMLBasedConfigurationReaderSAXHandler(List<StructureChecker> checkerList) {
        this(checkerList, CheckerFixerFactory.getInstance());
    }

    /**
     * @param checkerList the list of checker objects to populate
     * @param checkerFixerFactory checker fixer factory to create checkers and fixers
     */
    public XMLBasedConfigurationReaderSAXHandler(List<StructureChecker> checkerList, CheckerFixerFactory checkerFixerFactory) {
        this.checkerList = checkerList;
        this.checkerFixerFactory = checkerFixerFactory;
    }

    @Override
    public void startDocument() throws SAXException {
        // Clears the list so that parsing again does not append to checkers left from an earlier
        // document.
        checkerList.clear();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Only the root name is skipped, ignoring case; every other element, at any depth, is
        // treated as a checker named by its qualified name.
        if("checkers".equalsIgnoreCase(qName)) {
            //Do nothing
        } else {
            Map<String, String> params = getParams(attributes);
            final Map<String, String> descriptorAttributes = new HashMap<>();
            for(Field field : StructureCheckerDescriptor.class.getDeclaredFields()) {
                if(field.isAnnotationPresent(Persistent.class)) {
                    Persistent persistent = field.getAnnotation(Persistent.class);
                    // An empty alias means the attribute has the same name as the field.
                    String attributeName = "".equals(persistent.alias()) ? field.getName() : persistent.alias();
                    // Removing the attribute keeps descriptor settings out of the factory
                    // parameters.
                    String attributeValue = params.remove(attributeName);
                    // Also accept the capitalized attribute names.
                    if(attributeValue == null && ("fixMode".equals(attributeName) || "fixerClassName".equals(attributeName))) {
                        attributeValue = params.remove(attributeName.substring(0,1).toUpperCase() + attributeName.substring(1));
                    }
                    if(attributeValue != null) {
                        descriptorAttributes.put(attributeName, attributeValue);
                    }
                }
            }
            // Receives only the attributes left over after the descriptor settings were taken out.
            StructureChecker checker = checkerFixerFactory.createChecker(qName, params);
            if(checker != null) {
                for(Field field : StructureCheckerDescriptor.class.getDeclaredFields()) {
                    if(field.isAnnotationPresent(Persistent.class)) {
                        Persistent persistent = field.getAnnotation(Persistent.class);
                        String attributeName = "".equals(persistent.alias()) ? field.getName() : persistent.alias();
                        if(descriptorAttributes.containsKey(attributeName)) {
                            // The setter name is built from the field name, not the alias, and any
                            // void one-argument method with that name matches.
                            String methodName = "set" + field.getName().substring(0,1).toUpperCase() + field.getName().substring(1);
                            for(Method method : StructureCheckerDescriptor.class.getDeclaredMethods()) {
                                if(methodName.equals(method.getName()) && method.getReturnType().equals(void.class) && method.getParameterTypes().length == 1) {
                                    Class<?> argumentClass = method.getParameterTypes()[0];
                                    try {
                                        if(String.class.equals(argumentClass)) {
                                            method.invoke(checker.getDescriptor(), descriptorAttributes.get(attributeName));
                                        } else if(FixMode.class.equals(argumentClass)) {
                                            // The enum value is upper-cased, so "fix" is accepted.
                                            // An unknown value replaces the checker with an
                                            // InvalidChecker.
                                            try {
                                                method.invoke(checker.getDescriptor(), FixMode.valueOf(descriptorAttributes.get(attributeName).toUpperCase(Locale.ROOT)));
                                            } catch (IllegalArgumentException e) {
                                                checker = new InvalidChecker("Invalid fix mode found: " + descriptorAttributes.get(attributeName));
                                            }
                                        } else {
                                            // A setter whose argument is neither String nor
                                            // FixMode replaces the checker.
                                            checker = new InvalidChecker("The class '" + argumentClass + "' can not be used as a persistent data type in StructureCheckerDescriptor.");
                                        }
                                    } catch (IllegalAccessException | InvocationTargetException ignored) {
                                        // no need to do anything
                                    }
                                }
                            }
                        }
                    }
                }
                checkerList.add(checker);
            } else {
                // A null from the factory still adds an entry, so each checker element yields
                // exactly one list item.
                checkerList.add(new InvalidChecker("Invalid checker identifier found: " + qName));
            }
        }
    }

    /**
     * Copies the attributes, keyed by qualified name, into a new mutable map that startElement
     * then trims by removing the descriptor settings.
     */
    private Map<String, String> getParams(Attributes attributes) {
        final Map<String, String> params = new HashMap<>();
        for(int i = 0; i < attributes.getLength(); i++) {
            params.put(attributes.getQName(i), attributes.getValue(i));
        }
        return params;
    }
}
