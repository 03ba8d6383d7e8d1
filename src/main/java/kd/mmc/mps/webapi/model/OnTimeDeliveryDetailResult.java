/*
 * Carries the on-time delivery detail query response: the statistics type, period, allowed
 * deviation days and target rate for the whole result, followed by one DetailItem per order row.
 * Each row holds organization, order, material, product, customer and project data, the required,
 * promised and actual ship and warehousing dates, and the on-time flag with its period label. The
 * classes hold values only and have no constructor besides the default, so a producer creates
 * instances and fills them through setters. Nothing ties the header settings to the rows, so
 * whoever fills the object must keep them consistent.
 */
package kd.mmc.mps.webapi.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 准时交付明细查询 - 返回结果
 *
 * <p>各明细行末尾带有【所属统计周期】字段，
 * 用于标识该行所属于哪一个月 / 季 / 年的统计周期。</p>
 */
@ApiModel
public class OnTimeDeliveryDetailResult implements Serializable {

    /**
     * Fixed at 1, so Java serialization accepts streams from earlier shapes of this class: unknown
     * fields in the stream are ignored, and fields added since are read back as null or zero.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Held as a plain string; no enum or check limits it to the two values, so an unexpected value
     * passes through unchanged.
     */
    @ApiParam("统计类型：INTERNAL-内部视角，CUSTOMER-客户视角")
    private String statType;

    /**
     * Also free text with no check here; this class does not derive the rows' periodLabel values
     * from it.
     */
    @ApiParam("统计周期：MONTH-月，QUARTER-季，YEAR-年")
    private String statPeriod;

    /**
     * A boxed Integer, so null means no value was supplied, which is distinct from an allowance of
     * 0 days.
     */
    @ApiParam("允许偏差天数")
    private Integer allowDevDays;

    /**
     * A whole-number percentage, so 95 stands for 95%; a fractional target such as 97.5 cannot be
     * carried, and null again means no value.
     */
    @ApiParam("目标准时交付率(%)")
    private Integer targetRate;

    /**
     * Stored and returned as the same list reference, with no copy, so a caller that edits the
     * list after setItems changes this result too.
     */
    @ApiParam("明细数据列表")
    private List<DetailItem> items;

    public String getStatType() {
        return statType;
    }

    public void setStatType(String statType) {
        this.statType = statType;
    }

    public String getStatPeriod() {
        return statPeriod;
    }

    public void setStatPeriod(String statPeriod) {
        this.statPeriod = statPeriod;
    }

    public Integer getAllowDevDays() {
        return allowDevDays;
    }

    public void setAllowDevDays(Integer allowDevDays) {
        this.allowDevDays = allowDevDays;
    }

    public Integer getTargetRate() {
        return targetRate;
    }

    public void setTargetRate(Integer targetRate) {
        this.targetRate = targetRate;
    }

    public List<DetailItem> getItems() {
        return items;
    }

    public void setItems(List<DetailItem> items) {
        this.items = items;
    }

    /**
     * 明细数据项
     */
    @ApiModel
    public static class DetailItem implements Serializable {

        /**
         * The nested class is static, so rows are built without an outer instance, and it keeps
         * its own serialization version; every field starts as null until a setter runs.
         */
        private static final long serialVersionUID = 1L;

        /**
         * The four organization fields are independent strings; the class neither requires them to
         * differ nor to be filled together.
         */
        @ApiParam("计划组织")
        private String orgName;

        @ApiParam("需求组织")
        private String reqOrgName;

        @ApiParam("供应组织")
        private String supplyOrgName;

        @ApiParam("发货组织")
        private String deliverOrgName;

        /**
         * Both statuses are plain strings; no code here maps one to the other.
         */
        @ApiParam("单据状态")
        private String billStatus;

        @ApiParam("订单状态")
        private String orderStatusName;

        @ApiParam("订单编号")
        private String orderNo;

        /**
         * Kept as text, so sorting rows by it compares characters: "10" orders before "9" unless
         * the numbers are padded.
         */
        @ApiParam("订单行号")
        private String orderSeq;

        @ApiParam("履约批次")
        private String lot;

        @ApiParam("订单类型")
        private String orderType;

        @ApiParam("需求类型")
        private String reqType;

        /**
         * Like every Date field in this class, the setter keeps the caller's mutable Date object
         * and the getter hands back that same object, so changing it afterwards alters this row.
         */
        @ApiParam("订单日期")
        private Date bizDate;

        @ApiParam("跟踪号")
        private String trackNumber;

        @ApiParam("备注")
        private String remarks;

        /**
         * Hold type and reason are separate strings; a row may carry one without the other, since
         * nothing here links them.
         */
        @ApiParam("订单挂起类型")
        private String holdType;

        @ApiParam("挂起原因")
        private String holdReason;

        @ApiParam("来源单据实体")
        private String srcBillEntity;

        @ApiParam("物料编码")
        private String materialNumber;

        @ApiParam("物料名称")
        private String materialName;

        @ApiParam("基本单位")
        private String unitName;

        /**
         * The three configuration strings are carried through untouched; this class does not parse
         * or validate them.
         */
        @ApiParam("配置属性")
        private String configProperties;

