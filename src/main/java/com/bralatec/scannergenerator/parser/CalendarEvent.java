/*
 * Holds one calendar event as text fields and converts it to and from VEVENT lines. parseSchema
 * splits the text into lines, matches each key up to the first colon and unescapes the value with
 * VCard's helper. generateString writes the set fields back through VCard.appendField, so both
 * directions share one escaping rule with contacts. parseSchema fills a new object and leaves the
 * receiver as it was, so it can be called on any instance.
 */
package com.bralatec.scannergenerator.parser;

/**
 * A calendar event as iCalendar VEVENT text. Dates are iCalendar date-times such as
 * "20201231T100000Z"; fields that are not set are left out.
 */
public class CalendarEvent extends Schema {

    private String summary;
    private String start;
    private String end;
    private String stamp;
    private String categories;
    private String organizer;
    private String description;
    private String locationAddress;

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public void setOrganizer(String organizer) {
        this.organizer = organizer;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    @Override
    public CalendarEvent parseSchema(String data) {
        // A fresh event is filled, so fields missing from the text stay null and generateString
        // then leaves them out.
        CalendarEvent event = new CalendarEvent();
        for (String line : data.split("\n")) {
            int colon = line.indexOf(':');
            // Lines without a colon, such as blank ones, are skipped; keys not listed below, such
            // as BEGIN and END, fall through the switch and are ignored.
            if (colon < 0) {
                continue;
            }
            // The value is everything after the first colon, so a colon inside a value survives:
            // "LOCATION:Hall 2: East" gives "Hall 2: East".
            String value = VCard.unescape(line.substring(colon + 1));
            switch (line.substring(0, colon)) {
                case "SUMMARY":
                    event.summary = value;
                    break;
                case "DTSTART":
                    event.start = value;
                    break;
                case "DTEND":
                    event.end = value;
                    break;
                case "DTSTAMP":
                    event.stamp = value;
                    break;
                case "CATEGORIES":
                    event.categories = value;
                    break;
                case "ORGANIZER":
                    event.organizer = value;
                    break;
                case "DESCRIPTION":
                    event.description = value;
                    break;
                case "LOCATION":
                    event.locationAddress = value;
                    break;
            }
        }
        return event;
    }

    @Override
    public String generateString() {
        // Output order is SUMMARY, DTSTAMP, DTSTART, DTEND, LOCATION, ORGANIZER, DESCRIPTION,
        // CATEGORIES, one line each ending in a newline; a null field writes no line, so an event
        // with no end has no DTEND line at all.
        StringBuilder text = new StringBuilder("BEGIN:VEVENT\n");
        VCard.appendField(text, "SUMMARY", summary);
        VCard.appendField(text, "DTSTAMP", stamp);
        VCard.appendField(text, "DTSTART", start);
        VCard.appendField(text, "DTEND", end);
        VCard.appendField(text, "LOCATION", locationAddress);
        VCard.appendField(text, "ORGANIZER", organizer);
        VCard.appendField(text, "DESCRIPTION", description);
        VCard.appendField(text, "CATEGORIES", categories);
        return text.append("END:VEVENT").toString();
    }

    @Override
    public String toString() {
        return generateString();
    }
}
