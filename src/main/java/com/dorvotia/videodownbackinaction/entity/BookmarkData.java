/*
 * Plain holder for one bookmark's id, title and URL, with public fields.
 */
package com.dorvotia.videodownbackinaction.entity;

public class BookmarkData {

    public String id;
    public String title;
    public String url;
}