        @ApiParam("配置号")
        private String configuredCode;

        @ApiParam("辅助属性")
        private String auxiliaryAttribute;

        /**
         * BigDecimal keeps the quantity exact; compare values with compareTo, because equals also
         * checks scale and treats 1.0 and 1.00 as different.
         */
        @ApiParam("订单数量")
        private BigDecimal qty;

        @ApiParam("客户名称")
        private String customerName;

        /**
         * Model, series, family and line are four separate strings; no hierarchy between them is
         * enforced here.
         */
        @ApiParam("产品型号")
        private String productModel;

        @ApiParam("产品系列")
        private String productSeries;

        @ApiParam("产品族")
        private String productFamily;

        @ApiParam("产品线")
        private String productLine;

        /**
         * The ship dates form a required, promised and actual trio; each can be null on its own,
         * and no order among them is checked.
         */
        @ApiParam("要求发货日期")
        private Date reqShipDate;

        @ApiParam("承诺发货日期")
        private Date expectShipDate;

        @ApiParam("实际发货日期")
        private Date actShipDate;

        /**
         * The warehousing dates follow the same pattern as the ship dates, with the same lack of
         * ordering checks.
         */
        @ApiParam("要求入库日期")
        private Date reqSbmtDate;

        @ApiParam("承诺入库日期")
        private Date expectSbmtDate;

        @ApiParam("实际入库日期")
        private Date actSbmtDate;

        /**
         * These three order timestamps are stored exactly as given; nothing here orders or
         * compares them.
         */
        @ApiParam("订单创建时间")
        private Date orderCreateDate;

        @ApiParam("订单分配时间")
        private Date orderAllocateDate;

        @ApiParam("订单承诺时间")
        private Date orderPromiseDate;

        /**
         * Planner and salesman are plain strings; this class does not resolve them to users.
         */
        @ApiParam("计划员")
        private String planner;

        @ApiParam("销售员")
        private String salesman;

        /**
         * Project code, name and WBS number are independent strings; none is checked against the
         * others.
         */
        @ApiParam("项目编码")
        private String projectCode;

        @ApiParam("项目名称")
        private String projectName;

        @ApiParam("WBS号")
        private String wbsCode;

        /**
         * This class does not derive onTimeDelivery from the baseline and actual dates or from
         * allowDevDays, so whoever fills a row must set all three consistently.
         */
        @ApiParam("基准日期")
        private Date baselineDate;

        @ApiParam("实际完成日期")
        private Date actualDate;

        /**
         * A string rather than a boolean, so callers test it by text; an unset row holds null,
         * which matches neither listed value.
         */
        @ApiParam("准时交付：是/否")
        private String onTimeDelivery;

        /**
         * Labels are text in period-specific formats, so sorting them as strings is not
         * chronological: "26年10月" sorts before "26年9月" because '1' precedes '9'.
         */
        @ApiParam("所属统计周期标签（如 26年7月 / 2026Q3 / 2026）")
        private String periodLabel;

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public String getReqOrgName() {
            return reqOrgName;
        }

        public void setReqOrgName(String reqOrgName) {
            this.reqOrgName = reqOrgName;
        }

        public String getSupplyOrgName() {
            return supplyOrgName;
        }

        public void setSupplyOrgName(String supplyOrgName) {
            this.supplyOrgName = supplyOrgName;
        }

        public String getDeliverOrgName() {
            return deliverOrgName;
        }

        public void setDeliverOrgName(String deliverOrgName) {
            this.deliverOrgName = deliverOrgName;
        }

        public String getBillStatus() {
            return billStatus;
        }

        public void setBillStatus(String billStatus) {
            this.billStatus = billStatus;
        }

        public String getOrderStatusName() {
            return orderStatusName;
        }

        public void setOrderStatusName(String orderStatusName) {
            this.orderStatusName = orderStatusName;
        }

        public String getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(String orderNo) {
            this.orderNo = orderNo;
        }

        public String getOrderSeq() {
            return orderSeq;
        }

        public void setOrderSeq(String orderSeq) {
            this.orderSeq = orderSeq;
        }

        public String getLot() {
            return lot;
        }

        public void setLot(String lot) {
            this.lot = lot;
        }

        public String getOrderType() {
            return orderType;
        }

        public void setOrderType(String orderType) {
            this.orderType = orderType;
        }

        public String getReqType() {
            return reqType;
        }

        public void setReqType(String reqType) {
            this.reqType = reqType;
        }

        public Date getBizDate() {
            return bizDate;
        }

        public void setBizDate(Date bizDate) {
            this.bizDate = bizDate;
        }

        public String getTrackNumber() {
            return trackNumber;
        }

