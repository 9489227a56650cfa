/*
 * Stand-in host: the runtime of an opened list. After the form events it fires setFilter (one
 * filter list for all list plug-ins) and beforeCreateListColumns, then lists the rows of its entity
 * that pass those filters and the show parameter's list filters. Rows can be selected for operations;
 * an operation that the bill form types "enable" enables them (enable "1").
 * The page is also packaged as the client gets it: query rows of the column fields (one per entry row
 * when a column is an entry's field; a reference as the record it names, which its columns read
 * through), sorted by the data provider's order, beforePackageData, then
 * packageData for each cell; the cells' texts are kept for reading back. A lookup list returns its
 * selected rows on "returndata".
 * A list form with a layout of its own (e.g. a tree list) lists the bill's entity and has the model
 * of its layout's entity; with a "treeview" TreeView in it, a node click makes it the current node,
 * the plug-ins' buildTreeListFilter filters the list for it and the list is read again (the root's
 * filter applies from the start).
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.Control;
import kd.bos.form.control.TreeView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.host.Meta;
import kd.bos.host.Meta.FormMeta;
import kd.bos.host.Store;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;

public class ListView extends FormView {
    private final List<IListColumn> columns = new ArrayList<>();
    private final List<Object> selected = new ArrayList<>();
    private List<QFilter> qFilters = new ArrayList<>();
    private String orderBy;
    private List<DynamicObject> rows = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private ListDataProvider dataProvider = new ListDataProvider();
    private final List<Map<String, Object>> cells = new ArrayList<>();
    private final String entity;
    private List<QFilter> treeFilters = new ArrayList<>();

    public ListView(ListShowParameter param, FormMeta meta, FormView parent) {
        super(param, meta, parent);
        this.entity = Meta.form(param.getBillFormId()).getEntity();
    }

    @Override
    protected DynamicObjectType modelType() {
        return meta.getEntity().equals(entity) ? new MainEntityType(param.getFormId()) : Meta.entity(meta.getEntity());
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void start() {
        super.start();
        if (openCancelled) {
            return;
        }
        for (String key : meta.getControls().keySet()) {
            Control control = getControl(key);
            if (control instanceof FilterColumn) {
                filterColumns.add((FilterColumn) control);
            }
        }
        FilterContainerInitArgs filterInit = new FilterContainerInitArgs(this, filterColumns);
        fire(p -> {
            if (p instanceof IListPlugin) {
                ((IListPlugin) p).filterContainerInit(filterInit);
            }
        });
        TreeView treeView = getTreeListView().getTreeView();
        if (treeView != null) {
            treeView.addTreeNodeClickListener(new TreeNodeClickListener() {
                @Override
                public void treeNodeClick(TreeNodeEvent e) {
                    getTreeListView().setCurrentNodeId(e.getNodeId());
                    buildTreeFilters();
                    refresh();
                }
            });
            if (getTreeListView().getRoot() != null) {
                getTreeListView().setCurrentNodeId(getTreeListView().getRoot().getId());
                buildTreeFilters();
            }
        }
        SetFilterEvent filterEvent = new SetFilterEvent(this, new ArrayList<>());
        fire(p -> {
            if (p instanceof IListPlugin) {
                ((IListPlugin) p).setFilter(filterEvent);
            }
        });
        qFilters = filterEvent.getQFilters();
        qFilters.addAll(filterEvent.getCustomQFilters());
        orderBy = filterEvent.getOrderBy();
        for (String key : meta.getControls().keySet()) {
            Control control = getControl(key);
            if (control instanceof IListColumn) {
                columns.add((IListColumn) control);
            }
        }
        BeforeCreateListDataProviderArgs providerArgs = new BeforeCreateListDataProviderArgs(this);
        fire(p -> {
            if (p instanceof IListPlugin) {
                ((IListPlugin) p).beforeCreateListDataProvider(providerArgs);
            }
        });
        if (providerArgs.getListDataProvider() != null) {
            dataProvider = providerArgs.getListDataProvider();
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
        all.addAll(treeFilters);
        rows = Arrays.asList(Store.load(entity, all.toArray(new QFilter[0]), orderBy));
        packagePage(all.toArray(new QFilter[0]));
    }

    /** Packages the page: query rows of the columns' fields, beforePackageData, packageData per cell. */
    private void packagePage(QFilter[] filters) {
        cells.clear();
        if (columns.isEmpty()) {
            return;
        }
        DynamicObjectType type = Meta.entity(entity);
        List<String> fields = new ArrayList<>();
        fields.add("id");
        for (IListColumn column : columns) {
            String head = column.getKey().split("\\.")[0];
            DynamicProperty p = type.getProperty(head);
            if (p != null && "entry".equals(p.getKind()) && !fields.contains(head + ".id")) {
                fields.add(head + ".id");
                fields.add(head + ".seq");
            }
            String field = p != null && "basedata".equals(p.getKind()) ? head : column.getKey();
            if (p != null && !fields.contains(field)) {
                fields.add(field);
            }
        }
        QueryBuilder query = new QueryBuilder();
        query.setOrderBys(orderBy);
        dataProvider.setQueryBuilder(query);
        String pageOrder = dataProvider.getQueryBuilder().getOrderBys();
        DynamicObjectCollection page = Store.query(entity, String.join(",", fields), filters, pageOrder);
        for (DynamicObject row : page) {
            for (String field : fields) {
                DynamicProperty p = type.getProperty(field);
                if (p != null && "basedata".equals(p.getKind()) && row.get(field) != null) {
                    row.set(field, Store.loadOne(p.getRefEntity(), row.get(field)));
                }
            }
        }
        fire(p -> {
            if (p instanceof IListPlugin) {
                ((IListPlugin) p).beforePackageData(new BeforePackageDataEvent(this, page));
            }
        });
        for (DynamicObject row : page) {
            Map<String, Object> rowCells = new LinkedHashMap<>();
            for (IListColumn column : columns) {
                Object value = Store.plain(row.get(column.getKey()));
                PackageDataEvent cell = new PackageDataEvent(new TextColumnDesc(column.getKey()), row, value);
                fire(p -> {
                    if (p instanceof IListPlugin) {
                        ((IListPlugin) p).packageData(cell);
                    }
                });
                rowCells.put(column.getKey(), cell.getFormatValue());
            }
            cells.add(rowCells);
        }
    }

    @Override
    protected void execute(String operateKey, OperationResult result) {
        if ("refresh".equals(operateKey)) {
            refresh();
        } else if ("delete".equals(operateKey)) {
            Store.delete(entity, new QFilter[] {new QFilter("id", "in", selected)});
            result.getSuccessPkIds().addAll(selected);
            refresh();
        } else if ("close".equals(operateKey)) {
            close();
        } else if ("returndata".equals(operateKey)) {
            returnDataToParent(selectedRows());
            close();
        } else if ("importdata".equals(operateKey)) {
            ImportContext.open(this, ((ListShowParameter) param).getBillFormId());
        } else if ("enable".equals(Meta.form(((ListShowParameter) param).getBillFormId()).getOperationType(operateKey))) {
            for (Object pk : selected) {
                DynamicObject row = Store.loadOne(entity, pk);
                row.set("enable", "1");
                Store.save(row);
            }
            result.getSuccessPkIds().addAll(selected);
        } else {
            result.getSuccessPkIds().addAll(selected);
        }
    }

    /** Host side: the user selects these rows by primary key. */
    public void selectRows(Object... pks) {
        selected.clear();
        selected.addAll(Arrays.asList(pks));
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : selected) {
            DynamicObject row = Store.loadOne(entity, pk);
            rows.add(new ListSelectedRow(pk, row == null ? null : row.getString("name")));
        }
        return rows;
    }

    /** Host side: the user clicks the hyperlink in a field's cell of the row with that pk. */
    public void clickHyperLink(String fieldName, Object pk) {
        BillList list = new BillList();
        list.setKey("billlistap");
        list.setView(this);
        list.setFocusRowPkId(pk);
        HyperLinkClickArgs args = new HyperLinkClickArgs(new HyperLinkClickEvent(list, fieldName));
        fire(p -> {
            if (p instanceof IListPlugin) {
                ((IListPlugin) p).billListHyperLinkClick(args);
            }
        });
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(((ListShowParameter) param).getBillFormId());
            bill.setPkId(pk);
            showForm(bill);
        }
    }

    /** Host side: the user opens this row in the bill form; returns the bill's view. */
    public FormView openRow(Object pk) {
        BillShowParameter bill = new BillShowParameter();
        bill.setFormId(((ListShowParameter) param).getBillFormId());
        bill.setPkId(pk);
        bill.setStatus(OperationStatus.EDIT);
        BeforeShowBillFormEvent event = new BeforeShowBillFormEvent(this, bill);
        fire(p -> {
            if (p instanceof IListPlugin) {
                ((IListPlugin) p).beforeShowBill(event);
            }
        });
        showForm(bill);
        return getChildView(bill.getPageId());
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows();
    }

    private void buildTreeFilters() {
        BuildTreeListFilterEvent event = new BuildTreeListFilterEvent(this, getTreeListView().getCurrentNodeId());
        fire(p -> {
            if (p instanceof AbstractTreeListPlugin) {
                ((AbstractTreeListPlugin) p).buildTreeListFilter(event);
            }
        });
        treeFilters = event.getQFilters();
    }

    /** The packaged page: per row, column key to the text the client shows. */
    public List<Map<String, Object>> getCells() {
        return cells;
    }

    public List<FilterColumn> getFilterColumns() {
        return filterColumns;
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
