/*
 * Stand-in host: reads the plain JSON metadata of entities (entity/<number>.json), forms
 * (form/<formId>.json) and apps (app/<number>.json) from the classpath, once each. An entity with
 * "base" has the fields of that entity (its own "fields" added or overriding) and keeps its rows in
 * that entity's table.
 */
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.ByteStreams;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.MuliLangTextProp;

public final class Meta {
    private static final Map<String, Optional<DynamicObjectType>> ENTITIES = new ConcurrentHashMap<>();
    private static final Map<String, Optional<FormMeta>> FORMS = new ConcurrentHashMap<>();

    private Meta() {
    }

    /** Reads a classpath JSON resource, keeping key order; null when it is absent. */
    public static JSONObject json(String resource) {
        try (InputStream in = Meta.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            byte[] bytes = ByteStreams.toByteArray(in);
            return JSON.parseObject(new String(bytes, StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    /** The entity type of that number, or null when it has no metadata. */
    public static DynamicObjectType entity(String number) {
        if (number == null) {
            return null;
        }
        return ENTITIES.computeIfAbsent(number, n -> {
            JSONObject json = json("entity/" + n + ".json");
            if (json == null) {
                return Optional.empty();
            }
            if (json.containsKey("base")) {
                JSONObject own = json.getJSONObject("fields");
                json = json("entity/" + json.getString("base") + ".json");
                if (own != null) {
                    json.getJSONObject("fields").putAll(own);
                }
            }
            MainEntityType type = new MainEntityType(n);
            if (!"none".equals(json.getString("pk"))) {
                type.addProperty(new DynamicProperty("id", "string".equals(json.getString("pk")) ? "text" : "long", null));
            }
            addFields(type, json.getJSONObject("fields"));
            if (json.getJSONArray("mustinput") != null) {
                type.getMustInputFields().addAll(json.getJSONArray("mustinput").toJavaList(String.class));
            }
            return Optional.of(type);
        }).orElse(null);
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            String name = e.getKey();
            if (e.getValue() instanceof String) {
                type.addProperty(simpleProperty(name, (String) e.getValue()));
                continue;
            }
            JSONObject spec = (JSONObject) e.getValue();
            if (spec.containsKey("entry")) {
                DynamicProperty p = new DynamicProperty(name, "entry", null);
                DynamicObjectType rowType = new EntityType(name);
                rowType.addProperty(new DynamicProperty("id", "long", null));
                rowType.addProperty(new DynamicProperty("seq", "int", null));
                addFields(rowType, spec.getJSONObject("entry"));
                p.setItemType(rowType);
                type.addProperty(p);
            } else if (spec.containsKey("mulbasedata")) {
                String ref = spec.getString("mulbasedata");
                DynamicProperty p = new MulBasedataProp(name, ref);
                DynamicObjectType rowType = new DynamicObjectType(name);
                rowType.addProperty(new DynamicProperty("pkid", "long", null));
                rowType.addProperty(new BasedataProp("fbasedataid", ref));
                p.setItemType(rowType);
                type.addProperty(p);
            } else if (spec.containsKey("kind")) {
                type.addProperty(simpleProperty(name, spec.getString("kind")));
            } else {
                type.addProperty(new BasedataProp(name, spec.getString("basedata")));
            }
            if (spec.containsKey("default")) {
                type.getProperty(name).setDefaultValue(spec.get("default"));
            }
        }
    }

    /** The table an entity's rows are kept in: "table" when it extends another entity, else itself. */
    public static String table(String number) {
        JSONObject json = entity(number) == null ? null : json("entity/" + number + ".json");
        if (json != null && json.containsKey("base")) {
            return table(json.getString("base"));
        }
        return json == null || !json.containsKey("table") ? number : json.getString("table");
    }

    private static DynamicProperty simpleProperty(String name, String kind) {
        if ("mltext".equals(kind)) {
            return new MuliLangTextProp(name);
        }
        if ("boolean".equals(kind)) {
            return new BooleanProp(name);
        }
        return "long".equals(kind) ? new LongProp(name, false) : new DynamicProperty(name, kind, null);
    }

    /** The form of that id, or null when it has no layout. */
    public static FormMeta form(String formId) {
        if (formId == null) {
            return null;
        }
        return FORMS.computeIfAbsent(formId, id -> {
            JSONObject json = json("form/" + id + ".json");
            return json == null ? Optional.<FormMeta>empty() : Optional.of(new FormMeta(id, json));
        }).orElse(null);
    }

    /** A form's layout: its data entity, plug-ins and controls; "list" holds the same for its list. */
    public static final class FormMeta {
        private final String entity;
        private final List<String> plugins = new ArrayList<>();
        private final List<String> importPlugins = new ArrayList<>();
        private final Map<String, String> controls = new LinkedHashMap<>();
        private final JSONObject operations;
        private final FormMeta list;

        FormMeta(String id, JSONObject json) {
            this.entity = json.containsKey("entity") ? json.getString("entity") : id;
            if (json.getJSONArray("plugins") != null) {
                plugins.addAll(json.getJSONArray("plugins").toJavaList(String.class));
            }
            if (json.getJSONArray("importplugins") != null) {
                importPlugins.addAll(json.getJSONArray("importplugins").toJavaList(String.class));
            }
            JSONObject ctrls = json.getJSONObject("controls");
            if (ctrls != null) {
                ctrls.forEach((k, v) -> controls.put(k, String.valueOf(v)));
            }
            operations = json.containsKey("operations") ? json.getJSONObject("operations") : new JSONObject();
            JSONObject listJson = json.getJSONObject("list");
            if (listJson != null && !listJson.containsKey("entity")) {
                listJson.put("entity", entity);
            }
            this.list = listJson == null ? null : new FormMeta(id, listJson);
        }

        public String getEntity() {
            return entity;
        }

        public List<String> getPlugins() {
            return plugins;
        }

        /** The plug-ins of this bill's import page. */
        public List<String> getImportPlugins() {
            return importPlugins;
        }

        /** Control key to control type, in layout order. */
        public Map<String, String> getControls() {
            return controls;
        }

        /** The operation type of a key ("FormOperate" when the layout names none). */
        public String getOperationType(String key) {
            JSONObject op = operations.getJSONObject(key);
            return op == null || !op.containsKey("type") ? "FormOperate" : op.getString("type");
        }

        /** The server-side plug-in classes of an operation key, in order. */
        public List<String> getOperationPlugins(String key) {
            JSONObject op = operations.getJSONObject(key);
            return op == null || op.getJSONArray("plugins") == null ? new ArrayList<>()
                : op.getJSONArray("plugins").toJavaList(String.class);
        }

        /** The list layout of this form, or null. */
        public FormMeta getList() {
            return list;
        }
    }
}
