/*
 * Holds the server endpoints as static strings, and every endpoint except VERSION is BASE_URL plus
 * a path. BASE_URL and VERSION first read the system properties caltalor.baseUrl and
 * caltalor.versionUrl and fall back to built-in addresses, with RELEASE choosing between the two
 * BASE_URL defaults. These values are fixed when the class is first loaded, so a property set
 * after any constant has been read has no effect. SEND_SMS and GET_FARMING_INFO end with a slash
 * and serve as prefixes for a following segment.
 */
package com.caltalor.util;

/**
 * RELEASE is a boxed Boolean that the ternary in BASE_URL unboxes when the class is initialized;
 * changing it alters only the default address, never one supplied through the property.
 */
public class Constant {
    //true :正式环境与部署   false: 测试环境 与调试
    public static final Boolean RELEASE = true;


    //网络请求地址
    //系统属性caltalor.baseUrl可替换地址，指向本机的服务
    public static final String BASE_URL = System.getProperty("caltalor.baseUrl", RELEASE ? "https://yuanqu.agri-platform.example/api" : "https://yuanqutest.agri-platform.example/api");

    //版本更新
    public static final String VERSION = System.getProperty("caltalor.versionUrl", "https://appversion.agri-platform.example/appVersion/nongyuan/versionv1.json");

    //短信
    public static final String SEND_SMS = BASE_URL + "/admin/file/sendSms/";

    //app配置
    public static final String APP_VERSION = BASE_URL + "/asservice/clientconfig/query/detail";

    //手机号登录
    public static final String LOGIN_MOBILE = BASE_URL + "/auth/oauth/mobile";

    //密码登录
    public static final String LOGIN = BASE_URL + "/auth/oauth/login";

    //托管员信息
    public static final String GET_USER_INFO=BASE_URL + "/trade/marketUser/myInfo";

    //托管员的市场信息
    public static final String GET_MARKET_INFO=BASE_URL + "/trade/marketUser/market/info";

    //品种分类且带品种名称
    public static final String GET_CLASSIFICATIONS = BASE_URL + "/knowledge/crop/cropsAndClassifications";

    //按作物大类查询作物信息
    public static final String GET_CROP_INFO = BASE_URL + "/knowledge/cropV2/list/byCropInfo";

    //中晚品种
    public static final String GET_VARIETY = BASE_URL + "/knowledge/cropVarietyV2/list";

    //茬口
    public static final String GET_STUBBLE = BASE_URL + "/knowledge/cropStubbleV2/getStubbleList";

    //获取种田卡信息
    public static final String GET_FARMERCARD = BASE_URL + "/trade/marketUser/farmerCard";

    //获取关联的种田卡信息
    public static final String GET_INFOBYSOURCECODE=BASE_URL +"/tripartite/snBind/infoBySourceCode";

    //分页获取托管员列表
    public static final String GET_MARKETUSER=BASE_URL + "/trade/marketUser/page";

    //更新托管员信息
    public static final String GET_MARKETUSER_UPDATE=BASE_URL + "/trade/marketUser/update";

    //记录磅重
    public static final String DEVICE_CREATE = BASE_URL + "/trade/enterStock/device/create";

    //出皮
    public static final String DEVICE_CHUPI = BASE_URL + "/trade/enterStock/device/after/create";

    //称重回调
    public static final String DEVICE_DZCCALLBACK = BASE_URL + "/tripartite/jd/dzcCallback/v1";

    //刷新token
    public static final String DEVICE_REFRESH = BASE_URL + "/auth/oauth/mobile/refresh";

    //通过农户卡获取农户信息
    public static final String GET_FARMING_INFO = BASE_URL + "/trade/enterStock/infoByFarmingCard/";



//=====================erp========================

    //根据卡号查询小工ID
    public static final String IDENTIFY=BASE_URL + "/asservice/asm/shichang/pad/identify/query";

    //地磅绑定
    public static final String DIBANG_BIND=BASE_URL + "/asservice/asm/shichang/pad/device/dibang/bind";

    //地磅称重记录
    public static final String DIBANG_RECORD_ADD=BASE_URL + "/asservice/asm/shichang/pad/device/dibang/record/add";

    //获取磅点的账户信息
    public static final String GET_ACCOUNT=BASE_URL + "/asservice/asm/shichang/pad/account/query/detail";

    //获取最新分单的磅点对应的订单
    public static final String GET_ORDERS=BASE_URL + "/asservice/asm/shichang/pad/order/query/ofsubmit";

    //获取交易订单号
    public static final String GET_ORDERID=BASE_URL + "/asservice/as/business/unionid/apply";

    //微信扫码下单
    public static final String POST_GUOBANG_ORDER=BASE_URL + "/asservice/asm/shichang/pad/order/submit";

    //出皮
    public static final String POST_CHUPI1_ORDER=BASE_URL + "/asservice/asm/shichang/pad/order/chupi1";

    //小工
    //小工查询出皮1状态的订单
    public static final String XIAOGONG_ORDERS_QUERY_OFCHUPI1=BASE_URL + "/asservice/asm/shichang/pad/order/query/ofchupi1";

    //小工根据最新订单ID已经农户的orderStatus update成 5分包中状态
    public static final String XIAOGONG_ORDER_UPDATE=BASE_URL + "/asservice/asm/shichang/pad/order/update";

    //小工根据draft=2 获取所有草稿
    public static final String XIAOGONG_PLAN_QUERY_FORPACKEDIT=BASE_URL + "/asservice/asm/shichang/pad/plan/query/forpackedit";

    //小工根据计划单ID获取所有分包
    public static final String XIAOGONG_PLAN_PLANPACK_QUERY=BASE_URL + "/asservice/asm/shichang/pad/plan/planpack/query";

    //分包更新
    public static final String XIAOGONG_PLAN_PLANPACK_UPDATE=BASE_URL + "/asservice/asm/shichang/pad/plan/planpack/update";
}
