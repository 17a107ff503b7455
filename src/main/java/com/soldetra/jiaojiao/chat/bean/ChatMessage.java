package com.soldetra.jiaojiao.chat.bean;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * One chat message. It is the row of the Room table user_chat (the committed SqlDao_Impl and
 * SqlDataBase_Impl read and write these columns in this order), an entry of a /record/chatlist
 * page, and, through Gson, the JSON sent over the chat WebSocket (the keys are the field names).
 */
@Entity(tableName = "user_chat")
public class ChatMessage extends Bean {

    /**
     * Local row key; 0 until the database assigns one.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "user_chat_id")
    private int user_chat_id;

    @ColumnInfo(name = "id")
    private String id;

    @ColumnInfo(name = "userId")
    private String userId;

    @ColumnInfo(name = "squareId")
    private String squareId;

    /**
     * "SENDMSG" for a chat message, "HEARTBEAT" for the keep-alive.
     */
    @ColumnInfo(name = "cmd")
    private String cmd;

    /**
     * 1 text, 2 picture, 3 member left, 4 group dissolved, 5/6/7 notices (6 blocked, 7 unblocked),
     * 8 voice.
     */
    @ColumnInfo(name = "msgType")
    private String msgType;

    /**
     * The text, or JSON text: {pic_path,pic_width,pic_height} or
     * {voice_path,voice_duration,voice_length}.
     */
    @ColumnInfo(name = "content")
    private String content;

    @ColumnInfo(name = "sex")
    private String sex;

    /**
     * JSON text {pic_path,pic_width,pic_height}.
     */
    @ColumnInfo(name = "headPic")
    private String headPic;

    @ColumnInfo(name = "nickName")
    private String nickName;

    @ColumnInfo(name = "chatType")
    private String chatType;

    @ColumnInfo(name = "createMessageTime")
    private String createMessageTime;

    @ColumnInfo(name = "isShowTime")
    private boolean isShowTime;

    @ColumnInfo(name = "createTime")
    private String createTime;

    /**
     * JSON array text [{userId,nickName}] of the users mentioned with @.
     */
    @ColumnInfo(name = "communityUsers")
    private String communityUsers;

    @ColumnInfo(name = "title")
    private String title;

    /**
     * "1" for a GIF picture, else "0".
     */
    @ColumnInfo(name = "isGIF")
    private String isGIF;

    /**
     * True while a received voice message is still unplayed.
     */
    @ColumnInfo(name = "isShowVideoPoint")
    private boolean isShowVideoPoint;

    /**
     * True from the local send until the server echoes the message back.
     */
    @ColumnInfo(name = "showLoading")
    private boolean showLoading;

    @ColumnInfo(name = "isVideoAnim")
    private boolean isVideoAnim;

    @ColumnInfo(name = "picPresent")
    private int picPresent;

    @ColumnInfo(name = "isShowPicPresent")
    private boolean isShowPicPresent;

    public int getUser_chat_id() {
        return user_chat_id;
    }

    public void setUser_chat_id(int user_chat_id) {
        this.user_chat_id = user_chat_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSquareId() {
        return squareId;
    }

    public void setSquareId(String squareId) {
        this.squareId = squareId;
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getCreateMessageTime() {
        return createMessageTime;
    }

    public void setCreateMessageTime(String createMessageTime) {
        this.createMessageTime = createMessageTime;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCommunityUsers() {
        return communityUsers;
    }

    public void setCommunityUsers(String communityUsers) {
        this.communityUsers = communityUsers;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIsGIF() {
        return isGIF;
    }

    public void setIsGIF(String isGIF) {
        this.isGIF = isGIF;
    }

    public boolean isShowVideoPoint() {
        return isShowVideoPoint;
    }

    public void setShowVideoPoint(boolean showVideoPoint) {
        isShowVideoPoint = showVideoPoint;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    public boolean isVideoAnim() {
        return isVideoAnim;
    }

    public void setVideoAnim(boolean videoAnim) {
        isVideoAnim = videoAnim;
    }

    public int getPicPresent() {
        return picPresent;
    }

    public void setPicPresent(int picPresent) {
        this.picPresent = picPresent;
    }

    public boolean isShowPicPresent() {
        return isShowPicPresent;
    }

    public void setShowPicPresent(boolean showPicPresent) {
        isShowPicPresent = showPicPresent;
    }
}
