/*
 * Holds mutable static state shared by the search task classes; fromCache is set by the page
 * loader when it serves a page from the cache.
 */
package com.obsatix.search.tasks;

public class CacheFlags {
    public static int finishedSearchCount = 0;
    public static int altMode = 1;

    public static boolean fromCache = false;
}
