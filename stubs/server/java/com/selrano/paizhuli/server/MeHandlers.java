package com.selrano.paizhuli.server;

import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.net.msg.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.selrano.paizhuli.server.StandInServer.ok;

/**
 * 个人资料、钱包、邀请、意见反馈的消息。
 */
class MeHandlers {

    static void register(StandInServer s) {
        final Store db = s.store;

        // 只改请求里带了的字段，答改后的会员
        s.on(MUpdateMemberInfoReq.class, r -> {
            JSONObject m = db.member(r);
            put(m, "nickname", r.getNickname());
            put(m, "sex", r.getSex());
            put(m, "avatar", r.getAvatar());
            put(m, "industry", r.getIndustry());
            put(m, "duties", r.getDuties());
            if (r.getBirthday() != null) {
                m.put("birthday", new SimpleDateFormat("yyyy-MM-dd").format(r.getBirthday()));
            }
            return ok(MUpdateMemberInfoRes.class, "member", m);
        });
        s.on(MCertificationReq.class, r -> {
            JSONObject m = db.member(r);
            if ("1".equals(m.getString("authFlag"))) {
                throw new StandInServer.Refused("您已通过实名认证");
            }
            if (r.getIdCardNo() == null || !r.getIdCardNo().matches("\\d{17}[\\dXx]")) {
                throw new StandInServer.Refused("身份证号码不正确");
            }
            m.put("name", r.getName());
            m.put("idCard", r.getIdCardNo().toUpperCase());
            m.put("authFlag", "1");
            return ok(BaseRes.class);
        });

        // 充值：记一笔未付的充值单，余额只在付款确认后才加（这里没有付款方，单子一直未付）
        s.on(MAliRechargeReq.class, r -> {
            JSONObject o = recharge(db, db.member(r), "ALI", r.getCashnum());
            // Unlike an Alipay orderString, which is URL-encoded and carries sign, sign_type,
            // charset, timestamp and version, this string holds only app_id, method and raw
            // biz_content, and it has no signature.
            return ok(MAliRechargeRes.class, "orderString", "app_id=standin&method=alipay.trade.app.pay&biz_content="
                    + "{\"out_trade_no\":\"" + o.get("orderNo") + "\",\"total_amount\":\"" + o.get("cashnum") + "\",\"subject\":\"钱包充值\"}");
        });
        s.on(MAliPayQueryReq.class, r -> {
            JSONObject m = db.member(r);
            JSONObject o = db.find("recharges", "orderNo", r.getOrderId());
            if (o == null || !o.get("memberId").equals(m.get("id"))) {
                throw new StandInServer.Refused("充值订单不存在");
            }
            if (!"1".equals(o.getString("state"))) {
                throw new StandInServer.Refused("订单尚未支付");
            }
            return ok(BaseRes.class);
        });
        s.on(MWxRechargeReq.class, r -> {
            JSONObject o = recharge(db, db.member(r), "WX", r.getCashnum());
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("appid", "standin");
            map.put("partnerid", "standin");
            map.put("prepayid", o.get("orderNo"));
            map.put("noncestr", Integer.toHexString(o.getString("orderNo").hashCode()));
            map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            map.put("package", "Sign=WXPay");
            // The sign here is the upper-case hex of Java's hashCode of the map's text. It is not
            // the MD5 or HMAC-SHA256 signature that WeChat Pay computes over the sorted fields
            // with the merchant key.
            map.put("sign", Integer.toHexString(map.toString().hashCode()).toUpperCase());
            return ok(MWxRechargeRes.class, "map", map);
        });

        // 邀请：会员 = 用本会员邀请码注册的会员（invitedBy）；助理 = 用它报名的助理（assistantApplicants，qualification 1 为审核通过）
        s.on(InviteNumReq.class, r -> {
            Object me = db.member(r).get("id");
            if ("A".equals(r.getUserType())) {
                List<JSONObject> all = db.where("assistantApplicants", "invitedBy", me);
                return ok(InviteNumRes.class, "inviteNum", all.size(), "sucNum", filter(all, "1").size());
            }
            return ok(InviteNumRes.class, "inviteNum", db.where("members", "invitedBy", me).size());
        });
        s.on(InviteListReq.class, r -> {
            Object me = db.member(r).get("id");
            boolean assis = "A".equals(r.getUserType());
            List<JSONObject> all = assis ? filter(db.where("assistantApplicants", "invitedBy", me), r.getQualification())
                    : db.where("members", "invitedBy", me);
            return ok(InviteListRes.class, assis ? "assistantList" : "memberList", Store.page(all, r.getPageNo(), r.getPageSize()),
                    "totalPage", Store.pages(all, r.getPageSize()));
        });

        s.on(FeedbackReq.class, r -> {
            if (db.get("members", r.getMemberId()) == null) {
                throw new StandInServer.Refused("会员不存在");
            }
            if (r.getContent() == null || r.getContent().trim().isEmpty()) {
                throw new StandInServer.Refused("请填写意见或建议");
            }
            JSONObject f = new JSONObject(true);
            f.put("memberId", r.getMemberId());
            f.put("type", r.getType());
            f.put("content", r.getContent());
            f.put("images", r.getImages());
            f.put("createDate", Store.now());
            db.insert("feedbacks", f);
            return ok(BaseRes.class);
        });
    }

    private static void put(JSONObject row, String field, Object value) {
        if (value != null) {
            row.put(field, value);
        }
    }

    private static JSONObject recharge(Store db, JSONObject m, String channel, Double cashnum) {
        if (cashnum == null || cashnum <= 0) {
            throw new StandInServer.Refused("充值金额必须大于0");
        }
        JSONObject o = new JSONObject(true);
        o.put("memberId", m.get("id"));
        o.put("channel", channel);
        o.put("cashnum", cashnum);
        o.put("state", "0");
        o.put("createDate", Store.now());
        db.insert("recharges", o);
        o.put("orderNo", "R" + System.currentTimeMillis() + o.get("id"));
        return o;
    }

    /** 按审核结果筛选（空为全部） */
    private static List<JSONObject> filter(List<JSONObject> rows, String qualification) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : rows) {
            if (qualification == null || qualification.isEmpty() || qualification.equals(row.getString("qualification"))) {
                list.add(row);
            }
        }
        return list;
    }
}
