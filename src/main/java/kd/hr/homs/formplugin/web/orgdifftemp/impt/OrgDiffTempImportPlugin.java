/*
 * Hides two radio controls on the import page of the org difference template and makes "override"
 * the default import type. setContext reaches the page view through reflection before handing over
 * to the base plugin, and any reflection failure stops the import with a message carrying the
 * current trace id.
 */
package kd.hr.homs.formplugin.web.orgdifftemp.impt;

import java.lang.reflect.Field;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.util.ReflectionUtils;
import kd.bos.trace.util.TraceIdUtil;

/**
 * @Description 组织差异模板导入插件，隐藏导入页面的单选项
 */
public class OrgDiffTempImportPlugin extends BatchImportPlugin {
    private static final Log LOG = LogFactory.getLog(OrgDiffTempImportPlugin.class);

    @Override
    public BatchImportPlugin setContext(RequestContext requestContext, ImportContext importContext, List<String> importFormats) {
        try {
            // getDeclaredField looks only at fields declared on the runtime class of
            // importContext, not on its superclasses, so NoSuchFieldException is thrown if that
            // class itself has no field named view.
            Field viewField = importContext.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(viewField);
            try {
                FormView formView = (FormView) viewField.get(importContext);
                // Both controls are hidden before the base context is set, so they are never shown
                // on the import page.
                formView.setVisible(Boolean.FALSE, "radiofield", "radiofield2");
            } catch (IllegalAccessException e) {
                LOG.error(e);
                String errMsg = String.format(ResManager.loadKDString("当前系统出现异常；异常traceId：%1$s。", "OrgDiffTempImportPlugin_0",   "hrmp-haos-formplugin"), TraceIdUtil.getCurrentTraceIdString());
                throw new KDBizException(new ErrorCode("setContext", errMsg));
            }
        } catch (NoSuchFieldException e) {
            LOG.error(e);
            String errMsg = String.format(ResManager.loadKDString("当前系统出现异常；异常traceId：%1$s。", "OrgDiffTempImportPlugin_0",   "hrmp-haos-formplugin"), TraceIdUtil.getCurrentTraceIdString());
            throw new KDBizException(new ErrorCode("setContext", errMsg));
        }
        // The base setContext runs only after the controls are hidden; either exception above
        // throws before this line.
        return super.setContext(requestContext, importContext, importFormats);
    }

    @Override
    public String getDefaultImportType() {
        // Supplied to the base import plugin as the preselected import type instead of its own
        // default.
        return "override";
    }
}
