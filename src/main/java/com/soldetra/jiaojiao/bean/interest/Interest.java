/*
 * Mirrors the reply listing interest tags as fields named after its JSON keys, and callers read
 * the tag names through getData.
 */
package com.soldetra.jiaojiao.bean.interest;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * Reply of /user/getInteresTagByType: {"code":"0","data":[{"name":"..."}]}.
 */
public class Interest extends Bean {

    private String code;
    private List<InterestData> data;

    public List<InterestData> getData() {
        return data;
    }

    /**
     * One interest tag, whose only field is its name.
     */
    public static class InterestData extends Bean {
        private String name;

        public String getName() {
            return name;
        }
    }
}
