package com.soldetra.jiaojiao.bean.tags;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * One post under a tag. picPath is JSON array text of {pic_path, pic_width, pic_height}.
 */
public class TagsZoneData extends Bean {

    private String id;
    private String content;
    private String createTime;
    private String picPath;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPicPath() {
        return picPath;
    }
}
