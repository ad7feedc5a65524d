package beldetia.marvin.io.formats.cdxml;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.marvin.io.MolImportModule;
import beldetia.marvin.io.formats.cdx.CDXConstants;
import beldetia.marvin.io.formats.cdx.CDXObject;
import beldetia.marvin.io.formats.cdx.CDXObjectReader;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Module for importing CDXML. The XML is parsed into the {@link CDXObject} tree that binary CDX
 * gives (elements become objects typed by their CDX tags, attributes become properties, the
 * text of a style element becomes its {@code "Text"} and is appended to the text object's), and
 * {@link CDXObjectReader} builds the structures from it. The whole input is one document.
 */
public class CdxmlImport extends MolImportModule implements CDXConstants {

    /** Object types by element name: the type constants of {@link CDXConstants}. */
    private static final Map<String, Integer> TYPES = new HashMap<>();

    static {
        for (Field f : CDXConstants.class.getFields()) {
            if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())) {
                try {
                    TYPES.put(f.getName().toLowerCase(), f.getInt(null));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        TYPES.put("s", style);
    }

    private MolInputStream mis;
    private boolean read;

    @Override
    public void initMolImport(MolInputStream is) {
        mis = is;
        read = false;
    }

    @Override
    public boolean isDocumentImporter() {
        return true;
    }

    @Override
    public boolean readMol(Molecule mol) throws IOException {
        CDXObject root = parse();
        if (root == null) {
            return false;
        }
        mol.clearForImport("cdxml");
        new CDXObjectReader(new CdxmlObjectReaderContext()).readMol(root, mol);
        return true;
    }

    @Override
    public MDocument readDocument(MDocument md) throws IOException {
        CDXObject root = parse();
        if (root == null) {
            return null;
        }
        new CDXObjectReader(new CdxmlObjectReaderContext()).readDocument(root, md);
        // a structure without R-groups is its root, a molecule or a reaction
        if (md.getMainMoleculeGraph() instanceof RgMolecule rg && rg.getRgroupCount() == 0 && rg.getRoot() != null) {
            if (rg.getName() != null && !rg.getName().isEmpty()) {
                rg.getRoot().setName(rg.getName());
            }
            md.setMainMoleculeGraph(rg.getRoot());
        }
        return md;
    }

    @Override
    public Molecule createMol() {
        return new RgMolecule();
    }

    /**
     * Parses the rest of the input; null when it was read before.
     *
     * @throws MolFormatException if it is not CDXML
     */
    private CDXObject parse() throws IOException {
        if (read) {
            return null;
        }
        read = true;
        Element e;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new DefaultHandler());
            e = b.parse(new ByteArrayInputStream(mis.readAllBytes())).getDocumentElement();
        } catch (ParserConfigurationException | SAXException ex) {
            throw new MolFormatException(ex.getMessage(), ex);
        }
        if (!e.getTagName().equals("CDXML")) {
            throw new MolFormatException("Not a CDXML document.");
        }
        return toObject(e, null);
    }

    /**
     * The object of an element and its subtree; null for elements of unknown name.
     */
    private static CDXObject toObject(Element e, CDXObject parent) {
        Integer type = TYPES.get(e.getTagName().toLowerCase());
        if (type == null) {
            return null;
        }
        CDXObject o = new CDXObject(type);
        o.setParent(parent);
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Node a = attrs.item(i);
            String v = a.getNodeValue();
            if (a.getNodeName().equals("id")) {
                o.ID(Integer.parseInt(v.trim()));
            } else {
                o.setProperty(a.getNodeName(), v.equals("yes") ? "true" : v.equals("no") ? "false" : v);
            }
        }
        CDXObject last = null;
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element ce) {
                CDXObject c = toObject(ce, o);
                if (c == null) {
                    continue;
                }
                if (last == null) {
                    o.setFirstChild(c);
                } else {
                    last.setNext(c);
                    c.setPrev(last);
                }
                last = c;
                if (type == t && c.Type() == style && c.hasProp(PROPERTY_TEXT)) {
                    o.appendProperty(PROPERTY_TEXT, (String) c.getProperty(PROPERTY_TEXT));
                }
                if (c.Type() == represent) {
                    o.setProperty("represent", c);
                }
            } else if (n.getNodeType() == Node.TEXT_NODE && type == style) {
                o.appendProperty(PROPERTY_TEXT, n.getNodeValue());
            }
        }
        return o;
    }
}
