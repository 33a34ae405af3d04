/*
 * Holds one contact and converts it to and from vCard 3.0 lines. The static escape, unescape and
 * appendField helpers are shared with CalendarEvent, so both formats write and read values the
 * same way. Multi-value fields are kept as one comma list: appendList splits it into one line per
 * value when generating, and join rebuilds the list while parsing. parseSchema fills a new card
 * rather than the receiver.
 */
package com.bralatec.scannergenerator.parser;

/**
 * A contact as vCard 3.0 text. Phone numbers, e-mails and websites may each hold several values
 * separated by commas, written one line each; the other fields are single values.
 */
public class VCard extends Schema {

    private String name;
    private String title;
    private String company;
    private String phoneNumber;
    private String address;
    private String email;
    private String website;
    private String note;

    public VCard(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Backslash, semicolon, comma and line breaks are escaped as vCard and iCalendar ask.
     */
    private static String escape(String value) {
        // Backslashes are doubled before newlines become the two characters backslash and n, so
        // the backslash added for a newline is not doubled in turn; "a,b" becomes a\,b.
        return value.replaceAll("([\\\\;,])", "\\\\$1").replace("\n", "\\n");
    }

    static String unescape(String value) {
        // Undoes escape: the two characters backslash and n become a newline first, then a
        // backslash in front of a backslash, semicolon or comma is dropped, so a\,b reads back as
        // "a,b".
        return value.replace("\\n", "\n").replaceAll("\\\\([\\\\;,])", "$1");
    }

    /**
     * Writes KEY:value and a newline; a null value writes nothing, which is how unset fields are
     * left out of both vCard and VEVENT text.
     */
    static void appendField(StringBuilder text, String key, String value) {
        if (value != null) {
            text.append(key).append(':').append(escape(value)).append('\n');
        }
    }

    /**
     * Splits the comma list and writes one trimmed line per entry, skipping blank entries: "+1555,
     * +1666" writes TEL:+1555 and TEL:+1666, and "a,,b" writes two lines.
     */
    private static void appendList(StringBuilder text, String key, String values) {
        if (values != null) {
            for (String value : values.split(",")) {
                if (value.trim().length() > 0) {
                    appendField(text, key, value.trim());
                }
            }
        }
    }

    /**
     * The first value is taken as is and each later one is appended after ", ", so TEL lines +1555
     * and +1666 read back as "+1555, +1666", the same text appendList splits.
     */
    private static String join(String values, String value) {
        return values == null ? value : values + ", " + value;
    }

    @Override
    public VCard parseSchema(String data) {
        // A new card with a null name is filled, so text without an FN line gives a null name.
        VCard vCard = new VCard(null);
        for (String line : data.split("\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String value = unescape(line.substring(colon + 1));
            // TEL, EMAIL and URL may repeat and are joined; for the other keys a repeated line
            // overwrites, so the last one wins.
            switch (line.substring(0, colon)) {
                case "FN":
                    vCard.name = value;
                    break;
                case "TITLE":
                    vCard.title = value;
                    break;
                case "ORG":
                    vCard.company = value;
                    break;
                case "TEL":
                    vCard.phoneNumber = join(vCard.phoneNumber, value);
                    break;
                case "ADR":
                    vCard.address = value;
                    break;
                case "EMAIL":
                    vCard.email = join(vCard.email, value);
                    break;
                case "URL":
                    vCard.website = join(vCard.website, value);
                    break;
                case "NOTE":
                    vCard.note = value;
                    break;
            }
        }
        return vCard;
    }

    @Override
    public String generateString() {
        // The header declares version 3.0; list fields go through appendList and the rest through
        // appendField, and each null field writes no line.
        StringBuilder text = new StringBuilder("BEGIN:VCARD\nVERSION:3.0\n");
        appendField(text, "FN", name);
        appendField(text, "TITLE", title);
        appendField(text, "ORG", company);
        appendList(text, "TEL", phoneNumber);
        appendField(text, "ADR", address);
        appendList(text, "EMAIL", email);
        appendList(text, "URL", website);
        appendField(text, "NOTE", note);
        return text.append("END:VCARD").toString();
    }
}
