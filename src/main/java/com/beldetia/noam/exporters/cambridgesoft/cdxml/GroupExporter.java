/*
 * Exports a group as a "bracketedgroup" element. Its id and the ids of its atoms are resolved
 * through the context's id mapping, so they agree with the ids given to the same references
 * elsewhere in the export. Nested inside are one self-closed "bracketattachment" per bracket from
 * the shared bracket manager. Subclasses can override how each attachment is written.
 */
package com.beldetia.noam.exporters.cambridgesoft.cdxml;

import com.beldetia.noam.exporters.Exporter;
import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.graphical.Bracket;

import java.util.List;
import java.util.stream.Collectors;

abstract class GroupExporter<T extends Group> extends CdxmlExporterSupport implements Exporter {
    protected final T group;

    GroupExporter(T group, CdxmlExporterContext context) {
        super(context);
        this.group = group;
    }

    @Override
    public void export() {
        beginElement("bracketedgroup");
        // The group's id comes from its reference id, so repeated exports of one group get the
        // same id.
        appendAttributeWithSpace("id", getContext().getIdFor(group.getReferenceId()));
        appendAtomIds();
        endElement();
        increaseIndentLevel();
        appendBracketAttachments();
        decreaseIndentLevel();
        closeElement();
    }

    private void appendAtomIds() {
        // Atom ids are joined with single spaces. A group with no atoms gives an empty attribute
        // value.
        String atomIds = group.getAtoms().map(atom -> getContext().getIdFor(atom.getReferenceId()))
                .collect(Collectors.joining(" "));

        appendAttributeWithSpace("BracketedObjectIDs", atomIds);
    }

    private void appendBracketAttachments() {
        List<Bracket> brackets = getContext().getGroupBracketManager().getBrackets(group);
        for (int i = 0; i < brackets.size(); i++) {
            // The last flag marks the final bracket. The base implementation ignores it, and
            // overrides may use it.
            appendBracketAttachment(brackets.get(i), i == brackets.size() - 1);
        }
    }

    protected void appendBracketAttachment(Bracket bracket, boolean last) {
        beginElement("bracketattachment");
        appendBracketAttachmentAttributes(bracket);
        selfCloseElement();
    }

    protected void appendBracketAttachmentAttributes(Bracket bracket) {
        // Each attachment gets a fresh id of its own. GraphicID maps the bracket's reference id,
        // so it matches the id that reference has in the shared map.
        appendAttributeWithSpace("id", getContext().getNextId());
        appendAttributeWithSpace("GraphicID", getContext().getIdFor(bracket.getReferenceId()));
    }
}
