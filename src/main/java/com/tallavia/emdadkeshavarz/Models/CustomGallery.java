/*
 * A mutable record of one media file's path, its media type and its selection flag.
 */
package com.tallavia.emdadkeshavarz.Models;

public class CustomGallery {
    public String sdcardPath = "";
    public String mediaType = "";
    public boolean isSeleted = false;

}
