/*
 * Marks the import start page as closed by writing "true" under CACHE_KEY_IMPORT_START_CLOSE into
 * the parent view's page cache. Nothing is written when no parent view or cache exists.
 */
package kd.hr.homs.formplugin.web.orgbatch.impo;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 导入开始页关闭时在父页面缓存中记录关闭标识
 */
public final class AdminOrgBatchEntryImportStartPageEditPlugin extends HRDataBaseEdit {
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        IFormView parentViewNoPlugin = this.getView().getParentViewNoPlugin();
        if (null != parentViewNoPlugin) {
            IPageCache pageCache = parentViewNoPlugin.getPageCache();
            if (null != pageCache) {
                pageCache.put("CACHE_KEY_IMPORT_START_CLOSE", "true");
            }
        }
    }
}
