/*
 * Builds permission checks and query filters for chart cards. checkOrgTeamPerm picks a detail form
 * and org classification from the record's card dimension, asks the hrcs permission service for
 * the user's authorized org teams, and tests whether the record's team boid is among them.
 * getPermFilter starts from an always-true condition and adds, for org and position dimensions,
 * the default classification and the permitted org ids, then the HR data-permission org limit, and
 * last the conditions from getCommonFilter. The instance methods keep no state, so a new
 * ChartHelper can be made for each call.
 */
package kd.hr.homs.formplugin.web.orgchart;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.haos.business.util.OrgPermHelper;
import kd.hr.hbp.business.servicehelper.AppIdServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.QueryEntityServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgTeamResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;
import kd.hr.homs.common.constants.orgchart.ProjectChartConstants;

public class ChartHelper {
	
    private static final Log LOG = LogFactory.getLog(ChartHelper.class);
    private static final String HRCS = "hrcs";
    private static final String IHRCS_PERM_SERVICE = "IHRCSBizDataPermissionService";
	
    /**
     * Returns true when the user has all-org permission, or when the boid of the team under
     * orgTeamKey is in the permitted list for the chosen classification; a classification with no
     * entry gives an empty list and so false.
     */
    public static boolean checkOrgTeamPerm(DynamicObject dataEntity, FormShowParameter formShowParameter,
        String key, String orgTeamKey) {
        long cardDimensionId = dataEntity.getDynamicObject(key).getLong("id");
        
        // 1.确认维度
        String formId = "";
        Long otcClassifyId = 0L;
        // Org and position cards share the admin org detail form and the default classification,
        // while project cards use the project team form and the project classification.
        if (cardDimensionId == OrgChartConstants.ORG_CARDDIMENSION
            || cardDimensionId == OrgChartConstants.POSITION_CARDDIMENSION) {
            formId = "haos_adminorgdetail";
            otcClassifyId = OrgChartConstants.DEFAULT_OTCCLASSIFY_ID;
        } else if (cardDimensionId == OrgChartConstants.PROJECT_CARDDIMENSION) {
            formId = "haos_projteambaseinfo";
            otcClassifyId = ProjectChartConstants.DEFAULT_OTCCLASSIFY_ID;
        }

        // 2. 拼装鉴权参数
        String permItemId = "47150e89000000ac";
        // 查询当前用户id
        Long userId = RequestContext.get().getCurrUserId();
        String permEntityId = QueryEntityServiceHelper.getDataEntityNumber(formId);
        String appIdFromShowParam = HRPermUtil.getAppIdFromShowParam(formShowParameter);
        // An app id set on the show parameter for rights checks takes precedence; otherwise it is
        // resolved from the parameter's app id and the permission entity.
        String appId = HRStringUtils.isEmpty(formShowParameter.getCheckRightAppId())
            ? AppIdServiceHelper.getPermAppId(appIdFromShowParam, permEntityId)
            : formShowParameter.getCheckRightAppId();
        // 3.鉴权
        AuthorizedOrgTeamResult permResult = (AuthorizedOrgTeamResult)HRMServiceHelper
            .invokeHRMPService(HRCS, IHRCS_PERM_SERVICE, "getAuthorizedOrgTeams",
                new Object[] {userId, appId, permEntityId, permItemId, "boid"});

        // 4. 结果比对
        if (permResult.isHasAllOrgPerm()) {
            LOG.info("user has all org perm");
            return true;
        }
        // 拥有权限的组织
        // key为组织类别，value为有权限的组织集合
        List<Long> permIds =
            permResult.getHasPermOrgTeamMap().getOrDefault(otcClassifyId, new ArrayList<>());
        // Compared by boid, matching the "boid" argument passed to the permission service.
        long orgTeam = dataEntity.getLong(orgTeamKey + ".boid");
        final HashSet<Long> permOrgTeams = new HashSet<>(permIds);
        return permOrgTeams.contains(orgTeam);
    }
	
    public QFilter getPermFilter(long carddimensionId, FormShowParameter formShowParameter) {
        return getPermFilter(carddimensionId, formShowParameter, null);
    }
    
    /**
     * A non-empty permField selects the F7 variant of the org permission lookup; null or empty
     * uses the plain one.
     */
    public QFilter getPermFilter(long carddimensionId, FormShowParameter formShowParameter,
        String permField) {
        List<Long> ids = null;
        // The 1 = 1 condition is a base for the and calls, so when no restriction applies only the
        // common filter takes effect.
        QFilter permFilter = new QFilter("1", "=", 1);
        if (carddimensionId == OrgChartConstants.ORG_CARDDIMENSION
            || carddimensionId == OrgChartConstants.POSITION_CARDDIMENSION) {
            OrgChartBase helper = new OrgChartBase();
            AuthorizedOrgResult permOrgResults = null;
            if (HRStringUtils.isEmpty(permField)) {
                permOrgResults = helper.getPermOrgResults(formShowParameter);
            } else {
                permOrgResults = helper.getPermOrgResultsF7(formShowParameter, permField);
            }
            permFilter.and(new QFilter("otclassify", "=", OrgChartConstants.DEFAULT_OTCCLASSIFY_ID));
            // ids stay null under all-org permission; a permitted list, even an empty one, limits
            // the orgs below.
            if (!permOrgResults.isHasAllOrgPerm()) {
                ids = permOrgResults.getHasPermOrgs();
            }

        } else if (carddimensionId == OrgChartConstants.PROJECT_CARDDIMENSION) {

        }
        if (ids != null) {
            permFilter.and(new QFilter("id", "in", ids));
        }
        // 数据权限
        HasPermOrgResult permOrg = OrgPermHelper.getHRPermOrg(formShowParameter.getFormId());
        // This org limit comes from the HR permission for the current form id and applies whatever
        // the card dimension.
        if (!permOrg.hasAllOrgPerm()) {
            QFilter orgFilter = new QFilter("org", "in", permOrg.getHasPermOrgs());
            permFilter.and(orgFilter);
        }
        LOG.info("permFilter {}", permFilter.toCurrentString());
        // The common version, status and enable conditions are always added last.
        return permFilter.and(getCommonFilter());
    }
    
    /**
     * Limits rows to the current version with datastatus 1 and enabled set; each call returns a
     * new filter, so callers can extend it freely.
     */
    public QFilter getCommonFilter() {
        QFilter currentVersionFilter = new QFilter("iscurrentversion", "=", "1");
        currentVersionFilter.and(new QFilter("datastatus", "=", "1"));
        currentVersionFilter.and(new QFilter("enable", "=", '1'));
        return currentVersionFilter;
    }

}
