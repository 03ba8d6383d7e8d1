/*
 * Exposes a POST open API that returns MPS adjustment suggestions for one calculation run. Each
 * request is checked for permission and parameters, then resolved to a calculation log, and the
 * plan scheme's result-type settings are loaded. Calculation detail rows are read into maps,
 * filtered, and turned into result items one at a time. While items are built, purchase order ids
 * are mapped to item indexes, so supplier and purchaser can be filled in by one batch query
 * afterwards. Only then are all referenced ids gathered and resolved to names and numbers, with
 * one query per entity, so items must be complete before enrichDisplayValues runs.
 */
package kd.mmc.mps.webapi;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.mps.webapi.model.MpsAdjustSuggestQueryParam;
import kd.mmc.mps.webapi.model.MpsAdjustSuggestQueryResult;

/**
 * Holds no instance state: each call builds its own context, config and index map and passes them
 * down as arguments.
 */
@ApiController(value = "mps", desc = "MPS调整建议查询接口")
public class MpsAdjustSuggestQueryOpenApiService implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Log logger = LogFactory.getLog(MpsAdjustSuggestQueryOpenApiService.class);

    /**
     * Entity and form identifiers used in the queries. Every item comes from mps_calcdetail rows,
     * and the scheme entity, loaded by id, supplies the result-type configuration.
     */
    private static final String ENTITY_MPS_CALC_DETAIL = "mps_calcdetail";
    private static final String ENTITY_MPS_SCHEME = "mps_planprogram";

    private static final String ENTITY_PM_PURORDERBILL = "pm_purorderbill";
    private static final String ENTITY_BD_SUPPLIER = "bd_supplier";
    private static final String ENTITY_BD_TRACKNUMBER = "bd_tracknumber";
    private static final String ENTITY_BD_CONFIGUREDCODE = "bd_configuredcode";
    private static final String ENTITY_BD_PROJECT = "bd_project";
    private static final String ENTITY_BD_WBS = "bd_wbs";
    private static final String ENTITY_BD_MEASUREUNITS = "bd_measureunits";
    private static final String FORM_MPS_PLANWORKBENCH = "mps_planworkbench";

    /**
     * Aliases copied from each query row into the detail map. Each entry must match an alias in
     * the select string of queryCalcDetail, because row.get is called by these names and
     * buildAdjustItem reads the map by the same keys.
     */
    private static final String[] CALC_DETAIL_FIELDS = {
            "material",
            "materialattr",
            "adjustsuggest",
            "specialmatadjusttype",
            "copsupply",
            "supplantag",
            "supplybillf7",
            "supplybillno",
            "supplybillid",
            "supplybillentryseq",
            "supplybillentryid",
            "supplyqty",
            "adjustqty",
            "adjustdate",
            "supplydate",
            "supplyorg",
            "supplyoperator",
            "supplyauxpty",
            "suptracknumber",
            "configuredcode",
            "supplyproject",
            "supplywbs",
            "tracknumber",
            "demandproject",
            "demandwbs"
    };

    /**
     * Returns fail results with code mps.410000 (no query permission on the plan workbench form),
     * mps.410001 (null param), mps.410002 (no calculation log found) or mps.410099 (any exception,
     * with its message). Otherwise it returns success carrying the calc number, the item count and
     * the items.
     */
    @ApiPostMapping(value = "queryAdjustSuggest", desc = "查询MPS调整建议")
    public CustomApiResult<MpsAdjustSuggestQueryResult> queryAdjustSuggest(
            @ApiParam("查询参数") MpsAdjustSuggestQueryParam param) {
        try {
            // Permission is checked before the parameter, so a caller without permission gets
            // mps.410000 even when sending no parameter.
            if (!MpsCalcDetailApiHelper.checkQueryPermission(FORM_MPS_PLANWORKBENCH)) {
                return CustomApiResult.fail("mps.410000",
                        ResManager.loadKDString("没有主生产计划工作台的查询权限，请联系管理员授权。",
                                "MpsAdjustSuggestQueryOpenApiService_0", "mmc-mps-webapi"));
            }

            if (param == null) {
                return CustomApiResult.fail("mps.410001",
                        ResManager.loadKDString("请输入查询参数。",
                                "MpsAdjustSuggestQueryOpenApiService_1", "mmc-mps-webapi"));
            }

            CalcContext calcContext = resolveCalcContext(param);
            // A log without a number is treated the same as no log at all.
            if (calcContext == null || calcContext.calcNumber == null) {
                return CustomApiResult.fail("mps.410002",
                        ResManager.loadKDString("未找到符合条件的MPS运算记录，请检查运算号或计划组织与方案编码。",
                                "MpsAdjustSuggestQueryOpenApiService_2", "mmc-mps-webapi"));
            }

            // Config is loaded even when schemeId is missing; an empty config then narrows what
            // buildAdjustItem accepts.
            ResultTypeConfig config = loadResultTypeConfig(calcContext.schemeId);
            List<Map<String, Object>> details = queryCalcDetail(calcContext.calcNumber, param);

            List<MpsAdjustSuggestQueryResult.Item> items = new ArrayList<>(details.size());
            // 采购单ID → items索引集合，用于后续批量填充供应商和采购员
            Map<Long, Set<Integer>> purchase2ItemIdx = new HashMap<>(16);
            // seq counts only accepted rows, so entry numbers run 1, 2, 3 without gaps even when
            // rows are dropped. items.size(), passed as currentIdx, is the index the item will
            // take if accepted, and always equals seq minus one.
            int seq = 1;
            for (Map<String, Object> detail : details) {
                MpsAdjustSuggestQueryResult.Item item = buildAdjustItem(detail, config, calcContext.calcNumber, seq, items.size(), purchase2ItemIdx);
                // Null means the row failed a filter: nothing is added and seq does not advance.
                if (item != null) {
                    items.add(item);
                    seq++;
                }
            }

            // 采购单批量查询供应商（supplier）和采购员（operator）
            fillSupplierAndPurchaser(items, purchase2ItemIdx);

            // Must run after fillSupplierAndPurchaser, because it collects supplier and purchaser
            // ids from the items to resolve their names.
            enrichDisplayValues(items);

            MpsAdjustSuggestQueryResult result = new MpsAdjustSuggestQueryResult(
                    calcContext.calcNumber, items.size(), items);
            return CustomApiResult.success(result);

        } catch (Exception e) {
            logger.error("queryAdjustSuggest exception", e);
            // The exception message goes into the returned text as well as the log.
            return CustomApiResult.fail("mps.410099",
                    String.format(ResManager.loadKDString("系统异常：%s",
                            "MpsAdjustSuggestQueryOpenApiService_3", "mmc-mps-webapi"), e.getMessage()));
        }
    }

    /**
     * The four suggestion texts are loaded through ResManager and compared with the adjustsuggest
     * value of each row, so a row matches only when its stored text equals the text loaded here.
     */
    private String textAdvance() {
        return ResManager.loadKDString("建议提前", "MpsAdjustSuggestQueryOpenApiService_adv", "mmc-mps-webapi");
    }

    private String textDelay() {
        return ResManager.loadKDString("建议延后", "MpsAdjustSuggestQueryOpenApiService_delay", "mmc-mps-webapi");
    }

    private String textCancel() {
        return ResManager.loadKDString("建议取消", "MpsAdjustSuggestQueryOpenApiService_cancel", "mmc-mps-webapi");
    }

    private String textNoAdjust() {
        return ResManager.loadKDString("不调整", "MpsAdjustSuggestQueryOpenApiService_noadjust", "mmc-mps-webapi");
    }

    /**
     * Maps a suggestion text to its code: advance to 2, delay to 1, cancel to 0, no adjustment to
     * 3, and anything else to an empty string. The scheme's resulttype lists are matched against
     * these codes, and the item returns the code, not the text.
     */
    private String toAdjustSuggestCode(String adjustSuggest) {
        if (textAdvance().equals(adjustSuggest)) {
            return "2";
        }
        if (textCancel().equals(adjustSuggest)) {
            return "0";
        }
        if (textDelay().equals(adjustSuggest)) {
            return "1";
        }
        if (textNoAdjust().equals(adjustSuggest)) {
            return "3";
        }
        return "";
    }

    // ====================== 内部实体 ======================

    /** 运算上下文 */
    private static class CalcContext {
        /**
         * Run number, taken from the log's number field. It is used in the detail filter and as
         * the prefix of each entrySeq.
         */
        String calcNumber;
        /**
         * Taken from the log's plangram field and used to load the scheme configuration.
         */
        Long schemeId;
        Long orgId;
    }

    /** 结果类型配置缓存 */
    private static class ResultTypeConfig {
        /**
         * Maps a supply bill type number to the set of suggestion codes enabled for it, taken from
         * the scheme's resulttype list.
         */
        Map<String, Set<String>> billType2Adjusts = new HashMap<>(8);
        /**
         * Maps a supply bill type number to its adjuststrategy value, which is copied to each item
         * unchanged.
         */
        Map<String, String> billType2Strategy = new HashMap<>(8);
        /**
         * Plan tag ids as strings. When the set is empty, only rows whose supplantag is 0 or blank
         * pass.
         */
        Set<String> planTags = new HashSet<>(8);
    }

    // ====================== 核心查询 ======================

    private CalcContext resolveCalcContext(MpsAdjustSuggestQueryParam param) {
        // The helper receives the org id, org number, scheme number and calc number together. A
        // null result means no matching log, which leads to mps.410002.
        DynamicObject log = MpsCalcDetailApiHelper.resolveCalcLog(
                param.getOrgId(), param.getOrgNumber(), param.getMpsSchemeNumber(), param.getCalcNumber());
        if (log == null) {
            return null;
        }
        CalcContext ctx = new CalcContext();
        ctx.calcNumber = log.getString("number");
        ctx.schemeId = log.getLong("plangram");
        ctx.orgId = log.getLong("createorg");
        return ctx;
    }

    /**
     * A missing or non-positive scheme id, or a scheme that cannot be loaded, yields an empty
     * config. buildAdjustItem then accepts only rows with supplantag 0 and, because no bill type
     * has enabled codes, only special-material rows.
     */
    private ResultTypeConfig loadResultTypeConfig(Long schemeId) {
        ResultTypeConfig config = new ResultTypeConfig();
        if (schemeId == null || schemeId <= 0) {
            return config;
        }
        DynamicObject plan = BusinessDataServiceHelper.loadSingle(schemeId, ENTITY_MPS_SCHEME);
        if (plan == null) {
            return config;
        }

        // Each rearentryentity line enables suggestion codes for one supply bill type. A line
        // without a bill type number is skipped, and a repeated bill type replaces the earlier
        // line.
        DynamicObjectCollection splitEntries = plan.getDynamicObjectCollection("rearentryentity");
        if (splitEntries != null) {
            for (DynamicObject entry : splitEntries) {
                DynamicObject billTypeObj = entry.getDynamicObject("entryentitytype");
                String entity = billTypeObj != null ? billTypeObj.getString("number") : "";
                String resultType = entry.getString("resulttype");
                if (!StringUtils.isEmpty(entity)) {
                    Set<String> set = new HashSet<>(4);
                    if (resultType != null) {
                        // resulttype is a comma-separated list and blank pieces are dropped, so
                        // "0,,2" gives {0, 2}. A null resulttype leaves an empty set, which blocks
                        // every normal suggestion for that bill type.
                        for (String adjust : resultType.split(",")) {
                            if (StringUtils.isNotBlank(adjust)) {
                                set.add(adjust);
                            }
                        }
                    }
                    config.billType2Adjusts.put(entity, set);
                    config.billType2Strategy.put(entity, entry.getString("adjuststrategy"));
                }
            }
        }

        // Plan tag ids are stored as strings so they can be compared with the supplantag text of
        // detail rows.
        DynamicObjectCollection tagEntries = plan.getDynamicObjectCollection("plantags");
        if (tagEntries != null) {
            for (DynamicObject op : tagEntries) {
                DynamicObject tag = op.getDynamicObject("fbasedataid");
                if (tag != null) {
                    config.planTags.add(tag.getString("id"));
                }
            }
        }
        return config;
    }

    /**
     * Reads the calculation detail rows of one run as maps keyed by CALC_DETAIL_FIELDS.
     */
    private List<Map<String, Object>> queryCalcDetail(String calcNumber, MpsAdjustSuggestQueryParam param) {
        String select = "entryentity.material material,"
                + "entryentity.materialattr materialattr,"
                + "entryentity.adjustsuggest adjustsuggest,"
                + "entryentity.specialmatadjusttype specialmatadjusttype,"
                + "entryentity.copsupply copsupply,"
                + "entryentity.supplantag supplantag,"
                + "entryentity.supplybillf7 supplybillf7,"
                + "entryentity.supplybillno supplybillno,"
                + "entryentity.supplybillid supplybillid,"
                + "entryentity.supplybillentryseq supplybillentryseq,"
                + "entryentity.supplybillentryid supplybillentryid,"
                + "entryentity.supplyqty supplyqty,"
                + "entryentity.adjustqty adjustqty,"
                + "entryentity.adjustdate adjustdate,"
                + "entryentity.supplydate supplydate,"
                + "entryentity.supplyorg supplyorg,"
                + "entryentity.supplyoperator supplyoperator,"
                + "entryentity.supplyauxpty supplyauxpty,"
                + "entryentity.suptracknumber suptracknumber,"
                + "entryentity.configuredcode configuredcode,"
                + "entryentity.supplyproject supplyproject,"
                + "entryentity.supplywbs supplywbs,"
                + "entryentity.tracknumber tracknumber,"
                + "entryentity.demandproject demandproject,"
                + "entryentity.demandwbs demandwbs";

        QFilter qf = new QFilter("caculatelog", "=", calcNumber);
        // Only rows with planmode C are read.
        qf.and(new QFilter("entryentity.planmode", "=", "C"));

        // Each optional list narrows the query only when it is non-null and non-empty, so an empty
        // list means no restriction rather than no rows.
        if (param.getMaterialIds() != null && !param.getMaterialIds().isEmpty()) {
            qf.and(new QFilter("entryentity.material", "in", param.getMaterialIds()));
        }
        if (param.getMaterialAttrs() != null && !param.getMaterialAttrs().isEmpty()) {
            qf.and(new QFilter("entryentity.materialattr", "in", param.getMaterialAttrs()));
        }
        if (param.getOperatorIds() != null && !param.getOperatorIds().isEmpty()) {
            qf.and(new QFilter("entryentity.supplyoperator", "in", param.getOperatorIds()));
        }

        List<Map<String, Object>> rows = new ArrayList<>(256);
        // No order is given, so seq numbering follows the order the data set returns.
        // try-with-resources closes the data set even if reading fails.
        try (DataSet ds = QueryServiceHelper.queryDataSet(getClass().getName(),
                ENTITY_MPS_CALC_DETAIL, select, new QFilter[]{qf}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Map<String, Object> map = new HashMap<>(32);
                for (String f : CALC_DETAIL_FIELDS) {
                    map.put(f, row.get(f));
                }
                rows.add(map);
            }
        }
        return rows;
    }

    // ====================== 构建返回结果 ======================

    private MpsAdjustSuggestQueryResult.Item buildAdjustItem(Map<String, Object> detail, ResultTypeConfig config,
            String calcNumber, int seq, int currentIdx, Map<Long, Set<Integer>> purchase2ItemIdx) {
        // Applies the filters in turn and returns null for a rejected row. An item is returned
        // only after every filter passes, so purchase2ItemIdx only ever receives the index of an
        // item that will actually be added.
        String adjustSuggest = MpsCalcDetailApiHelper.convertString(detail.get("adjustsuggest"), "");
        String specialMatAdjustType = MpsCalcDetailApiHelper.convertString(detail.get("specialmatadjusttype"), "");

        // 入口条件：
        // 1) 普通调整：adjustsuggest in (提前/延后/取消)
        // 2) 特殊物料：specialmatadjusttype in (1,2)，其余取值直接不返回
        boolean isNormalAdjust = textAdvance().equals(adjustSuggest)
                || textDelay().equals(adjustSuggest)
                || textCancel().equals(adjustSuggest);
        // Special-material rows pass the entry check with type 1 or 2, even when their suggestion
        // text is none of advance, delay or cancel.
        boolean isSpecialMat = "1".equals(specialMatAdjustType) || "2".equals(specialMatAdjustType);
        if (!isNormalAdjust && !isSpecialMat) {
            return null;
        }

        // Rows with copsupply 1 are never returned, whatever their suggestion.
        if ("1".equals(MpsCalcDetailApiHelper.convertString(detail.get("copsupply"), ""))) {
            return null;
        }

        // A blank tag counts as 0.
        String supplantag = MpsCalcDetailApiHelper.convertString(detail.get("supplantag"), "0");
        if (StringUtils.isBlank(supplantag)) {
            supplantag = "0";
        }
        // When tags are configured, the row's tag must be among them; when none are, only tag 0
        // passes. Example: with tags {5}, a row with tag 0 is rejected; with no tags, a row with
        // tag 5 is rejected.
        if (!config.planTags.isEmpty() && !config.planTags.contains(supplantag)) {
            return null;
        }
        if (config.planTags.isEmpty() && !"0".equals(supplantag)) {
            return null;
        }

        // A special-material row whose text is none of the four gets an empty code here.
        String realAdjust = toAdjustSuggestCode(adjustSuggest);
        String billType = MpsCalcDetailApiHelper.convertString(detail.get("supplybillf7"), "");
        // A normal suggestion passes only if its code is enabled for the row's bill type, while
        // special-material rows skip this check. Example: if the bill type enables {0,1}, an
        // advance suggestion gives code 2 and is rejected unless specialmatadjusttype is 1 or 2.
        if (!((config.billType2Adjusts.get(billType) != null && config.billType2Adjusts.get(billType).contains(realAdjust))
                || isSpecialMat)) {
            return null;
        }

        MpsAdjustSuggestQueryResult.Item item = new MpsAdjustSuggestQueryResult.Item();
        // 建议类型（数值）
        item.setAdjustSuggest(realAdjust);
        // 特殊物料处理类型（数值）
        item.setSpecialMatAdjustType(specialMatAdjustType);
        // 调整策略
        item.setAdjustStrategy(config.billType2Strategy.get(billType));
        // 物料运算明细号 = 运算号-明细序号
        item.setEntrySeq(calcNumber + "-" + seq);

        // ============================ 供货ID字段组 ============================
        item.setSupplyOrgId(MpsCalcDetailApiHelper.toIdString(detail.get("supplyorg")));
        item.setMaterialId(MpsCalcDetailApiHelper.toIdString(detail.get("material")));
        item.setMaterialAttr(MpsCalcDetailApiHelper.convertString(detail.get("materialattr"), ""));
        item.setAuxpropId(MpsCalcDetailApiHelper.toIdString(detail.get("supplyauxpty")));

        // 供货单据数据
        item.setBillType(billType);
        item.setBillNo(MpsCalcDetailApiHelper.convertString(detail.get("supplybillno"), ""));
        item.setLineNo(MpsCalcDetailApiHelper.convertInt(detail.get("supplybillentryseq")));
        item.setBillId(MpsCalcDetailApiHelper.toIdString(detail.get("supplybillid")));
        item.setLineId(MpsCalcDetailApiHelper.toIdString(detail.get("supplybillentryid")));

        // 记录采购订单ID→items索引映射，同一采购单的所有物料行均在后续批量回填
        if (ENTITY_PM_PURORDERBILL.equals(billType)) {
            // Only purchase orders with a positive bill id are registered. Several lines of one
            // order share one key, and all of them get the same supplier and purchaser.
            Long supplybillid = MpsCalcDetailApiHelper.convertLong(detail.get("supplybillid"));
            if (supplybillid != null && supplybillid > 0) {
                purchase2ItemIdx.computeIfAbsent(supplybillid, k -> new HashSet<>(8)).add(currentIdx);
            }
        }

        // 供货数量：优先取调整数量 adjustqty，
        // 取消时如果 adjustqty=0 则回退为 supplyqty（供应数量）；
        // 特殊物料处理类型不为2时，adjustqty=0 同样回退为 supplyqty
        BigDecimal qty = MpsCalcDetailApiHelper.convertBigDecimal(detail.get("adjustqty"));
        // Example: a delay row with adjustqty 0, supplyqty 50 and no special type reaches the
        // second check and reports 50. A type 2 row that is not a cancel keeps 0. A cancel row
        // falls back to supplyqty whatever its special type.
        if (textCancel().equals(adjustSuggest) && qty.compareTo(BigDecimal.ZERO) == 0
                && detail.get("supplyqty") != null) {
            qty = MpsCalcDetailApiHelper.convertBigDecimal(detail.get("supplyqty"));
        }
        if (!"2".equals(specialMatAdjustType) && qty.compareTo(BigDecimal.ZERO) == 0
                && detail.get("supplyqty") != null) {
            qty = MpsCalcDetailApiHelper.convertBigDecimal(detail.get("supplyqty"));
        }
        item.setQty(qty);

        // 计划员ID
        item.setSchedulerId(MpsCalcDetailApiHelper.toIdString(detail.get("supplyoperator")));
        // 原始供货日期
        item.setOriginDate(MpsCalcDetailApiHelper.formatDate(detail.get("supplydate")));
        // 建议日期（取消时不返回）
        if (!textCancel().equals(adjustSuggest)) {
            // Cancel rows leave suggestDate unset.
            item.setSuggestDate(MpsCalcDetailApiHelper.formatDate(detail.get("adjustdate")));
        }
        // 供货跟踪号、配置号、项目、WBS
        item.setTrackNumberId(MpsCalcDetailApiHelper.toIdString(detail.get("suptracknumber")));
        item.setConfiguredCode(MpsCalcDetailApiHelper.toIdString(detail.get("configuredcode")));
        item.setProjectId(MpsCalcDetailApiHelper.toIdString(detail.get("supplyproject")));
        item.setWbsId(MpsCalcDetailApiHelper.toIdString(detail.get("supplywbs")));

        // ============================ 需求ID字段组 ============================
        item.setReqTrackNumberId(MpsCalcDetailApiHelper.toIdString(detail.get("tracknumber")));
        item.setReqProjectId(MpsCalcDetailApiHelper.toIdString(detail.get("demandproject")));
        item.setReqWbsId(MpsCalcDetailApiHelper.toIdString(detail.get("demandwbs")));

        return item;
    }

    /**
     * 批量查询采购订单的供应商ID和采购员ID，按采购订单ID回填到对应的 items 记录。
     * 一个采购单可对应多个物料行，查询结果同步更新所有引用该采购单的行。
     */
    private void fillSupplierAndPurchaser(List<MpsAdjustSuggestQueryResult.Item> items,
                                          Map<Long, Set<Integer>> purchase2ItemIdx) {
        // When no purchase orders were registered, no query is made.
        if (purchase2ItemIdx.isEmpty()) {
            return;
        }
        QFilter idFilter = new QFilter("id", "in", purchase2ItemIdx.keySet());
        try (DataSet ds = QueryServiceHelper.queryDataSet(
                getClass().getName(), ENTITY_PM_PURORDERBILL,
                "id,supplier,operator", new QFilter[]{idFilter}, null)) {
            while (ds.hasNext()) {
                Row row = ds.next();
                Long orderId = row.getLong("id");
                Set<Integer> idxSet = purchase2ItemIdx.get(orderId);
                // Rows whose id is not in the map are skipped.
                if (idxSet == null) continue;

                // A null supplier or operator becomes 0 and leaves that item field untouched, so
                // its display value later resolves to an empty string.
                Long supplier = row.get("supplier") != null ? row.getLong("supplier") : 0L;
                Long purchaser = row.get("operator") != null ? row.getLong("operator") : 0L;

                for (Integer idx : idxSet) {
                    if (idx < items.size()) {  // 防越界保护
                        MpsAdjustSuggestQueryResult.Item item = items.get(idx);
                        if (supplier > 0) item.setSupplierId(String.valueOf(supplier));
                        if (purchaser > 0) item.setPurchaserId(String.valueOf(purchaser));
                    }
                }
            }
        }
    }

    /**
     * Collects ids from all items into one set per entity, runs one batch query per entity, and
     * then writes the results back by looking up the string id. Any id without a match gets an
     * empty string.
     */
    private void enrichDisplayValues(List<MpsAdjustSuggestQueryResult.Item> items) {
        if (items == null || items.isEmpty()) {
            return;
        }

        Set<Long> materialIds = new HashSet<>(64);
        Set<Long> orgIds = new HashSet<>(32);
        Set<Long> userIds = new HashSet<>(64);
        Set<Long> supplierIds = new HashSet<>(32);
        Set<Long> trackNumberIds = new HashSet<>(32);
        Set<Long> configuredCodeIds = new HashSet<>(32);
        Set<Long> projectIds = new HashSet<>(32);
        Set<Long> wbsIds = new HashSet<>(32);

        // Scheduler and purchaser share the user set, and supply and demand values share the track
        // number, project and WBS sets, so each entity is queried once.
        for (MpsAdjustSuggestQueryResult.Item item : items) {
            MpsCalcDetailApiHelper.addLongId(materialIds, item.getMaterialId());
            MpsCalcDetailApiHelper.addLongId(orgIds, item.getSupplyOrgId());
            MpsCalcDetailApiHelper.addLongId(userIds, item.getSchedulerId());
            MpsCalcDetailApiHelper.addLongId(userIds, item.getPurchaserId());
            MpsCalcDetailApiHelper.addLongId(supplierIds, item.getSupplierId());
            MpsCalcDetailApiHelper.addLongId(trackNumberIds, item.getTrackNumberId());
            MpsCalcDetailApiHelper.addLongId(trackNumberIds, item.getReqTrackNumberId());
            MpsCalcDetailApiHelper.addLongId(configuredCodeIds, item.getConfiguredCode());
            MpsCalcDetailApiHelper.addLongId(projectIds, item.getProjectId());
            MpsCalcDetailApiHelper.addLongId(projectIds, item.getReqProjectId());
            MpsCalcDetailApiHelper.addLongId(wbsIds, item.getWbsId());
            MpsCalcDetailApiHelper.addLongId(wbsIds, item.getReqWbsId());
        }

        // 物料展示值 = number | name，同时收集基本单位ID
        Map<String, String> materialDisplayMap = new HashMap<>(materialIds.size());
        // The lookups below use String.valueOf of the material id, so they only match items whose
        // materialId has the same string form.
        Map<String, String> baseUnitMap = new HashMap<>(materialIds.size());
        Set<Long> baseUnitIds = new HashSet<>(32);
        if (!materialIds.isEmpty()) {
            DynamicObjectCollection matCol = QueryServiceHelper.query(
                    MpsCalcDetailApiHelper.ENTITY_BD_MATERIAL,
                    "id,number,name,baseunit",
                    new QFilter[]{new QFilter("id", "in", materialIds)});
            if (matCol != null) {
                for (DynamicObject obj : matCol) {
                    // Example: number M-1 and name Bolt give the display "M-1 | Bolt", and a null
                    // name gives "M-1 | ".
                    String id = String.valueOf(obj.get("id"));
                    String number = obj.getString("number");
                    Object nameObj = obj.get("name");
                    String name = nameObj != null ? nameObj.toString() : "";
                    materialDisplayMap.put(id, number + MpsCalcDetailApiHelper.DISPLAY_SEPARATOR + name);
                    long baseUnit = obj.getLong("baseunit");
                    // A base unit of 0 is not recorded, so that item's base unit id stays an empty
                    // string.
                    if (baseUnit > 0) {
                        baseUnitMap.put(id, String.valueOf(baseUnit));
                        baseUnitIds.add(baseUnit);
                    }
                }
            }
        }

        // 基本单位名称
        Map<String, String> baseUnitNameMap = MpsCalcDetailApiHelper.batchQueryName(
                ENTITY_BD_MEASUREUNITS, baseUnitIds);
        // 供货组织展示值
        Map<String, String> orgDisplayMap = MpsCalcDetailApiHelper.batchQueryDisplay(
                MpsCalcDetailApiHelper.ENTITY_BOS_ORG, orgIds);
        // 计划员及采购员姓名
        Map<String, String> userNameMap = MpsCalcDetailApiHelper.batchQueryName(
                MpsCalcDetailApiHelper.ENTITY_BOS_USER, userIds);
        // 供应商展示值
        Map<String, String> supplierDisplayMap = MpsCalcDetailApiHelper.batchQueryDisplay(
                ENTITY_BD_SUPPLIER, supplierIds);
        // 跟踪号
        Map<String, String> trackNumberMap = MpsCalcDetailApiHelper.batchQueryNumber(
                ENTITY_BD_TRACKNUMBER, trackNumberIds);
        // 配置号
        Map<String, String> configuredCodeMap = MpsCalcDetailApiHelper.batchQueryNumber(
                ENTITY_BD_CONFIGUREDCODE, configuredCodeIds);
        // 项目编号
        Map<String, String> projectMap = MpsCalcDetailApiHelper.batchQueryNumber(
                ENTITY_BD_PROJECT, projectIds);
        // WBS编号
        Map<String, String> wbsMap = MpsCalcDetailApiHelper.batchQueryNumber(
                ENTITY_BD_WBS, wbsIds);

        // Every display field is always set, with an empty string as the fallback, including on
        // items whose source id is empty.
        for (MpsAdjustSuggestQueryResult.Item item : items) {
            // 物料展示值
            item.setMaterialDisplay(materialDisplayMap.getOrDefault(item.getMaterialId(), ""));
            // 基本单位ID + 名称
            String baseUnitId = baseUnitMap.getOrDefault(item.getMaterialId(), "");
            // The base unit comes from the material master, not from the calculation row.
            item.setBaseUnitId(baseUnitId);
            item.setBaseUnitName(baseUnitNameMap.getOrDefault(baseUnitId, ""));
            // 供货组织
            item.setSupplyOrgDisplay(orgDisplayMap.getOrDefault(item.getSupplyOrgId(), ""));
            // 计划员姓名
            item.setSchedulerName(userNameMap.getOrDefault(item.getSchedulerId(), ""));
            // 采购员（来自采购订单 operator）
            item.setPurchaserName(userNameMap.getOrDefault(item.getPurchaserId(), ""));
            // 供应商
            item.setSupplierDisplay(supplierDisplayMap.getOrDefault(item.getSupplierId(), ""));
            // 编码字段
            item.setTrackNumber(trackNumberMap.getOrDefault(item.getTrackNumberId(), ""));
            item.setConfiguredCodeNumber(configuredCodeMap.getOrDefault(item.getConfiguredCode(), ""));
            item.setProjectNumber(projectMap.getOrDefault(item.getProjectId(), ""));
            item.setWbsNumber(wbsMap.getOrDefault(item.getWbsId(), ""));
            item.setReqTrackNumber(trackNumberMap.getOrDefault(item.getReqTrackNumberId(), ""));
            item.setReqProjectNumber(projectMap.getOrDefault(item.getReqProjectId(), ""));
            item.setReqWbsNumber(wbsMap.getOrDefault(item.getReqWbsId(), ""));
        }
    }
}
