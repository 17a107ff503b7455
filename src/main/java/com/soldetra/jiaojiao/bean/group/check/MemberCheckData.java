package com.soldetra.jiaojiao.bean.group.check;

import com.soldetra.jiaojiao.bean.Bean;

/**
 * One join application. headPic is JSON text holding "pic_path"; pic is the plain URL of the
 * attached picture; sex "0" is male; auditStatus is "0" passed, "1" rejected, "2" pending,
 * "3" expired.
 */
public class MemberCheckData extends Bean {

    private String id;
    private String userId;
    private String headPic;
    private String pic;
    private String sex;
    private String nickName;
    private String createTime;
    private String applyExplain;
    private String auditStatus;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getHeadPic() {
        return headPic;
    }

    public String getPic() {
        return pic;
    }

    public String getSex() {
        return sex;
    }

    public String getNickName() {
        return nickName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getApplyExplain() {
        return applyExplain;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }
}
