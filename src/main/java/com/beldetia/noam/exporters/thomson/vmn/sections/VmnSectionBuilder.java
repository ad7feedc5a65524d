package com.beldetia.noam.exporters.thomson.vmn.sections;

import com.beldetia.noam.exporters.exceptions.ExporterException;

import java.util.List;

/**
 * Builds one section of the VMN export as a list of entries; T is the entry type of that section.
 */
public interface VmnSectionBuilder<T> {
    /**
     * Return the entries of the section.
     *
     * @return the section entries
     */
    List<T> buildEntries() throws ExporterException;
}
