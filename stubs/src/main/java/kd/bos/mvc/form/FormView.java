/*
 * Stand-in host: the runtime of one opened form. open() reads the form's layout, creates its
 * plug-ins and model and fires the life-cycle events in the platform's order. Host-side methods act
 * as the user (click, invokeOperation, the model's setValue), and what the user sees is recorded
 * here for reading back: forms shown, messages, visibility, control metadata, returned data, close.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.host.Meta;
import kd.bos.host.Meta.FormMeta;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;

public class FormView implements IBillView {
    private static final String[] CONTROL_PACKAGES = {"kd.bos.form.control.", "kd.bos.form.container.",
        "kd.bos.form.field.", "kd.bos.list.", "kd.bos.filter.", "kd.bos.ext.form.control.", "kd.bos.ext.hr.ruleengine.controls."};
    private static long pageCounter;

    protected final FormShowParameter param;
    protected final FormMeta meta;
    private final FormView parent;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    protected FormDataModel model;
    private final Map<String, String> pageCache = new HashMap<>();
    private final Map<String, Control> controls = new HashMap<>();

    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final Map<String, FormView> children = new LinkedHashMap<>();
    private final List<String> messages = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final Map<String, OperateOption> operateOptions = new HashMap<>();
    private Object returnData;
    private boolean closed;
    private BillOperationStatus billStatus;
    private final Map<String, Integer> clientCallBacks = new LinkedHashMap<>();
    protected boolean openCancelled;
    private TreeListView treeListView;
    private final List<Map<String, Object>> clientActions = new ArrayList<>();
    private String formTitle;

    protected FormView(FormShowParameter param, FormMeta meta, FormView parent) {
        this.param = param;
        this.meta = meta;
        this.parent = parent;
    }

    /** Opens a form as the host does; null when the form has no layout here. */
    public static FormView open(FormShowParameter param) {
        return open(param, null);
    }

    static FormView open(FormShowParameter param, FormView parent) {
        FormView view;
        if (param instanceof ListShowParameter) {
            FormMeta bill = Meta.form(((ListShowParameter) param).getBillFormId());
            if (bill == null || bill.getList() == null) {
                return null;
            }
            if ("bos_listf7".equals(param.getFormId())) {
                FormShowParameter f7 = new FormShowParameter();
                f7.setFormId(param.getFormId());
                parent = new FormView(f7, null, parent);
                parent.start();
            }
            FormMeta own = Meta.form(param.getFormId());
            view = new ListView((ListShowParameter) param, own != null ? own : bill.getList(), parent);
        } else {
            FormMeta form = Meta.form(param.getFormId());
            if (form == null) {
                return null;
            }
            view = new FormView(param, form, parent);
        }
        view.start();
        return view;
    }

    protected DynamicObjectType modelType() {
        return meta == null ? null : Meta.entity(meta.getEntity());
    }

    protected void start() {
        if (param.getPageId() == null) {
            param.setPageId(newPageId());
        }
        if (parent != null) {
            param.setParentPageId(parent.getPageId());
        }
        model = new FormDataModel(modelType());
        if (meta != null) {
            for (String className : meta.getPlugins()) {
                IFormPlugin plugin = newPlugin(className);
                plugin.setView(this);
                plugins.add(plugin);
                model.addDataModelChangeListener(plugin);
            }
        }
        fire(IFormPlugin::initialize);
        fire(p -> {
            if (p instanceof AbstractTreeListPlugin) {
                ((AbstractTreeListPlugin) p).initializeTree(new EventObject(this));
            }
        });
        fire(p -> p.registerListener(new EventObject(this)));
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(this);
        fire(p -> p.preOpenForm(preOpen));
        if (preOpen.isCancel()) {
            openCancelled = true;
            messages.add(preOpen.getCancelMessage());
            return;
        }
        loadData();
        fire(p -> p.beforeBindData(new EventObject(this)));
        fire(p -> p.afterBindData(new EventObject(this)));
    }

    private static IFormPlugin newPlugin(String className) {
        return newInstance(className);
    }

    @SuppressWarnings("unchecked")
    private static <T> T newInstance(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create plug-in " + className, e);
        }
    }

    private static synchronized String newPageId() {
        return "page" + (++pageCounter);
    }

    /** Loads the record named by the show parameter's pk, or starts new data. */
    protected void loadData() {
        Object pk = param instanceof BaseShowParameter ? ((BaseShowParameter) param).getPkId() : null;
        if (pk != null && model.getDataEntity() != null) {
            DynamicObject obj = Store.loadOne(model.getDataEntity().getDynamicObjectType().getName(), pk);
            if (obj == null) {
                throw new IllegalArgumentException("no record " + pk + " in " + meta.getEntity());
            }
            model.setDataEntity(obj);
            fire(p -> p.afterLoadData(new EventObject(this)));
        } else {
            fire(p -> p.afterCreateNewData(new EventObject(this)));
        }
    }

    protected void fire(Consumer<IFormPlugin> event) {
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            event.accept(plugin);
        }
    }

    @Override
    public String getPageId() {
        return param.getPageId();
    }

    @Override
    public String getEntityId() {
        return meta == null ? null : meta.getEntity();
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return param;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return pageCache.get(key);
            }

            @Override
            public void put(String key, String value) {
                pageCache.put(key, value);
            }

            @Override
            public void remove(String key) {
                pageCache.remove(key);
            }

            // saveChanges does nothing here: values live only in this view's map, whereas the
            // platform writes the page cache to its shared cache.
            @Override
            public void saveChanges() {
            }
        };
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        return parent;
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public IFormView getMainView() {
        return parent == null ? this : parent.getMainView();
    }

    @Override
    public void setBillStatus(BillOperationStatus status) {
        this.billStatus = status;
    }

    @Override
    public void addClientCallBack(String name, int milliseconds) {
        clientCallBacks.put(name, milliseconds);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            String type = meta == null ? null : meta.getControls().get(key);
            DynamicObjectType entity = modelType();
            if (type == null && (entity == null || entity.getProperty(key) == null)) {
                return null;
            }
            control = newControl(type == null ? "Control" : type);
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    private static Control newControl(String type) {
        for (String pkg : CONTROL_PACKAGES) {
            try {
                return (Control) Class.forName(type.contains(".") ? type : pkg + type)
                    .getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                continue;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create control " + type, e);
            }
        }
        throw new IllegalStateException("no control type " + type);
    }

    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, int row, String... keys) {
        for (String key : keys) {
            enabled.put(key + "#" + row, value);
        }
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames, String customValue) {
        // types and buttonNames are dropped and only message, detail, options, listener and custom
        // value are kept for answerConfirm, whereas the platform shows the confirm with those
        // button names.
        confirms.add(new Confirm(message, detail, options, listener, customValue));
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener, Map<Integer, String> buttonNames) {
        showConfirm(message, detail, options, types, listener, buttonNames, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null, null);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmTypes types,
        ConfirmCallBackListener listener) {
        showConfirm(message, null, options, types, listener, null, null);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
        if (parameter.getPageId() == null) {
            parameter.setPageId(newPageId());
        }
        FormView child = open(parameter, this);
        if (child != null) {
            children.put(parameter.getPageId(), child);
        }
    }

    @Override
    public void showTipNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add(message);
    }

    @Override
    public void showMessage(String message) {
        messages.add(message);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(metadata);
    }

    /** Runs an operation: beforeDoOperation (may cancel), the operation, afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /**
     * The layout may type an operation as Donothing (no store action of its own) and name its
     * server-side plug-ins, which run on the view's data with the option before the operation acts.
     */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        String type = meta == null ? "FormOperate" : meta.getOperationType(operateKey);
        FormOperate operate = "Donothing".equals(type) ? new Donothing(operateKey, this) : new FormOperate(operateKey, this);
        operate.setOption(option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        before.setListSelectedData(selectedRows());
        fire(p -> p.beforeDoOperation(before));
        if (before.isCancel()) {
            return null;
        }
        operateOptions.put(operateKey, option);
        OperationResult result = new OperationResult();
        if (meta != null && model.getDataEntity() != null) {
            for (String className : meta.getOperationPlugins(operateKey)) {
                AbstractOperationServicePlugIn opPlugin = newInstance(className);
                opPlugin.setOption(option);
                // Only beginOperationTransaction runs on each operation plug-in, whereas the
                // platform's operation pipeline also runs their validators and other stages such
                // as beforeExecuteOperationTransaction and afterExecuteOperationTransaction.
                opPlugin.beginOperationTransaction(new BeginOperationTransactionArgs(operateKey,
                    new DynamicObject[] {model.getDataEntity()}));
            }
        }
        if (!(operate instanceof Donothing)) {
            execute(operateKey, result);
        }
        fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(operate, operateKey, result)));
        return result;
    }

    /**
     * save and saveandnew (of an entity with an id), refresh and close act on the store and view;
     * other keys do nothing.
     */
    protected void execute(String operateKey, OperationResult result) {
        DynamicObject data = model.getDataEntity();
        if (("save".equals(operateKey) || "saveandnew".equals(operateKey)) && data != null && data.getDynamicObjectType().getProperty("id") != null) {
            result.getSuccessPkIds().add(Store.save(data));
            model.setDataChanged(false);
        } else if ("refresh".equals(operateKey) && data != null && data.getLong("id") != 0L) {
            model.setDataEntity(Store.loadOne(data.getDynamicObjectType().getName(), data.getPkValue()));
            fire(p -> p.afterLoadData(new EventObject(this)));
            fire(p -> p.beforeBindData(new EventObject(this)));
            fire(p -> p.afterBindData(new EventObject(this)));
        } else if ("close".equals(operateKey)) {
            close();
        } else if (data != null && data.getPkValue() != null && data.getLong("id") != 0L) {
            result.getSuccessPkIds().add(data.getPkValue());
        }
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** The list rows selected for an operation; none on a form. */
    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    /** Host side: a client callback the plug-ins asked for comes due (it is taken off the queue). */
    public void clientCallBack(String name) {
        clientCallBacks.remove(name);
        fire(p -> p.clientCallBack(new ClientCallBackEvent(this, name)));
    }

    /** Client callbacks asked for and not yet due: name to delay in ms. */
    public Map<String, Integer> getClientCallBacks() {
        return clientCallBacks;
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    /** Fires beforeClosed (may cancel), closes, and hands the returned data to the opener's callback. */
    @Override
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        fire(p -> p.beforeClosed(before));
        if (before.isCancel()) {
            return;
        }
        closed = true;
        if (parent != null && param.getCloseCallBack() != null) {
            parent.fireClosedCallBack(param.getCloseCallBack(), returnData);
        }
    }

    private void fireClosedCallBack(CloseCallBack callBack, Object data) {
        ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), data);
        fire(p -> {
            if (p == callBack.getPlugin() || callBack.getPlugin() == null
                && p.getClass().getName().equals(callBack.getClassName())) {
                p.closedCallBack(event);
            }
        });
    }

    /** Host side: the user closes a shown form that has no layout here, returning that data. */
    public void closeShownForm(FormShowParameter shown, Object data) {
        if (shown.getCloseCallBack() != null) {
            fireClosedCallBack(shown.getCloseCallBack(), data);
        }
    }

    /** Host side: the user answers the last confirm shown. */
    public void answerConfirm(MessageBoxResult result) {
        Confirm confirm = confirms.remove(confirms.size() - 1);
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this,
            confirm.listener.getCallBackId(), result, confirm.customValue);
        fire(p -> {
            if (confirm.listener.getPlugin() == null || p == confirm.listener.getPlugin()) {
                p.confirmCallBack(event);
            }
        });
    }

    /** Host side: a custom control raises an event. */
    public void customEvent(String key, String eventName, String eventArgs) {
        CustomEventArgs args = new CustomEventArgs(getControl(key), key, eventName, eventArgs);
        fire(p -> p.customEvent(args));
    }

    /** Host side: the user opens the F7 of a base-data field (on an entry row, or -1); returns the event. */
    public BeforeF7SelectEvent beforeF7Select(String key, int row) {
        BasedataEdit edit = getControl(key);
        DynamicProperty property = model.findProperty(key);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(edit, property, row);
        edit.fireBeforeF7Select(event);
        return event;
    }

    /** Host side: the user focuses a row of an entry grid and selects rows. */
    public void selectEntryRows(String entryKey, int focusRow, int... selectedRows) {
        model.setEntryState(entryKey, focusRow, selectedRows);
    }

    /** Confirms shown and not answered yet, oldest first. */
    public List<Confirm> getConfirms() {
        return confirms;
    }

    @Override
    public IFormView getView(String pageId) {
        FormView root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        return root.find(pageId);
    }

    private FormView find(String pageId) {
        if (pageId != null && pageId.equals(getPageId())) {
            return this;
        }
        for (FormView child : children.values()) {
            FormView found = child.find(pageId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void showLoading(ILocaleString message) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void setStatus(OperationStatus status) {
        param.setStatus(status);
    }

    /** Host side: the user clicks the control with that key. */
    public void click(String key) {
        Control control = getControl(key);
        if (control == null) {
            throw new IllegalArgumentException("no control " + key + " on " + param.getFormId());
        }
        control.click();
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The view opened for a form shown from here, by its page id. */
    public FormView getChildView(String pageId) {
        return children.get(pageId);
    }

    public List<String> getMessages() {
        return messages;
    }

    /** Visibility as last set by the code; true when never set. */
    public boolean isVisible(String key) {
        return visible.getOrDefault(key, Boolean.TRUE);
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, Boolean.TRUE);
    }

    public Map<String, Object> getControlMetadata(String key) {
        return controlMetadata.get(key);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) getPageCache();
        }
        if (type == IClientViewProxy.class) {
            return (T) (IClientViewProxy) (action, actionParam) -> {
                Map<String, Object> sent = new HashMap<>();
                sent.put("action", action);
                sent.put("param", actionParam);
                clientActions.add(sent);
            };
        }
        return null;
    }

    @Override
    public void setFormTitle(LocaleString title) {
        formTitle = title == null ? null : title.getLocaleValue();
    }

    @Override
    public void updateView() {
    }

    /** Actions sent to the client: maps with "action" and "param". */
    public List<Map<String, Object>> getClientActions() {
        return clientActions;
    }

    public String getFormTitle() {
        return formTitle;
    }

    /** The tree-list part of this view: the layout's "treeview" control and its model. */
    public TreeListView getTreeListView() {
        if (treeListView == null) {
            Control control = getControl("treeview");
            treeListView = new TreeListView(this, control instanceof TreeView ? (TreeView) control : null);
        }
        return treeListView;
    }

    /** The option of the last run of that operation, or null when it has not run. */
    public OperateOption getOperateOption(String operateKey) {
        return operateOptions.get(operateKey);
    }

    /** Whether a plug-in cancelled the open in preOpenForm (its message is among the messages). */
    public boolean isOpenCancelled() {
        return openCancelled;
    }

    /** A confirm as shown: its message, buttons, callback and custom value. */
    public static final class Confirm {
        private final String message;
        private final String detail;
        private final MessageBoxOptions options;
        private final ConfirmCallBackListener listener;
        private final String customValue;

        Confirm(String message, String detail, MessageBoxOptions options, ConfirmCallBackListener listener,
            String customValue) {
            this.message = message;
            this.detail = detail;
            this.options = options;
            this.listener = listener;
            this.customValue = customValue;
        }

        public String getMessage() {
            return message;
        }

        public MessageBoxOptions getOptions() {
            return options;
        }

        public String getCallBackId() {
            return listener.getCallBackId();
        }
    }
}
