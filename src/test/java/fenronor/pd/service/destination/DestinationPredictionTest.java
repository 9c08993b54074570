/*
 * Tests DestinationCalc's prediction of where a user parks on a given weekday and hour. Each test
 * clears DestinationCalc's static instance and points ServerClient at a loopback StandInServer.
 * That server answers the history request that getInstance makes, with a set history or with
 * nothing, and is then stopped. Parking events come in as server history records or through
 * addParkingEvent. They are stored in DestinationPersistency as clusters with a weekly histogram,
 * and are read back through the three prediction calls. Times are made relative to now, so ages in
 * weeks matter and calendar dates don't.
 */
package fenronor.pd.service.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sig.parking.server.StandInServer;

import fenronor.pd.service.persistency.DestinationPersistency;
import fenronor.pd.service.util.Point;
import fenronor.pd.service.util.PointAndOrig;
import fenronor.pd.service.util.PointAtHour;
import fenronor.pd.service.util.PredictedCluster;
import fenronor.pd.service.util.ServerClient;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Parking events, from the server's history or one by one, give the predicted destinations. */
@RunWith(RobolectricTestRunner.class)
public class DestinationPredictionTest {
	private static final Point A = new Point(32.08, 34.78);
	private static final Point B = new Point(32.12, 34.80);
	private static final Point C = new Point(32.20, 34.85);

	private final Context context = RuntimeEnvironment.getApplication();

	/** Each test is a new process: DestinationCalc is made anew. */
	@Before
	public void newProcess() {
		// Clearing the static field makes the next getInstance build a new object, which again
		// asks the server for the history.
		ReflectionHelpers.setStaticField(DestinationCalc.class, "instance", null);
	}

