package kd.mmc.mps.webapi;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.mmc.mps.common.enums.ExceptionInfo;
import kd.mmc.mps.common.util.ExceptionUtils;
import kd.mmc.mps.webapi.model.MpsExceptionDetailRptParam;
import kd.mmc.mps.webapi.model.MpsExceptionDetailRptResult;

/**
 * MPS例外明细清单报表查询服务
 * <p>提供MPS例外明细清单数据查询，返回物料、操作员、异常编号、异常描述、异常点亮及描述</p>
 *
 */
@ApiController(desc = "MPS例外明细清单报表查询接口", value = "mps")
public class MpsExceptionDetailRptOpenApiService implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Log logger = LogFactory.getLog(MpsExceptionDetailRptOpenApiService.class);

    // -------- 实体与标识常量 --------
    private static final String ENTITY_MPS_CALC_DETAIL = "mps_calcdetail";

    private static final String FORM_MPS_PLANWORKBENCH = "mps_planworkbench";

    // -------- 业务常量 --------
    /** 异常类型：B-需求级异常 */
    private static final String TYPE_DEMAND = "B";
    /** 异常类型：A-供应级异常 */
    private static final String TYPE_SUPPLY = "A";
    /** 计划方式：C-MPS */
    private static final String PLAN_MODE_MPS = "C";
    /** 参与查询的计划方式范围 */
    private static final List<String> PLAN_MODE_SCOPE = Collections.unmodifiableList(Arrays.asList(PLAN_MODE_MPS, " ", ""));
    /** 计划信息缺失类异常编号：88、90 */
    private static final Set<String> PLAN_INFO_MISSING_CODES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            ExceptionInfo.CODE_88.getCode(), ExceptionInfo.CODE_90.getCode())));


    @ApiPostMapping(value = "queryExceptionDetail", desc = "查询MPS例外明细清单数据")
    public CustomApiResult<MpsExceptionDetailRptResult> queryExceptionDetail(@ApiParam("查询参数") MpsExceptionDetailRptParam param) {
        try {
            // 1. 权限校验
            if (!MpsCalcDetailApiHelper.checkQueryPermission(FORM_MPS_PLANWORKBENCH)) {
                return CustomApiResult.fail("mps.400000", ResManager.loadKDString(
                            "没有主生产计划工作台的查询权限，请联系管理员授权。", "MpsExceptionDetailRptOpenApiService_0",
                            "mmc-mps-webapi", new Object[0]));
            }
            // 2. 参数校验
            if (param == null) {
                return CustomApiResult.fail("mps.400001", ResManager.loadKDString("请输入查询参数。", "MpsExceptionDetailRptOpenApiService_1",
                        "mmc-mps-webapi", new Object[0]));
            }

            // 3. 定位运算记录
            DynamicObject calcLog = MpsCalcDetailApiHelper.resolveCalcLog(param.getOrgId(), param.getOrgNumber(), param.getMpsSchemeNumber(),
                    param.getCalcNumber());
            if (calcLog == null) {
                return CustomApiResult.fail("mps.400002", ResManager.loadKDString(
                        "未找到符合条件的MPS运算记录，请检查运算号或计划组织与方案编码。", "MpsExceptionDetailRptOpenApiService_2",
                        "mmc-mps-webapi", new Object[0]));
            }
            
            String calcNumber = calcLog.getString("number");
            Long createOrgId = calcLog.getLong("createorg");
            if (!checkOrgQueryPermission(createOrgId)) {
                return CustomApiResult.fail("mps.400000", ResManager.loadKDString(
                            "没有主生产计划工作台的查询权限，请联系管理员授权。", "MpsExceptionDetailRptOpenApiService_0",
                            "mmc-mps-webapi", new Object[0]));
            }

            // 4. 分录筛选查询（过滤条件：运算单号 + planmode，可选过滤：分录行ID / 物料 / 物料属性）
            List<Object[]> rawRows = queryCalcDetail(calcNumber, param);
            // 5. 加载异常规则字典 Map<异常编号, JSONObject>
            Map<String, JSONObject> exceptionInfoMap = ExceptionUtils.getExceptionInfoMap(createOrgId);
            // 6. 解析异常编号 / 异常描述，并按需求、供应类型展开为多条明细
            List<MpsExceptionDetailRptResult.Item> allItems = new ArrayList<>(rawRows.size() * 2);
            for (Object[] raw : rawRows) {
                Long material = raw[0] == null ? null : Long.valueOf(raw[0].toString());
                Object operator = raw[1];
                // 计划方式不是 MPS 的分录，只保留计划信息缺失类异常
                boolean onlyPlanInfoMissing = !PLAN_MODE_MPS.equals(raw[6] == null ? null : raw[6].toString().trim());
                addExceptionItems(TYPE_DEMAND, material, operator, (String) raw[2], (String) raw[4], true,
                        onlyPlanInfoMissing, exceptionInfoMap, allItems);
                addExceptionItems(TYPE_SUPPLY, material, operator, (String) raw[3], (String) raw[5], false,
                        onlyPlanInfoMissing, exceptionInfoMap, allItems);
            }
            // 7. 异常点亮过滤
            List<MpsExceptionDetailRptResult.Item> filteredItems = filterByLight(allItems, param.getLight());
            // 8. 维度去重并统计 count
            List<MpsExceptionDetailRptResult.Item> distinctItems = distinctWithCount(filteredItems);
            // 9. 需求异常排在供应异常之前
            distinctItems.sort((a, b) -> {
                if (StringUtils.equals(a.getType(), b.getType())) {
                    return 0;
                }
                return TYPE_SUPPLY.equals(a.getType()) ? 1 : -1;
            });
            // 10. 物料ID / 负责人ID 追加名称信息
            enrichDisplayValues(distinctItems);
            // 11. 组装并返回
            MpsExceptionDetailRptResult result = new MpsExceptionDetailRptResult(calcNumber, distinctItems.size(), distinctItems);
            return CustomApiResult.success(result);

        } catch (Exception e) {
            logger.error("queryExceptionDetail exception", e);
            return CustomApiResult.fail("mps.400099", String.format(
                    ResManager.loadKDString("系统异常：%s", "MpsExceptionDetailRptOpenApiService_3",
                            "mmc-mps-webapi", new Object[0]), e.getMessage()));
        }
    }

    /**
     * 校验当前用户在运算记录所属组织下对计划工作台是否有查询权限
     */
    private boolean checkOrgQueryPermission(long orgId) {
        AppInfo appInfo = AppMetadataCache.getAppInfo(MpsCalcDetailApiHelper.APP_NUMBER_MPS);
        if (appInfo == null) {
            return false;
        }
        int result = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), orgId,
                appInfo.getId(), FORM_MPS_PLANWORKBENCH, MpsCalcDetailApiHelper.PERM_ITEM_QUERY);
        return result == 1;
    }

    /**
     * 直接筛选查询 MPS 运算明细分录
     * 返回字段顺序：material, requireoperator, exceptionnumber, spexceptionnumber, exception, spexception, planmode
     */
    private List<Object[]> queryCalcDetail(String calcNumber, MpsExceptionDetailRptParam param) {
        // 显式投影所需的 7 个分录字段
        String selectStr = "entryentity.material material,entryentity.requireoperator operator,"
                + "entryentity.exceptionnumber exceptionnumber,entryentity.sexpnumber spexceptionnumber,"
                + "entryentity.exception exception,entryentity.sexpmsg spexception,entryentity.planmode planmode";

        // 必填过滤：运算记录 + planmode in (C,空)
        QFilter qFilter = new QFilter("caculatelog", "=", calcNumber);
        qFilter.and(new QFilter("entryentity.planmode", "in", PLAN_MODE_SCOPE));

        //按分录行ID精确筛选
        if (StringUtils.isNotBlank(param.getExRowIds())) {
            Object[] ids = Arrays.stream(param.getExRowIds().split(",")).filter(s -> StringUtils.isNotBlank(s))
                    .map(s -> Long.parseLong(s.trim())).toArray();
            if (ids.length > 0) {
                qFilter.and(new QFilter("entryentity.id", "in", ids));
            }
        } //过滤物料
        if (param.getMaterialIds() != null && !param.getMaterialIds().isEmpty()) {
            qFilter.and(new QFilter("entryentity.material", "in", param.getMaterialIds()));
        }
        //过滤物料属性
        if (param.getMaterialAttrs() != null && !param.getMaterialAttrs().isEmpty()) {
            qFilter.and(new QFilter("entryentity.materialattr", "in", param.getMaterialAttrs()));
        }
        List<Object[]> rows = new ArrayList<>(128);

        try (DataSet ds = QueryServiceHelper.queryDataSet(this.getClass().getName(), ENTITY_MPS_CALC_DETAIL, selectStr,
                new QFilter[] { qFilter }, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                rows.add(new Object[] { row.getLong("material"), row.get("operator"), row.getString("exceptionnumber"),
                        row.getString("spexceptionnumber"), row.getString("exception"), row.getString("spexception"),
                        row.getString("planmode") });
            }
            return rows;
        }
    }

    /**
     * 解析并追加异常明细条目
     */
    private void addExceptionItems(String type, Long material, Object operator, String numberStr,
            String nameStr, boolean handle113, boolean onlyPlanInfoMissing, Map<String, JSONObject> exceptionInfoMap,
            List<MpsExceptionDetailRptResult.Item> items) {

        if (StringUtils.isBlank(numberStr)) {
            return;
        }
        numberStr = numberStr.trim().replace("-", "");
        nameStr = nameStr == null ? "" : nameStr.trim().replace("-", "");
        String[] nameSplit = nameStr.split("\r\n");
        String[] numberSplit = numberStr.split("\\s*,\\s*");
        // 编号与描述个数不一致时，按 113 异常对齐描述
        if (handle113 && numberSplit.length != nameSplit.length) {
            List<String> alignedNameList = new ArrayList<>(numberSplit.length);
            int j = 0;
            for (String currentNum : numberSplit) {
                if (j >= nameSplit.length) {
                    alignedNameList.add(" ");
                } else if ("113".equals(currentNum)) {
                    if (ExceptionInfo.CODE_113.getName().equals(nameSplit[j])) {
                        alignedNameList.add(nameSplit[j]);
                        j++;
                    } else {
                        alignedNameList.add(" ");
                    }
                } else {
                    alignedNameList.add(nameSplit[j]);
                    j++;
                }
            }
            nameSplit = alignedNameList.toArray(new String[0]);
        }
        int minLen = Math.min(nameSplit.length, numberSplit.length);
        for (int i = 0; i < minLen; i++) {
            // 只保留计划信息缺失类异常时，跳过其他异常编号
            if (onlyPlanInfoMissing && !PLAN_INFO_MISSING_CODES.contains(numberSplit[i].trim())) {
                continue;
            }
            // 从规则字典读取描述字段，查不到时全部兜底空串
            JSONObject jsonObject = exceptionInfoMap.get(numberSplit[i]);
            MpsExceptionDetailRptResult.Item item = new MpsExceptionDetailRptResult.Item();
            item.setType(type);
            item.setMaterialId(material == null ? null : String.valueOf(material));
            item.setOperatorId(operator == null ? null : String.valueOf(operator));
            item.setExceptionNumber(numberSplit[i]);
            item.setException(nameSplit[i]);

            if (jsonObject != null) {
                item.setLight(
                        Boolean.parseBoolean(jsonObject.getString("isredlight")) ? "red" : Boolean.parseBoolean(jsonObject.getString("isyellowlight")) ? "yellow" : "green");
                item.setDescription(jsonObject.getString("description"));
                item.setPriority(jsonObject.getString("priority"));
            } else {
                item.setLight("");//无点亮
                item.setDescription("");
                item.setPriority("");
            }
            items.add(item);
        }
    }

    private List<MpsExceptionDetailRptResult.Item> filterByLight(List<MpsExceptionDetailRptResult.Item> items, String light) {
        if (StringUtils.isBlank(light)) {
            return items;
        }
        Set<String> lightSet = new HashSet<>(4);
        for (String s : light.split(",")) {
            if (StringUtils.isNotBlank(s)) {
                lightSet.add(s.trim());
            }
        }
        if (lightSet.isEmpty()) {
            return items;
        }
        List<MpsExceptionDetailRptResult.Item> result = new ArrayList<>(items.size());
        for (MpsExceptionDetailRptResult.Item item : items) {
            if (lightSet.contains(item.getLight())) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * 基于维度键去重并统计 count
     */
    private List<MpsExceptionDetailRptResult.Item> distinctWithCount(List<MpsExceptionDetailRptResult.Item> items) {
        Map<String, MpsExceptionDetailRptResult.Item> distinctMap = new LinkedHashMap<>(items.size());
        Map<String, Integer> countMap = new HashMap<>(items.size());
        for (MpsExceptionDetailRptResult.Item item : items) {
            String key = buildKey(item);
            countMap.merge(key, 1, Integer::sum);
            distinctMap.putIfAbsent(key, item);
        }
        List<MpsExceptionDetailRptResult.Item> result = new ArrayList<>(distinctMap.size());
        for (Map.Entry<String, MpsExceptionDetailRptResult.Item> entry : distinctMap.entrySet()) {
            MpsExceptionDetailRptResult.Item item = entry.getValue();
            item.setCount(countMap.get(entry.getKey()));
            result.add(item);
        }
        return result;
    }

    private String buildKey(MpsExceptionDetailRptResult.Item item) {
        return nullToEmpty(item.getType()) + '\u0001' + nullToEmpty(item.getMaterialId()) + '\u0001'
                + nullToEmpty(item.getOperatorId()) + '\u0001' + nullToEmpty(item.getExceptionNumber()) + '\u0001'
                + nullToEmpty(item.getException()) + '\u0001' + nullToEmpty(item.getLight()) + '\u0001'
                + nullToEmpty(item.getDescription()) + '\u0001' + nullToEmpty(item.getPriority());
    }

    private String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * 将物料ID / 负责人ID 解析为展示名称 / number。
     */
    private void enrichDisplayValues(List<MpsExceptionDetailRptResult.Item> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        Set<Long> materialIds = new HashSet<>(64);
        Set<Long> userIds = new HashSet<>(64);
        for (MpsExceptionDetailRptResult.Item item : items) {
            MpsCalcDetailApiHelper.addLongId(materialIds, item.getMaterialId());
            MpsCalcDetailApiHelper.addLongId(userIds, item.getOperatorId());
        }
        Map<String, String> materialDisplayMap = MpsCalcDetailApiHelper.batchQueryDisplay(MpsCalcDetailApiHelper.ENTITY_BD_MATERIAL, materialIds);
        Map<String, String> userNameMap = MpsCalcDetailApiHelper.batchQueryName(MpsCalcDetailApiHelper.ENTITY_BOS_USER, userIds);
        for (MpsExceptionDetailRptResult.Item item : items) {
            item.setMaterialDisplay(materialDisplayMap.getOrDefault(item.getMaterialId(), ""));
            item.setOperatorName(userNameMap.getOrDefault(item.getOperatorId(), ""));
        }
    }

}
