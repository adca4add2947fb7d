/*
 * Checks the ASN.1 decoder: bytes go into new ASN1(...), and getItems() returns the top-level
 * items. Each item is inspected through its tag number, its size, its nested children and the Java
 * value that get() gives for its type.
 */
package com.minolio.common;

import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.HexFormat;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class ASN1Test {

    /**
     * The hex may contain spaces for readability, and only the first top-level item is returned.
     */
    static ASN1.ASNObject first(String hex) {
        return new ASN1(HexFormat.of().parseHex(hex.replace(" ", ""))).getItems().get(0);
    }

    @Test
    void decodesDerSequenceOfIntegerOidBooleanAndPrintableString() {
        byte[] der = {
                0x30, 0x13,
                0x02, 0x02, 0x01, 0x00,                               // INTEGER 256
                0x06, 0x06, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, // OID 1.2.840.113549
                0x01, 0x01, (byte) 0xFF,                              // BOOLEAN true
                0x13, 0x02, 'O', 'K'                                  // PrintableString "OK"
        };
        List<ASN1.ASNObject> items = new ASN1(der).getItems();
        assertEquals(1, items.size());
        ASN1.ASNObject seq = items.get(0);
        assertEquals(16, seq.getId().getId());
        // size counts the header too: 2 header bytes plus the 19 content bytes make all 21 bytes
        // of der.
        assertEquals(der.length, seq.size);
        List<ASN1.ASNObject> n = seq.getNested();
        assertEquals(4, n.size());
        // For a constructed item, get() returns the same list as getNested().
        assertEquals(n, seq.get());
        assertEquals(BigInteger.valueOf(256), n.get(0).get());
        assertEquals("1.2.840.113549", n.get(1).get());
        assertEquals(Boolean.TRUE, n.get(2).get());
        assertEquals("OK", n.get(3).get());
    }

    @Test
    void typeFollowsTagNumberNotIdentifierByte() {
        ASN1.ASNObject set = first("31 03 02 01 05");
        assertEquals(set.getNested(), set.get());
        ASN1.ASNObject bmp = first("1E 02 00 41");
        assertNull(bmp.getNested());
        // A primitive item has no nested list, and its size is header plus contents, 2 + 2 = 4.
        assertEquals(4, bmp.size);
        assertEquals("A\u00e9", first("1E 04 00 41 00 E9").get());
        assertEquals("ABC", first("17 03 41 42 43").get());
        assertEquals("AB", first("18 02 41 42").get());
        assertEquals("AB", first("0C 02 41 42").get());
        assertEquals("\u00e9", first("0C 02 C3 A9").get());
    }

    @Test
    void bitAndOctetStrings() {
        // The first content byte counts the unused trailing bits: 0xA0 >> 4 = 10, and 0xABC0 >> 4
        // = 0xABC = 2748.
        assertEquals(10L, (Long) first("03 02 04 A0").get());
        assertEquals(2748L, (Long) first("03 03 04 AB C0").get());
        assertArrayEquals(new byte[]{0x41, 0x42}, first("24 06 04 01 41 04 01 42").get());
        // A constructed bit string joins the bits of its segments, 0xABCD then 0xEF, for 16 + 8 =
        // 24 bits.
        ASN1.ASNObject bits = first("23 09 03 03 00 AB CD 03 02 00 EF");
        assertEquals(0xABCDEFL, (Long) bits.get());
        assertEquals(24, bits.getBitsLength());
    }

    @Test
    void indefiniteLengthEndsAtEndOfContents() {
        ASN1 asn = new ASN1(HexFormat.of().parseHex("30800201050000" + "0101FF"));
        ASN1.ASNObject seq = asn.getItems().get(0);
        // With the indefinite length 0x80, the size runs through the 00 00 end marker: 2 header +
        // 3 child + 2 marker = 7. The next top-level item starts after that marker.
        assertEquals(7, seq.size);
        assertEquals(1, seq.getNested().size());
        assertEquals(BigInteger.valueOf(5), seq.getNested().get(0).get());
        assertEquals(Boolean.TRUE, asn.getItems().get(1).get());
        assertEquals(0xABCDEFL, (Long) first("23 80 03 03 00 AB CD 03 02 00 EF 00 00").get());
    }

    @Test
    void realSpecialDecimalAndEmpty() {
        // One-byte contents 0x40 and 0x41 give the two infinities. Contents 01 31 give the decimal
        // text "1", and empty contents give 0.0.
        assertEquals(Double.POSITIVE_INFINITY, (Double) first("09 01 40").get());
        assertEquals(Double.NEGATIVE_INFINITY, (Double) first("09 01 41").get());
        assertEquals(1.0, (Double) first("09 02 01 31").get());
        assertEquals(0.0, (Double) first("09 00").get());
    }
}
