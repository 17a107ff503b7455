package com.soldetra.jiaojiao.bean.version;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * Reply of /app/getVersion: {"code":"0","data":{"version":"1.7.9"}}, the latest app version.
 */
public class CurrentVersion extends Bean {

    private String code;
    private CurrentVersionData data;

    public String getCode() {
        return code;
    }

    public CurrentVersionData getData() {
        return data;
    }
}
