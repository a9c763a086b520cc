package com.selrano.paizhuli.server;

import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.net.msg.*;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.selrano.paizhuli.server.StandInServer.ok;

/**
 * 预约助理、打赏、找租聊天室、消息的消息。
 * 预约记在 appointments 表（字段同 FrtAppointment，另有 memberId、hourLength），打赏记在 rewards 表。
 */
class AppointmentHandlers {

    static void register(StandInServer s) {
        final Store db = s.store;

        // 一对一预约：价格为3小时的价格，超出3小时的每小时按延时价；从钱包预扣
        s.on(MAppointmentReq.class, r -> {
            JSONObject m = db.member(r);
            JSONObject price = price(db, r.getAssistantId());
            if (price == null) {
                throw new StandInServer.Refused("没有该助理");
            }
            int hours = r.getHourLength() == null ? 0 : r.getHourLength();
            Date start = parse(r.getStartDate());
            if (hours < 1 || start == null || start.before(new Date())) {
                throw new StandInServer.Refused("预约时间不正确");
            }
            if (!Collections.disjoint(busyHours(db, r.getAssistantId()), hoursOf(start, hours))) {
                throw new StandInServer.Refused("该时段助理已被预约");
            }
            double fee = price.getDoubleValue("price") + Math.max(0, hours - 3) * price.getDoubleValue("delayPrice");
            take(db, m, fee, "24", "一对一预约");
            JSONObject a = new JSONObject(true);
            a.put("memberId", m.get("id"));
            a.put("assistantId", r.getAssistantId());
            a.put("title", r.getTitle());
            a.put("adress", r.getAddress());
            a.put("remarks", r.getRemarks());
            a.put("serviceStartDate", r.getStartDate());
            a.put("serviceEndDate", r.getEndDate());
            a.put("hourLength", hours);
            a.put("applyPrice", fee);
            a.put("applyEndDate", format(new Date(System.currentTimeMillis() + 10 * 60000)));
            a.put("respond", "0");
            a.put("status", "1");
            a.put("createDate", Store.now());
            db.insert("appointments", a);
            lastBill(db, m).put("linkId", a.get("id"));
            return ok(BaseRes.class);
        });
        // 打赏：个人（关联助理）、动态（关联动态）
        s.on(MRewardReq.class, r -> {
            JSONObject dynamic = "2".equals(r.getFromType()) ? db.get("assistantDynamics", r.getLinkId()) : null;
            Integer assistantId = dynamic != null ? dynamic.getInteger("assistantId") : "1".equals(r.getFromType()) ? r.getLinkId() : null;
            JSONObject m = db.member(r);
            reward(db, m, r.getGiftId(), assistantId, r.getFromType(), r.getLinkId());
            if (dynamic != null) {
                dynamic.put("rewardTimes", dynamic.getIntValue("rewardTimes") + 1);
            }
            return ok(BaseRes.class);
        });
        // 聊天室打赏：关联聊天室（打赏来源 "4"）
        s.on(MChatRewardReq.class, r -> {
            JSONObject room = db.get("sendRents", r.getLinkId());
            reward(db, db.member(r), r.getGiftId(), room == null ? null : room.getInteger("assistantId"), "4", r.getLinkId());
            return ok(BaseRes.class);
        });
        s.on(MAssistantRewardReq.class, r -> {
            db.member(r);
            int n = 0;
            for (JSONObject w : db.where("rewards", "assistantId", r.getAssistantId())) {
                if (String.valueOf(r.getFromType()).equals(w.getString("fromType")) && String.valueOf(r.getLinkId()).equals(w.getString("linkId"))) {
                    n++;
                }
            }
            return ok(MAssistantRewardRes.class, "totalNum", n);
        });
        // 找租聊天室：按 id 倒序分页
        s.on(MAssistantSendRentListReq.class, r -> {
            List<JSONObject> rooms = new ArrayList<>(db.table("sendRents").toJavaList(JSONObject.class));
            rooms.sort((x, y) -> y.getInteger("id") - x.getInteger("id"));
            List<JSONObject> page = new ArrayList<>();
            for (JSONObject room : Store.page(rooms, r.getPageNo(), r.getPageSize())) {
                JSONObject o = (JSONObject) room.clone();
                o.put("assistant", db.assistant(room.get("assistantId")));
                page.add(o);
            }
            return ok(MAssistantSendRentListRes.class, "list", page, "totalPage", Store.pages(rooms, r.getPageSize()));
        });
    }

