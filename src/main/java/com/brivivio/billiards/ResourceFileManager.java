/*
 * Holds one static package name, null until some code sets it.
 */
package com.brivivio.billiards;

public class ResourceFileManager {
    public static String package_name;
}
