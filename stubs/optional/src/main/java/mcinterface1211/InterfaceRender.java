// Stand-in for Immersive Vehicles' 1.21 interface mcinterface1211.InterfaceRender (plain: the render target of the model being drawn, and what was drawn).
package mcinterface1211;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.SubmitNodeCollector;

public final class InterfaceRender {
    public static PoseStack matrixStack;
    public static SubmitNodeCollector renderBuffer;
    private static boolean renderingGUI;
    public static final List<String> rendered = new ArrayList<>();
}
