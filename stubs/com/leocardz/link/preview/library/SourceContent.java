// Stand-in for the link-preview library's SourceContent (not served): what TextCrawler read from
// a page.
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {

    String finalUrl = "";
    String title;
    String description;
    String cannonicalUrl;
    final List<String> images = new ArrayList<>();

    /**
     * The URL the page was read from, after redirects; empty when nothing was read.
     */
    public String getFinalUrl() {
        return finalUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The site: the host of the page's canonical URL (of the final URL when the page names none).
     */
    public String getCannonicalUrl() {
        return cannonicalUrl;
    }

    /**
     * Absolute image URLs, the page's preview images (og:image) first.
     */
    public List<String> getImages() {
        return images;
    }
}
