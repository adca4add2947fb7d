/*
 * Parses BER-encoded ASN.1 bytes into a tree of ASNObject nodes over one shared ByteArray, and
 * decodes each node's content into a Java value. Each constructor wraps the input and calls init,
 * which reads top-level objects one after another. Each ASNObject reads its identifier with ASNId,
 * then its length with ASNLen at the offset after the identifier, then its content with
 * ASNContent. It recurses into children when the content is constructed or of indefinite length.
 * Every inner class indexes the outer ba with absolute offsets, and each node's size is what lets
 * its caller step to the next sibling.
 */
package com.minolio.common;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ASN1 {

    /**
     * Shared buffer that every inner class reads from; offsets held in ASNPrimitive are absolute
     * positions within it.
     */
    ByteArray ba;
    /**
     * Top-level objects in buffer order, filled once by init during construction.
     */
    List<ASNObject> items=new ArrayList<ASNObject>();

    public ASN1(byte[] data){
        this.ba=new ByteArray(data);
        init();
    }

    public ASN1(byte[] data, int off, int size) {
        this.ba=new ByteArray(data, off, size);
        init();
    }
    
    public ASN1(ByteArray ba) {
        this.ba=ba;
        init();
    }

    /**
     * Reads consecutive top-level objects from offset 0 to the buffer end, each object's size
     * moving the offset forward. Length or bounds errors raised by ASNLen or ASNContent propagate
     * out of the constructor as IllegalArgumentException.
     */
    void init() {
        int maxOff=ba.getSize();
        int off=0;
        while(off<maxOff) {
            ASNObject ao=new ASNObject(off);
            off+=ao.size;
            // A zero-size object is dropped rather than added to items, and parsing of later bytes
            // ends there.
            if (ao.size==0)
                break; // do not go into infinite loop
            items.add(ao);
        }
    }
    
    /**
     * in ASN.1 and BER role play two kind of object - id, length and contents/nested object
     */
    
    public List<ASNObject> getItems() {
        return items;
    }
    
    /**
     * Base of every parsed piece: an absolute offset into ba and the number of bytes the piece
     * spans, which subclasses enlarge while parsing.
     */
    public class ASNPrimitive {
        int off,size;
        public ASNPrimitive(int off, int size){
            this.off=off;this.size=size;
        }
    }

    /**
     * Identifier octets: the low five bits of the first byte hold the tag number, bit 5 the
     * constructed flag and bits 6-7 the class.
     */
    public class ASNId extends ASNPrimitive {
        int tag=-1;
        public ASNId(int off) {
            super(off, 1);
            // Parses eagerly so that size is settled before ASNObject uses it to find the length
            // octets.
            getId();
        }
        public int getId() {
            // tag caches the parsed number; -1 marks it as not yet read.
            if (tag==-1) {
                // Low bits equal to 31 mean the tag number continues in the following bytes, seven
                // bits each, for as long as bit 7 of a byte is set. Example: 1F 81 05 gives
                // (1<<7)+5 = 133 and size 3.
                if (ba.getUIntBits(off, 0, 5)==31) {
                    // long tag number
                    int idx=1;
                    int result=0;
                    do {
                        result=(result<<7)+(int)ba.getUIntBits(off+idx, 0, 7);
                        idx++;
                    } while (ba.getBit(off+idx-1, (byte)7));
                    size=idx;
                    tag=result;
                } else {
                    tag=(int)ba.getUIntBits(off, 0, 5);
                }
            }
            return tag;
        }
        public boolean isUniversal() {return ba.getUIntBits(off, 6, 2)==0;}
        public boolean isApplicaion() {return ba.getUIntBits(off, 6, 2)==1;}
        public boolean isContextSpecific() {return ba.getUIntBits(off, 6, 2)==2;}
        public boolean isPrivate() {return ba.getUIntBits(off, 6, 2)==3;}
        public boolean isConstructed() {return ba.getBit(off, (byte)5);}
        public boolean isPrimitive() {return !isConstructed();}
    }

    /**
     * Length octets: with bit 7 clear the byte itself is the length; with it set, the low seven
     * bits count the length bytes that follow.
     */
    public class ASNLen extends ASNPrimitive {
        /**
         * -2 keeps indefinite length apart from -1, which marks a length not yet parsed.
         */
        public final int INDEFINITE=-2;
        int len=-1;
        
        public ASNLen(int off) {
            super(off, 1);
            getLen();
        }

        public int getLen() {
            if (len==-1) {
                if (ba.getBit(off, (byte)7)) {
                    int bytes=(int)ba.getUIntBits(off, 0, 7);
                    // 0x80 alone marks indefinite length; content then runs until the two zero octets
                    // of end-of-contents and size stays 1.
                    if (bytes==0){
                        len=INDEFINITE;
                    } else {
                        // More than four length bytes cannot fit an int, so such encodings are
                        // rejected.
                        if (bytes>4) {
                            throw new IllegalArgumentException("Unsupported ASN.1 length size: "+bytes);
                        }
                        // Big-endian accumulation. Example: 82 01 F4 gives bytes 2, value 0x01F4 =
                        // 500 and size 3.
                        long value=0;
                        for(int i=1;i<=bytes;i++) {
                            value=value<<8;
                            value+=ba.getUByte(off+i);
                        }
                        // Four bytes can reach 0xFFFFFFFF, which is why value is a long and is
                        // checked before narrowing to int.
                        if (value>Integer.MAX_VALUE) {
                            throw new IllegalArgumentException("ASN.1 length out of range: "+value);
                        }
                        len=(int)value;
                        size=bytes+1;
                    }
                } else {
                    // Short form, e.g. 05 is length 5, with size left at 1.
                    len=ba.getUByte(off);
                }
            }
            return len;
        }
        public boolean isIndefinite(){
            return len==INDEFINITE;
        }
    }
    
    /**
     * Content octets of one element; data is obtained from ba through getByteArray, and nested is
     * set only by the indefinite-length constructor.
     */
    public class ASNContent extends ASNPrimitive {
        ByteArray data;
        List<ASNObject> nested=null;
        public ASNContent(int off, int size) {
            super(off, size);
            // The long cast keeps off+size from wrapping past Integer.MAX_VALUE, so oversized
            // lengths are rejected here rather than read.
            if (size<0 || off<0 || (long)off+size>ba.getSize()) {
                throw new IllegalArgumentException("ASN.1 content exceeds available data: off="+off+", size="+size);
            }
            data=ba.getByteArray(off, size);
        }
        /**
         * Indefinite-length content: parses the children up to the two zero bytes of
         * end-of-contents that follow them and takes the children as content.
         */
        public ASNContent(int off) {
            super(off, 0);
            nested=new ArrayList<ASNObject>();
            int idx=off;
            int maxOff=ba.getSize();
            // The loop ends only at a 00 00 pair; reaching the last byte without finding one
            // throws instead of reading past the end.
            while(idx+1>=maxOff || ba.getByte(idx)!=0 || ba.getByte(idx+1)!=0){
                if (idx+1>=maxOff) {
                    throw new IllegalArgumentException("ASN.1 end-of-contents not found");
                }
                // A child's size already includes its own end-of-contents bytes if it is
                // indefinite too, so idx lands on the next sibling.
                ASNObject ao=new ASNObject(idx);
                nested.add(ao);
                idx+=ao.size;
            }
            // The two end-of-contents bytes are excluded from the content size.
            size=idx-off;
            data=ba.getByteArray(off, size);
        }
        public ByteArray data() {
            return data;
        }
    }

    /**
     * One identifier-length-content element, plus its children when constructed.
     */
    public class ASNObject extends ASNPrimitive {
        ASNId id;
        ASNLen len;
        ASNContent content;
        List<ASNObject> nested=null;

        public ASNObject(int off) {
            super(off, 0);
            id=new ASNId(off);
            // The length octets start right after the identifier, whose size exceeds 1 for long
            // tag numbers.
            len=new ASNLen(off+id.size);
            // Indefinite length has no count to bound the content, so the scanning constructor
            // finds its end instead.
            if (len.isIndefinite()){
                content=new ASNContent(off+id.size+len.size);
            } else {
                content=new ASNContent(off+id.size+len.size,len.getLen());
            }
            // Total encoded size, with the end-of-contents bytes of indefinite length; the caller
            // uses it to step to the next sibling.
            size=id.size+len.size+content.size+(len.isIndefinite()?2:0);
            // Children are parsed for constructed types; indefinite content has parsed them.
            nested=content.nested;
            // Definite-length constructed content is read as consecutive children from content.off
            // until content.size bytes are used.
            if (nested==null && id.isConstructed()){
                nested=new ArrayList<ASNObject>();
                int maxOff=content.size;
                int bOff=0;
                while(bOff<maxOff){
                    ASNObject ao=new ASNObject(content.off+bOff);
                    nested.add(ao);
                    bOff+=ao.size;
                }
            }   
        }
        
        public ASNId getId() {return id;}
        public ASNLen getLen() {return len;}
        public ASNContent getContent() {return content;}
        public List<ASNObject> getNested() {return nested;}
        
        /**
         * Number of meaningful bits; for tag 3 the first content byte's low three bits
         * give the unused trailing bits, and one byte for that count is subtracted. Example: len
         * 3, unused 4 gives 24-8-4 = 12.
         */
        public int getBitsLength() {
            int result=0;
            if (id.isConstructed()) {
                // A constructed object sums its children's bit lengths.
                for(ASNObject ao:nested) {
                    // nested is set for every constructed id, by one branch of the constructor or
                    // the other.
                    result+=ao.getBitsLength();
                }
            } else {
                if (id.getId()==3) {
                    result=len.getLen()*8-8-(int)content.data().getUIntBits(0, 0, 3);
                } else {
                    // Other primitive tags count every content byte, e.g. len 4 gives 32.
                    result=len.getLen()*8;
                }
            }
            return result;
        }
        
        /**
         * return object content decoded in usable java primitive object
         * @param <T>
         * @return java object, mainly unsigned numbers will be used as BigInteger or Long
         */
        public <T> T get(){
            // Only the tag number picks the decoding; the class bits are not consulted, so a
            // context-specific tag 2 is also read as an integer.
            switch(id.getId()){
                case 1:
                    // Any nonzero first byte decodes as true.
                    return (T)new Boolean(content.data().getByte(0)!=0);
                case 2:
                case 10:
                    // Content is read as big-endian two's complement, so 00 FF gives 255 and FF
                    // gives -1; tag 10 takes the same path.
                    return (T)new BigInteger(content.data().getBytes());
                case 3:
                {
                    // Segmented value: each child's bits are shifted in.
                    if (id.isConstructed()) {
                        // Each segment is shifted in by its meaningful bit count, so segments join
                        // in order into a single long.
                        Long result=0l;
                        for(ASNObject ao:nested){
                            int bits=ao.getBitsLength();
                            result=result<<bits;
                            result|=(Long)ao.get();
                        }
                        return (T)result;
                    } else {
                        Long result=0l;
                        ByteArray d=content.data();
                        // Bytes between the unused-bits byte and the last byte are joined whole;
                        // e.g. len 4 joins bytes 1 and 2 here and byte 3 below.
                        for(int i=1;i<len.getLen()-1;i++){
                            result=result<<8;
                            result|=(d.getByte(i)&0xFF);
                        }
                        // When unused bits exist, only the used bits of the last byte are joined.
                        int skipBits=(int)d.getUIntBits(0, 0, 3);
                        if (skipBits==0) {
                            result=result<<8;
                            result|=(d.getByte(d.getSize()-1)&0xFF);
                        } else {
                            // Example: last byte B0 with 4 unused bits shifts result left by 4 and
                            // adds B0>>4 = 0x0B.
                            result=result<<(8-skipBits);
                            result|=(d.getByte(d.getSize()-1)&0xFF)>>skipBits;
                        }
                        return (T)result;
                    }
                }
                case 4:
                {
                    if (id.isConstructed()) {
                        // Constructed octet string: each segment's bytes, taken from its own get,
                        // are concatenated in order.
                        List<byte[]> bufs=new ArrayList<byte[]>();
                        int bufsSize=0;
                        for(ASNObject ao:nested){
                            byte[] buf=(byte[])ao.get();
                            bufs.add(buf);
                            bufsSize+=buf.length;
                        }
                        byte[] tmp=new byte[bufsSize];
                        int bufOff=0;
                        for(byte[] buf:bufs){
                            System.arraycopy(buf, 0, tmp, bufOff, buf.length);
                            bufOff+=buf.length;
                        }
                        return (T)tmp;
                    } else {
                        return (T)content.data().getBytes();
                    }
                }
                case 5:
                    // NULL gives null, as unknown tags do, so the result alone does not tell them
                    // apart.
                    return null;
                case 16:
                case 17:
                    // SEQUENCE and SET return the parsed child list itself, not a copy.
                    return (T)nested;
                case 6:
                    {
                        // Object identifier: base-128 subidentifiers, with bit 7 set on every byte
                        // of a subidentifier except its last.
                        final StringBuilder objId = new StringBuilder();
                        byte[] bytes=content.data().getBytes();
                        long value = 0;
                        BigInteger bigValue = null;
                        boolean first = true;

                        for (int i = 0; i != bytes.length; i++)
                        {
                            int b = bytes[i] & 0xff;

                            // Below 2^55 the value is accumulated in a long, since the next
                            // multiply by 128 still fits; from there on, digits continue in
                            // bigValue.
                            if (value < 0x80000000000000L)
                            {
                                value = value * 128 + (b & 0x7f);
                                if ((b & 0x80) == 0)
                                {
                                    if (first)
                                    {
                                        // The first subidentifier packs the first two arcs as
                                        // 40*X+Y, with X capped at 2; e.g. 0x2A = 42 gives 1.2 and
                                        // 0x55 = 85 gives 2.5.
                                        switch ((int)value / 40)
                                        {
                                            case 0:
                                                objId.append('0');
                                                break;
                                            case 1:
                                                objId.append('1');
                                                value -= 40;
                                                break;
                                            default:
                                                objId.append('2');
                                                value -= 80;
                                                break;
                                        }
                                        first = false;
                                    }

                                    objId.append('.');
                                    objId.append(value);
                                    value = 0;
                                }
                            }
                            else
                            {
                                if (bigValue == null)
                                {
                                    bigValue = BigInteger.valueOf(value);
                                }
                                bigValue = bigValue.shiftLeft(7);
                                bigValue = bigValue.or(BigInteger.valueOf(b & 0x7f));
                                if ((b & 0x80) == 0)
                                {
                                    objId.append('.');
                                    objId.append(bigValue);
                                    bigValue = null;
                                    value = 0;
                                }
                            }
                        }
                        return (T)objId.toString();
                    }
                case 12:
                    // Tag 12 decodes as UTF-8 and tag 30 below as UTF-16BE.
                    return (T)new String(content.data().getBytes(), java.nio.charset.StandardCharsets.UTF_8);
                case 30:
                    return (T)new String(content.data().getBytes(), java.nio.charset.StandardCharsets.UTF_16BE);
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                    // The remaining string and time tags, 18 to 27, decode with the platform
                    // default charset.
                    return (T)new String(content.data().getBytes());
                case 9:
                    {
                        ByteArray d=content.data();
                        if (d.getSize()==0) return (T)Double.valueOf(0.0); // empty content is zero
                        // High bit of the first byte marks binary encoding; that form breaks out of
                        // the switch and returns the content as text.
                        if (d.getBit(0, (byte)7)) { // binary encoding
                            int sign=d.getBit(0, (byte)6)?-1:1;
                            int b56=(int)d.getUIntBits(0, 4, 2);
                            int base=(b56==0)?2:(b56==1)?8:(b56==2)?16:0;
                            int f=(int)d.getUIntBits(0, 2, 2);
                            // not decoded: returned as text
                            break;
                        } else if (d.getBit(0, (byte)6)) { // special value: plus or minus infinity
                            // Special values are 0x40 for plus infinity and 0x41 for minus
                            // infinity; only bit 0 tells them apart.
                            if (d.getBit(0, (byte)0)) return (T)Double.valueOf(Double.NEGATIVE_INFINITY);
                            return (T)Double.valueOf(Double.POSITIVE_INFINITY);
                        }
                        // decimal encoding: the number is written as text after the first byte
                        return (T)Double.valueOf(new String(d.getBytes(), 1, d.getSize()-1));
                    }
                default:{
                    return null;   
                }
            }
            // Reached only through the break of a binary-encoded REAL, whose content is returned
            // as default-charset text.
            return (T)new String(content.data().getBytes());
        }

        @Override
        public String toString() {
            StringBuilder sb=new StringBuilder();
            sb.append("id="+id.getId()+", len="+len.getLen()+", nested="+(nested!=null?nested.size():""));
            if (nested!=null) {
                for(ASNObject ao:nested){
                    // Re-indenting each child's lines adds two spaces per nesting level.
                    sb.append("\n  "+ao.toString().replace("\n", "\n  "));
                }
            }
            return sb.toString();
        }
    }
}
