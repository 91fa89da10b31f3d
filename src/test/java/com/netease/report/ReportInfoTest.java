/*
 * Checks the ReportInfo singleton: toJson copies plain fields, toString builds a report that sums
 * dnsTimes and timeCounts per IP and per type, and reset swaps in a fresh instance.
 */
package com.netease.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportInfoTest {

    @Test
    public void toJsonToStringAndReset() throws Exception {
        ReportInfo info = ReportInfo.getInstance();
        info.appName = "farm";
        info.statusCode = 200;
        // The escaped slashes are expected back unescaped in toJson.
        info.requestUrl = "http:\\/\\/127.0.0.1\\/a";
        JSONObject json = new JSONObject(info.toJson());
        assertEquals("farm", json.getString(ReportKeys.APP_NAME));
        assertEquals(200, json.getInt(ReportKeys.STATUS_CODE));
        assertEquals("http://127.0.0.1/a", json.getString(ReportKeys.REQUEST_URL));

        // two lookups of one IP: the costs and counts add up under the IP with '!' for '.'
        info.dnsTimes.put("a!10.0.0.1!x!dns.t", 30L);
        info.dnsTimes.put("b!10.0.0.1!y!dns.t", 50L);
        // each type adds its own entries' costs; a key with no type goes under "unknow"
        info.dnsTimes.put("c!10.0.0.2!z", 20L);
        info.timeCounts.put("a!10.0.0.1!x", 2L);
        info.timeCounts.put("b!10.0.0.1!y", 3L);
        info.extraInfo.put(ReportKeys.ERROR_MESSAGE, "boom");
        JSONObject report = new JSONObject(info.toString());
        JSONObject duration = report.getJSONObject(ReportKeys.DURATION_INFO);
        // 30 + 50 from the two entries sharing 10.0.0.1.
        assertEquals(80, duration.getInt("10!0!0!1"));
        assertEquals(80, duration.getInt("t"));
        assertEquals(20, duration.getInt("unknow"));
        assertEquals(5, report.getJSONObject(ReportKeys.TIME_COUNT_INFO).getInt("10!0!0!1"));
        // 80 ms over 5 lookups gives 16 per lookup.
        assertEquals(16, report.getJSONObject(ReportKeys.SINGLE_RATIO).getInt("10!0!0!1"));
        assertEquals(200, report.getInt(ReportKeys.STATUS_CODE));
        assertTrue(report.getLong(ReportKeys.TIMESTAMP) > 0);
        assertEquals("boom", report.getJSONObject(ReportKeys.EXTRA_INFO).getString(ReportKeys.ERROR_MESSAGE));

        info.reset();
        // reset is expected to replace the singleton, so the next getInstance starts with empty
        // extraInfo.
        assertNotSame(info, ReportInfo.getInstance());
        assertTrue(ReportInfo.getInstance().extraInfo.isEmpty());
    }
}
