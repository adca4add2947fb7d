/*
 * Static helpers for opening, copying and gzip-converting streams and files. Input helpers can
 * detect gzip by peeking at the first two bytes and then decompress transparently, while getOS
 * compresses whenever the target name ends in ".gz". gzip and gunzip build on this pairing:
 * copying from getIS to getOS converts a file just by choosing the target name. The copy helpers
 * move data through 30 KB buffers and report the byte count.
 */
package com.minolio.common.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CommonIOTools {

    /**
     * Three forms are accepted: a "resource:" prefix loads the classpath resource named after the
     * first colon, text containing "://" is opened as a URL, and anything else is a file path.
     */
    public static InputStream openInputStream(String source) throws IOException {
        if (source == null) {
            throw new IOException("No valid name detected for stream source: " + source);
        }
        if (source.startsWith("resource:")) {
            return CommonIOTools.class.getClassLoader().getResourceAsStream(source.substring(source.indexOf(":") + 1));
        } else if (source.contains("://")) {
            return new URL(source).openStream();
        } else {
            return new File(source).toURI().toURL().openStream();
        }
    }

    public static InputStream getIS(File file) throws IOException {
        // Detection by content is on by default.
        return getIS(file, true);
    }

    public static InputStream getIS(File file, boolean detectGZip) throws IOException {
        InputStream is = getIS(file.toURI().toURL(), detectGZip);
        // With content detection off, a ".gz" name alone decides decompression.
        if (! detectGZip && ! (is instanceof GZIPInputStream) && file.getName().toLowerCase().endsWith(".gz")) {
            is = new GZIPInputStream(is);
        }
        return is;
    }

    public static InputStream getIS(URL url, boolean detectGZip) throws IOException {
        InputStream is = url.openStream();
        if (detectGZip) {
            // Peeking needs mark/reset; BufferedInputStream supplies it, so the two bytes read are
            // replayed to the caller.
            if (!is.markSupported()) {
                is = new BufferedInputStream(is);
            }
            is.mark(2);
            byte[] buf = new byte[2];
            int c = is.read(buf);
            is.reset();

            // The second byte is masked to compare it as an unsigned value; streams giving fewer
            // than two bytes are returned undecompressed.
            if (c == 2 && buf[0] == (byte) 0x1F && (0xFF & buf[1]) == 0x8B) {
                // detected GZIP...
                is = new GZIPInputStream(is);
            }
        }

        return is;
    }

    /**
     * Buffered output stream, gzip-compressed if the file name ends with ".gz".
     *
     * @param file target file
     * @return output stream
     * @throws IOException io issue
     */
    public static OutputStream getOS(File file) throws IOException {

        // The gzip stream wraps the buffered file stream, so compressed output is written in 30 KB
        // blocks.
        OutputStream os = new BufferedOutputStream(new FileOutputStream(file), 30 * 1024);
        if (file.getName().toLowerCase().endsWith(".gz")) {
            // so gzip output...
            os = new GZIPOutputStream(os);
        }
        return os;
    }

    /**
     * Opens a new stream per call and performs a single read at the offset; returns its count, or
     * -1 on end of stream or any failure.
     */
    public static int getURLBytes(URL url, long offset, byte[] buf, int bufOff, int bufLen) {
        InputStream is = null;
        try {
            is = url.openStream();
            is.skip(offset);
            return is.read(buf, bufOff, bufLen);
        } catch (Throwable th) {
            return -1;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Throwable th) {
            }
        }
    }

    /**
     * With test true and an existing file, the content decides; otherwise a non-directory named
     * ".gz" counts as gzipped. Null is never gzipped.
     */
    public static boolean isGZippedFile(File file, boolean test) {
        if (file != null) {
            if (file.exists() && test) {
                byte[] hdr = new byte[2];
                try {
                    int c = getURLBytes(file.toURI().toURL(), 0, hdr, 0, 2);
                    if (c == 2 && hdr[0] == (byte) 0x1F && (0xFF & hdr[1]) == 0x8B) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (Throwable th) {
                    return false;
                }
            } else {
                return ! file.isDirectory() && file.getName().toLowerCase().endsWith(".gz");
            }
        }
        return false;
    }

    public static File gzip(File file) throws IOException {
        // A file already gzipped is returned as is; otherwise "name.gz" is written beside it, and
        // an existing target is refused.
        if (isGZippedFile(file, true)) {
            return file;
        }

        File gzf = new File(file.getParentFile(), file.getName() + ".gz");
        if (gzf.exists()) {
            throw new IOException("Cannot create " + gzf + ": target " + (gzf.isFile() ? "file" : "folder") + " exists");
        }
        // The source has no gzip header, so getIS returns it raw, and getOS compresses because the
        // target ends in ".gz".
        InputStream is = getIS(file);
        OutputStream os = getOS(gzf);
        copy(is, os);
        is.close();
        os.flush();
        os.close();
        return gzf;
    }

    public static File gunzip(File file) throws IOException {
        // A file without gzip content is returned as is.
        if (! isGZippedFile(file, true)) {
            return file;
        }

        // Strips the last ".gz", matched without regard to case: "a.GZ" becomes "a". A name
        // without ".gz" gets ".out" added: "a" becomes "a.out".
        int gz = file.getName().toLowerCase().lastIndexOf(".gz");
        File ugzf = new File(file.getParentFile(), gz >= 0 ? file.getName().substring(0, gz) : file.getName() + ".out");
        if (ugzf.exists()) {
            throw new IOException("Cannot create " + ugzf + ": target " + (ugzf.isFile() ? "file" : "folder") + " exists");
        }
        // getIS decompresses because the header was detected; the target name usually lacks ".gz",
        // so getOS writes plain bytes.
        InputStream is = getIS(file);
        OutputStream os = getOS(ugzf);
        copy(is, os);
        is.close();
        os.flush();
        os.close();
        return ugzf;
    }

    /**
     * Neither stream is closed; the result is the total number of bytes copied.
     */
    public static long copy(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[30 * 1024];
        int c = 0;
        long l = 0;
        while ((c = is.read(buf)) != -1) {
            os.write(buf, 0, c);
            l += c;
        }

        return l;
    }

    public static long copy(File from, File to, boolean overwrite) throws IOException {
        long l = -1;
        // Returns -1 with nothing copied for a null file, a copy onto the same absolute path, or
        // an existing target without overwrite.
        if (from != null && to != null && ! from.getAbsolutePath().equals(to.getAbsolutePath())) {
            if (overwrite || ! to.exists()) {
                // simple copy...
                InputStream is = new BufferedInputStream(new FileInputStream(from), 30 * 1024);
                OutputStream os = new BufferedOutputStream(new FileOutputStream(to), 30 * 1024);
                l = copy(is, os);
                is.close();
                os.flush();
                os.close();
            }
        }

        return l;

    }
}
