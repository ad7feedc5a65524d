/*
 * Narrows the generic Customizer contract to groups, giving group customizers one shared type.
 */
package com.beldetia.noam.tools.model.builders.customizers.group;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.tools.model.builders.customizers.Customizer;

public interface GroupCustomizer extends Customizer<Group> {
}
