/*
 * Wraps the world tag cloud reply: callers check code, then read the cloud through getData.
 */
package com.soldetra.jiaojiao.bean.world.worldNew;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

/**
 * Reply of /tag/getAllListByTags: {code, data:{userNum, groupTag:[...], tag:[String]}}.
 */
public class WorldNewTag extends Bean implements Serializable {

    private String code;
    private String msg;
    /**
     * Carries the online user count, the user's circles and the plain tags.
     */
    private WorldNewTagData data;

    public String getCode() {
        return code;
    }

    public WorldNewTagData getData() {
        return data;
    }
}
