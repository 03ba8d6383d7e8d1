/*
 * Reads an organisation's MPS exception rules into a dictionary keyed by exception number, each
 * value a JSONObject with isredlight, isyellowlight, description and priority.
 */
package kd.mmc.mps.common.util;

import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * MPS 例外规则工具类
 */
public final class ExceptionUtils {

    /** 实体：例外规则 */
    private static final String ENTITY_EXCEPTION_RULE = "mps_exceptionrule";

    private static final String[] RULE_FIELDS = {"isredlight", "isyellowlight", "description", "priority"};

    private ExceptionUtils() {}

    /**
     * 获取组织的例外规则字典
     *
     * @param orgId 组织ID
     * @return Map<例外编号, 规则>，无规则时返回空Map
     */
    public static Map<String, JSONObject> getExceptionInfoMap(Long orgId) {
        DynamicObjectCollection rules = QueryServiceHelper.query(ENTITY_EXCEPTION_RULE,
                "number," + String.join(",", RULE_FIELDS),
                new QFilter[]{new QFilter("createorg", QCP.equals, orgId)});
        Map<String, JSONObject> infoMap = new HashMap<>(rules.size());
        for (DynamicObject rule : rules) {
            JSONObject info = new JSONObject();
            for (String field : RULE_FIELDS) {
                info.put(field, rule.get(field));
            }
            infoMap.put(rule.getString("number"), info);
        }
        return infoMap;
    }
}
