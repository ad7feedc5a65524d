package com.beldetia.noam.tools.model.builders.configurators.reaction;

import com.beldetia.noam.model.Atom;
import com.beldetia.noam.model.Reaction;
import com.beldetia.noam.tools.model.builders.storage.BuilderStorage;

import java.util.List;

/**
 * Uses atom mapping IDs to map reaction participant atoms.
 */
public class ReactionAtomMappingConfigurator
  implements ReactionConfigurator {
  private final BuilderStorage storage;
  private final List<String> atomPairIds;

  /**
   *
   * @param storage stores reaction participants
   * @param atomPairIds IDs of reaction participant atoms which should be mapped.
   */
  public ReactionAtomMappingConfigurator(BuilderStorage storage, List<String> atomPairIds) {
    this.storage = storage;
    // An odd count is rejected here so configure never reads past the end pairing the last ID.
    if (atomPairIds.size() % 2 != 0) throw new IllegalArgumentException("atomPairIds must have an even number of elements");
    this.atomPairIds = atomPairIds;
  }

  @Override
  public void configure(Reaction subject) {
    // IDs are read as consecutive pairs, so six IDs give three pairs: positions 0 and 1, 2 and 3,
    // 4 and 5.
    final int AtomPairNumber = this.atomPairIds.size() / 2;
    for (int i = 0; i < AtomPairNumber; i++) {
      // Map numbers start at 1, so pair i gets i + 1 and both atoms of a pair share it; the third
      // pair gets 3.
      final int mappingId = i + 1;
      // Each ID is looked up in the storage as an Atom when configure runs, not at construction.
      this.storage.getElement(this.atomPairIds.get(2 * i), Atom.class)
              .setAtomMap(mappingId);

      this.storage.getElement(this.atomPairIds.get(2 * i + 1), Atom.class)
              .setAtomMap(mappingId);
    }
  }
}
