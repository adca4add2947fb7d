/*
 * Exercises the static helpers of CommonTools, one group per test. The groups are stream reading
 * and comparing, hex and Base64 text, parsing text into numbers and booleans, text dumps of nested
 * structures with a repeat guard, and walking the cells of ranges. Each test feeds small literal
 * inputs and checks the exact output.
 */
package com.minolio.common;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CommonToolsTest {

    /**
     * Turns each position the range yields into text such as "[0, 1]". A walk then compares as a
     * list of strings, because int arrays inside a List compare by identity.
     */
    private static List<String> walk(CommonTools.Range r) {
        List<String> l = new ArrayList<>();
        for (int[] p : r.iterable()) {
            l.add(java.util.Arrays.toString(p));
        }
        return l;
    }

    @Test
    void streamsAreReadComparedAndSearched() throws Exception {
        byte[] b = "hello world".getBytes("UTF-8");
        assertArrayEquals(b, CommonTools.is2bytes(new ByteArrayInputStream(b)));
        assertEquals("hello world", CommonTools.is2string(new ByteArrayInputStream(b), "UTF-8"));
        assertEquals("abc", CommonTools.reader2string(new StringReader("abc")));
        // Streams with the same bytes are expected to give {0, 0}.
        assertArrayEquals(new int[]{0, 0}, CommonTools.compareInputStreams(new ByteArrayInputStream(b), new ByteArrayInputStream(b.clone())));
        // When the second stream is a shorter prefix of the first, the test expects 1 in the
        // second slot.
        assertEquals(1, CommonTools.compareInputStreams(new ByteArrayInputStream(b), new ByteArrayInputStream("hello".getBytes()))[1]);
        // "world" begins at byte 6 of "hello world"; a pattern that is absent gives -1.
        assertEquals(6, CommonTools.findBytes(b, 0, b.length, "world".getBytes()));
        assertEquals(-1, CommonTools.findBytes(b, 0, b.length, "xyz".getBytes()));
    }

    @Test
    void hexIsWrittenAndRead() {
        assertEquals("0F", CommonTools.byteToHex((byte) 15));
        assertEquals("01 02 ", CommonTools.bytesToHex(new byte[]{1, 2}, 8, 16, " ", "", "\n", false));
        // An odd count of hex digits is read as if a leading 0 were added, so "0abc" gives 0x0a,
        // 0xbc.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xbc}, CommonTools.hex2Bytes("abc"));
        // A width of 4 pads 255 to "00ff".
        assertEquals("00ff", CommonTools.numberToHex(255, 4, null));
    }

    @Test
    void base64FallsBackToJavaUtil() throws Exception {
        assertEquals("AQID", CommonTools.toBase64(new byte[]{1, 2, 3}));
        assertArrayEquals(new byte[]{1, 2, 3}, CommonTools.fromBase64("AQID"));
    }

    @Test
    void numberToHexKeepsTheWidthOfByteAndShort() {
        // A byte or a short keeps its own width, so -1 as a byte prints as "ff" rather than eight
        // f digits.
        assertEquals("ff", CommonTools.numberToHex((byte) -1, null, null));
        assertEquals("fffe", CommonTools.numberToHex((short) -2, null, null));
    }

    @Test
    void textIsParsed() {
        assertEquals(42L, CommonTools.toLong("42", 0));
        assertEquals(7, CommonTools.toInt("x", 7));
        // 15 lies halfway from 10 to 20: (15 − 10) / (20 − 10) = 0.5.
        assertEquals(0.5f, CommonTools.toRelative(10, 20, 15));
        assertArrayEquals(new int[]{1, 2, 3}, CommonTools.toMultiVersion("1.2.3"));
        assertEquals(2.5, (Double) CommonTools.toValue("2.5", double.class));
    }

    @Test
    void booleanTextOtherThanTrueOrFalse() {
        // The test expects null and "yes" to give the default true. "False" and "TRUE" are read
        // regardless of case and override the default.
        assertTrue(CommonTools.toBoolean(null, true));
        assertTrue(CommonTools.toBoolean("yes", true));
        assertFalse(CommonTools.toBoolean("False", true));
        assertTrue(CommonTools.toBoolean("TRUE", false));
        // toValue, unlike toBoolean, reads yes, On, 1 and true as true, and reads 0 and false as
        // false.
        for (String s : new String[]{"yes", "On", "1", "true"}) {
            assertTrue((Boolean) CommonTools.toValue(s, boolean.class), s);
        }
        assertFalse((Boolean) CommonTools.toValue("0", boolean.class));
        assertFalse((Boolean) CommonTools.toValue("false", Boolean.class));
    }

    @Test
    void hexTextFillsTheWholeWidth() {
        // Hex text may set every bit of the type, which gives a negative value: 0xff as a byte is
        // -1. Text that needs more bits than the type holds throws.
        assertEquals((byte) -1, (Byte) CommonTools.toValue("0xff", byte.class));
        assertEquals((short) -1, (Short) CommonTools.toValue("0xffff", short.class));
        assertEquals(-1, (Integer) CommonTools.toValue("0xffffffff", int.class));
        assertEquals(-1L, (Long) CommonTools.toValue("0xffffffffffffffff", long.class));
        assertThrows(java.security.InvalidParameterException.class, () -> CommonTools.toValue("0x100000000", int.class));
        assertThrows(java.security.InvalidParameterException.class, () -> CommonTools.toValue("0x10000000000000000", long.class));
        // decimal text past the type's range is not taken as wrapped hex: 0x128 is not the byte 40
        assertThrows(java.security.InvalidParameterException.class, () -> CommonTools.toValue("128", byte.class));
        assertThrows(java.security.InvalidParameterException.class, () -> CommonTools.toValue("40000", short.class));
    }

    @Test
    void dumpArrayMarksAListThatHoldsItself() {
        // The list holds itself, and the test expects the inner reference to print as #DUP#.
        List<Object> l = new ArrayList<>();
        l.add(1);
        l.add(l);
        // a nested collection starts on its own indented line
        assertEquals("[1, \n  #DUP#]", CommonTools.dumpArray(l, null));
        // the guard is reset after each top-level call
        assertEquals("[1, 2]", CommonTools.dumpArray(List.of(1, 2), null));
        // dumpNumber with 2 decimals gives 1.23 for 1.2345.
        assertEquals("1.23", CommonTools.dumpNumber(1.2345, 2, null));
        assertEquals("{\n  a: [1]}", CommonTools.dumpMap(Map.of("a", new int[]{1})));
    }

    @Test
    void dumpArrayKeepsTheRadixOnNestedRows() {
        // Radix 16 also reaches nested rows: byte -1 prints as ff and 16 prints as 10, and in a
        // nested list 10 prints as a.
        assertEquals("[\n  [ff, 10]]", CommonTools.dumpArray(new byte[][]{{-1, 16}}, null, 16));
        assertEquals("[\n  [a]]", CommonTools.dumpArray(List.of(List.of(10)), null, 16));
    }

    @Test
    void rangesWalkTheirCells() {
        CommonTools.Range r = new CommonTools.Range(new CommonTools.Position(0, 1), new CommonTools.Position(1, 2));
        // The list is sorted first, so only which cells are walked is checked, not their order.
        // The corners (0,1) and (1,2) enclose four cells.
        assertEquals(List.of("[0, 1]", "[0, 2]", "[1, 1]", "[1, 2]"), walk(r).stream().sorted().toList());
        CommonTools.Ranged<String> rd = new CommonTools.Ranged<>("x", 1, 2);
        assertEquals(List.of("[1]", "[2]"), walk(rd));
    }

    @Test
    void descendingRangeStartsAtItsStart() {
        // Runs from 5 down to 2 with both ends included, starting at 5.
        assertEquals(List.of("[5]", "[4]", "[3]", "[2]"), walk(new CommonTools.Range(5, 2)));
    }

    @Test
    void rangedOfAnArrayHasInclusiveBounds() {
        CommonTools.Ranged<int[][]> r = new CommonTools.Ranged<>(new int[2][3]);
        // For an int[2][3] the range gives, per dimension, the first and last index: rows 0–1 and
        // columns 0–2. That makes 2 × 3 = 6 cells to walk.
        assertArrayEquals(new int[][]{{0, 1}, {0, 2}}, r.range());
        assertEquals(6, walk(r).size());
        // an empty array still has one (skipped) cell, not the two cells 0 and -1
        assertArrayEquals(new int[][]{{0, 0}}, CommonTools.Ranged.evalRange(new int[0]));
    }
}
