/*
 * Builds the organization detail pop-up: org name and number, counts of subordinate companies and
 * departments, and the list of direct employees. `afterCreateNewData` reads the project id, org id
 * and query date from the custom params. `setOrgChartDetailInfo` gets the counts from
 * NewChartHelper and calls `buildOrgChartDetailData` to assemble an OrgChartDetailData. It then
 * copies that data into the labels and fills the "entryentity" grid.
 */
package kd.hr.homs.formplugin.web.neworgchart;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.haos.business.domain.adminorg.service.impl.AdminOrgQueryServiceHelper;
import kd.hr.haos.business.util.IdCreator;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.homs.business.domain.orgfast.repository.AdminOrgFastChgHelper;
import kd.hr.homs.formplugin.web.neworgchart.vo.NewChartHelper;
import kd.hr.homs.formplugin.web.neworgchart.vo.OrgChartDetailData;

/**
 * 组织详情：下属公司、下属部门数量及直属员工
 */
public final class NewOrgChartDetailPlugin extends AbstractFormPlugin {


    private static final Log LOGGER = LogFactory.getLog(NewOrgChartDetailPlugin.class);
    /**
     * The keys below are the custom-param names the opener must supply. The org chart data id must
     * be a numeric string, because it is later parsed with Long.parseLong.
     */
    public static final String STRUCT_PROJECT_ID = "structProjectId";
    public static final String ORG_CHART_DATA_ID = "orgChartDataId";
    public static final String QUERY_DATE = "date";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        String structProjectId = (String) customParams.get(STRUCT_PROJECT_ID);
        String orgChartDataId = (String) customParams.get(ORG_CHART_DATA_ID);
        // 查询日期
        Date queryDate = new Date();
        // Any parse failure is logged and rethrown as KDBizException, so the form never opens with
        // the current date as a fallback. The `new Date()` above is always replaced or abandoned.
        try{
            // The chart page hands its date over as a Date; text is parsed.
            queryDate = customParams.get(QUERY_DATE) instanceof Date ? (Date) customParams.get(QUERY_DATE)
                : HRDateTimeUtils.parseDate(customParams.get(QUERY_DATE)+"");
        }catch (Exception ex){
            LOGGER.error("###NewOrgChatDetailPlugin.afterCreateNewData, parseDate error,date:{}",customParams.get(QUERY_DATE));
            throw new KDBizException(new ErrorCode("NewOrgChatDetailPlugin.afterCreateNewDat",ex.getMessage()));
        }

