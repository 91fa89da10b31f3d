/*
 * Checks through the SDK's Lua state that an Alipay payment answers 6001 (cancel) by default and
 * 9000 once PayTask is set paid. The second payment starts only after the first has answered.
 */
package com.netease.bugo.sdk.Pay;

import com.alipay.sdk.app.PayTask;
import com.netease.bugo.sdk.SdkLua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Test
    public void aliPayAnswersUnpaidUnlessTheTestSetsItPaid() throws Exception {
        SdkLua.start();
        // The synchronous return (0 nil) is recorded first. The async answer for 'first' comes
        // later through rec.
        SdkLua.run("rec(Pay.AliPayAsync(rec, 'first', 'order=1'))");
        SdkLua.waitFor("first");
        PayTask.setPaid(true);
        try {
            SdkLua.run("Pay.AliPayAsync(rec, 'second', 'order=2')");
            assertEquals("0 nil\nfirst -1 用户中途取消 6001\nsecond 0 nil 9000\n", SdkLua.waitFor("second"));
        } finally {
            PayTask.setPaid(false);
        }
    }
}
