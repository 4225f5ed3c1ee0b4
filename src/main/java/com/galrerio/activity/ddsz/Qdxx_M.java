/*
 * Carries one sign-in record: user id, longitude and latitude as strings, place, time, date, state
 * and a location radius in metres. Each field is written through its own setter; the class
 * declares no getters and no other logic.
 */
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
    /**
     * Boxed, so an unset radius stays null rather than 0.
     */
    private Double dwbj;// 定位半径(米)

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    public void setQddd(String qddd) {
        this.qddd = qddd;
    }

    public void setQdsj(String qdsj) {
        this.qdsj = qdsj;
    }

    public void setQdrq(String qdrq) {
        this.qdrq = qdrq;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setDwbj(Double dwbj) {
        this.dwbj = dwbj;
    }
}
