/*
 * Picks a Group subclass from a pair of strings, a name and a value.
 */
package com.beldetia.noam.tools.model.builders.converters;

import com.beldetia.noam.model.Group;

public interface GroupTypeConverter {
  Class<? extends Group> convert(String name, String value);
}
