/*
 * Scans barcodes through the ZXing intent integrator, sorts the decoded text into one of twelve
 * content categories, and turns that text into display rows or back into a barcode bitmap. An
 * instance holds the activity and the listener: startScanner launches the scan, and the activity's
 * result is passed to scannerActivityResult, which classifies the contents and hands them to the
 * listener. The static helpers share one first step, getParserContent, which runs ZXing's
 * ResultParser over the raw string. getContentCategory picks a category from the parsed type and
 * URL prefixes, and getContentsData uses that category to cast the parsed result and build
 * icon/content maps through setContentData and isValid.
 */
package com.bralatec.scannergenerator.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.util.Log;

import com.bralatec.scannergenerator.R;
import com.bralatec.scannergenerator.parser.WiFiConfiguration;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ScannerHandler {

	public static final String TAG = "ScannerHandler";

	/**
	 * Keys of every map built by setContentData: C_ICON holds a drawable id (0 when the row has no
	 * icon), and C_CONTENT holds the row text, or the passed object when it is not a String array.
	 */
	public static final String C_ICON = "_icon";
	public static final String C_CONTENT = "_content";

	/**
	 * Category codes returned by getContentCategory and switched on by getContentsData,
	 * getContentCategoryName and getContentCategoryDrawable. They are plain ints, so any code
	 * outside 0 to 11 falls back to the text label and icon.
	 */
	public static final int CONTENT_TEXT = 0;
	public static final int CONTENT_URL = 1;
	public static final int CONTENT_GEO_LOCATION = 2;
	public static final int CONTENT_BIZCARD = 3;
	public static final int CONTENT_MECARD = 4;
	public static final int CONTENT_VCARD = 5;
	public static final int CONTENT_MAILTO = 6;
	public static final int CONTENT_CALENDAR_EVENT = 7;
	public static final int CONTENT_WIFI = 8;
	public static final int CONTENT_PLAYSTORE = 9;
	public static final int CONTENT_SMS = 10;
	public static final int CONTENT_GOOGLE_MAPS = 11;

	public interface ScannerListener
	{
		/**
		 * Receives one successful scan: the format name reported by the scanner, the category from
		 * getContentCategory, the decoded text, and the full result for anything else, such as the
		 * saved barcode image path.
		 */
		void onScannerResult(String contentType, int contentCategory, String scannedContent, IntentResult intentResult);
	}

	/**
	 * Activity that launches the scan; it must route its onActivityResult into
	 * scannerActivityResult, which is the only place the listener is called.
	 */
	public final Activity activity;
	public final ScannerListener scannerListener;

	public ScannerHandler(final Activity activity, final ScannerListener scannerListener)
	{
		this.activity = activity;
		this.scannerListener = scannerListener;
	}

	/**
	 * Launches the scanner activity for every barcode format. The decoded result comes back
	 * through the activity's onActivityResult, not from this call.
	 */
	public void startScanner()
	{
		IntentIntegrator integrator = new IntentIntegrator(activity);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		integrator.setPrompt("Scan a barcode");
		integrator.setCameraId(0);//use the rear camera
		integrator.setBeepEnabled(false);
		integrator.setOrientationLocked(false);
		// Asks the scanner to save the decoded barcode image so that the result's barcode image
		// path is filled in.
		integrator.setBarcodeImageEnabled(true);
		integrator.initiateScan();
	}

	/**
	 * Returns true when the activity result belongs to the scanner request, a cancelled scan
	 * included, so the caller can stop handling it. False means the result is for some other
	 * request, and the listener is not called.
	 */
	public boolean scannerActivityResult(int requestCode, int resultCode, Intent intent)
	{
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		// check we have a valid result
		if (scanResult != null)
		{
			// Null contents mean the user left the scanner without a decode, and nothing is passed
			// to the listener in that case.
			if (scanResult.getContents() == null) {
				Log.e(TAG, "scannerActivityResult : canceled");

			} else {

				String scannedOutput = scanResult.getContents();
				// The category is derived from the text alone, so the same string gets the same
				// category whatever barcode format carried it.
				int category = getContentCategory(scanResult.getContents());
				Log.e(TAG, "scannerActivityResult : Scanned: \n "+ scannedOutput);
				Log.e(TAG, "scannerActivityResult : Format Name : \n "+ scanResult.getFormatName());
				Log.e(TAG, "scannerActivityResult : Barcode Image Path : \n "+ scanResult.getBarcodeImagePath());
				Log.e(TAG, "scannerActivityResult : Orientation : \n "+ scanResult.getOrientation());
				Log.e(TAG, "scannerActivityResult : content Category : \n "+ category);

				scannerListener.onScannerResult(scanResult.getFormatName(), category, scanResult.getContents(), scanResult);
			}

			return true;

		}

		return false;

	}

	/**
	 * Parses the text with ZXing, then maps the parsed type to a category, refining URI and
	 * ADDRESSBOOK types by prefix checks on a lowercased copy so that matching ignores case. Types
	 * without a case here, and address books with no known prefix, end up as CONTENT_TEXT.
	 */
	public static int getContentCategory(String content)
	{
		ParsedResult parsedResult = getParserContent(content);
		String lowerContent = content.toLowerCase();
		Log.e("ScannerHandler", "getContentCategory : "+ content);

		switch (parsedResult.getType())
		{
			// Product codes, ISBNs and phone numbers are grouped with plain text; getContentsData
			// tells them apart again by the parsed type.
			case TEXT: return CONTENT_TEXT;
			case PRODUCT: return CONTENT_TEXT;
			case ISBN: return CONTENT_TEXT;
			case TEL: return CONTENT_TEXT;

			case URI:
			{
				if(lowerContent.startsWith("https://play.google.com/store/apps/details?id=") || lowerContent.startsWith("market://details?id="))
					return CONTENT_PLAYSTORE;
				if(lowerContent.contains("https://maps.google.com/")
						|| lowerContent.contains("http://maps.google.com/")
						|| lowerContent.contains("https://www.google.com/maps/")
						|| (lowerContent.contains("/maps/") && lowerContent.startsWith("https://www.google"))
						|| (lowerContent.contains("/maps/") && lowerContent.startsWith("https://goo.gl")) )
					return CONTENT_GOOGLE_MAPS;

				return CONTENT_URL;
			}

			case GEO: return CONTENT_GEO_LOCATION;
			case SMS: return CONTENT_SMS;
			case CALENDAR: return CONTENT_CALENDAR_EVENT;
			case WIFI: return CONTENT_WIFI;

			case EMAIL_ADDRESS: return CONTENT_MAILTO;
			case ADDRESSBOOK:
			{
				if(lowerContent.startsWith("bizcard:"))
					return CONTENT_BIZCARD;
				else
				if(lowerContent.startsWith("mecard:"))
					return  CONTENT_MECARD;
				else
				if(lowerContent.replace(" ", "").startsWith("begin:vcard"))
					return CONTENT_VCARD;

			}

			// Reached only by an address book with none of the three prefixes; the method then
			// returns CONTENT_TEXT.
			break;
		}


		return  CONTENT_TEXT;

	}

	/**
	 * Gives the label for a category code; unknown codes get "TEXT".
	 */
	public static String getContentCategoryName(int contentCategory)
	{
		switch (contentCategory)
		{
			case CONTENT_TEXT: return "TEXT";
			case CONTENT_URL: return "URL";
			case CONTENT_GEO_LOCATION: return "GEO LOCATION";
			case CONTENT_BIZCARD: return "BIZCARD";
			case CONTENT_MECARD: return "MECARD";
			case CONTENT_VCARD: return "VCARD";
			case CONTENT_MAILTO: return "EMAIL";
			case CONTENT_CALENDAR_EVENT: return "CALENDAR EVENT";
			case CONTENT_WIFI: return "WIFI";
			case CONTENT_PLAYSTORE: return "Playstore";
			case CONTENT_SMS: return "SMS";
			case CONTENT_GOOGLE_MAPS: return "GOOGLE MAPS";
		}

		return "TEXT";
	}

	/**
	 * Gives the drawable id shown for a category; unknown codes get the text icon.
	 */
	public static int getContentCategoryDrawable(int contentCategory)
	{
		switch (contentCategory)
		{
			case CONTENT_TEXT: return R.drawable.ic_text;
			case CONTENT_URL: return R.drawable.ic_web;
			case CONTENT_GEO_LOCATION: return R.drawable.ic_geo_location;
			case CONTENT_BIZCARD: return R.drawable.ic_biz_card;
			case CONTENT_MECARD: return R.drawable.ic_me_card;
			case CONTENT_VCARD: return R.drawable.ic_v_card;
			case CONTENT_MAILTO: return R.drawable.ic_mail;
			case CONTENT_CALENDAR_EVENT: return R.drawable.ic_calendar_event;
			case CONTENT_WIFI: return R.drawable.ic_wifi;
			case CONTENT_PLAYSTORE: return R.drawable.ic_playstore;
			case CONTENT_SMS: return R.drawable.ic_sms;
			case CONTENT_GOOGLE_MAPS: return R.drawable.ic_google_maps;

		}

		return R.drawable.ic_text;
	}



	/**
	 * Renders text as a barcode bitmap of the given size, using a format name that must equal a
	 * BarcodeFormat constant such as "QR_CODE". The return type is Object because it carries
	 * either the bitmap or, on any failure, an error message String (null if the exception had no
	 * message), so callers must test the type.
	 */
	public static Object getBarcodeEncoder(String barcodeFormat, String scannedOutput, int width, int height)
	{
		// This is where the QR code will be showed.
		Object qrBM = null;

		try {

			// This is the actual image code generator.
			BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
			// BarcodeFormat.valueOf throws IllegalArgumentException for an unknown name; that
			// error and any encoding failure land in the catch below.
			qrBM = barcodeEncoder.encodeBitmap(scannedOutput, BarcodeFormat.valueOf(barcodeFormat), width, height);


		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("getBarcodeEncoder", e.toString());
			// Returns the message of the cause when there is one, otherwise the exception's own
			// message.
			return e.getCause() != null ? e.getCause().getMessage() : e.getMessage();
		}

		return qrBM;
	}

	/**
	 * Builds display rows for a scanned string. It re-parses the text, casts the parsed result to
	 * the class that matches the category, and adds one map per present field via setContentData.
	 * The category should come from getContentCategory on the same string, since each cast assumes
	 * that pairing. An unknown category yields an empty list.
	 */
	public static ArrayList<HashMap<Object, Object>> getContentsData(int contentCategory, String content)
	{
		ArrayList<HashMap<Object, Object>> listData = new ArrayList<>();
		HashMap<Object, Object> mapData;
		ParsedResult parsedResult= getParserContent(content);

		switch (contentCategory)
		{
			case CONTENT_TEXT:
			{
				try
				{
					// Only TEXT results pass this cast. PRODUCT, ISBN and TEL results are also
					// categorised as text, so their cast throws ClassCastException and the catch
					// below formats them by their real type. Example: "tel:123" parses as TEL and
					// ends up as a "Number : ..." row.
					TextParsedResult textParsedResult = (TextParsedResult) parsedResult;
					mapData = setContentData(textParsedResult.getText(), 0);
					listData.add(mapData);

				}catch (Exception ex)
				{
					ex.printStackTrace();
					try
					{
						// Any other parsed type reaching here adds no row, so the list can come
						// back empty.
						switch (parsedResult.getType())
						{
							case PRODUCT:
							{
								ProductParsedResult productParsedResult = (ProductParsedResult) parsedResult;
								mapData = setContentData("ID : " + productParsedResult.getProductID() + "\n" +
												"Normalized Product ID : " + productParsedResult.getNormalizedProductID(),
										0);

								listData.add(mapData);
								break;
							}

							case ISBN:
							{
								ISBNParsedResult isbnParsedResult = (ISBNParsedResult) parsedResult;

								mapData = setContentData("ISBN : " +isbnParsedResult.getISBN(),
										0);

								listData.add(mapData);
								break;
							}

							case TEL:
							{
								TelParsedResult telParsedResult = (TelParsedResult) parsedResult;

								mapData = setContentData("Number : " +telParsedResult.getNumber()
										+"\n"+"Title : " +telParsedResult.getTitle()
										+"\n"+"Tel URI : " +telParsedResult.getTelURI(),0);

								listData.add(mapData);
								break;
							}
						}
					}catch (Exception eex)
					{
						eex.printStackTrace();
					}
				}

				break;
			}

			// All three URL categories come from a URI parse, so they share one row holding the
			// full URI.
			case CONTENT_URL:
			case CONTENT_PLAYSTORE:
			case CONTENT_GOOGLE_MAPS:
			{
				URIParsedResult urlParsedResult = (URIParsedResult) parsedResult;
				mapData = setContentData(urlParsedResult.getURI(), 0);
				listData.add(mapData);
				break;
			}

			case CONTENT_GEO_LOCATION:
			{
				GeoParsedResult geoParsedResult = (GeoParsedResult) parsedResult;

				// Latitude, longitude and altitude are always added as separate rows; only the
				// query row is optional.
				listData.add(setContentData("lat : " + geoParsedResult.getLatitude(), R.drawable.ic_latitude));

				listData.add(setContentData("lon : " + geoParsedResult.getLongitude(), R.drawable.ic_longitude));

				listData.add(setContentData("alt : " + geoParsedResult.getAltitude(), R.drawable.ic_altitude));

				if(isValid(geoParsedResult.getQuery()))
				{
					// Turns the query string into readable lines. Example: "q=cafe&z=12" becomes
					// "query : cafe&z=12", then "query : cafe\nz=12", then "query : cafe\nZoom :
					// 12".
					String query = geoParsedResult.getQuery().replace("q=", "query : ");
					query = query.replace("query=", "query : ");
					query = query.replace("&", "\n");
					query = query.replace("z=", "Zoom : ");

					listData.add(setContentData(query, R.drawable.ic_geo_location));
				}

				break;
			}

			case CONTENT_BIZCARD:
			case CONTENT_MECARD:
			case CONTENT_VCARD:
			{
				AddressBookParsedResult addressBookParsedResult = (AddressBookParsedResult) parsedResult;

				// Names are always shown as one comma-separated line: Arrays.toString gives "[Ann,
				// Bo]", and removing the brackets leaves "Ann, Bo". The fields below are Strings
				// or String arrays passed whole, and setContentData joins arrays with newlines.
				listData.add(setContentData(Arrays.toString(addressBookParsedResult.getNames()).replace("[", "").replace("]", ""), R.drawable.ic_person));

				if(isValid(addressBookParsedResult.getNicknames()))
					listData.add(setContentData(addressBookParsedResult.getNicknames(), R.drawable.ic_v_card));

				if(isValid(addressBookParsedResult.getTitle()))
					listData.add(setContentData(addressBookParsedResult.getTitle(),R.drawable.ic_work));

				if(isValid(addressBookParsedResult.getPhoneNumbers()))
					listData.add(setContentData(addressBookParsedResult.getPhoneNumbers(), R.drawable.ic_phone));

				if(isValid(addressBookParsedResult.getPhoneTypes()))
					listData.add(setContentData(addressBookParsedResult.getPhoneTypes(), R.drawable.ic_home_telephone));

				if(isValid(addressBookParsedResult.getAddresses()))
					listData.add(setContentData(addressBookParsedResult.getAddresses(), R.drawable.ic_home_address));

				if(isValid(addressBookParsedResult.getGeo()))
					listData.add(setContentData(addressBookParsedResult.getGeo(), R.drawable.ic_geo_location));

				if(isValid(addressBookParsedResult.getAddressTypes()))
					listData.add(setContentData(addressBookParsedResult.getAddressTypes(), R.drawable.ic_address));

				if(isValid(addressBookParsedResult.getBirthday()))
					listData.add(setContentData(addressBookParsedResult.getBirthday(), R.drawable.ic_birthday_cake));

				if(isValid(addressBookParsedResult.getEmails()))
					listData.add(setContentData(addressBookParsedResult.getEmails(), R.drawable.ic_mail_address));

				if(isValid(addressBookParsedResult.getEmailTypes()))
					listData.add(setContentData(addressBookParsedResult.getEmailTypes(), R.drawable.ic_mail_address));

				if(isValid(addressBookParsedResult.getOrg()))
					listData.add(setContentData(addressBookParsedResult.getOrg(), R.drawable.ic_company));

				if(isValid(addressBookParsedResult.getURLs()))
					listData.add(setContentData(addressBookParsedResult.getURLs(), R.drawable.ic_web));

				if(isValid(addressBookParsedResult.getNote()))
					listData.add(setContentData(addressBookParsedResult.getNote(), R.drawable.ic_message));

				break;
			}

			case CONTENT_SMS:
			{
				SMSParsedResult smsParsedResult = (SMSParsedResult) parsedResult;

				// Numbers get a row unconditionally, formatted like the address book names;
				// subject and body get rows only when present.
				listData.add(setContentData(Arrays.toString(smsParsedResult.getNumbers()).replace("[", "").replace("]", ""), R.drawable.ic_phone));

				if(isValid(smsParsedResult.getSubject()))
					listData.add(setContentData(smsParsedResult.getSubject(), R.drawable.ic_mail_blue));

				if(isValid(smsParsedResult.getBody()))
					listData.add(setContentData(smsParsedResult.getBody(), R.drawable.ic_message));

				break;
			}

			case CONTENT_WIFI:
			{
				WifiParsedResult wifiParsedResult = (WifiParsedResult) parsedResult;
				// The SSID always gets a row. The hidden flag adds a row only when true, so its
				// text is always "Hidden : true".
				listData.add(setContentData(wifiParsedResult.getSsid(), R.drawable.ic_wifi));

				if(isValid(wifiParsedResult.getPassword()))
					listData.add(setContentData(wifiParsedResult.getPassword(), R.drawable.ic_password));

				if(wifiParsedResult.isHidden())
					listData.add(setContentData("Hidden : " + wifiParsedResult.isHidden(), R.drawable.ic_eye));

				// For a String, this null check and isValid give the same answer, since isValid
				// accepts any non-null non-array, empty strings included.
				if(wifiParsedResult.getIdentity() != null)
					listData.add(setContentData(wifiParsedResult.getIdentity(), R.drawable.ic_work));

				if(isValid(wifiParsedResult.getNetworkEncryption()))
					listData.add(setContentData(WiFiConfiguration.Authentication.valueOf(wifiParsedResult.getNetworkEncryption()).getName(), R.drawable.ic_wifi_secure));

				if(isValid(wifiParsedResult.getAnonymousIdentity()))
					listData.add(setContentData(wifiParsedResult.getAnonymousIdentity(), R.drawable.ic_anonymous));

				if(isValid(wifiParsedResult.getEapMethod()))
					listData.add(setContentData(wifiParsedResult.getEapMethod(), R.drawable.ic_key));

				if(isValid(wifiParsedResult.getPhase2Method()))
					listData.add(setContentData("Phase 2 Method : " + wifiParsedResult.getPhase2Method(), R.drawable.ic_keys));

				break;
			}


			case CONTENT_MAILTO:
			{
				EmailAddressParsedResult emailParsedResult = (EmailAddressParsedResult) parsedResult;

				// Recipients in To form one comma-separated row; the CC and BCC arrays are passed
				// whole and become newline-separated rows.
				if(isValid(emailParsedResult.getTos()))
					listData.add(setContentData(Arrays.toString(emailParsedResult.getTos()).replace("[", "").replace("]", ""), R.drawable.ic_mail_address));

				if(isValid(emailParsedResult.getCCs()))
					listData.add(setContentData(emailParsedResult.getCCs(), R.drawable.ic_cc_mail));

				if(isValid(emailParsedResult.getBCCs()))
					listData.add(setContentData(emailParsedResult.getBCCs(), R.drawable.ic_bcc));

				if(isValid(emailParsedResult.getSubject()))
					listData.add(setContentData(emailParsedResult.getSubject(), R.drawable.ic_mail_blue));

				if(isValid(emailParsedResult.getBody()))
					listData.add(setContentData(emailParsedResult.getBody(), R.drawable.ic_message));

				break;
			}

			case CONTENT_CALENDAR_EVENT:
			{

				CalendarParsedResult calendarParsedResult = (CalendarParsedResult) parsedResult;

				if(isValid(calendarParsedResult.getSummary()))
				{
					listData.add(setContentData(calendarParsedResult.getSummary(), R.drawable.ic_message));
				}
				// Start and end are always added, one per line, each formatted as two-digit day,
				// short month name, four-digit year and 24-hour time.
				listData.add(setContentData(DateFormat.format("dd MMM yyyy HH:mm", calendarParsedResult.getStartTimestamp()).toString() + "\n" + DateFormat.format("dd MMM yyyy HH:mm", calendarParsedResult.getEndTimestamp()).toString(), R.drawable.ic_calendar_event));

				if(isValid(calendarParsedResult.getLocation()))
				{
					listData.add(setContentData(calendarParsedResult.getLocation(), R.drawable.ic_home_address));
				}

				// Coordinates are shown only when both are strictly positive, so points with a
				// zero or negative latitude or longitude are left out.
				if(calendarParsedResult.getLatitude() > 0.000 && calendarParsedResult.getLongitude() > 0.000)
				{
					listData.add(setContentData(calendarParsedResult.getLatitude() +", "+ calendarParsedResult.getLongitude(), R.drawable.ic_geo_location));
				}

				if(isValid(calendarParsedResult.getOrganizer()))
				{
					listData.add(setContentData(calendarParsedResult.getOrganizer(), R.drawable.ic_message));
				}

				if(isValid(calendarParsedResult.getDescription()))
				{
					listData.add(setContentData(calendarParsedResult.getDescription(), R.drawable.ic_document));
				}

				if(isValid(calendarParsedResult.getAttendees()))
				{
					listData.add(setContentData(calendarParsedResult.getAttendees(), R.drawable.ic_crowd));
				}
				break;
			}
		}

		return listData;
	}

	/**
	 * Wraps the string in a ZXing Result with no raw bytes or result points and QR_CODE as the
	 * format, so ResultParser chooses a parser from the text alone. The returned object's class
	 * matches its getType(), which the casts in the other methods depend on. The switch below only
	 * logs and does not change the result.
	 */
	public static ParsedResult getParserContent(String dataString)
	{
		// the result of scanning the QR
		Result rawResult = new Result(dataString, null, null, BarcodeFormat.QR_CODE);

		// creating new QR object which receives the result so i can
		// parse and validate the result
		ParsedResult result = ResultParser.parseResult(rawResult);
		Log.d("GORIO", "TYPE: " + result.getType().toString());
		Log.d("GORIO", "text : " + result.toString());

		switch (result.getType()) {
			case ADDRESSBOOK:
				Log.d("GORIO", "ADDRESSBOOK: " + result.getDisplayResult());
				break;
			case EMAIL_ADDRESS:
				Log.d("GORIO", "EMAIL_ADDRESS: " + result.getDisplayResult());
				EmailAddressParsedResult emailResult = (EmailAddressParsedResult) result;
				if (isValid(emailResult.getTos())) {
					Log.d("GORIO", "E-mail: " + emailResult.getTos()[0] + " Subject: "
							+ emailResult.getSubject() + " Body: " + emailResult.getBody());
				}
				break;
			case PRODUCT:
				ProductParsedResult productResult = (ProductParsedResult) result;
				Log.d("GORIO", "PRODUCT: " + productResult.getDisplayResult());
				break;
			case URI:
				URIParsedResult uriResult = (URIParsedResult) result;
				Log.d("GORIO", "URI: " + uriResult.getDisplayResult());
				break;
			case GEO:
				GeoParsedResult geoResult = (GeoParsedResult) result;
				Log.d("GORIO", "GEO: " + geoResult.getDisplayResult());
				break;
			case TEL:
				TelParsedResult telResult = (TelParsedResult) result;
				Log.d("GORIO", "TEL: " + telResult.getDisplayResult());
				break;
			case SMS:
				SMSParsedResult smsResult = (SMSParsedResult) result;
				Log.d("GORIO", "SMS: " + smsResult.getDisplayResult());
				break;
			case CALENDAR:
				CalendarParsedResult calendarResult = (CalendarParsedResult) result;
				Log.d("GORIO", "CALENDAR: " + calendarResult.getDisplayResult());
				break;
			case ISBN:
				ISBNParsedResult isbnResult = (ISBNParsedResult) result;
				Log.d("GORIO", "ISBN: " + isbnResult.getDisplayResult());
				break;
			case WIFI:
				final WifiParsedResult wifiResult = (WifiParsedResult) result;
				Log.d("GORIO", "WIFI: " + wifiResult.getDisplayResult());
				break;
		}

		return  result;

	}


	/**
	 * Builds one row map with the icon id under C_ICON and the content under C_CONTENT. A String
	 * array is joined into a single String, one element per line, skipping null elements. Example:
	 * {"a", null, "b"} becomes "a\nb", and an empty array becomes "". Any other value is stored
	 * unchanged.
	 */
	public static HashMap<Object, Object> setContentData(Object content, int icon)
	{
		HashMap<Object, Object> data = new HashMap<>();

		if(content instanceof String[])
		{
			StringBuilder contentBuilder = new StringBuilder();
			for(String it: (String[]) content)
			{
				if(it != null)
				{
					contentBuilder.append(it);
					contentBuilder.append("\n");
				}
			}

			// Trims only the single trailing newline that was added after the last non-null
			// element.
			if(contentBuilder.toString().endsWith("\n"))
				content = contentBuilder.toString().substring(0, contentBuilder.toString().length() - 1);
			else
				content = contentBuilder.toString();
		}

		data.put(C_ICON, icon);
		data.put(C_CONTENT, content);

		return data;
	}


	/**
	 * Decides whether a field deserves a row. Null is false. An array is true only when it has at
	 * least one element and its first element is not null, so {null, "x"} is false. Any other
	 * non-null object, an empty String included, is true.
	 */
	public static boolean isValid(Object obj)
	{
		boolean isValid = false;
		if(obj != null)
		{
			if(obj instanceof Object[])
			{
				Object[] objArr = (Object[]) obj;
				if(objArr.length > 0)
				{
					if(objArr[0] != null)
						isValid = true;
					else
						isValid = false;
				}
				else isValid = false;

			}else isValid = true;

		}else isValid = false;


		return isValid;
	}

}
