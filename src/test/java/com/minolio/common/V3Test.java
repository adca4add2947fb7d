/*
 * Checks V2 and V3 equality, hashCode and toString: equal when the class and all values match,
 * unequal when any value or the exact class differs.
 */
package com.minolio.common;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class V3Test {

    @Test
    void equalityFollowsValuesAndExactClass() {
        assertEquals(new V2<>("a", 1), new V2<>("a", 1));
        assertEquals(new V2<>("a", 1).hashCode(), new V2<>("a", 1).hashCode());
        // The no-argument constructor leaves both values null.
        assertEquals(new V2<>(null, null), new V2<>());
        assertNotEquals(new V2<>("a", 1), new V2<>("a", 2));
        assertNotEquals(new V2<>("a", 1), new V2<>("b", 1));
        assertEquals(new V3<>("a", 1, 2.0), new V3<>("a", 1, 2.0));
        assertEquals(new V3<>("a", 1, 2.0).hashCode(), new V3<>("a", 1, 2.0).hashCode());
        assertNotEquals(new V3<>("a", 1, 2.0), new V3<>("a", 1, 3.0));
        // A V3 whose extra value is null still differs from a V2 with the same first two values,
        // whichever side equals is called on.
        assertNotEquals(new V2<>("a", 1), new V3<>("a", 1, null));
        assertNotEquals(new V3<>("a", 1, null), new V2<>("a", 1));
        assertEquals("V2{a=a, b=1}", new V2<>("a", 1).toString());
    }
}
