package com.minolio.common;

import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ASN1Test {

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
        assertEquals(der.length, seq.size);
        List<ASN1.ASNObject> n = seq.getNested();
        assertEquals(4, n.size());
        assertEquals(BigInteger.valueOf(256), n.get(0).get());
        assertEquals("1.2.840.113549", n.get(1).get());
        assertEquals(Boolean.TRUE, n.get(2).get());
        assertEquals("OK", n.get(3).get());
    }
}
