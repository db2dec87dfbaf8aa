/* Stand-in for Fresco's ImagePipelineFactory: one process-wide factory holding one image pipeline. */
package com.facebook.imagepipeline.core;

public class ImagePipelineFactory {

    private static ImagePipelineFactory instance;

    private final ImagePipeline pipeline = new ImagePipeline();

    /** The factory, made on first use. */
    public static synchronized ImagePipelineFactory getInstance() {
        // Made on first use here; Fresco's getInstance throws until the factory has been
        // initialized.
        if (instance == null) {
            instance = new ImagePipelineFactory();
        }
        return instance;
    }

    /** The image pipeline. */
    public ImagePipeline getImagePipeline() {
        return pipeline;
    }
}
