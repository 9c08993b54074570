/*
 * Runs ParkingReporterTask and ServerClient against the harness server. The setup builds a task
 * whose coordinates are in microdegrees (32080000 is 32.08°) and fills it as a parking report.
 * MobilityService.mTotalTrials is a static counter, so each test reads a baseline and compares the
 * counts after.
 */
package fenronor.parking.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sig.parking.server.StandInServer;

import fenronor.pd.service.util.EncodingUtil;
import fenronor.pd.service.util.ServerClient;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reports: a parking report is sent once, or tried twice on a failing server; a request
 * to both servers gives the second one's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
	private ServiceHarness harness;
	private ParkingReporterTask task;

	@Before
	public void startService() throws Exception {
		harness = new ServiceHarness();
		MobilityService service = harness.start();
		task = new ParkingReporterTask("device", "1.0", 32080000, 34780000, service);
		task.TaskUpdate("parking", "park", ParkingReporterTask.getParkingReportType(), 1200, 32080000, 34780000,
				System.currentTimeMillis(), "info");
	}

	@After
	public void stopService() {
		harness.stop();
	}

	@Test
	public void reportIsSentOnce() throws Exception {
		// mTotalTrials is static and survives between tests, so only its change from this baseline
		// is checked.
		int trials = MobilityService.mTotalTrials;
		task.run(harness.app);
		harness.awaitRecorded(1);
		// The extra wait leaves time for a second, unwanted request to show up before the count is
		// checked.
		Thread.sleep(300);

		assertEquals(1, harness.server.recorded().size());
		assertTrue(harness.server.recorded().get(0).report().contains("32080000"));
		assertEquals(trials, MobilityService.mTotalTrials);
	}

	@Test
	public void failingServerIsTriedTwice() throws Exception {
		// Opening and then closing a socket on port 0 gives a free port that nothing listens on,
		// so every connection to it is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		ServerClient.setPARKING_SERVER_ADDR("127.0.0.1:" + port);
		int trials = MobilityService.mTotalTrials;

		task.run(harness.app);
		// Polls up to about ten seconds for two more trials to be counted.
		for (int i = 0; i < 200 && MobilityService.mTotalTrials < trials + 2; i++)
			Thread.sleep(50);

		assertEquals(trials + 2, MobilityService.mTotalTrials);
		assertTrue(harness.server.recorded().isEmpty());
	}

	@Test
	public void resultIsGivenOnce() throws Exception {
		ServerClient.setTRAFFIC_SERVER_ADDR(harness.server.hostAndPort());
		// Switches the task to the answered report type, so that running it gets a result back.
		task.TypeUpdate(ParkingReportWorker.getAnsweredReportType());
		task.run(harness.app);
		String result = null;
		for (int i = 0; i < 200 && result == null; i++) {
			Thread.sleep(50);
			result = task.getResult();
		}
		assertNotNull(result);
		// getResult hands the answer over once; the second call returns null.
		assertNull(task.getResult());
	}

	@Test
	public void bothServersAreAskedAndTheSecondAnswers() throws Exception {
		// Port 0 lets the system pick a free port for this second server.
		StandInServer second = new StandInServer(0, "stubs/server/standin-data.txt");
		second.setHistory("device", "second answer");
		ServerClient.setSERVER_ADDR(second.hostAndPort());
		String answer = ServerClient.getDataFromServerBoth("id=" + EncodingUtil.encodeString("device"), "test", 30000);
		second.stop();

		// The harness server records one request while the answer comes from the second server, so
		// both were asked.
		assertEquals(1, harness.server.recorded().size());
		assertEquals("second answer", answer);
	}
}
