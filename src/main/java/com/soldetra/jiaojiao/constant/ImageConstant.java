package com.soldetra.jiaojiao.constant;

/**
 * Names used when uploading pictures: OSS folders (key prefixes, joined to the file name with
 * "/") and the "type" field of the multipart /user/uploadFile request.
 */
public class ImageConstant {

    /** OSS folder of head pictures (registration, profile). */
    public static String headPic = "headPic";
    /** OSS folder of pictures and voice sent in chats. */
    public static String chatPic = "chatPic";
    /** OSS folder of pictures attached to circle applications. */
    public static String groupTagPic = "groupTagPic";
    /** OSS folder of pictures in tag-zone posts. */
    public static String tagDynamicPic = "tagDynamicPic";

    /** "type" of /user/uploadFile for a head picture. */
    public static String uploadTypeAvatar = "avatar";
    /** "type" of /user/uploadFile for a chat picture. */
    public static String uploadTypeChat = "chat";
    /** "type" of /user/uploadFile for a circle application picture. */
    public static String uploadTypeCircle = "circle";
    /** "type" of /user/uploadFile for a tag-zone picture. */
    public static String uploadTypeTag = "tag";
}
