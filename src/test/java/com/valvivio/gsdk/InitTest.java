/*
 * Checks that init, with no privacy or agreement URL set here, calls back before returning and
 * stores channel and host; APIInfo's debug and resource hosts are the host plus /debug and /res.
 */
package com.valvivio.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvivio.gsdk.api.APIInfo;

import org.junit.Test;

public class InitTest extends GameTest {
    @Test
    public void initWithoutPrivacyUrlsCallsBackAtOnceAndSetsApiInfo() {
        Call call = new Call();
        InitParam param = param("http://example.test");
        param.chn = "no_prompt";
        LWSDK.init(param, activity, call);
        assertTrue(call.called);
        assertEquals("no_prompt", LWSDK.getChn());
        assertEquals("http://example.test", LWSDK.getHost());
        assertEquals("http://example.test/debug", APIInfo.getDebugHost());
        assertEquals("http://example.test/res", APIInfo.getResourceHost());
    }
}
