/*
 * Backs a home-page card that shows how many admin orgs the current user can see and opens the org
 * list. The count is computed before binding and again on the vectorap_update click. An entity
 * permission check gates it. Structure records under the admin root org are then narrowed by the
 * user's data-permission orgs and HR org permission, and the matching current, enabled org detail
 * rows are counted. Clicking select_number or select_name opens the admin-org tab list in a new
 * main tab.
 */
package kd.hr.homs.formplugin.web.adminorg;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.portal.pluginnew.GridCardPlugin;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.haos.business.domain.adminorg.util.AdminOrgHisDynKey;
import kd.hr.haos.business.infrastructure.client.perm.HAOSPermUtils;
import kd.hr.haos.business.infrastructure.client.timeline.TimeLineModelRepository;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.haos.common.constants.masterdata.AdminOrgConstants;
import kd.hr.haos.common.constants.structproject.StructProjectConstants;
import kd.hr.hbp.business.servicehelper.AppIdServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;

public final class AdminorgFastHomePagePlugin extends GridCardPlugin implements ClickListener {
    private static final Log logger = LogFactory.getLog(AdminorgFastHomePagePlugin.class);

    private static final String OTCLASSIFY = "otclassify";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("vectorap_update", "select_number", "select_name");
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        updateSelectOrgNumber();
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only Button sources are handled; any other click source returns immediately.
        if (!(evt.getSource() instanceof Button)) {
            return;
        }
        Button button = (Button) (evt.getSource());
        String buttonType = button.getKey();
        if (buttonType.equals("vectorap_update")) {
            updateSelectOrgNumber();
            return;
        }
        if (buttonType.equals("select_number") || buttonType.equals("select_name")) {
            openOrgListPage();
        }
    }

    private void updateSelectOrgNumber() {
        Long userId = RequestContext.get().getCurrUserId();
        String permItemId = "47150e89000000ac";
        String appId = this.getAppIdWithDealThirdApp(this.getView().getFormShowParameter(), "haos_adminorgdetail");
        // Without this permission on haos_adminorgdetail, the card shows 0 and no org queries run.
        boolean entityPermission = PermissionServiceHelper.checkPermission(userId, appId, "haos_adminorgdetail", permItemId);
        Integer orgNumber = 0;
        if (entityPermission) {
            String propKey = "boid";
            // Asks the hrcs permission service which admin orgs the user may see on
            // haos_adminorgdetail for the same app and item. It passes boid as the property and
            // the admin-org struct project as extra input. The HR org permission is fetched
            // separately, and getAllOrgNumber applies both limits.
            AuthorizedOrgResult permResult = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizDataPermissionService", "getUserAdminOrgs", new Object[]{userId, appId, "haos_adminorgdetail", permItemId, propKey, HAOSPermUtils.getStructProjectCustomInParam(propKey, AdminOrgConstants.ADMINORG_STRUCT)});
            HasPermOrgResult hrPermOrg = OrgPermHelper.getHRPermOrg();
            orgNumber = getAllOrgNumber(permResult, hrPermOrg);
        }

        Label label = (Label) this.getView().getControl("select_number");
        label.setText(orgNumber.toString());
    }

    private int getAllOrgNumber(AuthorizedOrgResult permResult, HasPermOrgResult ODCOrgPermOrg) {
        // Finds the currently valid structure record of the admin root org within the org struct
        // project. Its structlongnumber is then matched with a contains-style like, so any
        // structure path that includes it counts as being under the root.
        HRBaseServiceHelper rootHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        QFilter rootQf = TimeLineModelRepository.createCurrentTimeQFilter();
        rootQf.and("adminorg", "=", OrgServiceUtil.getAdminRootOrgId());
        rootQf.and(StructProjectConstants.ORG_STRUCT_FILTER.get());
        DynamicObject rootDy = rootHelper.queryOne("structlongnumber", rootQf.toArray());
        //不存在行政组织根节点，直接返回0即可。
        if (rootDy == null) {
            return 0;
        }
        String longnumber = rootDy.getString("structlongnumber");
        //查询范围设置成当前时间生效
        Date dateParam = HRDateTimeUtils.truncateDate(new Date());
        // Both date checks compare against today as returned by truncateDate, so a record whose
        // end equals that value still counts.
        QFilter bsedFilter = new QFilter("bsed", "<=", dateParam).and(new QFilter("bsled", ">=", dateParam));
        QFilter startFilter = new QFilter("startdate", "<=", dateParam);
        QFilter endFilter = new QFilter("enddate", ">=", dateParam);
        startFilter.and(endFilter);
        QFilter structQf = new QFilter("structlongnumber", "like", "%" + longnumber + "%");
        structQf.and(StructProjectConstants.ORG_STRUCT_FILTER.get());
        // The startdate/enddate window is added only together with the permitted-org list; with
        // all-org permission, only the path and struct filters apply.
        if (!permResult.isHasAllOrgPerm()) {
            QFilter orgFilter = new QFilter("adminorg", "in", permResult.getHasPermOrgs());
            structQf.and(startFilter).and(orgFilter);
        }
        // The HR org permission filters on the org field of the linked adminorg, independently of
        // the data-permission result.
        if (!ODCOrgPermOrg.hasAllOrgPerm()) {
            QFilter odcOrgFilter = new QFilter("adminorg.org", "in", ODCOrgPermOrg.getHasPermOrgs());
            structQf.and(odcOrgFilter);
        }
        HRBaseServiceHelper structHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        DynamicObject[] structArr = structHelper.queryOriginalArray("adminorg", structQf.toArray());
        List<Long> orgBoids = new ArrayList<>(structArr.length);
        // orgBoids gets one entry per matching structure row, so an org can appear more than once;
        // the in filter below only tests membership.
        for (DynamicObject dynamicObject : structArr) {
            orgBoids.add(dynamicObject.getLong("adminorg"));
        }
        // The final count runs over org detail rows with the collected boids that are effective
        // today by bsed/bsled, enabled, under the same root path, otclassify 1010, status C and
        // current version.
        QFilter orgQf = new QFilter("boid", "in", orgBoids);
        orgQf.and(bsedFilter).and("enable", "=", '1');
        orgQf.and(new QFilter("structlongnumber", "like", "%" + longnumber + "%"));
        orgQf.and(OTCLASSIFY, "=", 1010L);
        orgQf.and("status", "=", "C");
        orgQf.and("iscurrentversion", "=", "1");
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("haos_adminorgdetail");

        return hrBaseServiceHelper.count("haos_adminorgdetail", orgQf.toArray());
    }

    private String getAppIdWithDealThirdApp(FormShowParameter showParameter, String entityNumber) {
        // Reads the entry app from the show parameter, then lets AppIdServiceHelper map it to the
        // permission app id for entityNumber.
        String entryAppId = HRPermUtil.getAppIdFromShowParam(showParameter);
        return AppIdServiceHelper.getPermAppId(entryAppId, entityNumber);
    }

    private void openOrgListPage() {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.setFormId("haos_adminorgtablist");
        // The bill form id comes from AdminOrgHisDynKey.ADMIN_ORG_KEY rather than a literal.
        listShowParameter.setBillFormId(AdminOrgHisDynKey.ADMIN_ORG_KEY.getDynKey());
        getView().showForm(listShowParameter);
    }

}
