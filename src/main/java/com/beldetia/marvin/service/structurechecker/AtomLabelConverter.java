/*
 * Builds an AtomLabels collection by adding the labels in list order; a null or empty list yields
 * an empty collection, never null.
 */
package com.beldetia.marvin.service.structurechecker;

import beldetia.checkers.util.AtomLabels;

import java.util.List;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class AtomLabelConverter {

  public static AtomLabels fromList(List<String> labels) {
    AtomLabels result = new AtomLabels();

    if (labels != null && !labels.isEmpty()) {
      labels.forEach(result::add);
    }

    return result;
  }
}
