package com.beldetia.noam.model.attacheddata;

import com.beldetia.noam.model.ModelElement;

import java.util.List;

/**
 * Creator for attached data entries.
 */
public interface AttachedDataFactory {

    /**
     * Create a new attached datum.
     *
     * @param name key
     * @param value stored value
     * @param target the atoms the data is attached to
     * @return new attached data
     */
    AttachedData create(String name, String value, List<? extends ModelElement> target);

}
