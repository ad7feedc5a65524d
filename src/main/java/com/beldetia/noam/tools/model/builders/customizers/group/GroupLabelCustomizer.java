/*
 * Gathers right-side and left-side label candidates, in formatted or plain-name form, and picks
 * one for each side of a group. The main (right) label takes the formatted right label first, then
 * the formatted label, then the right name. The left label takes the formatted left label over the
 * left name. When every candidate for a side is null, that side of the properties is not touched.
 */
package com.beldetia.noam.tools.model.builders.customizers.group;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.display.CustomDisplayProperties;
import com.beldetia.noam.model.text.FormattedText;

import java.util.List;

public class GroupLabelCustomizer implements GroupCustomizer {

    private List<FormattedText> formattedLeftLabel;
    private List<FormattedText> formattedRightLabel;
    /**
     * A general formatted label, used as the main label only when no formatted right label is set.
     */
    private List<FormattedText> formattedLabel;
    /**
     * Plain names are wrapped as a single FormattedText when used.
     */
    private String leftName;
    private String rightName;

    public void setFormattedLeftLabel(List<FormattedText> label) {
        this.formattedLeftLabel = label;
    }

    public void setFormattedRightLabel(List<FormattedText> label) {
        this.formattedRightLabel = label;
    }

    public void setFormattedLabel(List<FormattedText> label) {
        this.formattedLabel = label;
    }

    public void setLeftName(String leftName) {
        this.leftName = leftName;
    }

    public void setRightName(String rightName) {
        this.rightName = rightName;
    }

    @Override
    public void customize(Group subject, CustomDisplayProperties properties) {
        // The three branches encode the same priorities. For example, with only leftName and
        // rightName set, the last branch wraps each name as one FormattedText.
        if (formattedLeftLabel != null) {
            if (formattedRightLabel != null) {
                properties.setFormattedLabel(subject, formattedRightLabel);
            } else if (formattedLabel != null) {
                properties.setFormattedLabel(subject, formattedLabel);
            } else if (rightName != null) {
                properties.setFormattedLabel(subject, List.of(new FormattedText(rightName)));
            }
            properties.setFormattedLeftLabel(subject, formattedLeftLabel);
        } else if (formattedLabel != null) {
            if (formattedRightLabel != null) {
                properties.setFormattedLabel(subject, formattedRightLabel);
            } else {
                properties.setFormattedLabel(subject, formattedLabel);
            }
            if (leftName != null) {
                properties.setFormattedLeftLabel(subject, List.of(new FormattedText(leftName)));
            }
        } else {
            if (formattedRightLabel != null) {
                properties.setFormattedLabel(subject, formattedRightLabel);
            } else if (rightName != null) {
                properties.setFormattedLabel(subject, List.of(new FormattedText(rightName)));
            }
            if (leftName != null) {
                properties.setFormattedLeftLabel(subject, List.of(new FormattedText(leftName)));
            }
        }
    }
}
