/*
 * parse copies a stream into memory and closes it; parse1 turns those bytes back into a fresh
 * input stream.
 */
package com.galrerio.utils.ssl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a certificate file into memory as it is; it decrypts nothing.
 */
public class ConvertUtil {

    public ByteArrayOutputStream parse(InputStream in, int pwd) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads in 4096-byte chunks until read returns -1; an empty stream gives an empty buffer.
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out;
    }

    public ByteArrayInputStream parse1(ByteArrayOutputStream out) {
        // toByteArray copies, so the returned stream is not affected by later writes to out.
        return new ByteArrayInputStream(out.toByteArray());
    }
}
