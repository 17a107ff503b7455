/*
 * Wraps a circle-details reply and keeps only its data object; every field inside is a String, so
 * any counts or numbers must be parsed by whoever reads them.
 */
package com.soldetra.jiaojiao.bean.group.detail;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * A circle's details: {data:{userId (creator), nickName (creator), groupTagName, groupNum,
 * count, groupNotfiy, headPics:[JSON text holding "pic_path"]}}.
 */
public class CircleDetail extends Bean {

    /**
     * The only part of the reply that is read; code and msg are not kept.
     */
    private CircleDetailData data;

    public CircleDetailData getData() {
        return data;
    }

    public static class CircleDetailData extends Bean {

        private String userId;
        private String nickName;
        private String groupTagName;
        private String groupNum;
        private String count;
        private String groupNotfiy;
        /**
         * Each entry is JSON text rather than a URL, so a picture's address must be read from its
         * pic_path field.
         */
        private List<String> headPics;

        public String getUserId() {
            return userId;
        }

        public String getNickName() {
            return nickName;
        }

        public String getGroupTagName() {
            return groupTagName;
        }

        public String getGroupNum() {
            return groupNum;
        }

        public String getCount() {
            return count;
        }

        public String getGroupNotfiy() {
            return groupNotfiy;
        }

        public List<String> getHeadPics() {
            return headPics;
        }
    }
}
