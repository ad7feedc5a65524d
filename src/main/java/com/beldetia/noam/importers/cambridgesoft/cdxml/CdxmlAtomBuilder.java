/*
 * Atom builder that also gathers font, attachment-node and enhanced-stereo settings in three
 * helper builders. The font is applied as a customizer in preBuild. The attachment node and
 * enhanced stereo are built separately on request and may come out empty.
 */
package com.beldetia.noam.importers.cambridgesoft.cdxml;

import com.beldetia.noam.model.EnhancedStereo;
import com.beldetia.noam.model.EnhancedStereoType;
import com.beldetia.noam.tools.model.builders.AtomBuilder;
import com.beldetia.noam.tools.model.builders.customizers.atom.AtomFontCustomizer;

import java.util.List;
import java.util.Optional;

class CdxmlAtomBuilder extends AtomBuilder implements FontBuildable {

    private final FontBuilder fontBuilder;
    private final AttachmentNodeBuilder attachmentNodeBuilder;
    private final EnhancedStereoBuilder enhancedStereoBuilder;

    CdxmlAtomBuilder(CdxmlBuilderContext builderContext) {
        super(builderContext);
        this.fontBuilder = new FontBuilder(builderContext.getFontManager());
        this.attachmentNodeBuilder = new AttachmentNodeBuilder();
        this.enhancedStereoBuilder = new EnhancedStereoBuilder();
    }

    @Override
    public void setReferenceId(String refId) {
        super.setReferenceId(refId);
        attachmentNodeBuilder.setAtomId(refId);
    }

    Optional<EnhancedStereo> buildEnhancedStereo() {
        return enhancedStereoBuilder.build();
    }

    Optional<AttachmentNode> buildAttachmentNode() {
        return attachmentNodeBuilder.build();
    }

    void setAttachmentNodeType(String nodeType) {
        attachmentNodeBuilder.setNodeType(nodeType);
    }

    void addAttachmentAttachments(List<String> attachments) {
        // References are null-checked one at a time, so a null partway through leaves the earlier
        // references added.
        attachments.forEach(attachmentNodeBuilder::addNodeReference);
    }

    void setEnhancedStereoType(EnhancedStereoType type) {
        enhancedStereoBuilder.setType(type);
    }


    public void setEnhancedStereoGroupId(Integer groupId) {
        this.enhancedStereoBuilder.setGroupId(groupId);
    }

    @Override
    public void setFontIndex(Integer fontIndex) {
        this.fontBuilder.setFontIndex(fontIndex);
    }

    @Override
    public void setFontFace(Integer face) {
        fontBuilder.setFace(face);
    }

    @Override
    public void setFontSize(Integer size) {
        fontBuilder.setSize(size);
    }

    @Override
    protected void preBuild() {
        // When the font builder yields nothing, no font customizer is added.
        fontBuilder.build().ifPresent(font -> addCustomizer(new AtomFontCustomizer(font)));
    }
}
