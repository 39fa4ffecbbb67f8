/*
 * Serializable request body for a push, holding the push type, the sender and target identifiers
 * and the isvid value, all set by the constructor and changeable through setters.
 */
package com.privirix.entity;

import java.io.Serializable;

/**
 * 用户推送请求实体
 */
public class PushRequestParams implements Serializable {

    /**
     * Fixed version id, so serialized instances stay readable after compatible edits to this
     * class.
     */
    private static final long serialVersionUID = -5040442841047323207L;

    private String pushtype;

    private String itel;

    private String targetitel;

    /**
     * Boxed Integer, so unlike a primitive int it can hold null.
     */
    private Integer isvid;

    public String getPushtype() {
        return pushtype;
    }

    public void setPushtype(String pushtype) {
        this.pushtype = pushtype;
    }

    public String getItel() {
        return itel;
    }

    public void setItel(String itel) {
        this.itel = itel;
    }

    public String getTargetitel() {
        return targetitel;
    }

    public void setTargetitel(String targetitel) {
        this.targetitel = targetitel;
    }

    public Integer getIsvid() {
        return isvid;
    }

    public void setIsvid(Integer isvid) {
        this.isvid = isvid;
    }

    public PushRequestParams(String pushtype, String itel, String targetitel, Integer isvid) {
        this.pushtype = pushtype;
        this.itel = itel;
        this.targetitel = targetitel;
        this.isvid = isvid;
    }

}
