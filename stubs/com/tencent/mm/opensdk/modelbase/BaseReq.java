/* Stand-in for the WeChat SDK's base request: a request the app sends to WeChat. */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

  /** The request's type (5: pay). */
  public abstract int getType();
}
