/*
 * Holds one named piece of data, its string value and the model elements it is attached to, plus
 * an optional unit and query operator that can be set after creation. Instances are built only
 * through the factory in this package, which supplies the target list; the constructor checks
 * name, value and target before storing them. Equality and hashing use the name and target only.
 */
package com.beldetia.noam.model.internal.attacheddata;

import com.beldetia.noam.model.ModelElement;
import com.beldetia.noam.model.attacheddata.AttachedData;
import com.beldetia.noam.model.attacheddata.DataQueryOperator;

import java.util.List;
import java.util.Optional;

/**
 * Default implementation of {@link AttachedData}.
 *
 */
class DefaultAttachedData implements AttachedData {

    private final String name;
    private final String value;
    /**
     * Stored as passed in; the factory hands in an unmodifiable copy, so the list returned by
     * getTarget cannot be used to change this object.
     */
    private final List<ModelElement> target;

    /**
     * Both start unset and are reported as an empty Optional until their setters are called.
     */
    private String unit;
    private DataQueryOperator operator;

    //package private constructor, can be created only by DefaultAttachedDataFactory
    DefaultAttachedData(final String name, final String value, final List<ModelElement> target) {
        // isBlank also rejects a name made only of whitespace, such as "  ".
        if (name == null || name.isBlank()) {
            throw new IllegalArgumentException("Valid name is required.");
        }
        // The value is only rejected when null; no other check is made on it.
        if (value == null) {
            throw new IllegalArgumentException("Null value is not allowed.");
        }
        if (target == null) {
            throw new IllegalArgumentException("Null target is not allowed.");
        }
        // A target list must hold at least one element, so an empty list fails even though it is
        // not null.
        if (target.isEmpty()) {
            throw new IllegalArgumentException("At least on target is required.");
        }
        this.name = name;
        this.value = value;
        this.target = target;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public List<ModelElement> getTarget() {
        return target;
    }

    @Override
    public Optional<String> getUnit() {
        return Optional.ofNullable(unit);
    }

    /**
     * Accepts null, which makes getUnit empty again.
     */
    @Override
    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public Optional<DataQueryOperator> getQueryOperator() {
        return Optional.ofNullable(operator);
    }

    @Override
    public void setQueryOperator(DataQueryOperator op) {
        // Unlike the unit, the operator cannot be cleared with null, so once set it stays present.
        if (op == null) {
            throw new IllegalArgumentException("Null operator is not allowed.");
        }
        this.operator = op;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DefaultAttachedData that = (DefaultAttachedData) o;

        // Value, unit and operator are ignored here, so two instances with the same name and
        // target but different values compare equal.
        if (!name.equals(that.name)) {
            return false;
        }
        return target.equals(that.target);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, using the usual multiplier of 31, so
        // equal objects get equal hashes.
        int result = name.hashCode();
        result = 31 * result + target.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "DefaultAttachedData{" +
               "name='" + name + '\'' +
               ", value='" + value + '\'' +
               ", target=" + target +
               ", unit='" + unit + '\'' +
               ", operator=" + operator +
               '}';
    }
}
