/* Stand-in for the WeChat SDK's pay request (b_2): the fields of an order to pay. */
package f.h.b.a.e;

import f.h.b.a.b.a_2;

public class b_2 extends a_2 {

  /** App id. */
  public String c;
  /** Partner id. */
  public String d;
  /** Prepay id. */
  public String e;
  /** Nonce string. */
  public String f_4;
  /** Time stamp. */
  public String g;
  /** Package value. */
  public String h;
  /** Sign. */
  public String i;

  @Override
  public int b() {
    return 5;
  }

  @Override
  public String toString() {
    return "PayReq{appId=" + c + ", partnerId=" + d + ", prepayId=" + e + ", nonceStr=" + f_4
        + ", timeStamp=" + g + ", package=" + h + ", sign=" + i + "}";
  }
}
