package fenronor.pd.service.util;

import static org.junit.Assert.assertEquals;

import com.sig.parking.server.StandInServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The route replies XmlParser reads, from YOURS and from Google directions. */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

	@Test
	public void yoursRouteGivesTimeDistanceAndPoints() throws Exception {
		StandInServer server = new StandInServer(0, "stubs/server/standin-data.txt");
		try {
			ServerClient.setYOURS_ROUTE_BASE(server.url() + "api/1.0/gosmore.php?format=kml&flat=");
			XmlParser route = new XmlParser(ServerClient.getRouteFromYOURS("32.08", "34.78", "32.088993", "34.78",
					"test", 8000, "foot"));

			assertEquals(720, route.getRouteTravelTime(), 1);
			assertEquals(1000, route.getYOURSDistance(), 1);
			List<XmlParser.RoutePoint> points = route.getYOURSRouteElements();
			assertEquals(2, points.size());
			// KML writes each point as lon,lat; the parsed second point still has the end latitude
			// in lat.
			assertEquals(32.088993, points.get(1).lat, 1e-6);
			assertEquals(34.78, points.get(1).lon, 1e-6);
		} finally {
			server.stop();
		}
	}

	@Test
	public void googleDirectionsGiveStartAndStepEnds() {
		XmlParser route = new XmlParser("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>"
				+ "<status>OK</status><route><summary>Ibn Gabirol</summary><leg>"
				+ "<step><travel_mode>WALKING</travel_mode>"
				+ "<start_location><lat>32.0800000</lat><lng>34.7800000</lng></start_location>"
				+ "<end_location><lat>32.0850000</lat><lng>34.7810000</lng></end_location></step>"
				+ "<step><travel_mode>WALKING</travel_mode>"
				+ "<start_location><lat>32.0850000</lat><lng>34.7810000</lng></start_location>"
				+ "<end_location><lat>32.0900000</lat><lng>34.7820000</lng></end_location></step>"
				+ "<start_location><lat>32.0800000</lat><lng>34.7800000</lng></start_location>"
				+ "<end_location><lat>32.0900000</lat><lng>34.7820000</lng></end_location>"
				+ "</leg></route></DirectionsResponse>");

		// The first step's start and the two steps' ends give three points. The leg's own start
		// and end, repeated after the steps, add none.
		List<XmlParser.RoutePoint> points = route.getGoogleRouteElements();
		assertEquals(3, points.size());
		assertEquals(32.08, points.get(0).lat, 0.0);
		assertEquals(34.781, points.get(1).lon, 0.0);
		assertEquals(32.09, points.get(2).lat, 0.0);
	}
}
