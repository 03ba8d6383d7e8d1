/*
 * Serves two open API endpoints that return per-order on-time delivery detail for an organisation,
 * one for each statistic type. Both delegate to queryDetailByStatType. It resolves the
 * organisation, finds that organisation's default non-simulated run plan, and loads the time
 * standard of the plan's organisation. It then picks the entry for the requested type, builds
 * monthly, quarterly or yearly periods over the last twelve months, queries shipped orders whose
 * bizdate falls in that span, and flags each order on time by comparing two configured date
 * fields. Every failure along the way ends the call with a fail result carrying its own code
 * instead of throwing.
 */
package kd.mmc.mps.webapi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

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
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mps.common.util.DataPermFilterHelper;
import kd.mmc.mps.webapi.model.OnTimeDeliveryDetailParam;
import kd.mmc.mps.webapi.model.OnTimeDeliveryDetailResult;

/**
 * 准时交付明细查询开放接口
 * <p>内部视角 statType=INTERNAL, 客户视角 statType=CUSTOMER</p>
 * <p>时效定义(mps_orderfulfilltime)按组织默认非模拟运行方案的组织查询,
 * 订单按单据日期(bizdate)所在统计周期区间查询。</p>
 */
@ApiController(value = "mps", desc = "准时交付明细查询接口")
public class OnTimeDeliveryDetailOpenApiService implements Serializable {

    private static final long serialVersionUID = 1L;
    private static final Log logger = LogFactory.getLog(OnTimeDeliveryDetailOpenApiService.class);
    private static final String CUR_PROJECT = "mmc-mps-webapi";

    /**
     * Span of months the periods cover: buildPeriods turns 12 into 12 monthly, 4 quarterly or 1
     * yearly period. Because this is never below 1 the period list is never empty, which
     * queryDetailByStatType relies on when it reads periods.get(0) and the last element.
     */
    private static final int DEFAULT_LOOKBACK_MONTHS = 12;
    /**
     * Compared against orderstatus in buildOrderFilters, so only orders whose status id equals
     * this value are returned.
     */
    private static final long ORDER_STATUS_SHIPPED = 2356010399603717120L;
    /** 统计类型:内部 */
    private static final String STAT_TYPE_INTERNAL = "INTERNAL";
    /** 统计类型:客户 */
    private static final String STAT_TYPE_CUSTOMER = "CUSTOMER";

    /**
     * 查询内部视角准时交付明细
     *
     * <p>准时交付判定：实际完成日期与基准日期相差天数在允许偏差天数(allowdevdays)以内，视为准时交付。</p>
     */
    @ApiPostMapping(value = "queryInternalDetail", desc = "查询内部视角准时交付明细", methodParamNames = "param")
    public CustomApiResult<OnTimeDeliveryDetailResult> queryInternalDetail(
            @ApiParam("查询参数") OnTimeDeliveryDetailParam param) {
        // Passes the fixed INTERNAL type, which the entry lookup matches against each entry's
        // stattype ignoring case.
        return queryDetailByStatType(param, STAT_TYPE_INTERNAL);
    }

    /**
     * 查询客户视角准时交付明细
     *
     * <p>准时交付判定：实际完成日期与基准日期相差天数在允许偏差天数(allowdevdays)以内，视为准时交付。</p>
     */
    @ApiPostMapping(value = "queryCustomerDetail", desc = "查询客户视角准时交付明细", methodParamNames = "param")
    public CustomApiResult<OnTimeDeliveryDetailResult> queryCustomerDetail(
            @ApiParam("查询参数") OnTimeDeliveryDetailParam param) {
        // Same flow as the internal endpoint; only the stattype the entry must match differs.
        return queryDetailByStatType(param, STAT_TYPE_CUSTOMER);
    }

