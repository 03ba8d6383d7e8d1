/*
 * Static helpers for the MPS open APIs: finding a calculation log record, checking query
 * permission, turning sets of ids into lookup maps, and converting raw field values without
 * throwing. resolveCalcLog first settles an organization through resolveOrgId. It then either
 * fetches the log directly by its number, or finds the scheme with queryMpsSchemeId and passes it
 * to queryLatestCalcLog. The batch query methods take id sets, usually filled through addLongId,
 * and return maps keyed by the id's decimal text. The class keeps no mutable state, so its methods
 * can be called in any order.
 */
package kd.mmc.mps.webapi;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * MPS 运算详情数据查询辅助类
 * 提供运算记录定位、权限校验、批量数据转换等公共方法
 *
 */
public final class MpsCalcDetailApiHelper {

    /**
     * Used only to record the denial when the mps app metadata cannot be found.
     */
    private static final Log logger = LogFactory.getLog(MpsCalcDetailApiHelper.class);

    /** 实体：计划方案 */
    public static final String ENTITY_MPS_SCHEME = "mps_planprogram";
    

    /** 实体：计划方案运算日志 */
    public static final String ENTITY_CACULATE_LOG="mps_plancaculate_log";
    /** 实体：业务组织 */
    public static final String ENTITY_BOS_ORG = "bos_org";

    /** 实体：物料 */
    public static final String ENTITY_BD_MATERIAL = "bd_material";

    /** 实体：用户 */
    public static final String ENTITY_BOS_USER = "bos_user";

    /** 所属应用编码 */
    public static final String APP_NUMBER_MPS = "mps";

    /** 权限项编码：查询 */
    public static final String PERM_ITEM_QUERY = "47156aff000000ac";

    /** 默认计划方案编码 */
    public static final String MPS_SCHEME_NUMBER = "901";

    /** 默认组织ID（查不到组织时使用） */
    public static final Long DEFAULT_ORG_ID = 100000L;

    /** 运算状态：已完成 */
    public static final String CALC_STATUS_FINISH = "A";

    /** 基础数据显示格式分隔符 */
    public static final String DISPLAY_SEPARATOR = " | ";

    /** 日期格式 */
    public static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * All members are static, so the class is never instantiated.
     */
    private MpsCalcDetailApiHelper() {}

    // ------------------------------------------------------------------
    // 运算记录定位
    // ------------------------------------------------------------------

    /**
     * 定位运算记录
     * - 传入 CalcNumber 时：按运算单号+组织查询
     * - 未传 CalcNumber 时：按组织+方案取最新一条已完成运算
     *
     * @param orgId 组织ID
     * @param orgNumber 组织编码
     * @param mpsSchemeNumber 计划方案编码
     * @param calcNumber 运算记录单号
     * @return 运算记录动态对象，未找到返回 null
     */
    public static DynamicObject resolveCalcLog(Long orgId, String orgNumber, String mpsSchemeNumber, String calcNumber) {
        // Never null, because resolveOrgId always falls back to DEFAULT_ORG_ID, so the
        // organization filter below is always applied.
        Long realOrgId = resolveOrgId(orgId, orgNumber);
        // With a log number given, the scheme number is ignored and only number plus organization
        // are matched; the calculatestatus filter applies only in the scheme branch.
        if (StringUtils.isNotBlank(calcNumber)) {
            // The selected fields are the same ones queryLatestCalcLog returns, so callers can
            // read number and createorg whichever branch ran.
            return QueryServiceHelper.queryOne(ENTITY_CACULATE_LOG, "id,number,createorg,plangram",
                    new QFilter[] { new QFilter("number", "=", calcNumber.trim()),
                            new QFilter("createorg", "=", realOrgId) });
        }
        // 未传运算单号，按组织取方案
        String schemeNumber = StringUtils.isNotBlank(mpsSchemeNumber) ? mpsSchemeNumber.trim() : MPS_SCHEME_NUMBER;
        // The scheme is looked up within the resolved organization, so the same scheme number
        // under another organization is not matched.
        Long schemeId = queryMpsSchemeId(realOrgId, schemeNumber);
        if (schemeId == null) {
            return null;
        }
        // 取最新的一条已完成运算记录
        return queryLatestCalcLog(schemeId);

    }

    /**
     * 解析组织ID，完全依赖开放接口入参。
     * <p>
     * 优先级：OrgID ＞ OrgNumber ＞ {@link #DEFAULT_ORG_ID}
     *
     * @param orgId 接口入参-组织ID
     * @param orgNumber 接口入参-组织编码
     * @return 组织ID
     */
    public static Long resolveOrgId(Long orgId, String orgNumber) {
        // A positive id counts only if a bos_org row exists for it. For example, orgId 5 with no
        // such row and a blank orgNumber falls through and yields 100000.
        if (orgId != null && orgId > 0L) {
            DynamicObject org = QueryServiceHelper.queryOne(ENTITY_BOS_ORG, "id",
                    new QFilter("id", "=", orgId).toArray());
            if (org != null) {
                return orgId;
            }
        }

        if (StringUtils.isNotBlank(orgNumber)) {
            DynamicObject org = QueryServiceHelper.queryOne(ENTITY_BOS_ORG, "id",
                    new QFilter("number", "=", orgNumber.trim()).toArray());
            if (org != null) {
                return org.getLong("id");
            }
        }

        // Reached when neither input matches an organization, so lookups then run against this
        // fixed id rather than failing.
        return DEFAULT_ORG_ID;
    }

