/*
 * Checks LOG's formatting and release-mode filtering against the entries Robolectric's ShadowLog
 * records under one tag.
 */
package kr.co.raltalin.library.common.trace;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LOGTest {

	@Test
	public void formatsUnderTheTagToleratesMisfitArgumentsAndReleaseSilencesDebugAndInfo() {
		LOG.setLogTag("log-test");
		LOG.setReleaseMode(false);
		LOG.info("++ url: [%s] %d", "http://a/%20", 3);
		// A boolean cannot fill %d, so the format error falls back to the pattern plus the
		// bracketed argument list.
		LOG.info("++ not main?: [%d]", true);
		// With no arguments the text is never parsed, so the lone % survives.
		LOG.debug("100% plain");
		LOG.setReleaseMode(true);
		LOG.debug("hidden %s", 1);
		LOG.info("hidden");
		LOG.error(new IllegalStateException("boom"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("log-test");
		assertEquals(4, logs.size());
		assertEquals("++ url: [http://a/%20] 3", logs.get(0).msg);
		assertEquals("++ not main?: [%d] [true]", logs.get(1).msg);
		assertEquals("100% plain", logs.get(2).msg);
		assertEquals("boom", logs.get(3).throwable.getMessage());
	}
}
