/*
 * Wraps an editor model that is created and driven only through reflection, so this client-side
 * class depends on the target type by name alone. The constructor builds one target instance from
 * a JsonObject and keeps it as the single piece of shared state. Each accessor forwards to a
 * method of the same name on that instance through SpawnerDrm.invoke and casts the returned Object
 * to the expected type.
 */
package net.lorvifen.spawncontrol.client;

import com.google.gson.JsonObject;

import net.lorvifen.spawncontrol.spawner.SpawnerDrm;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class SpawnerConditionModel {
    private static final String TYPE =
            "net.lorvifen.gameeditor.dialogue.DialogueConditionGroupEditorModel";

    private final Object model;

    /**
     * getConstructor finds only a public constructor taking exactly one JsonObject; a missing
     * class or constructor, or a throwing constructor, is rethrown as IllegalArgumentException
     * with the cause kept.
     */
    SpawnerConditionModel(JsonObject source) {
        try {
            model = Class.forName(TYPE)
                    .getConstructor(JsonObject.class)
                    .newInstance(source);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalArgumentException("drm_condition_api", exception);
        }
    }

    /**
     * The class name, target and exact parameter types are passed along so the method can be
     * resolved; primitive arguments arrive boxed through the varargs.
     */
    private Object call(String name, Class<?>[] types, Object... args) {
        return SpawnerDrm.invoke(TYPE, model, name, types, args);
    }

    /**
     * An empty type array selects the no-argument overload of the named method.
     */
    private Object call(String name) {
        return call(name, new Class[0]);
    }

    JsonObject result() {
        return (JsonObject) call("result");
    }

    JsonObject selected() {
        return (JsonObject) call("selected");
    }

    JsonObject conditionAt(int index) {
        return (JsonObject) call("conditionAt", new Class[] {int.class}, index);
    }

    /**
     * The cast and unboxing mean a null result throws NullPointerException and a result of another
     * type throws ClassCastException.
     */
    boolean enabled() {
        return (Boolean) call("enabled");
    }

    void setEnabled(boolean enabled) {
        call("setEnabled", new Class[] {boolean.class}, enabled);
    }

    String mode() {
        return (String) call("mode");
    }

    void toggleMode() {
        call("toggleMode");
    }

    int selectedIndex() {
        return (Integer) call("selectedIndex");
    }

    int size() {
        return (Integer) call("size");
    }

    void select(int index) {
        call("select", new Class[] {int.class}, index);
    }

    void add() {
        call("add");
    }

    void duplicateSelected() {
        call("duplicateSelected");
    }

    void removeSelected() {
        call("removeSelected");
    }

    /**
     * The offset is forwarded unchecked, so range handling is left to the target.
     */
    void moveSelected(int offset) {
        call("moveSelected", new Class[] {int.class}, offset);
    }

    void setSelectedType(String type) {
        call("setSelectedType", new Class[] {String.class}, type);
    }

    void setSelectedOperator(String operator) {
        call("setSelectedOperator", new Class[] {String.class}, operator);
    }
}
