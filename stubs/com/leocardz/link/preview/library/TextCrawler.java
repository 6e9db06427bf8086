// Stand-in for the link-preview library's TextCrawler (com.leocardz.link.preview.library, not
// served). It really fetches the page over HTTP(S) on a background thread, following redirects,
// and reads its title (og:title, else <title>), description (og:description, else the description
// meta), site (host of <link rel="canonical">, else of og:url, else of the final URL) and images
// (og:image, else the <img> sources). The result goes to the callback on the main looper.
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCrawler {

    private static final int MAX_REDIRECTS = 5;
    private static final int MAX_BYTES = 1 << 20;
    private static final Pattern TAG = Pattern.compile("<(meta|link|img)\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        callback.onPre();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                SourceContent content = null;
                try {
                    content = crawl(url);
                } catch (Exception e) {
                    Log.w("TextCrawler", "cannot read " + url, e);
                }
                final boolean isNull = content == null;
                final SourceContent result = isNull ? new SourceContent() : content;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(result, isNull);
                    }
                });
            }
        }, "TextCrawler").start();
    }

    private static SourceContent crawl(String address) throws IOException {
        URL url = new URL(address);
        HttpURLConnection connection;
        for (int redirects = 0; ; redirects++) {
            connection = (HttpURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Accept", "text/html");
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null && redirects < MAX_REDIRECTS) {
                connection.disconnect();
                url = new URL(url, location);
            } else if (code >= 400) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " from " + url);
            } else {
                break;
            }
        }
        String html;
        try {
            html = read(connection);
        } finally {
            connection.disconnect();
        }

        Map<String, String> meta = new HashMap<>();
        List<String> previewImages = new ArrayList<>();
        List<String> pageImages = new ArrayList<>();
        String canonical = null;
        Matcher tag = TAG.matcher(html);
        while (tag.find()) {
            Map<String, String> attributes = attributes(tag.group(2));
            String name = tag.group(1).toLowerCase(Locale.ROOT);
            if (name.equals("meta")) {
                String key = attributes.containsKey("property") ? attributes.get("property") : attributes.get("name");
                String value = attributes.get("content");
                if (key != null && value != null) {
                    key = key.toLowerCase(Locale.ROOT);
                    if (key.equals("og:image")) {
                        previewImages.add(value);
                    } else if (!meta.containsKey(key)) {
                        meta.put(key, value);
                    }
                }
            } else if (name.equals("link")) {
                if (canonical == null && "canonical".equalsIgnoreCase(attributes.get("rel"))) {
                    canonical = attributes.get("href");
                }
            } else if (attributes.get("src") != null) {
                pageImages.add(attributes.get("src"));
            }
        }
        Matcher title = TITLE.matcher(html);

        SourceContent content = new SourceContent();
        content.finalUrl = url.toString();
        content.title = text(meta.containsKey("og:title") ? meta.get("og:title") : (title.find() ? title.group(1) : null));
        content.description = text(meta.containsKey("og:description") ? meta.get("og:description") : meta.get("description"));
        String site = canonical != null ? canonical : (meta.containsKey("og:url") ? meta.get("og:url") : content.finalUrl);
        try {
            content.cannonicalUrl = new URL(url, site.trim()).getHost();
        } catch (MalformedURLException e) {
            content.cannonicalUrl = url.getHost();
        }
        for (String image : previewImages.isEmpty() ? pageImages : previewImages) {
            try {
                String absolute = new URL(url, text(image)).toString();
                if (!content.images.contains(absolute)) {
                    content.images.add(absolute);
                }
            } catch (MalformedURLException e) {
                // data: and other non-fetchable sources are skipped
            }
        }
        return content;
    }

    private static String read(HttpURLConnection connection) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = connection.getInputStream();
        try {
            byte[] buffer = new byte[8192];
            int n;
            while (bytes.size() < MAX_BYTES && (n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        String contentType = connection.getContentType();
        Matcher charset = CHARSET.matcher(contentType != null ? contentType : "");
        return bytes.toString(charset.find() ? charset.group(1) : "UTF-8");
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> attributes = new HashMap<>();
        Matcher attribute = ATTRIBUTE.matcher(text);
        while (attribute.find()) {
            String value = attribute.group(2) != null ? attribute.group(2)
                    : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
            attributes.put(attribute.group(1).toLowerCase(Locale.ROOT), value);
        }
        return attributes;
    }

    /**
     * Decodes the HTML entities and folds the white space; null stays null.
     */
    @SuppressWarnings("deprecation")
    private static String text(String html) {
        return html == null ? null : Html.fromHtml(html).toString().replaceAll("\\s+", " ").trim();
    }
}
