package com.beldetia.noam.model.attacheddata;

import com.beldetia.noam.model.ModelElement;

import java.util.List;
import java.util.Optional;

/**
 * Collection of attached data in the model.
 */
public interface AttachedData {

    /**
     * The name identifying the attached data.
     *
     * @return key
     */
    String getName();

    /**
     * The stored value.
     *
     * @return stored value
     */
    String getValue();

    /**
     * The atoms in the molecule where the attached data refers to.
     * When several atoms are present in the list, the order is determined by the atom numbering in the molecule.
     *
     * @return the target atoms, or empty list if the target is a molecule
     */
    List<ModelElement> getTarget();

    /**
     * The unit of measure of the stored value.
     *
     * @return optional unit
     */
    Optional<String> getUnit();

    /**
     * Sets the unit of measure. Changing the unit does not affect the value itself.
     *
     * @param unit desired unit
     */
    void setUnit(String unit);

    /**
     * Notated comparison operation for storing query values.
     *
     * @return optional operator
     */
    Optional<DataQueryOperator> getQueryOperator();

    /**
     * Set the comparison operator.
     *
     * @param operator new operator
     */
    void setQueryOperator(DataQueryOperator operator);

}
