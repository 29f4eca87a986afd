/*
 * Lists the payment channels, each with a fixed lowercase string returned by getValue.
 */
package app.billing;

public enum PaymentChannel {

    Alipay("alipay"),
    PlaySubs("play_subs"),
    PlayInapp("play_inapp"),
    WeChatPay("wechat_pay");

    private String value;
    PaymentChannel(String value){
        this.value = value;
    }

    public String getValue(){
        return value;
    }

}
