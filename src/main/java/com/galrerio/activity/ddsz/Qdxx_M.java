package com.galrerio.activity.ddsz;

/**
 * Sign-in point / sign-in request sent as JSON through QdxxtjConnection.
 */
public class Qdxx_M {
    private String userId;// 用户id
    private String jd;// 经度
    private String wd;// 纬度
    private String qddd;// 签到地点
    private String qdsj;// 签到时间
    private String qdrq;// 签到日期
    private String state;// 签到状态
    private Double dwbj;// 定位半径(米)

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getJd() {
        return jd;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public String getWd() {
        return wd;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    public String getQddd() {
        return qddd;
    }

    public void setQddd(String qddd) {
        this.qddd = qddd;
    }

    public String getQdsj() {
        return qdsj;
    }

    public void setQdsj(String qdsj) {
        this.qdsj = qdsj;
    }

    public String getQdrq() {
        return qdrq;
    }

    public void setQdrq(String qdrq) {
        this.qdrq = qdrq;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public Double getDwbj() {
        return dwbj;
    }

    public void setDwbj(Double dwbj) {
        this.dwbj = dwbj;
    }
}
