/*
 * Gathers app-wide constants in static fields. There are nine URL fields, each produced at class
 * initialization by passing an encoded string to LmBase64.decodeStr. There are also key names
 * passed to AbSharedUtil, and boxed service IDs with three maps from ID to image, color and
 * background resources. Nested interfaces hold code values for business types, goods types, order
 * states, storage states and reward types. Static initializers run top to bottom, so the service
 * ID fields are already set when the static blocks read them.
 */
package com.selrano.paizhuli.global;

import com.selrano.paizhuli.R;
import com.selrano.paizhuli.net.utils.LmBase64;

import java.util.HashMap;

/**
 * Description: All const define
 * <p/>
 */
public class MyConstant {
    /**
     * ServiceMgr.loadDataFromNet and UpdateVerUtil.checkVerInfo POST their encoded request to this
     * address under the form field "data". If any decodeStr call here throws, MyConstant fails to
     * initialize: the first access throws ExceptionInInitializerError and later ones throw
     * NoClassDefFoundError.
     */
    public static final String SERVER_URL = LmBase64.decodeStr("glYTmaOo8+4+47DqSlmjWp0AHQFJMp0dMayo4+yog/WoS0==");
    public static final String UPLOAD_URL = LmBase64.decodeStr("glYTmaOo8+4+47DqSlmjWp0AHQFJMp0dMayo4Bt6SQwr82Yo");
    public static final String IMAGE_URL = LmBase64.decodeStr("glYTmaOo8+4+47DqSlmjWp0AHQFJMp0dMayom2Vq");
    public static final String WEB_URL = LmBase64.decodeStr("glYTmaOo8+4+47DqSlmjWp0AHQFJ8d==");

    public static final String urlAgreement = LmBase64.decodeStr("glYTmaOo8+4+47DqSlmjWp0AHQFJ8Qw/m2VfS3VA4wF2S+5xH2Fqm7DO4su6");
    public static final String urlHelp = LmBase64.decodeStr("glYTmaOo8+4+47DqSlmjWp0AHQFJ8QcfSltxb2F7BQ5om+LAglYJSy==");
    public static final String urlLevelExplain = LmBase64.decodeStr("glYTmaOo8+4+47DqSlmjWp0AHQFJ8QufS35fmfF743jfm7DO4su6");
    public static final String urlShareAppToBoss = LmBase64.decodeStr("glYTmaOo8+4+47DqSlmjWp0AHQFJ8+WOHB5fB+YoBQ5om+LAglYJSy==");
    public static final String urlShareAppToAssis = LmBase64.decodeStr("glYTmaOo8+4+47DqSlmjWp0AHQFJ8+WOHB5fB+YoBQwqmQfq4eDO4su6");

    /**
     * Keys handed to AbSharedUtil. Two keys with the same string would make two features read and
     * overwrite one stored entry, so a new key needs a distinct value.
     */
    public static final String SP_USER = "sp_user";
    public static final String BS_GOODS_TYPE_DATA = "bs_goods_type_data";
    /**
     * Data keys come paired with a _TIME key. In ServiceMgr the _TIME entry holds
     * System.currentTimeMillis() of the last save, which is compared against a 60000 ms window.
     */
    public static final String BS_GOODS_TYPE_DATA_TIME = "bs_goods_type_data_time";
    public static final String BS_TABLE_DATA = "bs_table_data";
    public static final String BS_TABLE_DATA_TIME = "bs_table_data_time";
    public static final String BS_CURRENT_SHOP = "bs_current_shop";
    public static final String BS_CURRENT_SHOP_ID = "bs_current_shop_id";
    public static final String BS_CURRENT_SHOP_SEAT_PLAN = "bs_current_shop_seat_plan";
    public static final String BS_CURRENT_SHOP_INTRO = "bs_current_shop_intro";
    public static final String BUSI_SHOPPING_CART_DATA = "busi_shopping_cart_data";

    public static final String SP_LATITUDE = "sp_latitude";
    public static final String SP_LONGITUDE = "sp_longitude";
    public static final String SP_BANNER_DATA = "sp_banner_data";
    public static final String SP_SHOW_GUIDE = "sp_show_guide";
    public static final String SP_FACE_TOKEN = "sp_face_token";
    public static final String SP_CITY_CODE = "sp_city_code";
    /**
     * Unlike its neighbours this is a stored value, not a key name. It is kept as a String so the
     * leading zero survives.
     */
    public final static String DEFAULT_CITY_CODE = "0731";
    public static final String SP_JPUSH_SET_ALIAS = "sp_jpush_set_alias";
    public static final String SP_LAST_LOGIN_NAME = "sp_last_login_name";
    public static final String SP_LAST_LOGIN_TYPE = "sp_last_login_type";
    public static final String SP_REQUIREMENT_DOT = "sp_requirement_dot";
    public static final String SP_MEMBER_BILL_DATA = "sp_member_bill_data";
    public static final String SP_MEMBER_BILL_TIME = "sp_member_bill_time";

