/*
 * Edits one spawner definition on the client. The working copy lives in `values` as strings, one
 * per definition field, and is validated into `draft` only by sync(), which runs before saving,
 * page navigation and opening the editor selector. Every visible change calls init(), which throws
 * away all widgets and rebuilds them from `values`. Because of that, capture() has to copy the
 * text typed into inputs back into `values` before each rebuild. The string `modal` chooses which
 * dialog is built, drawn and given input. Server replies come in through receive() and the
 * receiveServerJson* methods, and each reply is dropped unless its request id matches the one
 * stored when the request was sent.
 */
package net.lorvifen.spawncontrol.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Consumer;

import net.lorvifen.spawncontrol.spawner.SpawnerAccess;
import net.lorvifen.spawncontrol.spawner.SpawnerConditionPanel;
import net.lorvifen.spawncontrol.spawner.SpawnerDefinition;
import net.lorvifen.spawncontrol.spawner.SpawnerDrm;
import net.lorvifen.spawncontrol.spawner.SpawnerJson;
import net.lorvifen.spawncontrol.spawner.SpawnerNetwork;
import net.lorvifen.spawncontrol.spawner.SpawnerParticles;
import net.lorvifen.spawncontrol.spawner.SpawnerPool;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

/**
 * Everything is laid out in editor units: `width` and `height` are the screen size divided by
 * `scale`, and every mouse handler divides the incoming coordinates by the same factor before
 * hit-testing.
 */
