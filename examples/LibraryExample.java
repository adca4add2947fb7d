/*
 * Runs three library jobs in turn and prints each result: a 2×2 determinant, the items decoded
 * from a short DER byte array, and a breadth-first shortest path in a small directed graph.
 */
import com.minolio.common.ASN1;
import com.minolio.common.Matrix;
import com.minolio.common.graph.G;
import com.minolio.common.graph.Graph;
import com.minolio.common.graph.algorithms.BreadthFirstPaths;

import java.util.List;

/** A few of the library's jobs: a determinant, an ASN.1 decode and a breadth-first path. */
public class LibraryExample {
    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        Matrix<double[]> m = new Matrix.DoubleMatrix(new double[][]{{2, 1}, {5, 3}});
        // For [[2,1],[5,3]] the determinant is 2·3 − 1·5 = 1.
        System.out.println("determinant of [[2,1],[5,3]] = " + m.determinant());

        // INTEGER 300 and PrintableString "Hi"
        byte[] der = {0x02, 0x02, 0x01, 0x2C, 0x13, 0x02, 'H', 'i'};
        for (ASN1.ASNObject o : new ASN1(der).getItems()) {
            System.out.println("ASN.1 tag " + o.getId().getId() + ": " + o.get());
        }

        G<Integer, Object> g = new Graph<>(List.of(0, 1, 2, 3));
        ((Graph<Integer, Object>) g).setDirected(true);
        g.addEdge(0, 1).addEdge(1, 2).addEdge(2, 3).addEdge(0, 2);
        // From 0 the search reaches 1 and 2 in one edge and reaches 3 through 2 in two. The path
        // printed is [0, 2, 3] with 2 edges, not the three-edge route through 1.
        BreadthFirstPaths bfs = new BreadthFirstPaths(g, 0);
        System.out.println("shortest path 0 to 3: " + bfs.pathTo(3) + ", " + bfs.distTo(3) + " edges");
    }
}
