/*
 * Builds a GeoNames search request from the query and row limit, fetches and binds the XML reply
 * in one JAXB call, and turns any runtime failure into an empty list.
 */
package lh.worldclock.geonames4lhwc;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import jakarta.xml.bind.JAXB;

import lh.worldclock.geonames.schema.Geonames;
import lh.worldclock.geonames.schema.Geonames.Geoname;

/**
 * Asks the GeoNames search web service for places by name. The system property geonames.url sets
 * the search address, geonames.username the account the service wants.
 */
public class GeonamesWSWrapper {
    /**
     * Returns at most maxRows places, or an empty list when the request fails.
     */
    public static List<Geoname> getGeonames(String name, int maxRows) {
        // Both properties are read on every call; "New York" with 2 rows gives
        // ...?q=New+York&maxRows=2&style=FULL&username=demo.
        String url = System.getProperty("geonames.url", "http://api.geonames.org/search") // NOI18N
            + "?q=" + URLEncoder.encode(name, StandardCharsets.UTF_8) // NOI18N
            + "&maxRows=" + maxRows + "&style=FULL&username=" // NOI18N
            + URLEncoder.encode(System.getProperty("geonames.username", "demo"), StandardCharsets.UTF_8); // NOI18N
        try {
            return JAXB.unmarshal(url, Geonames.class).getGeoname();
        } catch (RuntimeException ex) {
            // A failed request, such as an HTTP error, looks to callers the same as a search with
            // no matches.
            return Collections.emptyList();
        }
    }
}
