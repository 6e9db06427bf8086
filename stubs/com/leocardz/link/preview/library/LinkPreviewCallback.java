// Stand-in for the link-preview library's LinkPreviewCallback (com.leocardz.link.preview.library,
// not served): told before a page is fetched and, on the main thread, with what was read.
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {

    void onPre();

    /**
     * isNull is true when the page could not be fetched.
     */
    void onPos(SourceContent sourceContent, boolean isNull);
}
