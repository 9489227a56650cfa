/*
 * Narrows the card style list and, after enable or audit, checks and saves the chart style of each
 * record that succeeded. setFilter adds fixed conditions to the list query. afterDoOperation
 * reloads the succeeded records through OrgChartNewServiceHelper, checks each one, and saves only
 * those that pass.
 */
package kd.hr.homs.formplugin.web.newcardstyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.homs.business.domain.orgchart.service.OrgChartNewServiceHelper;
import kd.hr.homs.common.constants.orgchart.OrgChartConstants;

public final class NewCardStyleListPlugin extends HRDataBaseList {
    private static final Long VIRTUAL_ORG_TYPE_ID = 1010L;
    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        // The filter list is taken before the parent call, and the conditions below are added to
        // that same list object.
        List<QFilter> filters = setFilterEvent.getQFilters();
        super.setFilter(setFilterEvent);
        // Together these exclude id 1010 and keep only rows with cardstyleflag "1" or "2" and
        // carddimension 1010.
        filters.add(new QFilter("id", "!=", VIRTUAL_ORG_TYPE_ID));
        filters.add(new QFilter("cardstyleflag", "in", Arrays.asList(
                new String[]{"1", "2"})));
        filters.add(new QFilter("carddimension","=",OrgChartConstants.ORG_CARDDIMENSION));
    }

    /**
     * 启用或审核后校验并保存图表样式
     * @param afterDoOperationEventArgs 操作后事件参数
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if(operationResult == null){
            // 无操作结果时不处理
            return;
        }
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("enable".equals(operateKey) || "audit".equals(operateKey)) {
            List<Object> successPkIds = operationResult.getSuccessPkIds();
            if (successPkIds.isEmpty()) {
                return;
            }
            // Primary keys are cast to Long and gathered into a set, so a duplicate id is loaded
            // only once.
            Set<Long> idSet = successPkIds.stream().map(pkId -> Long.valueOf((Long) pkId)).collect(Collectors.toSet());

            DynamicObject[] dynamicObjects = OrgChartNewServiceHelper.getNewChartStyleById(idSet);
            List<DynamicObject> needSaveObject = new ArrayList<>(dynamicObjects.length);

            for (DynamicObject dyn : dynamicObjects) {
                // checkChartStyle returns null when the style passes. A non-empty message is shown
                // as a tip, while an empty string skips the record without a tip. The last
                // argument is true only for audit.
                String message = OrgChartNewServiceHelper.checkChartStyle(dyn, true, "audit".equals(operateKey));
                if (message != null) {
                    if (!"".equals(message)) {
                        getView().showTipNotification(message);
                    }
                } else {
                    needSaveObject.add(dyn);
                }
            }
            needSaveObject.forEach(OrgChartNewServiceHelper::saveChartStyleFromChartCard);
        }
    }
}
