/*
 * Builds the signed-in user's data-permission view filter on an entity from the data-permission
 * rules (mps_datapermrule: user, entitynumber, property, cp, value). All rules of the user on the
 * entity are joined with and(); no rule gives null, which callers read as no restriction.
 */
package kd.mmc.mps.common.util;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 数据权限过滤辅助类
 */
public final class DataPermFilterHelper {

    /** 实体：数据权限规则 */
    private static final String ENTITY_DATA_PERM_RULE = "mps_datapermrule";

    private DataPermFilterHelper() {}

    /**
     * 获取当前用户对指定实体的查看数据权限过滤条件
     *
     * @param entityNumber 实体标识
     * @return 过滤条件，无数据权限规则时返回null
     */
    public static QFilter getViewFilter(String entityNumber) {
        QFilter userFilter = new QFilter("user", QCP.equals, RequestContext.get().getCurrUserId());
        QFilter entityFilter = new QFilter("entitynumber", QCP.equals, entityNumber);
        DynamicObjectCollection rules = QueryServiceHelper.query(ENTITY_DATA_PERM_RULE, "property,cp,value",
                new QFilter[]{userFilter, entityFilter});
        QFilter viewFilter = null;
        for (DynamicObject rule : rules) {
            QFilter ruleFilter = new QFilter(rule.getString("property"), rule.getString("cp"), rule.get("value"));
            viewFilter = viewFilter == null ? ruleFilter : viewFilter.and(ruleFilter);
        }
        return viewFilter;
    }
}
