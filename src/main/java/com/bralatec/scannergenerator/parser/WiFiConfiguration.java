/*
 * Holds one Wi-Fi network's SSID, security type, password and hidden flag and converts them to and
 * from WIFI: QR text. parseSchema walks the text character by character, cutting fields at
 * unescaped semicolons and handing each to readField, which sets the matching field.
 * generateString writes the fields back in the order T, S, P, H. Unlike the contact and calendar
 * classes, parseSchema fills this object in place, so fields absent from the text keep what the
 * object held; parse starts from a fresh object.
 */
package com.bralatec.scannergenerator.parser;

/**
 * Wi-Fi network settings in the "WIFI:T:WPA;S:name;P:password;H:true;;" text that Wi-Fi QR codes
 * carry. Values escape \ ; , : and " with a backslash, so zxing reads the same values back.
 */
public class WiFiConfiguration extends Schema {

    /**
     * The constant names are the T: values, so getName() gives text that valueOf reads back.
     */
    public enum Authentication {
        nopass, WEP, WPA;

        public String getName() {
            return name();
        }
    }

    private String ssid;
    private boolean hidden;
    /**
     * Kept as the text written after T:, such as "WPA" or "nopass"; nothing here checks it against
     * Authentication.
     */
    private String authentication;
    private String psk;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getPsk() {
        return psk;
    }

    public void setPsk(String psk) {
        this.psk = psk;
    }

    /**
     * Reads the fields in any order; a missing T: means an open network, as zxing reads it.
     */
    public static WiFiConfiguration parse(String data) {
        return new WiFiConfiguration().parseSchema(data);
    }

    @Override
    public WiFiConfiguration parseSchema(String data) {
        // The WIFI: prefix is optional on input.
        String fields = data.startsWith("WIFI:") ? data.substring("WIFI:".length()) : data;
        StringBuilder field = new StringBuilder();
        boolean escaped = false;
        for (int i = 0; i < fields.length(); i++) {
            char c = fields.charAt(i);
            if (c == ';' && !escaped) {
                readField(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
            // A backslash escapes only the next character: after one backslash the following
            // semicolon stays in the field, but after two the second clears the flag, so a
            // following semicolon ends the field.
            escaped = !escaped && c == '\\';
        }
        // The text after the last semicolon is read here; for the usual ";;" ending it is empty,
        // and readField ignores it because it has no colon.
        readField(field.toString());
        // Applied after every field is read, so a T: anywhere in the text wins; otherwise the
        // network is taken as open.
        if (authentication == null) {
            authentication = Authentication.nopass.getName();
        }
        return this;
    }

    private void readField(String field) {
        int colon = field.indexOf(':');
        if (colon < 0) {
            return;
        }
        // Only the part after the first colon is unescaped, so S:a\;b gives the SSID a;b.
        String value = unescape(field.substring(colon + 1));
        switch (field.substring(0, colon)) {
            case "S":
                ssid = value;
                break;
            case "T":
                authentication = value;
                break;
            case "P":
                psk = value;
                break;
            case "H":
                // Boolean.parseBoolean gives true only for "true" in any letter case; anything
                // else clears the flag.
                hidden = Boolean.parseBoolean(value);
                break;
        }
    }

    private static String unescape(String value) {
        // Drops a backslash in front of any character, which also covers every character that
        // escape prefixes.
        return value.replaceAll("\\\\(.)", "$1");
    }

    private static String escape(String value) {
        return value.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }

    @Override
    public String generateString() {
        StringBuilder text = new StringBuilder("WIFI:");
        // A null or empty type writes no T: field, which the parser reads back as nopass.
        if (authentication != null && authentication.length() > 0) {
            text.append("T:").append(authentication).append(';');
        }
        // S: is always written, and escape calls replaceAll on ssid, so ssid must be set before
        // generating.
        text.append("S:").append(escape(ssid)).append(';');
        if (psk != null && psk.length() > 0) {
            text.append("P:").append(escape(psk)).append(';');
        }
        if (hidden) {
            text.append("H:true;");
        }
        // This closing semicolon, after the last field's own, gives the ";;" ending, as in
        // WIFI:T:WPA;S:Home;P:secret;H:true;;.
        return text.append(';').toString();
    }

    @Override
    public String toString() {
        return generateString();
    }
}
