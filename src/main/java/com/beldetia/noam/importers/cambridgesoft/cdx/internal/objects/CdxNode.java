/*
 * Collects a CDX node's atomic number, node type and location from its properties, then turns the
 * node into an atom of the enclosing fragment's molecule when it is applied. The setters run while
 * the node's properties are read, and applyTo reads the gathered values once the node closes.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects;

import com.beldetia.noam.importers.cambridgesoft.cdx.internal.CdxPointFactory;
import com.beldetia.noam.importers.cambridgesoft.cdx.internal.properties.CdxNodeType;
import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.Molecule;
import com.beldetia.noam.model.elements.Element;
import com.beldetia.noam.model.elements.ElementEnum;
import com.beldetia.noam.model.elements.ElementEnumValueProvider;
import com.beldetia.noam.model.geom.Point;

public class CdxNode extends CdxObject {

    private final ElementEnumValueProvider elementEnumValueProvider;

    CdxNode(char tagId, CdxObject parent, int refId) {
        this(tagId, parent, refId, new ElementEnumValueProvider());
    }

    CdxNode(char tagId, CdxObject parent, int refId, final ElementEnumValueProvider elementEnumValueProvider) {
        super(tagId, parent, refId);
        this.elementEnumValueProvider = elementEnumValueProvider;
    }

    /**
     * Defaults used when the node has no atomic-number or node-type property: carbon and the
     * NodeType default.
     */
    private Element element = ElementEnum.CARBON;
    private CdxNodeType.NodeType nodeType = CdxNodeType.NodeType.getDefault();
    private Point location;

    @Override
    public void applyTo(ChemicalDocument document, ComponentFactory componentFactory) {
        // Precondition: the direct parent is a CdxFragment whose prepare has already created the
        // molecule; any other parent type fails this cast.
        final CdxFragment parent = (CdxFragment) getParent();
        final Molecule m = parent.molecule;
        // Only element nodes become atoms; other node types add nothing to the molecule.
        if (nodeType == CdxNodeType.NodeType.ELEMENT) {
            final Atom atom = componentFactory.createAtom(String.valueOf(refId), element);
            addAtomProperties(atom);
            m.addAtom(atom);
        }
        super.applyTo(document, componentFactory);
    }

    private void addAtomProperties(final Atom atom) {
        atom.setLocation(this.location);
    }

    public void setAtomicNumber(final int atomicNumber) {
        element = elementEnumValueProvider.getElementForAtomicNumber(atomicNumber);
    }

    public void setNodeType(final CdxNodeType.NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public void setLocation(final int x, final int y) {
        this.location = new CdxPointFactory().create(x, y);
    }
}
