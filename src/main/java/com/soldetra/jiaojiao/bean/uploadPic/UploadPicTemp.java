package com.soldetra.jiaojiao.bean.uploadPic;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * The result of an upload: a message and the uploaded file's public address.
 */
public class UploadPicTemp extends Bean {

    private String msg;
    private String data;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
