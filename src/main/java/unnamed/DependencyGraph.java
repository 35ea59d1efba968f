package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pools;
import android.support.v4.util.SimpleArrayMap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Directed graph of nodes which can be sorted so that every node follows the nodes it has an
 * edge to.
 */
public final class DependencyGraph<T> {

    // Each node is associated with a list containing its dependencies
    private final SimpleArrayMap<T, ArrayList<T>> graph = new SimpleArrayMap<>();

    /**
     * This list is reused and returned by topologicalSort, so each new sort clears the result a
     * caller got from the previous one.
     */
    private final ArrayList<T> sortedNodes = new ArrayList<>();
    /**
     * Holds the nodes on the current depth-first path. Reaching one of them again means the graph
     * has a cycle.
     */
    private final HashSet<T> visiting = new HashSet<>();
    // Pool used to recycle ArrayList objects
    private final Pools.Pool<ArrayList<T>> nodePool = new Pools.SimplePool<>(10);

    /**
     * Adds a node to the graph, only if the node isn't already present in the graph.
     *
     * @param node The node to add
     */
    public void addNode(@NonNull T node) {
        if (!graph.containsKey(node)) {
            // A null value means the node has no outgoing edges. addEdge creates the list from the
            // pool only when it is first needed.
            graph.put(node, null);
        }
    }

    /**
     * Returns {@code true} if {@link #graph} contains {@code node}
     *
     * @param node The node to search for
     * @return {@code true} if {@link #graph} contains {@code node}
     */
    public boolean containsNode(@NonNull T node) {
        return graph.containsKey(node);
    }

    /**
     * Adds an edge between two nodes.
     *
     * @param src  The source node
     * @param dest The destination node
     * @throws IllegalArgumentException If either the source or the destination node is not
     *                                  present in the graph
     */
    public void addEdge(@NonNull T src, @NonNull T dest) {
        // Both ends must already be nodes. Adding the same edge twice stores dest twice; the sort
        // still lists it once because visit skips nodes that are already sorted.
        if (!graph.containsKey(src) || !graph.containsKey(dest)) {
            throw new IllegalArgumentException("All nodes must be present in the graph before "
                    + "being added as an edge");
        }

        ArrayList<T> edges = graph.get(src);
        if (edges == null) {
            edges = obtainList();
            graph.put(src, edges);
        }
        edges.add(dest);
    }

    /**
     * Returns the list of all the {@code T} which {@code node} has an edge to.
     *
     * @param node The node to search edges for
     * @return The list of all the {@code T} which {@code node} has an edge to.
     */
    @Nullable
    public List getEdges(@NonNull T node) {
        // Returns the stored edge list itself, not a copy. Returns null when the node has no edges
        // or is not in the graph.
        return graph.get(node);
    }

    /**
     * Returns a list of all the {@code T} with an edge to {@code node}.
     *
     * @param node The node to search predecessors for
     * @return Returns a list of all the {@code T} with an edge to {@code node}.
     */
    @Nullable
    public List getPredecessors(@NonNull T node) {
        // Stays null, rather than an empty list, when no node has an edge to node.
        List predecessors = null;
        final int size = graph.size();
        for (int i = 0; i < size; i++) {
            final ArrayList<T> edges = graph.valueAt(i);
            if (edges != null && edges.contains(node)) {
                if (predecessors == null) {
                    predecessors = new ArrayList();
                }
                predecessors.add(graph.keyAt(i));
            }
        }
        return predecessors;
    }

    /**
     * Checks if a node has any incoming edges.
     */
    public boolean hasIncoming(@NonNull T node) {
        final int size = graph.size();
        for (int i = 0; i < size; i++) {
            final ArrayList<T> edges = graph.valueAt(i);
            if (edges != null && edges.contains(node)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the graph.
     */
    public void clear() {
        // Edge lists go back to the pool before the map is cleared, so later addEdge calls can
        // reuse them. The pool keeps at most 10.
        final int size = graph.size();
        for (int i = 0; i < size; i++) {
            final ArrayList<T> edges = graph.valueAt(i);
            if (edges != null) {
                recycleList(edges);
            }
        }
        graph.clear();
    }

    /**
     * @return List of {@code T} in the graph sorted to meet the dependency ordering constraint.
     */
    @NonNull
    public ArrayList<T> topologicalSort() {
        sortedNodes.clear();
        visiting.clear();
        final int size = graph.size();
        for (int i = 0; i < size; i++) {
            // Every node is tried as a root, so nodes with no edges still appear in the result.
            visit(graph.keyAt(i), sortedNodes, visiting);
        }
        return sortedNodes;
    }

    // Using the DFS-based topological sort algorithm
    private void visit(T node, ArrayList<T> sortedNodes, HashSet<T> visiting) {
        // This is a linear scan of the result list.
        if (sortedNodes.contains(node)) {
            // Already added this node, so skip it
            return;
        }
        if (visiting.contains(node)) {
            // Already visiting this node, so we have found a cycle
            throw new RuntimeException("This graph contains cyclic dependencies");
        }

        // The node stays in visiting only while its dependencies are explored. Removing it
        // afterwards lets another path reach it without a false cycle.
        visiting.add(node);
        final ArrayList<T> edges = graph.get(node);
        if (edges != null) {
            final int edgesSize = edges.size();
            for (int i = 0; i < edgesSize; i++) {
                visit(edges.get(i), sortedNodes, visiting);
            }
        }
        visiting.remove(node);
        // Added only after all its dependencies. For example, A->B and B->C gives [C, B, A].
        sortedNodes.add(node);
    }

    int size() {
        return graph.size();
    }

    @NonNull
    private ArrayList<T> obtainList() {
        ArrayList<T> list = nodePool.acquire();
        // Falls back to a new list when the pool is empty.
        return list == null ? new ArrayList<T>() : list;
    }

    private void recycleList(@NonNull ArrayList<T> list) {
        // Cleared before release, so a list taken from the pool starts empty.
        list.clear();
        nodePool.release(list);
    }
}
