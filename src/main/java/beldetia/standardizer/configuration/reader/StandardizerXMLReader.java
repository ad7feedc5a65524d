/*
 * SAX-parses an XML stream into a StandardizerConfiguration that StandardizerSAXHandler fills as
 * elements arrive. getConfiguration parses only while the shared configuration is empty, so the
 * stream is read on the first call and later calls return the same object. A parse, setup or input
 * failure clears the partial result, logs it and is rethrown as IllegalArgumentException.
 * isValidXMLConfiguration checks a stream against the same bundled schema without building
 * anything.
 */
package beldetia.standardizer.configuration.reader;

import beldetia.standardizer.StandardizerActionFactory;
import beldetia.standardizer.StandardizerLogger;
import beldetia.standardizer.configuration.StandardizerConfiguration;

import com.beldetia.common.annotations.PublicApi;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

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
 * Creates a StandardizerConfiguration from an XML input stream.
 *
 */
@PublicApi
public class StandardizerXMLReader implements StandardizerConfigurationReader {

    private static final String ERROR_PREFIX =
            "The provided XML configuration is not valid! Cause:\n";
    private final InputStream inputStream;
    /**
     * Shared with the handler: the handler writes into it and getConfiguration returns it.
     */
    private final StandardizerConfiguration configuration = new StandardizerConfiguration();
    private final StandardizerSAXHandler handler;
    private static final String SCHEMA_PATH =
            "/beldetia/standardizer/resource/standardizerConfiguration.xsd";
    private static final Logger logger = StandardizerLogger.getLogger();


    public StandardizerXMLReader(final InputStream inputStream) {
        this.inputStream = inputStream;
        // Handing the handler this same object is what lets the parse fill the returned
        // configuration.
        this.handler = new StandardizerSAXHandler(configuration);
    }

    public StandardizerXMLReader(final InputStream inputStream, final StandardizerActionFactory factory) {
        this.inputStream = inputStream;
        this.handler = new StandardizerSAXHandler(configuration, factory);
    }

    @Override
    public StandardizerConfiguration getConfiguration() throws IllegalArgumentException {
        // Emptiness is the sign that no parse has happened yet.
        if (configuration.isEmpty()) {
            try {
                final SAXParserFactory factory = SAXParserFactory.newInstance();
                final String FEATURE = "http://xml.org/sax/features/external-general-entities";

                // Stops the parser from resolving external general entities.
                factory.setFeature(FEATURE, false);
                factory.setValidating(true);
                try {
                    // If the factory cannot take a schema, parsing goes on without it and only a
                    // warning is logged.
                    factory.setSchema(getSchema());
                } catch (UnsupportedOperationException e) {
                    logger.log(Level.WARNING, "Set schema can not be called: ", e);
                }
                final SAXParser parser = factory.newSAXParser();

                parser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "false");
                // The handler adds actions to configuration as the document is read.
                parser.parse(inputStream, handler);

            } catch (SAXException e) {
                // Clearing drops actions added before the failure, so a later call sees an empty
                // configuration and parses again.
                configuration.clear();
                logger.log(Level.SEVERE, "Standardizer XML parse SAX error: ", e);
                throw new IllegalArgumentException(ERROR_PREFIX + e.getMessage());
            } catch (ParserConfigurationException e) {
                configuration.clear();
                logger.log(Level.SEVERE, "Standardizer XML parser configuration error: ", e);
                throw new IllegalArgumentException(ERROR_PREFIX + e.getMessage());
            } catch (IOException e) {
                configuration.clear();
                logger.log(Level.SEVERE, "Standardizer XML parser input error: ", e);
                throw new IllegalArgumentException(ERROR_PREFIX + e.getMessage());
            }
        }
        return configuration;
    }

    @Override
    public void setPath(String path) {
        handler.setPath(path);
    }

    /**
     *
     * @param inputStream the input stream
     * @return true if the stream holds a valid standardizer configuration
     */
    public static boolean isValidXMLConfiguration(final InputStream inputStream) {
        try {
            final Schema schema = getSchema();

            final Validator validator = schema.newValidator();
            // Invalid content surfaces as SAXException and read errors as IOException; both give
            // false. The stream is consumed either way.
            validator.validate(new StreamSource(inputStream));
            return true;
        } catch (SAXException | IOException e) {
            return false;
        }
    }

    private static Schema getSchema() throws SAXException {
        final SchemaFactory schemaFactory =
                SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

        // The leading "/" makes the path absolute on the classpath, resolved through the
        // StandardizerConfiguration class.
        return schemaFactory.newSchema(StandardizerConfiguration.class.getResource(SCHEMA_PATH));
    }
}