    /**
     * 查询明细的统一逻辑
     *
     * @param param    查询参数
     * @param statType 统计类型：INTERNAL / CUSTOMER
     * @return 准时交付明细结果
     */
    private CustomApiResult<OnTimeDeliveryDetailResult> queryDetailByStatType(
            OnTimeDeliveryDetailParam param, String statType) {
        try {
            // 未传 orgId 时取当前登录组织
            long orgId = (param == null || param.getOrgId() == null || param.getOrgId() == 0)
                    ? RequestContext.get().getOrgId() : param.getOrgId();
            // A missing or zero orgId in the request falls back to the context organisation, so
            // this only fails when that is also 0. This orgId is used only to pick the run plan.
            if (orgId == 0) {
                return CustomApiResult.fail("mps.440001",
                        ResManager.loadKDString("组织ID不能为空。",
                                "OnTimeDeliveryDetailOpenApiService_0", CUR_PROJECT));
            }

            // 1. 查询默认非模拟运行方案(mps_orderpoolrunplan)
            //    返回字段：org、isdefaultscheme、issimulatedcheme
            //    按使用组织、数据状态=C加载，并过滤数据权限
            DynamicObject runPlan = findDefaultRunPlan(orgId);
            // findDefaultRunPlan returns null both when nothing matches and when the permission
            // filter hides every match, so both cases end here.
            if (runPlan == null) {
                return CustomApiResult.fail("mps.440002",
                        String.format(ResManager.loadKDString("未找到组织[%s]的默认非模拟运行方案。",
                                        "OnTimeDeliveryDetailOpenApiService_1", CUR_PROJECT), orgId));
            }

            // 2. 从运行方案获取组织
            //    始终使用运行方案的组织来查询时效定义，忽略传入的orgId
            long planOrgId = getLong(runPlan, "org");

            // 3. 查询时效标准定义(mps_orderfulfilltime)
            //    返回分录：mps_ontimeset(分录标识)、stattype(统计类型)、statperiod(统计周期)、
            //             ontimetargetrate(准时交付目标达成率)、allowdevdays(允许偏差天数)、
            //             actualnodefield(实际完成节点字段标识)、onetimebasefield(基准节点字段标识)
            //    按创建组织(createorg=运行方案的org)、数据状态=C、使用状态=已启用加载
            DynamicObject timeStd = findTimeStandard(planOrgId);
            // Every later lookup filters by planOrgId, not by the requested orgId, so the time
            // standard and orders always come from the run plan's organisation even when it
            // differs from the request.
            if (timeStd == null) {
                return CustomApiResult.fail("mps.440003",
                        String.format(ResManager.loadKDString("未找到计划组织[%s]的已审核可用时效标准定义。",
                                        "OnTimeDeliveryDetailOpenApiService_2", CUR_PROJECT), planOrgId));
            }

            // 4. 按统计类型从分录获取匹配的准时交付设置
            DynamicObjectCollection ontimeEntries = timeStd.getDynamicObjectCollection("mps_ontimeset");
            // Absent or empty entries fail here before the type loop, so matchedEntry can only be
            // null below when no entry carries the requested type.
            if (ontimeEntries == null || ontimeEntries.isEmpty()) {
                return CustomApiResult.fail("mps.440004",
                        ResManager.loadKDString("时效标准定义无准时交付设置分录。",
                                "OnTimeDeliveryDetailOpenApiService_3", CUR_PROJECT));
            }

            DynamicObject matchedEntry = null;
            // Only the first entry whose stattype equals statType ignoring case is used, so later
            // duplicates for one type are never read. A null stattype never matches because
            // equalsIgnoreCase returns false for null.
            for (DynamicObject entry : ontimeEntries) {
                String entryStatType = getString(entry, "stattype");
                if (statType.equalsIgnoreCase(entryStatType)) {
                    matchedEntry = entry;
                    break;
                }
            }
            if (matchedEntry == null) {
                return CustomApiResult.fail("mps.440005",
                        String.format(ResManager.loadKDString("未找到统计类型[%s]的准时交付设置。",
                                        "OnTimeDeliveryDetailOpenApiService_4", CUR_PROJECT), statType));
            }

            String actualNodeField = getString(matchedEntry, "actualnodefield");
            String baselineNodeField = getString(matchedEntry, "onetimebasefield");
            String statPeriod = getString(matchedEntry, "statperiod");
            // getInt returns 0 when allowdevdays or ontimetargetrate is unset, so a blank
            // tolerance means only gaps under one whole day count as on time. A non-numeric string
            // makes parseInt throw, which the outer catch reports as mps.440099.
            int allowDevDays = getInt(matchedEntry, "allowdevdays");
            int targetRate = getInt(matchedEntry, "ontimetargetrate");

            // Both keys are later used as select columns and as getDate keys, so a blank one is
            // rejected here before any order query is built.
            if (isEmpty(actualNodeField) || isEmpty(baselineNodeField)) {
                return CustomApiResult.fail("mps.440006",
                        ResManager.loadKDString("准时交付设置的实际完成节点或基准节点字段标识为空。",
                                "OnTimeDeliveryDetailOpenApiService_5", CUR_PROJECT));
            }

            logger.info("[OnTimeDeliveryDetail] statType={}, planOrg={}, actualField={}, baselineField={}, "
                    + "period={}, devDays={}, target={}%",
                    statType, planOrgId, actualNodeField, baselineNodeField,
                    statPeriod, allowDevDays, targetRate);

            // 5. 按统计周期构建最近的时间期，查询只取其覆盖的日期区间
            List<Period> periods = buildPeriods(statPeriod, DEFAULT_LOOKBACK_MONTHS);
            // periods is ordered oldest first, so the first start and the last end bound the whole
            // window. For monthly periods that runs from the first day of the month eleven months
            // back to the first day of next month.
            Date rangeStart = periods.get(0).start;
            Date rangeEnd = periods.get(periods.size() - 1).end;

            // 6. 查询已发货的订单数据(mps_orderpoolmodel)
            //    输出字段为固定字段加上实际完成节点与基准节点字段
            //    按单据日期(bizdate)限定在最远期起始与最后一期结束之间
            //    订单状态 orderstatus = 已发货
            //    数据权限 引入 DataPermFilterHelper.getViewFilter("mps_orderpoolmodel")
            Set<String> fieldSet = new LinkedHashSet<>(Arrays.asList(("org.name,billstatus,orderstatus.name,"
                    + "reqorg.name,orderno,orderseq,lot,ordertype.name,reqtype.name,bizdate,customer.name,"
                    + "supplyorg.name,material.number,material.name,tracknumber.number,unit.name,"
                    + "configuredcode.number,auxiliaryattribute,orderqty,reqshipdate,expectshipdate,actshipdate,"
                    + "reqsbmtdate,expectsbmtdate,actsbmtdate,deliverorg.name,remarks,holdtype,holdreason.name,"
                    + "planner.name,salesman.name,productline.number,productfamily.number,productseries.number,"
                    + "productmodel.number,projectcode.number,projectcode.name,wbscode.number,ordercreatedate,"
                    + "orderallocatedate,orderpromisedate,srcbillentity").split(",")));
            // The LinkedHashSet keeps the fixed column order and drops a configured field that is
            // already in the fixed list, such as actshipdate, so it is not selected twice.
            fieldSet.add(actualNodeField);
            fieldSet.add(baselineNodeField);
            String selectFields = String.join(",", fieldSet);
            // Each returned row is read below by the same dotted keys listed in selectFields, such
            // as org.name or material.number.
            DynamicObjectCollection orders = QueryServiceHelper.query(
                    "mps_orderpoolmodel",
                    selectFields,
                    buildOrderFilters(planOrgId, rangeStart, rangeEnd));

            // 7. 构建明细结果
            String yesLabel = ResManager.loadKDString("是",
                    "OnTimeDeliveryDetailOpenApiService_6", CUR_PROJECT);
            String noLabel = ResManager.loadKDString("否",
                    "OnTimeDeliveryDetailOpenApiService_7", CUR_PROJECT);

            // The yes and no labels are loaded once above and shared by every item. The null check
            // turns an absent result into an empty item list rather than a failure.
            int orderCount = orders == null ? 0 : orders.size();
            List<OnTimeDeliveryDetailResult.DetailItem> items = new ArrayList<>(orderCount);
            if (orders != null) {
                for (DynamicObject order : orders) {
                    // These dates are read by the configured keys, so they can be any date column
                    // of the order, and either may be null when that field is unset on the row.
                    Date actualDate = order.getDate(actualNodeField);
                    Date baselineDate = order.getDate(baselineNodeField);

                    OnTimeDeliveryDetailResult.DetailItem item =
                            new OnTimeDeliveryDetailResult.DetailItem();

                    // 基础信息
                    item.setOrgName(order.getString("org.name"));
                    item.setReqOrgName(order.getString("reqorg.name"));
                    item.setSupplyOrgName(order.getString("supplyorg.name"));
                    item.setDeliverOrgName(order.getString("deliverorg.name"));
                    item.setBillStatus(order.getString("billstatus"));
                    item.setOrderStatusName(order.getString("orderstatus.name"));
                    item.setOrderNo(order.getString("orderno"));
                    item.setOrderSeq(order.getString("orderseq"));
                    item.setLot(order.getString("lot"));
                    item.setOrderType(order.getString("ordertype.name"));
                    item.setReqType(order.getString("reqtype.name"));
                    item.setBizDate(order.getDate("bizdate"));
                    item.setTrackNumber(order.getString("tracknumber.number"));
                    item.setRemarks(order.getString("remarks"));
                    item.setHoldType(order.getString("holdtype"));
                    item.setHoldReason(order.getString("holdreason.name"));
                    item.setSrcBillEntity(order.getString("srcbillentity"));

                    // 产品信息
                    item.setMaterialNumber(order.getString("material.number"));
                    item.setMaterialName(order.getString("material.name"));
                    item.setUnitName(order.getString("unit.name"));
                    item.setConfiguredCode(order.getString("configuredcode.number"));
                    item.setAuxiliaryAttribute(order.getString("auxiliaryattribute"));
                    item.setQty(order.getBigDecimal("orderqty"));

                    // 客户 + 产品层级
                    item.setCustomerName(order.getString("customer.name"));
                    item.setProductModel(order.getString("productmodel.number"));
                    item.setProductSeries(order.getString("productseries.number"));
                    item.setProductFamily(order.getString("productfamily.number"));
                    item.setProductLine(order.getString("productline.number"));

                    // 时间节点
                    item.setReqShipDate(order.getDate("reqshipdate"));
                    item.setExpectShipDate(order.getDate("expectshipdate"));
                    item.setActShipDate(order.getDate("actshipdate"));
                    item.setReqSbmtDate(order.getDate("reqsbmtdate"));
                    item.setExpectSbmtDate(order.getDate("expectsbmtdate"));
                    item.setActSbmtDate(order.getDate("actsbmtdate"));
                    item.setOrderCreateDate(order.getDate("ordercreatedate"));
                    item.setOrderAllocateDate(order.getDate("orderallocatedate"));
                    item.setOrderPromiseDate(order.getDate("orderpromisedate"));

                    // 计划信息
                    item.setPlanner(order.getString("planner.name"));
                    item.setSalesman(order.getString("salesman.name"));
                    item.setProjectCode(order.getString("projectcode.number"));
                    item.setProjectName(order.getString("projectcode.name"));
                    item.setWbsCode(order.getString("wbscode.number"));

                    item.setBaselineDate(baselineDate);
                    item.setActualDate(actualDate);

                    // 准时交付判定：实际完成日期与基准日期相差天数(取绝对值) ≤ allowDevDays
                    if (actualDate != null && baselineDate != null) {
                        // The gap is taken as an absolute value, so early and late finishes count
                        // alike, and integer division drops partial days. For example, an actual
                        // date 5 days 12 hours after the baseline gives diffDays 5, which is on
                        // time with allowDevDays 5, while 6 days 1 hour gives 6 and is not.
                        long diffDays = Math.abs(actualDate.getTime() - baselineDate.getTime())
                                / (1000L * 60 * 60 * 24);
                        item.setOnTimeDelivery(diffDays <= allowDevDays
                                ? yesLabel : noLabel);
                    } else {
                        // An order missing either date cannot be measured and is always labelled
                        // not on time.
                        item.setOnTimeDelivery(noLabel);
                    }

                    // 按单据日期归入所属统计周期
                    item.setPeriodLabel(resolvePeriodLabel(order.getDate("bizdate"), periods));

                    // The period label is based on bizdate, the same field that selected the
                    // order, not on the actual or baseline date.
                    items.add(item);
                }
            }

            // The result echoes the matched entry's type, period, tolerance and target alongside
            // the items, so a caller sees the settings that produced each flag.
            OnTimeDeliveryDetailResult result = new OnTimeDeliveryDetailResult();
            result.setStatType(statType);
            result.setStatPeriod(statPeriod);
            result.setAllowDevDays(allowDevDays);
            result.setTargetRate(targetRate);
            result.setItems(items);

            logger.info("[OnTimeDeliveryDetail] statType={}, 返回明细{}条", statType, items.size());
            return CustomApiResult.success(result);

        } catch (Exception e) {
            // Any exception from the lookups, number parsing or queries is logged with the stat
            // type and turned into mps.440099 carrying the exception message, so the endpoint
            // returns a result instead of throwing.
            logger.error("[OnTimeDeliveryDetail] 查询失败, statType=" + statType, e);
            return CustomApiResult.fail("mps.440099",
                    String.format(ResManager.loadKDString("查询准时交付明细失败：%s",
                            "OnTimeDeliveryDetailOpenApiService_8", CUR_PROJECT), e.getMessage()));
        }
    }

