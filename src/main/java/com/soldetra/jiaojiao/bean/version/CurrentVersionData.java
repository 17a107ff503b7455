/*
 * Holds the latest version string, such as "1.7.9", kept as text rather than a number.
 */
package com.soldetra.jiaojiao.bean.version;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * The data of CurrentVersion.
 */
public class CurrentVersionData extends Bean {

    private String version;

    public String getVersion() {
        return version;
    }
}
