/*
 * Group customizer that attaches a bracket from the given BracketBuilder to the customized group
 * through its display properties.
 */
package com.beldetia.noam.tools.model.builders;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.tools.model.builders.customizers.group.GroupCustomizer;

public class GroupBracketCustomizer implements GroupCustomizer {

    private final BracketBuilder bracketBuilder;

    public GroupBracketCustomizer(BracketBuilder bracketBuilder) {
        this.bracketBuilder = bracketBuilder;
    }

    @Override
    public void customize(Group subject, CustomDisplayProperties properties) {
       // bracketBuilder.build() runs on every customize call, once for each group this customizer
       // is applied to.
       properties.addBracket(subject, bracketBuilder.build());
    }
}
