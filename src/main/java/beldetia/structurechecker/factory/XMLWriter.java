package beldetia.structurechecker.factory;

import beldetia.structurechecker.StructureCheckerLogger;

import java.io.OutputStream;
import java.util.List;
import java.util.logging.Level;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * XML configuration {@link Writer} implementation; writes the elements {@link XMLReader} reads.
 */
public class XMLWriter implements Writer {

    @Override
    public void write(final List<CheckerFixerFactory.CheckerClassDescriptor> checkerDescriptors,
                      final List<CheckerFixerFactory.FixerClassDescriptor> fixerDescriptors,
                      final String bundlePath,
                      final OutputStream outputStream) {
        try {
            final XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(outputStream, "UTF-8");
            writer.writeStartDocument("UTF-8", "1.0");
            writer.writeStartElement("configuration");
            if (bundlePath != null) {
                writer.writeEmptyElement("bundle");
                writer.writeAttribute("base", bundlePath);
            }
            writer.writeStartElement("checkers");
            for (final CheckerFixerFactory.CheckerClassDescriptor descriptor : checkerDescriptors) {
                writer.writeEmptyElement("checker");
                writeClassAttributes(writer, descriptor);
                if (descriptor.getEditorClassName() != null) {
                    writer.writeAttribute("editor-class", descriptor.getEditorClassName());
                }
            }
            writer.writeEndElement();
            writer.writeStartElement("fixers");
            for (final CheckerFixerFactory.FixerClassDescriptor descriptor : fixerDescriptors) {
                writer.writeEmptyElement("fixer");
                writeClassAttributes(writer, descriptor);
            }
            writer.writeEndElement();
            writer.writeEndElement();
            writer.writeEndDocument();
            writer.flush();
        } catch (final XMLStreamException e) {
            StructureCheckerLogger.getLogger().log(Level.SEVERE, "Factory configuration XML can not be written!", e);
        }
    }

    private static void writeClassAttributes(final XMLStreamWriter writer,
                                             final CheckerFixerFactory.ClassDescriptor descriptor) throws XMLStreamException {
        writer.writeAttribute("id", descriptor.getID());
        writer.writeAttribute("class", descriptor.getClassName());
        if (descriptor.getJar() != null) {
            writer.writeAttribute("jar", descriptor.getJar());
        }
    }
}