    /** 助理的价格（3小时价、延时每小时价）：同资料页（MAssistantProfile），该助理各项服务中最低的一项 */
    static JSONObject price(Store db, Object assistantId) {
        List<JSONObject> prices = db.where("assistantPrices", "assistantId", assistantId);
        prices.sort(Comparator.comparing((JSONObject p) -> p.getDouble("price")));
        return prices.isEmpty() ? null : prices.get(0);
    }

    private static void reward(Store db, JSONObject m, Integer giftId, Integer assistantId, String fromType, Integer linkId) {
        JSONObject gift = db.get("gifts", giftId);
        JSONObject assistant = db.get("assistants", assistantId);
        if (gift == null || assistant == null) {
            throw new StandInServer.Refused("打赏对象或礼物不存在");
        }
        take(db, m, gift.getDoubleValue("giftPrice"), "23", "打赏");
        JSONObject w = new JSONObject(true);
        w.put("memberId", m.get("id"));
        w.put("assistantId", assistantId);
        w.put("giftId", giftId);
        w.put("fromType", fromType);
        w.put("linkId", linkId);
        w.put("money", gift.getDoubleValue("giftPrice"));
        w.put("createDate", Store.now());
        db.insert("rewards", w);
        lastBill(db, m).put("linkId", w.get("id"));
        assistant.put("rewardNum", assistant.getIntValue("rewardNum") + 1);
    }

    /** 从钱包扣款并记一条账单；余额不足则拒绝 */
    private static void take(Store db, JSONObject m, double money, String type, String remarks) {
        if (m.getDoubleValue("money") < money) {
            throw new StandInServer.Refused(105, "余额不足");
        }
        m.put("money", m.getDoubleValue("money") - money);
        JSONObject b = new JSONObject(true);
        b.put("memberId", m.get("id"));
        b.put("type", type);
        b.put("money", -money);
        b.put("gold", 0);
        b.put("remarks", remarks);
        b.put("createDate", Store.now());
        db.insert("memberBills", b);
    }

    private static JSONObject lastBill(Store db, JSONObject m) {
        List<JSONObject> bills = db.where("memberBills", "memberId", m.get("id"));
        return bills.get(bills.size() - 1);
    }

    /** 已约的钟点（"yyyy-MM-dd#钟点"）：有效且未被拒绝的预约，与占用时间的助理订单（status 1、2、4） */
    private static Set<String> busyHours(Store db, Object assistantId) {
        Set<String> busy = new HashSet<>();
        for (JSONObject a : db.where("appointments", "assistantId", assistantId)) {
            if ("1".equals(a.getString("status")) && !"2".equals(a.getString("respond"))) {
                busy.addAll(hoursOf(parse(a.getString("serviceStartDate")), a.getIntValue("hourLength")));
            }
        }
        for (JSONObject o : db.where("assistantOrders", "assistantId", assistantId)) {
            if ("124".contains(String.valueOf(o.getString("status")))) {
                busy.addAll(hoursOf(parse(o.getString("startDate")), o.getIntValue("hourLength")));
            }
        }
        return busy;
    }

    /** 从 start 起 hours 个钟点，各为 "yyyy-MM-dd#钟点" */
    private static List<String> hoursOf(Date start, int hours) {
        List<String> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        for (int i = 0; i < hours; i++) {
            list.add(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + "#" + c.get(Calendar.HOUR_OF_DAY));
            c.add(Calendar.HOUR_OF_DAY, 1);
        }
        return list;
    }

    private static Date parse(String date) {
        try {
            return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
