package com.soldetra.jiaojiao.bean.credit;

import com.soldetra.jiaojiao.bean.Bean;

import java.io.Serializable;

/**
 * Numeric texts: the credit score, today's quota of people (total) and what is left of it (surplus).
 */
public class CreditData extends Bean implements Serializable {

    private String credit;
    private String total;
    private String surplus;

    public String getCredit() {
        return credit;
    }

    public String getTotal() {
        return total;
    }

    public String getSurplus() {
        return surplus;
    }
}
