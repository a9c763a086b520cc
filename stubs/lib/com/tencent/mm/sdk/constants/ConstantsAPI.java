// Stand-in for the WeChat open SDK (com.tencent.mm.sdk): command types.
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {

    int COMMAND_PAY_BY_WX = 5;
}
