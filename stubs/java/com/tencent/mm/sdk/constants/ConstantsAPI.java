// Stand-in for the WeChat Open SDK (libammsdk) class com.tencent.mm.sdk.constants.ConstantsAPI:
// the request/response type codes that BaseReq.getType()/BaseResp.getType() answer.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
