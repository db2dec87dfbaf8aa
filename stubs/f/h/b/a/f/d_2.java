/* Stand-in for the WeChat SDK's event handler (d_2): receives WeChat's requests and responses. */
package f.h.b.a.f;

import f.h.b.a.b.a_2;
import f.h.b.a.b.b_2;

public interface d_2 {

  void a(a_2 req);

  void b(b_2 resp);
}
