/*
 * Plain holder for one WeChat payment order, filled by Bridge_PayModule from JS data.
 */
package com.privazo.film.model;

public class Bridge_WeiXinPayOrder {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String cpPackage;
}
