// The host's part of the start command: runs the app under Robolectric against the stand-in
// server, opens its screens and starts its service, and draws each screen to target/screens/.
// Run it with README's start command; the test command leaves it out.
package com.sig.parking.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fenronor.carma.MainActivity;

import fenronor.parking.service.MobilityService;
import fenronor.parking.service.StartActivity;
import fenronor.pd.service.util.ServerClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws IOException {
		PrintStream out = System.out;
		// The host's own traces of broadcasts and intents stay out of the console.
		System.setErr(new PrintStream(OutputStream.nullOutputStream()));
		StandInServer server = new StandInServer(0, "stubs/server/standin-data.txt");
		ServerClient.setPARKING_SERVER_ADDR(server.hostAndPort());
		ServerClient.setPARKING_LOTS_SERVER(server.hostAndPort());
		ServerClient.setTRAFFIC_SERVER_ADDR(server.hostAndPort());
		ServerClient.setKEEP_ALIVE_ADDR(server.hostAndPort());
		ServerClient.setSERVER_ADDR(server.hostAndPort());
		MobilityService.serverUrl = server.url();
		out.println("Stand-in server at " + server.url());
		SCREENS.mkdirs();

		Activity map = Robolectric.buildActivity(MainActivity.class).setup().get();
		map.findViewById(com.sig.parking.R.id.fenronor_lot).performClick();
		settle();
		out.println("Map screen open: " + draw(map.getWindow().getDecorView(), "map.png"));

		Robolectric.buildActivity(StartActivity.class).setup();
		AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
		out.println("Terms screen open: " + draw(terms.getWindow().getDecorView(), "terms.png"));

		Robolectric.buildService(MobilityService.class).create().startCommand(0, 1);
		out.println("Mobility service started");
		server.stop();
	}

	/** Lets the background fetches of the screen finish. */
	private static void settle() {
		for (int i = 0; i < 40; i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String draw(View view, String name) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File(SCREENS, name);
		try (FileOutputStream png = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		return file.getPath();
	}
}