    /**
     * 获取指定组织的默认非模拟运行方案，并过滤数据权限
     * <p>返回字段：org、isdefaultscheme、issimulatedcheme</p>
     * <p>使用组织 = useorg，取该组织下默认的非模拟运行方案</p>
     * <p>数据状态 = status，按 C 加载</p>
     * <p>数据权限：引入 DataPermFilterHelper.getViewFilter("mps_orderpoolrunplan")</p>
     *
     * @param loginOrgId 组织ID（作为useorg传入）
     * @return 运行方案实体，未找到返回null
     */
    private DynamicObject findDefaultRunPlan(long loginOrgId) {
        // All filters are combined. No sort order is requested, so when several plans match, which
        // one plans.get(0) returns is not fixed by this code.
        List<QFilter> filters = new ArrayList<>(5);
        // 使用组织
        filters.add(new QFilter("useorg", "=", loginOrgId));
        // 是否默认方案 = true
        filters.add(new QFilter("isdefaultscheme", "=", Boolean.TRUE));
        // 是否模拟方案 = false(非模拟)
        filters.add(new QFilter("issimulatedcheme", "=", Boolean.FALSE));
        // 数据状态 = C
        filters.add(new QFilter("status", "=", "C"));

        // 数据权限
        QFilter permFilter = DataPermFilterHelper.getViewFilter("mps_orderpoolrunplan");
        // A null from getViewFilter adds no permission restriction.
        if (permFilter != null) {
            filters.add(permFilter);
        }

        DynamicObjectCollection plans = QueryServiceHelper.query(
                "mps_orderpoolrunplan",
                "org,isdefaultscheme,issimulatedcheme",
                filters.toArray(new QFilter[0]));

        // The caller reads only org from the returned row; the two flag columns are selected but
        // not read afterwards.
        return (plans != null && !plans.isEmpty()) ? plans.get(0) : null;
    }

