/*
 * Feeds Glide an image stream read through FileControl. loadData opens the model's path, copies
 * the whole file into memory, and hands Glide either a ByteArrayInputStream or a failure. The
 * FileControl is kept in a field so that cleanup can close it again.
 */
package com.sydelix.nativeplayer.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.sydelix.nativeplayer.filesystem.FileControl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class GlideFileDataFetcher implements DataFetcher<InputStream> {

    private final GlideFileModel fileModel;
    private FileControl fileControl;

    public GlideFileDataFetcher(GlideFileModel fileModel) {
        this.fileModel = fileModel;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {

        // Each load creates its own FileControl, so the field refers to the latest load's file.
        fileControl = new FileControl();
        boolean opened = fileControl.Open(fileModel.getFilePath(), false);
        if (opened) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Reads 1024 bytes at a time. The first Read returning zero or less ends the loop: zero
            // is the end of the file, a negative result an error that fails the load.
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = fileControl.Read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, bytesRead);
            }
            // Glide gets a stream over a copy held in memory, so the file can be closed below
            // before any decoding reads the data.
            InputStream inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            if (bytesRead < 0) {
                callback.onLoadFailed(new Exception("Failed to read file"));
            } else {
                callback.onDataReady(inputStream);
            }
        } else {
            callback.onLoadFailed(new Exception("Failed to open file"));
        }
        // Runs after success and after both failure paths, so the file is closed before loadData
        // returns.
        fileControl.Close();
    }


    @Override
    public void cleanup() {
        if (fileControl != null) {
            fileControl.Close();
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // LOCAL tells Glide the bytes came from the device rather than from a remote source or a
        // cache.
        return DataSource.LOCAL;
    }
}
