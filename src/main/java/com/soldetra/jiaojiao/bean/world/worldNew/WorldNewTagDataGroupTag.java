package com.soldetra.jiaojiao.bean.world.worldNew;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

/**
 * A circle in the world tag cloud. headPic is a JSON text holding "pic_path".
 */
public class WorldNewTagDataGroupTag extends Bean implements Serializable {

    private String id;
    private String groupTagName;
    private String headPic;

    public String getId() {
        return id;
    }

    public String getGroupTagName() {
        return groupTagName;
    }

    public String getHeadPic() {
        return headPic;
    }
}