    /**
     * 获取指定组织已审核、可用的时效标准定义
     * <p>按创建组织(createorg)、数据状态=C(status)、使用状态=已启用(enable)及数据权限查询</p>
     *
     * @param planOrgId 运行方案组织ID（作为创建组织传入）
     * @return 时效标准定义实体，未找到返回null
     */
    private DynamicObject findTimeStandard(long planOrgId) {
        String entryKey = "mps_ontimeset";

        List<QFilter> filters = new ArrayList<>(4);
        // 创建组织(createorg) = planOrgId
        filters.add(new QFilter("createorg", "=", planOrgId));
        // 数据状态(status) = C
        filters.add(new QFilter("status", "=", "C"));
        // 使用状态(enable) = 已启用(1)
        filters.add(new QFilter("enable", "=", "1"));

        // 数据权限
        QFilter permFilter = DataPermFilterHelper.getViewFilter("mps_orderfulfilltime");
        if (permFilter != null) {
            filters.add(permFilter);
        }

        // load is used rather than query so the mps_ontimeset entry rows stay grouped under one
        // header object, which the caller reads with getDynamicObjectCollection. Only the six
        // listed entry fields are loaded.
        DynamicObject[] timeStds = BusinessDataServiceHelper.load(
                "mps_orderfulfilltime",
                entryKey + ".stattype," + entryKey + ".allowdevdays,"
                        + entryKey + ".statperiod," + entryKey + ".ontimetargetrate,"
                        + entryKey + ".actualnodefield," + entryKey + ".onetimebasefield",
                filters.toArray(new QFilter[0]));

        // As with the run plan, the first loaded definition is used when more than one matches.
        return (timeStds != null && timeStds.length > 0) ? timeStds[0] : null;
    }

