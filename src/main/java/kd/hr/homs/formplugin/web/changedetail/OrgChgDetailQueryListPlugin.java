package kd.hr.homs.formplugin.web.changedetail;

import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @Description 组织变更明细
 */
@Deprecated
public final class OrgChgDetailQueryListPlugin extends HRDataBaseList {

}
