/*
 * A daemon thread reads standard input into a queue. Meanwhile the test thread, which owns the
 * main looper, polls that queue every 100 ms, sends any line it gets, advances the looper by 100
 * ms and prints the replies added since the last print.
 */
package com.calratra.meiao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): launches the app under Robolectric, hands each line of standard input to the
 * page's bridge and prints every reply to the page, in order, until input ends. Not run by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/**
	 * A distinct String object, compared by identity with !=, so an input line that reads end of
	 * input is still sent as a command.
	 */
	private static final String END = new String("end of input");
	private int printed = 0;

	@Test
	public void run() throws Exception
	{
		MainActivity activity = AppHost.launch().get();
		final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)))
			{
				for (String line; (line = in.readLine()) != null; )
					lines.put(line);
			}
			catch (Exception ignored)
			{
			}
			// Queued even after a read error, so the polling loop always ends.
			lines.add(END);
		});
		// Daemon, so a read still blocked on input cannot keep the JVM alive.
		reader.setDaemon(true);
		reader.start();
		//the app's clock runs with the wall clock while it waits for input
		for (String line; (line = lines.poll(100, TimeUnit.MILLISECONDS)) != END; )
		{
			if (line != null)
				AppHost.send(activity, line);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			print();
		}
		// About two more seconds of looper time let delayed work reply after input ends.
		for (int i = 0; i < 20; i++)
		{
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			print();
		}
	}

	private void print()
	{
		while (printed < RecordingWebView.replies.size())
			System.out.println(RecordingWebView.replies.get(printed++));
		System.out.flush();
	}
}
