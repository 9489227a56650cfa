/*
 * Stand-in for the platform's import context of a bill's import page: the page's view. open() is
 * the host's side: it shows the import page (form bos_importstart) from a list, creates the import
 * plug-ins the bill form names ("importplugins"), hands each the context and preselects the import
 * type (field importtype) that they default to.
 */
package kd.bos.form.plugin.impt;

import java.util.Collections;

import kd.bos.context.RequestContext;
import kd.bos.form.FormShowParameter;
import kd.bos.host.Meta;
import kd.bos.mvc.form.FormView;

public class ImportContext {
    private final FormView view;

    public ImportContext(FormView view) {
        this.view = view;
    }

    /** Host side: opens the import page of that bill from a list; returns the page's view. */
    public static FormView open(FormView list, String billFormId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_importstart");
        param.setCustomParam("billFormId", billFormId);
        list.showForm(param);
        FormView page = list.getChildView(param.getPageId());
        ImportContext context = new ImportContext(page);
        for (String className : Meta.form(billFormId).getImportPlugins()) {
            BatchImportPlugin plugin;
            try {
                plugin = (BatchImportPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create import plug-in " + className, e);
            }
            plugin.setContext(RequestContext.get(), context, Collections.singletonList("xlsx"));
            page.getModel().setValue("importtype", plugin.getDefaultImportType());
        }
        return page;
    }
}
