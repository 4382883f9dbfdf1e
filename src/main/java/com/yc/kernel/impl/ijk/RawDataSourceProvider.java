/*
 * Serves media bytes to the native player from an asset file descriptor by loading the whole
 * stream into memory. getSize reads the bytes on its first call and returns the descriptor's
 * length, and readAt then copies slices out of that array, so getSize has to run before readAt.
 * close releases the descriptor and drops the buffer. create opens the descriptor read-only for a
 * content URI and returns null when it cannot be found.
 */
package com.yc.kernel.impl.ijk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import com.sydelix.nativeplayer.misc.IMediaDataSource;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class RawDataSourceProvider implements IMediaDataSource {
    private byte[] mMediaBytes;
    private AssetFileDescriptor mDescriptor;

    public RawDataSourceProvider(AssetFileDescriptor descriptor) {
        this.mDescriptor = descriptor;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        // A position at or past the end of the loaded bytes returns -1 to signal end of data.
        if (position >= mMediaBytes.length) {
            return -1;
        }
        // A read reaching the end is shortened to the bytes left, then capped by the buffer
        // length; e.g. length 100, position 90, size 20 gives size 10.
        if (position + size >= mMediaBytes.length) {
            size = (int) (mMediaBytes.length - position);
            if (size > buffer.length) {
                size = buffer.length;
            }
        }
        System.arraycopy(mMediaBytes, (int) position, buffer, offset, size);
        return size;
    }

    @Override
    public long getSize() throws IOException {
        // The reported size comes from the descriptor, while readAt bounds its reads by the loaded
        // array.
        long size = mDescriptor.getLength();
        // Later calls reuse the loaded bytes instead of reading the stream again.
        if (mMediaBytes == null) {
            InputStream stream = mDescriptor.createInputStream();
            mMediaBytes = readBytes(stream);
        }
        return size;
    }

    @Override
    public void close() throws IOException {
        if (mDescriptor != null)
            mDescriptor.close();
        mDescriptor = null;
        mMediaBytes = null;
    }

    private byte[] readBytes(final InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        // Reads 1024-byte chunks until the stream returns -1.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    public static RawDataSourceProvider create(Context context, Uri uri) {
        AssetFileDescriptor afd = null;
        try {
            // A FileNotFoundException is caught and yields null, so callers must check the result
            // before use.
            afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            return new RawDataSourceProvider(afd);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

}
