/*
 * Base node of the CDX object tree. Each object records its tag, its parent, its reference id and
 * the properties read for it, and it adds itself to its parent's children when constructed.
 * prepare and applyTo are no-op hooks that subclasses override to build the chemical model.
 */
package com.beldetia.noam.importers.cambridgesoft.cdx.internal.objects;

import com.beldetia.noam.importers.cambridgesoft.cdx.internal.properties.CdxProperty;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;

import java.util.ArrayList;
import java.util.List;

public class CdxObject {

    private final Character tagId;
    private final CdxObject parent;
    protected final Integer refId;
    private final List<CdxObject> children;
    private final List<CdxProperty> properties;

    CdxObject(Character tagId, CdxObject parent, Integer refId) {
        this.tagId = tagId;
        this.parent = parent;
        this.refId = refId;
        this.children = new ArrayList<>();
        this.properties = new ArrayList<>();
        // Runs during construction, so the parent must be non-null; CdxRoot overrides this method
        // to skip the registration.
        iAmAChildOfMyParent();
    }

    protected void iAmAChildOfMyParent() {
        parent.children.add(this);
    }

    public CdxObject getParent() {
        return parent;
    }

    public Character getTagId() {
        return tagId;
    }

    public void prepare(final ChemicalDocument document, final ComponentFactory componentFactory) {
        /* no-op */
    }

    public void applyTo(final ChemicalDocument document, final ComponentFactory componentFactory) {
        /* no-op */
    }

    public List<CdxProperty> getProperties() {
        return properties;
    }
}
