/*
 * Pairs a download URI with the local path it is stored at; arrays of these are passed to the
 * multi-file download.
 */
package org.cocos2dx.cpp;

public class UriPath {
    public String Uri;
    public String Path;

    public UriPath(String uri, String path)
    {
        Uri = uri;
        Path = path;
    }
}
