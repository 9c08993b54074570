/*
 * Parses XML responses into a DOM and extracts values from it, either as route data or as rows of
 * element text. The single-string constructor parses an in-memory document into the document
 * field, which getRouteTravelTime, getYOURSRouteElements, getYOURSDistance and
 * getGoogleRouteElements then read; while it is null they return 0 or an empty list. The protected
 * three-argument constructor instead downloads XML from a URL and fills elements with one String
 * array per matching node. Tag names, delimiters and log texts are not literals but are built at
 * run time by decodeString from encodedTable and mask.
 */
package fenronor.pd.service.util;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Encapsulates the parsing of query results returned by web servers */
public class XmlParser {

	/** The structure of the XML resulting document */
	Document document;
	/** the name of the nodes to read from the returned XML */
	String nodeName;
	/** the elements within the nodeName section */
	String[] elementNames;
	/** list of the element of the nodeName section */
	ArrayList<String[]> elements = new ArrayList<String[]>();

	/**
	 * Leaves document null, so the route getters return 0 or empty results.
	 */
	public XmlParser() {
	}
	
	/** For routing service response */
	public XmlParser(String xmlString) {
		// A null string leaves document null instead of failing.
		if (xmlString != null) {
			try {
				// getBytes encodes with the platform default charset before the parser reads the
				// bytes.
				InputStream inputStream = new ByteArrayInputStream(
						xmlString.getBytes());

				final DocumentBuilderFactory factory = DocumentBuilderFactory
						.newInstance();
				final DocumentBuilder builder = factory.newDocumentBuilder();

				document = builder.parse(inputStream);
				if (document != null) {
					// normalize merges adjacent text nodes, so getFirstChild in the getters
					// returns an element's whole text.
					document.getDocumentElement().normalize();
				}
			} catch (IOException e) {
				// Each caught failure is only logged, with a decoded tag and message, and
				// construction still completes.
				Log.i(decodeString(mask & 0x14e, encodedTable[40],
						encodedTable[30]), decodeString(mask >>> 2,
						mask & 0x150, encodedTable[7]) + e);
			} catch (SAXException e) {
				Log.i(decodeString(mask & 0x14e, encodedTable[40],
						encodedTable[30]), decodeString(mask >>> 2,
						mask & 0x150, encodedTable[7]) + e);
			} catch (ParserConfigurationException e) {
				Log.i(decodeString(mask & 0x14e, encodedTable[40],
						encodedTable[30]), decodeString(mask >>> 2,
						mask & 0x150, encodedTable[7]) + e);
			} catch (NullPointerException e) {
				Log.i(decodeString(mask & 0x14e, encodedTable[40],
						encodedTable[30]), decodeString(mask >>> 2,
						mask & 0x150, encodedTable[7]) + e);
			}
		}
	}

