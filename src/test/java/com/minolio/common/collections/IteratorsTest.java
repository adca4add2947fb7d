/*
 * Checks the iterator helpers: chaining, filtering, reversing, cycling with limits, flattening
 * while skipping empties and nulls, number ranges whose element type follows from, and all ordered
 * pairs of a list.
 */
package com.minolio.common.collections;

import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

class IteratorsTest {

    static <T> List<T> all(Iterator<T> it) {
        List<T> r = new ArrayList<>();
        it.forEachRemaining(r::add);
        return r;
    }

    @Test
    void compositeFilteredReversed() {
        // The chain yields 1, 2, 3; filtering out 2 leaves [1, 3], which is reversed to [3, 1].
        Iterable<Integer> both = new CompositeIterable<>(List.of(1, 2), List.of(3));
        List<Integer> kept = all(new FilteringIterator<>(both.iterator(), List.of(2)));
        assertEquals(List.of(3, 1), all(new ReverseIterable<>(kept).iterator()));
    }

    @Test
    void cyclicIteratorStopsAtLimits() {
        // A limit of 4 items makes the fourth item wrap back to "a"; 0 and 1 give exactly one
        // pass.
        assertEquals(List.of("a", "b", "c", "a"), all(new CyclicIterator<>(List.of("a", "b", "c").iterator(), 4, 0)));
        assertEquals(List.of("a", "b", "c"), all(new CyclicIterator<>(List.of("a", "b", "c").iterator(), 0, 1)));
    }

    @Test
    void iterablePrimitiveSkipsEmptyAndNullElements() {
        // Empty arrays, null and empty lists contribute nothing; the int[] {1} gives the single
        // element 1.
        Iterable<Object> it = new IterablePrimitive<Object>("x", new int[0], null, List.of(), "y", new int[]{1}) {
            @Override
            public Object toA(Object obj) {
                return obj;
            }
        };
        assertEquals(List.of("x", "y", 1), all(it.iterator()));
    }

    @Test
    void numberRangeKeepsTypeOfFrom() {
        List<Integer> ints = new ArrayList<>();
        // Both ends are included, and the elements stay Integers.
        for (Integer i : new NumberRangeIterable<Integer>(1, 3)) ints.add(i);
        assertEquals(List.of(1, 2, 3), ints);
        assertEquals(List.of(0.0, 0.5, 1.0), all(new NumberRangeIterable<Double>(0.0, 1.0, 0.5).iterator()));
        // Large Long ranges must still step by exactly 1 and end; the timeout stops a loop that
        // never reaches to.
        assertEquals(List.of(16777216L, 16777217L, 16777218L), assertTimeoutPreemptively(Duration.ofSeconds(2),
                () -> all(new NumberRangeIterable<Long>(16777216L, 16777218L).iterator())));
        assertEquals(4, all(new NumberRangeIterable<Long>(9007199254740992L, 9007199254740995L).iterator()).size());
        // a step that cannot move an Integer from is taken as 1
        assertEquals(List.of(1, 2, 3), assertTimeoutPreemptively(Duration.ofSeconds(2),
                () -> all(new NumberRangeIterable<Number>(1, 3, 0.5).iterator())));
    }

    @Test
    void pairsKeepNullItems() {
        List<String> pairs = new ArrayList<>();
        for (PairsIterable.TT<String> t : new PairsIterable<>(Arrays.asList("a", null, "c"))) {
            pairs.add(t.a + t.aIdx + t.b + t.bIdx);
        }
        // Every ordered pair, a item with itself included, in row order with both indices kept;
        // null items are paired like any other.
        assertEquals(List.of("a0a0", "a0null1", "a0c2", "null1a0", "null1null1", "null1c2", "c2a0", "c2null1", "c2c2"), pairs);
    }
}
