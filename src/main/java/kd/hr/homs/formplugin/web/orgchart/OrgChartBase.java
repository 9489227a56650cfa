/*
 * Resolves, for an org-chart tree list page, the admin-org data the current user may see, and the
 * root org's struct long number on a given date. Every lookup checks the plugin's page cache
 * first, then queries or calls the hrcs permission service, then stores the result back as a
 * string. Permission calls and root-org queries all take the struct project id from
 * getStructProjectId, which itself is cached under its own page-cache key. getPermOrgs builds on
 * getPermOrgResult, turning full permission into the complete admin-org list.
 */
package kd.hr.homs.formplugin.web.orgchart;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractTreeListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgQueryServiceHelper;
import kd.hr.haos.business.infrastructure.client.perm.HAOSPermUtils;
import kd.hr.hbp.business.servicehelper.AppIdServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.business.servicehelper.QueryEntityServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.model.AuthorizedOrgResultWithSub;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;
import kd.hr.homs.business.domain.orgchart.service.OrgChartServiceHelper;

public class OrgChartBase extends AbstractTreeListPlugin implements TreeNodeClickListener {
    private static final Log LOG = LogFactory.getLog(OrgChartBase.class);

    /**
     * Service and app names passed to HRMServiceHelper.invokeHRMPService for every permission
     * call.
     */
    private static final String IHRCS_PERM_SERVICE = "IHRCSBizDataPermissionService";
    private static final String HRCS = "hrcs";
    private static final String PERMORGIDS = "permorgids";
    /**
     * Page-cache keys; each holds a JSON string, so reloading a value needs the matching class
     * passed to SerializationUtils.
     */
    private static final String CACHE_PERM_ORG_RESULT = "perm_org_result";
    private static final String CACHE_PERM_ORG_RESULT_WITHSUB = "perm_org_result_withsub";
    private static final String CACHE_SHOW_COOP_ORG = "show_coop_org";
    private static final String CACHE_REAL_ROOT_ORG_STRUCT_LONG_NUMBER_DATE = "root_structlongnumber_date";
    private static final String PROP_KEY_BO_ID = "boid";

