/* Stand-in for the WeChat SDK's base response: WeChat's answer to a request, with its error
 * code errCode (0 ok, -2 cancelled by the user). */
package com.tencent.mm.opensdk.modelbase;

/**
 * Concrete here, with its type fixed when it is built; the SDK's BaseResp is abstract, and each
 * response class gives its own getType.
 */
public class BaseResp {

  public int errCode;
  private final int type;

  public BaseResp(int type, int errCode) {
    this.type = type;
    this.errCode = errCode;
  }

  /** The type of the request this answers (5: pay). */
  public int getType() {
    return type;
  }
}
