package com.soldetra.jiaojiao.bean.tagSquare;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of creating a square (a broadcast chat or a one-to-one chat): {code, msg, data:{id}};
 * id is the new square's id.
 */
public class CreateTagSquare extends Bean {

    private String code;
    private String msg;
    private CreateTagSquareData data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public CreateTagSquareData getData() {
        return data;
    }

    public static class CreateTagSquareData extends Bean {

        private String id;

        public String getId() {
            return id;
        }
    }
}
