/* Stand-in for Fresco's ImagePipelineConfig: only its type is named (com.facebook.react.shell.MainPackageConfig.getFrescoConfig() declares it and never returns). */
package com.facebook.imagepipeline.core;

public class ImagePipelineConfig {
}
