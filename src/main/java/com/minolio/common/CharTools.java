package com.minolio.common;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Char-array counterpart of ByteTools; chars are unsigned, so ordering follows code unit values.
 */
public class CharTools {
    
    public static boolean equals(char[] a, char[] b) {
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
    public static int compare(char[] a, char[] b) {
        if ((a==null || b==null) && a==b) {
            return 0;
        }
        for(int i=0;i<Math.min(a.length, b.length);i++){
            // Sign is inverted as in ByteTools: 1 means a sorts before b.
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
    public static boolean contains(char[][] values, char[] value) {
        if (values==null || values.length==0 || values==null) return false;
        for(char[] v:values) {
            if (equals(v, value)) return true;
        }
        return false;        
    }
    
    /**
     * @param ranges pairs of lower and upper bounds
     * @param value
     * @return true if value lies within any pair of bounds, false if not or ranges or value is null
     */
    public static boolean between(char[][] ranges, char[] value) {
        if (ranges==null || ranges.length<2 || value==null) return false;
        // Ranges are consecutive inclusive low/high pairs; an odd trailing element is ignored.
        for(int i=0;i<ranges.length-1;i+=2) {
            int c0=compare(ranges[i], value);
            int c1=compare(ranges[i+1], value);
            if (c0>=0 && c1<=0) return true;
        }
        return false;        
    }
    
    /**
     * Returns the greatest length among the given arrays.
     * @param chs
     * @return -1 if input parameter could not be interpreted
     */
    public static int  maxLen(char[]... chs){
        if (chs==null || chs.length==0) return -1;
        // Null entries are skipped; if all are null the result stays -1.
        int c=-1;
        for(char[] ch:chs){
            if (ch!=null && ch.length>c) c=ch.length;
        }
        return c;
    }
    
    /**
     * Copies chars of source within its range into target at given offsets;
     * cells outside either array are skipped.
     * @return array of range length, or {-1,-1} on invalid parameters
     */
    public static int[] put(CommonTools.Ranged<char[][]> source, char[][] target, int offX, int offY) {
        // Negative offsets are rejected up front; positions beyond source rows or target bounds
        // are skipped one by one, so ragged arrays and partial overlap are handled.
        if (source==null || target==null || offX<0 || offY<0) return new int[]{-1,-1};
        // The returned array only has the range's length; its cells are never filled and stay
        // zero.
        int[] r=new int[source.range().length];
        char[][] chs=source.getItem();
        for(int[] ii:source.iterable()) {
            if (ii[0]>=chs.length) continue;
            if (ii[1]>=chs[ii[0]].length) continue;
            if (ii[0]+offX>=target.length) continue;
            if (ii[1]+offY>=target[ii[0]+offX].length) continue;
            target[ii[0]+offX][ii[1]+offY]=chs[ii[0]][ii[1]];
        }
        return r;
    }

    /**
     * Copies chars of text into target at given offsets.
     * @return array of range length, or {-1,-1} on invalid parameters
     */
    public static int[] put(String text, char[][] target, int offX, int offY) {
        // Empty text counts as invalid and returns {-1,-1} without touching target.
        if (text==null || text.isEmpty() || offX<0 || offY<0) return new int[]{-1,-1};
        char[][] chs=StringTools.toChars(text);
        return put(new CommonTools.Ranged<char[][]>(chs), target, offX, offY);
    }
    
    public static class BA {
        char[] data;
        
        public BA(char[] data) {this.data=data;}
        public BA(char[] d,int off, int len) {
            data=Arrays.copyOfRange(d, off, off+len);
        }
        public char[] data() {return data;}
        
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

        public boolean equals(char[] bb) {
            if (bb==null) {
                return false;
            }
            return Arrays.equals(this.data, bb);
        }
        
    }
    
    /**
     * Several char arrays as one content-compared key; hashCode and equals compare deep contents.
     */
    public static class BAA {
        char[][] data;

        public BAA(char[]... data) {
            this.data=data;
        }

        public BAA(char[] d0,int off0, int len0,char[] d1,int off1, int len1) {
            data=new char[][]{Arrays.copyOfRange(d0, off0, off0+len0),Arrays.copyOfRange(d1, off1, off1+len1)};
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
        
        public String dump() {
            StringBuilder sb=new StringBuilder();
            for(char[] d:data) {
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
    private static Comparator<char[]> _bcomparator=new Comparator<char[]>() {
        @Override
        public int compare(char[] o1, char[] o2) {
            return -CharTools.compare(o1, o2);
        }
    };
    /**
     * Takes compare's inverted sign as is, so it sorts descending, the reverse of _bcomparator.
     */
    private static Comparator<char[]> _bcomparatorRev=new Comparator<char[]>() {
        @Override
        public int compare(char[] o1, char[] o2) {
            return CharTools.compare(o1, o2);
        }
    };
    
    public static Comparator<char[]> getCharacterComparator(boolean reverse) {
        return reverse?_bcomparatorRev:_bcomparator;
    }
    
}
