/*
 * Tests the DownloadManager singleton against a JDK HttpServer on a free loopback port with two
 * routes. /file returns a 20000-byte body, and /slow blocks on a latch before returning a single
 * byte, so one task can be held running while a second is submitted. Each task gets an Events
 * listener that records callback names, and await idles the main looper until every listener has
 * seen a final event. tearDown counts the latch down first, so a blocked handler can finish before
 * the server stops.
 */
package com.android.ads.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

	/**
	 * setUp fills it with (byte) i, so the values wrap every 256 bytes and a misordered or
	 * truncated copy compares unequal.
	 */
	private final byte[] body= new byte[20000];
	private final CountDownLatch release= new CountDownLatch(1);
	private HttpServer server;
	private String base;
	private Context context;

	/** Records the events one task's listener sees. */
	static class Events implements TaskListener {
		final List<String> seen= new ArrayList<>();
		public void onStart(DownloadTask t) { seen.add("start"); }
		public void onProgress(DownloadTask t, long current, long total) {
			// Progress is recorded once however many chunks arrive, so the event lists compare
			// exactly.
			if (!seen.contains("progress")) seen.add("progress");
		}
		public void onPause(DownloadTask t) { seen.add("pause"); }
		/**
		 * onResume is recorded as running, which is why a normal download's list reads start,
		 * running, progress, complete.
		 */
		public void onResume(DownloadTask t) { seen.add("running"); }
		public void onComplete(DownloadTask t) { seen.add("complete"); }
		public void onFail(DownloadTask t) { seen.add("fail"); }
		public void onCancel(DownloadTask t) { seen.add("cancel"); }
		boolean done() {
			// Any of complete, fail or cancel ends the task as far as await is concerned.
			return seen.contains("complete") || seen.contains("fail") || seen.contains("cancel");
		}
	}

	@Before
	public void setUp() throws Exception {
		for (int i= 0; i < body.length; i++) body[i]= (byte) i;
		server= HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/file", ex -> {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.createContext("/slow", ex -> {
			try { release.await(); } catch (InterruptedException e) { }
			ex.sendResponseHeaders(200, 1);
			ex.getResponseBody().write(7);
			ex.close();
		});
		server.start();
		base= "http://127.0.0.1:" + server.getAddress().getPort();
		context= RuntimeEnvironment.getApplication();
		DownloadManager.getInstance().init(context);
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	/**
	 * Uses the same 500 rounds of 10 ms as elsewhere, and fails if any listener still lacks a
	 * final event.
	 */
	private void await(Events... events) throws InterruptedException {
		for (int i= 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean all= true;
			for (Events e : events) all&= e.done();
			if (all) return;
			Thread.sleep(10);
		}
		fail("no final event");
	}

	private DownloadTask task(String path, String name) {
		return new DownloadTask(base + path, new File(context.getCacheDir(), name));
	}

	@Test
	public void submittedTaskArrivesWithEventsInOrderAndCanBeSubmittedAgain() throws Exception {
		DownloadTask task= task("/file", "a.bin");
		Events first= new Events();
		DownloadManager.getInstance().submit(task, first);
		await(first);
		assertEquals(List.of("start", "running", "progress", "complete"), first.seen);
		assertArrayEquals(body, Files.readAllBytes(task.getFile().toPath()));
		// State 16 is the value a completed task holds. Submitting the same task again completes
		// once more and leaves no stored rows.
		assertEquals(16, task.getState());

		Events again= new Events();
		DownloadManager.getInstance().submit(task, again);
		await(again);
		assertEquals("complete", again.seen.get(again.seen.size() - 1));
		assertTrue(new TaskStore(context).findAll().isEmpty());
	}

	@Test
	public void duplicatesEmptyUrlsFailuresAndPendingTasks() throws Exception {
		DownloadManager dm= DownloadManager.getInstance();
		DownloadTask slow= task("/slow", "slow.bin");
		Events running= new Events(), duplicate= new Events();
		dm.submit(slow, running);
		// A second task for the same /slow URL, submitted while the first is pending, gets no
		// callbacks at all, even after the first completes.
		dm.submit(task("/slow", "other.bin"), duplicate);
		// The latch is released only after both submits, so the first task is certainly still
		// running when the duplicate arrives.
		release.countDown();
		await(running);
		assertEquals("complete", running.seen.get(running.seen.size() - 1));
		assertTrue(duplicate.seen.isEmpty());

		try {
			// An empty URL is refused at submit with IllegalArgumentException.
			dm.submit(new DownloadTask("", new File(context.getCacheDir(), "x")), new Events());
			fail("empty url accepted");
		} catch (IllegalArgumentException expected) {
		}

		Events missing= new Events();
		DownloadTask gone= task("/missing", "missing.bin");
		dm.submit(gone, missing);
		await(missing);
		// The unknown path gets a 404 from the JDK server. The task reports start then fail, holds
		// state 8, and leaves no file behind.
		assertEquals(List.of("start", "fail"), missing.seen);
		assertEquals(8, gone.getState());
		assertTrue(!gone.getFile().exists());

		// A task stored before a restart is fetched again when the manager is next initialised.
		DownloadTask pending= task("/file", "pending.bin");
		pending.setId("p1");
		pending.setState(1);
		// Inserting a row with id p1 and state 1 mimics a task left unfinished. Calling init again
		// with a new wrapper context must pick it up and fetch it.
		new TaskStore(context).insert(pending);
		dm.init(new ContextWrapper(context));
		// An empty store counts as done. The loop then checks that the file holds the full body.
		for (int i= 0; i < 500 && !new TaskStore(context).findAll().isEmpty(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertArrayEquals(body, Files.readAllBytes(pending.getFile().toPath()));
	}
}