    /**
     * 构建订单查询的过滤条件
     * <p>
     * 使用可查日期区间先过滤单据，减少全量扫描。
     * </p>
     *
     * @param deliverOrgId 运行方案组织ID
     * @param rangeStart   可查范围最远期起始日期
     * @param rangeEnd     可查范围最后一期结束日期
     * @return 过滤条件数组
     */
    private QFilter[] buildOrderFilters(long deliverOrgId, Date rangeStart, Date rangeEnd) {
        // deliverOrgId is matched on the org field, and both bizdate bounds below are inclusive.
        List<QFilter> filters = new ArrayList<>(5);

        // 组织(org) = deliverOrgId
        filters.add(new QFilter("org", "=", deliverOrgId));

        // 订单状态(orderstatus) = 已发货
        filters.add(new QFilter("orderstatus", "=", ORDER_STATUS_SHIPPED));

        // 单据日期(bizdate) 按统计周期区间
        filters.add(new QFilter("bizdate", ">=", rangeStart));
        filters.add(new QFilter("bizdate", "<=", rangeEnd));

        // 数据权限
        QFilter permFilter = DataPermFilterHelper.getViewFilter("mps_orderpoolmodel");
        if (permFilter != null) {
            filters.add(permFilter);
        }

        return filters.toArray(new QFilter[0]);
    }

