/*
 * Fetches text from HTTP servers and posts form data with Apache HttpClient, using static base
 * addresses that can be replaced at runtime. The address fields are built at class load by
 * decodeString from the ENCODED_STRINGS table, and the setters rebuild them around a given server
 * string, so a setter has to run before any request that should use the new value. Each fetch
 * method creates its own DefaultHttpClient, appends a path or query to a base address, issues a
 * GET with the caller's timeout and reads the body only on status 200. Failures are reported in
 * different ways: null, an empty string, the static mExceptionCode, or counters and text in
 * MobilityService.
 */
package fenronor.pd.service.util;

import fenronor.parking.service.MobilityService;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ServerClient
{
	/**
	 * Outcome of the most recent getDataFromServerSingle call. 0 means no error; 1 and 2 mean
	 * execute threw; 3 and 4 mean getContent threw; 5 means reading the body threw; 6 means there
	 * was no status line. Any other value is the HTTP status of a response whose body was not
	 * read. The field is static, so it only reflects the last call made.
	 */
	public static int mExceptionCode = 0;

	// YOURS server
	private final static String YOURS_SERVER_ADDR = "http://www.yournavigation.org/api/1.0/gosmore.php?format=kml&X-Yours-client:www.mobility-app.example";
	
	private final static String BASE_SERVER_ADDR = "http://www.mobility-app.example/";

	/**
	 * Byte table read by decodeString. The address fields, URL separators, log texts, parameter
	 * names and the charset name are all produced from it. Several call sites also pass entries of
	 * this table as arguments, so changing any byte can alter strings whose read range covers it
	 * and strings whose arguments index it.
	 */
	private static final byte[] ENCODED_STRINGS = {24, 124, 102, 76, -14, -1, -2, 7, 0, -19, 9, -15, 11, -13, -7, -1, 12, 12, -35,
			17, -21, -3, 0, 81, -37, -46, 9, -3, 67, -53, -20, -15, -6, 15, -15, 80, -51, -38, 14, -15, -9, 87, -31, 27,
			-14, -2, 2, 64, -71, 2, 10, -10, 4, -17, 68, -72, 9, -6, 6, -12, -8, -1, -39, -53, 19, -4, -13, -6, 9, -8,
			-1, 76, -75, -7, 76, -85, 12, -11, 8, -7, -7, 5, 69, -69, -17, 15, -20, 9, 70, -84, 11, -13, -1, -5, -4, 82,
			-86, 3, 77, -86, 10, 1, 67, -85, 12, -15, -6, 15, -15, 66, 12, -51, -38, 14, -15, -9, 87, -31, 27, -2, -39,
			-53, 19, -4, -13, -6, 9, -8, -1, 76, -31, 27, -80, 6, 9, -21, 53, -72, -5, -1, 59, -14, -72, -5, -1, 58,
			-13, -14, -2, 2, 52, 9, -2, -8, -1, 4, -6, -2, -5, 5, -11, 5, 0, -5, -8, -4, 8, -14, -2, 2, 52, 9, -2, -74,
			-2, -2, 71, -77, 8, -8, 1, 2, 11, -23, 11, 0, 4, -21, 9, -8, -1, 62, -67, -5, 9, 54, -52, -17, 5, 56, -4, 1,
			-4, -1, -58, -10, -6, 4, -4, -5, 11, 53, -68, 6, -10, 47, -41, -11, -5, 3, 10, -21, 53, -48, -4, -1, 68,
			-52, 41, -46, -24, -8, 1, -3, 68, -56, -11, 1, 2, -11, -8, 56, -63, -2, -2, 71, -53, -15, 11, -8, -10, 6,
			55, -55, -14, 0, 69, -66, -8, 9, -21, 53, -66, 3, -20, -3, 53, 10, 9, -72, 9, -26, 18, -15, 51, -50, 10,
			-17, 0, 3, -4, -82, 55, -14, -2, 2, 52, 9, -2, -4, -1, -9, 7, -6, -1, 1, -5, -1, -7, 5, -8, -3, 4, -69, -14,
			-1, -2, 7, 0, -19, 9, -8, -1, 76, -86, -7, 7, 9, 41, 24, -14, -2, 2, 64, -55, -14, -1, -2, 7, 0, -19, 9, -8,
			-1, 62, -72, 9, -6, 6, -12, -8, -1, -14, -2, 2, 52, 9, -2, -8, -1, 4, -6, -2, -5, 5, -5, -3, -8, 8, -6, 0,
			-9, 6, -67, -1, 4, 56, -67, 13, -19, 5, 0, -7, 5, 6, -15, -5, -7, -1, 67, -68, 6, -10, 47, -39, -53, 19, -4,
			-13, -6, 9, -8, -1, 76, -31, 27, -17, 15, -20, 9, -67, -1, 4, 56, -67, 13, -19, 5, 0, -7, 5, 6, -15, -5, -7,
			-1, 67, -68, 6, -10, 47, -37, -7, -1, -14, -2, 2, 52, 9, -2, -74, -2, -2, 71, -77, 8, -8, 1, 2, 11, -23, 11,
			0, 4, -21, 9, -8, -1, 62, -67, -5, 9, 54, -52, -17, 5, 56, -4, 1, -4, -1, -58, -10, -6, 4, -4, -5, 11, 53,
			-68, 6, -10, 47, -41, -11, -5, 3, 10, -21, 53, -48, -4, -1, 68, -52, 41, -46, -24, -8, 1, -3, 68, -56, -11,
			1, 2, -11, -8, 56, -63, -2, -2, 71, -53, -15, 11, -8, -10, 6, 55, -55, -14, 0, -20, -11, 8, 66, -52, -21,
			-13, -1, -5, -4, 82, -69, -17, 15, -20, 9, 70, -14, -2, 2, 52, 9, -2, -8, -1, 4, -6, -3, -4, 5, -5, -1, -5,
			3, -6, -3, -7, 7, -72, 9, -21, 64, -13, -14, -2, 2, 52, 9, -2, -80, 6, -5, -1, 47, -14, -2, 2, 52, 9, -2,
			-5, -3, 3, -6, -3, 3, -6, 0, -11, 9, -6, 0, -10, 7, -66, -8, -5, -1, 47, -14, -2, 2, 52, 9, -2, -74, -2, -2,
			71, -53, -15, 11, -8, -10, 6, 55, -55, -14, 0, 60, -6, 4, -39, -53, 19, -4, -13, -6, 9, -8, -1, 76, -75, -7,
			76, -73, 0, -17, -2, 9, -7, 5, 69, -70, 1, -21, 17, 63, -72, -14, 1, 0, 75, -86, 10, 1, 67, -85, 12, -15,
			-6, 15, -15, 66, 12, -51, -38, 14, -15, -9, 87, -31, 27, -14, -2, 2, 52, 9, -2, -8, -1, 4, -6, -2, -1, 1,
			-6, 0, -8, 6, -6, -1, -9, 7, -20, -15, -6, 15, -15, 45, -43, 1, 2, -11, -8, 9, -21, 65, -14};
	/**
	 * Used in the decodeString arguments of the static initializers below. It and ENCODED_STRINGS
	 * are declared above those fields, so both are already set when the initializers run. It is
	 * not final, so assigning it later changes what the setters produce.
	 */
	private static int DECODE_SEED = 38;

	/**
	 * All eight addresses are decoded once, at class load, and can then be replaced at runtime
	 * through the setters below.
	 */
	private static String PARKING_SERVER_ADDR = decodeString(ENCODED_STRINGS[52], ENCODED_STRINGS[645], 131);
    public static String TEST_SERVER_ADDR = decodeString(ENCODED_STRINGS[52], ENCODED_STRINGS[645], DECODE_SEED | 0x201);
    public static String KEEP_ALIVE_ADDR = decodeString(ENCODED_STRINGS[52], -ENCODED_STRINGS[173], DECODE_SEED & 0xf8);
    public static String PARKING_LOTS_SERVER = decodeString(ENCODED_STRINGS[52], ENCODED_STRINGS[136], 356);
    public static String HYPERLOCAL_SERVER_ADDR = decodeString(ENCODED_STRINGS[52], ENCODED_STRINGS[645], 415);
    public static String TRAFFIC_SERVER_ADDR = decodeString(ENCODED_STRINGS[52], -ENCODED_STRINGS[173], 168);
    // The second server of getDataFromServerBoth.
    public static String SERVER_ADDR = decodeString(ENCODED_STRINGS[52], -ENCODED_STRINGS[173], -ENCODED_STRINGS[173] | 0x20);
    // Start of every YOURS route request, up to the source latitude.
    private static String YOURS_ROUTE_BASE = decodeString(ENCODED_STRINGS[52], ENCODED_STRINGS[8], ENCODED_STRINGS[8] | 0x213);
	
	public static void setPARKING_SERVER_ADDR(String aServer)
	{
		// Wraps aServer between a decoded prefix and a decoded suffix. The same prefix and suffix
		// are used by all the setters except setPARKING_LOTS_SERVER, whose suffix comes from
		// different arguments.
		PARKING_SERVER_ADDR = decodeString(ENCODED_STRINGS[52], 89, 142) + aServer + decodeString(ENCODED_STRINGS[191] - 1, 95, DECODE_SEED | 0x290);
	}

	public static void setTEST_SERVER_ADDR(String aServer)
	{
		TEST_SERVER_ADDR = decodeString(ENCODED_STRINGS[52], 89, 142) + aServer + decodeString(ENCODED_STRINGS[191] - 1, 95, DECODE_SEED | 0x290);
	}

    public static void setKEEP_ALIVE_ADDR(String aServer)
    {
    	KEEP_ALIVE_ADDR = decodeString(ENCODED_STRINGS[52], 89, 142) + aServer + decodeString(ENCODED_STRINGS[191] - 1, 95, DECODE_SEED | 0x290);
    }

	public static void setPARKING_LOTS_SERVER(String aServer)
	{
		// The suffix is decoded with a bias of -ENCODED_STRINGS[173] rather than 95, so it differs
		// in length and content from the suffix the other setters use.
		PARKING_LOTS_SERVER = decodeString(ENCODED_STRINGS[52], 89, 142) + aServer + decodeString(ENCODED_STRINGS[191] - 1, -ENCODED_STRINGS[173], 298);
	}

    public static void setHYPERLOCAL_SERVER_ADDR(String aServer)
    {
    	HYPERLOCAL_SERVER_ADDR = decodeString(ENCODED_STRINGS[52], 89, 142) + aServer + decodeString(ENCODED_STRINGS[191] - 1, 95, DECODE_SEED | 0x290);
    }

	public static void setTRAFFIC_SERVER_ADDR(String aServer)
	{
		TRAFFIC_SERVER_ADDR = decodeString(ENCODED_STRINGS[52], 89, 142) + aServer + decodeString(ENCODED_STRINGS[191] - 1, 95, DECODE_SEED | 0x290);
	}

	public static void setSERVER_ADDR(String aServer)
	{
		SERVER_ADDR = decodeString(ENCODED_STRINGS[52], 89, 142) + aServer + decodeString(ENCODED_STRINGS[191] - 1, 95, DECODE_SEED | 0x290);
	}

	public static void setYOURS_ROUTE_BASE(String aBase)
	{
		// Unlike the setters above, this one takes the whole base, scheme and query start included.
		YOURS_ROUTE_BASE = aBase;
	}
	
	/*
		Send URL request to both servers. Slow but reliable!
	 */

	public static String getDataFromServerBoth(String urlAttr, String aTag, int aTimeout)
	{
		// The first result, from PARKING_SERVER_ADDR, is discarded and only the SERVER_ADDR result
		// is returned. Each call can make up to ten attempts, so this method can wait through as
		// many as twenty timeouts.
		getDataFromServer(urlAttr, aTag, aTimeout, true);
		return getDataFromServer(urlAttr, aTag, aTimeout, false);
	}

	/*
		Send URL request to a single server depending on boolean.
		If aTraffic is true it is sent to the parking server, otherwise to the traffic server.
	 */

	public static String getDataFromServerSingle(String urlAttr, String aTag, int aTimeout, boolean aTraffic)
	{
		if (aTraffic)
			return getDataFromServerSingle(PARKING_SERVER_ADDR, urlAttr, aTag, aTimeout);
		else
			return getDataFromServerSingle(TRAFFIC_SERVER_ADDR, urlAttr, aTag, aTimeout);
	}

	/*
		Sends URL request to a given server
	 */

	public static String getDataFromServerSingle(String aServer, String urlAttr, String aTag, int aTimeout)
	{
		// urlAttr is appended as is, with no encoding, so it must already be a valid path or query
		// for aServer.
		String aServerAddress = aServer + urlAttr;
		
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = null;
		HttpEntity entity = null;
		HttpGet httpget = new HttpGet(aServerAddress);
		
		// Sets a client parameter, whose name comes from decodeString, to aTimeout.
		httpClient.getParams().setParameter(decodeString(ENCODED_STRINGS[52], -ENCODED_STRINGS[628], 378), aTimeout);

		String str = null;
        
		// Reset here so that a code left over from an earlier call is not reported for this one.
		mExceptionCode = 0;
		try
		{
			response = httpClient.execute(httpget);
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			mExceptionCode = 1;
			return str;
		} 
		catch (IOException e)
		{
			mExceptionCode = 2;
			e.printStackTrace();
			return str;
		}

		// This do-while(false) block runs once. Each break jumps to the fallback below with str
		// still null, so the failure can be recorded in one place.
		do
		{
			entity = response.getEntity();

			// A non-200 status, a missing status line or a missing entity all leave str null. The
			// code set further down then tells these cases apart.
			if (response.getStatusLine() == null || response.getStatusLine().getStatusCode() != 200 || entity == null)
				break;

			InputStream in = null;
			try
			{
				in = entity.getContent();
			} 
			catch (IllegalStateException e)
			{
				mExceptionCode = 3;
				e.printStackTrace();
				break;
			} catch (IOException e)
			{
				mExceptionCode = 4;
				e.printStackTrace();
				break;
			}
			
			StringBuffer sb = new StringBuffer();
			try
			{
				// Reads one byte per call and turns each byte into one char with a value from 0 to
				// 255, so the result is not decoded with any charset.
				for (int ch = in.read(); ch != -1; ch = in.read())
					sb.append((char) ch);

				if (sb == null)
					break;
			}
			catch (IOException e)
			{
				mExceptionCode = 5;
				e.printStackTrace();
				break;
			}
			str = sb.toString();

		} while (false);
		
		// This branch runs only when no exception set a code. For example, a 404 response stores
		// 404, and a 200 response with no entity stores 200.
		if (str == null && mExceptionCode == 0)
		{
			if (response.getStatusLine() != null)
				mExceptionCode = response.getStatusLine().getStatusCode();
			else
				mExceptionCode = 6;
		}
		
		return str;
	} 	

	/**
	 * Posts the map as form data to the given URL
	 *
	 */
	public static void sendDataToServer(String urlAttr, Map<String,String> aMap, String aTag, int aTimeout)
	{
		// Logs the value of a single key from the map. With a null map it logs the text "null".
		Log.i(aTag, decodeString(ENCODED_STRINGS[0] + 1, ENCODED_STRINGS[98] + 1, 185)
				+ (aMap != null ? aMap.get(decodeString(ENCODED_STRINGS[10], ENCODED_STRINGS[10] | 0x52, DECODE_SEED | 0x108)) : null));
		
		HttpClient httpClient = new DefaultHttpClient();
		// The timeout is fixed at 30000 and does not come from aTimeout.
		httpClient.getParams().setParameter(decodeString(ENCODED_STRINGS[52], ENCODED_STRINGS[98], 654), 30000);
		
		HttpPost httpPost = new HttpPost(urlAttr);
		try
		{
			// A null map sends the POST with no body. Otherwise each map entry becomes one form
			// field.
			if (aMap != null)
			{
				List<BasicNameValuePair> data = new ArrayList<BasicNameValuePair>(aMap.size());
				for (Map.Entry<String, String> stringStringEntry : aMap.entrySet())
					data.add(new BasicNameValuePair(stringStringEntry.getKey(), stringStringEntry.getValue()));
		        httpPost.setEntity(new UrlEncodedFormEntity(data));
			}
			// The response is neither checked nor read, so the caller gets no signal of success.
			// Every exception is caught and logged below.
			httpClient.execute(httpPost);
		}
		catch (Exception e)
		{
			Log.e(decodeString(ENCODED_STRINGS[0] + 1, -ENCODED_STRINGS[89], ENCODED_STRINGS[12]), decodeString(ENCODED_STRINGS[3], ENCODED_STRINGS[0] + 1, 636) + e);
		} 
	}

	/**
	 * Send request to the given server and wait for response
	 * 
	 */
	
	public static String getDataFromServer(String aServer, String urlAttr, String aTag, int aTimeout)
	{
		String aServerAddress = aServer + urlAttr;
		
		HttpClient httpClient = new DefaultHttpClient();
		String str = null;

		try
		{
			try
			{
				HttpGet httpget = new HttpGet(aServerAddress);

				// Uses the same decoded parameter name as sendDataToServer, with the caller's
				// timeout.
				httpClient.getParams().setParameter(decodeString(ENCODED_STRINGS[52], ENCODED_STRINGS[98], 654), aTimeout);
				
				HttpResponse response = httpClient.execute(httpget);
		        
		        HttpEntity entity = response.getEntity();
		        
				if (response.getStatusLine().getStatusCode() == 200 && entity != null)
				{
					InputStream in = entity.getContent();
					
					StringBuffer sb = new StringBuffer();
					
					int ReadLen = 0;
					// Reads the body in blocks of up to 256 bytes. Each block is converted to text
					// on its own, using a charset whose name comes from decodeString.
					byte[] pContent = new byte[256];

					while (-1 != (ReadLen = in.read(pContent)))
					{
						sb.append(new String(pContent, 0, ReadLen, decodeString(-ENCODED_STRINGS[183], -ENCODED_STRINGS[183] << 2, 683)));
						pContent = new byte[256];
					}

					return sb.toString();
				}
			}
			catch (Exception e)
			{
				// Logs the full address and the exception. str is still null, so the method
				// returns null in this case as well as on a non-200 status.
				Log.e(aTag, decodeString(ENCODED_STRINGS[3], ENCODED_STRINGS[692] - 1, ENCODED_STRINGS[95] + 1) + aServerAddress
						+ decodeString(ENCODED_STRINGS[3], ENCODED_STRINGS[95] + 1, 314) + e);
			} 
		}
		catch (Throwable e)
		{
		}

		return str;
	} 	

	/**
	 * Sends the request to the parking server (aTraffic true) or to SERVER_ADDR,
	 * trying up to ten times while the request throws.
	 */
	public static String getDataFromServer(String urlAttr, String aTag, int aTimeout, boolean aTraffic)
	{
		String aServerAddress;

		if (aTraffic)
			aServerAddress = PARKING_SERVER_ADDR + urlAttr;
		else
			aServerAddress = SERVER_ADDR + urlAttr;

		// The request address is logged only when the DEBUG_LOGCAT_OUTPUT bit is set in
		// MobilityService.mDebugMode.
		if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
			Log.i(decodeString(ENCODED_STRINGS[0] + 1, -ENCODED_STRINGS[89], ENCODED_STRINGS[12]), decodeString(ENCODED_STRINGS[3], ENCODED_STRINGS[35], 669) + aServerAddress);

		int retries = 10;
		HttpResponse response = null;
		HttpEntity entity = null;
		String str = "";

		// Makes at most ten attempts. Each one uses a new client, and the loop exits on the first
		// execute that does not throw. A response with any status, including an error status, ends
		// the loop and is not retried.
		while (retries-- > 0)
		{
			try
			{
			    	HttpClient httpClient = new DefaultHttpClient();
			    	HttpGet httpget = new HttpGet(aServerAddress);
			    	httpClient.getParams().setParameter(decodeString(ENCODED_STRINGS[52], ENCODED_STRINGS[98], 654), aTimeout);
			    	response = httpClient.execute(httpget);
			    	break;
			}
			catch (Exception e)
			{
    				if ((MobilityService.mDebugMode & MobilityService.DEBUG_LOGCAT_OUTPUT) > 0)
    				    Log.e(aTag, decodeString(ENCODED_STRINGS[3], ENCODED_STRINGS[692] - 1, ENCODED_STRINGS[95] + 1) + aServerAddress
    				    		+ decodeString(ENCODED_STRINGS[3], ENCODED_STRINGS[95] + 1, 314) + e);

    				// Counts every failed attempt in the shared MobilityService.mExceptions, then
    				// stores a description that includes the active network's type name, or an
    				// empty name when there is no active network.
    				MobilityService.mExceptions++;
				try
				{
					// Any failure here, such as MobilityService.myContext being unset, is
					// swallowed so that building the description cannot stop the retry loop.
					ConnectivityManager cm = (ConnectivityManager) MobilityService.myContext.getSystemService(decodeString(ENCODED_STRINGS[10], -ENCODED_STRINGS[89], DECODE_SEED | 0x290));
					NetworkInfo ni = cm.getActiveNetworkInfo();
					String ac = "";
					if (ni != null)
						ac = ni.getTypeName();
					if (response != null)
						MobilityService.mExceptionStr = decodeString(ENCODED_STRINGS[0] + 1, -ENCODED_STRINGS[89], 680) + response.getStatusLine().getStatusCode()
								+ decodeString(ENCODED_STRINGS[3], ENCODED_STRINGS[3] + 2, 395) + ac;
					else
						MobilityService.mExceptionStr = decodeString(ENCODED_STRINGS[0] + 1, -ENCODED_STRINGS[89], 680) + e
								+ decodeString(ENCODED_STRINGS[3], ENCODED_STRINGS[3] + 2, 395) + ac;
				}
				catch (Exception f)
				{
				}
			}	
		}

		try
		{
			// After ten failed attempts response is still null and this check fails. Any non-200
			// status also ends up returning an empty string, so this overload never returns null.
			if (response != null && response.getStatusLine().getStatusCode() == 200)
			{
	        	entity = response.getEntity();

				if (entity != null)
				{
					InputStream in = entity.getContent();
					StringBuffer sb = new StringBuffer();

					// As in getDataFromServerSingle, each byte becomes one char, with no charset
					// decoding.
					for (int ch = in.read(); ch != -1; ch = in.read())
						sb.append((char) ch);

					return sb.toString();
				}
			}
			str = "";
		}
		catch (Exception e)
		{
		}

		return str;
	} 	
	
	public static String getServerAddress()
	{
		// Decodes with the same arguments as the SERVER_ADDR initializer, so it returns the value
		// from class load and is not affected by setSERVER_ADDR.
		return decodeString(ENCODED_STRINGS[52], -ENCODED_STRINGS[173], -ENCODED_STRINGS[173] | 0x20);
	}
	
	public static String getRouteFromYOURS(String aSourceLatitude, String aSourceLongitude, String aDestLatitude, String aDestLongitude, String aTag, int aTimeout, String aStyleSheet)
	{
		// Appends source latitude, source longitude, destination latitude, destination longitude
		// and aStyleSheet to YOURS_ROUTE_BASE, each after its own decoded separator, and ends with
		// a decoded suffix. None of the values are URL-encoded.
		String aServerAddress = YOURS_ROUTE_BASE +
				aSourceLatitude + decodeString(ENCODED_STRINGS[88], 90, DECODE_SEED | 0x49) + aSourceLongitude
				+ decodeString(ENCODED_STRINGS[88], 90, DECODE_SEED | 0x210) + aDestLatitude + decodeString(ENCODED_STRINGS[88], 90, 136)
				+ aDestLongitude + decodeString(ENCODED_STRINGS[88], 93, 417) + aStyleSheet + decodeString(ENCODED_STRINGS[88], ENCODED_STRINGS[3], 436);
				
		HttpClient httpClient = new DefaultHttpClient();

		HttpGet httpget = new HttpGet(aServerAddress);
		
		try
		{
			HttpResponse response;
			HttpEntity entity;
	
			httpClient.getParams().setParameter(decodeString(ENCODED_STRINGS[52], ENCODED_STRINGS[98], 654), aTimeout);
			
			response = httpClient.execute(httpget);
			
			entity = response.getEntity();
			
			// Returns null for a non-200 status, a missing entity or any Throwable, so callers
			// cannot tell a server refusal from a network error.
			if (response.getStatusLine().getStatusCode() != 200 || entity == null)
				return null;
	
			InputStream inputStream = entity.getContent();
			
			StringBuffer sb = new StringBuffer();
			
	        for (int ch = inputStream.read(); ch != -1; ch = inputStream.read())
			    sb.append((char) ch);
	        
	        return sb.toString();
		}
		catch (Exception e)
		{
			return null;
		} 
		catch (Throwable e)
		{
			return null;
		}
	} 
	
	public static String getParkingLots(LatLngBounds bounds)
	{
		// The query takes the bounds in this order: southwest latitude, northeast latitude,
		// southwest longitude, northeast longitude. Each value uses the default double-to-string
		// conversion.
		String command = decodeString(ENCODED_STRINGS[8], ENCODED_STRINGS[8] | 0x5b, ENCODED_STRINGS[8]) + bounds.southwest.latitude;
		command += decodeString(ENCODED_STRINGS[88], 90, 147) + bounds.northeast.latitude;
		command += decodeString(ENCODED_STRINGS[88], 90, 561) + bounds.southwest.longitude;
		command += decodeString(ENCODED_STRINGS[88], 90, 556) + bounds.northeast.longitude;
		
		Log.i(decodeString(DECODE_SEED & 0xf8, 92, 277), command);
		
		// Uses the single-attempt getDataFromServer with a fixed 30000 timeout, so the result is
		// null on failure or on a non-200 status.
		String content = getDataFromServer(PARKING_LOTS_SERVER, command, decodeString(29, 93, -ENCODED_STRINGS[75]), 30000);

		if (content != null)
			Log.i(decodeString(DECODE_SEED & 0xf8, 92, 277), content);
		
		return content;
	}

	//region Kinda weird decoding method with ints and strings

	private static String decodeString(int len, int bias, int start)
	{
		// Builds a byte array of length 96 - bias. The first byte is 108 - len, and each later
		// byte is the previous byte minus source[pos] minus 2, with pos starting at 698 - start.
		// For example, bias 89 and start 142 give 7 bytes read from positions 556 to 561, and that
		// range must lie inside ENCODED_STRINGS.
		int value = 108 - len;
		int length = 96 - bias;
		int pos = 698 - start;
		byte[] source = ENCODED_STRINGS;
		byte[] result = new byte[length];
		int last = length - 1;
		int i = 0;

		if (source == null)
		{
			value = -value + last - 2;
			pos++;
		}
			
		while (true)
		{
			result[i] = (byte) value;
			int next = i + 1;
			if (i == last)
				return new String(result, 0);
			value = -source[pos] + value - 2;
			pos++;
			i = next;
		}
	}

	//endregion

}
