/*
 * Turns callback-driven requests and other asynchronous work into blocking test steps. call
 * installs an Answer as the business's listener, starts the request and waits until either
 * callback fires. waitFor drives the main looper in 5 ms sleeps until its condition holds or five
 * seconds pass.
 */
package com.taobao.selvodor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.business.BaseRemoteBusiness;

import java.util.function.BooleanSupplier;

import mtopsdk.mtop.domain.MtopResponse;

/** Runs a business request through the app's request path and waits for its answer on the main thread. */
final class BizTestSupport {
    /**
     * Both callbacks set done, so a caller checks error or data to see which one arrived.
     */
    static final class Answer implements IRemoteBusinessRequestListener {
        Object data;
        MtopResponse error;
        boolean done;

        @Override
        public void onSuccess(RemoteBusiness business, Object requestContext, int tag, Object object) {
            data = object;
            done = true;
        }

        @Override
        public void onError(RemoteBusiness business, Object requestContext, int tag, MtopResponse response) {
            error = response;
            done = true;
        }
    }

    interface Request {
        void start(BaseRemoteBusiness business);
    }

    static <T extends BaseRemoteBusiness> Answer call(T business, Request request) {
        Answer answer = new Answer();
        // The listener is set before the request starts, so a reply delivered at once is not
        // missed.
        business.setRemoteBusinessRequestListener(answer);
        request.start(business);
        waitFor(() -> answer.done);
        return answer;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle runs work posted by the callback that met the condition. The assert then
        // fails the test on timeout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer in time", condition.getAsBoolean());
    }

    private BizTestSupport() {
    }
}