    /**
     * 查询 MPS 计划方案ID
     * @param orgId 组织ID
     * @param schemeNumber 计划方案编码
     * @return 方案ID，未找到返回 null
     */
    public static Long queryMpsSchemeId(Long orgId, String schemeNumber) {
        QFilter numberFilter = new QFilter("number", "=", schemeNumber);
        QFilter orgFilter = new QFilter("createorg", "=", orgId);
        DynamicObject scheme = QueryServiceHelper.queryOne(ENTITY_MPS_SCHEME, "id", new QFilter[] { numberFilter, orgFilter });
        // Returns null rather than throwing when no scheme matches, which makes resolveCalcLog
        // return null.
        return scheme != null ? scheme.getLong("id") : null;
    }

    /**
     * 按方案取最新一条已完成运算记录
     * @param schemeId 方案ID
     * @return 运算记录对象，未找到返回 null
     */
    public static DynamicObject queryLatestCalcLog(Long schemeId) {
        QFilter schemeFilter = new QFilter("plangram", "=", schemeId);
        QFilter statusFilter = new QFilter("calculatestatus", "=", CALC_STATUS_FINISH);
        // Sorting by startdate descending with a limit of 1 yields the most recently started
        // finished run. try-with-resources closes the DataSet on every path.
        try (DataSet ds = QueryServiceHelper.queryDataSet(MpsCalcDetailApiHelper.class.getName(),
                ENTITY_CACULATE_LOG, "id", new QFilter[] { schemeFilter, statusFilter },
                "startdate desc", 1)) {
            if (!ds.hasNext()) {
                return null;
            }
            Row row = ds.next();
            // Re-queries by id to return a DynamicObject with the same fields as the direct-number
            // branch, since the DataSet row only carries id.
            return QueryServiceHelper.queryOne(ENTITY_CACULATE_LOG, "id,number,createorg,plangram",
                    new QFilter("id", "=", row.getLong("id")).toArray());
        }
    }

    // ------------------------------------------------------------------
    // 权限校验
    // ------------------------------------------------------------------

    /**
     * 校验当前用户对指定单据是否有查询权限
     * @param formId 目标单据标识
     * @return true-有权限, false-无权限
     */
    public static boolean checkQueryPermission(String formId) {
        // Permission is checked against the request's current organization, not the organization
        // the lookup later resolves.
        RequestContext rc = RequestContext.get();
        long userId = rc.getCurrUserId();
        long orgId = rc.getOrgId();
        AppInfo appInfo = AppMetadataCache.getAppInfo(APP_NUMBER_MPS);
        if (appInfo == null) {
            // 应用不存在，不予通过
            logger.warn("checkQueryPermission: app [{}] not found, deny", APP_NUMBER_MPS);
            return false;
        }
        int result = PermissionServiceHelper.checkPermission(userId, orgId,
                appInfo.getId(), formId, PERM_ITEM_QUERY);
        // checkPermission returns an int, and only the value 1 is treated as granted.
        return result == 1;
    }

    // ------------------------------------------------------------------
    // 批量数据查询
    // ------------------------------------------------------------------

    /**
     * 批量查询展示格式化数据 格式: number | name
     * @param entityName 实体名称
     * @param ids ID集合
     * @return Map<ID字符串, 展示字符串>
     */
    public static Map<String, String> batchQueryDisplay(String entityName, Set<Long> ids) {
        // ids must be non-null, because size() is called before the emptiness check. An empty set
        // returns an empty map without querying.
        Map<String, String> displayMap = new HashMap<>(ids.size());
        if (ids.isEmpty()) {
            return displayMap;
        }
        DynamicObjectCollection dataCol = QueryServiceHelper.query(entityName, "id,number,name",
                new QFilter[] { new QFilter("id", "in", ids) });
        if (dataCol != null) {
            for (DynamicObject obj : dataCol) {
                // Keys use String.valueOf of the stored id, so callers must look up with the same
                // decimal text. For example, 123L is keyed as "123".
                String id = String.valueOf(obj.get("id"));
                String number = obj.getString("number");
                Object nameObj = obj.get("name");
                // A null name becomes an empty string, but number is concatenated as is. For
                // example, "M01" with no name gives "M01 | ".
                String name = nameObj != null ? nameObj.toString() : "";
                displayMap.put(id, number + DISPLAY_SEPARATOR + name);
            }
        }
        return displayMap;
    }

