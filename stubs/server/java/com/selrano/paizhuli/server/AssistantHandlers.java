package com.selrano.paizhuli.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.net.msg.*;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.selrano.paizhuli.server.StandInServer.ok;

/**
 * 首页、助理浏览、助理主页与关注的消息：查询助理、首页动态、助理资料、评价、动态、关注与取消关注。
 */
class AssistantHandlers {

    static void register(StandInServer s) {
        final Store db = s.store;

        s.on(MQueryAssistantReq.class, r -> {
            openCity(db, r.getCityId());
            Set<String> wanted = new HashSet<>(Arrays.asList(String.valueOf(r.getQueryServiceIds()).split(",")));
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : rows(db, "assistants", "cityId", r.getCityId())) {
                a = row(db, a.getInteger("id"));
                int age = a.get("birthday") == null ? 0 : Period.between(LocalDate.parse(a.getString("birthday")), LocalDate.now()).getYears();
                String key = r.getKey() == null ? "" : r.getKey();
                if ("0".equals(a.getString("authFlag"))
                        || !(a.getString("nickname") + a.getString("remarks")).contains(key)
                        || (r.getSex() != null && !r.getSex().isEmpty() && !r.getSex().equals(a.getString("sex")))
                        || !in(age, r.getAgeFrom(), r.getAgeTo())
                        || !in(a.getDoubleValue("height"), r.getHeightFrom(), r.getHeightTo())
                        || !in(a.getDoubleValue("weight"), r.getWeightFrom(), r.getWeightTo())) {
                    continue;
                }
                if (r.getQueryServiceIds() != null && !r.getQueryServiceIds().isEmpty()) {
                    boolean offers = false;
                    for (Object g : JSONArray.parseArray(a.getString("serviceIds"))) {
                        offers |= wanted.contains(((JSONObject) g).getString("pid"));
                        for (Object sid : ((JSONObject) g).getJSONArray("sid")) {
                            offers |= wanted.contains(String.valueOf(sid));
                        }
                    }
                    if (!offers) {
                        continue;
                    }
                }
                if (r.getLongitude() != null && r.getLatitude() != null) {
                    a.put("distance", metres(r.getLongitude(), r.getLatitude(), a.getDoubleValue("longitude"), a.getDoubleValue("latitude")));
                }
                list.add(a);
            }
            String by = String.valueOf(r.getOrderBy());
            if ("distance".equals(by) && r.getLongitude() != null) {
                list.sort(Comparator.comparing((JSONObject a) -> a.getDouble("distance")));
            } else if ("attention_num".equals(by) || "hot".equals(by)) {
                // 热门：关注数加打赏数
                list.sort(Comparator.comparing((JSONObject a) -> a.getIntValue("attentionNum") + ("hot".equals(by) ? a.getIntValue("rewardNum") : 0)).reversed());
            } else {
                list.sort(Comparator.comparing((JSONObject a) -> a.getIntValue("id")).reversed());
            }
            return ok(MQueryAssistantRes.class, "list", Store.page(list, r.getPageNo(), r.getPageSize()), "totalPage", Store.pages(list, r.getPageSize()));
        });
        // 首页动态：当前城市助理的动态，新的在前
        s.on(MIndexDynamicReq.class, r -> {
            openCity(db, r.getCityId());
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject a : rows(db, "assistants", "cityId", r.getCityId())) {
                if (!"0".equals(a.getString("authFlag"))) {
                    list.addAll(dynamics(db, a.getInteger("id")));
                }
            }
            list.sort(Comparator.comparing((JSONObject d) -> d.getString("createDate")).reversed());
            return ok(MIndexDynamicRes.class, "list", Store.page(list, r.getPageNo(), r.getPageSize()), "totalPage", Store.pages(list, r.getPageSize()));
        });
        s.on(MAssistantProfileReq.class, r -> {
            JSONObject a = row(db, r.getAssistantId());
            if ("0".equals(a.getString("authFlag"))) {
                throw new StandInServer.Refused(3, "该助理尚未完成实名认证");
            }
            // 资料页显示的价格：该助理各项服务中最低的一项
            List<JSONObject> prices = db.where("assistantPrices", "assistantId", a.get("id"));
            prices.sort(Comparator.comparing((JSONObject p) -> p.getDouble("price")));
            return ok(MAssistantProfileRes.class, "assistant", a, "assistantPrice", prices.isEmpty() ? null : prices.get(0));
        });
        s.on(MAssistantCommentReq.class, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : db.where("assistantComments", "assistantId", r.getAssistantId())) {
                JSONObject m = db.get("members", c.get("memberId"));
                JSONObject o = (JSONObject) c.clone();
                o.put("memberNickName", m == null ? "匿名" : m.get("nickname"));
                o.put("avatar", m == null ? null : m.get("avatar"));
                list.add(o);
            }
            list.sort(Comparator.comparing((JSONObject c) -> c.getString("createDate")).reversed());
            return ok(MAssistantCommentRes.class, "list", Store.page(list, r.getPageNo(), r.getPageSize()), "totalPage", Store.pages(list, r.getPageSize()));
        });
        s.on(MAssistantDynamicReq.class, r -> {
            List<JSONObject> list = dynamics(db, r.getAssistantId());
            list.sort(Comparator.comparing((JSONObject d) -> d.getString("createDate")).reversed());
            return ok(MAssistantDynamicRes.class, "list", Store.page(list, r.getPageNo(), r.getPageSize()), "totalPage", Store.pages(list, r.getPageSize()));
        });
        s.on(MAddAttentionReq.class, r -> {
            JSONObject m = db.member(r);
            JSONObject a = assistantRow(db, r.getAssistantId());
            if (attention(db, m, a) != null) {
                throw new StandInServer.Refused("您已关注该助理");
            }
            JSONObject at = new JSONObject(true);
            at.put("memberId", m.get("id"));
            at.put("assistantId", a.get("id"));
            at.put("createDate", Store.now());
            db.insert("attentions", at);
            a.put("attentionNum", a.getIntValue("attentionNum") + 1);
            return ok(BaseRes.class);
        });
        s.on(MCancelAttentionReq.class, r -> {
            JSONObject m = db.member(r);
            JSONObject a = assistantRow(db, r.getAssistantId());
            JSONObject at = attention(db, m, a);
            if (at == null) {
                throw new StandInServer.Refused("您尚未关注该助理");
            }
            db.table("attentions").remove(at);
            a.put("attentionNum", Math.max(0, a.getIntValue("attentionNum") - 1));
            return ok(BaseRes.class);
        });
    }

    /** 请求带城市时，城市须已开通 */
    private static void openCity(Store db, Integer cityId) {
        if (cityId != null && !Boolean.TRUE.equals(db.get("areas", cityId) == null ? null : db.get("areas", cityId).getBoolean("open"))) {
            throw new StandInServer.Refused("该城市尚未开通服务");
        }
    }

    /** 字段等于给定值的记录；值为空则全部 */
    private static List<JSONObject> rows(Store db, String table, String field, Object value) {
        return value == null ? db.table(table).toJavaList(JSONObject.class) : db.where(table, field, value);
    }

    private static JSONObject assistantRow(Store db, Integer id) {
        JSONObject a = db.get("assistants", id);
        if (a == null) {
            throw new StandInServer.Refused("没有该助理: " + id);
        }
        return a;
    }

    private static JSONObject attention(Store db, JSONObject member, JSONObject assistant) {
        for (JSONObject at : db.where("attentions", "memberId", member.get("id"))) {
            if (at.getIntValue("assistantId") == assistant.getIntValue("id")) {
                return at;
            }
        }
        return null;
    }

    /** 一位助理（字段按 App 的模型，见 Store.assistant） */
    static JSONObject row(Store db, Integer id) {
        assistantRow(db, id);
        return db.assistant(id);
    }

    /** 一位助理的动态，各带助理本人；视频给完整地址（App 直接交给播放器） */
    private static List<JSONObject> dynamics(Store db, Integer assistantId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : db.where("assistantDynamics", "assistantId", assistantId)) {
            JSONObject o = (JSONObject) d.clone();
            o.put("assistant", row(db, assistantId));
            o.put("video", d.get("video") == null ? null : StandInServer.baseUrl() + d.get("video"));
            list.add(o);
        }
        return list;
    }

    private static boolean in(double v, Number from, Number to) {
        return (from == null || v >= from.doubleValue()) && (to == null || v <= to.doubleValue());
    }

    /** 两点间的距离（米） */
    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
