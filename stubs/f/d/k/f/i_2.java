/* Stand-in for Fresco's ImagePipelineConfig: only its type is named (com.facebook.react.b0.a_2.a() declares it and never returns). */
package f.d.k.f;

public class i_2 {
}
