/*
 * Parses a standardizer configuration XML from a stream with SAX. It collects one
 * StandardizerClassDescriptor per standardizer-action element into the caller's list and merges
 * the properties files named by bundle elements into the caller's Properties. read wraps
 * readInternal, turning parse, parser-setup and I/O failures into a logged severe message and an
 * emptied descriptor list, and closes the stream in a finally block. readInternal builds the
 * parser, attaches the bundled XSD for validation when that resource is found, and passes events
 * to the nested handler, which appends descriptors in document order.
 */
package beldetia.standardizer.factory;

import beldetia.common.util.DotfileUtil;
import beldetia.standardizer.StandardizerActionFactory.StandardizerClassDescriptor;
import beldetia.standardizer.StandardizerLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a standardizer config XML.
 * 
 */
public class XMLReader implements Reader {

    /**
     * Allowed standardizer factory configuration XML file resource
     */
    public static final String DEFAULT_CONFIGURATION_SCHEMA = 
                        "/beldetia/standardizer/resource/availableStandardizerConfiguration.xsd";
    
    @Override
    public void read(final InputStream inputStream,
                     final List<StandardizerClassDescriptor> standardizerDescriptors,
                     final Properties properties) {
        try {
            readInternal(inputStream, standardizerDescriptors, properties);
        } catch (final SAXException e) {
            // Clearing drops descriptors the handler already appended before the failure, so a
            // failed parse leaves no partial list behind.
            standardizerDescriptors.clear();
            StandardizerLogger.getLogger().log(Level.SEVERE,
                "Factory configuration XML is not valid!", e);
        } catch (final ParserConfigurationException e) {
            standardizerDescriptors.clear();
            StandardizerLogger.getLogger().log(
                Level.SEVERE,
                "Factory configuration XML parcer configuration is not valid!",
                e);
        } catch (final IOException e) {
            standardizerDescriptors.clear();
            StandardizerLogger.getLogger().log(Level.SEVERE,
                "Factory configuration XML can not be read!", e);
        } finally {
            if (inputStream != null) {
                try {
                    // A close failure is ignored so it cannot replace an exception already being
                    // handled.
                    inputStream.close();
                } catch (final IOException e) {
                    // Close quietly
                }
            }
        }
    }

    /**
     * Reads a standardizer config XML. Has higher Exception granularity than
     * {@link #read(InputStream, List, Properties)}.
     * 
     * @param standardizerDescriptors
     *            found descriptors
     * @param inputStream
     *            input stream of the config XML file
     * @throws SAXException
     *             XML invalid
     * @throws ParserConfigurationException
     *             parser configuration invalid
     * @throws IOException
     *             XML can not be read from the inputfile
     */
    void readInternal(final InputStream inputStream,
                      final List<StandardizerClassDescriptor> standardizerDescriptors,
                      final Properties properties) throws SAXException, ParserConfigurationException,
                                                                    IOException {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        // Turning off external general entities stops the parser from pulling in content the
        // document references from outside.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        final URL schemaURL = XMLReader.class.getResource(DEFAULT_CONFIGURATION_SCHEMA);
        // If the schema resource is not on the class path, the XML is parsed without validation.
        if (schemaURL != null) {
            final Schema schema = SchemaFactory.newInstance(
                XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaURL);
            try {
                // Some parser factories reject setSchema with UnsupportedOperationException;
                // parsing then goes on without validation, after a warning.
                factory.setSchema(schema);
            } catch (final UnsupportedOperationException e) {
                StandardizerLogger.getLogger().log(Level.WARNING,
                    "Factory configuration XML schema is not supported!", e);
            }
        }
        final SAXParser parser = factory.newSAXParser();
        parser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "false");

        // A null stream yields no descriptors and no error.
        if (inputStream != null) {
            parser.parse(inputStream, new XMLHandler(standardizerDescriptors, properties));
        }
    }

    /**
     * Receives SAX start-element events and writes into the list and Properties passed in by
     * readInternal; every element other than bundle and standardizer-action, including the root,
     * is ignored.
     */
    private static class XMLHandler extends DefaultHandler {
        private final List<StandardizerClassDescriptor> actionDescriptors;
        private final Properties properties;

        // CHECKSTYLE IGNORE MissingJavadocMethod FOR 1 LINE
        XMLHandler(final List<StandardizerClassDescriptor> actionDescriptors, final Properties properties) {
            this.actionDescriptors = actionDescriptors;
            this.properties = properties;
        }

        @Override
        public void startElement(final String uri, final String localName, final String qName,
                final Attributes attributes) throws SAXException {
            InputStream inStream = null;
            // Bundle elements are skipped when the caller passed no Properties object.
            if ("bundle".equals(qName) && properties != null) {
                try {
                    // The base attribute is looked up first as a class-path resource, and only
                    // then through DotfileUtil.open.
                    inStream = getClass().getResourceAsStream(attributes.getValue("base"));
                    if (inStream == null) {
                        inStream = DotfileUtil.open(attributes.getValue("base"));
                    }
                    final Properties props = new Properties();
                    props.load(inStream);
                    // putAll lets a later bundle overwrite keys loaded from an earlier one.
                    properties.putAll(props);
                } catch (final IOException e) {
                    // A failed bundle load is only a warning, so the remaining elements are still
                    // parsed.
                    StandardizerLogger.getLogger().log(
                        Level.WARNING,
                        "Failed to load bundle properties of standardizer actions!", e);
                } finally {
                    if (inStream != null) {
                        try {
                            inStream.close();
                        } catch (final IOException e) {
                            inStream = null;
                        }
                    }
                }
            } else if ("standardizer-action".equals(qName)) {
                // Attributes missing from the element reach the descriptor as null, for example an
                // action without a jar or an editor-class.
                final StandardizerClassDescriptor descriptor = new StandardizerClassDescriptor(
                    attributes.getValue("id"),
                    attributes.getValue("class"),
                    attributes.getValue("jar"),
                    attributes.getValue("editor-class"));
                actionDescriptors.add(descriptor);
            }
        }
    }

}