@Environment(EnvType.CLIENT)final class SpawnerEditorScreen extends PortScreen {
	/**
	 * The index in this array is the `page` value: page 0 also shows the weighted target list, and
	 * page 5 reserves a column on the right for the model preview.
	 */
	private static final String[] PAGES={"target","conditions","spawn","destruction","feedback","appearance"};
	/**
	 * One entry in a picker, load or options list; a group row opens that namespace and asks the
	 * server again instead of becoming the selection.
	 */
	private record Row(String id,String label,boolean group){Row(String id,String label){this(id,label,false);}}
	/**
	 * Text drawn by drawControls; `modal` decides whether it is drawn with the main form or in the
	 * dialog pass on top of it.
	 */
	private record Label(int x,int y,String text,boolean modal,int color){}
	/**
	 * Pairs each invisible vanilla button with the label, icon and dialog flag used to paint it;
	 * contains() is half-open and always 20 units tall, so x=20, w=100 accepts mouse x from 20 up
	 * to 119.9.
	 */
	private record Action(int x,int y,int w,String label,Button widget,Button.OnPress press,boolean modal,SpawnerSkin.ToolbarIcon icon){boolean contains(double mx,double my){return mx>=x&&mx<x+w&&my>=y&&my<y+20;}}
	/**
	 * Field key to text for every SpawnerDefinition field, in FIELDS order; this is what the form
	 * shows and edits, and it reaches `draft` only when sync() succeeds.
	 */
	private final Map<String,String> values=new LinkedHashMap<>();
	/**
	 * Maps each condition row button to whether it is the selected condition; identity maps are
	 * used here and below because the buttons themselves are the keys and are rebuilt on every
	 * init().
	 */
	private final List<SpawnerEditorWidgets.Input> inputs=new ArrayList<>();private final List<Action> actions=new ArrayList<>();private final Map<Button,Boolean> conditionRows=new IdentityHashMap<>();
	/**
	 * Holds the navigation tab of the current page so drawControls paints it as selected and
	 * highlighted.
	 */
	private final Set<Button> activeTabs=Collections.newSetFromMap(new IdentityHashMap<>());
	/**
	 * Horizontal section dividers stored as {x, y, length}, rebuilt by buildFields.
	 */
	private final List<int[]> sectionLines=new ArrayList<>();
	/**
	 * Action name to the id of the newest request sent for it; receive() ignores replies whose id
	 * differs, so an older reply cannot overwrite a newer one.
	 */
	private final List<Label> labels=new ArrayList<>();private final Map<String,Long> requests=new HashMap<>();
	/**
	 * Tooltips for the main form and toolbar; its regions are cleared on each init().
	 */
	private final SpawnerHover hover=new SpawnerHover();
	/**
	 * Tooltips inside dialogs; drawRows clears and refills them every frame because list rows move
	 * with scrolling.
	 */
	private final SpawnerHover modalHover=new SpawnerHover();
	/**
	 * Tooltips for target list entries, rebuilt every frame in drawTargets.
	 */
	private final SpawnerHover targetHover=new SpawnerHover();
	/**
	 * Number of form rows that fit on screen, passed to formBar as the visible count.
	 */
	private int shownFormRows=1;
	/**
	 * poolY is the top edge of the target list box; buildTargets sets it and the draw, click and
	 * wheel code reuse it.
	 */
	private int bodyX,bodyWidth,formWidth;private int poolScroll;private int poolY;
	/**
	 * Y just below the last drawn form row, so the target list on page 0 starts under the form.
	 */
	private int formEnd;
	/**
	 * Vertical dividers stored as {x, y, height}.
	 */
	private final List<int[]> verticalLines=new ArrayList<>();
	private final Map<Button,Boolean> switchRows=new IdentityHashMap<>();
	private final Map<Button,Integer> swatchRows=new IdentityHashMap<>();
	private final Set<Button> choiceRows=Collections.newSetFromMap(new IdentityHashMap<>());
	private final Set<Button> navigationRows=Collections.newSetFromMap(new IdentityHashMap<>());
	private final DrmScrollBar formBar=new DrmScrollBar();
	private final DrmScrollBar poolBar=new DrmScrollBar();
	/**
	 * returnModal keeps the dialog that was open when an error appeared, so dismissing the error
	 * goes back to it.
	 */
	private SpawnerPoolEditor targets;private String returnModal="";
	/**
	 * Used by closeModal and selectOption: closing an "options" dialog returns to choiceParent,
	 * and choiceCommit receives the chosen id.
	 */
	private String choiceParent="",choiceTitle="";private Consumer<String>choiceCommit;
	/**
	 * Preview request state keyed by previewKey(); tick() asks it whether a queued preview is due.
	 */
	private final SpawnerPreviewState<CompoundTag>preview=new SpawnerPreviewState<>();
	private String pickerNamespace="";
	/**
	 * List, load and save requests go through this pipeline; their ids are kept in loadRequest and
	 * saveRequest.
	 */
	private final SpawnerJsonPipeline storage=SpawnerJsonPipeline.serverOnly(this);
	/**
	 * `draft` is the last definition that passed validation; an empty `path` means it has never
	 * been saved, and the file label then shows the "unsaved" text.
	 */
	private SpawnerDefinition draft=SpawnerDefinition.defaults();private String path="";private String message="";
	/**
	 * An empty `modal` means no dialog. Otherwise it is one of save, confirm, error, options,
	 * conditions, load or picker.
	 */
	private String modal="";private String pickerKey="",pickerKind="",search="",selected="";
	/**
	 * savedJson is the baseline that Reset returns to; pendingSaveJson replaces it only after the
	 * server reports a successful save.
	 */
	private String saveName="spawner.json";private long loadRequest=-1,saveRequest=-1;private String pendingSavePath="",pendingSaveJson="",savedJson="";
	/**
	 * These `width` and `height` hide the superclass fields and hold the editor-space size.
	 * pickerOffset moves through the server catalog in steps of 64, and pickerTotal is the total
	 * reported by the last list reply.
	 */
	private int page;private int scroll;private int width;private int height;private int pickerScroll,pickerOffset,pickerTotal;
	private int horizontal;
	private int conditionScroll;
	/**
	 * Distance between the mouse and the top of the load or picker scrollbar thumb when the drag
	 * started, so the thumb does not jump under the cursor.
	 */
	private int scrollGrab;
	private double scale=1;
	/**
	 * Set when the screen opens in "load_existing" mode; init() clears it and opens the load
	 * dialog, so this happens only once.
	 */
	private boolean firstLoad;
	private boolean dragScroll;
	/**
	 * `focused` is the input that receives key and character events; `conditions` is a working
	 * model that exists only while the conditions dialog is being edited.
	 */
	private SpawnerEditorWidgets.Input focused;private List<Row> rows=List.of();private List<String> files=List.of();private SpawnerConditionModel conditions;
	/**
	 * The action the confirm dialog runs when the user accepts it.
	 */
	private Runnable confirmed;
	/**
	 * Time at which the debounced catalog search fires; 0 means no search is waiting.
	 */
	private long searchAt;
	/**
	 * Starts from the defaults and takes their serialized form as the baseline, so Reset on a new
	 * screen returns to the defaults.
	 */
	SpawnerEditorScreen(String sourceMode){super(Component.translatable("spawner.drm_spawn_control.editor_title"));firstLoad="load_existing".equals(sourceMode);pullValues();savedJson=draft.serialize();}
	private static String tr(String key,Object...args){return I18n.get("spawner.drm_spawn_control."+key,args);}
	/**
	 * I18n hands back the key itself when there is no translation, so a missing value label falls
	 * back to the raw value: "health" with no entry is shown as "health".
	 */
	private static String valueLabel(String key){String translated=tr("value."+key);return translated.equals("spawner.drm_spawn_control.value."+key)?key:translated;}
	/**
	 * Replaces the whole form state from `draft`: clears the preview, fills `values` from every
	 * field and builds a fresh pool editor over the draft's targets, with the list scrolled back
	 * to the top.
	 */
	private void pullValues(){preview.reset();values.clear();for(SpawnerDefinition.Field f:SpawnerDefinition.FIELDS)values.put(f.key(),draft.text(f.key()));targets=new SpawnerPoolEditor(draft);targets.load(values);poolScroll=0;}
	/**
	 * Reads text out of the current input widgets. Form inputs go into `values`, the search and
	 * filename boxes go into their own fields, and dialog inputs named "condition.x" become
	 * property x (substring(10) removes the prefix) on the selected condition. Finally the pool
	 * editor stores the target fields. Any step that calls init() must run this first, or the
	 * typed text is lost.
	 */
	private void capture(){for(SpawnerEditorWidgets.Input input:inputs){if(!input.modal&&values.containsKey(input.key))values.put(input.key,input.text());else if(input.key.equals("search"))search=input.text();else if(input.key.equals("saveName"))saveName=input.text();else if(input.modal&&input.key.startsWith("condition.")&&conditions!=null&&conditions.selected()!=null)conditions.selected().addProperty(input.key.substring(10),input.text());}if(targets!=null)targets.store(values);}
	/**
	 * Validates a copy of the draft, so a failure leaves `draft` unchanged. "source" is set before
	 * the loop. A failing field is wrapped in an exception whose message is its key, so the error
	 * dialog can name the field. Returns false after showing the error, and callers stop there.
	 */
	private boolean sync(){capture();try{SpawnerDefinition next=draft.copy();next.set("source",values.get("source"));for(SpawnerDefinition.Field field:SpawnerDefinition.FIELDS){try{next.set(field.key(),values.get(field.key()));}catch(RuntimeException error){throw new IllegalArgumentException(field.key(),error);}}next.sources(targets.json());next.validate();draft=next;return true;}catch(RuntimeException e){error(tr("invalid",fieldName(e.getMessage())));return false;}}
	/**
	 * Field key to its translated name; falls back to the key, and returns an empty string for a
	 * null key, such as an exception with no message.
	 */
	private String fieldName(String key){if(key==null)return"";String t=tr("field."+key);return t.equals("spawner.drm_spawn_control.field."+key)?key:t;}
	private void status(String text){message=text==null?"":text;}
	/**
	 * Shows the message in the error dialog and remembers the dialog it replaces.
	 */
	private void error(String text){message=text;returnModal=modal;modal="error";init();}
	private void dismissError(){modal=returnModal;returnModal="";init();}
	/**
	 * Registers the input both for painting and input routing (`inputs`) and as a screen widget,
	 * which gives it focus handling.
	 */
	private SpawnerEditorWidgets.Input input(String key,String text,int x,int y,int w,int max,boolean popup,boolean editable){SpawnerEditorWidgets.Input i=new SpawnerEditorWidgets.Input(font,key,text,x,y,w,max,popup,editable);inputs.add(i);addRenderableWidget(i.widget);return i;}
	/**
	 * The vanilla button only provides focus, narration and key activation; drawControls paints it
	 * from its Action. Main-screen buttons get a tooltip whose help key comes from the lower-cased
	 * icon name, but "🔍" buttons and dialog buttons get none, and a "🔍" button's message is the
	 * "choose" text.
	 */
	private Button button(int x,int y,int w,String text,boolean popup,SpawnerSkin.ToolbarIcon icon,Button.OnPress press){Button b=addRenderableWidget(new SpawnerInvisibleButton(x,y,w,20,EditorChoiceMenu.action(press)));actions.add(new Action(x,y,w,text,b,EditorChoiceMenu.action(press),popup,icon));b.setMessage(net.minecraft.network.chat.Component.literal(text.equals("🔍")?tr("choose"):text));if(!popup&&!text.equals("🔍"))hover.addRegion(x,y,w,20,()->text.equals("🔍")?tr("choose"):text,()->icon==null?"":tr("help."+icon.name().toLowerCase(java.util.Locale.ROOT)));return b;}
	/**
	 * Sizes a text button to its label plus 16 and returns the x for the next button after a
	 * 6-unit gap; a label 40 wide gives a button 56 wide and returns x+62.
	 */
	private int compact(int x,int y,String key,boolean popup,Runnable run){String text=tr(key);int w=font.width(text)+16;button(x,y,w,text,popup,null,b->run.run());return x+w+6;}
	private void icon(int x,SpawnerSkin.ToolbarIcon icon,String key,Runnable run){button(x,16,20,tr(key),false,icon,b->run.run());}
	private void label(int x,int y,String text,boolean popup){labels.add(new Label(x,y,text,popup,0xFFCAD9EA));}
	/**
	 * Rebuilds everything from scratch: removes every child widget, empties every registry, then
	 * works out the scale and editor size for the current window. The back and forward buttons use
	 * sync() as their check, so invalid input blocks navigation; the button at x=16 gets the back
	 * icon.
	 */
	@Override protected void init(){setFocused(null);for(var child:List.copyOf(super.children()))removeWidget(child);inputs.clear();actions.clear();conditionRows.clear();activeTabs.clear();navigationRows.clear();choiceRows.clear();swatchRows.clear();switchRows.clear();sectionLines.clear();verticalLines.clear();labels.clear();hover.clearRegions();modalHover.clearRegions();targetHover.clearRegions();focused=null;scale=SpawnerEditorScale.renderScale(super.width,super.height,SpawnerEditorScale.DEFAULT_MIN_WIDTH,SpawnerEditorScale.DEFAULT_MIN_HEIGHT);width=SpawnerEditorScale.editorWidth(super.width,scale,SpawnerEditorScale.DEFAULT_MIN_WIDTH);height=SpawnerEditorScale.editorHeight(super.height,scale,SpawnerEditorScale.DEFAULT_MIN_HEIGHT);SpawnerNavigation.addChecked(this,(x,y,w,text,press)->button(x,y,w,text,false,x==16?SpawnerSkin.ToolbarIcon.BACK:SpawnerSkin.ToolbarIcon.FORWARD,press),this::sync,16,16);
		// Opening the editor selector needs a valid sync(). New and Reset both ask for
		// confirmation first, and Reset parses savedJson so it goes back to the last saved or
		// loaded state.
		icon(SpawnEditorTopbar.slot("EDITORS_X",68),SpawnerSkin.ToolbarIcon.EDITORS,"editors",()->{if(sync())DrmClientBridge.openEditorSelector();});icon(SpawnEditorTopbar.slot("CREATE_NEW_X",94),SpawnerSkin.ToolbarIcon.CREATE_NEW,"new",()->confirm("confirm_new",()->{path="";draft=SpawnerDefinition.defaults();pullValues();savedJson=draft.serialize();scroll=0;page=0;}));icon(SpawnEditorTopbar.slot("LOAD_X",120),SpawnerSkin.ToolbarIcon.LOAD,"load",this::openLoad);icon(SpawnEditorTopbar.slot("SAVE_X",146),SpawnerSkin.ToolbarIcon.SAVE,"save",()->save(false));icon(SpawnEditorTopbar.slot("SAVE_AS_X",172),SpawnerSkin.ToolbarIcon.SAVE_AS,"save_as",()->save(true));icon(SpawnEditorTopbar.slot("RESET_X",198),SpawnerSkin.ToolbarIcon.RESET,"reset",()->confirm("confirm_reset",()->{draft=SpawnerDefinition.parse(savedJson);pullValues();scroll=0;if(page==5)queuePreview();}));
		// The give-item request is stored under "item"; any later reply that matches it and has no
		// error shows the "item_given" status. The preview button passes true to force a preview
		// without waiting.
		int actionX=compact(SpawnEditorTopbar.actionX(),16,"give_item",false,()->{requests.put("item",SpawnerNetwork.request("item",new com.google.gson.JsonObject()));status(tr("waiting"));});compact(actionX,16,"preview",false,()->{capture();preview.queue(previewKey(),System.currentTimeMillis(),true);requestVisual();});button(width-36,16,20,"X",false,null,b->onClose()).setMessage(net.minecraft.network.chat.Component.translatable("editor.drm_spawn_control.toolbar.close"));
// The navigation column is as wide as the widest page title plus 28, and at least 136, so with 136
// the body starts at x=156. Changing tabs captures input, resets form scrolling and releases both
// scrollbar drags before the rebuild. The file path wraps to at most three lines, while its
// tooltip always shows the full path.
int navWidth=Math.max(136,Arrays.stream(PAGES).mapToInt(k->font.width(tr("page."+k))+28).max().orElse(136));bodyX=12+navWidth+8;bodyWidth=width-bodyX-12;label(20,64,tr("categories"),false);for(int i=0;i<PAGES.length;i++){int next=i;String title=tr("page."+PAGES[i]);Button tab=button(20,84+i*30,navWidth-16,title,false,null,b->{capture();page=next;scroll=0;formBar.mouseReleased(0);poolBar.mouseReleased(0);init();if(page==5)queuePreview();});navigationRows.add(tab);if(i==page)activeTabs.add(tab);}int fx=bodyX+10;String filename=path.isBlank()?tr("unsaved"):path;label(fx,62,tr("file"),false);int px=fx+font.width(tr("file"))+12;java.util.List<net.minecraft.util.FormattedCharSequence> pathLines=font.split(Component.literal(filename),Math.max(40,width-px-24));for(int i=0;i<Math.min(3,pathLines.size());i++)labels.add(new Label(px,62+i*12,fontLine(pathLines.get(i)),false,0xFF8DB7FF));hover.addRegion(px,56,width-px-24,40,()->filename,()->"");buildFields(bodyX+10,bodyWidth-30);if(page==0)buildTargets(bodyX+10,bodyWidth-30);if(!modal.isEmpty())buildModal();if(firstLoad){firstLoad=false;openLoad();}}
	/**
	 * Fields that are not visible are still built, but greyed and inactive. Health-mode settings
	 * need breakMode "health", and the particle and sound settings also need their toggles.
	 * Hardness and tool need "harvest", and model properties need a block model. naturalRules is
	 * shown only when the target pool parses and has only entities, and a parse failure hides it.
	 * cloneTab is never shown in the form.
	 */
	private boolean visibleField(String key){String source=values.get("source");String mode=values.get("breakMode");String model=values.get("modelKind");if(key.equals("cloneTab"))return false;if(Set.of("maxHealth","hitboxWidth","hitboxHeight","hitParticles","bossBar").contains(key))return mode.equals("health");if(Set.of("hitParticle","hitParticleData","hitParticleCount").contains(key))return mode.equals("health")&&Boolean.parseBoolean(values.get("hitParticles"));if(key.equals("hitSound"))return mode.equals("health");if(Set.of("hitSoundId","hitSoundVolume","hitSoundPitch").contains(key))return mode.equals("health")&&Boolean.parseBoolean(values.get("hitSound"));if(Set.of("breakSoundId","breakSoundVolume","breakSoundPitch").contains(key))return Boolean.parseBoolean(values.get("breakSound"));if(key.equals("bossBarColor"))return mode.equals("health")&&Boolean.parseBoolean(values.get("bossBar"));if(Set.of("hardness","tool").contains(key))return mode.equals("harvest");if(key.equals("modelProperties"))return model.equals("block");if(key.equals("naturalRules"))try{return SpawnerPool.parse(targets.json()).onlyEntities();}catch(RuntimeException e){return false;}return true;}
	/**
	 * Flattens the layout sections of the current page into their field definitions, in layout
	 * order.
	 */
	private List<SpawnerDefinition.Field> fields(){return SpawnerFormLayout.sections(page).stream().flatMap(s->s.groups().stream()).flatMap(Collection::stream).map(SpawnerDefinition::field).toList();}
	private boolean pickable(String key){return Set.of("target","model","hitParticle","hitSoundId","breakSoundId").contains(key);}
	/**
	 * Sets the preferred control width: the wider of the true/false labels plus 20 for switches,
	 * the widest option plus 20 for choices, 64 for numbers, 210 for the name and 240 for other
	 * text.
	 */
	private int controlWidth(SpawnerDefinition.Field f,int available){if(f.initial()instanceof Boolean)return Math.max(font.width(valueLabel("true")),font.width(valueLabel("false")))+20;if(f.options().length>0)return Arrays.stream(f.options()).mapToInt(v->font.width(valueLabel(v))+20).max().orElse(40);if(f.numeric())return 64;return f.key().equals("name")?210:pickable(f.key())?240:240;}
	/**
	 * On page 5 the form gives up 234 units for the preview. Text inputs give a minimum width of
	 * at most 100 so rows can shrink them. Drawing starts at y=112 and stops before a row would
	 * pass height-24. A header also needs room for the row after it, so it is never left alone at
	 * the bottom. Two-cell rows get a divider 12 units left of the second cell.
	 */
	private void buildFields(int x,int available){formWidth=page==5?available-234:available;Map<String,SpawnerFormLayout.Field>measured=new LinkedHashMap<>();int choose=font.width(tr("choose"))+22;for(SpawnerDefinition.Field f:fields()){int cw=controlWidth(f,formWidth);boolean text=!(f.initial()instanceof Boolean)&&f.options().length==0;measured.put(f.key(),new SpawnerFormLayout.Field(f.key(),font.width(fieldName(f.key())),cw,text?Math.min(cw,100):cw,pickable(f.key())?choose:0));}List<SpawnerFormLayout.Row>rows=SpawnerFormLayout.arrange(SpawnerFormLayout.sections(page),measured,formWidth);scroll=Math.max(0,Math.min(scroll,SpawnerFormLayout.lastPageStart(rows,height-136)));int y=112;shownFormRows=0;for(int i=scroll;i<rows.size();i++){var row=rows.get(i);int needed=row.height()+(row.header()&&i+1<rows.size()?rows.get(i+1).height():0);if(y+needed>height-24)break;if(row.header()){String heading=tr("section."+row.section());labels.add(new Label(x,y+7,heading,false,0xFF8DB7FF));int lineX=x+font.width(heading)+14;if(page==1&&row.section().equals("players")){lineX=compact(lineX,y,"edit_conditions",false,()->{capture();if(!SpawnerDrm.available()){error(tr("error.drm_required"));return;}conditions=new SpawnerConditionModel(draft.conditions());modal="conditions";init();})+8;}if(x+formWidth>lineX)sectionLines.add(new int[]{lineX,y+11,x+formWidth-lineX});}else for(var cell:row.cells()){SpawnerDefinition.Field f=SpawnerDefinition.field(cell.key());int lx=x+cell.x();int cx=x+cell.controlX();String title=fieldName(f.key());String value=values.get(f.key());boolean allowed=visibleField(f.key());labels.add(new Label(lx,y+6,title,false,allowed?0xFFCAD9EA:0xFF727C88));if(f.key().equals("bossBarColor")){Button control=button(cx,y,28,valueLabel(value),false,null,b->{capture();net.minecraft.client.Minecraft.getInstance().gui.setScreen(new SpawnerNamedColorScreen(this,value,chosen->{values.put(f.key(),chosen);init();}));});swatchRows.put(control,SpawnerNamedColorScreen.color(value));control.active=allowed;}else if(f.initial()instanceof Boolean||f.options().length>0){Button control=formControl(f.initial()instanceof Boolean,Boolean.parseBoolean(value),cx,y,font.width(valueLabel(value))+20,valueLabel(value),false,null,b->{if(f.initial()instanceof Boolean){capture();values.put(f.key(),Boolean.toString(!Boolean.parseBoolean(value)));init();}else openOptions(title,value,f.options(),chosen->SpawnerTypeSelection.apply(values,f.key(),chosen));});control.active=allowed;}else{input(f.key(),value,cx,y+2,cell.controlWidth(),f.numeric()?32:(int)f.max(),false,allowed).widget.active=allowed;if(pickable(f.key())){Button find=button(cx+cell.controlWidth()+6,y,24,"🔍",false,null,b->openPicker(f.key()));find.active=allowed;find.setMessage(Component.literal(tr("choose")+" "+title));}}hover.addRegion(lx,y,cell.width(),20,()->title,()->tr("help.field."+f.key()));}if(row.cells().size()==2)verticalLines.add(new int[]{x+row.cells().get(1).x()-12,y,row.height()});y+=row.height();shownFormRows++;}formEnd=y;formBar.configure(x+formWidth+6,112,4,height-140,rows.size(),shownFormRows,scroll);if(page==5)label(width-226,112,tr("preview"),false);}
	/**
	 * Joins the code points of one wrapped line back into a plain string; styling is dropped.
	 */
	private static String fontLine(net.minecraft.util.FormattedCharSequence line){StringBuilder s=new StringBuilder();line.accept((i,style,cp)->{s.appendCodePoint(cp);return true;});return s.toString();}
	/**
	 * The list box starts at least at y=246 and 46 units below the form. Its width is a third of
	 * the body, at most 236. The last Action is the button that compact just added, which lets Add
	 * be disabled at 64 targets and Remove when only one is left. Adding scrolls so the new last
	 * entry is visible. poolScroll is read back from the bar after configure, which may clamp it.
	 */
	private void buildTargets(int x,int available){poolY=Math.max(246,formEnd+46);int listWidth=Math.min(236,available/3);int right=x+listWidth+16;label(x,poolY-32,tr("target_list"),false);int next=compact(x,poolY-20,"add",false,()->{capture();targets.add(values);poolScroll=Math.max(0,targets.size()-poolVisible());init();});actions.get(actions.size()-1).widget.active=targets.size()<64;compact(next,poolY-20,"remove",false,()->{capture();targets.remove(values);init();});actions.get(actions.size()-1).widget.active=targets.size()>1;label(right,poolY-32,tr("target_selected",targets.selected()+1),false);int labelWidth=Math.max(font.width(fieldName("cloneTab")),Math.max(font.width(fieldName("target")),font.width(tr("weight"))))+12;int cx=right+labelWidth;int limit=bodyX+bodyWidth-24;label(right,poolY-6,fieldName("source"),false);String[]kinds={"entity","dw_clone","npc_template"};String kind=values.get("source");choiceButton(cx,poolY-12,font.width(valueLabel(kind))+20,valueLabel(kind),false,null,b->openOptions(fieldName("source"),kind,kinds,chosen->SpawnerTypeSelection.apply(values,"source",chosen)));label(right,poolY+54,fieldName("target"),false);int choose=font.width(tr("choose"))+16;int inputWidth=Math.min(280,limit-cx-choose-6);input("target",values.get("target"),cx,poolY+50,inputWidth,256,false,true);button(cx+inputWidth+6,poolY+48,24,"🔍",false,null,b->openPicker("target"));label(right,poolY+84,tr("weight"),false);input("weight",values.get("weight"),cx,poolY+80,72,32,false,true);hover.addRegion(right,poolY+74,Math.max(200,limit-right),28,()->tr("weight"),()->tr("weight_help"));verticalLines.add(new int[]{right-8,poolY-36,height-poolY+12});poolBar.configure(x+listWidth-6,poolY+4,4,height-poolY-30,targets.size(),poolVisible(),poolScroll);poolScroll=poolBar.offset();}
	/**
	 * Entries are 36 units tall; with height 400 and poolY 246, (400-246-28)/36 gives 3 visible,
	 * and never fewer than 1.
	 */
	private int poolVisible(){return Math.max(1,(height-poolY-28)/36);}
	/**
	 * Rows are clipped to the list box and placed at poolY+4 plus 36 per row after the first
	 * visible one; hover highlighting is off while a dialog is open.
	 */
	private void drawTargets(GuiGraphicsExtractor g,int mx,int my){targetHover.clearRegions();int x=bodyX+10;int w=Math.min(236,(bodyWidth-30)/3);int right=x+w+16;SpawnerSkin.drawClientInnerPanel(g,x,poolY,w,height-poolY-24,0xCC20252D,0xFF3A3F4A);scissor(g,x+2,poolY+2,x+w-10,height-24);try{for(int i=poolScroll;i<Math.min(targets.size(),poolScroll+poolVisible());i++){int y=poolY+4+(i-poolScroll)*36;SpawnerListUi.Row rect=new SpawnerListUi.Row(x+4,y,w-16,32);String fullId=targets.value(i,"target");targetHover.addRegion(rect.x(),rect.y(),rect.width(),rect.height(),()->fullId,()->"");boolean chosen=i==targets.selected();SpawnerListUi.draw(g,rect,chosen,modal.isEmpty()&&rect.contains(mx,my));g.text(font,targets.value(i,"target"),x+10,y+4,chosen?0xFFA7FF70:0xFFCAD9EA,false);g.text(font,valueLabel(targets.value(i,"source"))+" · "+targets.percentage(i),x+10,y+18,0xFF8DB7FF,false);}}finally{g.disableScissor();}poolBar.extractRenderState(g,mx,my);g.text(font,tr("actual_probability",targets.percentage(targets.selected())),right,poolY+112,0xFF8DB7FF,false);}
	/**
	 * The scrollbar gets the click first. A left click in the list maps y to a row: 80 units below
	 * poolY+4 gives 80/36 = 2, so poolScroll+2. Clicks below the last entry are still taken so
	 * they do not reach other controls.
	 */
	private boolean clickTargets(double mx,double my,int button){if(poolBar.mouseClicked(mx,my,button)){poolScroll=poolBar.offset();return true;}int x=bodyX+10;int w=Math.min(236,(bodyWidth-30)/3);if(button==0&&mx>=x&&mx<x+w-10&&my>=poolY+4&&my<height-24){int index=poolScroll+(int)(my-poolY-4)/36;if(index<targets.size()){capture();targets.select(index,values);init();}return true;}return false;}
	/**
	 * Only fields whose page() is 4 go into the key, joined by NUL characters so different value
	 * combinations cannot produce the same key.
	 */
	private String previewKey(){StringJoiner key=new StringJoiner("\0");for(SpawnerDefinition.Field f:SpawnerDefinition.FIELDS)if(f.page()==4)key.add(values.get(f.key()));return key.toString();}
	private void queuePreview(){preview.queue(previewKey(),System.currentTimeMillis(),false);}
	/**
	 * Sends the draft with only the page-4 fields replaced from the form, without running full
	 * validation; a local failure is passed to the preview as its error.
	 */
	private void requestVisual(){capture();try{SpawnerDefinition definition=draft.copy();for(SpawnerDefinition.Field f:SpawnerDefinition.FIELDS)if(f.page()==4)definition.set(f.key(),values.get(f.key()));com.google.gson.JsonObject data=new com.google.gson.JsonObject();data.addProperty("definition",definition.serialize());preview.requested(SpawnerNetwork.request("preview",data));}catch(RuntimeException e){preview.fail(String.valueOf(e.getMessage()));}}

	/**
	 * Opens the floating choice menu; a pick captures input, applies the commit, stores target
	 * fields, queues a preview on page 5 and rebuilds.
	 */
	private void openOptions(String title,String current,String[] options,Consumer<String> commit){capture();EditorChoiceMenu.open(this,font,java.util.Arrays.stream(options).map(id->new EditorChoiceMenu.Option(id,valueLabel(id))).toList(),current,width,height,scale,id->{capture();commit.accept(id);targets.store(values);if(page==5)queuePreview();init();});}
	/**
	 * Ignores ids that are not in `rows`; choosing the current selection just closes, otherwise
	 * the stored commit runs inside closeModal.
	 */
	private void selectOption(String id){if(rows.stream().noneMatch(r->r.id.equals(id)))return;if(id.equals(selected)){closeModal();return;}Consumer<String>commit=choiceCommit;closeModal(()->commit.accept(id));}
	/**
	 * Only the lower bound is clamped here; buildFields clamps the upper bound against the last
	 * full page.
	 */
	private void scrollFields(int amount){capture();scroll=Math.max(0,scroll+amount);init();}
	private void confirm(String text,Runnable run){capture();modal="confirm";message=tr(text);confirmed=run;init();}
	/**
	 * Clears the old list and search, then asks for the saved spawner files; they come back
	 * through receive("files") or receiveServerJsonList.
	 */
	private void openLoad(){capture();modal="load";search="";selected="";rows=List.of();horizontal=0;pickerScroll=0;storage.requestList("spawner");init();}
	/**
	 * Picks the catalog kind: "particle" for hitParticle, "sound" for keys ending in SoundId, the
	 * current source for target, and otherwise the current modelKind. The current value starts as
	 * the selection. init() runs before the request so the dialog is already on screen.
	 */
	private void openPicker(String key){capture();pickerKey=key;pickerNamespace="";pickerKind=key.equals("hitParticle")?"particle":key.endsWith("SoundId")?"sound":values.get(key.equals("target")?"source":"modelKind");modal="picker";search="";selected=values.get(key);rows=List.of();horizontal=0;pickerOffset=0;pickerScroll=0;init();requestCatalog();}
/**
 * cloneTab is sent as the tab number only for the target picker, and the other pickers send 1. A
 * non-numeric cloneTab shows an error and sends nothing. Only the newest list request id is kept.
 */
private void requestCatalog(){capture();com.google.gson.JsonObject data=new com.google.gson.JsonObject();data.addProperty("kind",pickerKind);data.addProperty("query",search);data.addProperty("offset",pickerOffset);data.addProperty("namespace",pickerNamespace);try{data.addProperty("tab",pickerKey.equals("target")?Integer.parseInt(values.get("cloneTab")):1);}catch(NumberFormatException e){error(tr("invalid",fieldName("cloneTab")));return;}requests.put("list",SpawnerNetwork.request("list",data));}
	/**
	 * Needs a valid sync(). A file that already has a path is overwritten directly unless Save As
	 * was chosen; otherwise the save dialog opens with the path or "spawner.json" filled in.
	 */
	private void save(boolean saveAs){if(!sync())return;if(!saveAs&&!path.isEmpty()){pendingSaveJson=draft.serialize();saveRequest=storage.save("spawner",pendingSavePath=path,pendingSaveJson);status(tr("saving"));}else{modal="save";saveName=path.isEmpty()?"spawner.json":path;init();}}
	/**
	 * The commit runs after capture() and before the pool editor stores its fields, so a picked
	 * target value is kept. Clearing loadRequest when leaving the load dialog, and dropping the
	 * pending "list" id, makes late replies ignored. Only an "options" dialog returns to its
	 * parent dialog.
	 */
	private void closeModal(){closeModal(()->{});}private void closeModal(Runnable commit){capture();String parent=modal.equals("options")?choiceParent:"";commit.run();targets.store(values);if(page==5)queuePreview();if(modal.equals("load"))loadRequest=-1;modal=parent;choiceParent="";choiceCommit=null;requests.remove("list");searchAt=0;dragScroll=false;init();}
	/**
	 * Save, confirm and error share the save-as layout. On confirm the dialog is cleared before
	 * the stored action runs, so the action can open a new dialog itself. In the load and picker
	 * dialogs the selected-id box is read-only. Selecting a file only sends the load request, and
	 * the dialog closes when the reply arrives. Next pages only while offset+64 < total: offset 64
	 * with total 150 moves to 128, then stops.
	 */
	private void buildModal(){if(modal.equals("save")||modal.equals("confirm")||modal.equals("error")){var l=SpawnerFlyoutUi.jsonSaveAsLayout(width,height);label(l.titleX(),l.titleY(),tr(modal.equals("save")?"save_as":modal.equals("error")?"error_title":"confirm"),true);if(modal.equals("save")){label(l.nameLabelX(),l.nameLabelY(),tr("filename"),true);input("saveName",saveName,l.nameX(),l.nameY(),l.nameWidth(),240,true,true);label(l.pathLabelX(),l.pathLabelY(),tr("folder"),true);label(l.pathX(),l.pathY(),"spawn_control/spawners/",true);}button(l.primaryX(),l.footerY(),Math.min(l.primaryWidth(),font.width(tr("confirm"))+16),tr("confirm"),true,null,b->{capture();if(modal.equals("save")){if(!sync())return;pendingSavePath=saveName;pendingSaveJson=draft.serialize();saveRequest=storage.save("spawner",saveName,pendingSaveJson);status(tr("saving"));}else if(modal.equals("error")){dismissError();}else{Runnable run=confirmed;modal="";run.run();init();}});button(l.cancelX(),l.footerY(),font.width(tr("cancel"))+16,tr("cancel"),true,null,b->{if(modal.equals("error"))dismissError();else closeModal();});return;}if(modal.equals("options")){var l=SpawnerFlyoutUi.jsonLoadLayout(width,height);labels.add(new Label(l.titleX(),l.titleY(),choiceTitle,true,0xFFA7FF70));label(l.extensionX(),l.extensionY()+6,tr("select_type_help"),true);SpawnerEditorWidgets.Input find=input("search",search,l.searchX(),l.searchY(),l.searchWidth(),256,true,true);find.hint(net.minecraft.network.chat.Component.translatable("spawner.drm_spawn_control.search_options"));button(l.cancelX(),l.footerY(),font.width(tr("cancel"))+16,tr("cancel"),true,null,b->closeModal());return;}if(modal.equals("conditions")){buildConditions();return;}var l=SpawnerFlyoutUi.jsonLoadLayout(width,height);labels.add(new Label(l.titleX(),l.titleY(),tr(modal.equals("load")?"load":"choose"),true,0xFFA7FF70));int backWidth=!pickerNamespace.isEmpty()&&modal.equals("picker")?font.width(tr("catalog_mods"))+22:0;if(backWidth>0)compact(l.extensionX(),l.extensionY(),"catalog_mods",true,()->{capture();pickerNamespace="";pickerScroll=0;pickerOffset=0;search="";selected="";rows=List.of();init();requestCatalog();});input("selected",selected,l.extensionX()+backWidth,l.extensionY(),l.extensionWidth()-backWidth,1024,true,false);SpawnerEditorWidgets.Input find=input("search",search,l.searchX(),l.searchY(),l.searchWidth(),256,true,true);find.hint(net.minecraft.network.chat.Component.translatable("spawner.drm_spawn_control."+(modal.equals("load")?"search_json":"search_catalog")));button(l.primaryX(),l.footerY(),font.width(tr("select"))+16,tr("select"),true,null,b->{if(selected.isEmpty())return;if(modal.equals("load"))loadRequest=storage.requestLoad("spawner",selected);else closeModal(()->{values.put(pickerKey,selected);if(pickerKey.equals("hitParticle"))values.put("hitParticleData",SpawnerParticles.defaultData(selected));});});button(l.cancelX(),l.footerY(),font.width(tr("cancel"))+16,tr("cancel"),true,null,b->closeModal());if(modal.equals("picker")){int x=compact(l.destructiveX(),l.footerY(),"previous",true,()->{pickerOffset=Math.max(0,pickerOffset-64);pickerScroll=0;requestCatalog();});compact(x,l.footerY(),"next",true,()->{if(pickerOffset+64<pickerTotal){pickerOffset+=64;pickerScroll=0;requestCatalog();}});}}
	/**
	 * Shows eight condition rows 22 units apart, with the scroll clamped to the list length, and
	 * details for the selected condition start 250 units to the right. Scope appears only for
	 * types that need it, and value type only for certain type and operator pairs. The key and
	 * value inputs are named "condition.*" so capture() writes them to the condition. Confirm
	 * writes the model into the draft, while Cancel closes without writing it.
	 */
	private void buildConditions(){var l=SpawnerFlyoutUi.jsonLoadLayout(width,height);int x=l.x()+18,y=l.y()+16;label(x,y,tr("edit_conditions"),true);y+=24;String enabled=fieldName("enabled");label(x,y+6,enabled,true);int enabledX=x+font.width(enabled)+12;formControl(true,conditions.enabled(),enabledX,y,34,enabled,true,null,b->{capture();conditions.setEnabled(!conditions.enabled());init();});String mode=valueLabel(conditions.mode());choiceButton(enabledX+48,y,font.width(mode)+18,mode,true,null,b->{capture();conditions.toggleMode();init();});int rowsVisible=8;conditionScroll=Math.max(0,Math.min(conditionScroll,Math.max(0,conditions.size()-rowsVisible)));for(int i=conditionScroll;i<Math.min(conditions.size(),conditionScroll+rowsVisible);i++){int index=i;var c=conditions.conditionAt(i);String caption=(i+1)+". "+valueLabel(SpawnerJson.string(c,"type","tag"));int ry=y+30+(i-conditionScroll)*22;Button row=button(x,ry,208,caption,true,null,b->{capture();conditions.select(index);init();});conditionRows.put(row,index==conditions.selectedIndex());modalHover.addRegion(x,ry,208,18,()->caption,()->"");}int fx=l.x()+250,fy=l.y()+44;var c=conditions.selected();if(c!=null){conditionChoice("type",SpawnerConditionPanel.typeValues(true),fx,fy);fy+=36;conditionChoice("op",SpawnerConditionPanel.opsFor(c),fx,fy);fy+=36;if(SpawnerConditionPanel.needsScope(SpawnerJson.string(c,"type","tag"))){conditionChoice("scope",new String[]{"player","world"},fx,fy);fy+=36;}for(String key:List.of("key","value")){label(fx,fy,tr("condition."+key),true);input("condition."+key,SpawnerJson.string(c,key,""),fx,fy+12,l.width()-270,1024,true,true);fy+=38;}if(SpawnerConditionPanel.needsValueType(SpawnerJson.string(c,"type","tag"),SpawnerJson.string(c,"op","exists")))conditionChoice("valueType",new String[]{"auto","string","number"},fx,fy);}x=compact(x,l.footerY(),"add",true,()->{capture();conditions.add();conditions.setSelectedType("tag");conditionScroll=Math.max(0,conditions.size()-rowsVisible);init();});x=compact(x,l.footerY(),"duplicate",true,()->{capture();conditions.duplicateSelected();init();});x=compact(x,l.footerY(),"remove",true,()->{capture();conditions.removeSelected();init();});x=compact(x,l.footerY(),"up",true,()->{capture();conditions.moveSelected(-1);init();});compact(x,l.footerY(),"down",true,()->{capture();conditions.moveSelected(1);init();});button(l.primaryX(),l.footerY(),font.width(tr("confirm"))+16,tr("confirm"),true,null,b->{capture();draft.conditions(conditions.result());closeModal();});button(l.cancelX(),l.footerY(),font.width(tr("cancel"))+16,tr("cancel"),true,null,b->closeModal());}
	/**
	 * When the condition has no value the first option is used, and an empty option list makes the
	 * button do nothing. Type and operator changes go through model setters; other keys are stored
	 * as plain properties.
	 */
	private void conditionChoice(String key,String[] options,int x,int y){String value=SpawnerJson.string(conditions.selected(),key,options.length==0?"":options[0]);label(x,y,tr("condition."+key),true);String caption=valueLabel(value);choiceButton(x,y+12,font.width(caption)+20,caption,true,null,b->{if(options.length==0)return;openOptions(tr("condition."+key),value,options,chosen->{if(key.equals("type"))conditions.setSelectedType(chosen);else if(key.equals("op"))conditions.setSelectedOperator(chosen);else conditions.selected().addProperty(key,chosen);});});}
	/**
	 * Options are matched case-insensitively on label or id, and load rows are built from file
	 * names filtered locally. Picker rows are returned unchanged because the server already
	 * filtered them by the query.
	 */
	private List<Row> filteredRows(){if(modal.equals("options")){String q=search.toLowerCase(java.util.Locale.ROOT);return rows.stream().filter(r->r.label.toLowerCase(java.util.Locale.ROOT).contains(q)||r.id.toLowerCase(java.util.Locale.ROOT).contains(q)).toList();}if(!modal.equals("load"))return rows;String q=search.toLowerCase(java.util.Locale.ROOT);return files.stream().filter(s->s.toLowerCase(java.util.Locale.ROOT).contains(q)).map(s->new Row(s,s)).toList();}
	
	/**
	 * Draws in editor space by scaling the pose. The order is panels, main controls, page extras,
	 * then the dialog pass. Main tooltips are hidden while a choice menu or dialog is open, or the
	 * mouse is over a "🔍" button. The finally block still moves to the next stratum, draws the
	 * choice menu above everything and pops the matrix.
	 */
	@Override public void extractRenderState(GuiGraphicsExtractor g,int mouseX,int mouseY,float partial){int mx=(int)(mouseX/scale);int my=(int)(mouseY/scale);g.pose().pushMatrix();PortGui.scale(g,scale,scale,1);try{g.fill(0,0,width,height,0xD0101116);SpawnerSkin.drawClientMainPanel(g,6,6,width-12,height-12,0xF0181D24,0xFF6A7689);SpawnControlUiSkin.drawDivider(g,16,44,width-32,0xFF556172);SpawnerSkin.drawClientPanel(g,12,50,bodyX-20,height-62,0xB51F2228,0xFF3A3F4A);SpawnerSkin.drawClientPanel(g,bodyX,50,bodyWidth,48,0xB51F2228,0xFF3A3F4A);SpawnerSkin.drawClientPanel(g,bodyX,104,bodyWidth,height-116,0xB51F2228,0xFF3A3F4A);for(int[]line:sectionLines)SpawnControlUiSkin.drawDivider(g,line[0],line[1],line[2],0xFF46505B);for(int[]line:verticalLines)g.fill(line[0],line[1],line[0]+1,line[1]+line[2],0xFF46505B);drawControls(g,mx,my,partial,false);if(page==0)drawTargets(g,mx,my);else formBar.extractRenderState(g,mx,my);if(page==5)drawPreview(g,partial);if(!modal.isEmpty()){SpawnerFlyoutUi.begin(g,width,height);try{if(modal.equals("save")||modal.equals("confirm")||modal.equals("error")){var l=SpawnerFlyoutUi.jsonSaveAsLayout(width,height);SpawnerFlyoutUi.drawPanel(g,l.x(),l.y(),l.width(),l.height());if(modal.equals("confirm")||modal.equals("error"))wrap(g,message,l.x()+18,l.y()+52,l.width()-36,0xFFCAD9EA);}else{var l=SpawnerFlyoutUi.jsonLoadLayout(width,height);SpawnerFlyoutUi.drawPanel(g,l.x(),l.y(),l.width(),l.height());if(!modal.equals("conditions"))drawRows(g,mx,my);}drawControls(g,mx,my,partial,true);if(!modal.equals("save")&&!modal.equals("confirm"))modalHover.extractRenderState(g,font,mx,my,width,height,EditorChoiceMenu.active(this));}finally{SpawnerFlyoutUi.end(g);}}hover.extractRenderState(g,font,mx,my,width,height,EditorChoiceMenu.active(this)||!modal.isEmpty()||actions.stream().anyMatch(a->a.label.equals("🔍")&&a.contains(mx,my)));if(page==0)targetHover.extractRenderState(g,font,mx,my,width,height,EditorChoiceMenu.active(this)||!modal.isEmpty());}finally{g.nextStratum();EditorChoiceMenu.extractRenderState(this,g);g.pose().popMatrix();}}
	/**
	 * Draws only the labels, actions and inputs whose dialog flag matches this pass. Main-screen
	 * hover highlighting is off while a dialog is open, but selected tabs stay highlighted. Each
	 * button's look comes from whichever registry contains it: navigation, condition row, switch,
	 * swatch or choice. Otherwise its toolbar icon is used, or a plain button.
	 */
	private void drawControls(GuiGraphicsExtractor g,int mx,int my,float partial,boolean popup){for(Label l:labels)if(l.modal==popup)g.text(font,l.text,l.x,l.y,l.color,false);for(Action a:actions)if(a.modal==popup){boolean active=a.widget.active;boolean over=(a.contains(mx,my)||a.widget.isFocused())&&(popup||modal.isEmpty())||!popup&&activeTabs.contains(a.widget);if(a.label.equals("🔍")){if(!SpawnerSkin.drawClientButton(g,a.x,a.y,a.w,20,active,over))SpawnerSkin.drawClientInnerPanel(g,a.x,a.y,a.w,20,over?0xFF30435A:0xFF1B2938,0xFF6786A6);g.text(font,a.label,a.x+(a.w-font.width(a.label))/2,a.y+6,active?0xFFE5EDF7:0xFF697887,false);continue;}if(navigationRows.contains(a.widget)){boolean selectedRow=activeTabs.contains(a.widget);SpawnerListUi.draw(g,new SpawnerListUi.Row(a.x,a.y,a.w,20),selectedRow,over);g.text(font,a.label,a.x+(a.w-font.width(a.label))/2,a.y+6,selectedRow?0xFFA7FF70:0xFFCAD9EA,false);continue;}if(conditionRows.containsKey(a.widget)){boolean selectedRow=conditionRows.get(a.widget);SpawnerListUi.draw(g,new SpawnerListUi.Row(a.x,a.y,a.w,18),selectedRow,over);scissor(g,a.x+2,a.y,a.x+a.w-2,a.y+18);try{g.text(font,a.label,a.x+8,a.y+5,selectedRow?0xFFA7FF70:0xFFCAD9EA,false);}finally{g.disableScissor();}continue;}if(switchRows.containsKey(a.widget)){boolean on=switchRows.get(a.widget);if(!SpawnControlUiSkin.drawSwitch(g,a.x,a.y+3,34,14,on,active)){g.fill(a.x,a.y+3,a.x+34,a.y+17,on?0xFF487B69:0xFF354052);g.fill(a.x+(on?22:2),a.y+5,a.x+(on?32:12),a.y+15,0xFFA8D4C0);}continue;}if(swatchRows.containsKey(a.widget)){SpawnerNamedColorScreen.drawSwatch(g,a.x,a.y,a.w,20,swatchRows.get(a.widget),active,over||a.widget.isFocused());continue;}if(choiceRows.contains(a.widget)){SpawnChoiceFieldUi.draw(g,font,a.x,a.y,a.w,a.label,active,over,mx,my);continue;}if(a.icon!=null){SpawnerSkin.drawClientToolbarButton(g,font,a.x,a.y,a.w,20,a.icon,a.label,active,over,false);continue;}if(!SpawnerSkin.drawClientButton(g,a.x,a.y,a.w,20,active,over))SpawnerSkin.drawClientInnerPanel(g,a.x,a.y,a.w,20,over?0xFF30435A:0xFF1B2938,0xFF6786A6);g.text(font,a.label,a.x+(a.w-font.width(a.label))/2,a.y+6,active?0xFFE5EDF7:0xFF697887,false);}for(SpawnerEditorWidgets.Input input:inputs)if(input.modal==popup)input.extractRenderState(g,mx,my,partial);}
	/**
	 * Clamps pickerScroll to the filtered list before drawing, because a narrower search can leave
	 * it past the end, and refills the dialog tooltips for the rows now visible.
	 */
	private void drawRows(GuiGraphicsExtractor g,int mx,int my){var l=SpawnerFlyoutUi.jsonLoadLayout(width,height);var display=filteredRows();int count=SpawnerListUi.visible(l);pickerScroll=Math.max(0,Math.min(pickerScroll,Math.max(0,display.size()-count)));modalHover.clearRegions();SpawnerFlyoutUi.drawInnerPanel(g,l.listX(),l.listY(),l.listWidth(),l.listHeight());scissor(g,l.listX()+2,l.listY()+2,l.listX()+l.listWidth()-10,l.listY()+l.listHeight()-2);try{if(display.isEmpty())g.text(font,tr("empty"),l.listX()+8,l.listY()+8,0xFFCAD9EA,false);for(int i=pickerScroll;i<Math.min(display.size(),pickerScroll+count);i++){var row=display.get(i);var rect=SpawnerListUi.row(l,i-pickerScroll);boolean selectedRow=row.id.equals(selected);SpawnerListUi.draw(g,rect,selectedRow,rect.contains(mx,my));g.text(font,(row.group?"> ":"")+row.label,rect.x()+8,rect.y()+5,selectedRow?0xFFA7FF70:0xFFCAD9EA,false);modalHover.addRegion(rect.x(),rect.y(),rect.width(),rect.height(),()->row.label,()->"");}}finally{g.disableScissor();}SpawnerFlyoutUi.drawLoadScrollbar(g,l,display.size(),count,pickerScroll,dragScroll);}
	/**
	 * The renderer returns its own problem text, which replaces the stored preview error; any
	 * problem is drawn wrapped and clipped inside the preview box.
	 */
	private void drawPreview(GuiGraphicsExtractor g,float partial){int x=width-226,y=132,w=202,h=Math.min(300,height-176);SpawnerSkin.drawClientInnerPanel(g,x,y,w,h,0xFF18212D,0xFF465D78);CompoundTag visual=preview.visual();String problem=preview.error();if(visual!=null){scissor(g,x+2,y+2,x+w-2,y+h-2);try{problem=SpawnerVisualRenderer.renderPreview(visual,g,x,y,w,h,partial);}finally{g.disableScissor();}}if(!problem.isEmpty()){scissor(g,x+4,y+4,x+w-4,y+h-4);try{wrap(g,tr("preview_failed",problem),x+8,y+8,w-16,0xFFFF9292);}finally{g.disableScissor();}}}
	private void scissor(GuiGraphicsExtractor g,int left,int top,int right,int bottom){g.enableScissor(left,top,right,bottom);}
	/**
	 * Breaks a line before a code point that would make it wider than `max`, or at a newline,
	 * which is not drawn; each line moves down 12 units.
	 */
	private void wrap(GuiGraphicsExtractor g,String text,int x,int y,int max,int color){StringBuilder line=new StringBuilder();int yy=y;for(int cp:text.codePoints().toArray()){String next=new String(Character.toChars(cp));if(cp=='\n'||font.width(line+next)>max){g.text(font,line.toString(),x,yy,color,false);line.setLength(0);yy+=12;}if(cp!='\n')line.append(next);}if(!line.isEmpty())g.text(font,line.toString(),x,yy,color,false);}
	
	/**
	 * Without a dialog, the target list or form scrollbar gets the click first. List dialogs
	 * handle their scrollbar thumb and rows, and any click inside the list box is taken. In the
	 * options dialog a left click picks the row. A group row loads that namespace from its first
	 * page, and any other row becomes the selection and is copied into the read-only box.
	 */
	private boolean click(double mx,double my,int button){boolean popup=!modal.isEmpty();if(!popup){if(page==0&&clickTargets(mx,my,button))return true;if(page!=0&&formBar.mouseClicked(mx,my,button)){capture();scroll=formBar.offset();init();return true;}}if(popup&&!Set.of("save","confirm","error","conditions").contains(modal)){var l=SpawnerFlyoutUi.jsonLoadLayout(width,height);var list=filteredRows();var bar=SpawnerFlyoutUi.loadScrollbar(l,list.size(),SpawnerListUi.visible(l),pickerScroll);if(bar.contains(mx,my)){dragScroll=true;scrollGrab=bar.grabOffset(my);return true;}if(mx>=l.listX()&&mx<l.listX()+l.listWidth()&&my>=l.listY()&&my<l.listY()+l.listHeight()){for(int n=0;n<SpawnerListUi.visible(l)&&pickerScroll+n<list.size();n++){if(SpawnerListUi.row(l,n).contains(mx,my)){var row=list.get(pickerScroll+n);if(modal.equals("options")){if(button==0)selectOption(row.id);return true;}if(row.group){pickerNamespace=row.id;search="";selected="";pickerScroll=0;pickerOffset=0;rows=List.of();init();requestCatalog();}else{selected=row.id;for(var in:inputs)if(in.key.equals("selected"))in.text(selected);}break;}}return true;}}
		// Inputs take focus before buttons. Buttons are checked on a copy because pressing one
		// usually calls init(), which clears `actions`. While a dialog is open, clicks that hit
		// nothing are still taken, so they cannot reach the form underneath.
		for(SpawnerEditorWidgets.Input in:inputs)in.focus(false);focused=null;for(SpawnerEditorWidgets.Input in:inputs)if(in.modal==popup&&in.widget.active&&in.contains(mx,my)){focused=in;setFocused(in.widget);in.focus(true);in.click(mx,my,button);return true;}for(Action a:List.copyOf(actions))if(a.modal==popup&&a.widget.active&&a.contains(mx,my)){setFocused(a.widget);capture();net.minecraft.client.Minecraft.getInstance().getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK,1));a.press.onPress(a.widget);return true;}return popup;}
	/**
	 * Captures first because resizing re-runs init(), which would otherwise lose text that was
	 * typed but not stored.
	 */
	@Override public void resize(net.minecraft.client.Minecraft minecraft,int w,int h){capture();super.resize(minecraft,w,h);}
	/**
	 * The floating choice menu takes the click first; the rest is converted to editor units.
	 */
	@Override public boolean mouseClicked(double x,double y,int b){if(EditorChoiceMenu.click(this,x,y,b))return true;return click(x/scale,y/scale,b);}
	/**
	 * Ends every drag; afterwards only a focused input can still use the release.
	 */
	@Override public boolean mouseReleased(double x,double y,int b){if(EditorChoiceMenu.release(this))return true;dragScroll=false;formBar.mouseReleased(b);poolBar.mouseReleased(b);return focused!=null&&focused.release(x/scale,y/scale,b);}
	/**
	 * Dragging the form scrollbar rebuilds the form at the new offset, while the target bar only
	 * moves the list; list dialogs map the mouse y and the grab offset to a scroll position.
	 */
	@Override public boolean mouseDragged(double x,double y,int b,double dx,double dy){if(EditorChoiceMenu.drag(this,y))return true;if(modal.isEmpty()&&page!=0&&formBar.mouseDragged(y/scale,b)){capture();scroll=formBar.offset();init();return true;}if(modal.isEmpty()&&page==0&&poolBar.mouseDragged(y/scale,b)){poolScroll=poolBar.offset();return true;}if(dragScroll){var l=SpawnerFlyoutUi.jsonLoadLayout(width,height);pickerScroll=SpawnerFlyoutUi.loadScrollFromMouse(l,filteredRows().size(),SpawnerListUi.visible(l),y/scale,scrollGrab);return true;}return focused!=null&&focused.drag(x/scale,y/scale,b,dx/scale,dy/scale);}
	/**
	 * Each wheel event moves one step whatever its size (signum). The order is the choice menu,
	 * then the input under the mouse, then the conditions dialog, then list dialogs, then the
	 * target list area, then the form area. With a dialog open, unused scrolls are still taken.
	 */
	@Override public boolean mouseScrolled(double x,double y,double horizontalDelta,double delta){if(EditorChoiceMenu.wheel(this,delta))return true;for(var in:inputs)if(in.modal==!modal.isEmpty()&&in.wheel(x/scale,y/scale,delta))return true;if(modal.equals("conditions")){capture();conditionScroll=Math.max(0,conditionScroll-(int)Math.signum(delta));init();return true;}if(modal.equals("load")||modal.equals("picker")||modal.equals("options")){pickerScroll=Math.max(0,pickerScroll-(int)Math.signum(delta));return true;}if(modal.isEmpty()&&page==0&&x/scale>=bodyX+10&&x/scale<bodyX+10+Math.min(236,(bodyWidth-30)/3)&&y/scale>=poolY&&y/scale<height-24){poolScroll=poolBar.scrollBy(-(int)Math.signum(delta));return true;}if(modal.isEmpty()&&page>0&&x/scale>=bodyX&&y/scale>=104&&y/scale<height-12){scrollFields(-(int)Math.signum(delta));return true;}return !modal.isEmpty();}
	/**
	 * Tab cycles through the active, visible widgets of the current layer sorted top to bottom,
	 * then left to right. Setting either of the two lowest modifier bits reverses the direction,
	 * and floorMod wraps around. With 5 widgets, going forward from index 4 gives 0, and going
	 * backward with nothing focused gives index 4.
	 */
	@Override public boolean keyPressed(int key,int scan,int modifiers){if(EditorChoiceMenu.key(this,key))return true;/* Escape */if(key==41){if(modal.equals("error"))dismissError();else if(!modal.isEmpty())closeModal();else onClose();return true;}/* Tab */if(key==43){boolean popup=!modal.isEmpty();List<net.minecraft.client.gui.components.AbstractWidget> active=new ArrayList<>();for(Action action:actions)if(action.modal==popup&&action.widget.active&&action.widget.visible)active.add(action.widget);for(SpawnerEditorWidgets.Input input:inputs)if(input.modal==popup&&input.widget.active&&input.widget.visible)active.add(input.widget);active.sort(Comparator.comparingInt(net.minecraft.client.gui.components.AbstractWidget::getY).thenComparingInt(net.minecraft.client.gui.components.AbstractWidget::getX));if(active.isEmpty())return true;boolean forward=(modifiers&3)==0;int current=active.indexOf(getFocused());if(current<0)current=forward?-1:0;int next=Math.floorMod(current+(forward?1:-1),active.size());for(SpawnerEditorWidgets.Input input:inputs)input.focus(false);net.minecraft.client.gui.components.AbstractWidget widget=active.get(next);setFocused(widget);widget.setFocused(true);focused=inputs.stream().filter(input->input.widget==widget).findFirst().orElse(null);return true;}if(focused!=null){boolean used=focused.key(key,scan,modifiers);afterInput();return used;}if(getFocused()instanceof Button button&&button.active)return button.keyPressed(new KeyEvent(key,scan,modifiers));return !modal.isEmpty();}
	/**
	 * Characters go only to the focused input; with no input focused, a dialog still takes the
	 * event.
	 */
	@Override public boolean charTyped(char c,int modifiers){if(EditorChoiceMenu.character(this))return true;if(focused==null)return !modal.isEmpty();boolean used=focused.character(c,modifiers);afterInput();return used;}
	/**
	 * Editing the main form captures at once so the page-5 preview follows typing. An options
	 * search filters locally right away. A picker search clears the old rows and selection and
	 * waits 350 ms after the last keystroke before asking again.
	 */
	private void afterInput(){if(focused!=null&&modal.isEmpty()){capture();if(page==5)queuePreview();}if(focused!=null&&focused.key.equals("search")&&!search.equals(focused.text())){if(modal.equals("options")){search=focused.text();pickerScroll=0;return;}search=focused.text();selected="";pickerOffset=0;pickerScroll=0;requests.remove("list");rows=List.of();for(SpawnerEditorWidgets.Input i:inputs)if(i.key.equals("selected"))i.text("");searchAt=System.currentTimeMillis()+350;}}
	/**
	 * Sends a preview when its wait is over, and sends the delayed catalog search only if the
	 * picker is still open.
	 */
	@Override public void tick(){if(preview.due(System.currentTimeMillis()))requestVisual();if(searchAt!=0&&System.currentTimeMillis()>=searchAt){searchAt=0;if(modal.equals("picker"))requestCatalog();}}
	@Override public boolean isPauseScreen(){return false;}
	/**
	 * Captures before closing so what was typed last reaches `values`.
	 */
	@Override public void onClose(){capture();super.onClose();}
	
	/**
	 * File lists are used only while the load dialog is open. Preview replies need an id the
	 * preview state accepts, and the visual tag must have an Id and a Kind of item, entity or
	 * block, or it fails as "model". Other actions must match `requests`, and error codes are
	 * translated when a translation exists. List replies apply only to an open picker, and any
	 * other matched reply reports that the item was given.
	 */
	void receive(long request,String action,com.google.gson.JsonObject data){if(action.equals("files")){if(!modal.equals("load"))return;if(data.has("error")){error(tr("error",data.get("error").getAsString()));return;}List<String>result=new ArrayList<>();for(var e:data.getAsJsonArray("files"))result.add(e.getAsString());files=List.copyOf(result);return;}if(action.equals("load_file")){receiveServerJsonLoadResult(request,"spawner",SpawnerJson.string(data,"path",""),!data.has("error"),SpawnerJson.string(data,"definition",""),SpawnerJson.string(data,"error",""));return;}if(action.equals("save_file")){receiveServerJsonSaveResult(request,"spawner",SpawnerJson.string(data,"path",""),!data.has("error"),SpawnerJson.string(data,"error",""));return;}if(action.equals("preview")){if(!preview.accepts(request))return;if(data.has("error")){preview.fail(request,data.get("error").getAsString());return;}try{CompoundTag next=SpawnerAccess.parseTag(data.get("visual").getAsString());if(next.isEmpty()||next.getStringOr("Id","").isEmpty()||!Set.of("item","entity","block").contains(next.getStringOr("Kind","")))throw new IllegalArgumentException("model");preview.complete(request,next);}catch(RuntimeException e){preview.fail(request,String.valueOf(e.getMessage()));}return;}if(!Objects.equals(requests.get(action),request))return;requests.remove(action);capture();if(data.has("error")){String code=data.get("error").getAsString();String translated=tr("error."+code);error(tr("error",translated.equals("spawner.drm_spawn_control.error."+code)?code:translated));return;}if(action.equals("list")){if(!modal.equals("picker"))return;List<Row>result=new ArrayList<>();for(var e:data.getAsJsonArray("rows")){var row=e.getAsJsonObject();result.add(new Row(row.get("id").getAsString(),row.get("label").getAsString(),row.has("group")&&row.get("group").getAsBoolean()));}rows=List.copyOf(result);pickerTotal=data.get("total").getAsInt();return;}status(tr("item_given"));}
	/**
	 * A load reply counts only for the current loadRequest and for spawner files. It replaces the
	 * draft, path and baseline, clears the inputs and reopens the form; a parse failure shows an
	 * error instead. A save reply counts only for saveRequest, and on success the sent JSON
	 * becomes the new baseline.
	 */
	public void receiveServerJsonList(String kind,List<String>entries){if("spawner".equals(kind))files=List.copyOf(entries);}public void receiveServerJsonLoadResult(long id,String kind,String loadedPath,boolean success,String json,String detail){if(id!=loadRequest||!"spawner".equals(kind))return;if(!success){error(tr("error",detail));return;}try{draft=SpawnerDefinition.parse(json);pullValues();path=loadedPath;savedJson=draft.serialize();modal="";scroll=0;inputs.clear();status(tr("loaded"));init();if(page==5)queuePreview();}catch(RuntimeException e){error(tr("invalid",e.getMessage()));}}public void receiveServerJsonSaveResult(long id,String kind,String resultPath,boolean success,String detail){if(id!=saveRequest||!"spawner".equals(kind))return;if(success){capture();path=resultPath;savedJson=pendingSaveJson;modal="";status(tr("saved"));init();}else error(tr("error",detail));}
	/**
	 * Closes any open choice menu that belongs to this screen.
	 */
	@Override public void removed(){EditorChoiceMenu.close(this);super.removed();}

	/**
	 * Choice buttons get 8 extra units, and single-word labels at least their text width plus 26,
	 * so the dropdown marker fits.
	 */
	private Button choiceButton(int x,int y,int w,String text,boolean popup,SpawnerSkin.ToolbarIcon icon,Button.OnPress press){int measured=SpawnChoiceFieldUi.singleWord(text)?Math.max(w+8,font.width(text)+26):w+8;Button b=button(x,y,measured,text,popup,icon,press);choiceRows.add(b);return b;}
	/**
	 * Switches are always 34 units wide, and their on state is recorded so drawControls can paint
	 * the knob.
	 */
	private Button formControl(boolean isSwitch,boolean on,int x,int y,int w,String text,boolean popup,SpawnerSkin.ToolbarIcon icon,Button.OnPress press){if(!isSwitch)return choiceButton(x,y,w,text,popup,icon,press);Button b=button(x,y,34,text,popup,icon,press);switchRows.put(b,on);return b;}
}
