package com.selrano.paizhuli.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.net.msg.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.selrano.paizhuli.server.StandInServer.ok;

/**
 * 餐厅点菜、选台、结算的消息。
 */
class CyHandlers {

    /** 占着桌台的订单状态：待付款、已付款、进行中、已上齐 */
    static final List<String> ACTIVE = Arrays.asList("1", "2", "3", "5");

    static void register(StandInServer s) {
        final Store db = s.store;

        s.on(GetHtTableBookListReq.class, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject t : db.where("tables", "busiId", r.getBusiId())) {
                if (r.getTypeId() == null || r.getTypeId().toString().equals(t.getString("typeId"))) {
                    list.add(tableView(db, t, r.getBookDay(), r.getCateringType()));
                }
            }
            return ok(GetHtTableBookListRes.class, "list", list);
        });
        s.on(MHtBookTableListReq.class, r -> {
            JSONObject m = db.member(r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject o : db.where("busiOrders", "memberId", m.get("id"))) {
                if (o.getString("busiId").equals(String.valueOf(r.getBusiId())) && ACTIVE.contains(o.getString("status"))
                        && !"2".equals(o.getString("type"))) {
                    JSONObject v = (JSONObject) o.clone();
                    JSONObject t = db.get("tables", o.get("tableId"));
                    v.put("tableInfo", t);
                    v.put("tableType", db.get("tableTypes", t.get("typeId")));
                    list.add(v);
                }
            }
            return ok(MHtBookTableListRes.class, "list", list);
        });
        // type "1" 新订桌台；"2" 给自己已订的桌台添菜：添的菜为该桌台的一张 type "2" 待付款订单（订单详情显示“添菜”并可付款），
        // 已付的订台订单金额不变。bookGoods 的 type "1" 为商品，"2" 为套餐
        s.on(MHtBusiBookOrderReq.class, r -> {
            JSONObject m = db.member(r);
            JSONObject t = db.get("tables", r.getTableId());
            if (t == null || !t.getString("busiId").equals(String.valueOf(r.getBusiId()))) {
                throw new StandInServer.Refused("桌台不存在");
            }
            JSONArray goods = r.getBookGoods() == null ? new JSONArray() : JSON.parseArray(r.getBookGoods());
            if (goods.isEmpty()) {
                throw new StandInServer.Refused("请选择商品");
            }
            JSONObject booked = bookingOf(db, t, r.getBookDay(), r.getCateringType());
            if ("2".equals(r.getType())) {
                if (booked == null || !booked.getString("memberId").equals(m.getString("id"))) {
                    throw new StandInServer.Refused("您没有预订该桌台");
                }
            } else if (booked != null) {
                throw new StandInServer.Refused("该桌台已被预订");
            }
            JSONObject order = new JSONObject(true);
            order.put("memberId", m.get("id"));
            order.put("busiId", r.getBusiId());
            order.put("tableId", t.get("id"));
            order.put("typeId", t.get("typeId"));
            order.put("type", "2".equals(r.getType()) ? "2" : "1");
            order.put("bookDay", r.getBookDay());
            order.put("arrivalTime", r.getArrivalTime());
            order.put("cateringType", r.getCateringType());
            order.put("appellation", r.getAppellation());
            order.put("contactNumber", r.getContactNumber());
            order.put("status", "1");
            order.put("remarks", r.getRemarks());
            order.put("createDate", Store.now());
            order.put("items", new JSONArray());
            order.put("orderMoney", 0.0);
            db.insert("busiOrders", order);
            double total = order.getDoubleValue("orderMoney");
            for (int i = 0; i < goods.size(); i++) {
                JSONObject g = goods.getJSONObject(i);
                boolean pkg = "2".equals(g.getString("type"));
                JSONObject priced = db.get(pkg ? "packages" : "goods", g.get("gid"));
                if (priced == null || !priced.getString("busiId").equals(String.valueOf(r.getBusiId())) || g.getIntValue("num") <= 0) {
                    throw new StandInServer.Refused("商品不存在: " + g.get("gid"));
                }
                JSONObject item = new JSONObject(true);
                item.put("type", pkg ? "0" : "1");
                item.put(pkg ? "packageId" : "goodsId", priced.get("id"));
                item.put("num", g.getIntValue("num"));
                order.getJSONArray("items").add(item);
                total += priced.getDoubleValue("sellPrice") * g.getIntValue("num");
            }
            order.put("orderMoney", total);
            System.out.println("[stand-in] busi order " + order.get("id") + " total " + total);
            return ok(MHtBusiBookOrderRes.class, "orderId", order.get("id"));
        });
    }

    /** 某天某餐段占着该桌台的订台订单（没有则 null；添菜订单不算） */
    static JSONObject bookingOf(Store db, JSONObject table, String bookDay, String cateringType) {
        for (JSONObject o : db.where("busiOrders", "tableId", table.get("id"))) {
            if (String.valueOf(bookDay).equals(o.getString("bookDay")) && ACTIVE.contains(o.getString("status")) && !"2".equals(o.getString("type"))
                    && (cateringType == null || cateringType.isEmpty() || cateringType.equals(o.getString("cateringType")))) {
                return o;
            }
        }
        return null;
    }

    /** 桌台连同类型与当天的预订状态：0 空闲，否则为占用订单的状态（已上齐按进行中） */
    static JSONObject tableView(Store db, JSONObject table, String bookDay, String cateringType) {
        JSONObject v = (JSONObject) table.clone();
        JSONObject booked = bookingOf(db, table, bookDay, cateringType);
        v.put("tableType", db.get("tableTypes", table.get("typeId")));
        v.put("bookDay", bookDay);
        v.put("bookStatus", booked == null ? "0" : "5".equals(booked.getString("status")) ? "3" : booked.getString("status"));
        return v;
    }
}