    /**
     * 时间期间模型：[start, end)
     */
    private static class Period {
        /**
         * Set only by the constructor. start is inclusive and end exclusive, and
         * resolvePeriodLabel's before checks depend on this, so an instant on a boundary belongs
         * only to the later period.
         */
        final String label;
        final Date start;
        final Date end;

        Period(String label, Date start, Date end) {
            this.label = label;
            this.start = start;
            this.end = end;
        }
    }

    /**
     * 根据统计周期和回顾月数构建时间期列表
     * <p>从当前周期起向前推算，每期 [start, end)</p>
     *
     * @param statPeriod     统计周期：MONTH / QUARTER / YEAR
     * @param lookbackMonths 总可查月数
     * @return 时间期列表（从最远期到最近期，升序）
     */
    private static List<Period> buildPeriods(String statPeriod, int lookbackMonths) {
        // A null or unknown statPeriod falls to the monthly branch. Counts are whole divisions of
        // lookbackMonths with a floor of 1, so 12 months gives 4 quarters or 1 year, while a
        // lookback of 5 would give 1 quarter and leave 2 months uncovered.
        int periodMonths;
        int periodCount;
        if ("QUARTER".equalsIgnoreCase(statPeriod)) {
            periodMonths = 3;
            periodCount = Math.max(1, lookbackMonths / 3);
        } else if ("YEAR".equalsIgnoreCase(statPeriod)) {
            periodMonths = 12;
            periodCount = Math.max(1, lookbackMonths / 12);
        } else {
            periodMonths = 1;
            periodCount = lookbackMonths;
        }

        List<Period> periods = new ArrayList<>(periodCount);
        // Calendar uses the default time zone. Truncating to midnight on the first of the current
        // month makes every period boundary a month start.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // 对齐到周期起始
        if ("QUARTER".equalsIgnoreCase(statPeriod)) {
            // Quarterly periods are anchored at the first month of the current quarter. For
            // example, MONTH index 4 (May) gives 4 % 3 = 1, which moves the anchor to index 3
            // (April), so the four quarters start in July, October, January and April.
            int month = cal.get(Calendar.MONTH);
            cal.set(Calendar.MONTH, month - (month % 3));
        } else if ("YEAR".equalsIgnoreCase(statPeriod)) {
            // The yearly period is anchored at January of the current year.
            cal.set(Calendar.MONTH, Calendar.JANUARY);
        }

        // Counting i down from periodCount - 1 to 0 adds periods oldest first, so the list is
        // ascending and its last period starts at the anchor. Each start is a fresh clone, so the
        // anchor cal itself is never shifted.
        for (int i = periodCount - 1; i >= 0; i--) {
            Calendar startCal = (Calendar) cal.clone();
            startCal.add(Calendar.MONTH, -i * periodMonths);
            Calendar endCal = (Calendar) startCal.clone();
            endCal.add(Calendar.MONTH, periodMonths);

            String label;
            if ("YEAR".equalsIgnoreCase(statPeriod)) {
                label = String.valueOf(startCal.get(Calendar.YEAR));
            } else if ("QUARTER".equalsIgnoreCase(statPeriod)) {
                // The quarter number is the month index divided by 3 plus 1, so index 9 (October)
                // gives 4 and the label is the year followed by Q4.
                int q = startCal.get(Calendar.MONTH) / 3 + 1;
                label = startCal.get(Calendar.YEAR) + "Q" + q;
            } else {
                // The monthly label drops the century with % 100, so the format receives a year
                // without leading zero and a 1-based month.
                int yy = startCal.get(Calendar.YEAR) % 100;
                label = ResManager.loadKDString(
                        "%1$s年%2$s月",
                        "OnTimeDeliveryDetailOpenApiService_9", CUR_PROJECT,
                        yy, startCal.get(Calendar.MONTH) + 1);
            }
            periods.add(new Period(label, startCal.getTime(), endCal.getTime()));
        }
        return periods;
    }

