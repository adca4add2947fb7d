package com.minolio.common.space;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class OSpaceTest {

    // S5 (OSpace.OI tree) and issue 5 item 9: a moved node leaves its old parent
    @Test
    void addChildMovesNode() {
        OSpace<String, double[]> os = new OSpace<>(new XSpace.XDoubleSpace());
        // OI is an inner class, so each node is made through its OSpace.
        OSpace<String, double[]>.OI root = os.new OI(), c1 = os.new OI(), c2 = os.new OI(), g = os.new OI();
        g.object = "g";
        assertTrue(root.addChild(c1) && root.addChild(c2) && c1.addChild(g));
        assertTrue(root.isChild("g") && g.isParent(root));
        // root is an ancestor of g, so making it g's child would close a cycle.
        assertFalse(g.addChild(root));
        // Moving g to c2 must also take it out of c1's children.
        assertTrue(c2.addChild(g));
        assertEquals(List.of(), c1.children);
        assertEquals(List.of(g), c2.children);
        assertSame(c2, g.parent);
        // removeChild on root reaches g, a grandchild, and clears its parent.
        assertTrue(root.removeChild(g));
        assertNull(g.parent);
        assertFalse(c2.isChild(g));
    }

    // issue 14 find 85: a node is not its own child
    @Test
    void addChildRefusesItself() {
        OSpace<String, double[]> os = new OSpace<>(new XSpace.XDoubleSpace());
        OSpace<String, double[]>.OI n = os.new OI();
        // A refused addChild leaves the parent unset.
        assertFalse(n.addChild(n));
        assertNull(n.parent);
        assertFalse(n.isChild("x"));
    }
}
