/* Stand-in for the game-platform SDK's order. */
package com.quickgame.android.sdk.bean;

/**
 * Plain order holder: amount, orderSubject and callbackURL have no getter, so only toString shows
 * them, and pay reads getSkuType to decide on a subscription.
 */
public class QGOrderInfo {
    private String goodsId;
    private String productOrderId;
    private double amount;
    private String orderSubject;
    private String callbackURL;
    private String extrasParams;
    private String skuType;

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public void setProductOrderId(String productOrderId) {
        this.productOrderId = productOrderId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setOrderSubject(String orderSubject) {
        this.orderSubject = orderSubject;
    }

    public void setCallbackURL(String callbackURL) {
        this.callbackURL = callbackURL;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public void setSkuType(String skuType) {
        this.skuType = skuType;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getProductOrderId() {
        return productOrderId;
    }

    public String getExtrasParams() {
        return extrasParams;
    }

    public String getSkuType() {
        return skuType;
    }

    @Override
    public String toString() {
        return "order{goodsId=" + goodsId + ", productOrderId=" + productOrderId + ", amount=" + amount
                + ", orderSubject=" + orderSubject + ", callbackURL=" + callbackURL
                + ", extrasParams=" + extrasParams + ", skuType=" + skuType + "}";
    }
}
