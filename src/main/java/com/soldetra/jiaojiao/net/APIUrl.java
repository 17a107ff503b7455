/*
 * Builds every server address the app calls from one configurable host. SERVER is read from a
 * system property; BASE_URL and PAGE_URL add a path prefix to it, WSS changes its scheme, and each
 * endpoint constant appends a fixed path to BASE_URL or PAGE_URL. All values are computed once,
 * when the class is first initialized, so the property must be set before any field is first read,
 * and a later change to it is not seen. The "^http" pattern in WSS matches only at the start, so a
 * server value that does not begin with "http" keeps its scheme unchanged. Because SERVER comes
 * from a method call, none of these fields is a compile-time constant, so other classes read them
 * at run time instead of inlining them.
 */
package com.soldetra.jiaojiao.net;

/**
 * url 集中管理
 */

public class APIUrl {

    /**
     * The server's address (scheme and host, no trailing slash), from the system property
     * "jiaojiao.server"; BASE_URL, PAGE_URL, WSS and USER_DEAL_WEBPAGE derive from it.
     */
    public static final String SERVER = System.getProperty("jiaojiao.server", "https://www.chatapp.example");
    /**
     * Has no trailing slash, so every endpoint below appends a path that starts with "/".
     */
    public static final String BASE_URL = SERVER + "/app";
    public static final String PAGE_URL = SERVER + "/page/";
    /**
     * WebSocket base on the same host (http becomes ws, https wss). It ends with "/" so a further
     * segment can be appended directly.
     */
    public static final String WSS = SERVER.replaceFirst("^http", "ws") + "/websocket/";
    public static final String USER_REGISTER = BASE_URL + "/user/register"; //用户注册
    public static final String USER_LOGIN = BASE_URL + "/user/login"; //登录接口
    public static final String SEND_SMS = BASE_URL + "/user/sendsms"; //发送短信
    public static final String REQUEST_USERINFO_BY_ID = BASE_URL + "/user/getUserInfoById"; //根据用户id获取用户信息
    public static final String REQUEST_USERINFO_BY_PHONE = BASE_URL + "/user/getUserByPhone";//根据用户手机号获取用户信息
    public static final String CANCEL_BY_USER = BASE_URL + "/user/cancelByUser"; //注销账号
    public static final String UPDATE_USER_INFO = BASE_URL + "/user/updateHeadPic"; //更新用户头像、昵称等信息
    public static final String GET_ALL_TAG_LIST = BASE_URL + "/tag/getAllListByTags"; //获取个人或者小组推广列表
    public static final String GET_SURPLUS_BY_USERID = BASE_URL + "/credit/getSurplusByUserId";//获取用户当前余额
    public static final String SEARCH_TAG = BASE_URL + "/tag/searchTag"; //搜索推广
    public static final String GET_INTEREST_TAG = BASE_URL + "/user/getInteresTagByType";// 获取兴趣标签
    public static final String UPLOAD_FILE = BASE_URL + "/user/uploadFile";    //上传文件
    public static final String GET_GROUP_TAGLIST_BYUID = BASE_URL + "/GroupTag/getGroupTagListByUid"; //获取用户群聊列表
    public static final String REQUEST_RECORD_CHATLIST = BASE_URL + "/record/chatlist"; // 获取聊天列表
    public static final String SAVE_GROUP_TAG_BY_UID = BASE_URL + "/GroupTag/saveGroupTagByUid";// 创建群聊
    public static final String SEARCH_GROUP_BYID = BASE_URL + "/GroupTag/searchGroupTagByGroupNum";// 根据群号搜索群组
    public static final String UPDATE_GROUP_TAG_BY_ID = BASE_URL + "/GroupTag/updateGroupTagByUid";// 修改群组
    /**
     * Join requests and the owner's review use the separate "/GroupTagAudit/" prefix, which is
     * shared with GET_LIST_BY_GROUP_TAG_AUDIT, GET_NUMBER_BY_GROUP_TAG_AUDIT and
     * UPDATE_GROUP_TAG_AUDIT_BY_ID below.
     */
    public static final String SAVE_GROUP_TAG_AUDIT_BY_ID = BASE_URL + "/GroupTagAudit/saveGroupTagAuditById";// 申请加入群组
    public static final String DISBAND_GROUP_TAG_BY_ID = BASE_URL + "/GroupTag/disbandGroupTagByUid";// 解散组
    public static final String SEARCH_USER_BY_GROUP_ID = BASE_URL + "/GroupTag/searchUserByGroupId";// 获取本群成员，用用户id获取
    public static final String DELETE_GROUP_TAG_BY_ID = BASE_URL + "/GroupTag/deleteGroupTagById";// 退出群组
    public static final String GET_USERS_BY_GROUP_TAG_ID = BASE_URL + "/GroupTag/getUsersByGroupTagId";//获取群成员
    public static final String GET_USERS_BY_USERNUMBER = BASE_URL + "/GroupTag/getUserByUserNumber";//根据群成员获取用户昵称和unid和头像
    public static final String GET_LIST_BY_GROUP_TAG_AUDIT = BASE_URL + "/GroupTagAudit/getListByGroupTagAudit";//获取申请入群用户信息
    public static final String GET_NUMBER_BY_GROUP_TAG_AUDIT = BASE_URL + "/GroupTagAudit/getNumberByGroupTagAudit";//获取未审核信息。
    public static final String UPDATE_GROUP_TAG_AUDIT_BY_ID = BASE_URL + "/GroupTagAudit/updateGroupTagAuditById";//群主审核
    public static final String GET_GROUP_TAG_ALL_BY_USERID = BASE_URL + "/GroupTag/getGroupTagAllByUserId";//获取群聊推广列表
    public static final String GET_GROUP_TAG_INFO_BY_ID = BASE_URL + "/GroupTag/getGroupTagInfoById";//根据群号查找群聊推广
    public static final String CREATE_SQUARE_BY_GROUP_TAG_ID = BASE_URL + "/GroupTag/createSquareByGroupTagId";//群聊推广的保存广场
    public static final String DISBAND_SQUARE_BY_ID = BASE_URL + "/tag/disbandSquareByUid";//非群聊推广解散
    public static final String SAVE_USER_RECORD_BY_ID = BASE_URL + "/userRecord/saveUserRecordByid";//添加个人记录
    /**
     * This constant and the next differ only by "Page" in the last path segment, so each one must
     * be passed to the request that expects its own kind of result.
     */
    public static final String GET_SQUARE_LIST_BY_UID = BASE_URL + "/record/getSquareListPageByUid";//查询个人和群聊推广的记录 分页
    public static final String GET_SQUARE_LIST_BY_UID_ALL = BASE_URL + "/record/getSquareListByUid";//查询个人和群聊推广的记录
    public static final String GETUI_PUSH = BASE_URL + "/GroupTag/geTuiPush";//个推
    public static final String SAVE_USER_GT_TOKEN = BASE_URL + "/GroupTag/saveUserGTToken";//更新用户个推信息
    public static final String CREATE_TAG_SQUARE = BASE_URL + "/tag/createTagSquare";//创建个人推广到广场
    public static final String GET_TAGS_BY_UID = BASE_URL + "/tag/getTagsByUid";//根据用户id获取tag列表，分页
    public static final String SAVE_TAG_BY_UID = BASE_URL + "/tag/saveTagByUid";//添加个人推广
    public static final String DELETE_TAG_BY_UID = BASE_URL + "/tag/deleteTagByUid";//删除个人推广
    public static final String SAVE_LOGINOUT_BY_USERID = BASE_URL + "/user/saveloginOutByUserId";//退出登录接口
    public static final String GET_HOMEPAGE_BY_USER_ID = BASE_URL + "/user/getHomePageByUserId";//获取个人主页信息
    public static final String SAVE_TAG_DYNAMIC_BY_ID = BASE_URL + "/tagDynamic/saveTagDynamicById";//保存动态
    public static final String GET_TAG_DYNAMIC_BY_ID = BASE_URL + "/tagDynamic/getTagDynamicById";//获取动态
    public static final String DELETE_TAG_DYNAMIC_BY_ID = BASE_URL + "/tagDynamic/deleteTagDynamicById";//删除动态
    public static final String GET_EQUALS_TAGS_BY_UID = BASE_URL + "/GroupTag/getEqualsTagsByUid";//相同标签推广。
    public static final String GET_SQUARE_RECORD_BY_USER_ID = BASE_URL + "/record/getSquareRecordByUserId";//用户主页查看发起的广场
    public static final String SAVE_BLACK_LIST_BY_USER_ID = BASE_URL + "/blackList/saveBlackListByUserId";//黑名单添加
    public static final String GET_BLACK_LIST_BY_USER_ID = BASE_URL + "/blackList/getBlackListByUserId";//获取黑名单列表
    public static final String DELETE_BLACK_LIST_BY_USER_ID = BASE_URL + "/blackList/deleteBlackListByUserId";//删除黑名单
    public static final String PRAISE_AND_COMPLAINT = BASE_URL + "/interact/register";//点赞和举报
    public static final String GET_VERSION = BASE_URL + "/app/getVersion";//获取更新版本号
    /**
     * This is the only constant built on PAGE_URL instead of BASE_URL, so it points at a web page
     * and not at an "/app" call.
     */
    public static final String USER_DEAL_WEBPAGE = PAGE_URL + "protocol.html";//隐私协议

}
