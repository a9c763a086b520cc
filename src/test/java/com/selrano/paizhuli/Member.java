/*
 * Posts an encoded MLoginReq to the server synchronously and decodes the answer. It fails the test
 * unless the answer's code is 0, then copies the returned member into a User, adds the token and
 * sets that User as the application's user.
 */
package com.selrano.paizhuli;

import com.selrano.paizhuli.global.MyApplication;
import com.selrano.paizhuli.global.MyConstant;
import com.selrano.paizhuli.model.User;
import com.selrano.paizhuli.net.msg.MLoginReq;
import com.selrano.paizhuli.net.msg.MLoginRes;
import com.selrano.paizhuli.net.utils.MsgEncodeUtil;
import com.selrano.paizhuli.util.BeanPropertiesUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** Test helper: logs a member in on the stand-in server the way LoginActivity does, for tests that need one. */
public final class Member {

    /** The seeded member (stubs/server/resources/server/seed.json). */
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "123456";

    private Member() {
    }

    /**
     * Logs in the seeded member with its fixed mobile and password.
     */
    public static User login() throws Exception {
        return login(MOBILE, PASSWORD);
    }

    public static User login(String mobile, String pwd) throws Exception {
        MLoginReq req = new MLoginReq();
        req.setMobile(mobile);
        req.setPwd(pwd);
        req.setLoginType("2");
        // execute() blocks until the server answers, so the member is logged in when this returns.
        String text = OkHttpUtils.post().url(MyConstant.SERVER_URL).addParams("data", MsgEncodeUtil.msgObjEncode(req))
                .build().execute().body().string();
        MLoginRes res = MsgEncodeUtil.msgObjDecode(text, MLoginRes.class);
        // The server's retMsg is the failure message, so a refused login says why.
        assertEquals(res.getRetMsg(), 0, (int) res.getRetCode());
        User user = new User();
        BeanPropertiesUtil.copyProperties(res.getMember(), user);
        // The token comes separately from the member fields, so it is set after copying them.
        user.setToken(res.getToken());
        ((MyApplication) RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }
}
