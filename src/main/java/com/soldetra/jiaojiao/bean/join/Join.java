package com.soldetra.jiaojiao.bean.join;

import com.soldetra.jiaojiao.bean.Bean;

import java.util.List;

/**
 * The circles the user has joined: {data:[JoinData]}.
 */
public class Join extends Bean {

    private List<JoinData> data;

    public List<JoinData> getData() {
        return data;
    }
}
