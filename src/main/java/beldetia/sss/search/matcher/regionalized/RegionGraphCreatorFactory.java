/*
 * Single-instance enum that hands out new, empty undirected region graphs.
 */
package beldetia.sss.search.matcher.regionalized;

public enum RegionGraphCreatorFactory {

    INSTANCE;

    public <V,E> RegionGraph<V, E> createRegionGraph() {
        return new RegionGraph();
    }
}
