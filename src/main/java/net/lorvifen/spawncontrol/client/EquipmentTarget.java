/*
 * Describes the entity whose equipment is being edited, holding a preview living entity used to
 * test whether items fit a slot.
 */
package net.lorvifen.spawncontrol.client;

import net.lorvifen.spawncontrol.profile.EquipmentSupport;
import net.lorvifen.spawncontrol.runtime.EquipmentService;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntitySpawnRequest;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

final class EquipmentTarget {
    final String id; final boolean npc; final LivingEntity entity;
    /**
     * A null id becomes empty; the preview stays null if the id fails to parse, names no
     * registered type, no client level exists, creation throws, or the result is not living.
     */
    EquipmentTarget(String id,boolean npc){this.id=id==null?"":id;this.npc=npc;LivingEntity preview=null;try{Identifier key=Identifier.tryParse(this.id);EntityType<?> type=key==null?null:BuiltInRegistries.ENTITY_TYPE.getValue(key);ClientLevel level=Minecraft.getInstance().level;if(type!=null&&level!=null&&type.create(level,new EntitySpawnRequest(EntitySpawnReason.LOAD,true)) instanceof LivingEntity living)preview=living;}catch(RuntimeException ignored){}entity=preview;}
    /**
     * An item is accepted only when the slot is supported and EquipmentService accepts it for the
     * preview.
     */
    EquipmentSupport.Support support(String slot){return EquipmentSupport.slot(id,npc,slot);} boolean accepts(String slot,ItemStack stack){return support(slot)!=EquipmentSupport.Support.UNSUPPORTED&&EquipmentService.accepts(entity,slot,stack);}
}