    /**
     * 批量查询编码
     * @param entityName 实体名称
     * @param ids ID集合
     * @return Map<ID字符串, 编码>
     */
    public static Map<String, String> batchQueryNumber(String entityName, Set<Long> ids) {
        // Same contract as batchQueryDisplay: ids must be non-null, and an empty set skips the
        // query.
        Map<String, String> numberMap = new HashMap<>(ids.size());
        if (ids.isEmpty()) {
            return numberMap;
        }
        DynamicObjectCollection dataCol = QueryServiceHelper.query(entityName, "id,number",
                new QFilter[] { new QFilter("id", "in", ids) });
        if (dataCol != null) {
            for (DynamicObject obj : dataCol) {
                String id = String.valueOf(obj.get("id"));
                // The number value is stored as returned, so a missing number maps to null rather
                // than an empty string.
                numberMap.put(id, obj.getString("number"));
            }
        }
        return numberMap;
    }

    /**
     * 批量查询名称
     * @param entityName 实体名称
     * @param ids ID集合
     * @return Map<ID字符串, 名称>
     */
    public static Map<String, String> batchQueryName(String entityName, Set<Long> ids) {
        // ids must be non-null, and an empty set returns immediately.
        Map<String, String> nameMap = new HashMap<>(ids.size());
        if (ids.isEmpty()) {
            return nameMap;
        }
        DynamicObjectCollection dataCol = QueryServiceHelper.query(entityName, "id,name",
                new QFilter[] { new QFilter("id", "in", ids) });
        if (dataCol != null) {
            for (DynamicObject obj : dataCol) {
                String id = String.valueOf(obj.get("id"));
                Object nameObj = obj.get("name");
                // name is read as an Object and converted with toString, and a missing name
                // becomes an empty string.
                nameMap.put(id, nameObj != null ? nameObj.toString() : "");
            }
        }
        return nameMap;
    }

    // ------------------------------------------------------------------
    // 解析与类型转换工具
    // ------------------------------------------------------------------

    /**
     * 将字符串ID添加到 Long 型ID集合
     * @param idSet 目标集合
     * @param idStr 字符串ID
     */
    public static void addLongId(Set<Long> idSet, String idStr) {
        // Blank, non-numeric, zero or negative ids are skipped silently. For example, "abc" and
        // "-3" are ignored, while "42" adds 42L. The set removes duplicates.
        if (StringUtils.isBlank(idStr)) {
            return;
        }
        try {
            long id = Long.parseLong(idStr);
            if (id > 0L) {
                idSet.add(id);
            }
        } catch (NumberFormatException ignored) {
            // 非数字ID忽略
        }
    }

    /**
     * 数据库字段对象转字符串
     * @param obj 原始对象
     * @param def 空值默认值
     * @return 字符串
     */
    public static String convertString(Object obj, String def) {
        // Only null triggers the default; an empty string is returned unchanged.
        return obj == null ? def : obj.toString();
    }

    /**
     * 数据库字段对象转 int
     * @param obj 原始对象
     * @return int 数值
     */
    public static int convertInt(Object obj) {
        if (obj == null) {
            return 0;
        }
        try {
            // The value's text form is parsed. Integer 5 or "5" gives 5, but "5.0", a decimal
            // value or an out-of-range number gives 0, just like null.
            return Integer.parseInt(obj.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 数据库字段对象转 Long 数值
     * @param obj 原始对象
     * @return Long 数值
     */
    public static Long convertLong(Object obj) {
        if (obj == null) {
            return 0L;
        }
        try {
            // Returns 0L for null or unparsable input, so a missing value cannot be told apart
            // from a real zero.
            return Long.parseLong(obj.toString());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * 数据库字段对象转 BigDecimal
     * @param obj 原始对象
     * @return 精确小数
     */
    public static BigDecimal convertBigDecimal(Object obj) {
        if (obj == null) {
            return BigDecimal.ZERO;
        }
        // BigDecimal is immutable, so the same instance can be returned.
        if (obj instanceof BigDecimal) {
            return (BigDecimal) obj;
        }
        try {
            // Parsing the text form keeps the decimal as written; for example, Double 0.1 becomes
            // exactly 0.1 and not its binary expansion.
            return new BigDecimal(obj.toString());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * 安全转字符串ID（空值或 0 返回空字符串）
     * @param obj 原始对象
     * @return 处理后的字符串ID
     */
    public static String toIdString(Object obj) {
        if (obj == null) {
            return "";
        }
        String s = obj.toString();
        // Both "" and "0" are treated as no id, so an unset reference field comes back as an empty
        // string.
        return (s.isEmpty() || "0".equals(s)) ? "" : s;
    }

    /**
     * 标准格式化日期时间
     * @param obj 时间对象
     * @return yyyy-MM-dd 字符串
     */
    public static String formatDate(Object obj) {
        // Any non-Date value, including null or a date string, yields an empty string; Date
        // subclasses such as java.sql.Timestamp are formatted.
        if (!(obj instanceof Date)) {
            return "";
        }
        // A new SimpleDateFormat is built on each call because instances are not thread-safe; the
        // time of day is dropped.
        return new SimpleDateFormat(DATE_FORMAT).format((Date) obj);
    }
}
