/*
 * Checks text written into a char grid, wildcard matching with backtracking, a byte range test,
 * and the ascending and descending comparators for char[] and byte[] keys.
 */
package com.minolio.common;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StringToolsTest {

    @Test
    void textIntoCharGridAndWildcards() {
        char[][] grid = {StringTools.emptyBuffer(4), StringTools.emptyBuffer(4)};
        // Row 0 takes "ab" and row 1 takes "cd", each starting at column 1.
        CharTools.put("ab\ncd", grid, 0, 1);
        assertEquals(" ab\n cd", StringTools.toString(true, grid));
        assertTrue(StringTools.matchWildCard("report.txt", "rep*.t?t"));
        // The byte key {2} lies between {1} and {3}.
        assertTrue(ByteTools.between(new byte[][]{{1}, {3}}, new byte[]{2}));
    }

    @Test
    void matchWildCardBacktracks() {
        // The star must reach past the first "l" (in "hellol") to the last one, so a greedy first
        // match must backtrack.
        assertTrue(StringTools.matchWildCard("hellol", "h*l"));
        // The leading star must take exactly one "a".
        assertTrue(StringTools.matchWildCard("aab", "*ab"));
        // The star takes "bc", then b matches and ? takes "d".
        assertTrue(StringTools.matchWildCard("abcbd", "a*b?"));
        assertFalse(StringTools.matchWildCard("ab", "a?c"));
        // An empty pattern matches only an empty string.
        assertFalse(StringTools.matchWildCard("abc", ""));
        // The pattern must cover the whole string, so "a?" fails on three characters.
        assertFalse(StringTools.matchWildCard("abc", "a?"));
        // Consecutive stars can all match nothing.
        assertTrue(StringTools.matchWildCard("", "**"));
    }

    @Test
    void comparatorsSortAscendingUnlessReversed() {
        List<char[]> cs = new ArrayList<>(Arrays.asList("b".toCharArray(), "c".toCharArray(), "a".toCharArray()));
        cs.sort(CharTools.getCharacterComparator(false));
        // false sorts ascending by character; the three one-char keys read back as "abc".
        assertEquals("abc", String.valueOf(cs.get(0)) + cs.get(1)[0] + cs.get(2)[0]);
        cs.sort(CharTools.getCharacterComparator(true));
        assertEquals('c', cs.get(0)[0]);
        List<byte[]> bs = new ArrayList<>(Arrays.asList(new byte[]{2}, new byte[]{3}, new byte[]{1}));
        bs.sort(ByteTools.getByteComparator(false));
        assertEquals(1, bs.get(0)[0]);
        assertEquals(3, bs.get(2)[0]);
        // true reverses the order, putting the largest key first.
        bs.sort(ByteTools.getByteComparator(true));
        assertEquals(3, bs.get(0)[0]);
    }
}