    /**
     * Returns the struct long number of the root org for the query date, cached in the page cache per date.
     */
    protected String getRealRootOrgStructLongNumber(AbstractFormPlugin plugin,Date queryDate) {
        // These two literal keys hold the cached number and the date it belongs to; the second
        // equals CACHE_REAL_ROOT_ORG_STRUCT_LONG_NUMBER_DATE.
        String realRootOrgStructLongNumber = plugin.getPageCache().get("real_rootorg_structlongnumber");
        String queryDateStr=plugin.getPageCache().get("root_structlongnumber_date");
        if (!StringUtils.isEmpty(queryDateStr)) {
            try {
                Date datefield = HRDateTimeUtils.parseDate(queryDateStr, "yyyy-MM-dd");
                // Date.equals compares exact milliseconds, and the stored date parses to midnight,
                // so a queryDate carrying a time of day never hits the cache and always
                // re-queries.
                if (datefield.equals(queryDate) && !HRStringUtils.isEmpty(realRootOrgStructLongNumber)) {
                    return realRootOrgStructLongNumber;
                }
            } catch (ParseException e) {
                LOG.error(MessageFormat.format("root_structlongnumber_date.date:{0}",queryDateStr));
                // An unparsable cached date stops the request with a business exception instead of
                // falling through to a fresh query.
                throw new KDBizException(new ErrorCode("getRealRootOrgStructLongNumber", e.getMessage()));
            }
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("haos_adminorgstruct");
        // Filters combine the root flag, the org timeline valid on queryDate, and the struct
        // project; only the first returned row is used.
        QFilter rootFilter = new QFilter("isroot", "=", "1");
        QFilter baseCommonFilterWithTimeLine = OrgChartServiceHelper.getBaseCommonFilterWithTimeLine(queryDate);
        QFilter structFilter = new QFilter("structproject", "=", Long.parseLong(getStructProjectId()));
        DynamicObject[] rootOrgTeam = serviceHelper.queryOriginalArray("structlongnumber", new QFilter[]{rootFilter, baseCommonFilterWithTimeLine, structFilter});
        LOG.info("rootOrgTeam:{}", rootOrgTeam);
        // With no matching row the cache is left alone and null is returned: there is no root org
        // on that date.
        if (rootOrgTeam != null && rootOrgTeam.length > 0) {
            realRootOrgStructLongNumber = rootOrgTeam[0].getString("structlongnumber");
            plugin.getPageCache().put("real_rootorg_structlongnumber", realRootOrgStructLongNumber);
            plugin.getPageCache().put("root_structlongnumber_date", HRDateTimeUtils.format(queryDate,"yyyy-MM-dd"));
        }
        return rootOrgTeam != null && rootOrgTeam.length > 0 ? realRootOrgStructLongNumber : null;
    }

    /**
     * Returns the ids of the admin orgs the current user has permission on, cached in the page cache.
     */
    protected List<Long> getPermOrgs(AbstractFormPlugin plugin) {
        String orgIdsString = plugin.getPageCache().get(PERMORGIDS);
        if (!HRStringUtils.isEmpty(orgIdsString)) {
            // A cached list is returned as-is, so permissions computed once stay fixed for the
            // page's lifetime.
            return SerializationUtils.fromJsonStringToList(orgIdsString, Long.class);
        }
        AuthorizedOrgResult orgResult = getPermOrgResult(plugin);
        List<Long> orgIds;
        // Without full permission the service's explicit org list is used; with full permission
        // every admin org is fetched instead.
        if (!orgResult.isHasAllOrgPerm()) {
            orgIds = orgResult.getHasPermOrgs();
        } else {
            // full permission: take all admin orgs
            orgIds = AdminOrgQueryServiceHelper.getAllAdminOrgsByQFilter(null, isAdminOrgFilterEnable());
        }
        // An empty list is serialized as "[]", which is not empty, so even an empty result is
        // cached and reused.
        plugin.getPageCache().put(PERMORGIDS, SerializationUtils.toJsonString(orgIds));
        LOG.info("getPermOrgs orgIds={}", orgIds);
        return orgIds;
    }

    /**
     * Passed to the all-admin-orgs query in getPermOrgs; returns false here, and a subclass can
     * return true to change that query.
     */
    protected boolean isAdminOrgFilterEnable() {
        return false;
    }

    protected AuthorizedOrgResultWithSub getPermOrgResultWithSub(AbstractFormPlugin plugin, IFormView view) {
        String orgResultString = plugin.getPageCache().get(CACHE_PERM_ORG_RESULT_WITHSUB);
        if (!HRStringUtils.isEmpty(orgResultString)) {
            return SerializationUtils.fromJsonString(orgResultString, AuthorizedOrgResultWithSub.class);
        }
        FormShowParameter formShowParameter = view.getFormShowParameter();

        String permEntityId = "haos_adminorgdetail";
        String permItemId = "47150e89000000ac";

        permEntityId = QueryEntityServiceHelper.getDataEntityNumber(permEntityId);
        // An app id set on the show parameter for right checks wins; otherwise it is derived from
        // the entry app and the entity.
        String appId = HRStringUtils.isEmpty(formShowParameter.getCheckRightAppId()) ? getAppIdWithDealThirdApp(formShowParameter, permEntityId) : formShowParameter.getCheckRightAppId();
        Long userId = RequestContext.get().getCurrUserId();
        // The final argument scopes the permission lookup to the current struct project via the
        // boid property.
        AuthorizedOrgResultWithSub permResult = (AuthorizedOrgResultWithSub) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_PERM_SERVICE, "getUserAdminOrgsWithSub",
                new Object[]{userId, appId, permEntityId, permItemId, PROP_KEY_BO_ID,
                        HAOSPermUtils.getStructProjectCustomInParam(PROP_KEY_BO_ID, Long.parseLong(getStructProjectId()))});
        plugin.getPageCache().put(CACHE_PERM_ORG_RESULT_WITHSUB, SerializationUtils.toJsonString(permResult));
        return permResult;
    }

