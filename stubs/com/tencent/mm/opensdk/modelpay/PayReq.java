/* Stand-in for the WeChat SDK's pay request: the fields of an order to pay. */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * This stub lacks the SDK PayReq's extData and signType fields and its checkArgs check of the
 * fields.
 */
public class PayReq extends BaseReq {

  /** App id. */
  public String appId;
  /** Partner id. */
  public String partnerId;
  /** Prepay id. */
  public String prepayId;
  /** Nonce string. */
  public String nonceStr;
  /** Time stamp. */
  public String timeStamp;
  /** Package value. */
  public String packageValue;
  /** Sign. */
  public String sign;

  @Override
  public int getType() {
    return 5;
  }

  @Override
  public String toString() {
    return "PayReq{appId=" + appId + ", partnerId=" + partnerId + ", prepayId=" + prepayId + ", nonceStr=" + nonceStr
        + ", timeStamp=" + timeStamp + ", package=" + packageValue + ", sign=" + sign + "}";
  }
}
