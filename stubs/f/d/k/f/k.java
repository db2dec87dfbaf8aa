/* Stand-in for Fresco's ImagePipelineFactory: one process-wide factory holding one image pipeline. */
package f.d.k.f;

public class k {

    private static k instance;

    private final h_2 pipeline = new h_2();

    /** The factory, made on first use. */
    public static synchronized k k() {
        if (instance == null) {
            instance = new k();
        }
        return instance;
    }

    /** The image pipeline. */
    public h_2 i() {
        return pipeline;
    }
}
