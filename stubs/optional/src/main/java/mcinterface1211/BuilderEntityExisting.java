// Stand-in for Immersive Vehicles' 1.21 interface mcinterface1211.BuilderEntityExisting: the game entity that carries an Immersive Vehicles
// vehicle, built from its saved data on the first tick (plain, for running the mod here).
package mcinterface1211;

import java.util.function.Supplier;
import minecrafttransportsimulator.entities.components.AEntityE_Interactable;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.items.instances.ItemVehicle;
import minecrafttransportsimulator.packloading.PackParser;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class BuilderEntityExisting extends Entity {
    static final Identifier ID = Identifier.fromNamespaceAndPath("mts", "builder_existing");
    private static final EntityType<BuilderEntityExisting> TYPE = EntityType.Builder.<BuilderEntityExisting>of(BuilderEntityExisting::new, MobCategory.MISC)
        .sized(0.05F, 0.05F).build(ResourceKey.create(Registries.ENTITY_TYPE, ID));
    public static Supplier<EntityType<BuilderEntityExisting>> E_TYPE2 = () -> TYPE;
    private AEntityE_Interactable entity;
    public CompoundTag lastLoadedNBT;

    public BuilderEntityExisting(EntityType<? extends BuilderEntityExisting> type, Level level) { super(type, level); }

    @Override public void tick() {
        super.tick();
        if (entity == null && lastLoadedNBT != null) {
            Object item = PackParser.getItem(lastLoadedNBT.getStringOr("packID", ""), lastLoadedNBT.getStringOr("systemName", ""), lastLoadedNBT.getStringOr("subName", ""));
            if (item == null) { discard(); return; }
            EntityVehicleF_Physics vehicle = new EntityVehicleF_Physics(WrapperWorld.getWrapperFor(level()), null, (ItemVehicle) item, new WrapperNBT(lastLoadedNBT));
            vehicle.addPartsPostAddition(null, new WrapperNBT(lastLoadedNBT));
            entity = vehicle;
        }
        if (entity != null) {
            entity.ticksExisted++;
            entity.position.x = getX(); entity.position.y = getY(); entity.position.z = getZ();
        }
    }

    @Override public void remove(RemovalReason reason) {
        if (entity != null) entity.remove();
        super.remove(reason);
    }

    @Override protected void addAdditionalSaveData(ValueOutput output) {
        CompoundTag data = lastLoadedNBT == null ? new CompoundTag() : lastLoadedNBT.copy();
        if (entity != null) entity.save(new WrapperNBT(data));
        data.putString("entityid", "EntityVehicleF_Physics");
        CompoundTag out = output.asCompoundTag();
        for (String key : data.keySet()) if (!out.contains(key)) out.put(key, data.get(key));
    }

    @Override protected void readAdditionalSaveData(ValueInput input) { lastLoadedNBT = input.asCompoundTag().copy(); }
}
