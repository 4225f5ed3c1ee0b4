/*
 * Request body for the position request: startConnone fills userId, qdrq, qdsj, jd and wd, and
 * Gson turns the object into JSON using these field names as keys. The other fields stay unset
 * there.
 */
package com.galrerio.activity.dwqd;

import java.io.Serializable;

public class Tjxx implements Serializable{

    private String qdrq;// 日期
    private String jd;// 经度
    private String wd;// 纬度
    private String qdsj;// 签到时间
    private String userId;// 用户id
    private String rybh;// 人员编号
    private String sxxx;// 属性

    /**
     * As a primitive int it is never null, so Gson writes 0 when it was not set, while String
     * fields that are still null are left out by Gson's default settings.
     */
    private int index;// 所处的索引

    private String qdzt;//签到状态

    public String getQdrq() {
        return qdrq;
    }

    public void setQdrq(String qdrq) {
        this.qdrq = qdrq;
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
    public String getQdsj() {
        return qdsj;
    }

    public void setQdsj(String qdsj) {
        this.qdsj = qdsj;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Public, unlike the other fields; Gson serializes it the same way.
     */
    public String rylx = null;// 人员类型

    public String getRylx() {
        return rylx;
    }

    public void setRylx(String rylx) {
        this.rylx = rylx;
    }

    public String getRybh() {
        return rybh;
    }

    public void setRybh(String rybh) {
        this.rybh = rybh;
    }

    public String getSxxx() {
        return sxxx;
    }

    public void setSxxx(String sxxx) {
        this.sxxx = sxxx;
    }

    public String getQdzt() {
        return qdzt;
    }

    public void setQdzt(String qdzt) {
        this.qdzt = qdzt;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
