/*
 * Static helpers that convert between primitive numeric array types, flatten 2-D arrays, change
 * numeric arrays in place through reflection, and find the first mismatch between int arrays. The
 * one-dimensional conversion methods return null for null input, while list2i and the flattening
 * methods expect non-null input.
 */
package com.minolio.common;

import java.lang.reflect.Array;
import java.util.List;

public class ArraysHelper {

    /**
     * Each int widens to float, so values above 2^24 may round.
     */
    public static float[] i2f(int[] src) {
        if (src != null) {
            float[] dst = new float[src.length];
            for (int i = 0; i < src.length; i++) {
                dst[i] = src[i];
            }
            return dst;
        }
        return null;
    }
    
    /**
     * Elements are unboxed in list order; a null element throws NullPointerException.
     */
    public static int[] list2i(List<Integer> list) {
        int[] ii = new int[list.size()];
        for (int i = 0; i < ii.length; i++) {
            ii[i] = list.get(i);
        }
        return ii;
    }

    public static int[] f2i(float[] src) {
        if (src != null) {
            int[] dst = new int[src.length];
            for (int i = 0; i < src.length; i++) {
                // The cast truncates toward zero, so 2.7 becomes 2, -2.7 becomes -2 and NaN
                // becomes 0.
                dst[i] = (int) src[i];
            }
            return dst;
        }
        return null;
    }

    /**
     * The first pass sums row lengths and the second copies each row at the running offset.
     * Example: {{1,2},{3}} gives {1,2,3}.
     */
    public static float[] ff2f(float[][] src) {
        int sz = 0;
        for (float[] f : src) {
            sz += f.length;
        }
        float[] result = new float[sz];
        int off = 0;
        for (float[] f : src) {
            System.arraycopy(f, 0, result, off, f.length);
            off += f.length;
        }
        return result;
    }

    /**
     * Same concatenation for double rows.
     */
    public static double[] ff2f(double[][] src) {
        int sz = 0;
        for (double[] f : src) {
            sz += f.length;
        }
        double[] result = new double[sz];
        int off = 0;
        for (double[] f : src) {
            System.arraycopy(f, 0, result, off, f.length);
            off += f.length;
        }
        return result;
    }

    /**
     * Same concatenation for int rows.
     */
    public static int[] ff2f(int[][] src) {
        int sz = 0;
        for (int[] f : src) {
            sz += f.length;
        }
        int[] result = new int[sz];
        int off = 0;
        for (int[] f : src) {
            System.arraycopy(f, 0, result, off, f.length);
            off += f.length;
        }
        return result;
    }

    public static double[] f2d(float[] src) {
        if (src != null) {
            double[] dst = new double[src.length];
            for (int i = 0; i < src.length; i++) {
                dst[i] = src[i];
            }
            return dst;
        }
        return null;
    }

    public static float[] d2f(double[] src) {
        if (src != null) {
            float[] dst = new float[src.length];
            for (int i = 0; i < src.length; i++) {
                // Narrowing may lose precision, and values beyond the float range become infinity.
                dst[i] = (float) src[i];
            }
            return dst;
        }
        return null;
    }

    /**
     * add delta to each numeric cell of an array
     * @param ff array to change
     * @param delta delta to add to each of numeric cells
     * @return same as ff parameter
     */
    public static <T>  T add(T ff, float delta) {
        // Works on any array through java.lang.reflect.Array, so primitive arrays are changed in
        // place via boxing. Each number is computed in double and narrowed back to its own type,
        // e.g. an int cell 5 with delta 0.7 stays 5. Non-numeric cells are left as they are.
        if (ff != null && Array.getLength(ff) > 0) {
            for (int i = 0; i < Array.getLength(ff); i++) {
                Object o = Array.get(ff, i);
                if (o instanceof Number) {
                    Number os = ((Number) o).doubleValue() + delta;
                    if (o instanceof Double) {
                        o = os.doubleValue();
                    } else if (o instanceof Float) {
                        o = os.floatValue();
                    } else if (o instanceof Long) {
                        o = os.longValue();
                    } else if (o instanceof Integer) {
                        o = os.intValue();
                    } else if (o instanceof Short) {
                        o = os.shortValue();
                    } else if (o instanceof Byte) {
                        o = os.byteValue();
                    }
                    // The value is set back in the cell's own boxed type so that Array.set can
                    // unwrap it into a primitive array.
                    Array.set(ff, i, o);
                }
            }
        }
        return ff;
    }

    /**
     * multiply each numeric cell of an array by scale
     * @param ff array to change
     * @param scale factor to multiply each of numeric cells by
     * @return same as ff parameter
     */
    public static <T> T scale(T ff, float scale) {
        if (ff != null && Array.getLength(ff) > 0) {
            for (int i = 0; i < Array.getLength(ff); i++) {
                Object o = Array.get(ff, i);
                if (o instanceof Number) {
                    // Same narrowing as add, e.g. a short cell 3 scaled by 1.5 gives 4.5, then 4.
                    Number os = ((Number) o).doubleValue() * scale;
                    if (o instanceof Double) {
                        o = os.doubleValue();
                    } else if (o instanceof Float) {
                        o = os.floatValue();
                    } else if (o instanceof Long) {
                        o = os.longValue();
                    } else if (o instanceof Integer) {
                        o = os.intValue();
                    } else if (o instanceof Short) {
                        o = os.shortValue();
                    } else if (o instanceof Byte) {
                        o = os.byteValue();
                    }
                    Array.set(ff, i, o);
                }
            }
        }
        return ff;
    }
    
    public static int differsAt(int[] a, int[] b, int len) {
        // Returns -2 for null input, -1 when no difference is found, otherwise the index of the
        // first mismatch.
        if (a==null || b==null) return -2;
        return differsAtRelativePosition(a, 0, b, 0, len);
    }
    
    public static int differsAtRelativePosition(int[] a, int aOff, int[] b, int bOff, int len) {
        if (a==null || b==null) return -2;
        // A range that runs past either array also gives -2, before any element is compared.
        if (a.length<aOff+len || b.length<bOff+len) return -2;
        for(int i=0;i<len;i++){
            // The index is a's absolute position, e.g. aOff 3 with the first mismatch at i 1 gives
            // 4.
            if (a[aOff+i]!=b[bOff+i]) return aOff+i;
        }
        return -1;
    }

}
