package com.selrano.paizhuli.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.selrano.paizhuli.net.msg.BaseReq;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * 替身服务器的内存状态：由类路径上的 server/seed.json 播种，每张“表”是一个 JSON 记录数组
 * （记录的字段名即 App 模型的属性名，另加服务器自用的字段如 pwd、memberId）。
 */
public class Store {

    private final JSONObject db;
    /** 令牌 → 会员 id（登录时发放） */
    private final Map<String, Integer> tokens = new HashMap<>();
    /** 手机号 → “发出”的短信验证码 */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** 验过短信码、可以注册的手机号 */
    final Set<String> verified = new HashSet<>();

    public Store() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) {
                throw new IOException("server/seed.json is not on the class path");
            }
            db = JSON.parseObject(in, JSONObject.class, Feature.OrderedField);
        }
    }

    /** 一张表（不存在则建空表） */
    public JSONArray table(String name) {
        JSONArray t = db.getJSONArray(name);
        if (t == null) {
            t = new JSONArray();
            db.put(name, t);
        }
        return t;
    }

    public JSONObject config(String name) {
        return db.getJSONObject(name);
    }

    /** 字段值相等（按文本比较）的全部记录 */
    public List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table(table).size(); i++) {
            JSONObject row = table(table).getJSONObject(i);
            if (Objects.equals(String.valueOf(row.get(field)), String.valueOf(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    public JSONObject find(String table, String field, Object value) {
        List<JSONObject> rows = where(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public JSONObject get(String table, Object id) {
        return find(table, "id", id);
    }

    /** 加一条记录，id 为表中最大 id 加一 */
    public JSONObject insert(String table, JSONObject row) {
        int max = 0;
        for (int i = 0; i < table(table).size(); i++) {
            Integer id = table(table).getJSONObject(i).getInteger("id");
            max = Math.max(max, id == null ? 0 : id);
        }
        row.put("id", max + 1);
        table(table).add(row);
        return row;
    }

    /**
     * 一位助理的记录副本，另带各模型所用的别名：assistantId、attentionTimes、rewardTimes；
     * serviceIds 为 [{"pid":大类,"sid":[服务…]}]（种子里是逗号分隔的服务 id），albums 为 JSON 文本。
     */
    public JSONObject assistant(Object id) {
        JSONObject a = get("assistants", id);
        if (a == null) {
            return null;
        }
        a = (JSONObject) a.clone();
        a.put("assistantId", a.get("id"));
        a.put("attentionTimes", a.get("attentionNum"));
        a.put("rewardTimes", a.get("rewardNum"));
        Map<Integer, JSONArray> groups = new LinkedHashMap<>();
        for (String sid : String.valueOf(a.get("serviceIds")).split(",")) {
            for (int i = 0; i < table("services").size(); i++) {
                JSONObject top = table("services").getJSONObject(i);
                boolean mine = sid.trim().equals(top.getString("id"));
                JSONArray sons = top.getJSONArray("son");
                for (int j = 0; sons != null && j < sons.size(); j++) {
                    mine |= sid.trim().equals(sons.getJSONObject(j).getString("id"));
                }
                if (mine) {
                    groups.computeIfAbsent(top.getInteger("id"), k -> new JSONArray()).add(Integer.valueOf(sid.trim()));
                }
            }
        }
        JSONArray serviceIds = new JSONArray();
        for (Map.Entry<Integer, JSONArray> g : groups.entrySet()) {
            JSONObject o = new JSONObject(true);
            o.put("pid", g.getKey());
            o.put("sid", g.getValue());
            serviceIds.add(o);
        }
        a.put("serviceIds", serviceIds.toJSONString());
        a.put("albums", a.get("albums") == null ? null : JSONObject.toJSONString(a.get("albums")));
        return a;
    }

    public String issueToken(int memberId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, memberId);
        return token;
    }

    public void dropToken(String token) {
        tokens.remove(token);
    }

    /** 令牌所属的会员；未登录则拒绝 */
    public JSONObject member(BaseReq req) {
        Integer id = req.getToken() == null ? null : tokens.get(req.getToken());
        JSONObject m = id == null ? null : get("members", id);
        if (m == null) {
            throw new StandInServer.Refused(990, "请先登录");
        }
        return m;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** 第 pageNo 页（从 1 起，缺省第 1 页）；不带每页条数时答全部 */
    public static List<JSONObject> page(List<JSONObject> list, Integer pageNo, Integer pageSize) {
        if (pageSize == null || pageSize < 1) {
            return list;
        }
        int from = Math.min(list.size(), ((pageNo == null || pageNo < 1 ? 1 : pageNo) - 1) * pageSize);
        return list.subList(from, Math.min(list.size(), from + pageSize));
    }

    /** 总页数（至少 1 页） */
    public static int pages(List<JSONObject> list, Integer pageSize) {
        return pageSize == null || pageSize < 1 ? 1 : Math.max(1, (list.size() + pageSize - 1) / pageSize);
    }
}
