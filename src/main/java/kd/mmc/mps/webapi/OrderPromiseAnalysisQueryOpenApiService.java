/*
 * Serves a POST open-API endpoint that turns a list of order pool ID strings into, for each order,
 * a map of header fields plus a list of shortage materials. The IDs are validated and parsed, and
 * the orders are loaded under the caller's view permission. One run log ID is then resolved for
 * the whole request: from the organization's default run plan, through its material supply
 * assessment scheme, to the newest run log with calculatestatus "A". Each order then takes two
 * dataset queries on the detail entity: the first collects requirement source numbers, the second
 * fetches shortage sub-entries that match them.
 */
package kd.mmc.mps.webapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mps.common.util.DataPermFilterHelper;
import kd.mmc.mps.webapi.model.OrderPromiseAnalysisQueryParam;
import kd.mmc.mps.webapi.model.OrderPromiseAnalysisQueryResult;

/**
 * 订单承诺分析查询接口
 * 根据订单履约单ID集合，查询订单承诺分析结果。
 * 返回订单头字段 + 缺料物料集合（取最新一次运行日志）。
 */
@ApiController(value = "mps", desc = "订单承诺分析查询接口")
public class OrderPromiseAnalysisQueryOpenApiService implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Log logger = LogFactory.getLog(OrderPromiseAnalysisQueryOpenApiService.class);
    /**
     * Project key passed to every ResManager.loadKDString call for localized error texts.
     */
    private static final String CUR_PROJECT = "mmc-mps-webapi";

    /**
     * Detail entity read by both steps of queryShortageMaterials, so each returned order costs up
     * to two dataset queries.
     */
    private static final String MRP_MATERIALDETAIL_BEFORE = "mrp_materialdetail_before";

    /**
     * Run log entity; only the newest matching record is ever read from it.
     */
    private static final String MRP_ASSMATERIAL_LOG = "mrp_assmaterial_log";

    /** 订单履约单头表查询字段 */
    private static final String HEADER_SELECT_FIELDS = "id,orderno,orderseq,lot,billstatus,"
            + "orderstatus,orderstatus.number,orderstatus.name,"
            + "reqorg,reqorg.number,reqorg.name,"
            + "supplyorg,supplyorg.number,supplyorg.name,"
            + "customer,customer.number,customer.name,"
            + "ordertype,priority,reqtype,invallocate,orderqty,"
            + "reqsbmtdate,expectsbmtdate,materialreadydate,planstartdate,planfinishdate,"
            + "promiseanalysisstatus";

    /**
     * Fails with mps.430001 (null or empty list), mps.430002 (more than 700 IDs), mps.430004 (any
     * unparseable ID), mps.430003 (no visible order) or mps.430099 (any exception thrown here).
     * Otherwise it succeeds with one item per loaded order. IDs that match no visible order are
     * dropped without error, as long as at least one order loads.
     */
    @ApiPostMapping(value = "queryPromiseAnalysis", desc = "查询订单承诺分析", methodParamNames = "param")
    public CustomApiResult<OrderPromiseAnalysisQueryResult> queryPromiseAnalysis(
            @ApiParam("查询参数") OrderPromiseAnalysisQueryParam param) {

        try {
            // 1. 参数校验
            if (param == null || param.getOrderPoolIds() == null || param.getOrderPoolIds().isEmpty()) {
                return CustomApiResult.fail("mps.430001", ResManager.loadKDString("订单履约单ID集合不能为空。",
                        "OrderPromiseAnalysisQueryOpenApiService_0", CUR_PROJECT, new Object[0]));
            }
            List<String> orderPoolIdStrs = param.getOrderPoolIds();
            // Each accepted ID can later cost two detail queries, so this cap also limits a call
            // to at most 1400 such queries.
            if (orderPoolIdStrs.size() > 700) {
                return CustomApiResult.fail("mps.430002", ResManager.loadKDString("单次查询订单履约单数量不能超过700条。",
                        "OrderPromiseAnalysisQueryOpenApiService_1", CUR_PROJECT, new Object[0]));
            }
            List<Long> orderPoolIds = new ArrayList<>(orderPoolIdStrs.size());
            for (String idStr : orderPoolIdStrs) {
                // One bad entry fails the whole request. For example " 123 " is accepted as 123
                // after trimming, while "abc" or "-5" is rejected.
                Long orderId = tryParseId(idStr);
                if (orderId == null) {
                    return CustomApiResult.fail("mps.430004", String.format(ResManager.loadKDString(
                            "订单履约单ID[%s]非法，请输入不超过19位的数字ID。",
                            "OrderPromiseAnalysisQueryOpenApiService_4", CUR_PROJECT,
                            new Object[0]), idStr));
                }
                orderPoolIds.add(orderId);
            }


            List<QFilter> orderFilters = new ArrayList<>(2);
            // Both filters in the array must hold, so permission can only narrow the requested
            // IDs.
            orderFilters.add(new QFilter("id", QCP.in, orderPoolIds));
            // A null result adds no restriction.
            QFilter permFilter = DataPermFilterHelper.getViewFilter("mps_orderpoolmodel");
            if (permFilter != null) {
                orderFilters.add(permFilter);
            }

            // Only the listed header fields are loaded, so buildHeaderMap must read nothing
            // outside HEADER_SELECT_FIELDS.
            DynamicObject[] orders = BusinessDataServiceHelper.load("mps_orderpoolmodel",
                    HEADER_SELECT_FIELDS,
                    orderFilters.toArray(new QFilter[0]));

            if (orders == null || orders.length == 0) {
                return CustomApiResult.fail("mps.430003", ResManager.loadKDString(
                        "未查询到对应的订单履约单数据，请检查数据或数据权限。",
                        "OrderPromiseAnalysisQueryOpenApiService_2", CUR_PROJECT, new Object[0]));
            }

            // orgId：RequestContext优先，为0时从订单需求组织获取
            long orgId = RequestContext.get().getOrgId();
            // Only the first loaded order's reqorg is used. When the orders span several demand
            // organizations, all of them share the run log found for that one organization. If
            // reqorg is empty, orgId stays 0 and the run plan lookup filters on createorg 0.
            if (orgId == 0 && orders.length > 0) {
                DynamicObject reqorgObj = orders[0].getDynamicObject("reqorg");
                if (reqorgObj != null) {
                    orgId = reqorgObj.getLong("id");
                    logger.info("OrderPromiseAnalysisQuery: RequestContext orgId=0, 使用订单需求组织orgId=" + orgId);
                }
            }

            // Resolved once and shared by every order. A null result gives every order an empty
            // shortage list without any further queries.
            Long runLogId = findLatestRunLogId(orgId);

            List<OrderPromiseAnalysisQueryResult.OrderAnalysisItem> items = new ArrayList<>(orders.length);
            for (DynamicObject order : orders) {
                OrderPromiseAnalysisQueryResult.OrderAnalysisItem item = new OrderPromiseAnalysisQueryResult.OrderAnalysisItem();
                // The ID comes from the loaded record, not from the input string, so a padded
                // input like " 42 " is reported as 42.
                long orderId = order.getLong("id");
                item.setOrderPoolId(orderId);
                item.setHeaderFields(buildHeaderMap(order));

                if (runLogId != null) {
                    item.setShortageMaterials(queryShortageMaterials(runLogId, orderId));
                } else {
                    item.setShortageMaterials(Collections.emptyList());
                }
                items.add(item);
            }

            OrderPromiseAnalysisQueryResult result = new OrderPromiseAnalysisQueryResult();
            result.setItems(items);
            return CustomApiResult.success(result);

        } catch (Exception e) {
            logger.error("queryPromiseAnalysis exception", e);
            return CustomApiResult.fail("mps.430099", String.format(
                    ResManager.loadKDString("查询订单承诺分析失败：%s",
                            "OrderPromiseAnalysisQueryOpenApiService_3", CUR_PROJECT, new Object[0]),
                    e.getMessage()));
        }
    }

    /**
     * Returns null for null, blank, non-numeric, negative, or out-of-range input; Long.parseLong
     * throws NumberFormatException for "9223372036854775808", which is caught here. Zero is
     * accepted.
     */
    private static Long tryParseId(String idStr) {
        if (idStr == null || idStr.trim().isEmpty()) {
            return null;
        }
        try {
            long val = Long.parseLong(idStr.trim());
            if (val < 0) {
                return null;
            }
            return val;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * 查询当前组织下，默认运行方案关联物料供应评估方案最近一次正常结束的运行日志ID
     */
    private Long findLatestRunLogId(long orgId) {
        // 1. 查询默认运行方案：createorg + status=C + enable=1 + isdefaultscheme=1
        QFilter orgFilter = new QFilter("createorg.id", QCP.equals, orgId);
        // The filter values "C" and "1" are compared as stored codes; all four filters must match
        // the same run plan.
        QFilter statusFilter = new QFilter("status", QCP.equals, "C");
        QFilter enableFilter = new QFilter("enable", QCP.equals, "1");
        QFilter defaultFilter = new QFilter("isdefaultscheme", QCP.equals, "1");

        String selectProperties = "id,promisepentry.materialassplan";
        // Returns null when no run plan matches, which ends the lookup.
        DynamicObject runPlan = BusinessDataServiceHelper.loadSingle("mps_orderpoolrunplan",
                selectProperties,
                new QFilter[]{orgFilter, statusFilter, enableFilter, defaultFilter});

        if (runPlan == null) {
            logger.info("OrderPromiseAnalysisQuery: 未找到默认运行方案, orgId=" + orgId);
            return null;
        }

        // 2. 获取物料供应评估方案
        DynamicObjectCollection promiseEntry = runPlan.getDynamicObjectCollection("promisepentry");
        // Stays 0 when promisepentry is missing or empty, and that case is then treated the same
        // as an unset scheme.
        Long matsupplySchemeId = 0L;
        if (promiseEntry != null && !promiseEntry.isEmpty()) {
            // Only the first promise entry row is consulted; any later rows are ignored.
            matsupplySchemeId = promiseEntry.get(0).getLong("materialassplan.id");
        }

        if (matsupplySchemeId == null || matsupplySchemeId == 0) {
            logger.info("OrderPromiseAnalysisQuery: 运行方案未设置物料供应评估方案");
            return null;
        }

        // 3. 查询最近一次正常结束的运行日志：plangram=matsupplySchemeId + calculatestatus=A
        QFilter plangramFilter = new QFilter("plangram", QCP.equals, matsupplySchemeId);
        QFilter calcStatusFilter = new QFilter("calculatestatus", QCP.equals, "A");

        // Sorted by createtime descending with a limit of 1, so only the newest successful log is
        // returned.
        DynamicObject[] logs = BusinessDataServiceHelper.load(MRP_ASSMATERIAL_LOG,
                "id",
                new QFilter[]{plangramFilter, calcStatusFilter},
                "createtime desc", 1);

        if (logs != null && logs.length > 0) {
            return logs[0].getLong("id");
        }

        logger.info("OrderPromiseAnalysisQuery: 未找到正常结束的运行日志");
        return null;
    }

    /**
     * 查询指定订单、指定运行日志下的缺料物料集合。
     * Step 1: 从头分录 billid 过滤，获取该订单关联的需求来源号集合
     * Step 2: 用需求来源号集合过滤子分录，获取缺料物料
     */
    private List<OrderPromiseAnalysisQueryResult.ShortageMaterialItem> queryShortageMaterials(long runLogId, long orderPoolId) {

        //  1: 获取该订单关联的需求来源号（仅从头分录过滤）
        QFilter billIdFilter = new QFilter("entryentity.billid", QCP.equals, String.valueOf(orderPoolId));
        // Reused in step 2 so both steps read the same run log.
        QFilter runlogFilter = new QFilter("runlog", QCP.equals, runLogId);

        // A LinkedHashSet drops source numbers repeated across header entries and keeps them in
        // the order first seen.
        Set<String> reqSourceBillNos = new LinkedHashSet<>(4);
        try (DataSet ds = QueryServiceHelper.queryDataSet("OrderPromiseAnalysisQuery.step1",
                MRP_MATERIALDETAIL_BEFORE,
                "entryentity.reqsourcebillno reqsourcebillno",
                new QFilter[]{billIdFilter, runlogFilter},
                null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                String reqsourcebillno = row.getString("reqsourcebillno");
                if (reqsourcebillno != null && !reqsourcebillno.isEmpty()) {
                    reqSourceBillNos.add(reqsourcebillno);
                }
            }
        } catch (Exception ex) {
            logger.error("OrderPromiseAnalysisQuery: Step1查询需求来源号异常, orderPoolId=" + orderPoolId, ex);
            throw ex;
        }

        // Without any source numbers, step 2 is skipped.
        if (reqSourceBillNos.isEmpty()) {
            logger.info("OrderPromiseAnalysisQuery: 未找到需求来源号, orderPoolId=" + orderPoolId + ", runLogId=" + runLogId);
            return Collections.emptyList();
        }

        //  2: 用需求来源号集合过滤子分录，获取缺料物料
        String selectFields = "entryentity.subentryentity.cmaterial cmaterial,"
                + "entryentity.subentryentity.cmaterial.number materialnumber,"
                + "entryentity.subentryentity.cmaterial.name materialname,"
                + "entryentity.subentryentity.cmaterialattr cmaterialattr,"
                + "entryentity.subentryentity.crequireqty crequireqty,"
                + "entryentity.subentryentity.csupplyqty csupplyqty,"
                + "entryentity.subentryentity.cshortageqty cshortageqty,"
                + "entryentity.subentryentity.ccpsdate ccpsdate,"
                + "entryentity.subentryentity.crequiredate crequiredate,"
                + "entryentity.subentryentity.csupplydate csupplydate,"
                + "entryentity.subentryentity.clevel clevel,"
                + "entryentity.subentryentity.crequireorg crequireorg,"
                + "entryentity.subentryentity.csupplyorg csupplyorg";

        // Step 2 restricts only by run log, source number and shortage flag; billid is not applied
        // again, so sub-entries under other header entries that share a source number are also
        // returned.
        QFilter reqSourceFilter = new QFilter("entryentity.subentryentity.creqsourcebillno",
                QCP.in, reqSourceBillNos);
        // Only sub-entries whose cisshortage equals "A" are returned.
        QFilter shortageFilter = new QFilter("entryentity.subentryentity.cisshortage", QCP.equals, "A");

        List<OrderPromiseAnalysisQueryResult.ShortageMaterialItem> result = new ArrayList<>(4);
        try (DataSet ds = QueryServiceHelper.queryDataSet("OrderPromiseAnalysisQuery.step2",
                MRP_MATERIALDETAIL_BEFORE,
                selectFields,
                new QFilter[]{runlogFilter, reqSourceFilter, shortageFilter},
                null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                OrderPromiseAnalysisQueryResult.ShortageMaterialItem item = new OrderPromiseAnalysisQueryResult.ShortageMaterialItem();
                item.setMaterialId(getLong(row, "cmaterial"));
                item.setMaterialNumber(row.getString("materialnumber"));
                item.setMaterialName(row.getString("materialname"));
                item.setMaterialAttr(row.getString("cmaterialattr"));
                item.setRequireQty(row.getBigDecimal("crequireqty"));
                item.setSupplyQty(row.getBigDecimal("csupplyqty"));
                item.setShortageQty(row.getBigDecimal("cshortageqty"));
                item.setCpsDate(row.getDate("ccpsdate"));
                item.setRequireDate(row.getDate("crequiredate"));
                item.setSupplyDate(row.getDate("csupplydate"));
                item.setLevel(row.getString("clevel"));
                item.setRequireOrgId(getLong(row, "crequireorg"));
                item.setSupplyOrgId(getLong(row, "csupplyorg"));
                result.add(item);
            }
        } catch (Exception ex) {
            // Rethrown so the request fails instead of returning a partial list.
            logger.error("OrderPromiseAnalysisQuery: Step2查询缺料物料异常, orderPoolId=" + orderPoolId, ex);
            throw ex;
        }

        return result;
    }

    /**
     * 将订单头 DynamicObject 转为 Map
     */
    private Map<String, Object> buildHeaderMap(DynamicObject order) {
        // LinkedHashMap keeps the keys in put order, so the header output has a stable field
        // order.
        Map<String, Object> map = new LinkedHashMap<>(24);
        map.put("id", order.getLong("id"));
        map.put("orderno", order.getString("orderno"));
        map.put("orderseq", order.getString("orderseq"));
        map.put("lot", order.getString("lot"));
        map.put("billstatus", order.getString("billstatus"));

        // Each reference expands into three keys, for example "orderstatusid", "orderstatusnumber"
        // and "orderstatusname"; an empty reference adds none of them.
        putBasedataField(map, order, "orderstatus", "orderstatusnumber", "orderstatusname");
        putBasedataField(map, order, "reqorg", "reqorgnumber", "reqorgname");
        putBasedataField(map, order, "supplyorg", "supplyorgnumber", "supplyorgname");
        putBasedataField(map, order, "customer", "customernumber", "customername");

        map.put("ordertype", order.getString("ordertype"));
        // Read with the raw get, so the value is passed through without conversion.
        map.put("priority", order.get("priority"));
        map.put("reqtype", order.getString("reqtype"));
        map.put("invallocate", order.getString("invallocate"));
        map.put("orderqty", order.getBigDecimal("orderqty"));
        map.put("reqsbmtdate", order.getDate("reqsbmtdate"));
        map.put("expectsbmtdate", order.getDate("expectsbmtdate"));
        map.put("materialreadydate", order.getDate("materialreadydate"));
        map.put("planstartdate", order.getDate("planstartdate"));
        map.put("planfinishdate", order.getDate("planfinishdate"));
        map.put("promiseanalysisstatus", order.getString("promiseanalysisstatus"));

        return map;
    }

    private void putBasedataField(Map<String, Object> map, DynamicObject order,
                                  String fieldKey, String numberKey, String nameKey) {
        DynamicObject obj = order.getDynamicObject(fieldKey);
        if (obj != null) {
            // The ID key is built from the field key, for example "reqorg" becomes "reqorgid", and
            // holds the record's primary key value.
            map.put(fieldKey + "id", obj.getPkValue());
            // The null checks let a caller skip the number or name key; every call in
            // buildHeaderMap passes both.
            if (numberKey != null) {
                map.put(numberKey, obj.getString("number"));
            }
            if (nameKey != null) {
                map.put(nameKey, obj.getString("name"));
            }
        }
    }

    /**
     * 从 Row 安全获取基础资料ID值（兼容整型和长整型）
     */
    private Long getLong(Row row, String fieldName) {
        // Any Number, Integer or Long alike, is widened to long; null or any non-numeric value
        // returns null instead of throwing.
        Object val = row.get(fieldName);
        if (val instanceof Number) {
            return ((Number) val).longValue();
        }
        return null;
    }
}
