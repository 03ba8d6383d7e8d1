/*
 * Carries the request criteria for an MPS adjustment-suggestion query as a serializable bean of
 * nullable fields with plain getters and setters. It does no validation, defaulting or precedence
 * itself, so whatever reads it must choose between orgId and orgNumber, and between calcNumber and
 * the org-plus-scheme lookup that the ApiParam texts describe.
 */
package kd.mmc.mps.webapi.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * MPS 调整建议查询参数
 */
@ApiModel
public class MpsAdjustSuggestQueryParam implements Serializable {

    /**
     * Kept constant, so adding or removing fields still lets older serialized forms load, with new
     * fields left null, while changing a field's type makes them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so an omitted value stays null rather than 0; that null is what lets a reader
     * tell that orgNumber should be used instead.
     */
    @ApiParam("计划组织ID（与orgNumber二选一，orgId优先），未传运算号时用于定位最新运算号")
    private Long orgId;

    @ApiParam("计划组织编码（与orgId二选一）")
    private String orgNumber;

    @ApiParam("MPS计划方案编码（非必录），不传时默认使用编码901的预制方案；仅在未传calcNumber时生效")
    private String mpsSchemeNumber;

    @ApiParam("运算号（number），直接指定则优先使用并跳过按组织+方案取最新")
    private String calcNumber;

    @ApiParam("物料ID列表过滤")
    private List<Long> materialIds;

    @ApiParam("物料属性列表过滤")
    private List<String> materialAttrs;

    @ApiParam("计划员用户ID列表（多选），过滤供应计划员supplyoperator")
    private List<Long> operatorIds;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getOrgNumber() {
        return orgNumber;
    }

    public void setOrgNumber(String orgNumber) {
        this.orgNumber = orgNumber;
    }

    public String getMpsSchemeNumber() {
        return mpsSchemeNumber;
    }

    public void setMpsSchemeNumber(String mpsSchemeNumber) {
        this.mpsSchemeNumber = mpsSchemeNumber;
    }

    public String getCalcNumber() {
        return calcNumber;
    }

    public void setCalcNumber(String calcNumber) {
        this.calcNumber = calcNumber;
    }

    public List<Long> getMaterialIds() {
        return materialIds;
    }

    public void setMaterialIds(List<Long> materialIds) {
        this.materialIds = materialIds;
    }

    public List<String> getMaterialAttrs() {
        return materialAttrs;
    }

    public void setMaterialAttrs(List<String> materialAttrs) {
        this.materialAttrs = materialAttrs;
    }

    public List<Long> getOperatorIds() {
        return operatorIds;
    }

    public void setOperatorIds(List<Long> operatorIds) {
        this.operatorIds = operatorIds;
    }
}
