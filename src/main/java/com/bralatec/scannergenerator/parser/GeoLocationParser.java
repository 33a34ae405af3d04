/*
 * Holds a decoded geo location and renders it in two forms: a geo: URI for other apps and readable
 * display text. Both forms include the altitude only when it is positive and the query only when
 * it is non-null.
 */
package com.bralatec.scannergenerator.parser;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Parsed "geo:" result: a location with an optional altitude and query.
 */
public class GeoLocationParser extends ParsedResult {

    public final double latitude;
    public final double longitude;
    public final double altitude;
    public final String query;

    public GeoLocationParser(double latitude, double longitude, double altitude, String query) {
        super(ParsedResultType.GEO);
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.query = query;
    }

    /**
     * For latitude 1.5, longitude 2.0, altitude 0 and query "q", this gives "geo:1.5,2.0?q". A
     * zero or negative altitude is left out.
     */
    public String getGeoURI() {
        StringBuilder result = new StringBuilder();
        result.append("geo:");
        result.append(latitude);
        result.append(',');
        result.append(longitude);
        if (altitude > 0.0) {
            result.append(',');
            result.append(altitude);
        }
        if (query != null) {
            result.append('?');
            result.append(query);
        }
        return result.toString();
    }

    /**
     * With the same values this reads "1.5, 2.0 (q)"; with an altitude of 10 it becomes "1.5, 2.0,
     * 10.0m (q)".
     */
    @Override
    public String getDisplayResult() {
        StringBuilder result = new StringBuilder(20);
        result.append(latitude);
        result.append(", ");
        result.append(longitude);
        if (altitude > 0.0) {
            result.append(", ");
            result.append(altitude);
            result.append('m');
        }

        if (query != null) {
            result.append(" (");
            result.append(query);
            result.append(')');
        }
        return result.toString();
    }
}
