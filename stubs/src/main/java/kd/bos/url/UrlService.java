// Stand-in for the platform class kd.bos.url.UrlService: the addresses of the platform's file server.
package kd.bos.url;

import kd.bos.standin.Store;

public class UrlService {

    /** The image server's address (the data file's "context.imageserver", else this machine) followed by the path. */
    public static String getImageFullUrl(String path) {
        Object server = Store.get().context("imageserver");
        return (server == null ? "http://localhost/image/" : server.toString()) + path;
    }
}