    /**
     * 将日期映射到所属周期标签
     *
     * @param actualDate 待归类的日期
     * @param periods    已构建的周期列表
     * @return 所属周期标签，未落在任何周期返回空字符串
     */
    private static String resolvePeriodLabel(Date actualDate, List<Period> periods) {
        // A null date gets an empty label. Periods are scanned oldest first and the first
        // half-open range containing the date wins; a date outside every range also gets an empty
        // string.
        if (actualDate == null) {
            return "";
        }
        for (Period p : periods) {
            if (!actualDate.before(p.start) && actualDate.before(p.end)) {
                return p.label;
            }
        }
        return "";
    }

    // ---- 工具方法 ----

    private static long getLong(DynamicObject obj, String key) {
        // A Number is narrowed with longValue. A string is parsed and throws NumberFormatException
        // when it is not numeric. Null or any other type yields 0.
        Object val = obj.get(key);
        if (val instanceof Number) {
            return ((Number) val).longValue();
        }
        if (val instanceof String) {
            return Long.parseLong((String) val);
        }
        return 0L;
    }

    private static int getInt(DynamicObject obj, String key) {
        // Same rules as getLong but narrowed to int, so a Number beyond int range silently wraps.
        Object val = obj.get(key);
        if (val instanceof Number) {
            return ((Number) val).intValue();
        }
        if (val instanceof String) {
            return Integer.parseInt((String) val);
        }
        return 0;
    }

    private static String getString(DynamicObject obj, String key) {
        // Returns null rather than an empty string for a missing value, which isEmpty and
        // equalsIgnoreCase both accept.
        Object val = obj.get(key);
        return val != null ? val.toString() : null;
    }

    private static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty.
        return s == null || s.trim().isEmpty();
    }
}
