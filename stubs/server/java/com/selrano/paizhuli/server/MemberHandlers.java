package com.selrano.paizhuli.server;

import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.net.msg.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.selrano.paizhuli.server.StandInServer.ok;

/**
 * 启动与登录的消息：版本、地区、服务、礼物、广告、IM 用户信息、短信验证码、注册、登录、登出、
 * 重置密码、刷脸登录（faceId 与人脸比对）、会员信息、关注、我的助理、账单。
 */
class MemberHandlers {

    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        final Store db = s.store;

        s.on(GetVerInfoReq.class, r -> {
            // 不带客户端类型时答第一条（App 发 "M-and"）
            JSONObject v = r.getClientType() == null ? db.table("versions").getJSONObject(0)
                    : db.find("versions", "clientType", r.getClientType());
            if (v == null) {
                throw new StandInServer.Refused("没有该客户端的版本信息: " + r.getClientType());
            }
            return ok(GetVerInfoRes.class, "verCode", v.get("verCode"), "verName", v.get("verName"),
                    "url", StandInServer.baseUrl() + v.getString("url"));
        });
        s.on(ServiceAreaReq.class, r -> ok(ServiceAreaRes.class, "list", db.where("areas", "open", true)));
        s.on(AllServiceReq.class, r -> ok(AllServiceRes.class, "list", db.table("services")));
        s.on(AllGiftReq.class, r -> ok(AllGiftRes.class, "list", db.table("gifts")));
        s.on(AdvertReq.class, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : db.where("adverts", "clientType", r.getClientType())) {
                if (a.get("cityId") == null || r.getCityId() == null || a.getString("cityId").equals(String.valueOf(r.getCityId()))) {
                    // 种子里的 linkUrl 为本服务器上的页面名：答完整地址
                    JSONObject v = (JSONObject) a.clone();
                    v.put("linkUrl", a.getString("linkUrl").isEmpty() ? "" : StandInServer.baseUrl() + a.getString("linkUrl"));
                    list.add(v);
                }
            }
            return ok(AdvertRes.class, "list", list);
        });
        // IM 用户：会员为 "8"+id，助理为 "6"+id
        s.on(GetImUserInfoReq.class, r -> {
            String uid = String.valueOf(r.getUserId());
            JSONObject u = uid.length() < 2 ? null : db.get(uid.startsWith("6") ? "assistants" : "members", uid.substring(1));
            if (u == null || !(uid.startsWith("6") || uid.startsWith("8"))) {
                throw new StandInServer.Refused("没有该用户: " + uid);
            }
            return ok(GetImUserInfoRes.class, "userId", uid, "userName", u.get("nickname"), "photo", u.get("avatar"));
        });

        s.on(SendRegistSmReq.class, r -> {
            if (db.find("members", "mobile", r.getMobile()) != null) {
                throw new StandInServer.Refused("该手机号已注册");
            }
            sendCode(db, r.getMobile());
            return ok(SendRegistSmRes.class);
        });
        s.on(SendSmCodeReq.class, r -> {
            if (db.find("members", "mobile", r.getMobile()) == null) {
                throw new StandInServer.Refused("该手机号尚未注册");
            }
            sendCode(db, r.getMobile());
            return ok(SendSmCodeRes.class);
        });
        s.on(CheckVerifyCodeReq.class, r -> {
            checkCode(db, r.getMobile(), r.getVerifyCode());
            db.smsCodes.remove(r.getMobile());
            db.verified.add(r.getMobile());
            return ok(BaseRes.class);
        });
        s.on(MRegistReq.class, r -> {
            if (r.getMobile() == null || r.getPwd() == null || r.getPwd().isEmpty()) {
                throw new StandInServer.Refused("请填写手机号和密码");
            }
            if (db.find("members", "mobile", r.getMobile()) != null) {
                throw new StandInServer.Refused("该手机号已注册");
            }
            boolean invited = r.getInviteCode() != null && !r.getInviteCode().isEmpty();
            JSONObject inviter = invited ? db.find("members", "inviteCode", r.getInviteCode()) : null;
            if (invited && inviter == null) {
                throw new StandInServer.Refused("邀请码不存在");
            }
            if (!db.verified.remove(r.getMobile())) {
                throw new StandInServer.Refused("请先验证手机号");
            }
            JSONObject m = new JSONObject(true);
            m.put("mobile", r.getMobile());
            m.put("pwd", r.getPwd());
            m.put("nickname", "用户" + r.getMobile().substring(r.getMobile().length() - 4));
            m.put("authFlag", "0");
            m.put("level", 1);
            m.put("money", 0.0);
            m.put("gold", 0.0);
            m.put("invitedBy", inviter == null ? null : inviter.get("id"));
            m.put("createDate", Store.now());
            db.insert("members", m);
            m.put("inviteCode", "8" + m.getIntValue("id"));
            System.out.println("[stand-in] registered member " + m.get("id") + " " + r.getMobile());
            return ok(MRegistRes.class);
        });
        s.on(MLoginReq.class, r -> {
            JSONObject m = db.find("members", "mobile", r.getMobile());
            boolean face = "1".equals(r.getLoginType());
            if (m == null || (face ? r.getFaceGuid() == null || !r.getFaceGuid().equals(m.getString("faceId"))
                    : !String.valueOf(r.getPwd()).equals(m.getString("pwd")))) {
                throw new StandInServer.Refused("手机号或密码错误");
            }
            m.put("rongToken", "8" + m.get("id"));
            return ok(MLoginRes.class, "member", m, "token", db.issueToken(m.getIntValue("id")));
        });
        s.on(MGetFaceIdReq.class, r -> {
            JSONObject m = db.find("members", "mobile", r.getMobile());
            if (m == null) {
                throw new StandInServer.Refused("该手机号尚未注册");
            }
            return ok(MGetFaceIdRes.class, "faceId", m.get("faceId"));
        });
        s.on(MLogoutReq.class, r -> {
            db.member(r);
            db.dropToken(r.getToken());
            return ok(MLogoutRes.class);
        });
        s.on(MResetPwdReq.class, r -> {
            JSONObject m = db.find("members", "mobile", r.getMobile());
            if (m == null) {
                throw new StandInServer.Refused("该手机号尚未注册");
            }
            checkCode(db, r.getMobile(), r.getVerifyCode());
            if (r.getPwd() == null || r.getPwd().isEmpty() || !r.getPwd().equals(r.getConfirmPwd())) {
                throw new StandInServer.Refused("两次输入的密码不一致");
            }
            m.put("pwd", r.getPwd());
            db.smsCodes.remove(r.getMobile());
            return ok(BaseRes.class);
        });
        s.on(MGetMemberInfoReq.class, r -> ok(MGetMemberInfoRes.class, "member", db.member(r)));
        s.on(MemberAttentionReq.class, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : db.where("attentions", "memberId", db.member(r).get("id"))) {
                list.add(withAssistant(db, a.getInteger("assistantId"), a));
            }
            return ok(MemberAttentionRes.class, "list", list);
        });
        // 我的助理：下过单的助理
        s.on(MyAssistantReq.class, r -> {
            Set<Integer> ids = new LinkedHashSet<>();
            for (JSONObject o : db.where("assistantOrders", "memberId", db.member(r).get("id"))) {
                ids.add(o.getInteger("assistantId"));
            }
            List<JSONObject> list = new ArrayList<>();
            for (Integer id : ids) {
                list.add(withAssistant(db, id, new JSONObject()));
            }
            return ok(MyAssistantRes.class, "list", list);
        });
        s.on(MemberBillReq.class, r -> {
            List<JSONObject> list = db.where("memberBills", "memberId", db.member(r).get("id"));
            list.sort(Comparator.comparing((JSONObject b) -> b.getString("createDate")).reversed());
            return ok(MemberBillRes.class, "list", list);
        });
    }

    /**
     * 人脸比对（FaceppUtil 的 facepp/compare）：face_token 所属会员登记的人脸照片与 image_file 各取 16x16 个点的灰度，
     * confidence = 100 × 两组灰度的相关系数（去掉亮度与反差，只看画面内容；负数为 0）；读不出或纯色的照片为 0。
     */
    static byte[] faceCompare(Store db, Map<String, byte[]> parts) throws IOException {
        // If no member has the face_token, the stored photo cannot be read, or either image is all
        // one colour, the sums give 0/0 (NaN). The answer is then confidence 0.0, whereas Face++
        // compare replies with an error for an unknown face_token.
        JSONObject m = db.find("members", "faceId", new String(parts.getOrDefault("face_token", new byte[0]), StandardCharsets.UTF_8));
        InputStream stored = m == null ? null : MemberHandlers.class.getResourceAsStream("/server/" + m.getString("facePhoto"));
        int[] a = stored == null ? null : gray(ImageIO.read(stored));
        int[] b = gray(ImageIO.read(new ByteArrayInputStream(parts.getOrDefault("image_file", new byte[0]))));
        double n = 256, sa = 0, sb = 0, sab = 0, saa = 0, sbb = 0;
        for (int i = 0; a != null && b != null && i < a.length; i++) {
            sa += a[i];
            sb += b[i];
            sab += a[i] * b[i];
            saa += a[i] * a[i];
            sbb += b[i] * b[i];
        }
        double r = (n * sab - sa * sb) / Math.sqrt((n * saa - sa * sa) * (n * sbb - sb * sb));
        // The reply holds only confidence and thresholds. Face++ compare also returns request_id
        // and time_used, and its thresholds come back from the service rather than being the fixed
        // values set below.
        JSONObject res = new JSONObject(true);
        res.put("confidence", r > 0 ? 100 * r : 0.0);
        JSONObject thresholds = new JSONObject(true);
        thresholds.put("1e-3", 65.0);
        thresholds.put("1e-4", 72.0);
        thresholds.put("1e-5", 78.0);
        res.put("thresholds", thresholds);
        System.out.println("[stand-in] face compare " + res);
        return res.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static int[] gray(BufferedImage image) {
        if (image == null) {
            return null;
        }
        int[] g = new int[256];
        for (int i = 0; i < g.length; i++) {
            int rgb = image.getRGB(i % 16 * image.getWidth() / 16, i / 16 * image.getHeight() / 16);
            g[i] = ((rgb >> 16 & 0xff) + (rgb >> 8 & 0xff) + (rgb & 0xff)) / 3;
        }
        return g;
    }

    /** 关注记录 / 我的助理一行：assistantId 与助理本人 */
    private static JSONObject withAssistant(Store db, Integer assistantId, JSONObject row) {
        JSONObject o = (JSONObject) row.clone();
        o.put("assistantId", assistantId);
        o.put("assistant", db.assistant(assistantId));
        return o;
    }

    /** “发送”短信验证码：记下并打印在控制台 */
    private static void sendCode(Store db, String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw new StandInServer.Refused("手机号码不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        db.smsCodes.put(mobile, code);
        System.out.println("[stand-in] SMS code for " + mobile + ": " + code);
    }

    private static void checkCode(Store db, String mobile, String code) {
        if (code == null || !code.equals(db.smsCodes.get(mobile))) {
            throw new StandInServer.Refused("验证码错误");
        }
    }
}
