package beldetia.checkers.runner.configuration.reader;

import beldetia.checkers.StructureChecker;
import beldetia.checkers.StructureCheckerErrorType;
import beldetia.fixers.StructureFixer;
import beldetia.structurechecker.factory.CheckerFixerFactory;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Reads checkers from an XML stream validated against the bundled schema. The stream is read once,
 * so the list is built lazily on first call and cached.
 */
@PublicApi
public class XMLBasedConfigurationReader implements ConfigurationReader {

    public static final String DEFAULT_CONFIGURATION_SCHEMA = "/beldetia/checkers/runner/configuration/reader/resource/checkerconfiguration.xsd";

    private final InputStream inputStream;
    private final List<StructureChecker> checkerList;
    private final XMLBasedConfigurationReaderSAXHandler handler;

    /**
     * Creates a configuration reader which provides StructureChecker objects based on
     * the structure checker xml resource given as parameter.
     *
     * @param inputStream   an input stream which contains a structure checker xml
     */
    public XMLBasedConfigurationReader(InputStream inputStream) {
        this.inputStream = inputStream;
        this.checkerList = new ArrayList<>();
        this.handler = new XMLBasedConfigurationReaderSAXHandler(this.checkerList);
    }

    /**
     * Creates a configuration reader which provides StructureChecker objects based on
     * the structure checker xml resource and {@link CheckerFixerFactory} given as parameter.
     *
     * @param inputStream           an input stream which contains a structure checker xml
     * @param checkerFixerFactory   checkerFixerFactory instance
     */
    public XMLBasedConfigurationReader(InputStream inputStream, CheckerFixerFactory checkerFixerFactory) {
        this.inputStream = inputStream;
        this.checkerList = new ArrayList<>();
        this.handler = new XMLBasedConfigurationReaderSAXHandler(this.checkerList, checkerFixerFactory);
    }

    @Override
    public List<StructureChecker> getCheckerList() {
        // An empty list is retried on every call. After a successful parse, though, the stream has
        // been consumed, so a retry reads nothing new.
        if(this.checkerList.isEmpty()) {
            try {
                getCheckerListInternal();
            } catch (SAXException e) {
                // On any parse failure, partly built results are discarded and an empty list is
                // returned after logging.
                this.checkerList.clear();
                System.getLogger("StructureChecker").log(System.Logger.Level.ERROR, "Structure Checker XML configuration is not valid.", e);
            } catch (ParserConfigurationException e) {
                this.checkerList.clear();
                System.getLogger("StructureChecker").log(System.Logger.Level.ERROR, "Structure Checker XML configuration parser is not set correctly.", e);
            } catch (IOException e) {
                this.checkerList.clear();
                System.getLogger("StructureChecker").log(System.Logger.Level.ERROR, "Structure Checker XML configuration could not be read.", e);
            }
        }

        return this.checkerList;
    }

    void getCheckerListInternal() throws SAXException, ParserConfigurationException, IOException {

        // secure the factory against external entity expansion attacks
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Turns off external general entities so the parser does not resolve entity references to
        // outside resources.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setValidating(true);
        // getSchema throws SAXException if the schema resource is missing, before the URL null
        // check below is reached.
        factory.setSchema(getSchema());
        URL schemaURL = getClass().getResource(DEFAULT_CONFIGURATION_SCHEMA);
        if (schemaURL != null) {
            Schema schema = SchemaFactory.newInstance(
                    XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaURL);
            try {
                // Some factory implementations do not support schemas. The schema is then skipped
                // and the already set one is kept.
                factory.setSchema(schema);
            } catch (UnsupportedOperationException ignored) {

            }
        }
        
        // restrict access to external DTDs
        SAXParser parser = factory.newSAXParser();
        // Blocks loading DTDs from any external protocol.
        parser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "false");
        parser.parse(inputStream, handler);
    }

    @Override
    public Map<StructureCheckerErrorType, StructureFixer> getErrorTypeDefaultFixerMap() {
        // XML configurations define no default fixers, so a fresh empty map is returned on each
        // call.
        return new EnumMap<>(StructureCheckerErrorType.class);
    }

    /**
     * Returns whether the given xml input stream is syntactically valid based on the default checker configuration schema.
     *
     * @param inputStream   an input xml stream which contains a structure checker xml
     * @return true if the input stream is syntactically valid, false otherwise
     */
    public static boolean isValid(InputStream inputStream) {
        try {
            Schema schema = getSchema();
            Validator validator = schema.newValidator();
            validator.validate(new StreamSource(inputStream));
            return true;
        } catch (SAXException | IOException e) {
            return false;
        }
    }

    private static Schema getSchema() throws SAXException {
        SchemaFactory schemaFactory= SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
        return schemaFactory.newSchema(XMLBasedConfigurationReader.class.getResource(DEFAULT_CONFIGURATION_SCHEMA));
    }
}
