/* Stand-in for the WeChat SDK's base request (a_2): a request the app sends to WeChat. */
package f.h.b.a.b;

public abstract class a_2 {

  /** The request's type (5: pay). */
  public abstract int b();
}