	/** The given day of the week and hour, the given number of weeks ago. */
	private static Timestamp at(int weeksAgo, int dayOfWeek, int hour) {
		Calendar time = Calendar.getInstance();
		// Goes back whole weeks, then moves to the day and hour inside that week, so at(1, MONDAY,
		// 8) is a Monday 08:00 about a week ago. Seconds and milliseconds stay those of the
		// current time.
		time.add(Calendar.WEEK_OF_YEAR, -weeksAgo);
		time.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, 0);
		return new Timestamp(time.getTimeInMillis());
	}

	private void park(DestinationCalc calc, Point p, Timestamp when) {
		// Coordinates go in as integer millionths of a degree: 32.08 becomes 32080000.
		calc.addParkingEvent((int) Math.round(p.Lat * 1e6), (int) Math.round(p.Long * 1e6), when, context);
	}

	private static void assertPoint(Point expected, Point actual) {
		assertEquals(expected.Lat, actual.Lat, 1e-9);
		assertEquals(expected.Long, actual.Long, 1e-9);
	}

	private PointAndOrig close(DestinationCalc calc, Timestamp when) {
		List<PointAndOrig> predicted = calc.getPredictedDestination(when, context);
		assertEquals(1, predicted.size());
		return predicted.get(0);
	}

	/** The first character that one of DestinationCalc's separator patterns matches. */
	private static String separator(String pattern) {
		// Characters are tried upward from the space, so records are joined with a character that
		// DestinationCalc splits on, without the test knowing the pattern's text.
		for (char c = ' ';; c++)
			if (String.valueOf(c).matches(pattern))
				return String.valueOf(c);
	}

	/** One record of a history: latitude and longitude times 1e6, type, time. */
	private static String event(Point p, String type, Timestamp when) {
		String field = separator(DestinationCalc.getFieldSeparator());
		// The timestamp is written with Timestamp.toString, as yyyy-mm-dd hh:mm:ss.f.
		return Math.round(p.Lat * 1e6) + field + Math.round(p.Long * 1e6) + field + type + field + when;
	}

	@Test
	public void historyFromTheServerGivesTheClusters() throws Exception {
		String park = DestinationCalc.getParkingEventType();
		// A first record that parseHistory skips, a broken record, three parkings at A, two at B
		// and a record at C that isn't a parking.
		String[] records = { "history", "broken", event(A, park, at(1, Calendar.MONDAY, 8)),
				event(A, park, at(2, Calendar.MONDAY, 8)), event(B, park, at(1, Calendar.WEDNESDAY, 14)),
				event(C, park + "x", at(1, Calendar.MONDAY, 8)), event(A, park, at(3, Calendar.MONDAY, 8)),
				event(B, park, at(2, Calendar.WEDNESDAY, 14)) };
		StandInServer server = new StandInServer(0, "stubs/server/standin-data.txt");
		server.setHistory("driver", String.join(separator(DestinationCalc.getEventSeparator()), records));
		ServerClient.setPARKING_SERVER_ADDR(server.hostAndPort());
		// The history is fetched while the instance is being built, so the server can be stopped
		// right after.
		DestinationCalc calc = DestinationCalc.getInstance("driver", context);
		server.stop();

		// The record that isn't a parking event makes no cluster.
		assertEquals(2, DestinationPersistency.getInstance(context).getParkingSpots().size());
		// On Monday 08:00, A's three Monday-morning parkings make it the only prediction: grade 3,
		// orig 0. B gets grade 2 from its two Wednesday parkings.
		PointAndOrig monday = close(calc, at(0, Calendar.MONDAY, 8));
		assertPoint(A, monday.point);
		assertEquals(0, monday.orig);
		assertEquals(3, monday.grade);
		PointAndOrig wednesday = close(calc, at(0, Calendar.WEDNESDAY, 14));
		assertPoint(B, wednesday.point);
		assertEquals(2, wednesday.grade);
	}

	@Test
	public void eventsGiveThePredictions() throws Exception {
		StandInServer server = new StandInServer(0, "stubs/server/standin-data.txt");
		ServerClient.setPARKING_SERVER_ADDR(server.hostAndPort());
		DestinationCalc calc = DestinationCalc.getInstance("user", context);
		server.stop();
		// The history request got the stand-in's empty answer, so nothing was stored from it.
		assertEquals(1, server.recorded().size());
		assertTrue(DestinationPersistency.getInstance(context).isEmpty());

		park(calc, A, at(1, Calendar.MONDAY, 8));
		// This point is 0.0005 degrees of latitude (about 56 m) from A and joins A's cluster. That
		// gives one spot holding two parkings, counted at histogram index 24 × (DAY_OF_WEEK − 1) +
		// hour = 24 × 1 + 8 for Monday 8.
		park(calc, new Point(32.0805, 34.78), at(2, Calendar.MONDAY, 8));
		DestinationPersistency stored = DestinationPersistency.getInstance(context);
		assertEquals(1, stored.getParkingSpots().size());
		assertEquals(2, stored.getDestinationHistogramFor(A.Lat, A.Long).getParkingHistogram()[24 + 8]);

		PointAndOrig single = close(calc, at(0, Calendar.MONDAY, 8));
		assertPoint(A, single.point);
		assertEquals(0, single.orig);
		assertEquals(2, single.grade);

		park(calc, B, at(1, Calendar.MONDAY, 9));
		park(calc, B, at(3, Calendar.MONDAY, 9));
		// B now also has two Monday parkings, at 9. Asked about 8, the answer stays A, but orig
		// becomes −3 and origPoint names B.
		PointAndOrig tie = close(calc, at(0, Calendar.MONDAY, 8));
		assertEquals(-3, tie.orig);
		assertPoint(A, tie.point);
		assertPoint(B, tie.origPoint);

		// No parking was ever made on a Wednesday here; the answer falls back to A with orig −1
		// and no origPoint.
		PointAndOrig none = close(calc, at(0, Calendar.WEDNESDAY, 14));
		assertEquals(-1, none.orig);
		assertPoint(A, none.point);
		assertNull(none.origPoint);

		park(calc, C, at(8, Calendar.TUESDAY, 10));
		park(calc, B, at(1, Calendar.WEDNESDAY, 11));
		// C's only Tuesday parking is eight weeks old, so asking about Tuesday 10 gives B, with
		// orig −2 and C in origPoint.
		PointAndOrig stale = close(calc, at(0, Calendar.TUESDAY, 10));
		assertEquals(-2, stale.orig);
		assertPoint(B, stale.point);
		assertPoint(C, stale.origPoint);

		calc.updateDestinationHistogramAddress(A, "Dizengoff 50", context);
		// The address set just above shows on the first entry, the candidate A. The first
		// morning-popular entry is B, graded 3 from its three morning parkings. The last entry is
		// marked too old.
		List<PredictedCluster> all = calc.getAllPredictedDestinations(at(0, Calendar.MONDAY, 8), context);
		assertEquals(18, all.size());
		assertEquals(PredictedCluster.CANDIDATE, all.get(0).type);
		assertPoint(A, all.get(0).point);
		assertEquals("Dizengoff 50", all.get(0).address);
		for (PredictedCluster cluster : all)
			if (cluster.type == PredictedCluster.POPULAR_IN_MORNING) {
				assertPoint(B, cluster.point);
				assertEquals(3, cluster.grade);
				break;
			}
		assertTrue(all.get(all.size() - 1).tooOld);
		// On a Friday, which has no parkings, only candidate and week-popular entries are given.
		for (PredictedCluster cluster : calc.getAllPredictedDestinations(at(0, Calendar.FRIDAY, 8), context))
			assertTrue(cluster.type == PredictedCluster.CANDIDATE || cluster.type == PredictedCluster.POPULAR_IN_WEEK);

		List<PointAtHour> day = DestinationPrediction.getDayPredictedDestination(at(0, Calendar.MONDAY, 7), context);
		assertEquals(3, day.size());
		assertPoint(B, day.get(0).point);
		assertEquals(0, day.get(0).hour);
		assertPoint(A, day.get(1).point);
		assertEquals(0, day.get(1).hour);
		assertPoint(C, day.get(2).point);
		assertEquals(-1, day.get(2).hour);

		// A second parking at the very same point joins its cluster.
		Point same = new Point(32.005, 34.7);
		park(calc, same, at(1, Calendar.SUNDAY, 10));
		park(calc, same, at(2, Calendar.SUNDAY, 10));
		// A new point parked twice adds one spot (three become four), and its two Sunday parkings
		// both land at index 24 × 0 + 10.
		assertEquals(4, stored.getParkingSpots().size());
		assertEquals(2, stored.getDestinationHistogramFor(same.Lat, same.Long).getParkingHistogram()[10]);
	}
}
