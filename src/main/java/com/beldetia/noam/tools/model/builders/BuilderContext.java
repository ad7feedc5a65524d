/*
 * Gives builders one shared access point to the document, the element storage, the model and
 * graphical factories, display settings, converters and customization. Builders use it both to
 * look up elements by reference id and to create and store new ones. An element one builder stores
 * reaches another builder only if both go through the same storage.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.io.DisplayDefaults;
import com.beldetia.noam.model.ChemicalDocument;
import com.beldetia.noam.model.ComponentFactory;
import com.beldetia.noam.model.GroupFactory;
import com.beldetia.noam.model.Referenceable;
import com.beldetia.noam.model.attacheddata.AttachedDataFactory;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.display.DisplayProperties;
import com.beldetia.noam.model.elements.ElementEnumValueProvider;
import com.beldetia.noam.model.graphical.GraphicalElementFactory;
import com.beldetia.noam.tools.homology.HomologyDialectSupport;
import com.beldetia.noam.tools.model.builders.storage.BuilderStorage;

import java.util.Optional;

public interface BuilderContext {

    ChemicalDocument getDocument();
    
    BuilderStorage getStorage();
    
    ElementEnumValueProvider getElementEnumValueProvider();
    
    HomologyDialectSupport getHomologyDialectSupport();
    
    AttachedDataFactory getAttachedDataFactory();

    ComponentFactory getComponentFactory();
    
    GraphicalElementFactory getGraphicalElementFactory();
    
    GroupFactory getGroupFactory();
    
    DisplayProperties getDisplayProperties();

    CustomDisplayProperties getCustomDisplayProperties();
    
    ConverterFactory getConverterFactory();
    
    CustomizationManager getCustomizationManager();

    <T extends Referenceable> T getElement(String referenceId, Class<T> type);

    <T extends Referenceable> Optional<T> getElementOptionally(String referenceId, Class<T> type);
    
    DisplayDefaults getDisplayDefaults(); 

}
