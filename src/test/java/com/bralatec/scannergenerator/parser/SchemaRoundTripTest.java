/*
 * Checks that text built by the Utils encoders survives a round trip. zxing's ResultParser must
 * read each field back unchanged, and the project's WiFiConfiguration, VCard and CalendarEvent
 * parsers must read it back too. For vCards and events, the parsed object must also regenerate
 * exactly the same string. The edge cases covered are escaped separators, empty or null fields,
 * and reordered fields.
 */
package com.bralatec.scannergenerator.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bralatec.scannergenerator.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;

import org.junit.Test;

/**
 * The parser classes write text that zxing, as every screen does, reads back with the same values.
 */
public class SchemaRoundTripTest {

    private static ParsedResult zxing(String text) {
        // Wraps the text as a QR code result with no raw bytes or points, and lets zxing pick a
        // parser from the content. Callers cast the result, so text zxing doesn't recognise as
        // that type fails with a ClassCastException.
        return ResultParser.parseResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void wifiRoundTripsWithEscapedCharacters() {
        // The SSID and password hold ; : \ , and ", which are separators or escapes in WIFI: text,
        // so they only come back intact if the encoder escapes them.
        String text = Utils.wifiConfigEncode("My;Net:1", true, WiFiConfiguration.Authentication.WPA.getName(), "p\\a,s\"s");
        WifiParsedResult wifi = (WifiParsedResult) zxing(text);
        assertEquals("My;Net:1", wifi.getSsid());
        assertEquals("p\\a,s\"s", wifi.getPassword());
        // valueOf on zxing's encryption string checks that it matches the enum constant name
        // exactly.
        assertEquals(WiFiConfiguration.Authentication.WPA, WiFiConfiguration.Authentication.valueOf(wifi.getNetworkEncryption()));
        assertTrue(wifi.isHidden());

        WiFiConfiguration parsed = WiFiConfiguration.parse(text);
        assertEquals("My;Net:1", parsed.getSsid());
        assertEquals("p\\a,s\"s", parsed.getPsk());
        assertEquals("WPA", parsed.getAuthentication());
        assertTrue(parsed.isHidden());
    }

    @Test
    public void wifiOpenNetworkAndFieldsInAnyOrder() {
        String open = Utils.wifiConfigEncode("Cafe", false, WiFiConfiguration.Authentication.nopass.getName(), "");
        WifiParsedResult wifi = (WifiParsedResult) zxing(open);
        assertEquals("nopass", wifi.getNetworkEncryption());
        // An empty password with nopass comes back as null from zxing, and from
        // WiFiConfiguration.parse too.
        assertNull(wifi.getPassword());
        assertFalse(wifi.isHidden());
        assertNull(WiFiConfiguration.parse(open).getPsk());

        // Fields arrive in a different order from the one the encoder writes, so parsing must not
        // depend on position.
        WiFiConfiguration scanned = WiFiConfiguration.parse("WIFI:P:secret;H:true;S:ExampleNetwork;T:WEP;;");
        assertEquals("ExampleNetwork", scanned.getSsid());
        assertEquals("secret", scanned.getPsk());
        assertEquals("WEP", scanned.getAuthentication());
        assertTrue(scanned.isHidden());
        // With no T field, the authentication defaults to "nopass".
        assertEquals("nopass", WiFiConfiguration.parse("WIFI:S:Free;;").getAuthentication());
    }

    @Test
    public void vCardRoundTripsThroughZxing() {
        // The ", " in the phone argument splits it into two numbers, while the "; " in the
        // organisation and the comma in the address stay inside a single value. The note's newline
        // must also survive.
        String text = Utils.contactVCardEncode("Jane Doe", "Engineer", "Acme; Inc", "+1 555, +1 666",
                "76 9th Avenue, New York", "jane@example.com", "https://example.com", "Line one\nLine two");
        AddressBookParsedResult card = (AddressBookParsedResult) zxing(text);
        assertArrayEquals(new String[]{"Jane Doe"}, card.getNames());
        assertEquals("Engineer", card.getTitle());
        assertEquals("Acme; Inc", card.getOrg());
        assertArrayEquals(new String[]{"+1 555", "+1 666"}, card.getPhoneNumbers());
        assertArrayEquals(new String[]{"76 9th Avenue, New York"}, card.getAddresses());
        assertArrayEquals(new String[]{"jane@example.com"}, card.getEmails());
        assertArrayEquals(new String[]{"https://example.com"}, card.getURLs());
        assertEquals("Line one\nLine two", card.getNote());
        // Parsing and regenerating must reproduce the encoded string character for character.
        assertEquals(text, new VCard(null).parseSchema(text).generateString());
    }

    @Test
    public void vCardWithOnlyANameLeavesTheRestOut() {
        // Null and empty arguments are both treated as absent, so only FN is written.
        String text = Utils.contactVCardEncode("Solo", "", null, "", "", "", "", "");
        AddressBookParsedResult card = (AddressBookParsedResult) zxing(text);
        assertArrayEquals(new String[]{"Solo"}, card.getNames());
        assertNull(card.getPhoneNumbers());
        assertNull(card.getEmails());
        assertNull(card.getOrg());
        assertEquals("BEGIN:VCARD\nVERSION:3.0\nFN:Solo\nEND:VCARD", text);
    }

    @Test
    public void calendarEventRoundTripsThroughZxing() {
        // The Z suffix marks UTC, so the timestamps don't depend on the machine's time zone. The
        // third argument becomes the end and the fourth the start. The end is 7,200,000 ms after
        // the start, the two hours between 100000 and 120000.
        String text = Utils.calendarEventEncode("Launch, party", "WORK", "20201231T120000Z", "20201231T100000Z",
                "20201231T100000Z", "Main Hall; 2nd floor", "Ann", "Bring cake");
        CalendarParsedResult event = (CalendarParsedResult) zxing(text);
        assertEquals("Launch, party", event.getSummary());
        assertEquals(1609408800000L, event.getStartTimestamp());
        assertEquals(1609416000000L, event.getEndTimestamp());
        assertEquals("Main Hall; 2nd floor", event.getLocation());
        assertEquals("Ann", event.getOrganizer());
        assertEquals("Bring cake", event.getDescription());
        assertEquals(text, new CalendarEvent().parseSchema(text).generateString());
    }

    @Test
    public void calendarEventWithNoEndHasNone() {
        // With a null end, no DTEND line is written, and zxing reports -1 for a missing end.
        String text = Utils.calendarEventEncode("Call", "", null, "20201231T100000Z", null, "", "", "");
        CalendarParsedResult event = (CalendarParsedResult) zxing(text);
        assertEquals("Call", event.getSummary());
        assertEquals(-1L, event.getEndTimestamp());
        assertFalse(text.contains("DTEND"));
    }
}
