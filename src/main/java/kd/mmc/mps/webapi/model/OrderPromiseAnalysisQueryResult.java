/*
 * Serializable response object for an order promise analysis query: the result holds a list of
 * order items, and each item carries its order pool ID, a free-form map of header fields and a
 * list of shortage material rows. The classes only hold data, with no checks or computed values,
 * and every getter returns exactly what the matching setter last stored. The ApiModel and ApiParam
 * annotations describe the objects and fields to the OpenAPI layer.
 */
package kd.mmc.mps.webapi.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * <p>
 * 订单承诺结果分析业务 - 响应参数对象。
 * </p>
 */
@ApiModel
public class OrderPromiseAnalysisQueryResult implements Serializable {

    /**
     * Kept fixed at 1 so serialized instances stay readable, and changing it makes instances
     * written before the change fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Stays null until setItems is called, so a caller can't tell "never set" from "no results"
     * unless the producer always sets a list, even an empty one.
     */
    @ApiParam("订单承诺分析结果列表")
    private List<OrderAnalysisItem> items;

    public List<OrderAnalysisItem> getItems() {
        return items;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show
     * through this object.
     */
    public void setItems(List<OrderAnalysisItem> items) {
        this.items = items;
    }

    // ==================== 内部 Model 类 ====================

    @ApiModel
    public static class OrderAnalysisItem implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Boxed Long, so it stays null when unset rather than defaulting to 0.
         */
        @ApiParam("订单履约单ID")
        private Long orderPoolId;

        /**
         * Values are untyped Objects, so readers must cast each one by its field key, and a
         * missing key and a null value both give null from get.
         */
        @ApiParam("单据头字段（key=字段标识, value=字段值）")
        private Map<String, Object> headerFields;

        /**
         * Like items, null until set, and the stored list is the caller's own instance.
         */
        @ApiParam("缺料物料明细列表")
        private List<ShortageMaterialItem> shortageMaterials;

        public Long getOrderPoolId() {
            return orderPoolId;
        }

        public void setOrderPoolId(Long orderPoolId) {
            this.orderPoolId = orderPoolId;
        }

        public Map<String, Object> getHeaderFields() {
            return headerFields;
        }

        public void setHeaderFields(Map<String, Object> headerFields) {
            this.headerFields = headerFields;
        }

        public List<ShortageMaterialItem> getShortageMaterials() {
            return shortageMaterials;
        }

        public void setShortageMaterials(List<ShortageMaterialItem> shortageMaterials) {
            this.shortageMaterials = shortageMaterials;
        }
    }

    /**
     * One material row under an order, with quantities, dates and organizations held exactly as
     * set, and no relation between them is enforced here.
     */
    @ApiModel
    public static class ShortageMaterialItem implements Serializable {

        private static final long serialVersionUID = 1L;

        @ApiParam("物料ID")
        private Long materialId;

        @ApiParam("物料编码")
        private String materialNumber;

        @ApiParam("物料名称")
        private String materialName;

        /**
         * Held as a String, so the annotated codes must be compared as text, not as numbers.
         */
        @ApiParam("物料属性（10040=外购件, 10060=内协件）")
        private String materialAttr;

        /**
         * BigDecimal keeps exact decimal quantities, and equals also compares scale, so 1.0 and
         * 1.00 are unequal while compareTo treats them as equal.
         */
        @ApiParam("需求数量")
        private java.math.BigDecimal requireQty;

        @ApiParam("供应数量")
        private java.math.BigDecimal supplyQty;

        /**
         * Stored as given; nothing here derives it from the require and supply quantities.
         */
        @ApiParam("短缺数量")
        private java.math.BigDecimal shortageQty;

        /**
         * java.util.Date is mutable and is stored by reference, so changing the passed Date
         * afterwards also changes this field.
         */
        @ApiParam("子项最早齐套日期")
        private Date cpsDate;

        @ApiParam("需求日期")
        private Date requireDate;

        @ApiParam("供应日期")
        private Date supplyDate;

        /**
         * Free-form String with no format or range checked here.
         */
        @ApiParam("层级")
        private String level;

        /**
         * Boxed IDs, null when the organization is not set.
         */
        @ApiParam("需求组织ID")
        private Long requireOrgId;

        @ApiParam("供应组织ID")
        private Long supplyOrgId;

        public Long getMaterialId() {
            return materialId;
        }

        public void setMaterialId(Long materialId) {
            this.materialId = materialId;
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

        public String getMaterialAttr() {
            return materialAttr;
        }

        public void setMaterialAttr(String materialAttr) {
            this.materialAttr = materialAttr;
        }

        public java.math.BigDecimal getRequireQty() {
            return requireQty;
        }

        public void setRequireQty(java.math.BigDecimal requireQty) {
            this.requireQty = requireQty;
        }

        public java.math.BigDecimal getSupplyQty() {
            return supplyQty;
        }

        public void setSupplyQty(java.math.BigDecimal supplyQty) {
            this.supplyQty = supplyQty;
        }

        public java.math.BigDecimal getShortageQty() {
            return shortageQty;
        }

        public void setShortageQty(java.math.BigDecimal shortageQty) {
            this.shortageQty = shortageQty;
        }

        public Date getCpsDate() {
            return cpsDate;
        }

        public void setCpsDate(Date cpsDate) {
            this.cpsDate = cpsDate;
        }

        public Date getRequireDate() {
            return requireDate;
        }

        public void setRequireDate(Date requireDate) {
            this.requireDate = requireDate;
        }

        public Date getSupplyDate() {
            return supplyDate;
        }

        public void setSupplyDate(Date supplyDate) {
            this.supplyDate = supplyDate;
        }

        public String getLevel() {
            return level;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public Long getRequireOrgId() {
            return requireOrgId;
        }

        public void setRequireOrgId(Long requireOrgId) {
            this.requireOrgId = requireOrgId;
        }

        public Long getSupplyOrgId() {
            return supplyOrgId;
        }

        public void setSupplyOrgId(Long supplyOrgId) {
            this.supplyOrgId = supplyOrgId;
        }
    }
}
