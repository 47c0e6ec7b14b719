/*
 * Collects the values of one checkout: user identity, access token, email, total, transaction,
 * payment, order and bank reference numbers, a QR code and the list of ordered items. Every field
 * is public, so code can set it directly or through the setters, and each getter returns the field
 * as it is, possibly null.
 */
package my.altetia.altetia.model;

import java.util.List;

public class CheckOutApiModel {
    public String uuid;
    public String userName;
    public String access_token;
    public String email;
    public String sumPrice;
    public String txnID;
    public String paymentId;
    public String OrderNumber;
    public List<ItemDetailModel> items;
    public String qrCode;
    public String bankRefNo;

    /**
     * The getter and setter use camel case, while the field keeps the name access_token.
     */
    public String getAccessToken() {
        return access_token;
    }

    public String getBankRefNo() {
        return bankRefNo;
    }

    public String getEmail() {
        return email;
    }

    /**
     * No default list is made, so this returns null until items are set.
     */
    public List<ItemDetailModel> getItems() {
        return items;
    }

    public String getOrderNumber() {
        return OrderNumber;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getSumPrice() {
        return sumPrice;
    }

    public String getTxnID() {
        return txnID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public void setBankRefNo(String bankRefNo) {
        this.bankRefNo = bankRefNo;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setItems(List<ItemDetailModel> items) {
        this.items = items;
    }

    /**
     * The parameter is lower case and the field upper case, so the assignment needs no this
     * prefix.
     */
    public void setOrderNumber(String orderNumber) {
        OrderNumber = orderNumber;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public void setSumPrice(String sumPrice) {
        this.sumPrice = sumPrice;
    }

    public void setTxnID(String txnID) {
        this.txnID = txnID;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
