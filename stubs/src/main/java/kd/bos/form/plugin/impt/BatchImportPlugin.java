/*
 * Stand-in for the platform's import plug-in base of a bill's import page: it gets the import
 * context, and its default import type is preselected on the page.
 */
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.context.RequestContext;

public class BatchImportPlugin {
    public BatchImportPlugin setContext(RequestContext requestContext, ImportContext importContext, List<String> importFormats) {
        return this;
    }

    /** The import type preselected on the page: new rows only. */
    public String getDefaultImportType() {
        return "new";
    }
}
