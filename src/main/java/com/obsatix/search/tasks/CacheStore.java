/*
 * Looks up saved search results in the app's cache directory, naming each file by the hash of its
 * URL plus ".dat". isCached only checks whether that file exists. loadCached reads a song list and
 * then a SearchInfo from the file, in that order.
 */
package com.obsatix.search.tasks;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

class CacheStore {

    public static boolean isCached(String url, Context c) {
        // Uses the same name derivation as loadCached; both must agree, or a file reported as
        // cached would not be the one read.
        String md5 = HashUtil.hash(url);
        String inFile = md5 + ".dat";
        File cacheDir = c.getCacheDir();
        File iFile = new File(cacheDir, inFile);
        return iFile.exists();
    }

    public static Object[] loadCached(String url, Context c) {
        Object[] result = null;
        String md5 = HashUtil.hash(url);
        String inFile = md5 + ".dat";
        File cacheDir = c.getCacheDir();
        File iFile = new File(cacheDir, inFile);

        ObjectInputStream oInStream = null;
        try {
            // The array is created before any read, so a failed read returns a two-element array
            // holding nulls rather than null.
            result = new Object[2];
            oInStream = new ObjectInputStream(new FileInputStream(iFile));
            // The file must hold the list first and the SearchInfo second; any other order fails a
            // cast and falls into the catch below.
            List songs = (List) oInStream.readObject();
            SearchInfo info = (SearchInfo) oInStream.readObject();

            result[0] = songs;
            result[1] = info;

            oInStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (oInStream != null) {
                    oInStream.close();
                }
            } catch (Exception closeFailure) {
            }
        }

        return result;
    }
}
