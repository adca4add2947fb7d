/*
 * Static helpers that compare byte arrays element by element as signed bytes and test membership
 * and range inclusion. BA wraps one array and BAA several, giving them content-based equals and
 * hashCode. compare returns an inverted sign, 1 when a sorts first, and between and the two
 * comparators are written around that convention.
 */
package com.minolio.common;

import java.util.Arrays;
import java.util.Comparator;

public class ByteTools {
    
    /**
     * Two nulls are equal; a single null never is.
     */
    public static boolean equals(byte[] a, byte[] b) {
        if (a==null || b==null) {
            if (a==b) return true;
            return false;
        }
        if (a.length!=b.length) return false;
        for(int i=0;i<a.length;i++){
            if (a[i]!=b[i]) return false;
        }
        return true;
    }

    /**
     * 
     * @param a
     * @param b
     * @return 1 - a<b !!! -1
     */
    public static int compare(byte[] a, byte[] b) {
        // Gives 0 here only when both arrays are null.
        if ((a==null || b==null) && a==b) {
            return 0;
        }
        // Bytes compare as signed values, so 0x80 (-128) sorts before 0x01. Example: {1,2} against
        // {1,3} returns 1, and a proper prefix of b also returns 1.
        for(int i=0;i<Math.min(a.length, b.length);i++){
            if (a[i]<b[i]) return 1;
            if (a[i]>b[i]) return -1;
        }
        if (a.length<b.length) return 1;
        if (a.length>b.length) return -1;
        return 0;
    }

    /**
     * 
     * @param values
     * @param value
     * @return true if any of values equals value, false if not or values is null
     */
    public static boolean contains(byte[][] values, byte[] value) {
        // Null entries match only a null value, through equals.
        if (values==null || values.length==0 || values==null) return false;
        for(byte[] v:values) {
            if (equals(v, value)) return true;
        }
        return false;        
    }
    
    /**
     * 
     * @param ranges pairs of lower and upper bounds
     * @param value
     * @return true if value lies within any pair of bounds, false if not or ranges or value is null
     */
    public static boolean between(byte[][] ranges, byte[] value) {
        // ranges is read as lower/upper pairs, and an odd trailing bound is ignored. Since compare
        // returns 1 when its first argument sorts lower, c0>=0 and c1<=0 mean the bounds are
        // inclusive. Example: {1},{5} with value {3} gives c0=1 and c1=-1, so true.
        if (ranges==null || ranges.length<2 || value==null) return false;
        for(int i=0;i<ranges.length-1;i+=2) {
            int c0=compare(ranges[i], value);
            int c1=compare(ranges[i+1], value);
            if (c0>=0 && c1<=0) return true;
        }
        return false;        
    }
    
    /**
     * The range constructor copies its slice, while the single-argument constructor keeps the
     * given array, so changing that array later changes the hash.
     */
    public static class BA {
        byte[] data;
        
        public BA(byte[] data) {this.data=data;}
        public BA(byte[] d,int off, int len) {
            data=Arrays.copyOfRange(d, off, off+len);
        }
        public byte[] data() {return data;}
        
        @Override
        public int hashCode() {
            int hash = 5;
            hash = 13 * hash + Arrays.hashCode(this.data);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final BA other = (BA) obj;
            if (!Arrays.equals(this.data, other.data)) {
                return false;
            }
            return true;
        }

        /**
         * Compares against a raw array; null never matches, even when data is null.
         */
        public boolean equals(byte[] bb) {
            if (bb==null) {
                return false;
            }
            return Arrays.equals(this.data, bb);
        }
        
    }
    
    /**
     * Several arrays compared and hashed by deep content, e.g. the parts of a composite key.
     */
    public static class BAA {
        byte[][] data;

        public BAA(byte[]... data) {
            this.data=data;
        }

        /**
         * Copies one range from each of the two sources.
         */
        public BAA(byte[] d0,int off0, int len0,byte[] d1,int off1, int len1) {
            data=new byte[][]{Arrays.copyOfRange(d0, off0, off0+len0),Arrays.copyOfRange(d1, off1, off1+len1)};
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 17 * hash + Arrays.deepHashCode(this.data);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final BAA other = (BAA) obj;
            if (!Arrays.deepEquals(this.data, other.data)) {
                return false;
            }
            return true;
        }
        
        /**
         * Joins entries as default-charset text separated by ':', with <null> for null entries. An
         * empty first entry leaves the builder empty, so no ':' precedes the second.
         */
        public String dump() {
            StringBuilder sb=new StringBuilder();
            for(byte[] d:data) {
                if (sb.length()>0) sb.append(":");
                if (d!=null) sb.append(new String(d));
                else sb.append("<null>");
            }
            return sb.toString();
        }
        
    }
    /**
     * Negates compare, whose sign is inverted, so it sorts ascending.
     */
    private static Comparator<byte[]> _bcomparator=new Comparator<byte[]>() {
        @Override
        public int compare(byte[] o1, byte[] o2) {
            return -ByteTools.compare(o1, o2);
        }
    };
    /**
     * Takes compare's inverted sign as is, so it sorts descending, the reverse of _bcomparator.
     */
    private static Comparator<byte[]> _bcomparatorRev=new Comparator<byte[]>() {
        @Override
        public int compare(byte[] o1, byte[] o2) {
            return ByteTools.compare(o1, o2);
        }
    };
    
    /**
     * true selects descending order, false ascending.
     */
    public static Comparator<byte[]> getByteComparator(boolean reverse) {
        return reverse?_bcomparatorRev:_bcomparator;
    }
   
}
