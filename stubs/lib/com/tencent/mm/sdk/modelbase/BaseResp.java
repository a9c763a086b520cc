// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): the WeChat client's answer (errCode 0 = done).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
