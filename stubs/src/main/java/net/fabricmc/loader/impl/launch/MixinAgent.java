// Stand-in for Fabric Loader's launcher: a Java agent that applies the mixin configs named by every fabric.mod.json
// on the class path to Minecraft's classes as they load.
package net.fabricmc.loader.impl.launch;

import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    static Instrumentation instrumentation;

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinAgent.instrumentation = instrumentation;
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (URL url : Collections.list(ClassLoader.getSystemResources("fabric.mod.json"))) {
            try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                var mixins = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("mixins");
                if (mixins != null) for (JsonElement config : mixins) Mixins.addConfiguration(config.getAsString());
            }
        }
        StandInMixinService.phase.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = StandInMixinService.factory.createTransformer();
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Only net/minecraft/ classes are transformed, and only on first load; Fabric
                // Loader also applies mixins to other mods' classes.
                if (name == null || redefined != null || !name.startsWith("net/minecraft/")) return null;
                try {
                    String className = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(className, className, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable failure) {
                    // A failure here only prints and the class loads without mixins, while Fabric
                    // Loader's transformer lets the error reach the class load.
                    System.err.println("Mixin failed on " + name + ": " + failure);
                    failure.printStackTrace();
                    return null;
                }
            }
        });
    }

    private MixinAgent() {}
}
