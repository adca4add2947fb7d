package com.minolio.common;

/**
 * A view of the bytes of d from off for size bytes. Indexes are counted from the view's start and
 * checked against the view.
 */
public class ByteArray {

    byte[] d;
    int off;
    int size;

    public ByteArray(byte[] d) {
        this(d, 0, d.length);
    }

    public ByteArray(byte[] d, int off, int size) {
        // The long sum keeps off + size from wrapping negative near Integer.MAX_VALUE and slipping
        // past the check.
        if (off < 0 || size < 0 || (long) off + size > d.length) {
            throw new IndexOutOfBoundsException("off=" + off + ", size=" + size + ", length=" + d.length);
        }
        // The view shares d with its creator and with every sub-view, so writes to d show through
        // all of them.
        this.d = d;
        this.off = off;
        this.size = size;
    }

    public int getSize() {
        return size;
    }

    public byte getByte(int i) {
        if (i < 0 || i >= size) {
            throw new IndexOutOfBoundsException("index=" + i + ", size=" + size);
        }
        return d[off + i];
    }

    public int getUByte(int i) {
        return getByte(i) & 0xFF;
    }

    /** Bit 0 is the lowest (0x01), bit 7 the highest (0x80). */
    public boolean getBit(int i, byte bit) {
        // Example: getBit(i, (byte) 7) tests 0x80 of byte i.
        return ((getUByte(i) >> bit) & 1) != 0;
    }

    /** n bits of the unsigned byte i, starting at bit from. */
    public long getUIntBits(int i, int from, int n) {
        // Example: byte 0xB4, from 4, n 3 gives (0xB4 >> 4) & 7 = 0x0B & 7 = 3.
        return (getUByte(i) >> from) & ((1 << n) - 1);
    }

    /** A sub-view, off counted from this view's start. */
    public ByteArray getByteArray(int off, int size) {
        if (off < 0 || size < 0 || (long) off + size > this.size) {
            throw new IndexOutOfBoundsException("off=" + off + ", size=" + size + ", view size=" + this.size);
        }
        // The check is against this view, not d, so a sub-view never reaches past its parent; its
        // off becomes an index into d.
        return new ByteArray(d, this.off + off, size);
    }

    /** A fresh copy of exactly the view's bytes. */
    public byte[] getBytes() {
        byte[] r = new byte[size];
        System.arraycopy(d, off, r, 0, size);
        return r;
    }
}
