/*
 * Defines the response of the MPS adjustment-suggestion query: the calc number actually used, a
 * total count and a list of Item rows. Each row describes a supply bill line and its suggested
 * adjustment as flat strings plus one int and one BigDecimal. Both classes are logic-free
 * serializable beans, so whoever fills them must do every conversion, such as IDs to text, dates
 * to yyyy-MM-dd and code-plus-name display values. totalCount is stored apart from items, and
 * nothing here keeps the two consistent.
 */
package kd.mmc.mps.webapi.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * MPS 调整建议查询结果
 */
@ApiModel
public class MpsAdjustSuggestQueryResult implements Serializable {

    /**
     * This ID versions the outer class only; Item declares its own, and each must be considered
     * separately when its fields change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Per its ApiParam text this is the calc number actually used, which matters when the request
     * left calcNumber empty and the number had to be looked up.
     */
    @ApiParam("实际使用的运算号（number）")
    private String calcNumber;

    /**
     * Primitive int, so an unset result reads as 0 rather than null. It is not computed from
     * items, so a filler that pages or truncates the rows can report a total larger than
     * items.size().
     */
    @ApiParam("调整建议总条数")
    private int totalCount;

    /**
     * Null until set, so callers iterating the result should expect null as well as an empty list.
     */
    @ApiParam("调整建议明细列表")
    private List<Item> items;

    /**
     * Must be declared explicitly because the three-argument constructor removes Java's implicit
     * no-argument one, which bean-style deserializers and setter-based filling use.
     */
    public MpsAdjustSuggestQueryResult() {
    }

    /**
     * Stores the items reference as passed, without copying, so later changes to that list show up
     * in this result. totalCount is taken as given: for example, 120 with a 50-element list yields
     * a total of 120 and 50 items.
     */
    public MpsAdjustSuggestQueryResult(String calcNumber, int totalCount, List<Item> items) {
        this.calcNumber = calcNumber;
        this.totalCount = totalCount;
        this.items = items;
    }

    public String getCalcNumber() {
        return calcNumber;
    }

