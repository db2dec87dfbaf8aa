/*
 * Exposes getFrescoConfig, which throws on every call instead of building an image pipeline
 * config.
 */
package com.facebook.react.shell;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class MainPackageConfig {
    /**
     * Never returns normally, so no code after a call to it runs.
     */
    public ImagePipelineConfig getFrescoConfig() {
        // always throws a NullPointerException
        throw null;
    }
}
