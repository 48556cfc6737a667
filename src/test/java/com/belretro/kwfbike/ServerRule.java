/*
 * JUnit rule built on TemporaryFolder: before copies the sample data tree into the temporary
 * folder and starts a server over that copy on port 80, and after stops the server before the
 * folder is deleted. Tests may change served files with write or stop the server early. Static
 * helpers return the application, run the main looper until a condition holds, and give the device
 * a GPS fix.
 */
package com.belretro.kwfbike;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.belretro.kwfbike.application.WFBApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Serves a copy of the stand-in server's sample data on port 80 for one test, which the test may
 * change, and helps to run the app's main looper while its background threads work.
 */
public class ServerRule extends TemporaryFolder {

	private StubServer server = null;

	@Override
	protected void before() throws Throwable {
		super.before();
		Path from = new File("stubs/server/data").toPath();
		try (Stream<Path> files = Files.walk(from)) {
			// Files.walk lists each directory before its contents, so directories exist before
			// their files are copied into them.
			for (Path p : (Iterable<Path>) files::iterator) {
				// Each path is taken relative to the data root and resolved under the temporary
				// root, keeping the same tree.
				Path to = getRoot().toPath().resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				}
				else {
					Files.copy(p, to);
				}
			}
		}
		server = StubServer.start(getRoot(), 80);
	}

	@Override
	protected void after() {
		// The server is stopped before super.after deletes the folder it serves.
		stop();
		super.after();
	}

	public void stop() {
		if (server != null) {
			server.stop();
			// Clearing the field makes a second stop, from a test and then from after, do nothing.
			server = null;
		}
	}

	/** Replaces a file of the served data, e.g. write("wfbike/checkUpdate.php", "2"). */
	public void write(String path, String text) throws IOException {
		Files.write(new File(getRoot(), path).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static WFBApplication app() {
		return (WFBApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs tasks posted to the main looper, such as the station results sent by the
			// application's download thread; without it they would never run here.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, which ends the loop.
				fail("timed out waiting");
			}
			// The pause gives background threads time to post their work.
			Thread.sleep(20);
		}
	}

	/** Gives the location shadow a GPS fix and asks the app's location manager for it. */
	public static void moveTo(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		// The shadow takes the fix, refresh asks the app's location manager for it, and idle runs
		// any callbacks that posts.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		app().locManager.refresh();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
