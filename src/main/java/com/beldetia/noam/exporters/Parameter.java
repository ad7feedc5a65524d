package com.beldetia.noam.exporters;

/**
 * Marker interface providing type safety to format specific exporter parameters.
 */
public interface Parameter {
}
