// Stand-in for the WeChat Open SDK (libammsdk) class com.tencent.mm.sdk.constants.ConstantsAPI:
// the response type codes that BaseResp.getType() answers.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
