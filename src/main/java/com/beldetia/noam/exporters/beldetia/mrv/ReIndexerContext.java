/*
 * Groups the four reindexers used during an export, for atoms, bonds, attached data and groups.
 * The no-argument constructor gives each a counter-based reindexer with its own prefix, "a", "b",
 * "data" and "sg"; the other constructor accepts any four reindexers.
 */
package com.beldetia.noam.exporters.beldetia.mrv;

import com.beldetia.noam.exporters.CounterBasedReIndexer;
import com.beldetia.noam.exporters.ReIndexer;

class ReIndexerContext {
    final ReIndexer atomReIndexer;
    final ReIndexer bondReIndexer;
    final ReIndexer attachedDataReIndexer;
    final ReIndexer groupReIndexer;

    ReIndexerContext() {
        this(
            new CounterBasedReIndexer("a"),
            new CounterBasedReIndexer("b"),
            new CounterBasedReIndexer("data"),
            new CounterBasedReIndexer("sg")
        );
    }

    ReIndexerContext(
        ReIndexer atomReIndexer,
        ReIndexer bondReIndexer,
        ReIndexer attachedDataReIndexer,
        ReIndexer groupReIndexer
    ) {
        this.atomReIndexer = atomReIndexer;
        this.bondReIndexer = bondReIndexer;
        this.attachedDataReIndexer = attachedDataReIndexer;
        this.groupReIndexer = groupReIndexer;
    }
}
