/*
 * Parses a factory configuration XML with SAX into caller-supplied lists of checker and fixer
 * descriptors and a Properties object, and returns the bundle path found in it. The bundled schema
 * is used for validation when the resource exists. read wraps readInternal, turning parse failures
 * into a logged null result and closing the stream in every case. The private handler maps each
 * checker or fixer element to a descriptor, and loads the bundle element's properties file into
 * the shared Properties.
 */
package beldetia.structurechecker.factory;

import beldetia.structurechecker.StructureCheckerLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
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
 * XML configuration {@link Reader} implementation.
 *
 */
public class XMLReader implements Reader {

    /**
     * Path of structure checker factory XML schema file.
     */
    public static final String DEFAULT_CONFIGURATION_SCHEMA = "/beldetia/structurechecker/factory/resource/configuration.xsd";

    /**
     * On any SAX, parser-configuration or I/O failure both descriptor lists are emptied, so the
     * caller sees no descriptors from a partly parsed document, and null is returned. The stream
     * is closed in finally whatever the outcome, so callers must not read it afterwards.
     */
    @Override
    public String read(final InputStream inputStream,
                       final List<CheckerFixerFactory.CheckerClassDescriptor> checkerDescriptors,
                       final List<CheckerFixerFactory.FixerClassDescriptor> fixerDescriptors,
                       final Properties properties) {
        try {
            return readInternal(inputStream, checkerDescriptors, fixerDescriptors, properties);
        } catch (SAXException e) {
            checkerDescriptors.clear();
            fixerDescriptors.clear();
            StructureCheckerLogger.getLogger().log(Level.SEVERE, "Factory configuration XML is not valid!", e);
            return null;
        } catch (ParserConfigurationException e) {
            checkerDescriptors.clear();
            fixerDescriptors.clear();
            StructureCheckerLogger.getLogger().log(Level.SEVERE, "Factory configuration XML parcer configuration is not valid!", e);
            return null;
        } catch (final IOException e) {
            checkerDescriptors.clear();
            fixerDescriptors.clear();
            StructureCheckerLogger.getLogger().log(Level.SEVERE, "Factory configuration XML can not be read!", e);
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    //nothing to do
                }
            }
        }
    }

    /**
     * External general entities are switched off before any parser is created. If the schema
     * resource is absent, parsing runs unvalidated; if the factory rejects setSchema, a warning is
     * logged and parsing also goes on unvalidated. A null stream returns null without parsing.
     * Otherwise the result is the base attribute of the last bundle element seen, or null if there
     * was none.
     */
    String readInternal(final InputStream inputStream,
                        final List<CheckerFixerFactory.CheckerClassDescriptor> checkerDescriptors,
                        final List<CheckerFixerFactory.FixerClassDescriptor> fixerDescriptors,
                        final Properties properties) throws SAXException, ParserConfigurationException, IOException {
        final SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        final URL schemaURL = XMLReader.class.getResource(DEFAULT_CONFIGURATION_SCHEMA);
        if (schemaURL != null) {
            final Schema schema = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema").newSchema(schemaURL);
            try {
                factory.setSchema(schema);
            } catch (UnsupportedOperationException e) {
                StructureCheckerLogger.getLogger().log(Level.WARNING, "Factory configuration XML schema is not supported!", e);
            }
        }
        final SAXParser parser = factory.newSAXParser();
        parser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "false");
        if (inputStream != null) {
            final XMLReader.XMLHandler handler = new XMLReader.XMLHandler(checkerDescriptors, fixerDescriptors, properties);
            parser.parse(inputStream, handler);
            return handler.getBundlePath();
        }
        return null;
    }

    /**
     * Dispatches on the qualified element name and ignores every element other than bundle,
     * checker and fixer. Descriptors are appended to the caller's lists in document order.
     */
    private static class XMLHandler extends DefaultHandler {

        private final List<CheckerFixerFactory.CheckerClassDescriptor> checkers;
        private final List<CheckerFixerFactory.FixerClassDescriptor> fixers;
        private final Properties properties;
        private String bundlePath;

        XMLHandler(final List<CheckerFixerFactory.CheckerClassDescriptor> checkers,
                   final List<CheckerFixerFactory.FixerClassDescriptor> fixers,
                   final Properties properties) {
            this.checkers = checkers;
            this.fixers = fixers;
            this.properties = properties;
        }

        public String getBundlePath() {
            return bundlePath;
        }

        /**
         * For bundle, base is first looked up as a classpath resource through this class, so a
         * leading "/" makes it absolute and anything else is relative to this package. Failing
         * that, it is resolved through ConfigurationUtils.getBundleURI as a URL, file or dotfile.
         * The loaded keys are merged into the shared properties, and a later bundle overwrites
         * equal keys. An IOException is logged and parsing continues.
         */
        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {
            if ("bundle".equals(qName)) {
                if (properties != null) {
                    InputStream inStream = null;
                    try {
                        bundlePath = attributes.getValue("base");
                        if (bundlePath != null && !bundlePath.isEmpty()) {
                            inStream = this.getClass().getResourceAsStream(bundlePath);
                            if (inStream == null) {
                                final URI bundleURI = ConfigurationUtils.getBundleURI(bundlePath);
                                if (bundleURI != null) {
                                    inStream = bundleURI.toURL().openStream();
                                }
                            }
                            final Properties props = new Properties();
                            props.load(inStream);
                            properties.putAll(props);
                        }
                    } catch (final IOException e) {
                        StructureCheckerLogger.getLogger().log(Level.WARNING, "Failed to load bundle properties of checkers and fixers!", e);
                    } finally {
                        if (inStream != null) {
                            try {
                                inStream.close();
                            } catch (final IOException e) {
                                inStream = null;
                            }
                        }
                    }
                }
            } else if ("checker".equals(qName)) {
                // A missing attribute leaves its field null; for example, a checker without
                // editor-class gets a null editor class name, which createChecker skips when
                // copying it onto the checker.
                final CheckerFixerFactory.CheckerClassDescriptor descriptor =
                                          new CheckerFixerFactory.CheckerClassDescriptor(attributes.getValue("id"),
                                          attributes.getValue("class"), attributes.getValue("jar"), attributes.getValue("editor-class"));
                checkers.add(descriptor);
            } else if ("fixer".equals(qName)) {
                final CheckerFixerFactory.FixerClassDescriptor descriptor = new CheckerFixerFactory.FixerClassDescriptor(attributes.getValue("id"), attributes.getValue("class"), attributes.getValue("jar"));
                fixers.add(descriptor);
            }
        }
    }
}