    public void setCalcNumber(String calcNumber) {
        this.calcNumber = calcNumber;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Returns the live list, so a caller that adds or removes rows changes this result without
     * touching totalCount.
     */
    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * 调整建议明细条目
     */
    @ApiModel
    public static class Item implements Serializable {

        /**
         * Item is a static nested class, so it can be created and serialized on its own without an
         * enclosing result; this ID versions Item alone.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Held as a String, not an enum or int. The setter accepts any text, so a value outside
         * the codes listed in the ApiParam is stored unchanged.
         */
        @ApiParam("调整类型：0取消/1延后/2提前/3不调整")
        private String adjustSuggest;

        /**
         * IDs in Item are Strings even where the request side uses Long. Numeric IDs must be
         * turned into text when a row is filled and parsed back by anyone matching them against
         * the request's materialIds or operatorIds filters.
         */
        @ApiParam("供应(业务)组织ID")
        private String supplyOrgId;

        /**
         * Display values are separate strings from their IDs, and nothing here builds or checks
         * the code-plus-name format, so an ID and its display can disagree if they are set
         * inconsistently.
         */
        @ApiParam("供应组织显示值（编码 | 名称）")
        private String supplyOrgDisplay;

        @ApiParam("物料ID")
        private String materialId;

        @ApiParam("物料显示值（编码 | 名称）")
        private String materialDisplay;

        @ApiParam("物料属性")
        private String materialAttr;

        @ApiParam("辅助属性ID")
        private String auxpropId;

        @ApiParam("单据类型")
        private String billType;

        @ApiParam("单据编号")
        private String billNo;

        /**
         * Primitive int, so a row whose line number was never set reads as 0, indistinguishable
         * from a real 0.
         */
        @ApiParam("单据行号")
        private int lineNo;

        /**
         * billId and lineId identify the bill and its row by ID, while billNo and lineNo are its
         * number and sequence; neither pair is derived from the other here, so both must be
         * filled.
         */
        @ApiParam("单据ID")
        private String billId;

        @ApiParam("单据行ID")
        private String lineId;

        /**
         * BigDecimal keeps the exact quantity without binary rounding; unlike lineNo it is null
         * when unset.
         */
        @ApiParam("数量")
        private BigDecimal qty;

        @ApiParam("基本单位ID")
        private String baseUnitId;

        @ApiParam("基本单位名称")
        private String baseUnitName;

        @ApiParam("计划员用户ID")
        private String schedulerId;

        @ApiParam("计划员姓名")
        private String schedulerName;

        /**
         * Dates travel as yyyy-MM-dd text, so the filler must format them and a consumer comparing
         * originDate with suggestDate must parse them. Plain string order matches date order only
         * while that zero-padded format is kept: "2024-03-05" sorts before "2024-11-01", but
         * "2024-3-5" would not.
         */
        @ApiParam("原可用日期(yyyy-MM-dd)")
        private String originDate;

        @ApiParam("建议可用日期(yyyy-MM-dd)")
        private String suggestDate;

        @ApiParam("调整策略")
        private String adjustStrategy;

        @ApiParam("供应商ID")
        private String supplierId;

        @ApiParam("供应商显示值（编码 | 名称）")
        private String supplierDisplay;

        @ApiParam("采购员ID")
        private String purchaserId;

        @ApiParam("采购员姓名")
        private String purchaserName;

        /**
         * The ApiParam texts mark these tracking, project and WBS fields as the original values.
         * The req-prefixed fields further down hold the counterpart set, each again as an ID plus
         * a code that should be set together.
         */
        @ApiParam("原跟踪号ID")
        private String trackNumberId;

        @ApiParam("原跟踪号编码")
        private String trackNumber;

        /**
         * Unlike the other pairs, the ID is named configuredCode and the code
         * configuredCodeNumber, so these names break the xxxId/xxxNumber pattern.
         */
        @ApiParam("配置号ID")
        private String configuredCode;

        @ApiParam("配置号编码")
        private String configuredCodeNumber;

        @ApiParam("原项目号ID")
        private String projectId;

        @ApiParam("原项目号编码")
        private String projectNumber;

        @ApiParam("原WBS ID")
        private String wbsId;

        @ApiParam("原WBS编码")
        private String wbsNumber;

        /**
         * Counterpart of trackNumberId/trackNumber. Filling only one of the two sets leaves the
         * other null, which a consumer comparing them sees as a distinct state.
         */
        @ApiParam("跟踪号ID")
        private String reqTrackNumberId;

        @ApiParam("跟踪号编码")
        private String reqTrackNumber;

        @ApiParam("项目号ID")
        private String reqProjectId;

        @ApiParam("项目号编码")
        private String reqProjectNumber;

        @ApiParam("WBS ID")
        private String reqWbsId;

        @ApiParam("WBS编码")
        private String reqWbsNumber;

        /**
         * Composite text of calc number and sequence per its ApiParam; it is neither built nor
         * parsed here and is separate from lineNo, which numbers the bill row.
         */
        @ApiParam("分录行号(运算号-序号)")
        private String entrySeq;

        /**
         * Free-form String with no codes defined here, and set independently of adjustSuggest.
         */
        @ApiParam("专用料调整类型")
        private String specialMatAdjustType;

        public String getAdjustSuggest() {
            return adjustSuggest;
        }

        public void setAdjustSuggest(String adjustSuggest) {
            this.adjustSuggest = adjustSuggest;
        }

        public String getSupplyOrgId() {
            return supplyOrgId;
        }

        public void setSupplyOrgId(String supplyOrgId) {
            this.supplyOrgId = supplyOrgId;
        }

        public String getSupplyOrgDisplay() {
            return supplyOrgDisplay;
        }

        public void setSupplyOrgDisplay(String supplyOrgDisplay) {
            this.supplyOrgDisplay = supplyOrgDisplay;
        }

        public String getMaterialId() {
            return materialId;
        }

        public void setMaterialId(String materialId) {
            this.materialId = materialId;
        }

        public String getMaterialDisplay() {
            return materialDisplay;
        }

        public void setMaterialDisplay(String materialDisplay) {
            this.materialDisplay = materialDisplay;
        }

        public String getMaterialAttr() {
            return materialAttr;
        }

        public void setMaterialAttr(String materialAttr) {
            this.materialAttr = materialAttr;
        }

        public String getAuxpropId() {
            return auxpropId;
        }

        public void setAuxpropId(String auxpropId) {
            this.auxpropId = auxpropId;
        }

        public String getBillType() {
            return billType;
        }

        public void setBillType(String billType) {
            this.billType = billType;
        }

        public String getBillNo() {
            return billNo;
        }

        public void setBillNo(String billNo) {
            this.billNo = billNo;
        }

        public int getLineNo() {
            return lineNo;
        }

        public void setLineNo(int lineNo) {
            this.lineNo = lineNo;
        }

        public String getBillId() {
            return billId;
        }

        public void setBillId(String billId) {
            this.billId = billId;
        }

        public String getLineId() {
            return lineId;
        }

        public void setLineId(String lineId) {
            this.lineId = lineId;
        }

        public BigDecimal getQty() {
            return qty;
        }

        /**
         * Stores the reference; BigDecimal is immutable, so the caller cannot change the stored
         * value through it afterwards.
         */
        public void setQty(BigDecimal qty) {
            this.qty = qty;
        }

        public String getBaseUnitId() {
            return baseUnitId;
        }

        public void setBaseUnitId(String baseUnitId) {
            this.baseUnitId = baseUnitId;
        }

        public String getBaseUnitName() {
            return baseUnitName;
        }

        public void setBaseUnitName(String baseUnitName) {
            this.baseUnitName = baseUnitName;
        }

        public String getSchedulerId() {
            return schedulerId;
        }

        public void setSchedulerId(String schedulerId) {
            this.schedulerId = schedulerId;
        }

        public String getSchedulerName() {
            return schedulerName;
        }

        public void setSchedulerName(String schedulerName) {
            this.schedulerName = schedulerName;
        }

        public String getOriginDate() {
            return originDate;
        }

        public void setOriginDate(String originDate) {
            this.originDate = originDate;
        }

        public String getSuggestDate() {
            return suggestDate;
        }

        public void setSuggestDate(String suggestDate) {
            this.suggestDate = suggestDate;
        }

        public String getAdjustStrategy() {
            return adjustStrategy;
        }

        public void setAdjustStrategy(String adjustStrategy) {
            this.adjustStrategy = adjustStrategy;
        }

        public String getSupplierId() {
            return supplierId;
        }

        public void setSupplierId(String supplierId) {
            this.supplierId = supplierId;
        }

        public String getSupplierDisplay() {
            return supplierDisplay;
        }

        public void setSupplierDisplay(String supplierDisplay) {
            this.supplierDisplay = supplierDisplay;
        }

        public String getPurchaserId() {
            return purchaserId;
        }

        public void setPurchaserId(String purchaserId) {
            this.purchaserId = purchaserId;
        }

        public String getPurchaserName() {
            return purchaserName;
        }

        public void setPurchaserName(String purchaserName) {
            this.purchaserName = purchaserName;
        }

        public String getTrackNumberId() {
            return trackNumberId;
        }

        public void setTrackNumberId(String trackNumberId) {
            this.trackNumberId = trackNumberId;
        }

        public String getTrackNumber() {
            return trackNumber;
        }

        public void setTrackNumber(String trackNumber) {
            this.trackNumber = trackNumber;
        }

        public String getConfiguredCode() {
            return configuredCode;
        }

        public void setConfiguredCode(String configuredCode) {
            this.configuredCode = configuredCode;
        }

        public String getConfiguredCodeNumber() {
            return configuredCodeNumber;
        }

        public void setConfiguredCodeNumber(String configuredCodeNumber) {
            this.configuredCodeNumber = configuredCodeNumber;
        }

        public String getProjectId() {
            return projectId;
        }

        public void setProjectId(String projectId) {
            this.projectId = projectId;
        }

        public String getProjectNumber() {
            return projectNumber;
        }

        public void setProjectNumber(String projectNumber) {
            this.projectNumber = projectNumber;
        }

        public String getWbsId() {
            return wbsId;
        }

        public void setWbsId(String wbsId) {
            this.wbsId = wbsId;
        }

        public String getWbsNumber() {
            return wbsNumber;
        }

        public void setWbsNumber(String wbsNumber) {
            this.wbsNumber = wbsNumber;
        }

        public String getReqTrackNumberId() {
            return reqTrackNumberId;
        }

        public void setReqTrackNumberId(String reqTrackNumberId) {
            this.reqTrackNumberId = reqTrackNumberId;
        }

        public String getReqTrackNumber() {
            return reqTrackNumber;
        }

        public void setReqTrackNumber(String reqTrackNumber) {
            this.reqTrackNumber = reqTrackNumber;
        }

        public String getReqProjectId() {
            return reqProjectId;
        }

        public void setReqProjectId(String reqProjectId) {
            this.reqProjectId = reqProjectId;
        }

        public String getReqProjectNumber() {
            return reqProjectNumber;
        }

        public void setReqProjectNumber(String reqProjectNumber) {
            this.reqProjectNumber = reqProjectNumber;
        }

        public String getReqWbsId() {
            return reqWbsId;
        }

        public void setReqWbsId(String reqWbsId) {
            this.reqWbsId = reqWbsId;
        }

        public String getReqWbsNumber() {
            return reqWbsNumber;
        }

        public void setReqWbsNumber(String reqWbsNumber) {
            this.reqWbsNumber = reqWbsNumber;
        }

        public String getEntrySeq() {
            return entrySeq;
        }

        public void setEntrySeq(String entrySeq) {
            this.entrySeq = entrySeq;
        }

        public String getSpecialMatAdjustType() {
            return specialMatAdjustType;
        }

        public void setSpecialMatAdjustType(String specialMatAdjustType) {
            this.specialMatAdjustType = specialMatAdjustType;
        }
    }
}
