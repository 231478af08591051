/*
 * Holds the server endpoint URLs as string constants, each built by appending a path to one base
 * address, plus a product name string. Paths fall into /api/guest/, /api/user/ and /api/pay/
 * groups, with sendSms and logoutInfo directly under /api/.
 */
package com.network.goodlookingpic.utils;

public class HttpUtils {

    /**
     * Every URL below is concatenated with this base when the class initialises, so changing it
     * moves all endpoints together; each path supplies its own leading slash.
     */
    public static final String TEST_URL = "https://picapi.example";//请求接口

    public static final String CHECK_VERSION = TEST_URL + "/api/guest/checkVersion";//更新apk

    public static final String AUTO_LOGIN = TEST_URL + "/api/guest/autoLogin";//自动登录接口

    public static final String SEND_SMS = TEST_URL + "/api/sendSms";//获取短信验证码

    public static final String LOGIN = TEST_URL + "/api/guest/login";//登录

    public static final String FIND_BYID = TEST_URL + "/api/guest/queryProfessionListByTypeId";//根据职业类型id查询人物列表

    public static final String FIND_DETAIL_BYID = TEST_URL + "/api/guest/getProfessionById";//根据人物id查询人物详情

    public static final String FIND_CLOTHES = TEST_URL + "/api/guest/queryClothesConfigTypeList";//查询换衣配置列表

    public static final String SEARCH_LIST = TEST_URL + "/api/guest/queryProfessionListByName";//根据名称模糊查询人物列表

    public static final String CREAR_PHOTO = TEST_URL + "/api/user/photoMake";//制作照片

    public static final String CHANGE_CLOTH = TEST_URL + "/api/user/changeClothes";//换衣服

    public static final String DIY_PIC = TEST_URL + "/api/user/customPhotoMake";//自定义制作照片

    public static final String GET_USER_INFO_BY_APP_CODE = TEST_URL + "/api/guest/getUserInfoByAppCode";//获取用户信息和accessToken

    public static final String GET_FREE_FLAG = TEST_URL + "/api/guest/getFreeFlag";//获取免费标识

    public static final String CHANGE_COLOR = TEST_URL + "/api/user/generate";//回滚换底色

    public static final String FIND_COLOR = TEST_URL + "/api/guest/queryBgColorList";//查询底色列表

    public static final String GET_ALL_PARAM = TEST_URL + "/api/guest/getAllParam";//查询所有配置

    public static final String PRO_TYPE = TEST_URL + "/api/guest/queryProfessionTypeList";//查询职业类型

    /**
     * Order creation and payment are separate endpoints under /api/pay/.
     */
    public static final String CREAT_ORDER = TEST_URL + "/api/pay/createOrder";//创建订单

    public static final String SEND_PAY = TEST_URL + "/api/pay/sendBuy";//支付

    public static final String ORDER_LIST = TEST_URL + "/api/user/myOrdersList";//查询订单列表

    /**
     * ORDER_DETAIL, ORDER_DETAIL_INFO and ORDER_DETAILV3 share one description but point at three
     * different paths: orderInfoV2, orderDetail and orderInfoV3.
     */
    public static final String ORDER_DETAIL = TEST_URL + "/api/user/orderInfoV2";//查询订单详情

    public static final String ORDER_DETAIL_INFO = TEST_URL + "/api/user/orderDetail";//查询订单详情

    public static final String GET_VERSION = TEST_URL + "/api/guest/getSysVersion";//获取版本号

    public static final String FIND_COLOR_DETAIL = TEST_URL + "/api/guest/queryProfessionBgColor";//查询底色详情


    public static final String ORDER_DETAILV3 = TEST_URL + "/api/user/orderInfoV3";//查询订单详情

    public static final String OUT_LOGIN = TEST_URL + "/api/logoutInfo";//退出登录

    public static final String GET_PACKAGE = TEST_URL + "/api/user/submitBeforePackage";//获取用户基本信息+检测异常标识

    public static final String GET_PACKAGE_LIST = TEST_URL + "/api/guest/getPackageList";//查询已有套餐列表+自定义制片模块套餐id

    /**
     * The two small* endpoints are separate paths from generate and customPhotoMake, not query
     * variants of them.
     */
    public static final String UTIL_CHANGE_COLOR = TEST_URL + "/api/user/smallGenerate";//滚边后换实物颜色(缩小三倍)

    public static final String UTIL_CHANGE_SIZE = TEST_URL + "/api/user/smallCustom";//自定义制作证件照(缩小三倍)

    public static final String GET_USER_PACKAGE = TEST_URL + "/api/user/getUserPackage";//查询用户套餐

    /**
     * Not a URL and not prefixed with TEST_URL; a plain identifier string.
     */
    public static final String PRODUCT_NAME = "meiyan";
}
