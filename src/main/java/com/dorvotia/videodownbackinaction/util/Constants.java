package com.dorvotia.videodownbackinaction.util;

/**
 * Marker interface that the app's classes implement. It holds no members.
 */
public interface Constants {
}
