/*
 * Holds one song's title and artist for the popular list, both empty until set.
 */
package com.obsatix.app;

public class PopularItem {
    final PopularFragment fragment;
    public String title;
    public String artist;

    public PopularItem(PopularFragment fragment) {
        this.fragment = fragment;
        this.title = "";
        this.artist = "";
    }
}
