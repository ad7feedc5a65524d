/*
 * Streams all groups nested under a structure: its direct groups first, then each one's nested
 * groups, collected the same way.
 */
package com.beldetia.noam.tools.model.finder;

import com.beldetia.noam.model.Group;
import com.beldetia.noam.model.Structure;

import java.util.stream.Stream;

public class GroupCollector implements Collector<Group> {

    private final Structure structure;

    public GroupCollector(Structure structure) {
        this.structure = structure;
    }

    @Override
    public Stream<Group> getStream() {
        Stream<Group> result = structure.getGroups().stream();
        // For example, groups A and B, with A holding A1, stream as A, B, A1.
        for (Group group : structure.getGroups()){
            result = Stream.concat(result, new GroupCollector(group).getStream());
        }
        return result;
    }

}
