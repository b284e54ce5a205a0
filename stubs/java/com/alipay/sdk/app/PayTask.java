// Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK, not served by Maven Central). No Alipay is
// present here, so pay() answers at once as Alipay does when the payer backs out: result code
// 6001 (cancelled by the user), nothing paid, in Alipay's result-string format.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