    protected AuthorizedOrgResult getPermOrgResult(AbstractFormPlugin plugin) {
        String orgResultString = plugin.getPageCache().get(CACHE_PERM_ORG_RESULT);
        if (!HRStringUtils.isEmpty(orgResultString)) {
            return SerializationUtils.fromJsonString(orgResultString, AuthorizedOrgResult.class);
        }
        // Unlike the WithSub variant, this uses the plugin's own view and always derives the app
        // id, ignoring any check-right app id.
        FormShowParameter formShowParameter = plugin.getView().getFormShowParameter();
        String formId = "haos_adminorgdetail";
        String permItemId = "47150e89000000ac";
        String permEntityId = QueryEntityServiceHelper.getDataEntityNumber(formId);
        String appId = getAppIdWithDealThirdApp(formShowParameter, formId);
        Long userId = RequestContext.get().getCurrUserId();
        AuthorizedOrgResult permResult = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_PERM_SERVICE, "getUserAdminOrgs",
                new Object[]{userId, appId, permEntityId, permItemId, PROP_KEY_BO_ID,
                        HAOSPermUtils.getStructProjectCustomInParam(PROP_KEY_BO_ID, Long.parseLong(getStructProjectId()))});
        plugin.getPageCache().put(CACHE_PERM_ORG_RESULT, SerializationUtils.toJsonString(permResult));
        return permResult;
    }

    /**
     * Maps the app id the form was opened from to the app id that governs permissions for the
     * given entity.
     */
    private String getAppIdWithDealThirdApp(FormShowParameter showParameter, String entityNumber) {
        String entryAppId = HRPermUtil.getAppIdFromShowParam(showParameter);
        return AppIdServiceHelper.getPermAppId(entryAppId, entityNumber);
    }

    /**
     * Not cached and not scoped to a struct project; the entity is the form id of the given show
     * parameter, so each call reaches the service again.
     */
    public AuthorizedOrgResult getPermOrgResults(FormShowParameter formShowParameter) {

        Long userId = RequestContext.get().getCurrUserId();
        String permEntityId = formShowParameter.getFormId();
        String permItemId = "47150e89000000ac";
        permEntityId = QueryEntityServiceHelper.getDataEntityNumber(permEntityId);
        String appIdFromShowParam = HRPermUtil.getAppIdFromShowParam(formShowParameter);
        String appId = AppIdServiceHelper.getPermAppId(appIdFromShowParam, permEntityId);

        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_PERM_SERVICE, "getAuthorizedAdminOrgSet",
                new Object[]{userId, appId, permEntityId, permItemId, PROP_KEY_BO_ID});
    }

    public AuthorizedOrgResult getPermOrgResultsF7(FormShowParameter formShowParameter,String permField) {
        Long userId = RequestContext.get().getCurrUserId();
        String permEntityId = formShowParameter.getFormId();
        String permItemId = "47150e89000000ac";
        permEntityId = QueryEntityServiceHelper.getDataEntityNumber(permEntityId);
        String appIdFromShowParam = HRPermUtil.getAppIdFromShowParam(formShowParameter);
        String appId = AppIdServiceHelper.getPermAppId(appIdFromShowParam, permEntityId);

        // permField takes the place of the boid property used by the other permission calls.
        return (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(HRCS, IHRCS_PERM_SERVICE, "getAuthorizedAdminOrgsF7",
                new Object[]{userId, appId, permEntityId, permItemId, permField});
    }

    protected Date getDate(){

        // Reads the date string this plugin's page cache holds under "datefield"; when it is
        // absent the current moment is returned, including time of day.
        String queryDateStr=this.getPageCache().get("datefield");
        Date datefield = new Date();
        if(!StringUtils.isEmpty(queryDateStr)){
            try{
                datefield = HRDateTimeUtils.parseDate(queryDateStr, "yyyy-MM-dd");
            }catch(ParseException e){
                LOG.error(MessageFormat.format("getDate.date:{0}",queryDateStr));
                throw new KDBizException(new ErrorCode("getDate",e.getMessage()));
            }
        }
        return datefield;
    }


    /**
     * Struct project id from the show parameter, defaulting to "1010", cached in the page cache.
     */
    String getStructProjectId() {
        // Without a view there is no page cache or show parameter, so the default "1010" is
        // returned uncached.
        if (getView() == null) {
            return "1010";
        }

        String result = getView().getPageCache().get("STRUCT_PROJECT_KEY");
        if (HRStringUtils.isNotEmpty(result)) {
            return result;
        }

        // The "showStructProjectType" custom parameter is converted with toString, and "1010" is
        // used when it is missing; the result is cached so later calls skip the show parameter.
        String structProjectId = Optional.ofNullable(getView().getFormShowParameter().getCustomParam("showStructProjectType")).map(Object::toString).orElse("1010");
        getView().getPageCache().put("STRUCT_PROJECT_KEY", structProjectId);
        return structProjectId;
    }


}
