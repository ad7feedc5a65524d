/*
 * Gives builder code the factories of a DocumentImporterContext. The component, graphical element
 * and attached data factories are read from the wrapped context on each call, the group factory is
 * always the default singleton, and display defaults come from a field that subclasses fill in.
 */
package com.beldetia.noam.importers;

import com.beldetia.noam.io.DisplayDefaults;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.GroupFactory;
import com.beldetia.noam.model.attacheddata.AttachedDataFactory;
import com.beldetia.noam.model.graphical.GraphicalElementFactory;
import com.beldetia.noam.model.internal.groups.DefaultGroupFactory;
import com.beldetia.noam.tools.model.builders.AbstractBuilderContext;

import java.util.Objects;

/**
 * Adapts {@link BuilderContext} to
 * {@link DocumentImporterContext}.
 */
public abstract class BuilderContextAdapter extends AbstractBuilderContext {
    /**
     * Required and fixed for the adapter's lifetime, because every factory getter except the group
     * factory reads it.
     */
    protected final DocumentImporterContext documentContext;
    /**
     * Stays null, and getDisplayDefaults returns null, until a subclass assigns it.
     */
    protected DisplayDefaults defaults;

    protected BuilderContextAdapter(ChemicalDocument document, DocumentImporterContext documentContext) {
        super(document);
        // Rejects null at construction so that the factory getters cannot fail later with a bare
        // NullPointerException.
        this.documentContext = Objects.requireNonNull(documentContext, "Document context cannot be null");
    }
    
    public AttachedDataFactory getAttachedDataFactory() {
        return documentContext.getDataFactory();
    }

    public ComponentFactory getComponentFactory() {
        return documentContext.getComponentFactory();
    }

    @Override
    public GraphicalElementFactory getGraphicalElementFactory() {
        return documentContext.getGraphicalFactory();
    }

    public GroupFactory getGroupFactory() {
        return DefaultGroupFactory.INSTANCE;
    }

    @Override
    public DisplayDefaults getDisplayDefaults() {
        return defaults;
    }

}