    public static final String SP_AREA_DATA = "sp_area_data";
    public static final String SP_AREA_DATA_TIME = "sp_area_data_time";
    /**
     * ServiceMgr saves the service tree here as a fastjson array of AllService and reads it back
     * with JSON.parseArray.
     */
    public static final String SP_SERVICE_DATA = "sp_service_data";
    public static final String SP_SERVICE_DATA_TIME = "sp_service_data_time";
    public static final String SP_ATTENTION_DATA = "sp_attention_data";
    public static final String SP_ATTENTION_DATA_TIME = "sp_attention_data_time";
    public static final String SP_SHOW_DATA = "sp_show_data";

    public static final String SP_MYASSISTANT_DATA = "sp_myassistant_data";
    public static final String SP_MYASSISTANT_DATA_TIME = "sp_myassistant_data_time";
    public static final String SP_MYASSISTANT_ORDER_DATA = "sp_myassistant_order_data";
    public static final String SP_MYASSISTANT_ORDER_DATA_TIME = "sp_myassistant_order_data_time";
    public static final String SP_GIFT_DATA = "sp_gift_data";
    public static final String SP_GIFT_DATA_TIME = "sp_gift_data_time";
    public static final String SP_ASSISTANT_DATA = "sp_assistant_data";
    public static final String SP_INDEX_ASSISTANT_DATA = "sp_index_assistant_data";
    public static final String SP_ASSISTANT_SHOW_DATA = "sp_assistant_show_data";
    public static final String SP_ASSISTANT_COMMENT_DATA = "sp_assistant_comment_data";

    public static final String SP_SHOW_ASSISTANT_NEW_DATA = "sp_show_assistant_new_data";
    public static final String SP_SHOW_ASSISTANT_HOT_DATA = "sp_show_assistant_hot_data";
    public static final String SP_SHOW_DYNAMIC_NEW_DATA = "sp_show_dynamic_new_data";

    /**
     * UpdateVerUtil.checkVerInfo reads this as a millisecond timestamp. A missing entry reads as
     * 0, so the one-minute throttle lets the request through.
     */
    public static final String SP_CHECK_VER_TIME = "sp_check_ver_time";

    public static final String ORDER_BY_DISTANCE = "distance";
    public static final String ORDER_BY_ATTENTION = "attention_num";

    public static final String A_PREFIX = "6";
    public static final String M_PREFIX = "8";

    /**
     * Boxed Integer IDs used as keys of the three maps below. HashMap matches keys with equals, so
     * a lookup with a plain int such as 5 autoboxes and finds the SERVICE_ID_TALENT entry.
     */
    public static final Integer SERVICE_ID_TREAT = 2;
    public static final Integer SERVICE_ID_TALENT = 5;
    public static final Integer SERVICE_ID_ACTIVITY = 9;
    public static final Integer SERVICE_ID_TRAVELING = 12;
    public static final Integer SERVICE_ID_SPORT = 15;
    public static final Integer SERVICE_ID_DRINKING = 16;
    public static final Integer SERVICE_ID_TRANSLATION = 17;
    public static final Integer SERVICE_ID_CONSULTANT = 18;

    /**
     * This map is created at its declaration, the other two in their static blocks. All three are
     * public, non-final and mutable, so any caller can change the shared mappings.
     */
    public static HashMap<Integer, Integer> serviceImgMap = new HashMap<Integer, Integer>();
    public static HashMap<Integer, Integer> serviceColorMap;
    public static HashMap<Integer, Integer> serviceBgMap;

    static {
        // SERVICE_ID_DRINKING (16) gets no entry in any of the three maps, so get(16) returns
        // null. Unboxing that result into an int would throw NullPointerException.
        serviceImgMap.put(SERVICE_ID_TREAT, R.mipmap.service_treat);
        serviceImgMap.put(SERVICE_ID_TALENT, R.mipmap.service_talent);
        serviceImgMap.put(SERVICE_ID_ACTIVITY, R.mipmap.service_activity);
        serviceImgMap.put(SERVICE_ID_TRAVELING, R.mipmap.service_traveling);
        serviceImgMap.put(SERVICE_ID_SPORT, R.mipmap.service_sport);
        serviceImgMap.put(SERVICE_ID_TRANSLATION, R.mipmap.service_translation);
        serviceImgMap.put(SERVICE_ID_CONSULTANT, R.mipmap.service_consultant);
    }

