package com.selrano.paizhuli.server;

import com.alibaba.fastjson.JSONObject;
import com.selrano.paizhuli.net.msg.*;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.selrano.paizhuli.server.StandInServer.ok;

/**
 * 酒吧与餐厅信息、存酒的消息。
 */
class BusiHandlers {

    static void register(StandInServer s) {
        final Store db = s.store;

        s.on(GetBusinessInfoListReq.class, r -> {
            List<JSONObject> list = r.getCityId() == null ? db.table("businesses").toJavaList(JSONObject.class)
                    : db.where("businesses", "cityId", r.getCityId());
            return ok(GetBusinessInfoListRes.class, "list", Store.page(list, r.getPageNo(), r.getPageSize()),
                    "totalPage", Store.pages(list, r.getPageSize()));
        });
        s.on(GetBusinessInfoReq.class, r -> {
            JSONObject b = db.get("businesses", r.getId());
            if (b == null) {
                throw new StandInServer.Refused("商家不存在");
            }
            b = (JSONObject) b.clone();
            b.put("busiExpandList", db.where("busiExpands", "busiId", r.getId()));
            return ok(GetBusinessInfoRes.class, "info", b);
        });
        s.on(GetBusiAdvertListReq.class, r -> ok(GetBusiAdvertListRes.class, "list", db.where("busiAdverts", "busiId", r.getBusiId())));
        s.on(GetProgrammeListReq.class, r -> ok(GetProgrammeListRes.class, "list", db.where("programmes", "busiId", r.getBusiId())));
        s.on(GetBsCommentListReq.class, r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject c : db.where("busiComments", "busiId", r.getBusiId())) {
                if (c.get("type") == null || r.getType() == null || c.getString("type").equals(r.getType())) {
                    list.add(c);
                }
            }
            return ok(GetBsCommentListRes.class, "list", list);
        });
        // goodsType 为 "一级分类[,二级分类]"：一级分类对商品的 type 或 typeId，二级分类对 typeId；isShow 缺省为显示
        s.on(GetGoodsInfoListReq.class, r -> {
            String[] types = r.getGoodsType() == null || r.getGoodsType().isEmpty() ? new String[0] : r.getGoodsType().split(",");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : db.where("goods", "busiId", r.getBusiId())) {
                boolean top = types.length == 0 || types[0].equals(g.getString("type")) || types[0].equals(g.getString("typeId"));
                boolean sec = types.length < 2 || types[1].equals(g.getString("typeId"));
                boolean shown = r.getIsShow() == null || r.getIsShow().equals(g.getString("isShow") == null ? "1" : g.getString("isShow"));
                if (top && sec && shown) {
                    list.add(g);
                }
            }
            return ok(GetGoodsInfoListRes.class, "list", Store.page(list, r.getPageNo(), r.getPageSize()),
                    "totalPage", Store.pages(list, r.getPageSize()));
        });

        // 存酒：1 待会员确认，2 会员已确认，3 已存（可取），4 申请取酒
        s.on(MGetStorageWineListReq.class, r -> {
            JSONObject m = db.member(r);
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject w : db.where("storageWines", "memberId", m.get("id"))) {
                if (r.getStatus() == null || r.getStatus().isEmpty() || r.getStatus().equals(w.getString("status"))) {
                    list.add(w);
                }
            }
            list.sort(Comparator.comparing((JSONObject w) -> w.getString("createDate")).reversed());
            return ok(MGetStorageWineListRes.class, "list", Store.page(list, r.getPageNo(), r.getPageSize()),
                    "totalPage", Store.pages(list, r.getPageSize()));
        });
        s.on(MConfirmStorageWineReq.class, r -> {
            JSONObject w = memberWine(db, r, r.getStorageId(), "1", "该存酒不在待确认状态");
            w.put("status", "2");
            return ok(BaseRes.class);
        });
        s.on(MApplyakeStorageWineReq.class, r -> {
            JSONObject w = memberWine(db, r, r.getStorageId(), "3", "该存酒不能提取");
            JSONObject t = db.get("tables", r.getTableId());
            if (t == null || !t.getString("busiId").equals(w.getString("busiId"))) {
                throw new StandInServer.Refused("请选择本店的送酒桌台");
            }
            w.put("status", "4");
            w.put("fetchTableId", t.get("id"));
            return ok(BaseRes.class);
        });
    }

    /** 会员自己的一条存酒记录，且须在给定状态 */
    private static JSONObject memberWine(Store db, BaseReq r, Integer id, String status, String refusal) {
        JSONObject m = db.member(r);
        JSONObject w = db.get("storageWines", id);
        if (w == null || !w.getString("memberId").equals(m.getString("id"))) {
            throw new StandInServer.Refused("存酒记录不存在");
        }
        if (!status.equals(w.getString("status"))) {
            throw new StandInServer.Refused(refusal);
        }
        return w;
    }

}
