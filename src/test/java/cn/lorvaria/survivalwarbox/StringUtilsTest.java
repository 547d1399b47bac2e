/*
 * Checks StringUtils.friendly_time on "yyyy-MM-dd HH:mm:ss" strings built by at() in the default
 * time zone, from just now back through whole days to a plain date, and on text that is not a
 * date.
 */
package cn.lorvaria.survivalwarbox;

import static org.junit.Assert.assertEquals;

import cn.lorvaria.survivalwarbox.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** The list dates: friendly_time's branches. */
public class StringUtilsTest {

	@Test
	public void friendlyTimeByAge() {
		long hour = 3600000L;
		long now = System.currentTimeMillis();
		assertEquals("刚刚", StringUtils.friendly_time(at(now)));
		assertEquals("昨天", StringUtils.friendly_time(at(now - 24 * hour)));
		assertEquals("前天", StringUtils.friendly_time(at(now - 48 * hour)));
		assertEquals("5天前", StringUtils.friendly_time(at(now - 120 * hour)));
		String old = at(now - 30 * 24 * hour);
		// Thirty days back gives only the date part, the first 10 characters, yyyy-MM-dd.
		assertEquals(old.substring(0, 10), StringUtils.friendly_time(old));
		assertEquals("昨日", StringUtils.friendly_time("昨日"));
	}

	private static String at(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}
}
