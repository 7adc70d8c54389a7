package com.obsatix.app.downloading;

import java.io.FileOutputStream;

/**
 * Holds a file name, its open output stream and a status.
 */
public class FileAllocation {
    final String fileName;
    public FileAllocation(String name, FileOutputStream output, int status) {
        fileName = name;
        outputStream = output;
        this.status = status;
    }

    final FileOutputStream outputStream;
    final int status;
}
