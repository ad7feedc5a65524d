package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.tools.model.builders.AttachedDataBuilder;
import com.beldetia.noam.tools.model.builders.DocumentBuilder;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class representing a property object tag in CDXML. For now, it can process NamedAlias objects ({@code type = 23}),
 * building {@code AttachedData} instead of an {@code Alias}.
 */
class CdxmlChemicalProperty {

    private static final Logger LOGGER = LoggerFactory.getLogger(CdxmlChemicalProperty.class);

    private final DocumentBuilder documentBuilder;
    private final CdxmlBuilderContext builderContext;

    private String displayId;
    private String name;
    private String type;
    private List<String> basisObjectIds;

    /**
     * Creates a new {@code CdxmlChemicalProperty} instance.
     *
     * @param documentBuilder the parent {@code DocumentBuilder}, with this {@code Alias}'s {@code TextBox} it will be
     *                        substituted with an {@code AttachedDataBuilder}
     * @param builderContext  the builder context used in the document whose objects will be the targets of the attached
     *                        data
     */
    CdxmlChemicalProperty(final DocumentBuilder documentBuilder, final CdxmlBuilderContext builderContext) {
        this.documentBuilder = documentBuilder;
        this.builderContext = builderContext;
    }

    void setDisplayId(final String displayId) {
        this.displayId = displayId;
    }

    void setName(final String name) {
        this.name = name;
    }

    void setType(final String type) {
        this.type = type;
    }

    void setBasisObjectIds(final List<String> basisObjectIds) {
        this.basisObjectIds = basisObjectIds;
    }

    /**
     * The display builder is removed before any check, so the text box is always taken out of the
     * document. This holds even when no attached data is built.
     */
    void process(final Map<String, String> queryOperatorMap) {
        final Optional<CdxmlTextBoxBuilder> textBoxBuilderOpt = documentBuilder.removeGraphicalElementBuilder(
            displayId).filter(CdxmlTextBoxBuilder.class::isInstance).map(CdxmlTextBoxBuilder.class::cast);

        // Only type "23" with a text box as the display is turned into attached data. Anything
        // else is simply dropped.
        if ("23".equals(type) && textBoxBuilderOpt.isPresent()) {
            // Both checks must pass, or nothing replaces the removed text box.
            if (null == basisObjectIds) {
                LOGGER.warn("Cannot build attached data without targets.");
                return;
            }
            if (null == name) {
                LOGGER.warn("Cannot build attached data without attached data key.");
                return;
            }

            documentBuilder.add(createAttachedDataBuilder(textBoxBuilderOpt.get(), queryOperatorMap, basisObjectIds));
        }
    }

    private AttachedDataBuilder createAttachedDataBuilder(final CdxmlTextBoxBuilder textBoxBuilder,
                                                          final Map<String, String> queryOperatorMap,
                                                          final List<String> targetRefIds) {
        final AttachedDataBuilder attachedDataBuilder = new AttachedDataBuilder(builderContext);

        attachedDataBuilder.setName(name);

        // queryOp may be null when no operator is mapped for this text box. It is passed on as is.
        final String queryOp = queryOperatorMap.get(textBoxBuilder.getReferenceId());
        attachedDataBuilder.setValue(
            removeQueryOpPrefix(textBoxBuilder.getTextualContent(),
            new CdxmlQueryOpPrefixConverter().convert(queryOp)));
        attachedDataBuilder.setQueryOp(queryOp);

        targetRefIds.forEach(attachedDataBuilder::addTarget);

        return attachedDataBuilder;
    }

    private String removeQueryOpPrefix(final String content, final String queryOp) {
        // The prefix is stripped only when the content starts with it, so for example ">5" with
        // prefix ">" becomes "5".
        return content.startsWith(queryOp) ? content.substring(queryOp.length()) : content;
    }

}
