// Stand-in for Mojang's com.mojang.blaze3d.pipeline.RenderPipeline (plain, for building and running the mod here).
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
