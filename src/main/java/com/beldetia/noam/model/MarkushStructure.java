/*
 * Declares a Markush structure made of a scaffold, R definitions and R logic entries. Definitions
 * are reached by name through getRDefinitionNames and getRDefinition. Logic entries come back as a
 * list.
 */
package com.beldetia.noam.model;

import com.beldetia.noam.model.markush.RDefinition;
import com.beldetia.noam.model.markush.RLogic;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

public interface MarkushStructure extends ModelElement {
    /**
     * Accepts null by annotation; getScaffold has no Optional wrapper and no annotation.
     */
    void setScaffold(@Nullable MarkushScaffold scaffold);

    void addRDefinition(@NotNull final RDefinition rDefinition);

    void addRLogic(@NotNull final RLogic rLogic);

    MarkushScaffold getScaffold();

    Set<String> getRDefinitionNames();

    RDefinition getRDefinition(@NotNull final String name);

    List<RLogic> getRLogics();
}
