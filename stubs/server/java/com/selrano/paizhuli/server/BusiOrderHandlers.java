package com.selrano.paizhuli.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.net.msg.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import static com.selrano.paizhuli.server.StandInServer.ok;

/**
 * 酒吧订台、支付、我的订单与退款的消息。
 * 订单存于 busiOrders 表（餐厅订单 MHtBusiBookOrder 也用它），金额 orderMoney：type "1" 预订桌台 / "2" 送至桌台，
 * status 1 待付款、2 已付款、3 进行中、4 已完成、5 已上齐、8 已取消、9 已退款；
 * items 为 {goodsId 单品或 packageId 套餐, num, status}，单品 status 1 已点（缺省）、2 已上、10 已退款。
 */
class BusiOrderHandlers {

    private static final List<String> IN_SERVICE = Arrays.asList("3", "5", "11");

    static void register(StandInServer s) {
        final Store db = s.store;

        // 桌台与当天的预订状态
        s.on(GetTableBookListReq.class, r -> ok(GetTableBookListRes.class, "list",
                tables(db, r.getBusiId(), r.getTypeId(), r.getBookDay(), null, null)));
        s.on(GetBookTableListReq.class, r -> ok(GetHtBookTableListRes.class, "list",
                tables(db, r.getBusiId(), null, r.getBookDay(), r.getBookStatus(), null)));
        s.on(GetHtBookTableListReq.class, r -> ok(GetHtBookTableListRes.class, "list",
                tables(db, r.getBusiId(), null, r.getBookDay(), r.getBookStatus(), r.getCateringType())));
        s.on(GetBusiGoodsTypeListReq.class, r -> {
            List<JSONObject> list = db.where("goodsTypes", "busiId", r.getBusiId());
            list.sort(Comparator.comparing((JSONObject t) -> t.getIntValue("sort")));
            return ok(GetBusiGoodsTypeListRes.class, "list", list);
        });
        s.on(GetPackageInfoListReq.class, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : db.where("packages", "busiId", r.getBusiId())) {
                list.add(packageInfo(db, p));
            }
            return ok(GetPackageInfoListRes.class, "list", list);
        });

        // 购物车：商品总额与桌台最低消费（送至桌台无最低消费）
        s.on(MBusiCartHintReq.class, r -> {
            JSONObject table = table(db, r.getBusiId(), r.getTableId());
            return ok(MBusiCartHintRes.class, "sellPrice", total(db, items(db, r.getBusiId(), r.getBookGoods())),
                    "minimumConsumption", "2".equals(r.getType()) ? 0 : table.getDoubleValue("minCharge"));
        });
        s.on(MBusiBookOrderReq.class, r -> ok(MBusiBookOrderRes.class, "orderId", book(db, db.member(r), r.getBusiId(),
                r.getTableId(), r.getBookDay(), r.getType(), r.getArrivalTime(), r.getRemarks(), r.getBookGoods()).get("id")));
        s.on(MBusiOrderInfoReq.class, r -> ok(MBusiOrderInfoRes.class, "busiOrder", orderInfo(db, order(db, r, r.getOrderId()))));

        // 支付：余额支付扣钱包、记账单；支付宝、微信只下单，本机无人付款，订单仍待付款
        s.on(MBalancePaymentReq.class, r -> {
            JSONObject m = db.member(r);
            JSONObject o = unpaid(order(db, r, r.getOrderId()));
            double money = money(db, o);
            if (m.getDoubleValue("money") < money) {
                throw new StandInServer.Refused("余额不足");
            }
            m.put("money", round(m.getDoubleValue("money") - money));
            o.put("status", "2");
            o.put("payDate", Store.now());
            bill(db, m, "31", -money, o, "商家订单");
            return ok(BaseRes.class);
        });
        s.on(MBsOrderAliPayReq.class, r -> {
            JSONObject o = unpaid(order(db, r, r.getOrderId()));
            JSONObject biz = new JSONObject(true);
            biz.put("out_trade_no", String.valueOf(o.get("id")));
            biz.put("total_amount", money(db, o));
            biz.put("subject", "商家订单" + o.get("id"));
            // The order string has no app_id, sign_type or sign and is not URL-encoded, unlike an
            // Alipay app-payment order string, which must carry the app id and an RSA signature
            // over its parameters.
            return ok(MBsOrderAliPayRes.class, "orderString", "method=alipay.trade.app.pay&charset=utf-8&timestamp="
                    + Store.now() + "&biz_content=" + biz.toJSONString());
        });
        s.on(MBsOrderWxPayReq.class, r -> {
            JSONObject o = unpaid(order(db, r, r.getOrderId()));
            JSONObject map = new JSONObject(true);
            map.put("appid", "YOUR_WECHAT_APP_ID");
            map.put("partnerid", "1900000109");
            // The prepay id is built here from the order id and the clock, whereas in WeChat Pay
            // it is issued by WeChat's unified-order call.
            map.put("prepayid", "wx" + o.get("id") + System.currentTimeMillis());
            map.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            map.put("package", "Sign=WXPay");
            // The sign is only the upper-case hex of the JSON text's hashCode, unlike WeChat Pay,
            // which checks an MD5 or HMAC-SHA256 signature made with the merchant key over the
            // sorted fields.
            map.put("sign", Integer.toHexString(map.toJSONString().hashCode()).toUpperCase());
            return ok(MBsOrderWxPayRes.class, "map", map);
        });
        // 支付成功页：商家所在城市的助理
        s.on(GetBusiAssistantListReq.class, r -> {
            JSONObject b = db.get("businesses", r.getBusiId());
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : db.where("assistants", "cityId", b == null ? null : b.get("cityId"))) {
                list.add(db.assistant(a.get("id")));
            }
            return ok(MQueryAssistantRes.class, "list", Store.page(list, r.getPageNo(), r.getPageSize()), "totalPage", Store.pages(list, r.getPageSize()));
        });

        // 我的预订：按状态筛选（空为全部），新的在前
        s.on(MBookTableListReq.class, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : db.where("busiOrders", "memberId", db.member(r).get("id"))) {
                if (r.getStatus() == null || r.getStatus().isEmpty() || r.getStatus().equals(o.getString("status"))) {
                    list.add(o);
                }
            }
            list.sort(Comparator.comparing((JSONObject o) -> o.getString("createDate")).thenComparing(o -> o.getIntValue("id")).reversed());
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : Store.page(list, r.getPageNo(), r.getPageSize())) {
                out.add(orderInfo(db, o));
            }
            return ok(MBookTableListRes.class, "list", out, "totalPage", Store.pages(list, r.getPageSize()));
        });
        s.on(MCancelBusiOrderReq.class, r -> {
            unpaid(order(db, r, r.getOrderId())).put("status", "8");
            return ok(BaseRes.class);
        });
        s.on(MServiceCallReq.class, r -> {
            JSONObject o = order(db, r, r.getOrderId());
            if (!IN_SERVICE.contains(o.getString("status"))) {
                throw new StandInServer.Refused("订单不在服务中，不能呼叫服务");
            }
            JSONObject call = new JSONObject(true);
            call.put("orderId", o.get("id"));
            call.put("tableId", o.get("tableId"));
            call.put("createDate", Store.now());
            db.insert("serviceCalls", call);
            return ok(BaseRes.class);
        });
        s.on(MBusiOrderRefundBudgetReq.class, r -> {
            double[] b = refundBudget(db, order(db, r, r.getOrderId()), false);
            return ok(MBusiOrderRefundBudgetRes.class, "refundMoney", b[0], "deductMoney", b[1]);
        });
        s.on(MHtBusiOrderRefundBudgetReq.class, r -> {
            double[] b = refundBudget(db, order(db, r, r.getOrderId()), true);
            return ok(MHtBusiOrderRefundBudgetRes.class, "refundMoney", b[0], "deductMoney", b[1]);
        });
        s.on(MBusiOrderRefundReq.class, r -> refund(db, db.member(r), order(db, r, r.getOrderId()), false));
        s.on(MHtBusiOrderRefundReq.class, r -> refund(db, db.member(r), order(db, r, r.getOrderId()), true));
        s.on(SGetOrderRefundListReq.class, r -> {
            List<JSONObject> list = db.where("orderRefunds", "orderId", order(db, r, r.getOrderId()).get("id"));
            return ok(SGetOrderRefundListRes.class, "list", Store.page(list, r.getPageNo(), r.getPageSize()));
        });
        s.on(MGetOrderRefundInfoReq.class, r -> {
            JSONObject f = db.get("orderRefunds", r.getRefundOrderId());
            if (f == null || !f.get("memberId").equals(db.member(r).get("id"))) {
                throw new StandInServer.Refused("没有该退款记录");
            }
            return ok(MGetOrderRefundInfoRes.class, "frtBusiOrderReturn", f);
        });
        s.on(MBusiComplaintReq.class, r -> {
            JSONObject o = order(db, r, r.getLinkId());
            if (isEmpty(r.getContent()) && isEmpty(r.getRemarks())) {
                throw new StandInServer.Refused("请选择或填写投诉内容");
            }
            JSONObject c = new JSONObject(true);
            c.put("memberId", o.get("memberId"));
            c.put("busiId", o.get("busiId"));
            c.put("orderId", o.get("id"));
            c.put("type", r.getType());
            c.put("content", r.getContent());
            c.put("remarks", r.getRemarks());
            c.put("createDate", Store.now());
            db.insert("busiComplaints", c);
            return ok(MBusiComplaintRes.class);
        });
        // 评价：进行中或完成后的订单各评一次，进入商家评论
        s.on(MBsCommentReq.class, r -> {
            JSONObject m = db.member(r);
            JSONObject o = order(db, r, r.getLinkId());
            if (!Arrays.asList("3", "4", "5", "11", "99").contains(o.getString("status"))) {
                throw new StandInServer.Refused("订单尚未消费，不能评价");
            }
            if (db.find("busiComments", "orderId", o.get("id")) != null) {
                throw new StandInServer.Refused("该订单已评价");
            }
            JSONObject c = new JSONObject(true);
            c.put("busiId", o.get("busiId"));
            c.put("memberId", m.get("id"));
            c.put("orderId", o.get("id"));
            c.put("commentNickname", m.get("nickname"));
            c.put("commentAvatar", m.get("avatar"));
            c.put("score", r.getScore());
            c.put("score2", r.getScore2());
            c.put("score3", r.getScore3());
            c.put("comment", r.getComment());
            c.put("createDate", Store.now());
            db.insert("busiComments", c);
            return ok(BaseRes.class);
        });
    }

    /**
     * 酒吧下单：总额为所点商品、套餐的售价之和，另记桌台最低消费；
     * 预订桌台（type 非 "2"）要求桌台当天空闲。
     */
    private static JSONObject book(Store db, JSONObject member, Integer busiId, Integer tableId, String bookDay, String type,
                           String arrivalTime, String remarks, String bookGoods) {
        JSONObject table = table(db, busiId, tableId);
        JSONArray items = items(db, busiId, bookGoods);
        if (items.isEmpty()) {
            throw new StandInServer.Refused("请选择商品");
        }
        if (isEmpty(bookDay) || date(arrivalTime, "yyyy-MM-dd HH:mm:ss") == null) {
            throw new StandInServer.Refused("请选择预订日期和到店时间");
        }
        if (!"2".equals(type) && !"0".equals(bookStatus(db, table, bookDay, null))) {
            throw new StandInServer.Refused("该桌台当天已被预订");
        }
        JSONObject o = new JSONObject(true);
        o.put("memberId", member.get("id"));
        o.put("busiId", busiId);
        o.put("tableId", tableId);
        o.put("typeId", table.get("typeId"));
        o.put("type", type);
        o.put("bookDay", bookDay.substring(0, Math.min(10, bookDay.length())));
        o.put("arrivalTime", arrivalTime);
        o.put("appellation", member.get("nickname"));
        o.put("contactNumber", member.get("mobile"));
        o.put("status", "1");
        o.put("remarks", remarks);
        o.put("orderMoney", total(db, items));
        o.put("minCharge", "2".equals(type) ? 0 : table.getDoubleValue("minCharge"));
        o.put("createDate", Store.now());
        o.put("invalidDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 30 * 60000)));
        o.put("items", items);
        return db.insert("busiOrders", o);
    }

    /** 订单详情：带商家、桌台、桌台类型与订单项（单品带 goodsInfo，套餐带 packageInfo 与空 goodsInfo） */
    private static JSONObject orderInfo(Store db, JSONObject o) {
        JSONObject out = (JSONObject) o.clone();
        JSONObject table = db.get("tables", o.get("tableId"));
        out.put("businessInfo", db.get("businesses", o.get("busiId")));
        out.put("tableInfo", table);
        out.put("tableType", db.get("tableTypes", table == null ? o.get("typeId") : table.get("typeId")));
        out.put("tableBookId", "2".equals(o.getString("type")) ? null : o.get("id"));
        List<JSONObject> list = new ArrayList<>();
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; items != null && i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            JSONObject row = new JSONObject(true);
            row.put("orderId", o.get("id"));
            row.put("num", it.get("num"));
            row.put("status", it.getString("status") == null ? "1" : it.getString("status"));
            if (it.get("packageId") != null) {
                row.put("type", "2");
                row.put("packageInfo", packageInfo(db, db.get("packages", it.get("packageId"))));
                row.put("goodsInfo", new JSONObject());
            } else {
                row.put("type", "1");
                row.put("goodsInfo", db.get("goods", it.get("goodsId")));
            }
            list.add(row);
        }
        out.put("busiOrderItemList", list);
        out.remove("items");
        return out;
    }

    /** 套餐副本，所含商品补上单位、售价与说明 */
    private static JSONObject packageInfo(Store db, JSONObject p) {
        JSONObject out = (JSONObject) p.clone();
        JSONArray goods = new JSONArray();
        for (Object g : p.getJSONArray("goodsInfos")) {
            JSONObject row = (JSONObject) ((JSONObject) db.get("goods", ((JSONObject) g).get("id")).clone());
            row.put("num", ((JSONObject) g).get("num"));
            goods.add(row);
        }
        out.put("goodsInfos", goods);
        return out;
    }

    /** 商家的桌台（可按类型），各带 tableType 与 bookDay 当天的 bookStatus；bookStatus "0" 只要空闲的，其它非空值只要已订的 */
    private static List<JSONObject> tables(Store db, Integer busiId, Integer typeId, String bookDay, String bookStatus, String cateringType) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : db.where("tables", "busiId", busiId)) {
            String status = bookStatus(db, t, bookDay, cateringType);
            if ((typeId == null || typeId.equals(t.getInteger("typeId")))
                    && (isEmpty(bookStatus) || ("0".equals(bookStatus) == "0".equals(status)))) {
                JSONObject out = (JSONObject) t.clone();
                out.put("tableType", db.get("tableTypes", t.get("typeId")));
                out.put("bookStatus", status);
                out.put("bookDay", isEmpty(bookDay) ? null : day(bookDay));
                list.add(out);
            }
        }
        return list;
    }

    /** 桌台某天的预订状态：0 空闲，1 已订待付款，2 已付款，3 服务中（餐厅按餐别分开） */
    private static String bookStatus(Store db, JSONObject table, String bookDay, String cateringType) {
        String status = "0";
        for (JSONObject o : db.where("busiOrders", "tableId", table.get("id"))) {
            if (day(bookDay).equals(o.getString("bookDay")) && !"2".equals(o.getString("type"))
                    && (isEmpty(cateringType) || isEmpty(o.getString("cateringType")) || cateringType.equals(o.getString("cateringType")))) {
                String s = o.getString("status");
                String b = "1".equals(s) || "2".equals(s) ? s : IN_SERVICE.contains(s) ? "3" : "0";
                status = b.compareTo(status) > 0 ? b : status;
            }
        }
        return status;
    }

    private static JSONObject table(Store db, Integer busiId, Integer tableId) {
        JSONObject t = db.get("tables", tableId);
        if (t == null || !t.getInteger("busiId").equals(busiId)) {
            throw new StandInServer.Refused("没有该桌台");
        }
        return t;
    }

    /** bookGoods（[{gid, num, type "1" 单品 / "2" 套餐}]）转为订单项，商品须属该商家 */
    private static JSONArray items(Store db, Integer busiId, String bookGoods) {
        JSONArray items = new JSONArray();
        for (Object x : isEmpty(bookGoods) ? new JSONArray() : JSON.parseArray(bookGoods)) {
            JSONObject g = (JSONObject) x;
            boolean pkg = "2".equals(g.getString("type"));
            JSONObject row = db.get(pkg ? "packages" : "goods", g.get("gid"));
            if (row == null || !row.getInteger("busiId").equals(busiId) || g.getIntValue("num") <= 0) {
                throw new StandInServer.Refused("商品不存在或数量有误: " + g.get("gid"));
            }
            JSONObject it = new JSONObject(true);
            it.put("type", pkg ? "2" : "1");
            it.put(pkg ? "packageId" : "goodsId", row.get("id"));
            it.put("num", g.getIntValue("num"));
            it.put("status", "1");
            items.add(it);
        }
        return items;
    }

    /** 订单项的售价合计；onlyServed 时只算已上的单品 */
    private static double total(Store db, JSONArray items) {
        return total(db, items, false);
    }

    private static double total(Store db, JSONArray items, boolean onlyServed) {
        double sum = 0;
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (!onlyServed || (it.get("goodsId") != null && "2".equals(it.getString("status")))) {
                JSONObject row = it.get("packageId") != null ? db.get("packages", it.get("packageId")) : db.get("goods", it.get("goodsId"));
                sum += row.getDoubleValue("sellPrice") * it.getIntValue("num");
            }
        }
        return round(sum);
    }

    /** 订单金额 orderMoney（种子里的订单没有，按订单项算） */
    private static double money(Store db, JSONObject o) {
        return o.containsKey("orderMoney") ? o.getDoubleValue("orderMoney") : total(db, o.getJSONArray("items"));
    }

    /** 会员自己的订单 */
    private static JSONObject order(Store db, BaseReq r, Integer orderId) {
        JSONObject o = db.get("busiOrders", orderId);
        if (o == null || !o.get("memberId").equals(db.member(r).get("id"))) {
            throw new StandInServer.Refused("没有该订单");
        }
        return o;
    }

    private static JSONObject unpaid(JSONObject o) {
        if (!"1".equals(o.getString("status"))) {
            throw new StandInServer.Refused("该订单不是待付款状态");
        }
        return o;
    }

    /**
     * 退款预算 {退款额, 扣款额}，只退已付款的订单。酒吧（budget_explain）：开台前全额退，已上的单品按售价扣除；
     * 餐厅（ht_budget_explain）：到店前两小时以上全额退，两小时内扣订单金额的 20%。
     */
    private static double[] refundBudget(Store db, JSONObject o, boolean ht) {
        if (!"2".equals(o.getString("status"))) {
            throw new StandInServer.Refused("该订单当前状态不能退款");
        }
        double money = money(db, o);
        double deduct;
        if (ht) {
            Date arrival = date(o.getString("arrivalTime"), "yyyy-MM-dd HH:mm:ss");
            deduct = arrival != null && arrival.getTime() - System.currentTimeMillis() >= 2 * 3600000L ? 0 : round(money * 0.2);
        } else {
            deduct = Math.min(money, total(db, o.getJSONArray("items"), true));
        }
        return new double[]{round(money - deduct), deduct};
    }

    /** 退款：钱包加退款额、记账单与退款记录，订单已退款，单品标为已退款 */
    private static BaseRes refund(Store db, JSONObject m, JSONObject o, boolean ht) {
        double[] b = refundBudget(db, o, ht);
        m.put("money", round(m.getDoubleValue("money") + b[0]));
        o.put("status", "9");
        JSONObject table = db.get("tables", o.get("tableId"));
        JSONObject type = table == null ? null : db.get("tableTypes", table.get("typeId"));
        JSONObject f = new JSONObject(true);
        f.put("orderId", o.get("id"));
        f.put("memberId", m.get("id"));
        f.put("refundTime", Store.now());
        f.put("optName", m.get("nickname"));
        f.put("tableName", table == null ? "" : table.get("name"));
        f.put("tableTypeName", type == null ? "" : type.get("name"));
        f.put("refundMoney", b[0]);
        f.put("deductMoney", b[1]);
        JSONArray list = new JSONArray();
        JSONArray items = o.getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            JSONObject row = it.get("packageId") != null ? db.get("packages", it.get("packageId")) : db.get("goods", it.get("goodsId"));
            JSONObject x = new JSONObject(true);
            x.put("goodsName", row.get("name"));
            x.put("describe", row.get("describe"));
            x.put("num", it.getString("num"));
            x.put("sellPrice", row.getString("sellPrice"));
            list.add(x);
            if (it.get("goodsId") != null) {
                it.put("status", "10");
            }
        }
        f.put("itemList", list);
        db.insert("orderRefunds", f);
        bill(db, m, "32", b[0], o, "商家订单退款");
        return ok(BaseRes.class);
    }

    /** 账单（类型码同 MemberBillAdapter：31 商家订单，32 商家订单退款） */
    private static void bill(Store db, JSONObject m, String type, double money, JSONObject o, String remarks) {
        JSONObject b = new JSONObject(true);
        b.put("memberId", m.get("id"));
        b.put("type", type);
        b.put("money", money);
        b.put("gold", 0);
        b.put("linkId", o.get("id"));
        b.put("remarks", remarks);
        b.put("createDate", Store.now());
        db.insert("memberBills", b);
    }

    private static String day(String bookDay) {
        return bookDay == null ? "" : bookDay.substring(0, Math.min(10, bookDay.length()));
    }

    private static Date date(String text, String format) {
        try {
            SimpleDateFormat f = new SimpleDateFormat(format);
            f.setLenient(false);
            return text == null ? null : f.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    private static double round(double v) {
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
