/*
 * Groups one search's polled URL, mail description and site link; the constructor is the only
 * place these are set, as there are no setters.
 */
package pl.zalviren.holidaybot.domain;

import java.net.URL;

/**
 * One search: the URL polled for offers, the mail's title and the link to the offers on the site.
 */
public class HolidayFilter {
    private URL url;
    private String description;
    private String siteUrl;

    public HolidayFilter(URL url, String description, String siteUrl) {
        this.url = url;
        this.description = description;
        this.siteUrl = siteUrl;
    }

    public URL getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getSiteUrl() {
        return siteUrl;
    }
}
