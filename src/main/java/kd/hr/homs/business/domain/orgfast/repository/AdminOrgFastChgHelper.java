package kd.hr.homs.business.domain.orgfast.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;

/**
 * @Description 行政组织快速维护（补正）公共方法
 */
public final class AdminOrgFastChgHelper {
    /** 切换组织体系管理组织时清空的、受基础资料管控的字段：位置、类型、层级、职能、变更场景与原因 */
    private static final String[] ORG_BASE_INFO_KEYS = {"companyarea", "city", "workplace", "adminorgtype",
        "adminorglayer", "adminorgfunction", "changescene", "changereason"};

    private AdminOrgFastChgHelper() {
    }

    /** 组织体系管理组织由有值切换为其他值时，确认后（回调 chg_org）才生效 */
    public static void orgPropertyChanged(PropertyChangedArgs e, IFormView view, IFormPlugin plugin) {
        if (e.getChangeSet()[0].getOldValue() == null) {
            return;
        }
        view.showConfirm(ResManager.loadKDString("切换组织体系管理组织后，与其相关的基础资料将被清空，是否继续？",
            "AdminOrgFastChgHelper_0", "odc-homs-business"), MessageBoxOptions.OKCancel,
            new ConfirmCallBackListener("chg_org", plugin));
    }

    /** 清空新组织体系管理组织不可用的基础资料字段 */
    public static void cleanOrgBaseInfo(long orgId, IFormView view) {
        IDataModel model = view.getModel();
        for (String key : ORG_BASE_INFO_KEYS) {
            if (model.getProperty(key) == null || !(model.getValue(key) instanceof DynamicObject)) {
                continue;
            }
            DynamicObject value = (DynamicObject) model.getValue(key);
            if (BaseDataServiceHelper.checkBaseDataCtrl(value.getDynamicObjectType().getName())
                && value.getLong("createorg.id") != orgId) {
                model.setValue(key, null);
                view.updateView(key);
            }
        }
    }
}
