package com.obsatix.app.downloading;

import java.io.FileOutputStream;

/**
 * Holds a file name, its open output stream and an int id.
 */
public class FileAllocation {
    final String fileName;
    public FileAllocation(String name, FileOutputStream output, int id) {
        fileName = name;
        outputStream = output;
        count = id;
    }

    final FileOutputStream outputStream;
    final int count;
}
