/*
 * Defines plain int codes: 100 to 156 label request kinds and request outcomes, 200 is a
 * navigation target, and 299 and 404 are error codes. Every value is distinct, so a switch over
 * them has no duplicate cases. A new code needs an unused value, and the next free one after the
 * 100–156 run is 157. Because they are static final int literals, they are compile-time constants
 * that javac copies into every class that uses them, so a changed value takes effect only after
 * those classes are recompiled.
 */
package com.soldetra.jiaojiao.net;

/**
 * 常量
 */

public class ConstantUtils {

    /**
     * Many names here repeat a field of APIUrl, such as SEND_SMS or UPLOAD_FILE, but the match is
     * by name only. Nothing in this class links a code to its address, and some codes are named
     * differently from their address, for example LOGIN against USER_LOGIN.
     */
    public static final int LOGIN = 100;//登录
    public static final int SEND_SMS = 101;//发送短信
    public static final int REQUEST_USERINFO_BY_ID = 102;//根据用户id获取用户信息
    public static final int REQUEST_USERINFO_BY_PHONE = 103;//根据用户手机号获取用户信息
    public static final int CANCEL_BY_USER = 104;//注销账号
    public static final int UPDATE_USER_INFO = 105;//更新用户头像、昵称等信息
    public static final int GET_ALL_TAG_LIST = 106;//获取个人或者小组推广列表
    public static final int SEARCH_TAG = 107;//搜索推广
    public static final int GET_SURPLUS_BY_USERID = 108; //获取用户当前余额
    public static final int CREATE_TAG_SQUARE = 109;//创建个人推广到广场
    public static final int GET_INTEREST_TAG = 110;//获取兴趣标签
    public static final int UPLOAD_FILE = 111;   //上传文件
    public static final int USER_REGISTER = 112; //用户注册
    public static final int GET_GROUP_TAGLIST_BYUID = 113;//获取用户群组列表
    public static final int SAVE_GROUP_TAG_BY_UID = 114;//创建群组
    public static final int SEARCH_GROUP_BYID = 115;//根据群组id获取群信息
    public static final int UPDATE_GROUP_TAG_BY_ID = 116;//根据群组id修改群信息
    public static final int SAVE_GROUP_TAG_AUDIT_BY_ID = 117;//用户申请加入群聊
    public static final int DISBAND_GROUP_TAG_BY_ID = 118;//解散组
    public static final int SEARCH_USER_BY_GROUP_ID = 119;//获取本群成员
    public static final int DELETE_GROUP_TAG_BY_ID = 120;//退出群组
    public static final int GET_USERS_BY_GROUP_TAG_ID = 121;//获取群成员
    public static final int GET_USERS_BY_USERNUMBER = 122;//根据群成员获取用户昵称和unid和头像
    public static final int GET_LIST_BY_GROUP_TAG_AUDIT = 123;//获取申请入群用户信息
    public static final int GET_NUMBER_BY_GROUP_TAG_AUDIT = 124;//获取未审核信息。
    public static final int UPDATE_GROUP_TAG_AUDIT_BY_ID = 125;//群主审核
    public static final int GET_HOMEPAGE_BY_USER_ID = 126;//获取个人主页信息
    public static final int GET_TAGS_BY_UID = 127;//根据用户id获取推广分页信息
    public static final int SAVE_TAG_BY_UID = 128;//添加个人推广
    public static final int SAVE_LOGINOUT_BY_USERID = 129;//退出登录接口
    public static final int GET_TAG_DYNAMIC_BY_ID = 130;//获取动态
    public static final int SAVE_TAG_DYNAMIC_BY_ID = 131;//保存动态
    public static final int DELETE_TAG_DYNAMIC_BY_ID = 132;//删除动态
    public static final int DELETE_TAG_BY_UID = 133;//删除个人推广
    public static final int REQUEST_RECORD_CHATLIST = 134;//请求聊天记录列表
    public static final int SAVE_USER_GT_TOKEN = 135;//更新用户个推信息
    public static final int GETUI_PUSH = 136;//个推
    public static final int GET_SQUARE_LIST_BY_UID = 137;//查询个人和群聊推广的记录 分页
    public static final int SAVE_USER_RECORD_BY_ID = 138;//添加个人记录
    public static final int DISBAND_SQUARE_BY_ID = 139;//广场解散
    public static final int GET_GROUP_TAG_ALL_BY_USERID = 140;//获取群聊推广列表
    public static final int GET_GROUP_TAG_INFO_BY_ID = 141;//根据群号查找群聊推广
    public static final int CREATE_SQUARE_BY_GROUP_TAG_ID = 142;//群聊推广的保存广场
    /**
     * Unlike the codes around them, these two do not name an endpoint; they stand for a request
     * that timed out or threw. Their values still sit inside the same 100–156 range as the request
     * codes.
     */
    public static final int REQUEST_TIME_OUT = 143;//网络请求超时
    public static final int REQUEST_EXCEPTION = 144;//请求发生异常
    public static final int GET_SQUARE_LIST_BY_UID_ALL = 145;//查询个人和群聊推广的记录
    public static final int GET_VERSION = 146;//是否升级
    public static final int PRAISE_AND_COMPLAINT = 147;//点赞和吐槽。
    public static final int GET_SQUARE_RECORD_BY_USER_ID = 148;//查看用户发起的广场记录
    public static final int GET_SQUARE_RECORD_BY_USER_ID_FOR_GROUP = 149;//查看用户发起的广场记录
    public static final int GET_EQUALS_TAGS_BY_UID = 150;//相同标签推广。
    public static final int USER_LOGIN_OUT = 151;//用户注销登录
    public static final int DELETE_BLACK_LIST_BY_USER_ID = 152;//删除黑名单
    public static final int GET_BLACK_LIST_BY_USER_ID = 153;//获取黑名单列表
    public static final int SAVE_BLACK_LIST_BY_USER_ID = 154;//黑名单
    public static final int UPLOAD_VOICE_SUCCESS = 155;//上传语音
    public static final int UPLOAD_PIC_PRESENT = 156;//上传图片。


    /**
     * The value 200 lies outside the request-code range, which keeps this navigation code apart
     * from the 100–156 block.
     */
    public static final int TO_REGISTER = 200;//去注册的页面


    /*************************** 错误码 *****************************************/
    public static final int ERROR_MSG = 299;//错误信息，统一status
    /**
     * This value is the same number as the HTTP "Not Found" status.
     */
    public static final int ERROR_404 = 404;//错误信息，统一status


}
