package com.soldetra.jiaojiao.bean.group;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

/**
 * The circle creator inside a GroupData entry. headPic is JSON text holding "pic_path".
 */
public class GroupDataAdminInfo extends Bean implements Serializable {

    private String id;
    private String headPic;

    public String getId() {
        return id;
    }

    public String getHeadPic() {
        return headPic;
    }
}