    static {
        serviceColorMap = new HashMap<Integer, Integer>();
        // Values are R.color resource IDs, not color values. They must be resolved through a
        // Context's Resources before use as ARGB.
        serviceColorMap.put(SERVICE_ID_TREAT, R.color.service_itme1);
        serviceColorMap.put(SERVICE_ID_TALENT, R.color.service_itme2);
        serviceColorMap.put(SERVICE_ID_ACTIVITY, R.color.service_itme3);
        serviceColorMap.put(SERVICE_ID_TRAVELING, R.color.service_itme4);
        serviceColorMap.put(SERVICE_ID_SPORT, R.color.service_itme5);
        serviceColorMap.put(SERVICE_ID_TRANSLATION, R.color.service_itme6);
        serviceColorMap.put(SERVICE_ID_CONSULTANT, R.color.service_itme7);
    }

    static {
        serviceBgMap = new HashMap<Integer, Integer>();
        serviceBgMap.put(SERVICE_ID_TREAT, R.drawable.service_item_bg1_shape);
        serviceBgMap.put(SERVICE_ID_TALENT, R.drawable.service_item_bg2_shape);
        serviceBgMap.put(SERVICE_ID_ACTIVITY, R.drawable.service_item_bg3_shape);
        serviceBgMap.put(SERVICE_ID_TRAVELING, R.drawable.service_item_bg4_shape);
        serviceBgMap.put(SERVICE_ID_SPORT, R.drawable.service_item_bg5_shape);
        serviceBgMap.put(SERVICE_ID_TRANSLATION, R.drawable.service_item_bg6_shape);
        serviceBgMap.put(SERVICE_ID_CONSULTANT, R.drawable.service_item_bg7_shape);
    }

    /**
     * Interfaces used purely as holders of constants; their fields are implicitly public static
     * final.
     */
    public interface BUSI_TYPE {
        public static final Integer BUSI_BAR = 1;
        public static final Integer BUSI_KTV = 2;
        public static final Integer BUSI_CATERING = 3;
        public static final Integer BUSI_HOTEL = 4;
    }

    public interface GOODS_TYPE {
        /**
         * These codes are strings, so compare them with equals, not ==. A "1" parsed from a server
         * reply is a different object from BUSI_GOODS_WINE.
         */
        public static final String BUSI_GOODS_PACKAGE = "0";// 套餐
        public static final String BUSI_GOODS_WINE = "1";// 酒水
        public static final String BUSI_GOODS_SNACKS = "2";// 小吃
        public static final String BUSI_GOODS_DRINKS = "3";// 饮料
    }

    /**
     * Codes 1 to 4 follow the normal order flow and 9 marks cancel. Being strings, they need
     * parsing before any numeric comparison.
     */
    public interface BusinessOrderStatus {
        public static final String NOT_PAY = "1";// 未支付
        public static final String PAYED = "2";//  已支付
        public static final String PREPARE_GOODS = "3";//  已备货
        public static final String COMPLETE = "4";// 已完成
        public static final String CANCEL = "9";// 已取消
    }

    /**
     * Same scheme: 1 to 6 for steps and 9 for cancel. CANCEL here and in BusinessOrderStatus is
     * the same string "9", so the code alone does not tell which kind of record it came from.
     */
    public interface STORAGE_STATUS {
        public static final String STATUS_SAVE = "1";// 已存储
        public static final String STATUS_CONFIRM = "2";// 已确认
        public static final String STATUS_BAR_CONFIRM = "3";// 吧台确认
        public static final String STATUS_FETCH = "4";// 已拿取
        public static final String STATUS_BAR_READY = "5";// 吧台备货
        public static final String STATUS_BAR_OUT = "6";// 吧台拿出
        public static final String STATUS_CANCEL = "9";// 已取消
    }

    public interface REWARD_TYPE {
        public static final String REWARD_TYPE_PERSONAL = "1";// 个人
        public static final String REWARD_TYPE_DYNAMIC = "2";// 动态
        public static final String REWARD_TYPE_ORDER = "3";// 订单
    }

    /**
     * Sixteen unit labels, indexed 0 to 15; an index outside that range throws
     * ArrayIndexOutOfBoundsException. The array is not final, so callers share its contents and
     * can alter them.
     */
    public static String[] ARRAY_UNIT = {"", "支", "盒", "袋", "份", "盘", "瓶", "杯", "包",
            "打", "壶", "个", "斤", "位", "听", "只"};
}
