/*
 * Lets the player choose an item for one equipment slot of a spawn target, either through an
 * external item-stack picker reached by reflection or through this screen's own grid. open() tries
 * the external picker first for hand slots and otherwise opens this screen. The screen holds
 * registry and inventory entries already limited to what the target accepts, and filter() narrows
 * the chosen list by creative category, mod and search text into visible. Clicking a cell stores
 * its index in selected, and apply passes that entry's choice to the accept callback before
 * closing.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.lorvifen.spawncontrol.profile.EquipmentSettings;
import net.lorvifen.spawncontrol.profile.EquipmentSupport;
import net.lorvifen.spawncontrol.runtime.EquipmentService;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

final class EquipmentItemPicker extends SpawnDetailScreen {
    /**
     * The grid is 18 columns by 6 rows of 30-pixel cells; up to 22 strip entries show at once,
     * counting the leading all-items entry.
     */
    private static final int COLS = 18, ROWS = 6, CELL = 30, TAB_VISIBLE = 22;
    private final List<EquipmentItemCatalog.Entry> registered, inventory;
    private final List<CreativeModeTab> creativeTabs;
    private final Consumer<EquipmentSettings.Choice> accept; private final String slot; private final SpawnerHover hover = new SpawnerHover();
    /**
     * visible is the filtered list that drawing, clicks and apply all index into; categoryItems
     * holds the item ids of the chosen creative tab.
     */
    private List<EquipmentItemCatalog.Entry> visible = List.of(); private Set<String> categoryItems = Set.of();
    /**
     * selected is an index into visible or -1; creativeIndex is an index into creativeTabs or -1
     * for no category; creativeOffset is the first strip entry shown.
     */
    private boolean fromInventory; private String query = "", mod = ""; private int selected = -1, creativeIndex = -1, creativeOffset; private DrmButton confirm;
    static void open(SpawnControlScreen root, Screen parent, EquipmentTarget target, String slot, EquipmentSettings.Choice initial, Consumer<EquipmentSettings.Choice> accept) {
        // Only the main and off hand try the external picker, and only when the slot is not
        // unsupported; any other case, or a result other than Boolean.TRUE, opens the built-in
        // grid.
        if ((slot.equals("mainhand") || slot.equals("offhand")) && target.support(slot) != EquipmentSupport.Support.UNSUPPORTED) {
            // Reads itemId and nbt from the picked object by reflection and forwards the choice
            // only if the target accepts the built stack; a rejected pick is dropped silently, and
            // a missing method becomes an IllegalStateException.
            Consumer<Object> onPick = pick -> {
                try {
                    EquipmentSettings.Choice choice = new EquipmentSettings.Choice();
                    choice.item = (String) pick.getClass().getMethod("itemId").invoke(pick);
                    choice.nbt = (String) pick.getClass().getMethod("nbt").invoke(pick);
                    if (target.accepts(slot, EquipmentService.stack(choice, Minecraft.getInstance().level.registryAccess()))) accept.accept(choice);
                } catch (ReflectiveOperationException e) { throw new IllegalStateException("DRM item selection contract", e); }
            };
            // A null initial choice is sent as empty item and nbt strings.
            Object opened = SpawnerUiBridge.invoke("net.lorvifen.gameeditor.api.client.LorvifenRpgMakerClientApi", null, "openItemStackPicker",
                    new Class<?>[]{Screen.class, String.class, String.class, int.class, Consumer.class}, parent, initial == null ? "" : initial.item,
                    initial == null ? "" : initial.nbt, 1, onPick);
            if (Boolean.TRUE.equals(opened)) return;
        }
        Minecraft.getInstance().gui.setScreen(new EquipmentItemPicker(root, parent, target, slot, accept));
    }
    EquipmentItemPicker(SpawnControlScreen root, Screen parent, EquipmentTarget target, String slot, Consumer<EquipmentSettings.Choice> accept) {
        super(root, parent, "equipment.choose"); this.slot = slot; this.accept = accept;
        // Target filtering happens once here, so filter() only narrows by category, mod and
        // search.
        registered = root.equipmentItems().registry().stream().filter(e -> target.accepts(slot, e.stack())).toList();
        inventory = root.equipmentItems().inventory().stream().filter(e -> target.accepts(slot, e.stack())).toList();
        Minecraft mc = Minecraft.getInstance();
        // Tab contents are rebuilt for the enabled features and game-master permission before
        // being read; without a level and player the strip has no category tabs.
        if (mc.level != null && mc.player != null) {
            CreativeModeTabs.tryRebuildTabContents(mc.level.enabledFeatures(), mc.player.canUseGameMasterBlocks(), mc.level.registryAccess());
            creativeTabs = CreativeModeTabs.tabs().stream().filter(tab -> tab.getType() == CreativeModeTab.Type.CATEGORY).toList();
        } else creativeTabs = List.of();
    }
    @Override protected void build() {
        // The list width is 24 pixels wider than the 540-pixel grid, and at() ignores that strip.
        // Hover regions are cleared so each build adds tab regions to an empty set.
        listX = 20; listY = 120; listW = COLS * CELL + 24; listH = ROWS * CELL; rowHeight = CELL; hover.clearRegions();
        int allWidth = font.width(tr("equipment.source_registry")) + 16;
        // Changing source resets selection and scroll, because old indices belong to the previous
        // list.
        addRenderableWidget(new SourceButton(20, 40, allWidth, tr("equipment.source_registry"), !fromInventory, () -> { fromInventory = false; selected = -1; scroll = 0; refresh(); }));
        addRenderableWidget(new SourceButton(26 + allWidth, 40, font.width(tr("equipment.source_inventory")) + 16, tr("equipment.source_inventory"), fromInventory, () -> { fromInventory = true; selected = -1; scroll = 0; refresh(); }));
        DrmButton mods = button(440, 40, 180, "equipment.all_mods", () -> {
            // The first choice, with an empty id, means all mods; the rest are the current
            // source's distinct mod ids, sorted.
            List<SpawnChoiceScreen.Choice> choices = new ArrayList<>(); choices.add(new SpawnChoiceScreen.Choice("", tr("equipment.all_mods").getString()));
            (fromInventory ? inventory : registered).stream().map(EquipmentItemCatalog.Entry::mod).distinct().sorted().forEach(id -> choices.add(new SpawnChoiceScreen.Choice(id, id)));
            Minecraft.getInstance().gui.setScreen(new SpawnChoiceScreen(root, this, "equipment.mod", choices, id -> { mod = id; selected = -1; scroll = 0; filter(); }));
        }); if (!mod.isBlank()) mods.setMessage(Component.literal(mod));
        if (!fromInventory) {
            // The strip appears only for the registry source; filter() ignores categories for
            // inventory entries.
            addRenderableWidget(new CategoryArrow(20, "‹", "equipment.previous_categories", () -> { creativeOffset = Math.max(0, creativeOffset - 1); refresh(); })).active = creativeOffset > 0;
            // The strip has creativeTabs.size() + 1 entries because entry 0 is the all-items
            // entry. With 30 category tabs there are 31 entries, the offset stops at 31 - 22 = 9,
            // and this arrow is active while offset + 22 < 31.
            addRenderableWidget(new CategoryArrow(596, "›", "equipment.next_categories", () -> { creativeOffset = Math.min(Math.max(0, creativeTabs.size() + 1 - TAB_VISIBLE), creativeOffset + 1); refresh(); })).active = creativeOffset + TAB_VISIBLE < creativeTabs.size() + 1;
            // Entry i maps to creativeTabs[i - 1], so clicking entry 0 sets creativeIndex to -1
            // and clears the category filter. Buttons sit 24 pixels apart from x 46, e.g. the
            // third shown entry at 46 + 2 * 24 = 94.
            for (int i = creativeOffset; i < Math.min(creativeTabs.size() + 1, creativeOffset + TAB_VISIBLE); i++) { int index=i, tx=46+(i-creativeOffset)*24; Component title=i == 0 ? tr("equipment.source_registry") : creativeTabs.get(i - 1).getDisplayName(); Button b=addRenderableWidget(new SpawnerInvisibleButton(tx,68,22,24,ignored -> { creativeIndex=index-1; categoryItems=categoryItems(creativeIndex); selected=-1; scroll=0; refresh(); })); b.setMessage(title); hover.addRegion(tx,68,22,24,() -> title.getString(), () -> ""); }
        }
        field(20,96,600,"equipment.search_help",query,128,value -> { query=value; selected=-1; scroll=0; filter(); });
        // Apply does nothing unless selected lies inside visible.
        confirm=button(452,324,80,"picker.apply",() -> { if(selected>=0&&selected<visible.size()){accept.accept(visible.get(selected).choice()); onClose();} }); button(540,324,80,"picker.cancel",this::onClose); filter();
    }
    private Set<String> categoryItems(int index) {
        if (index < 0) return Set.of(); Set<String> ids = new HashSet<>();
        for (ItemStack stack : creativeTabs.get(index).getDisplayItems()) ids.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        return Set.copyOf(ids);
    }
    private void filter() {
        // An entry passes when the source is inventory, no category is chosen, or its id is in the
        // chosen tab; it must then match the query and mod.
        visible = (fromInventory ? inventory : registered).stream().filter(e -> fromInventory || creativeIndex < 0 || categoryItems.contains(e.id()))
                .filter(e -> EquipmentSearch.matches(query, mod, e.mod(), e.search())) .toList();
        // Rows round up: 37 entries give (37 + 17) / 18 = 3 rows. confirm is null until build
        // assigns it.
        configureList((visible.size() + COLS - 1) / COLS); if (confirm != null) confirm.active = selected >= 0 && selected < visible.size();
    }
    /**
     * Counts scroll in rows: at scroll 1, local point (85, 155) is row (155 - 120) / 30 = 1 and
     * column (85 - 20) / 30 = 2, giving 18 + 18 + 2 = 38. Points off the grid or past the last
     * entry give -1.
     */
    private int at(double x, double y) { if (x < listX || x >= listX + COLS * CELL || y < listY || y >= listY + listH) return -1; int index = scroll * COLS + ((int) (y - listY) / CELL) * COLS + (int) (x - listX) / CELL; return index < visible.size() ? index : -1; }
    @Override protected void drawContent(GuiGraphicsExtractor g, int mx, int my) {
        // Uses the same positions as the strip buttons in build(), highlighting the entry whose
        // index minus one equals creativeIndex; entry 0 shows a compass.
        if (!fromInventory) for (int i=creativeOffset;i<Math.min(creativeTabs.size()+1,creativeOffset+TAB_VISIBLE);i++) { int tx=46+(i-creativeOffset)*24; boolean over=mx>=tx&&mx<tx+22&&my>=68&&my<92; SpawnControlUiSkin.drawSecondaryButton(g,tx,68,22,24,creativeIndex==i-1,over); g.item(i == 0 ? Items.COMPASS.getDefaultInstance() : creativeTabs.get(i - 1).getIconItem(), tx + 3, 72); }
        for (int cell=0; cell<COLS*ROWS; cell++) { int index=scroll*COLS+cell; if(index>=visible.size()) break; int x=listX+(cell%COLS)*CELL, y=listY+(cell/COLS)*CELL;
            Object skin = SpawnerUiBridge.invoke("net.lorvifen.gameeditor.client.DrmUiSkinRenderer", null, "drawClientScaledItemSlot", new Class<?>[]{GuiGraphicsExtractor.class,int.class,int.class,int.class,int.class}, g,x,y,28,28);
            // When the external slot skin does not report Boolean.TRUE, a plain filled and
            // outlined slot is drawn.
            if (!Boolean.TRUE.equals(skin)) { g.fill(x,y,x+28,y+28,0xFF17212B); g.outline(x,y,28,28,0xFF445264); }
            if(index==selected) g.outline(x,y,28,28,0xFFA7FF70);
            // The item is clipped to the slot interior and scaled 1.5 times; finally restores pose
            // and scissor even if drawing throws.
            LabelFlow.scissor(g, x+1, y+1, x+27, y+27); g.pose().pushMatrix(); try { PortGui.translate(g, x+2, y+2, 0); PortGui.scale(g,1.5,1.5,1); g.item(visible.get(index).stack(),0,0); } finally { g.nextStratum(); g.pose().popMatrix(); g.disableScissor(); } }
        scrollbar.extractRenderState(g,mx,my); if(visible.isEmpty()) g.text(font,tr("equipment.empty_results"),listX+8,listY+12,0xFFBAC5D3,false);
        g.text(font,tr("equipment.results",visible.size()),20,306,0xFF8DB7FF,false); g.text(font,tr("equipment.compatible_slot",tr("equipment.slot."+slot)),20,330,0xFFBAC5D3,false);
        int hovered=at(mx,my); if(hovered>=0) g.setTooltipForNextFrame(font,visible.get(hovered).stack(),mx,my);
        hover.extractRenderState(g,font,mx,my,640,360,false);
    }
    /**
     * Hit testing uses local coordinates; a left click on a filled cell selects it and enables
     * apply, and other clicks go to the parent screen.
     */
    @Override public boolean mouseClicked(double mx,double my,int button){int index=at(localX(mx),localY(my)); if(button==0&&index>=0){selected=index;confirm.active=true;return true;} return super.mouseClicked(mx,my,button);}
    /**
     * Draws its glyph centred, dimmed when inactive, over a plain fill when the skin draws
     * nothing.
     */
    private final class CategoryArrow extends Button { private final String glyph; CategoryArrow(int x, String glyph, String key, Runnable action) { super(x,68,24,24,tr(key),b->action.run(),DEFAULT_NARRATION); this.glyph=glyph; }
        @Override protected void extractContents(GuiGraphicsExtractor g,int mx,int my,float dt){ if(!SpawnControlUiSkin.drawButton(g,getX(),getY(),24,24,active,isHoveredOrFocused())) g.fill(getX(),getY(),getX()+24,getY()+24,0xFF26323C); g.text(font,glyph,getX()+(24-font.width(glyph))/2,getY()+8,active?0xFFE5EAF1:0xFF697480,false); }
    }
    /**
     * The highlighted state is fixed at construction, so build must recreate the button to show a
     * change of source.
     */
    private final class SourceButton extends Button { private final boolean selected; SourceButton(int x,int y,int w,Component label,boolean selected,Runnable action){super(x,y,w,20,label,b->action.run(),DEFAULT_NARRATION); this.selected=selected;}
        @Override protected void extractContents(GuiGraphicsExtractor g,int mx,int my,float dt){ SpawnControlUiSkin.drawSecondaryButton(g,getX(),getY(),getWidth(),getHeight(),selected,isHoveredOrFocused()); LabelFlow.caption(g,font,getMessage(),getX(),getY(),getWidth(),getHeight(),0xFFE5EAF1,mx,my); }}
}
