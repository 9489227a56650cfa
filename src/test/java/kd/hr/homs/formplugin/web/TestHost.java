/*
 * Test helper that opens views the way the platform does. seed resets the Store and loads the
 * named seed files. form, record and list each open a view from a show parameter, and cardNumber
 * reads a home card's count for a given user. ids and setOf both build sorted TreeSets, so tests
 * can compare a list's rows with expected ids whatever order the rows come in.
 */
package kd.hr.homs.formplugin.web;

import java.util.Set;
import java.util.TreeSet;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.host.Store;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;

/** Drives the stand-in host the way the platform does: seed data, open forms and lists. */
public final class TestHost {
    private TestHost() {
    }

    public static void seed(String... resources) {
        // Clearing first means each call replaces the earlier data rather than adding to it;
        // resource names are resolved under seed/.
        Store.clear();
        for (String resource : resources) {
            Store.seed("seed/" + resource);
        }
    }

    public static FormView form(String formId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        return FormView.open(param);
    }

    /** The number a home card shows to that user when it opens. */
    public static String cardNumber(String formId, long userId) {
        // Sets the user on the shared RequestContext before the form opens; it stays set after
        // this call, so later views in the same test run as that user too.
        RequestContext.get().setCurrUserId(userId);
        Label number = form(formId).getControl("select_number");
        return number.getText();
    }

    /** Opens a form bound to the stored record with that pk. */
    public static FormView record(String formId, Object pk) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.setPkId(pk);
        return FormView.open(param);
    }

    public static ListView list(String billFormId) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(billFormId);
        // The cast holds because the view is opened from a ListShowParameter.
        return (ListView) FormView.open(param);
    }

    public static Set<Long> ids(ListView view) {
        Set<Long> ids = new TreeSet<>();
        for (DynamicObject row : view.getRows()) {
            // Duplicate ids collapse in the set, so a check on how many rows a list has must use
            // the rows themselves.
            ids.add(row.getLong("id"));
        }
        return ids;
    }

    public static Set<Long> setOf(long... ids) {
        Set<Long> set = new TreeSet<>();
        for (long id : ids) {
            set.add(id);
        }
        return set;
    }
}
