package com.soldetra.jiaojiao.bean.search;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

/**
 * A user found by a tag search. headPic is a JSON text holding "pic_path", or a plain picture URL.
 */
public class SearchTagDataData extends Bean implements Serializable {

    private String id;
    private String headPic;

    public String getId() {
        return id;
    }

    public String getHeadPic() {
        return headPic;
    }
}