	/** For the online server response */
	protected XmlParser(String urlString, String rootNode, String[] names) {
		// For every node named rootNode, collects the text of the first descendant carrying each
		// name in names, in the same order as names, as one row of elements.
		nodeName = rootNode;
		elementNames = names;
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			// A malformed URL is rethrown as an unchecked exception, whereas every later failure
			// is only printed.
			throw new RuntimeException(e);
		}
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			final DocumentBuilder builder = factory.newDocumentBuilder();
			// This local shadows the document field, so after this constructor getDocument returns
			// null and the route getters see no document.
			final Document document = builder.parse(new InputSource(url.openStream()));
			document.getDocumentElement().normalize();
			final NodeList nodeList = document.getElementsByTagName(nodeName);
			for (int s = 0; s < nodeList.getLength(); ++s) {
				final Element fstElmnt = (Element) nodeList.item(s);
				// get current element values
				final String[] eltValues = new String[names.length];
				for (int i = 0; i < names.length; ++i) {
					final NodeList fstNm = fstElmnt
							.getElementsByTagName(elementNames[i]);
					final Element fstNmElmnt = (Element) fstNm.item(0);
					final NodeList fstNmElmntLst = fstNmElmnt.getChildNodes();
					// An element with no child node gives an empty string for that column.
					if (fstNmElmntLst.item(0) != null) {
						eltValues[i] = fstNmElmntLst.item(0).getNodeValue();
					} else {
						eltValues[i] = "";
					}
				}
				// Rows are added as each node finishes, so a failure partway through keeps the
				// rows already collected.
				elements.add(eltValues);
			}
		} catch (Exception e) {
			// Any fetch or parse failure is printed to standard output and ends the loop.
			System.out.println(decodeString(mask & 0x14e, mask & 0x2d,
					encodedTable[7]) + e);
		}

	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Parses the text of the first element with the decoded tag name as an int; with no document
	 * the result is 0.
	 */
	public int getRouteTravelTime() {
		int time = 0;
		if (document != null) {
			final NodeList nodes = document.getElementsByTagName(decodeString(
					mask & 0x16a, encodedTable[36], -encodedTable[43]));
			final String travelTimeStr = nodes.item(0).getFirstChild()
					.getNodeValue();
			time = Integer.valueOf(travelTimeStr);
		}

		return time;
	}

	/**
	 * Splits the first matching element's text into tokens on a decoded delimiter set, then splits
	 * each token at the first occurrence of a second decoded delimiter; tokens without it are
	 * skipped.
	 */
	public List<RoutePoint> getYOURSRouteElements() {
		final List<RoutePoint> result = new ArrayList<RoutePoint>();
		if (document != null) {
			final NodeList nodes = document.getElementsByTagName(decodeString(
					encodedTable[0], mask & 0x1e, encodedTable[73]));
			final String coordinatesStr = nodes.item(0).getFirstChild()
					.getNodeValue();
			if (coordinatesStr != null) {
				final String delims = decodeString(encodedTable[15],
						encodedTable[15], encodedTable[15]);
				final StringTokenizer st = new StringTokenizer(coordinatesStr,
						delims);
				if (st != null) {
					while (st.hasMoreTokens()) {
						final String coordinate = st.nextToken();
						final String delim = decodeString(encodedTable[70],
								encodedTable[15], encodedTable[15]);
						final int delimIndex = coordinate.indexOf(delim);
						if (delimIndex != -1) {
							final String latStr = coordinate.substring(0,
									delimIndex);
							final String lonStr = coordinate
									.substring(delimIndex + 1);
							// The text before the delimiter ends up in the point's lon and the
							// text after it in lat, because the strings are passed as (lonStr,
							// latStr) to RoutePoint(la, lo).
							final RoutePoint rp = new RoutePoint(
									(new Double(lonStr)).doubleValue(),
									(new Double(latStr)).doubleValue());
							result.add(rp);
						}
					}
				}
			}
		}
		return result;
	}

	public double getYOURSDistance() {
		double result = 0;
		if (document != null) {
			final NodeList nodes = document.getElementsByTagName(decodeString(
					mask & 0x15a, mask & 0xb, encodedTable[6]));
			final String distanceStr = nodes.item(0).getFirstChild()
					.getNodeValue();
			if (distanceStr != null) {
				result = Double.valueOf(distanceStr);
			}
		}

		// The parsed value is scaled by 1000 and rounded, so "1.2345" becomes 1234.5 and
		// Math.round makes it 1235.
		return Math.round(result * 1000);
	}

	/**
	 * Walks the first dirResponseElement, its first routeElement and every leg below it; the first
	 * leg adds its start point and each leg adds its end point, so 3 legs give 4 points in order.
	 */
	public List<RoutePoint> getGoogleRouteElements() {
		final List<RoutePoint> result = new ArrayList<RoutePoint>();
		if (document != null) {
			final NodeList dirResponseList = document.getElementsByTagName(decodeString(
					mask & 0x168, encodedTable[61], encodedTable[17]));
			final Element dirResponseElement = (Element) dirResponseList.item(0);
			final NodeList routeList = dirResponseElement.getElementsByTagName(decodeString(
					mask & 0x162, mask & 0x14e, encodedTable[36]));
			final Element routeElement = (Element) routeList.item(0);
			final NodeList legList = routeElement.getElementsByTagName(decodeString(
					mask & 0x169, (mask & 0x169) & 0xbe, encodedTable[21]));
			for (int s = 0; s < legList.getLength(); ++s) {
				if (s == 0) {
					final Element legElement = (Element) legList.item(s);
					// Only when s == 0, so the first leg's start location opens the list.
					final Element startLocationElement = (Element) legElement.getElementsByTagName(decodeString(
							mask & 0x169, (mask & 0x169) - 3, encodedTable[14])).item(0);
					final Element startLatElement = (Element) startLocationElement.getElementsByTagName(decodeString(
							mask & 0x162, encodedTable[15], encodedTable[36])).item(0);
					final Element startLngElement = (Element) startLocationElement.getElementsByTagName(decodeString(
							mask & 0x162, -encodedTable[52], encodedTable[36])).item(0);
					final String startLngStr = startLngElement.getFirstChild()
							.getNodeValue();
					final String startLatStr = startLatElement.getFirstChild()
							.getNodeValue();
					final RoutePoint startRp = new RoutePoint(
							(new Double(startLatStr)).doubleValue(),
							(new Double(startLngStr)).doubleValue());
					result.add(startRp);
				}
				final Element legElement = (Element) legList.item(s);
				final Element endLocationElement = (Element) legElement.getElementsByTagName(decodeString(
						mask & 0x15b, (mask & 0x15b) & 0x1e7, mask & 0xb)).item(0);
				// Start and end locations use the same two child tag lookups, and unlike the YOURS
				// path these values go to RoutePoint in lat, lng order.
				final Element endLatElement = (Element) endLocationElement.getElementsByTagName(decodeString(
						mask & 0x162, encodedTable[15], encodedTable[36])).item(0);
				final Element endLngElement = (Element) endLocationElement.getElementsByTagName(decodeString(
						mask & 0x162, -encodedTable[52], encodedTable[36])).item(0);
				final String endLngStr = endLngElement.getFirstChild()
						.getNodeValue();
				final String endLatStr = endLatElement.getFirstChild()
						.getNodeValue();
				final RoutePoint rp = new RoutePoint(
						(new Double(endLatStr)).doubleValue(),
						(new Double(endLngStr)).doubleValue());
				result.add(rp);
			}
		}
		return result;
	}

	public String GetNodeName() {
		return nodeName;
	}

	public String[] GetElementNames() {
		return elementNames;
	}

	public ArrayList<String[]> GetElements() {
		return elements;
	}

	/**
	 * Byte deltas read by decodeString; each call consumes consecutive entries from its start
	 * index, so editing or reordering entries changes every string decoded from them.
	 */
	private static final byte[] encodedTable = new byte[] {'Y', -116, 'V', '.',
			16, -14, 7, 22, -16, 22, -2, -3, 16, 1, 13, 0, -5, 4, 24, -8, 16, 3,
			-16, 6, 33, -12, -12, 4, 19, -8, 8, -1, 6, 20, -7, 5, 2, 19, 0, 0,
			18, -14, 20, -9, 4, 20, -6, 3, 12, 16, 6, 49, -43, -12, -13, 15, 0,
			12, 'L', -32, -46, 26, -8, 16, -10, 16, -1, 6, 'S', -24, 34, -4,
			15, 10, -8, 2, 17, 7, -14, 16, -1, 6, 12, 3, -37, 5, 3, 21, 'J',
			-82, 19, -6, 17, 'M', -75, 20, -12, 4, 15, 0, 12, 'L', -83, 16, 6,
			'Q', 4, 24, -12, 3, 26, -8, 2, 17, 7, -14, 16, -1, 6};

	/**
	 * Fixed at 255, so mask & n keeps the low eight bits of n and mask >>> 2 is 63.
	 */
	private static int mask = 255;

	/**
	 * Decodes a string from encodedTable: each character is derived from the
	 * previous one and the next delta read from the table.
	 */
	private static String decodeString(final int startOffset, final int stopAt,
			final int constantKey) {
		// The first character is startOffset + 10, the result has constantKey + 1 bytes, and
		// deltas are read from index stopAt + 4 onward.
		int character = startOffset + 10;
		final int length = constantKey + 1;
		final byte[] table = encodedTable;
		int tableIndex = stopAt + 4;
		final byte[] resultArray = new byte[length];
		int resultIndex;
		if (table == null) {
			resultIndex = 0;
			tableIndex++;
			character = -character + length + 5;
		} else {
			resultIndex = 0;
		}
		while (true) {
			// Each following character is the previous one minus the delta plus 5, truncated to a
			// byte; for example 100 with delta 3 gives 102.
			resultArray[resultIndex] = (byte) character;
			if (++resultIndex == length) {
				// The String(byte[], int hibyte) constructor uses each byte as the low half of a
				// char, with a zero high byte here.
				return new String(resultArray, 0);
			}
			final byte delta = table[tableIndex];
			tableIndex++;
			character = -delta + character + 5;
		}
	}

	/**
	 * A non-static inner class, so every RoutePoint is tied to an enclosing XmlParser instance.
	 */
	public class RoutePoint {
		public double lat;
		public double lon;

		public RoutePoint(double la, double lo) {
			lat = la;
			lon = lo;
		}
	}
}
