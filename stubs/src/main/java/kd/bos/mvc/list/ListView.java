/*
 * Stand-in host: the runtime of an opened list. After the form events it fires setFilter (one
 * filter list for all list plug-ins) and beforeCreateListColumns, then lists the rows of its entity
 * that pass those filters and the show parameter's list filters. Rows can be selected for operations.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.host.Meta.FormMeta;
import kd.bos.host.Store;
import kd.bos.list.IListColumn;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView {
    private final List<IListColumn> columns = new ArrayList<>();
    private final List<Object> selected = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;
    private List<DynamicObject> rows = new ArrayList<>();

    public ListView(ListShowParameter param, FormMeta meta, FormView parent) {
        super(param, meta, parent);
    }

    @Override
    protected DynamicObjectType modelType() {
        return null;
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void start() {
        super.start();
        SetFilterEvent filterEvent = new SetFilterEvent(this, new ArrayList<>());
        fire(p -> {
            if (p instanceof IListPlugin) {
                ((IListPlugin) p).setFilter(filterEvent);
            }
        });
        qFilters = filterEvent.getQFilters();
        orderBy = filterEvent.getOrderBy();
        for (String key : meta.getControls().keySet()) {
            Control control = getControl(key);
            if (control instanceof IListColumn) {
                columns.add((IListColumn) control);
            }
        }
        BeforeCreateListColumnsArgs columnsArgs = new BeforeCreateListColumnsArgs(this, columns);
        fire(p -> {
            if (p instanceof IListPlugin) {
                ((IListPlugin) p).beforeCreateListColumns(columnsArgs);
            }
        });
        refresh();
    }

    /** Re-reads the rows that pass the list's filters. */
    public void refresh() {
        List<QFilter> all = new ArrayList<>(qFilters);
        ListFilterParameter listFilter = ((ListShowParameter) param).getListFilterParameter();
        all.add(listFilter.getFilter());
        all.addAll(listFilter.getQFilters());
        rows = Arrays.asList(Store.load(meta.getEntity(), all.toArray(new QFilter[0]), orderBy));
    }

    @Override
    protected void execute(String operateKey, OperationResult result) {
        if ("refresh".equals(operateKey)) {
            refresh();
        } else if ("delete".equals(operateKey)) {
            Store.delete(meta.getEntity(), new QFilter[] {new QFilter("id", "in", selected)});
            result.getSuccessPkIds().addAll(selected);
            refresh();
        } else if ("close".equals(operateKey)) {
            close();
        } else {
            result.getSuccessPkIds().addAll(selected);
        }
    }

    /** Host side: the user selects these rows by primary key. */
    public void selectRows(Object... pks) {
        selected.clear();
        selected.addAll(Arrays.asList(pks));
    }

    public List<DynamicObject> getRows() {
        return rows;
    }

    public List<IListColumn> getListColumns() {
        return columns;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