        public void setTrackNumber(String trackNumber) {
            this.trackNumber = trackNumber;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        public String getHoldType() {
            return holdType;
        }

        public void setHoldType(String holdType) {
            this.holdType = holdType;
        }

        public String getHoldReason() {
            return holdReason;
        }

        public void setHoldReason(String holdReason) {
            this.holdReason = holdReason;
        }

        public String getSrcBillEntity() {
            return srcBillEntity;
        }

        public void setSrcBillEntity(String srcBillEntity) {
            this.srcBillEntity = srcBillEntity;
        }

        public String getMaterialNumber() {
            return materialNumber;
        }

        public void setMaterialNumber(String materialNumber) {
            this.materialNumber = materialNumber;
        }

        public String getMaterialName() {
            return materialName;
        }

        public void setMaterialName(String materialName) {
            this.materialName = materialName;
        }

        public String getUnitName() {
            return unitName;
        }

        public void setUnitName(String unitName) {
            this.unitName = unitName;
        }

        public String getConfigProperties() {
            return configProperties;
        }

        public void setConfigProperties(String configProperties) {
            this.configProperties = configProperties;
        }

        public String getConfiguredCode() {
            return configuredCode;
        }

        public void setConfiguredCode(String configuredCode) {
            this.configuredCode = configuredCode;
        }

        public String getAuxiliaryAttribute() {
            return auxiliaryAttribute;
        }

        public void setAuxiliaryAttribute(String auxiliaryAttribute) {
            this.auxiliaryAttribute = auxiliaryAttribute;
        }

        public BigDecimal getQty() {
            return qty;
        }

        public void setQty(BigDecimal qty) {
            this.qty = qty;
        }

        public String getCustomerName() {
            return customerName;
        }

        public void setCustomerName(String customerName) {
            this.customerName = customerName;
        }

        public String getProductModel() {
            return productModel;
        }

        public void setProductModel(String productModel) {
            this.productModel = productModel;
        }

        public String getProductSeries() {
            return productSeries;
        }

        public void setProductSeries(String productSeries) {
            this.productSeries = productSeries;
        }

        public String getProductFamily() {
            return productFamily;
        }

        public void setProductFamily(String productFamily) {
            this.productFamily = productFamily;
        }

        public String getProductLine() {
            return productLine;
        }

        public void setProductLine(String productLine) {
            this.productLine = productLine;
        }

        public Date getReqShipDate() {
            return reqShipDate;
        }

        public void setReqShipDate(Date reqShipDate) {
            this.reqShipDate = reqShipDate;
        }

        public Date getExpectShipDate() {
            return expectShipDate;
        }

        public void setExpectShipDate(Date expectShipDate) {
            this.expectShipDate = expectShipDate;
        }

        public Date getActShipDate() {
            return actShipDate;
        }

        public void setActShipDate(Date actShipDate) {
            this.actShipDate = actShipDate;
        }

        public Date getReqSbmtDate() {
            return reqSbmtDate;
        }

        public void setReqSbmtDate(Date reqSbmtDate) {
            this.reqSbmtDate = reqSbmtDate;
        }

        public Date getExpectSbmtDate() {
            return expectSbmtDate;
        }

        public void setExpectSbmtDate(Date expectSbmtDate) {
            this.expectSbmtDate = expectSbmtDate;
        }

        public Date getActSbmtDate() {
            return actSbmtDate;
        }

        public void setActSbmtDate(Date actSbmtDate) {
            this.actSbmtDate = actSbmtDate;
        }

        public Date getOrderCreateDate() {
            return orderCreateDate;
        }

        public void setOrderCreateDate(Date orderCreateDate) {
            this.orderCreateDate = orderCreateDate;
        }

        public Date getOrderAllocateDate() {
            return orderAllocateDate;
        }

        public void setOrderAllocateDate(Date orderAllocateDate) {
            this.orderAllocateDate = orderAllocateDate;
        }

        public Date getOrderPromiseDate() {
            return orderPromiseDate;
        }

        public void setOrderPromiseDate(Date orderPromiseDate) {
            this.orderPromiseDate = orderPromiseDate;
        }

        public String getPlanner() {
            return planner;
        }

        public void setPlanner(String planner) {
            this.planner = planner;
        }

        public String getSalesman() {
            return salesman;
        }

        public void setSalesman(String salesman) {
            this.salesman = salesman;
        }

        public String getProjectCode() {
            return projectCode;
        }

        public void setProjectCode(String projectCode) {
            this.projectCode = projectCode;
        }

        public String getProjectName() {
            return projectName;
        }

        public void setProjectName(String projectName) {
            this.projectName = projectName;
        }

        public String getWbsCode() {
            return wbsCode;
        }

        public void setWbsCode(String wbsCode) {
            this.wbsCode = wbsCode;
        }

        public Date getBaselineDate() {
            return baselineDate;
        }

        public void setBaselineDate(Date baselineDate) {
            this.baselineDate = baselineDate;
        }

        public Date getActualDate() {
            return actualDate;
        }

        public void setActualDate(Date actualDate) {
            this.actualDate = actualDate;
        }

        public String getOnTimeDelivery() {
            return onTimeDelivery;
        }

        public void setOnTimeDelivery(String onTimeDelivery) {
            this.onTimeDelivery = onTimeDelivery;
        }

        public String getPeriodLabel() {
            return periodLabel;
        }

        public void setPeriodLabel(String periodLabel) {
            this.periodLabel = periodLabel;
        }
    }
}
