package beldetia.standardizer.factory;

import beldetia.standardizer.StandardizerActionFactory.StandardizerClassDescriptor;
import beldetia.standardizer.StandardizerLogger;

import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a standardizer config XML: the elements {@link XMLReader} reads.
 */
public class XMLWriter implements Writer {

    @Override
    public void write(final List<StandardizerClassDescriptor> standardizerDescriptors,
                      final OutputStream outputStream) {
        try {
            final XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(outputStream, "UTF-8");
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement("standardizer-actions");
            for (final StandardizerClassDescriptor descriptor : standardizerDescriptors) {
                writer.writeEmptyElement("standardizer-action");
                writer.writeAttribute("id", descriptor.getID());
                writer.writeAttribute("class", descriptor.getClassName());
                if (descriptor.getJar() != null) {
                    writer.writeAttribute("jar", descriptor.getJar());
                }
                if (descriptor.getEditorClassName() != null) {
                    writer.writeAttribute("editor-class", descriptor.getEditorClassName());
                }
            }
            writer.writeEndElement();
            writer.writeEndDocument();
            writer.flush();
        } catch (final XMLStreamException e) {
            StandardizerLogger.getLogger().log(Level.SEVERE, "Factory configuration XML can not be written!", e);
        }
    }
}
