/* Stand-in for the WeChat SDK's base response (b_2): WeChat's answer to a request, with its error
 * code a (0 ok, -2 cancelled by the user). */
package f.h.b.a.b;

public class b_2 {

  public int a;
  private final int type;

  public b_2(int type, int errCode) {
    this.type = type;
    this.a = errCode;
  }

  /** The type of the request this answers (5: pay). */
  public int b() {
    return type;
  }
}
