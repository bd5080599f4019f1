/*
 * Checks that URLRequest splits pairs on '&' and the first '=', leaves percent escapes undecoded,
 * gives "" for a key with no value, ignores a trailing '&', and reads a bare query with nothing
 * before it.
 */
package com.ralbenor.ucstar.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * UrlHelper.URLRequest, which reads the ucstarLogin command line.
 */
public class UrlHelperTest {

	@Test
	public void pairsAfterTheQuestionMarkAsTheyStand() {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("userid", "al%20ice");
		expected.put("psw", "a=b");
		expected.put("showname", "");
		expected.put("flag", "");
		assertEquals(expected, UrlHelper.URLRequest("ucstarLogin/?userid=al%20ice&psw=a=b&showname=&flag&"));
		// A bare query, as the login command line hands it on, keeps a '?' inside a value.
		expected.clear();
		expected.put("userid", "alice");
		expected.put("psw", "a?b");
		assertEquals(expected, UrlHelper.URLRequest("userid=alice&psw=a?b"));
	}
}
