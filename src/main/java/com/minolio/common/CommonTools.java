/*
 * Gathers static helpers for streams, bytes, hex text, loose type conversion, Base64, debug dumps
 * and multi-dimensional index ranges. Most methods are independent and keep no state, with two
 * exceptions. The Base64 methods share reflective handles that initBase64 fills lazily on first
 * use. dumpArray shares one Decycle instance across the nested calls it makes for elements, and
 * resets it in the call for which check returned FIRST. Range holds inclusive start/end pairs per
 * dimension, Position supplies coordinates to build one, and iterable() walks every cell by
 * offsetting the index tuples of a GridIterable built from sizes().
 */
package com.minolio.common;

import com.minolio.common.collections.GridIterable;
import com.minolio.common.io.ForcedFilterInputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.security.InvalidParameterException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommonTools {

    /**
     * Reads repeatedly until len bytes are in buf or the stream ends, advancing off and shrinking
     * len by each count. It returns the total read, or -1 only when the stream ended before any
     * byte arrived. Example with len 10: reads of 4 and then 6 return 10, while reads of 4 and
     * then end of stream return 4.
     */
    public static int is2bytes(InputStream is, byte[] buf, int off, int len) throws IOException {
        int result = 0;
        int c = 0;
        while ((c = is.read(buf, off, len)) != -1) {
            result += c;
            off += c;
            len -= c;
            // A read asked for 0 bytes returns 0 rather than -1, so without this break a fully
            // filled buffer would loop forever.
            if (len == 0) {
                break;
            }
        }
        // c is -1 here when the loop ended at end of stream; a partial read keeps its positive
        // count instead of -1.
        if (c == -1 && result == 0) {
            result = c;
        }
        return result;
    }

    /**
     * Offset 0 with length -1 reads the whole remaining stream.
     */
    public static byte[] is2bytes(InputStream is) throws IOException {
        return is2bytes(is, 0, -1);

    }

    /**
     * Skips offset bytes, then copies either the rest of the stream (length -1) or length bytes
     * through a 1024-byte buffer. The stream is not closed here. Example with length 1500: the
     * first read of 1024 leaves len 476; a second read of 1024 makes len -548, so only 1024 - 548
     * = 476 bytes of it are written, 1500 in all.
     */
    public static byte[] is2bytes(InputStream is, long offset, int length) throws IOException {
        // Returns before skipping, so a zero length leaves the stream untouched.
        if (length == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int c = 0;
        if (offset > 0) {
            is.skip(offset);
        }
        if (length != -1) {
            int len = length;
            while ((c = is.read(buf)) != -1) {
                len -= c;
                // A negative len means this block overshot the request by -len bytes; c + len is
                // the part still wanted.
                if (len < 0) {
                    bos.write(buf, 0, c + len);
                    break;
                } else {
                    bos.write(buf, 0, c);
                }
            }
        } else {
            while ((c = is.read(buf)) != -1) {
                bos.write(buf, 0, c);
            }
        }
        bos.close();
        return bos.toByteArray();
    }

    /**
     * Buffers every byte up to end of stream and decodes it in one step, so multi-byte characters
     * split across 1024-byte reads still decode correctly. A null encoding uses the platform
     * default charset; an unknown name throws from Charset.forName. The stream is not closed here.
     */
    public static String is2string(InputStream is, String encoding) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int c = 0;
        while ((c = is.read(buf)) != -1) {
            bos.write(buf, 0, c);
        }
        bos.close();
        Charset cs = encoding == null ? Charset.defaultCharset() : Charset.forName(encoding);
        return new String(bos.toByteArray(), cs);
    }

    /**
     * compares two streams and returns the difference
     *
     * @param isA the first stream to be processed
     * @param isB the next stream to be processed
     * @return the first difference as int array. <ul> <li>int[0] = 0 : whether
     * equal (0) or first byte difference (!= 0) <li>int[1] = 1 : whether
     * different length (1), or (0) <li>int[1] = 2 : whether different bytes
     * (with different return values (int[0]) is 1), or (0) <li>int[1] = 3 :
     * whether an error occured, or (0) <ul>
     */
    public static int[] compareInputStreams(InputStream isA, InputStream isB) {
        // Results are {sign, kind}. Kind 0 means equal, or a null comparison where both null gives
        // 0, a null isA gives -1 and a null isB gives 1. Kind 1 means the lengths differ, kind 2
        // means a byte differs, and kind 3 means an exception occurred. Every non-null stream is
        // closed in finally, including on the early returns, and close errors are swallowed.
        try {
            if (isA == null || isB == null) {
                return new int[]{isA == isB ? 0 : (isA == null ? -1 : 1), 0};
            }
            byte[] bufA = new byte[5 * 1024], bufB = new byte[5 * 1024];
            //  make the stream safe to read "in the blocks"
            isA = isA instanceof ForcedFilterInputStream ? isA : new ForcedFilterInputStream(isA);
            // The per-read count check below treats any count mismatch as a length difference, so
            // equal content has to come back in equally sized chunks from both wrapped streams.
            isB = isB instanceof ForcedFilterInputStream ? isB : new ForcedFilterInputStream(isB);
            int c = 0;
            while ((c = isA.read(bufA)) != -1) {
                int c1 = isB.read(bufB);
                // Integer.compareTo gives -1, 0 or 1. Example: if isA returns 100 bytes while isB
                // is already at end (-1), the result is {1, 1} and isA is the longer stream.
                if (c != c1) {
                    return new int[]{Integer.valueOf(c).compareTo(c1), 1};
                }
                boolean ok = true;
                for (int i = 0; i < c; i++) {
                    if (bufA[i] != bufB[i]) {
                        // Byte.compareTo returns the difference of the signed values, not just its
                        // sign. Example: 0xFF (-1) against 0x01 gives {-2, 2}, so bytes of 0x80
                        // and above sort below smaller ones.
                        return new int[]{Byte.valueOf(bufA[i]).compareTo(bufB[i]), 2};
                    }
                }
            }
            //  the second stream still has data, so it is longer
            if (isB.read(bufB) != -1) {
                return new int[]{-1, 1};
            }
            isA.close();
            isB.close();
        } catch (Throwable th) {
            // Any Throwable, including one thrown by read, is reported as {-1, 3} instead of being
            // propagated.
            return new int[]{-1, 3};
        } finally {
            if (isA != null) {
                try {
                    isA.close();
                } catch (Throwable th) {
                }
            }
            if (isB != null) {
                try {
                    isB.close();
                } catch (Throwable th) {
                }
            }
        }
        return new int[]{0, 0};
    }

    /**
     * Reads characters in blocks of 1024 until end of input; the reader is not closed here.
     */
    public static String reader2string(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        int c = 0;
        while ((c = reader.read(buf)) != -1) {
            sb.append(buf, 0, c);
        }
        return sb.toString();
    }

    /**
     * finds first occurrence od search byte array in src at offset off of
     * length len
     *
     * @param src byte array where to search
     * @param off first byte to search
     * @param len number of bytes to search
     * @param search array of bytes searched in src
     * @return position of search in src relative to off, or -1 if not found
     */
    public static int findBytes(byte[] src, int off, int len, byte[] search) {
        // The window off..off+len must lie inside src, off must be a valid index, and search must
        // fit in the window; otherwise -1. An empty src is therefore always rejected, even with
        // len 0.
        if (src == null || search == null
                || off >= src.length || off + len > src.length
                || search.length > len) {
            return -1;
        }
        return findBytes(src, off, len, search, 0, search.length);
    }

    /**
     * finds first occurrence od search byte array in src at offset off of
     * length len
     *
     * @param src byte array where to search
     * @param off first byte to search
     * @param len number of bytes to search
     * @param search byte array containing the value to be searched
     * @param searchOff offset of the value to search in the search buffer
     * @param searchLen length of the values to search in the search buffer
     * @return position of search in src relative to off, or -1 if not found
     */
    public static int findBytes(byte[] src, int off, int len, byte[] search, int searchOff, int searchLen) {
        // In addition to the window checks, searchOff must index into search and
        // searchOff+searchLen must stay within it, so an empty search array returns -1.
        if (src == null || search == null
                || off >= src.length || off + len > src.length
                || searchLen > len
                || searchOff >= search.length || searchOff + searchLen > search.length) {
            return -1;
        }
        int sPos = 0;
        // Naive matching: sPos counts how many bytes of the pattern match so far. On a mismatch, i
        // moves back to the start of the partial match and the loop's increment then resumes one
        // byte later.
        for (int i = 0; i < len; i++) {
            if (src[i + off] == search[searchOff + sPos]) {
                sPos++;
            } else {
                //  restart matching one byte after the start of the partial match
                i -= sPos;
                sPos = 0;
            }
            if (sPos == searchLen) {
                // i is the index of the last matched byte, so the result is relative to off.
                // Example: src "aab", search "ab". Index 1 breaks the first partial match and i
                // returns to 0, the scan restarts at index 1, and it completes at i = 2, giving 2
                // - 2 + 1 = 1.
                return i - sPos + 1;
            }
        }
        return -1;
    }

    /**
     * converts number to hex value containing at least chars characters. if
     * zeroChar == null then it inserts '0'
     *
     * @param v the numeric value to convert
     * @param chars the number of hex characers in output
     * @param zeroChar the character used to fill the hex value up to chars
     * @return a string containing hex number representation
     */
    public static String numberToHex(Number v, Integer chars, Character zeroChar) {
        // The digits come from Integer/Long.toHexString, so they are lowercase. Output longer than
        // chars is never cut; only shorter output is padded on the left.
        if (zeroChar == null) {
            zeroChar = '0';
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof Byte) {
            if (chars == null) {
                chars = 2;
            }
            // Masking keeps a negative byte in its own width: (byte)-1 gives "ff" instead of the
            // sign-extended "ffffffff". The Short branch does the same with 0xffff.
            sb.append(Integer.toHexString(v.intValue() & 0xff));
        } else if (v instanceof Short) {
            if (chars == null) {
                chars = 4;
            }
            sb.append(Integer.toHexString(v.intValue() & 0xffff));
        } else if (v instanceof Integer) {
            if (chars == null) {
                chars = 8;
            }
            sb.append(Integer.toHexString(v.intValue()));
        } else if (v instanceof Long) {
            if (chars == null) {
                chars = 16;
            }
            sb.append(Long.toHexString(v.longValue()));
        } else {
            // Any other Number, for example a Double, goes through longValue, so 3.7 becomes
            // "0000000000000003" with the default width of 16.
            if (chars == null) {
                chars = 16;
            }
            sb.append(Long.toHexString(v.longValue()));
        }
        while (sb.length() < chars) {
            sb.insert(0, zeroChar);
        }
        return sb.toString();
    }

    /**
     * converts byte to a hex view
     *
     * @param b the byte to be cast
     * @return the hex value two-hex-digit String representation of the input
     * byte
     */
    public static String byteToHex(byte b) {
        // Fills the output from the right, low nibble first, with uppercase digits.
        char[] c = new char[2];
        for (int i = 0; i < 2; i++) {
            byte b1 = (byte) (b & 0xf);
            // Since '7' is 55, nibble 10 becomes 65, which is 'A'. Example: (byte)0xAB gives 'B'
            // in c[1], then after the arithmetic shift the low nibble is A, which goes into c[0],
            // giving "AB".
            c[1 - i] = b1 < 10 ? (char) (b1 + '0') : (char) (b1 + '7');
            // The sign bits brought in by shifting a negative byte do not matter, because only the
            // low 4 bits are used on each pass.
            b >>= 4;
        }
        return new String(c);
    }

    /**
     * converts buffer of bytes to hex view
     *
     * @param data the array of bytes to be displayed
     * @param groupCount number of bytes in a byte group
     * @param lineCount total number of byte values to be displayed in a row
     * @param byteSeparator string value that is appended after each byte
     * @param groupSeparator string value that is inserted between each byte
     * group
     * @param lineSeparator string value to be inserted between each line of
     * output (it is not appended at the end of string, only if there exists
     * another line)
     * @return the string representation of input array according to the set
     * parameters
     */
    public static String bytesToHex(byte[] data, int groupCount, int lineCount, String byteSeparator, String groupSeparator, String lineSeparator) {
        // Defaults to including the text column.
        return bytesToHex(data, groupCount, lineCount, byteSeparator, groupSeparator, lineSeparator, true);
    }

    /**
     * converts buffer of bytes to hex view
     *
     * @param data the array of bytes to be displayed
     * @param groupCount number of bytes in a byte group
     * @param lineCount total number of byte values to be displayed in a row
     * @param byteSeparator string value that is appended after each byte
     * @param groupSeparator string value that is inserted between each byte
     * group
     * @param lineSeparator string value to be inserted between each line of
     * output (it is not appended at the end of string, only if there exists
     * another line)
     * @param includeText whether the text representation should be appended
     * @return the string representation of input array according to the set
     * parameters
     */
    public static String bytesToHex(byte[] data, int groupCount, int lineCount, String byteSeparator, String groupSeparator, String lineSeparator, boolean includeText) {
        // Defaults to leaving out offset prefixes.
        return bytesToHex(data, groupCount, lineCount, byteSeparator, groupSeparator, lineSeparator, includeText, false);
    }

    /**
     * i counts bytes from 1, so i % groupCount and i % lineCount fire after the last byte of a
     * group or line. Both counts must be positive, because % by zero throws ArithmeticException
     * even for empty data. Full lines get their text column as soon as they are complete; a
     * trailing partial line is padded and given its text column after the loop.
     */
    public static String bytesToHex(byte[] data, int groupCount, int lineCount, String byteSeparator, String groupSeparator, String lineSeparator, boolean includeText, boolean includeOffsetInfo) {
        StringBuilder sb = new StringBuilder();
        if (data != null) {
            for (int i = 1; i <= data.length; i++) {
                // The offset of the line's first byte is printed in hex with at least four digits;
                // for example, the second line of a 16-per-line dump starts with "0010: ".
                if (includeOffsetInfo && (i == 1 || (i - 1) % lineCount == 0)) {
                    String off = Integer.toHexString(i - 1);

                    while (off.length() < 4) {
                        off = "0" + off;
                    }
                    sb.append(off + ": ");
                }
                sb.append(byteToHex(data[i - 1]));
                sb.append(byteSeparator);
                if (i % groupCount == 0) {
                    sb.append(groupSeparator);
                }
                if (i % lineCount == 0) {
                    if (includeText) {
                        sb.append("  ");
                        for (int j = i - lineCount; j < i; j++) {
                            // Bytes are signed, so everything from 0x80 upward is negative and
                            // shows as '.', as do control bytes below 32.
                            if (data[j] >= 32) {
                                sb.append((char) data[j]);
                            } else {
                                sb.append('.');
                            }
                            // Inside the text column, byteSeparator marks group boundaries, except
                            // after the line's last group.
                            if ((j + 1) % groupCount == 0 && (j + 1) % lineCount != 0) {
                                sb.append(byteSeparator);
                            }
                        }
                    }
                    // No line separator follows the final byte, so the output never ends with one.
                    if (i != data.length) {
                        sb.append(lineSeparator);
                    }
                }
            }
            if (data.length % lineCount > 0) {
                if (data.length > lineCount) {
                    // Adds three spaces per missing byte, matching two hex digits plus a
                    // one-character byteSeparator. Example: 6 bytes at 4 per line leaves 2, so
                    // bytes 3 and 4 are padded, with groupSeparator after slot 4 when groupCount
                    // is 2. A dump shorter than one line gets no padding.
                    for (int i = data.length % lineCount + 1; i <= lineCount; i++) {
                        sb.append("   ");
                        if (i != 0 && i % groupCount == 0) {
                            sb.append(groupSeparator);
                        }
                    }
                }
                if (includeText) {
                    sb.append("  ");
                    // This starts at the first byte of the partial line; for example, 10 bytes at
                    // 4 per line start at index 8.
                    for (int j = (data.length / lineCount) * lineCount; j < data.length; j++) {
                        if (data[j] >= 32) {
                            sb.append((char) data[j]);
                        } else {
                            sb.append('.');
                        }
                        if ((j + 1) % groupCount == 0 && (j + 1) % lineCount != 0) {
                            sb.append(byteSeparator);
                        }
                    }
                }
            }
        } else {
            // Null data gives a marker ending in a newline rather than an empty string.
            sb.append("no data\n");
        }
        return sb.toString();

    }

    /**
     * converts hex string to byte[]
     *
     * @param s the string to be converted, uneven length of the string adds
     * leading 0 to make whole string parse to bytes
     * @return the bytes array of the hex numbers in the string
     */
    public static byte[] hex2Bytes2(String s) {
        // Null or empty input yields the single byte {0}, not an empty array.
        if (s == null || s.isEmpty()) {
            s = "00";
        }
        if (s.length() % 2 == 1) {
            // A leading '0' is added to odd-length input, so "abc" becomes "0abc" and then {0x0a,
            // 0xbc}.
            s = "0" + s;
        }
        byte[] buf = new byte[s.length() / 2];
        for (int i = 0; i < s.length(); i = i + 2) {
            // Each pair is parsed in base 16; values 0x80 to 0xff wrap to negative bytes, and a
            // pair that is not hex throws NumberFormatException.
            buf[i / 2] = (byte) Integer.parseInt(s.substring(i, i + 2), 16);
        }
        return buf;
    }

    /**
     * converts hex string to byte[]
     *
     * @param s the string to be converted, uneven length of the string adds
     * leading 0 to make whole string parse to bytes
     * @return the bytes array of the hex numbers in the string
     */
    public static byte[] hex2Bytes(String s) {
        // Works from the last character back, so an odd leading character forms a byte on its own.
        // Unlike hex2Bytes2, an empty string gives an empty array and null throws.
        char[] chars = s.toCharArray();
        byte[] result = new byte[chars.length / 2 + (chars.length % 2)];
        // correction makes idx point at the low nibble of each pair. Example: "abcd" (even) gives
        // idx 3 then 1, producing 0xcd and 0xab. For "abc" (odd), idx is 2 and then 0, producing
        // 0xbc and 0x0a.
        int correction = chars.length % 2 == 0 ? 1 : 0;
        for (int i = result.length - 1; i >= 0; i--) {
            int idx = i * 2 + correction;
            byte b0 = char2byte(chars[idx]);
            // At idx 0 there is no high nibble left, so the lone leading digit becomes the whole
            // byte.
            if (idx > 0) {
                result[i] = (byte) ((char2byte(chars[idx - 1]) << 4) + b0);
            } else {
                result[i] = b0;
            }
        }
        return result;
    }

    /**
     * calculates decimal value of the char character describing hex number with
     * respect to the ascii code
     *
     * @param ch the hex character to be converted to value
     * @return the decimal value of hex character; if not hex character given,
     * it returns -1
     */
    private static byte char2byte(char ch) {
        switch (ch) {
            case '0':
                return 0;
            case '1':
                return 1;
            case '2':
                return 2;
            case '3':
                return 3;
            case '4':
                return 4;
            case '5':
                return 5;
            case '6':
                return 6;
            case '7':
                return 7;
            case '8':
                return 8;
            case '9':
                return 9;
            case 'a':
            case 'A':
                return 10;
            case 'b':
            case 'B':
                return 11;
            case 'c':
            case 'C':
                return 12;
            case 'd':
            case 'D':
                return 13;
            case 'e':
            case 'E':
                return 14;
            case 'f':
            case 'F':
                return 15;
            default:
                return -1;
        }
    }

    /**
     * Any parse failure, including null or blank text, gives defaultValue.
     */
    public static long toLong(String s, long defaultValue) {
        try {
            return Long.parseLong(s);
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    /**
     * Maps value linearly onto the range: min 10, max 20 and value 15 give 0.5. The result is not
     * clamped, so value 30 gives 2.0, and an empty or inverted range gives 0.
     */
    public static float toRelative(float min, float max, float value) {
        if (max < min || max == min) {
            return 0;
        }
        float v0 = max - min;
        float v1 = value - min;

        return v1 / v0;
    }

    /**
     * Uses the float's decimal string form, so 1.5f gives {1, 5}, and 1.10f prints as "1.1" and
     * gives {1, 1}. Values printed with an exponent, such as "1.0E10", fail to parse and give an
     * empty array.
     */
    public static int[] toMultiVersion(float p) {
        String s = "" + p;
        return toMultiVersion(s);
    }

    /**
     * "2.10.3" gives {2, 10, 3}. Any part that is not an integer, including an empty part as in
     * "1..2", makes the whole result empty. split drops trailing empty parts, so "1." gives {1}.
     */
    public static int[] toMultiVersion(String s) {
        if (s == null || s.isEmpty()) {
            return new int[0];
        }
        String[] ss = s.trim().split("\\.");
        int[] vv = new int[ss.length];
        try {
            for (int i = 0; i < vv.length; i++) {
                vv[i] = Integer.parseInt(ss[i]);
            }
            return vv;
        } catch (Throwable th) {
        }
        return new int[0];
    }

    /**
     * Any parse failure, including null, gives defaultValue.
     */
    public static int toInt(String s, int defaultValue) {
        try {
            return Integer.parseInt(s);
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    /**
     * "true" or "false" (in any case) gives that value; any other text, and null, gives
     * defaultValue.
     */
    public static boolean toBoolean(String s, boolean defaultValue) {
        if ("true".equalsIgnoreCase(s) || "false".equalsIgnoreCase(s)) {
            return Boolean.parseBoolean(s);
        }
        return defaultValue;
    }

    /**
     * A null or String target returns the text unchanged. Integer types try decimal first and then
     * hex with an optional "0x". Float and Double accept decimal only, Character takes the first
     * character, and Date tries epoch millis and then a list of formats. Any other target,
     * java.sql.Date included, returns the text unchanged.
     */
    public static <T> T toValue(String value, Class type) {
        if (value == null) {
            return null;
        }
        if (type == null) {
            return (T) value;
        }
        if (String.class == type) {
            return (T) value;
        }
        if (Byte.class == type || byte.class == type) {
            try {
                return (T) (Byte) Byte.parseByte(value);
            } catch (Throwable th) {
                //  hex!
                try {
                    String vx = value.toLowerCase();
                    if (vx.startsWith("0x")) {
                        vx = vx.substring(2);
                    }
                    // The hex fallback must fit in 8 unsigned bits. "c8" is accepted and becomes
                    // byte -56, while "200" fails as decimal and is rejected as hex (0x200). The
                    // message carries the decimal failure th, not th1.
                    if ((Integer.parseInt(vx, 16) & ~0xff) != 0) {
                        throw new NumberFormatException(vx);
                    }
                    return (T) (Byte) Integer.valueOf(Integer.parseInt(vx, 16)).byteValue();
                } catch (Throwable th1) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
        }
        if (Short.class == type || short.class == type) {
            try {
                return (T) (Short) Short.parseShort(value);
            } catch (Throwable th) {
                //  hex!
                try {
                    String vx = value.toLowerCase();
                    if (vx.startsWith("0x")) {
                        vx = vx.substring(2);
                    }
                    // "ffff" is accepted and becomes short -1; anything above 16 bits is rejected.
                    if ((Integer.parseInt(vx, 16) & ~0xffff) != 0) {
                        throw new NumberFormatException(vx);
                    }
                    return (T) (Short) Integer.valueOf(Integer.parseInt(vx, 16)).shortValue();
                } catch (Throwable th1) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
        }
        if (Integer.class == type || int.class == type) {
            try {
                return (T) (Integer) Integer.parseInt(value);
            } catch (Throwable th) {
                //  hex!
                try {
                    String vx = value.toLowerCase();
                    if (vx.startsWith("0x")) {
                        vx = vx.substring(2);
                    }
                    // Unsigned parsing lets "ffffffff" become -1 instead of overflowing.
                    return (T) (Integer) Integer.parseUnsignedInt(vx, 16);
                } catch (Throwable th1) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
        }
        if (Long.class == type || long.class == type) {
            try {
                return (T) (Long) Long.parseLong(value);
            } catch (Throwable th) {
                try {
                    String vx = value.toLowerCase();
                    if (vx.startsWith("0x")) {
                        vx = vx.substring(2);
                    }
                    // As with int, unsigned parsing maps "ffffffffffffffff" to -1.
                    return (T) (Long) Long.parseUnsignedLong(vx, 16);
                } catch (Throwable th1) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
        }
        if (Float.class == type || float.class == type) {
            try {
                return (T) (Float) Float.parseFloat(value);
            } catch (Throwable th) {
                throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
            }
        }
        if (Double.class == type || double.class == type) {
            try {
                return (T) (Double) Double.parseDouble(value);
            } catch (Throwable th) {
                throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
            }
        }
        if (Character.class == type || char.class == type) {
            try {
                // An empty string fails on charAt(0) and is reported as InvalidParameterException.
                return (T) (Character) value.charAt(0);
            } catch (Throwable th) {
                throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
            }
        }
        if (Boolean.class == type || boolean.class == type) {
            if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                return (T) (Boolean) Boolean.parseBoolean(value);
            }
            // Text other than "true" or "false" is true unless it is exactly "0", so "no" and
            // "off" both give true.
            return (T) (Boolean) (value.equalsIgnoreCase("On") || value.equalsIgnoreCase("Yes") || !value.equals("0"));
        }
        if (Date.class == type) {
            try {
                return (T) new Date(Long.parseLong(value));
            } catch (Throwable th) {
            }
            // The null entry selects the locale's MEDIUM date format. The patterns go from longest
            // to shortest because DateFormat.parse accepts a matching prefix: "yyyy-MM-dd" tried
            // first would read "2000-01-02 10:00" as midnight.
            String[] ss = new String[]{null, "yyyy-MM-dd HH:mm:ss.SSS Z", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss Z", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm Z", "yyyy-MM-dd HH:mm", "yyyy-MM-dd Z", "yyyy-MM-dd",};
            for (String dfs : ss) {
                try {
                    DateFormat sd = dfs != null ? new SimpleDateFormat(dfs) : SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM);
                    return (T) sd.parse(value);
                } catch (Throwable th) {
                }
            }
        }
        // Reached when a Date string matches no format, in which case the original text is
        // returned.
        return (T) value;
    }

    /**
     * converts the input value to output value of the type requested. It
     * processes just basic numbers. everything else is returned the same value.
     *
     * @param <T> the result type
     * @param value the value to be converted
     * @param type type to which the value should be converted
     * @return the converted value of requested type, if cannot be converted
     * then just value
     */
    public static <T> T toValue(Object value, Class type) {
        if (value == null) {
            return null;
        }
        if (type == null) {
            return (T) value;
        }
        if (value instanceof String) {
            return (T) toValue((String) value, type);
        }
        if (String.class == type) {
            return (T) value.toString();
        }
        if (value instanceof Number) {
            if (Byte.class == type || byte.class == type) {
                try {
                    return (T) (Byte) ((Number) value).byteValue();
                } catch (Throwable th) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
            if (Short.class == type || short.class == type) {
                try {
                    return (T) (Short) ((Number) value).shortValue();
                } catch (Throwable th) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
            if (Integer.class == type || int.class == type) {
                try {
                    return (T) (Integer) ((Number) value).intValue();
                } catch (Throwable th) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
            if (Long.class == type || long.class == type) {
                try {
                    return (T) (Long) ((Number) value).longValue();
                } catch (Throwable th) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
            if (Float.class == type || float.class == type) {
                try {
                    return (T) (Float) ((Number) value).floatValue();
                } catch (Throwable th) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
            if (Double.class == type || double.class == type) {
                try {
                    return (T) (Double) ((Number) value).doubleValue();
                } catch (Throwable th) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
            if (Date.class == type) {
                try {
                    return (T) new Date(((Number) value).longValue());
                } catch (Throwable th) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
            if (java.sql.Date.class == type) {
                try {
                    return (T) new java.sql.Date(((Number) value).longValue());
                } catch (Throwable th) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
            if (java.sql.Time.class == type) {
                try {
                    return (T) new Time(((Number) value).longValue());
                } catch (Throwable th) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
            if (java.sql.Timestamp.class == type) {
                try {
                    return (T) new java.sql.Timestamp(((Number) value).longValue());
                } catch (Throwable th) {
                    throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
                }
            }
        } else if (Character.class == type || char.class == type) {
            try {
                // The (T) cast is unchecked, so the object is returned unchanged whatever its
                // class; the Boolean and Date branches below behave the same way.
                return (T) value;
            } catch (Throwable th) {
                throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
            }
        } else if (Boolean.class == type || boolean.class == type) {
            try {
                return (T) value;
            } catch (Throwable th) {
                throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
            }
        } else if (Date.class == type) {
            try {
                return (T) value;
            } catch (Throwable th) {
                throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
            }
        } else if (java.sql.Date.class == type) {
            try {
                if (value instanceof java.sql.Date) {
                    return (T) value;
                } else if (!(value instanceof Date)) {
                    return (T) value;
                }
                return (T) new java.sql.Date(((Date) value).getTime());
            } catch (Throwable th) {
                throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
            }
        } else if (java.sql.Time.class == type) {
            try {
                if (value instanceof java.sql.Time) {
                    return (T) value;
                } else if (!(value instanceof Date)) {
                    return (T) value;
                }
                return (T) new java.sql.Time(((Date) value).getTime());
            } catch (Throwable th) {
                throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
            }
        } else if (java.sql.Timestamp.class == type) {
            try {
                if (value instanceof java.sql.Timestamp) {
                    return (T) value;
                } else if (!(value instanceof Date)) {
                    return (T) value;
                }
                return (T) new java.sql.Timestamp(((Date) value).getTime());
            } catch (Throwable th) {
                throw new InvalidParameterException("Cannot interpret '" + value + "' as " + type + ": " + th);
            }
        }
        return (T) value;
    }

    /**
     * The encode and decode instances stay null for the Android backend, whose methods are static
     * and are invoked with a null target.
     */
    private static Object base64EncodeInstance, base64DecodeInstance;
    private static Method base64Encode, base64Decode;
    /**
     * base64Android selects the call shape with the extra flags argument. base64Initialized stays
     * false when no backend was fully found, so every call retries the lookup.
     */
    private static boolean base64Initialized = false, base64Android = false, initializingBase64 = false;

    /**
     * Synchronized so only one thread probes the class loader at a time. android.util.Base64 is
     * tried first; sun.misc is tried only if no Android encoder was found. If either handle is
     * still null, the public methods fall back to java.util.Base64 for that direction only.
     */
    private synchronized static void initBase64() {
        if (base64Initialized || initializingBase64) {
            return;
        }
        initializingBase64 = true;
        //  test andorid first
        try {
            Class cl = CommonTools.class.getClassLoader().loadClass("android.util.Base64");
            if (cl != null) {
                base64Encode = cl.getMethod("encodeToString", byte[].class, int.class);
                base64Decode = cl.getMethod("decode", String.class, int.class);
                base64Android = true;
                base64Initialized = true;
            }
        } catch (Throwable th) {
        }
        if (base64Encode == null) {
            try {
                Class cl = CommonTools.class.getClassLoader().loadClass("sun.misc.BASE64Encoder");
                if (cl != null) {
                    base64EncodeInstance = cl.newInstance();
                    base64Encode = cl.getMethod("encode", byte[].class);
                }
                cl = CommonTools.class.getClassLoader().loadClass("sun.misc.BASE64Decoder");
                if (cl != null) {
                    base64DecodeInstance = cl.newInstance();
                    base64Decode = cl.getMethod("decodeBuffer", String.class);
                }
                base64Initialized = true;
                base64Android = false;
            } catch (Throwable th) {
            }
        }

        initializingBase64 = false;
    }

    public static String toBase64(byte[] buf) {
        // The unlocked check only skips the call; initBase64 re-checks both flags under its lock.
        if (!base64Initialized) {
            initBase64();
        }
        if (base64Encode != null) {
            try {
                if (base64Android) {
                    // Passes flags 0 as the second argument of the Android encodeToString method.
                    return (String) base64Encode.invoke(base64EncodeInstance, buf, 0);
                } else {
                    return (String) base64Encode.invoke(base64EncodeInstance, buf);
                }
            } catch (Throwable th) {
                // Reflection failures become an unchecked RuntimeException here, while fromBase64
                // reports them as IOException.
                throw new RuntimeException("Failed to base64 encode: " + th);
            }
        }
        // The basic java.util encoder is used when no reflective encoder was found.
        return java.util.Base64.getEncoder().encodeToString(buf);
    }

    //  methods to convert to/from base64 - use "android.util" or "sun.misc" package via reflection if available, else java.util.Base64
    public static byte[] fromBase64(String base64str) throws IOException {
        if (!base64Initialized) {
            initBase64();
        }
        if (base64Decode != null) {
            try {
                if (base64Android) {
                    return (byte[]) base64Decode.invoke(base64DecodeInstance, base64str, 0);
                } else {
                    return (byte[]) base64Decode.invoke(base64DecodeInstance, base64str);
                }
            } catch (Throwable th) {
                throw new IOException("Failed to base64 encode: " + th, th);
            }
        }
        // The java.util decoder reports bad input as IllegalArgumentException, not IOException.
        return java.util.Base64.getDecoder().decode(base64str);
    }

    /**
     * With a null Throwable, a new Exception is created here, so the dump shows the current call
     * path starting at dumpTrace. Each frame, up to depth of them, is printed on its own indented
     * line as "Class.method() in File(line)"; a depth of 0 or less prints only the Throwable's
     * text.
     */
    public static String dumpTrace(Throwable th, int depth) {
        StringBuilder sb = new StringBuilder();
        if (th == null) {
            th = new Exception("dumpTrace only");
        }
        if (th != null) {
            sb.append("" + th);
            StackTraceElement[] sts = th.getStackTrace();
            for (int i = 0; i < Math.min(sts.length, depth); i++) {
                sb.append("\n  ");
                StackTraceElement st = sts[i];
                sb.append(st.getClassName() + "." + st.getMethodName() + "() in " + st.getFileName() + "(" + st.getLineNumber() + ")");
            }
        }
        return sb.toString();
    }

    public static void delay(int ms) {
        try {
            // An interrupt ends the sleep early and is swallowed, so the call can return before ms
            // has passed.
            Thread.sleep(ms);
        } catch (Throwable th) {
        }
    }

    /**
     * Null-safe, and the runtime classes must match exactly, so Integer 1 against Long 1, or int[]
     * against Integer[], is false. Primitive arrays are compared element by element with ==, which
     * makes NaN elements unequal and treats 0.0 and -0.0 as equal. Object array elements use
     * equals, so nested arrays inside them compare by identity.
     */
    public static boolean equals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (!a.getClass().equals(b.getClass())) {
            return false;
        }
        if (!a.getClass().isArray()) {
            return a.equals(b);
        }
        if (Array.getLength(a) != Array.getLength(b)) {
            return false;
        }
        if (Array.getLength(a) == 0) {
            return true;
        }
        // The cast of b is guaranteed to succeed because both classes were checked above.
        if (a instanceof byte[]) {
            byte[] aa = (byte[]) a;
            for (int i = 0; i < aa.length; i++) {
                if (((byte[]) b)[i] != aa[i]) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof short[]) {
            short[] aa = (short[]) a;
            for (int i = 0; i < aa.length; i++) {
                if (((short[]) b)[i] != aa[i]) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof int[]) {
            int[] aa = (int[]) a;
            for (int i = 0; i < aa.length; i++) {
                if (((int[]) b)[i] != aa[i]) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof long[]) {
            long[] aa = (long[]) a;
            for (int i = 0; i < aa.length; i++) {
                if (((long[]) b)[i] != aa[i]) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof float[]) {
            float[] aa = (float[]) a;
            for (int i = 0; i < aa.length; i++) {
                if (((float[]) b)[i] != aa[i]) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof double[]) {
            double[] aa = (double[]) a;
            for (int i = 0; i < aa.length; i++) {
                if (((double[]) b)[i] != aa[i]) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof char[]) {
            char[] aa = (char[]) a;
            for (int i = 0; i < aa.length; i++) {
                if (((char[]) b)[i] != aa[i]) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof boolean[]) {
            boolean[] aa = (boolean[]) a;
            for (int i = 0; i < aa.length; i++) {
                if (((boolean[]) b)[i] != aa[i]) {
                    return false;
                }
            }
            return true;
        }
        int i = 0;
        for (Object oA : (Object[]) a) {
            Object oB = ((Object[]) b)[i++];
            if (oA == null && oB == null) {
                //  continue
            } else if (oA == null && oB != null || oB == null && oA != null) {
                return false;
            } else if (!oA.equals(oB)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Reverses a List or an array in place and returns false without changes when there are fewer
     * than two elements. Anything else makes Array.getLength throw. The List must support set.
     */
    public static boolean reverse(Object obj) {
        if (obj instanceof List) {
            List lst = (List)obj;
            int len = lst.size()-1;
            if (len < 1) {
                return false;
            }
            // len is the last index, so (len + 1) / 2 pairs are swapped. A size of 5 swaps 0 with
            // 4 and 1 with 3 and leaves the middle element; a size of 4 swaps 0 with 3 and 1 with
            // 2.
            for (int i=0; i<(len+1)/2; i++) {
                Object t = lst.get(i);
                lst.set(i, lst.get(len - i));
                lst.set(len-i, t);
            }
            return true;
        } else {
            if (Array.getLength(obj) <= 1) {
                return false;
            }
            int len = Array.getLength(obj)-1;
            for (int i=0; i<(len+1)/2; i++) {
                Object t = Array.get(obj, i);
                Array.set(obj, i, Array.get(obj, len - i));
                Array.set(obj, len-i, t);
            }
            return true;
        }        
    }
    
    /**
     * A null map gives "" while an empty map gives "{}". Each entry goes on its own line indented
     * by two spaces, and continuation lines of multi-line values are indented by four.
     */
    public static String dumpMap(Map map) {
        StringBuilder sb = new StringBuilder();
        if (map == null) {
            return sb.toString();
        }
        sb.append("{");
        if (!map.isEmpty()) {
            for (Object key : map.keySet()) {
                sb.append("\n  " + key + ": ");
                Object val = map.get(key);
                if (val == null) {
                    sb.append("null");
                } else if (val.getClass().isArray()) {
                    sb.append(dumpArray(val).replace("\n", "\n    "));
                } else {
                    sb.append(val.toString().replace("\n", "\n    "));
                }
            }
        }
        sb.append("}");
        return sb.toString();
    }
    
    public static String dumpArray(Object obj) {
        return dumpArray(obj, null);
    }
    
    public static String dumpArray(Object obj, Integer decimals) {
        return dumpArray(obj, decimals, null);
    }
    
    /**
     * A single instance is shared by every dumpArray call, including the nested calls made for
     * elements.
     */
    private static Decycle daDecycle = new Decycle();
    
    /**
     * When check reports DUP for the object, "#DUP#" is returned instead of descending into it
     * again. Collections and arrays print as "[a, b]", and each nested array or collection starts
     * on a new line indented by two spaces. Example: {{1, 2}, {3}} gives "[\n  [1, 2], \n  [3]]".
     */
    public static String dumpArray(Object obj, Integer decimals, Integer radix) {
        Decycle.DTYPE dt = daDecycle.check(obj);
        try {
            if (Decycle.DTYPE.DUP.equals(dt)) {
                return "#DUP#";
            }
            if (obj instanceof Collection) {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                boolean first = true;
                for (Object objI : (Collection)obj) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(", ");
                    }
                    if ((objI != null && objI.getClass().isArray()) || objI instanceof Collection) {
                        sb.append("\n  " + dumpArray(objI, decimals, radix).replace("\n", "\n  "));
                    } else {
                        String s = objI instanceof Number ? dumpNumber((Number)objI, decimals, radix) : objI + "";
                        sb.append(s);
                    }
                }
                sb.append("]");
                return sb.toString();
            }
            if (obj != null && obj.getClass().isArray()) {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (int i = 0; i < Array.getLength(obj); i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    Object objI = Array.get(obj, i);
                    if ((objI != null && objI.getClass().isArray()) || objI instanceof Collection) {
                        sb.append("\n  " + dumpArray(objI, decimals, radix).replace("\n", "\n  "));
                    } else {
                        String s = objI instanceof Number ? dumpNumber((Number)objI, decimals, radix) : objI + "";
                        sb.append(s);
                    }
                }
                sb.append("]");
                return sb.toString();
            }
            if (obj == null) {
                return "null";
            }
            return obj instanceof Number ? dumpNumber((Number)obj, decimals, radix) : obj + "";
        } finally {
            // Only the call for which check returned FIRST clears the shared state, in finally so
            // it also happens on exceptions.
            if (Decycle.DTYPE.FIRST.equals(dt)) {
                daDecycle.reset();
            }
        }
    }
    
    /**
     * A Byte with radix 16 prints unsigned without padding, so (byte)-1 gives "ff". Any other
     * radix goes through longValue, dropping fractions. decimals truncates rather than rounds and
     * keeps an exponent: 3.14159 with 2 gives "3.14", 1.2345E10 with 1 gives "1.2E10", and 3.14159
     * with 0 gives "3.".
     */
    public static String dumpNumber(Number num, Integer decimals, Integer radix) {
        if (num instanceof Byte) {
            if (radix != null && radix == 16) {
                int i = 0xff & num.byteValue();
                return Integer.toHexString(i);
            }
        }
        String s = radix != null ? Long.toString(num.longValue(), radix) : num + "";
            
        if (decimals != null) {
            int idx = s.indexOf(".");
            if (idx >= 0) {
                int eIdx = s.indexOf("e", idx);
                if (eIdx == -1) {
                    eIdx = s.indexOf("E", idx);
                }
                if (eIdx == -1) {
                    eIdx = s.length();
                }
                if (eIdx - idx > decimals) {
                    s = s.substring(0, idx + 1 + decimals) + s.substring(eIdx);
                }
            }
        }
        
        return s;
    }
    
    /**
     * Nulls are skipped, and so are values the collection already contains by equals, checked
     * before each add. A List therefore gains no duplicates, even from repeats within values
     * itself.
     */
    public static <T> void addToCollection(Collection<T> coll, T ... values) {
        if (coll != null && values != null) {
            for (T value : values) {
                if (value != null && !coll.contains(value)) {
                    coll.add(value);
                }
            }
        }
    }
    
    public static <T> void removeFromCollection(Collection<T> coll, T ... values) {
        if (coll != null && values != null) {
            for (T value : values) {
                if (value != null && coll.contains(value)) {
                    // Collection.remove takes out a single occurrence, so a list holding a value
                    // twice keeps one copy.
                    coll.remove(value);
                }
            }
        }
    }
    
    public static class Position {
        /**
         * This holds the array given to the constructor, not a copy of it.
         */
        int[] pos;

        public Position(int ...pos) {
            this.pos = pos;
        }

        public int[] pos() {
            return pos;
        }

        public int pos(int dim) {
            // Dimensions beyond the stored coordinates read as 0, which lets Range(Position,
            // Position) pair positions of different lengths.
            return dim < pos.length ? pos[dim] : 0;
        }
    }
    
    public static class Range {
        /**
         * Holds one {start, end} pair per dimension, both inclusive. A start greater than its end
         * marks a descending dimension.
         */
        int[][] r;
        
        public Range(int ... range) {
            // Values are taken as flattened pairs, so (0, 9, 5, 2) becomes {{0, 9}, {5, 2}}. With
            // an odd count, the last value is ignored.
            r = new int[range.length / 2][2];
            for (int i=0; i<r.length; i++) {
                r[i][0] = range[i*2];
                r[i][1] = range[i*2+1];
            }
        }

        public Range(int[] ... range) {
            // The given arrays are stored directly and each must hold at least two entries,
            // because every method reads [0] and [1].
            r = range;
        }

        public Range(Position a, Position b) {
            // Uses as many dimensions as the longer position; the missing coordinates of the
            // shorter one are 0.
            r = new int[Math.max(a.pos().length, b.pos().length)][2];
            for (int i=0; i<r.length; i++) {
                r[i][0] = a.pos(i);
                r[i][1] = b.pos(i);
            }
        }
        
        public Range(Range range) {
            // Copies each pair so that normalize or reverse on the new range leaves the source
            // unchanged.
            r = new int[range.r.length][2];
            for (int i=0; i<r.length; i++) {
                r[i][0] = range.r[i][0];
                r[i][1] = range.r[i][1];
            }
        }
        
        /**
         * normalizes the ranges to have increasing values in all dimensions
         * 
         * @return number of dimensions that were switched
         */
        public int normalize() {
            // Example: {{5, 2}, {0, 3}} becomes {{2, 5}, {0, 3}} and returns 1.
            int c = 0;
            for (int i=0; i<r.length; i++) {
                if (r[i][0] > r[i][1]) {
                    int t = r[i][0];
                    r[i][0] = r[i][1];
                    r[i][1] = t;
                    c++;
                }
            }
            return c;
        }
        
        /**
         * reverses the ranges to have decreasing values in all dimensions
         * 
         *  @return number of dimensions that were switched
         */
        public int reverse() {
            int c = 0;
            for (int i=0; i<r.length; i++) {
                if (r[i][0] < r[i][1]) {
                    int t = r[i][0];
                    r[i][0] = r[i][1];
                    r[i][1] = t;
                    c++;
                }
            }
            return c;
        }
        
        public int[][] range() {
            // Returns the internal array, so changes made through it change this range.
            return r;
        }
        
        public int[] range(int dim) {
            // Dimensions beyond the range give null rather than throwing.
            return dim < r.length ? r[dim] : null;
        }
        
        public int[] sizes() {
            int[] sz = new int [r.length];
            for (int i=0; i<sz.length; i++) {
                // Counts are inclusive and ignore direction, so {5, 2} has size 4.
                sz[i] = Math.abs(r[i][0] - r[i][1]) + 1;
            }
            return sz;
        }
        
        public int[] dirs() {
            int[] sz = new int [r.length];
            for (int i=0; i<sz.length; i++) {
                // Equal bounds count as -1, which is harmless because that dimension has size 1.
                sz[i] = r[i][0] < r[i][1] ? 1 : -1;
            }
            return sz;
        }
        
        public int[] start() {
            int[] p = new int[r.length];
            for (int i=0; i<p.length; i++) {
                p[i] = r[i][0];
            }
            return p;
        }
        
        public int[] end() {
            int[] p = new int[r.length];
            for (int i=0; i<p.length; i++) {
                p[i] = r[i][1];
            }
            return p;
        }
        
        /**
         * returns iterable over the "grid" representing the coordinates 
         * of cells in between the coordinates of this range
         * 
         * @return iterable over the cell coordinates
         */
        public Iterable<int[]> iterable() {
            // Each iterator() call reads the bounds as they are at that moment, and later changes
            // to the range do not affect an iterator already created.
            return new Iterable<int[]>() {
                @Override
                public Iterator<int[]> iterator() {
                    return new Iterator<int[]>() {

                        Iterator<int[]> git = new GridIterable(sizes()).iterator();
                        int[] off = start();
                        int[] dir = dirs();
                        
                        @Override
                        public boolean hasNext() {
                            return git.hasNext();
                        }

                        @Override
                        public int[] next() {
                            int [] r = git.next();
                            for (int i=0; i<off.length; i++) {
                                if (dir[i] > 0) {
                                    // Grid indexes count from the start, up when ascending and
                                    // down when descending, so the start coordinate always
                                    // comes first. Example: {5, 2} yields 5, 4, 3, 2. The array
                                    // from the grid iterator is changed in place.
                                    r[i] = off[i] + r[i];
                                } else {
                                    // In a descending dimension the grid index is subtracted, so
                                    // {5, 2} yields 5, 4, 3, 2.
                                    r[i] = off[i] - r[i];
                                }
                            }
                            return r;
                        }
                    };
                }
            }; 
        }
    }
    
    /**
     * same as {@link Range} but allow for an ITEM to be associated with the 
     * range{@link #getItem() }.
     * 
     * @param <T> type of the associated item
     */
    public static class Ranged<T> extends Range {
        /**
         * The item is stored alongside the range, not copied.
         */
        T item;
        
        public Ranged(T item, Range range) {
            super(range);
            this.item = item;
        }

        public Ranged(T item, int ... range) {
            super(range);
            this.item = item;
        }

        public Ranged(T item, int[] ... range) {
            super(range);
            this.item = item;
        }

        public Ranged(T item, Position a, Position b) {
            super(a, b);
            this.item = item;
        }      
        
        public Ranged(T item) {
            // The range is derived from the item's own array shape through evalRange.
            super(evalRange(item)); 
            this.item = item;
        }
        
        public T getItem() {
            return item;
        }
        
        /**
         * Returns one {0, length - 1} pair per nesting level ({0, 0} for an empty array), inclusive
         * like the bounds of Range. Jagged arrays take the largest last index at each deeper level. Non-arrays return null, which the Ranged(T) constructor
         * cannot accept.
         */
        public static int[][] evalRange(Object obj) {
            // Example: {{1, 2, 3}, {4}}. The outer array gives {0, 1}. The first child gives {{0,
            // 2}}, which grows r to two levels with r[1] = {0, 2}; the second child's {0, 0} does
            // not raise it. The result is {{0, 1}, {0, 2}}.
            int[][] r = null;
            if (obj != null && obj.getClass().isArray()) {
                r = new int[][]{{0, Math.max(0, Array.getLength(obj) - 1)}};
                for (int i=0; i<Array.getLength(obj); i++) {
                    int[][] ii = evalRange(Array.get(obj, i));
                    if (ii != null) {
                        if (ii.length >= r.length) {
                            // r must reach index ii.length to hold every child level, and copyOf
                            // fills the new slots with null for the loop below to populate.
                            r = Arrays.copyOf(r, ii.length + 1);
                        }
                        for (int j=0; j<ii.length; j++) {
                            if (r[j+1] == null) {
                                r[j+1] = ii[j];
                            } else if (r[j+1][1] < ii[j][1]) {
                                r[j+1][1] = ii[j][1];
                            }
                        }
                    }
                }
            }
            return r;
        }
    }    
 }
