/*
 * Holds one joined circle of the Join reply: its id, number, name and picture, all kept as the
 * server's text.
 */
package com.soldetra.jiaojiao.bean.join;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * One joined circle. headPic is JSON text holding "pic_path".
 */
public class JoinData extends Bean {

    private String id;
    private String groupNum;
    private String groupTagName;
    /**
     * JSON text, not a URL, so the picture address has to be read from its "pic_path" key before
     * loading.
     */
    private String headPic;

    public String getId() {
        return id;
    }

    public String getGroupNum() {
        return groupNum;
    }

    public String getGroupTagName() {
        return groupTagName;
    }

    public String getHeadPic() {
        return headPic;
    }
}
