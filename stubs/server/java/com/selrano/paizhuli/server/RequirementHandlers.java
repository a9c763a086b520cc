package com.selrano.paizhuli.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.net.msg.*;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import static com.selrano.paizhuli.server.StandInServer.ok;

/**
 * 发布需求、预约与延时、助理订单的消息。
 * 表：requirements（广播需求，responders 为响应的助理与报价）、appointments（一对一预约，MAppointment 写入）、
 * orderDelays（延时申请）、assistantOrders、assistantComments；助理日程由 workhours 与助理的有效订单算出。
 */
class RequirementHandlers {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** 占用助理时间的订单状态：待处理、进行中、待服务 */
    private static final List<String> ACTIVE = Arrays.asList("1", "2", "4");

    static void register(StandInServer s) {
        final Store db = s.store;

        // 广播需求：需求所在城市里提供所选服务（且性别相符）的助理即时响应，报价为该服务单价乘时长
        s.on(MSendRequirementReq.class, r -> {
            JSONObject m = db.member(r);
            LocalDateTime start = time(r.getStartDate()), end = time(r.getEndDate());
            if (!end.isAfter(start)) {
                throw new StandInServer.Refused("结束时间须晚于开始时间");
            }
            Set<Integer> sids = wantedServices(db, r.getServices());
            if (sids.isEmpty()) {
                throw new StandInServer.Refused("请选择服务分类");
            }
            int hours = r.getHourLength() == null ? (int) ChronoUnit.HOURS.between(start, end) : r.getHourLength();
            JSONArray responders = new JSONArray();
            for (int i = 0; i < db.table("assistants").size(); i++) {
                JSONObject a = db.table("assistants").getJSONObject(i);
                if (r.getSex() != null && !r.getSex().isEmpty() && !r.getSex().equals(a.getString("sex"))
                        || r.getCityId() != null && !r.getCityId().equals(a.getInteger("cityId"))) {
                    continue;
                }
                for (JSONObject p : db.where("assistantPrices", "assistantId", a.get("id"))) {
                    if (sids.contains(p.getInteger("serviceId"))) {
                        responders.add(row("assistantId", a.get("id"), "serviceId", p.get("serviceId"), "price", p.getDoubleValue("price") * hours));
                        break;
                    }
                }
            }
            JSONObject q = row("memberId", m.get("id"), "cityId", r.getCityId(), "title", r.getTitle(), "addr", r.getAddress(),
                    "remarks", r.getRemarks(), "sex", r.getSex(), "startDate", text(start), "endDate", text(end), "hourLength", hours,
                    "reqEndDate", text(LocalDateTime.now().plusMinutes(30)), "status", "1", "responders", responders,
                    "num", responders.size(), "createDate", Store.now());
            db.insert("requirements", q);
            return ok(BaseRes.class);
        });
        // 进行中的需求：未关闭且未到响应截止时间
        s.on(MValidRequirementReq.class, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject q : db.where("requirements", "memberId", db.member(r).get("id"))) {
                if ("1".equals(q.getString("status")) && time(q.get("reqEndDate")).isAfter(LocalDateTime.now())) {
                    list.add(q);
                }
            }
            return ok(MValidRequirementRes.class, "list", list);
        });
        s.on(MRequirementAssistantReq.class, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (Object o : owned(db, "requirements", r.getReqId(), r).getJSONArray("responders")) {
                JSONObject p = (JSONObject) o;
                JSONObject a = assistant(db, p.get("assistantId"), p.get("serviceId"));
                a.put("price", p.get("price"));
                list.add(a);
            }
            return ok(MRequirementAssistantRes.class, "list", list);
        });
        // 选定助理：从余额扣报价（不足答 105），生成待处理的助理订单，需求关闭
        s.on(MChooseAssistantReq.class, r -> {
            JSONObject q = open(owned(db, "requirements", r.getReqId(), r), "该需求已关闭");
            JSONObject p = null;
            for (Object o : q.getJSONArray("responders")) {
                if (String.valueOf(r.getAssistantId()).equals(((JSONObject) o).getString("assistantId"))) {
                    p = (JSONObject) o;
                }
            }
            if (p == null) {
                throw new StandInServer.Refused("该助理没有响应此需求");
            }
            JSONObject m = db.member(r);
            double price = p.getDoubleValue("price");
            pay(db, m, -price, "21", null, "助理订单");
            JSONObject order = db.insert("assistantOrders", row("memberId", m.get("id"), "assistantId", p.get("assistantId"),
                    "serviceId", p.get("serviceId"), "title", q.get("title"), "addr", q.get("addr"), "startDate", q.get("startDate"),
                    "endDate", q.get("endDate"), "hourLength", q.get("hourLength"), "orderMoney", price, "status", "1",
                    "remarks", q.get("remarks"), "reqId", q.get("id"), "createDate", Store.now()));
            lastBill(db, m).put("linkId", order.get("id"));
            q.put("status", "2");
            q.put("orderId", order.get("id"));
            return ok(MChooseAssistantRes.class);
        });
        s.on(MCancelRequirementReq.class, r -> {
            open(owned(db, "requirements", r.getReqId(), r), "该需求已关闭").put("status", "3");
            return ok(MCancelRequirementRes.class);
        });

        // 一对一预约（status 1 有效、2 已取消；respond 0 待响应、1 接受、2 拒绝）
        s.on(MAppointmentListReq.class, r -> ok(MAppointmentListRes.class, "list", bookings(db, "appointments", r)));
        s.on(MRefreshAppointmentReq.class, r ->
                ok(MRefreshAppointmentRes.class, "appointment", booking(db, owned(db, "appointments", r.getAppointmentId(), r))));
        // 取消待响应的预约，退回预扣的预约费
        s.on(MCancelAppointmentReq.class, r -> {
            JSONObject a = pending(open(owned(db, "appointments", r.getAppointmentId(), r), "该预约已取消"));
            pay(db, db.member(r), a.getDoubleValue("applyPrice"), "15", a.get("id"), "预约退款");
            a.put("status", "2");
            return ok(BaseRes.class);
        });

        // 延时申请（同上两种状态）
        s.on(MOrderDelayListReq.class, r -> ok(MOrderDelayListRes.class, "list", bookings(db, "orderDelays", r)));
        s.on(MRefreshDelayOrderReq.class, r ->
                ok(MRefreshDelayOrderRes.class, "assistantOrderDelay", booking(db, owned(db, "orderDelays", r.getDelayId(), r))));
        s.on(MCancelOrderDelayReq.class, r -> {
            JSONObject d = pending(open(owned(db, "orderDelays", r.getDelayId(), r), "该申请已取消"));
            pay(db, db.member(r), d.getDoubleValue("money"), "16", d.get("id"), "延时订单退款");
            d.put("status", "2");
            return ok(BaseRes.class);
        });

        // 助理订单：按下单时间倒序分页
        s.on(MAssistantOrdersReq.class, r -> {
            List<JSONObject> all = db.where("assistantOrders", "memberId", db.member(r).get("id"));
            all.sort(Comparator.comparing((JSONObject o) -> o.getString("createDate")).reversed());
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : Store.page(all, r.getPageNo(), r.getPageSize())) {
                list.add(order(db, o));
            }
            return ok(MAssistantOrdersRes.class, "list", list, "totalPage", Store.pages(all, r.getPageSize()));
        });
        s.on(MOrderInfoReq.class, r -> ok(MOrderInfoRes.class, "order", order(db, owned(db, "assistantOrders", r.getOrderId(), r))));
        s.on(MCancelOrderBudgetReq.class, r -> {
            JSONObject o = owned(db, "assistantOrders", r.getOrderId(), r);
            return ok(MCancelOrderBudgetRes.class, "payGold", 0, "payMoney", o.get("orderMoney"), "refundGold", 0, "refundMoney", refund(o));
        });
        s.on(MCancelOrderReq.class, r -> {
            JSONObject o = owned(db, "assistantOrders", r.getOrderId(), r);
            pay(db, db.member(r), refund(o), "12", o.get("id"), "助理订单退款");
            o.put("status", "5");
            return ok(BaseRes.class);
        });
        s.on(MOrderConfirmServiceReq.class, r -> {
            JSONObject o = owned(db, "assistantOrders", r.getOrderId(), r);
            if (!"2".equals(o.getString("status"))) {
                throw new StandInServer.Refused("订单不在服务中");
            }
            o.put("status", "3");
            return ok(BaseRes.class);
        });
        // 延时：订单结束后连续的空闲钟点内，按延时单价预扣
        s.on(MDelayOrderApplyReq.class, r -> {
            JSONObject o = owned(db, "assistantOrders", r.getOrderId(), r);
            int hours = r.getHourLength() == null ? 0 : r.getHourLength();
            if (!"2".equals(o.getString("status")) || hours < 1) {
                throw new StandInServer.Refused("该订单不能延时");
            }
            LocalDateTime end = time(o.get("endDate"));
            List<JSONObject> schedule = schedule(db, o.get("assistantId"));
            for (int i = 0; i < hours; i++) {
                if (busy(schedule, end.plusHours(i))) {
                    throw new StandInServer.Refused("该助理随后时间已被占用，最多能延时" + i + "小时");
                }
            }
            JSONObject m = db.member(r);
            double money = assistant(db, o.get("assistantId"), o.get("serviceId")).getJSONObject("assistantPrice").getDoubleValue("delayPrice") * hours;
            pay(db, m, -money, "25", null, "延时订单");
            JSONObject d = db.insert("orderDelays", row("orderId", o.get("id"), "memberId", m.get("id"), "assistantId", o.get("assistantId"),
                    "serviceId", o.get("serviceId"), "title", o.get("title"), "addr", o.get("addr"), "remarks", o.get("remarks"),
                    "startDate", text(end), "endDate", text(end.plusHours(hours)), "hourLength", hours, "money", money,
                    "applyEndDate", text(LocalDateTime.now().plusMinutes(10)), "respond", "0", "status", "1", "createDate", Store.now()));
            lastBill(db, m).put("linkId", d.get("id"));
            return ok(BaseRes.class);
        });
        s.on(MOrderCommentReq.class, r -> {
            JSONObject o = owned(db, "assistantOrders", r.getOrderId(), r);
            if (!"3".equals(o.getString("status"))) {
                throw new StandInServer.Refused("订单尚未完成，不能评价");
            }
            if (db.find("assistantComments", "orderId", o.get("id")) != null) {
                throw new StandInServer.Refused("该订单已评价");
            }
            db.insert("assistantComments", row("assistantId", o.get("assistantId"), "memberId", o.get("memberId"), "orderId", o.get("id"),
                    "comment", r.getComment(), "score", r.getScore(), "createDate", Store.now()));
            return ok(BaseRes.class);
        });
        // 助理日程：按周不可约的钟点（workhours，类型1）加上有效订单已占的钟点（类型3，按日期）
        s.on(AssistantScheduleReq.class, r -> ok(AssistantScheduleRes.class, "list", schedule(db, r.getAssistantId())));
    }

    private static LocalDateTime time(Object text) {
        return LocalDateTime.parse(String.valueOf(text), TIME_FORMAT);
    }

    private static String text(LocalDateTime t) {
        return t.format(TIME_FORMAT);
    }

    private static JSONObject row(Object... fields) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            o.put((String) fields[i], fields[i + 1]);
        }
        return o;
    }

    /** 本会员的一条记录，否则拒绝 */
    private static JSONObject owned(Store db, String table, Integer id, BaseReq r) {
        JSONObject o = db.get(table, id);
        if (o == null || !o.getString("memberId").equals(db.member(r).getString("id"))) {
            throw new StandInServer.Refused("没有该记录: " + id);
        }
        return o;
    }

    /** status 为 "1"（有效）的记录，否则以 msg 拒绝 */
    private static JSONObject open(JSONObject o, String msg) {
        if (!"1".equals(o.getString("status"))) {
            throw new StandInServer.Refused(msg);
        }
        return o;
    }

    /** 助理尚未响应的预约或延时，否则拒绝 */
    private static JSONObject pending(JSONObject o) {
        if ("1".equals(o.getString("respond")) || "2".equals(o.getString("respond"))) {
            throw new StandInServer.Refused("助理已响应，不能取消");
        }
        return o;
    }

    /** 余额增减并记账；扣款时余额不足答 105 */
    private static void pay(Store db, JSONObject m, double money, String type, Object linkId, String remarks) {
        if (m.getDoubleValue("money") + money < 0) {
            throw new StandInServer.Refused(105, "余额不足");
        }
        m.put("money", m.getDoubleValue("money") + money);
        db.insert("memberBills", row("memberId", m.get("id"), "type", type, "money", money, "gold", 0, "linkId", linkId,
                "remarks", remarks, "createDate", Store.now()));
    }

    private static JSONObject lastBill(Store db, JSONObject m) {
        List<JSONObject> bills = db.where("memberBills", "memberId", m.get("id"));
        return bills.get(bills.size() - 1);
    }

    /** 退款：服务开始前取消全额退，开始后退一半；进行中、已完成、已取消的订单不能取消 */
    private static double refund(JSONObject o) {
        if (!"1".equals(o.getString("status")) && !"4".equals(o.getString("status"))) {
            throw new StandInServer.Refused("该订单不能取消");
        }
        double paid = o.getDoubleValue("orderMoney");
        return LocalDateTime.now().isBefore(time(o.get("startDate"))) ? paid : paid / 2;
    }

    /** 需求所选的服务：{pid, sid[]} 的数组，sid 为空时取该大类的全部小类（无小类时取大类本身） */
    private static Set<Integer> wantedServices(Store db, String json) {
        Set<Integer> ids = new LinkedHashSet<>();
        JSONArray groups = json == null || json.isEmpty() ? new JSONArray() : JSON.parseArray(json);
        for (int i = 0; i < groups.size(); i++) {
            JSONArray sid = groups.getJSONObject(i).getJSONArray("sid");
            if (sid != null && !sid.isEmpty()) {
                ids.addAll(sid.toJavaList(Integer.class));
                continue;
            }
            JSONObject parent = db.get("services", groups.getJSONObject(i).get("pid"));
            JSONArray son = parent == null ? null : parent.getJSONArray("son");
            if (son == null || son.isEmpty()) {
                ids.add(groups.getJSONObject(i).getInteger("pid"));
            } else {
                for (int k = 0; k < son.size(); k++) {
                    ids.add(son.getJSONObject(k).getInteger("id"));
                }
            }
        }
        return ids;
    }

    /** 订单中的助理，assistantPrice 为该服务的价格 */
    static JSONObject assistant(Store db, Object assistantId, Object serviceId) {
        JSONObject a = db.assistant(assistantId);
        for (JSONObject p : db.where("assistantPrices", "assistantId", assistantId)) {
            if (serviceId == null || p.getString("serviceId").equals(String.valueOf(serviceId))) {
                a.put("assistantPrice", p);
                break;
            }
        }
        return a;
    }

    private static JSONObject order(Store db, JSONObject o) {
        JSONObject v = booking(db, o);
        List<JSONObject> comments = new ArrayList<>();
        for (JSONObject c : db.where("assistantComments", "orderId", o.get("id"))) {
            JSONObject m = db.get("members", c.get("memberId"));
            comments.add(row("memberNickName", m.get("nickname"), "avatar", m.get("avatar"), "comment", c.get("comment"),
                    "score", c.get("score"), "createDate", c.get("createDate")));
        }
        v.put("comment", comments);
        return v;
    }

    /** 预约、延时或订单一条：带助理与会员 */
    private static JSONObject booking(Store db, JSONObject o) {
        JSONObject v = (JSONObject) o.clone();
        v.put("assistant", assistant(db, o.get("assistantId"), o.get("serviceId")));
        v.put("member", db.get("members", o.get("memberId")));
        return v;
    }

    /** 会员未取消的预约或延时 */
    private static List<JSONObject> bookings(Store db, String table, BaseReq r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : db.where(table, "memberId", db.member(r).get("id"))) {
            if (!"2".equals(o.getString("status"))) {
                list.add(booking(db, o));
            }
        }
        return list;
    }

    private static List<JSONObject> schedule(Store db, Object assistantId) {
        List<JSONObject> list = new ArrayList<>(db.where("workhours", "assistantId", assistantId));
        Map<String, List<String>> booked = new TreeMap<>();
        List<String[]> spans = new ArrayList<>();
        for (JSONObject o : db.where("assistantOrders", "assistantId", assistantId)) {
            if (ACTIVE.contains(o.getString("status"))) {
                spans.add(new String[]{o.getString("startDate"), o.getString("endDate")});
            }
        }
        // 有效且未被拒绝的一对一预约（AppointmentHandlers 同样以此判断时段已约）
        for (JSONObject a : db.where("appointments", "assistantId", assistantId)) {
            if ("1".equals(a.getString("status")) && !"2".equals(a.getString("respond"))) {
                spans.add(new String[]{a.getString("serviceStartDate"), a.getString("serviceEndDate")});
            }
        }
        for (String[] span : spans) {
            for (LocalDateTime h = time(span[0]); h.isBefore(time(span[1])); h = h.plusHours(1)) {
                booked.computeIfAbsent(h.toLocalDate().toString(), k -> new ArrayList<>()).add(String.valueOf(h.getHour()));
            }
        }
        for (Map.Entry<String, List<String>> e : booked.entrySet()) {
            list.add(row("assistantId", assistantId, "type", "3", "serialNumber", e.getKey(), "hours", String.join(",", e.getValue())));
        }
        return list;
    }

    /** 该钟点是否在日程中不可约 */
    private static boolean busy(List<JSONObject> schedule, LocalDateTime h) {
        for (JSONObject w : schedule) {
            String day = "1".equals(w.getString("type")) ? String.valueOf(h.getDayOfWeek().getValue()) : h.toLocalDate().toString();
            if (day.equals(w.getString("serialNumber")) && ("," + w.getString("hours") + ",").contains("," + h.getHour() + ",")) {
                return true;
            }
        }
        return false;
    }
}
