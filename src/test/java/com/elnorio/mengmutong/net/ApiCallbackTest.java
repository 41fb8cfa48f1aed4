/*
 * Checks how ApiCallback turns a raw response body into onSuccess or onError, feeding strings
 * straight to onResponse and onFailure with no network. Recorder keeps the last value each
 * callback received, so each test can read which side fired.
 */
package com.elnorio.mengmutong.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnorio.mengmutong.bean.BeanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {

    static class Recorder extends ApiCallback<BeanResult> {
        BeanResult success;
        String error;

        @Override
        public void onSuccess(BeanResult t) {
            success = t;
        }

        @Override
        public void onError(String message) {
            error = message;
        }
    }

    /**
     * Uses a new Recorder for each body, so no result from an earlier answer leaks into the next
     * check.
     */
    private Recorder answer(String json) {
        Recorder r = new Recorder();
        r.onResponse(json);
        return r;
    }

    @Test
    public void errorCodeShape() {
        Recorder ok = answer("{\"errorCode\":0,\"errorMessage\":\"\"}");
        assertEquals(0, ok.success.getErrorCode());
        assertNull(ok.error);
        Recorder bad = answer("{\"errorCode\":10003,\"errorMessage\":\"令牌不存在\"}");
        assertNull(bad.success);
        assertEquals("令牌不存在", bad.error);
    }

    @Test
    public void codeShape() {
        assertEquals(0, answer("{\"code\":0,\"msg\":\"ok\"}").success.getErrorCode());
        Recorder bad = answer("{\"code\":5,\"msg\":\"验证码错误\"}");
        assertNull(bad.success);
        assertEquals("验证码错误", bad.error);
    }

    /**
     * A status-shaped body counts as success only for base.project.area. The same status with
     * User.login is a parse error, and status 0 for base.software.update yields the latest-version
     * message as the error.
     */
    @Test
    public void statusShapeCountsOnlyTheAreaAndUpdateMethods() {
        assertEquals(0, answer("{\"status\":1,\"method\":\"base.project.area\"}").success.getErrorCode());
        Recorder other = answer("{\"status\":1,\"method\":\"User.login\"}");
        assertNull(other.success);
        assertEquals("解析出错", other.error);
        assertEquals("当前已是最新版本!", answer("{\"status\":0,\"method\":\"base.software.update\"}").error);
    }

    @Test
    public void bodyThatIsNoObjectIsAnError() {
        // A body that is not JSON reports the generic parse-error message instead of throwing.
        assertEquals("解析出错", answer("<html>502</html>").error);
    }

    @Test
    public void failureIsReportedAsError() {
        Recorder r = new Recorder();
        r.onFailure("网络连接异常");
        assertEquals("网络连接异常", r.error);
    }
}
