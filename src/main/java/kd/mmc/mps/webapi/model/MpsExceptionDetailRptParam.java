/*
 * Holds the request criteria for an MPS exception-detail report query. It shares the org, scheme,
 * calc-number and material fields of the adjustment-suggestion parameter, but adds a light filter
 * and a row-ID filter that arrive as single comma-separated strings rather than lists. Fields are
 * nullable and unvalidated, so the consumer must split, trim and check them against
 * red/yellow/green.
 */
package kd.mmc.mps.webapi.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * MPS 例外明细表查询参数
 */
@ApiModel
public class MpsExceptionDetailRptParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so null, not 0, signals that orgNumber should be consulted.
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

    /**
     * One raw string such as "red,yellow". It is not split here, so a value with spaces or an
     * unknown colour reaches the consumer unchanged.
     */
    @ApiParam("例外信号灯过滤，多选逗号分隔，取值 red/yellow/green")
    private String light;

    /**
     * A String rather than List<Long>: IDs like "101,102" must be split and parsed by the
     * consumer, and a non-numeric piece is not rejected here.
     */
    @ApiParam("例外ID，逗号分隔（对应分录ID）")
    private String exRowIds;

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

    public String getLight() {
        return light;
    }

    public void setLight(String light) {
        this.light = light;
    }

    public String getExRowIds() {
        return exRowIds;
    }

    public void setExRowIds(String exRowIds) {
        this.exRowIds = exRowIds;
    }
}
