/*
 * Records undo actions for changes made during region matching and replays them newest first.
 * Callers such as the ElectronPool setters append one action per change, and revert walks the list
 * backwards, so the state returns to how it was before the logged changes.
 */
package beldetia.sss.search.matcher;

import beldetia.sss.search.matcher.regionalized.RegionGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class RegionMatchingLogger {

    private final List<RevertibleRegionMatchingChange> changeList;

    public RegionMatchingLogger() {
        this.changeList = new ArrayList<>();
    }

    /**
     * Builds the undo action for a removed edge. It first restores any endpoint vertex the graph
     * no longer holds, so that the edge can be added again between both vertices with its original
     * content.
     */
    public static <V, EC> RevertibleRegionMatchingChange createEdgeRemovalChange
            (RegionGraph<V, EC> graph, EC edgeContent, V edgeOrigin, V edgeDestination) {
        return () -> {
            if (!graph.containsVertex(edgeOrigin)) {
                graph.addVertex(edgeOrigin);
            }
            if (!graph.containsVertex(edgeDestination)) {
                graph.addVertex(edgeDestination);
            }
            graph.addEdge(edgeContent, edgeOrigin, edgeDestination);
        };
    }

    public void revert() {
        // Newest first matters because each ElectronPool entry is a snapshot taken just before its
        // change. Replaying backwards means the oldest snapshot is loaded last, which leaves the
        // pool in its state from before all logged changes.
        final ListIterator<RevertibleRegionMatchingChange> listIterator = changeList.listIterator(changeList.size());
        while (listIterator.hasPrevious()) {
            listIterator.previous().revert();
        }
    }

    public void addChange(RevertibleRegionMatchingChange change) {
        this.changeList.add(change);
    }


    @FunctionalInterface
    public interface RevertibleRegionMatchingChange {
        void revert();
    }
}
