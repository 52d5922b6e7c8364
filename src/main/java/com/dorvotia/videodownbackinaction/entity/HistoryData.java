/*
 * Plain holder for one history entry's id, title and URL, with public fields.
 */
package com.dorvotia.videodownbackinaction.entity;

public class HistoryData {

    public String id;
    public String title;
    public String url;
}
