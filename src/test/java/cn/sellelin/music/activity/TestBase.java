/*
 * Sets up each Robolectric test. A single SellelinSite HTTP server per JVM serves every request
 * the app makes, reached through the JVM's HTTP proxy properties. Before each test, setUpApp
 * points the proxy port back at that server, clears the cached Preference, resets the download
 * delay, and binds a freshly created DownloadService to the test Application. cutShortLine sends
 * requests elsewhere until the next setUpApp. waitFor runs the main looper until a condition
 * holds, so results that worker threads post reach the views. The other helpers wrap Robolectric
 * shadows.
 */
package cn.sellelin.music.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.sellelin.music.model.Song;
import cn.sellelin.music.service.DownloadService;
import cn.sellelin.music.util.Preference;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.SellelinSite;

/**
 * Runs the site's stand-in behind the proxy settings and plays the host's part that Robolectric
 * leaves to the caller: binding DownloadService and waiting for worker threads.
 */
public abstract class TestBase {
	/**
	 * Static, so the server outlives each test class. The null check in startSite keeps later
	 * classes from starting a second one.
	 */
	static HttpServer site;
	protected Application app;
	protected DownloadService downloadService;

	@BeforeClass
	public static void startSite() throws Exception {
		if (site == null) {
			// Port 0 lets the system choose a free port, and useSite reads it back.
			site = SellelinSite.start(0);
			// The host is set once. The port is set again before every test, because cutShortLine
			// changes it.
			System.setProperty("http.proxyHost", "127.0.0.1");
		}
	}

	/** Sends the app's requests to the site's stand-in. */
	protected static void useSite() {
		System.setProperty("http.proxyPort", String.valueOf(site.getAddress().getPort()));
	}

	@Before
	public void setUpApp() {
		useSite();
		// Drops the Preference instance cached by an earlier test, so the next instance() call
		// builds a new one.
		Preference.preference = null;
		// Keeps a slow download set by one test from slowing the next.
		SellelinSite.chunkDelay = 0;
		app = RuntimeEnvironment.getApplication();
		downloadService = Robolectric.buildService(DownloadService.class).create().get();
		// Robolectric does not connect a bindService call to a service on its own. This makes
		// binds to DownloadService get the binder of the instance created here.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DownloadService.class), downloadService.onBind(null));
	}

	@After
	public void stopDownloads() {
		// Stops any download still running, so its thread doesn't write into the next test.
		downloadService.pauseDownload();
	}

	protected void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// Makes the active network a connected, available Wi-Fi network.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Runs the main looper, where the worker threads post, until the condition holds; its clock
	 * goes on with the time waited.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The 15-second limit is measured in wall-clock time, not looper time.
		long end = System.currentTimeMillis() + 15000;
		// Running the looper once first means a condition already met returns without sleeping.
		// With () -> true, this single pass is all that happens.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The real sleep gives worker threads time to run, and idleFor moves the looper clock
			// on by the same 10 ms so delayed posts come due.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/**
	 * Sends the app's requests to a line that answers one of them with the start of a page and
	 * breaks off once the latch is counted down.
	 */
	protected static CountDownLatch cutShortLine() throws IOException {
		// Listens on loopback with a backlog of one, and accepts only a single connection.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final CountDownLatch cut = new CountDownLatch(1);
		new Thread(() -> {
			// Both sockets close when the latch is released or the thread fails, which breaks off
			// the reply mid-body.
			try (ServerSocket s = server; Socket socket = s.accept()) {
				// The request is read once to take it off the wire, and its contents are ignored.
				socket.getInputStream().read(new byte[4096]);
				// Sends one 9-byte chunk, "<results>", and never sends the closing zero-length
				// chunk, so the reader sees a body that has not ended.
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n9\r\n<results>\r\n".getBytes());
				cut.await();
			} catch (Exception e) {
			}
		}).start();
		// Takes effect for every request until the next test's useSite.
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		return cut;
	}

	/** Opens a song list and waits until its songs are bound. */
	protected <T extends SongList> T openList(Class<T> screen, Intent intent) throws InterruptedException {
		final T list = Robolectric.buildActivity(screen, intent).setup().get();
		// listAdapter is set only once the songs are bound.
		waitFor(() -> list.listAdapter != null);
		return list;
	}

	/** The view of a list row; position 0 is the header. */
	public static View row(ListView listView, int position) {
		// With a null convertView, the adapter builds a new view each time. That view is not the
		// one on screen, but its clicks reach the listeners the adapter sets up.
		return listView.getAdapter().getView(position, null, listView);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	protected Intent nextStarted(Activity activity) {
		// Each call removes one started intent from the queue, so successive calls see the starts
		// in order.
		return shadowOf(activity).getNextStartedActivity();
	}

	protected static Song song(String name, String artist) {
		// Only name and artist are set. Every other field keeps Song's default.
		Song song = new Song();
		song.setName(name);
		song.setArtistName(artist);
		return song;
	}

	/** Puts a downloaded song's file in the download folder. */
	protected File putLocal(Song song) throws Exception {
		File file = new File(Song.getSongPath(app, song));
		// Makes the download folder if it isn't there yet.
		file.getParentFile().mkdirs();
		// Writes a file of zero bytes. Only its presence matters to Local.
		new FileOutputStream(file).close();
		return file;
	}

	protected <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		// setup() takes the activity through create, start, resume and visible, so its views are
		// ready when this returns.
		return Robolectric.buildActivity(screen, intent).setup();
	}
}
