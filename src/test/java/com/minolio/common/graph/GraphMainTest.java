/*
 * Runs Graph.main with System.out redirected into a UTF-8 buffer and checks the printed graph size
 * and the depth-first and breadth-first path reports from vertex 3. The output is cut at the
 * "BreadthFirstPaths" heading, so the depth-first section has to be printed before it, and each
 * section is searched only for its own lines.
 */
package com.minolio.common.graph;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.jupiter.api.Assertions.assertTrue;

class GraphMainTest {

    @Test
    void mainPrintsDepthAndBreadthFirstPathsFromVertex3() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, "UTF-8"));
        try {
            Graph.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String s = buf.toString("UTF-8");
        String dfs = s.substring(s.indexOf("DepthFirstPaths"), s.indexOf("BreadthFirstPaths"));
        String bfs = s.substring(s.indexOf("BreadthFirstPaths"));
        assertTrue(s.contains("nodes=8") && s.contains("edges=15"), s);
        assertTrue(dfs.contains("3 to 0:  not connected") && dfs.contains("3 to 1:  not connected"), dfs);
        // The trailing newline after "-3" makes the check match the path from 3 to itself exactly,
        // not the start of a longer path such as "-3-6".
        assertTrue(dfs.contains("3 to 3:  -3\n") && dfs.contains("3 to 5:  -3-6-2-4-5")
                && dfs.contains("3 to 7:  -3-6-2-7"), dfs);
        // Breadth-first lines carry the distance in parentheses, "-" for an unreachable vertex and
        // 0 for the source itself.
        assertTrue(bfs.contains("3 to 0 (-):  not connected") && bfs.contains("3 to 3 (0):  -3\n"), bfs);
        assertTrue(bfs.contains("3 to 4 (2):  -3-6-4") && bfs.contains("3 to 5 (1):  -3-5")
                && bfs.contains("3 to 7 (2):  -3-5-7"), bfs);
    }
}
