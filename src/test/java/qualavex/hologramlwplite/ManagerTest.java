/*
 * Tests the object download manager against a local HTTP server. Main reads a version number and a
 * comma-separated object list from the server, caches the list and the thumbnails, and lets the
 * user browse. Bar downloads one object file into the hologram data folder. Billing answers decide
 * whether Download and Select start a download or only ask to buy. setUp serves byte arrays from
 * the files map by request path, and each test points Main's URL fields at that server before the
 * activity is set up.
 */
package qualavex.hologramlwplite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The object download manager (Main, Bar) against a model server of the test's own on this
 * machine, with billing from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	/**
	 * Maps each request path to its body. The server's own thread reads it while a test may change
	 * it (the switch to version 999), which is why it is a ConcurrentHashMap.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/**
	 * Holds a stalled /slow/ handler until tearDown counts it down, so the handler is released at
	 * the end of the test instead of waiting out its ten seconds.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = TestSupport.setUp();
		// Port 0 lets the system choose a free port, and binding to loopback keeps the server on
		// this machine. url() reads the chosen port back from the server.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String strPath = exchange.getRequestURI().getPath();
			byte[] body = files.get(strPath);
			// This check runs before the null-body check, so a /slow/ path works without an entry
			// in files.
			if (strPath.startsWith("/slow/")) {
				// sends part of the file, then stalls until the test ends
				exchange.sendResponseHeaders(200, 4096);
				exchange.getResponseBody().write(new byte[512]);
				exchange.getResponseBody().flush();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			} else if (body == null) {
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			} else {
				// HttpServer treats a length of 0 as a chunked body of unknown size, so an empty
				// file is sent with -1 instead. emptyFileIsDownloaded depends on this.
				exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
			}
			// For /slow/ this closes the exchange after the 512 bytes, short of the 4096
			// announced.
			exchange.close();
		});
		server.start();
		// One PNG serves as the skin and both thumbnails. The path is relative, so the tests must
		// run from the project root.
		byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/red.png"));
		files.put("/webversion.txt", "3\n".getBytes());
		// The list ends with a blank line.
		files.put("/webfilelist.txt", (line("Tetra") + "\n" + line("Big-Block") + "\n\n").getBytes());
		// Only Tetra has model files. Big-Block has just a thumbnail, so its object link would get
		// a 404.
		files.put("/models/tetra.obj", WallpaperTest.TETRAHEDRON.getBytes());
		files.put("/models/tetra.png", png);
		files.put("/thumbs/tetra.png", png);
		files.put("/thumbs/big-block.png", png);
	}

	@After
	public void tearDown() {
		// Counts down before stop, so a stalled handler returns and the server can close.
		release.countDown();
		server.stop(0);
	}

	private String url(String strPath) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + strPath;
	}

	/**
	 * Builds one list row: the name, then the object, skin and thumbnail URLs. Files use the
	 * lowercased name, so "Big-Block" gives /models/big-block.obj and /thumbs/big-block.png?dl=1.
	 * The server matches only the path, so the ?dl=1 query makes no difference.
	 */
	private String line(String strName) {
		String strFile = strName.toLowerCase();
		return strName + "," + url("/models/" + strFile + ".obj") + "," + url("/models/" + strFile + ".png?dl=1")
				+ "," + url("/thumbs/" + strFile + ".png?dl=1");
	}

	/** Starts Main against the test's server and waits until it has fetched what it needs. */
	private Main startMain() throws Exception {
		// get() comes before setup() so the URL fields are replaced before onCreate runs.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
		Main main = controller.get();
		main.WEB_VERSION_URL = url("/webversion.txt");
		main.WEB_FILELIST_URL = url("/webfilelist.txt");
		controller.setup();
		// Main hides the progress bar once the fetch is finished.
		TestSupport.await(() -> main.pbar1.getVisibility() == View.INVISIBLE);
		return main;
	}

	@Test
	public void listsTheServersObjectsWithThumbnailsAndBrowses() throws Exception {
		Main main = startMain();
		assertEquals("Tetra", main.tvObject.getText().toString());
		assertEquals("1 of 2", main.tvPosition.getText().toString());
		// Thumbnails are cached under the lowercased file names from the list.
		assertTrue(new File(Tools.strImageCacheDir + "tetra.png").exists());
		assertTrue(new File(Tools.strImageCacheDir + "big-block.png").exists());
		assertTrue(new File(Tools.strCacheDir + Tools.strWebFileList).exists());
		assertEquals(View.VISIBLE, main.ibtnDownload.getVisibility());
		assertEquals(View.VISIBLE, main.ibtnNew.getVisibility());

		main.ibtnNext.performClick();
		assertEquals("2 of 2", main.tvPosition.getText().toString());
		assertEquals("Big-Block", main.tvObject.getText().toString());
		// At the last of the two objects, Next is hidden and Prev is shown.
		assertEquals(View.INVISIBLE, main.ibtnNext.getVisibility());
		assertEquals(View.VISIBLE, main.ibtnDownload.getVisibility());
		assertEquals(View.VISIBLE, main.ibtnPrev.getVisibility());

		// a second start reads the cached list at once
		assertEquals("Tetra", Robolectric.buildActivity(Main.class).setup().get().tvObject.getText().toString());

		// version 999 clears the cache and fetches everything again
		files.put("/webversion.txt", "999\n".getBytes());
		// Deleting the cached thumbnail shows that the version-999 start downloads it again.
		new File(Tools.strImageCacheDir + "tetra.png").delete();
		main = startMain();
		assertEquals("Tetra", main.tvObject.getText().toString());
		assertEquals("1 of 2", main.tvPosition.getText().toString());
		assertTrue(new File(Tools.strImageCacheDir + "tetra.png").exists());
	}

	@Test
	public void unpaidDownloadAndSelectOnlyAskToBuy() throws Exception {
		Main main = startMain();
		// The billing service answers each purchase request with RESULT_USER_CANCELED, so these
		// two clicks should log that answer twice. No Bar is started, and Main stays open.
		main.ibtnDownload.performClick();
		main.ibtnSelect.performClick();
		TestSupport.await(() -> ShadowLog.getLogsForTag("Billing").stream()
				.filter(log -> log.msg.equals("unlock: RESULT_USER_CANCELED")).count() == 2);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertFalse(main.isFinishing());
		assertFalse(Tools.bUnlocked);
	}

	@Test
	public void boughtObjectIsDownloadedAndSelected() throws Exception {
		Main main = startMain();
		// ResponseHandler posts the purchase on the observer's Handler, so await has to idle the
		// main looper before Tools.bUnlocked turns true.
		ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, "unlock", 0, null);
		TestSupport.await(() -> Tools.bUnlocked);

		main.ibtnDownload.performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Bar is built from the intent that Main started, with the same extras.
		Bar bar = Robolectric.buildActivity(Bar.class, started.intent).setup().get();
		TestSupport.await(() -> bar.buttonReturn.getVisibility() == View.VISIBLE);
		bar.buttonReturn.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(bar).getResultCode());
		// Bar's result is passed back to Main by hand, which then shows Select in place of
		// Download.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(bar).getResultIntent());
		assertEquals(View.VISIBLE, main.ibtnSelect.getVisibility());
		assertEquals(View.INVISIBLE, main.ibtnDownload.getVisibility());

		// Select stores the downloaded file's path as oObject and "Default" as oColors, then
		// finishes Main.
		main.ibtnSelect.performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals(Tools.strHologramDataDir + "tetra.obj", prefs.getString("oObject", ""));
		assertEquals("Default", prefs.getString("oColors", ""));
		assertEquals(WallpaperTest.TETRAHEDRON, new String(Files.readAllBytes(Paths.get(Tools.strHologramDataDir, "tetra.obj"))));
		assertTrue(new File(Tools.strHologramDataDir + "tetra.png").exists());
		assertTrue(main.isFinishing());
	}

	private Bar startBar(String strObjectLink) {
		Intent intent = new Intent(context, Bar.class)
				.putExtra("objectlink", strObjectLink).putExtra("skinlink", "")
				.putExtra("objectfile", Tools.strHologramDataDir + "tetra.obj").putExtra("skinfile", Tools.strHologramDataDir + "tetra.png");
		// Bar writes into strHologramDataDir, so the folders are created before it starts.
		Tools.CreateDataFolders();
		return Robolectric.buildActivity(Bar.class, intent).setup().get();
	}

	@Test
	public void cancelDeletesThePartialDownload() throws Exception {
		Bar bar = startBar(url("/slow/tetra.obj"));
		File partial = new File(Tools.strHologramDataDir + "tetra.obj");
		// Waits until some bytes are on disk, so the cancel happens while the download is running.
		TestSupport.await(() -> partial.length() > 0);
		bar.buttonCancel.performClick();
		assertFalse(partial.exists());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bar).getResultCode());
	}

	@Test
	public void emptyFileIsDownloaded() throws Exception {
		// The empty body goes out with a length of -1, which makes the response headers-only.
		files.put("/models/empty.obj", new byte[0]);
		Bar bar = startBar(url("/models/empty.obj"));
		TestSupport.await(() -> bar.buttonReturn.getVisibility() == View.VISIBLE);
		bar.buttonReturn.performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(bar).getResultCode());
	}

	@Test
	public void badLinkShowsTheErrorText() throws Exception {
		// This path is not in files, so the server answers 404.
		Bar bar = startBar(url("/models/missing.obj"));
		TestSupport.await(() -> bar.buttonReturn.getVisibility() == View.VISIBLE);
		assertEquals(bar.STR_ERROR_MSG, ((TextView) bar.findViewById(R.id.TextView01)).getText().toString());
	}
}