        setOrgChartDetailInfo(structProjectId, orgChartDataId,queryDate);
    }


    private void setOrgChartDetailInfo(String structProjectId, String orgChartDataId,Date date) {
        // This id list goes unchanged to getDownCompany, together with the project, org and date.
        List<Long> permOrgIds = AdminOrgQueryServiceHelper.getAllAdminOrgsByQFilter(null,false);
        //进行查询
        Map<String,Integer> downCompany = NewChartHelper.getDownCompany(structProjectId,orgChartDataId,date,permOrgIds);

        // Both keys must be in the returned map. A missing key yields null, and unboxing it to int
        // throws.
        int companyCount = downCompany.get("companyCount");
        int departmentCount = downCompany.get("departmentCount");

        OrgChartDetailData orgChartDetailData = buildOrgChartDetailData(Long.parseLong(orgChartDataId),companyCount,departmentCount,date);
        Map<String, Object> result = new HashMap<>();
        result.put("showType", "1");
        result.put("detailData", orgChartDetailData);
        orgChartDetailData = (OrgChartDetailData) result.get("detailData");

        Label subCompanyNumLabel = this.getView().getControl("subcompanynumlabel");
        Label subDeptNumLabel = this.getView().getControl("subdeptnumlabel");
        Label orgNameLabel = this.getView().getControl("orgnamelable");
        Label orgNumberLabel = this.getView().getControl("orgnumberlabel");
        Label mainOrgNameLabel = this.getView().getControl("mainorgnamelabel");

        orgNameLabel.setText(orgChartDetailData.getTitle());
        orgNumberLabel.setText(orgChartDetailData.getSubTitle());
        subCompanyNumLabel.setText(companyCount + "");
        subDeptNumLabel.setText(departmentCount + "");
        mainOrgNameLabel.setText(orgChartDetailData.getTitle());
        AbstractFormDataModel model = (AbstractFormDataModel)this.getModel();
        // Existing rows are cleared before refilling, so rows are never duplicated. `updateView`
        // at the end always runs, so an org with no direct employees shows an empty grid.
        this.getModel().deleteEntryData("entryentity");
        // Index 0 is safe because `buildOrgChartDetailData` always adds exactly one ListInfo, the
        // direct-employee list.
        List<OrgChartDetailData.InfoList> personalData = orgChartDetailData.getListInfos().get(0).getList();
        if (HRCollUtil.isNotEmpty(personalData)) {
            Map<String, Object> props = new HashMap<>(1);
            // The staff panel heading shows the employee count, e.g. three employees give
            // "直属员工（3）".
            props.put("text", new LocaleString(ResManager.loadKDString("直属员工（%s）", "NewChartOrgChartPlugin_4", "odc-homs-formplugin",
                    new Object[]{personalData.size()})));
            this.getView().updateControlMetadata("staffap", props);

            TableValueSetter vs = new TableValueSetter();
            // Field order here must match the argument order of each `addRow` below: id, name,
            // image, position type.
            vs.addField("personid", new Object[0]);
            vs.addField("personname", new Object[0]);
            vs.addField("headicon", new Object[0]);
            vs.addField("postypeid",new Object[0]);

            model.beginInit();
            for (OrgChartDetailData.InfoList personInfo : personalData) {
                vs.addRow(
                        personInfo.getId(),
                        personInfo.getName(),
                        personInfo.getImg(),
                        personInfo.getPosTypeId()
                );
            }
            model.batchCreateNewEntryRow("entryentity", vs);
            model.endInit();
        }
        this.getView().updateView("entryentity");
   }

    private OrgChartDetailData buildOrgChartDetailData(long orgChartDataId,int companyCount,int departmentCount,Date queryDate) {

        OrgChartDetailData orgChartDetailData = new OrgChartDetailData();
        // 查询组织数据
        DynamicObject orgInfo = AdminOrgFastChgHelper.getNowOrgDyById(orgChartDataId);
        String orgName = orgInfo.getString("name");
        String orgNumber = orgInfo.getString("number");
        String belongcompanyName = orgInfo.getString("belongcompany.name");
        IdCreator idCreator = new IdCreator();
        orgChartDetailData.setTitle(orgName);
        orgChartDetailData.setSubTitle(orgNumber);
        // One generated id is shared by the icon and both count entries, while the employee list
        // gets a second id from the same IdCreator.
        String creatorId = String.valueOf(idCreator.getId());
        OrgChartDetailData.IconInfo iconInfo = new OrgChartDetailData.IconInfo(creatorId,
                "kdfont-zuzhi12",
                belongcompanyName,
                ResManager.loadKDString("所属公司", "NewChartOrgChartPlugin_5", "odc-homs-formplugin"));

        OrgChartDetailData.NumInfo numCompanyInfo = new OrgChartDetailData.NumInfo(creatorId,
                companyCount,
                ResManager.loadKDString("下属公司", "NewChartOrgChartPlugin_2", "odc-homs-formplugin"));

        OrgChartDetailData.NumInfo numDeptInfo = new OrgChartDetailData.NumInfo(creatorId,
                departmentCount,
                ResManager.loadKDString("下属部门", "NewChartOrgChartPlugin_3", "odc-homs-formplugin"));

        orgChartDetailData.getIconInfos().add(iconInfo);
        orgChartDetailData.getNumInfos().add(numCompanyInfo);
        orgChartDetailData.getNumInfos().add(numDeptInfo);

        OrgChartDetailData.ListInfo listInfo = new OrgChartDetailData.ListInfo();
        listInfo.setId(String.valueOf(idCreator.getId()));

        // Direct employees are fetched for just this org at the query date, so the list and its
        // count both reflect that date.
        List<OrgChartDetailData.InfoList> personalData = NewChartHelper.getPersonalData(Collections.singletonList(orgChartDataId), idCreator,queryDate);
        listInfo.setName(String.format(ResManager.loadKDString("直属员工（%s）", "NewChartOrgChartPlugin_4", "odc-homs-formplugin", new Object[0]), personalData.size()));
        listInfo.getList().addAll(personalData);
        orgChartDetailData.getListInfos().add(listInfo);
        return orgChartDetailData;
    }
}
