/*
 * Contracts or expands Abbreviation groups according to a flag fixed at construction; other groups
 * are left unchanged.
 */
package com.beldetia.noam.tools.model.builders.customizers.group;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.groups.Abbreviation;

public class ContractGroupCustomizer implements GroupCustomizer {

    private final boolean contracted;

    public ContractGroupCustomizer(boolean contracted) {
        this.contracted = contracted;
    }

    @Override
    public void customize(Group subject, CustomDisplayProperties properties) {
        // Both directions set the state explicitly, so false actively expands the abbreviation
        // rather than leaving it as it was.
        if (subject instanceof Abbreviation abbreviation) {
            if (contracted) {
                properties.contract(abbreviation);
            } else {
                properties.expand(abbreviation);
            }
        }
    }
}
