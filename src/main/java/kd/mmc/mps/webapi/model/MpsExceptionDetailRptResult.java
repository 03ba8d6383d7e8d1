/*
 * Carries the response of the exception detail report query: the calculation number actually used,
 * a total row count and a list of detail rows. Each row is an Item with material, planner,
 * exception code, signal light, priority, reason and quantity. Both classes are plain serializable
 * beans with no logic. Values go in through the three-argument constructor or the setters and are
 * read back unchanged.
 */
package kd.mmc.mps.webapi.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 例外明细报表查询 - 返回结果
 *
 * <p>明细行结构：
 * 物料 | 计划员 | 类型 | 编码 | 例外信息 | 信号灯 | 优先级 | 产生原因 | 例外数量</p>
 */
@ApiModel
public class MpsExceptionDetailRptResult implements Serializable {

    /**
     * Fixed at 1, so Java serialization accepts streams written by earlier shapes of this class:
     * fields missing from the stream are left at their defaults and unknown ones are skipped.
     */
    private static final long serialVersionUID = 1L;

    @ApiParam("实际使用的运算号（number）")
    private String calcNumber;

    /**
     * Set independently of items, and nothing here checks it against items.size(), so the two can
     * differ and callers should not assume they are equal.
     */
    @ApiParam("明细总条数")
    private int totalCount;

    @ApiParam("例外明细列表")
    private List<Item> items;

    public MpsExceptionDetailRptResult() {
    }

    /**
     * Stores the list reference as given, without copying, so later edits by the caller show
     * through getItems; a null list simply stays null.
     */
    public MpsExceptionDetailRptResult(String calcNumber, int totalCount, List<Item> items) {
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

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * 例外明细行
     */
    @ApiModel
    public static class Item implements Serializable {

        /**
         * The nested Item keeps its own serialization version, separate from the outer result's,
         * so each can change on its own.
         */
        private static final long serialVersionUID = 1L;

        @ApiParam("物料ID")
        private String materialId;

        @ApiParam("物料显示值（编码 | 名称）")
        private String materialDisplay;

        @ApiParam("计划员用户ID")
        private String operatorId;

        @ApiParam("计划员姓名")
        private String operatorName;

        /**
         * Any string is accepted here; no enum or check limits the value to the two listed codes.
         */
        @ApiParam("例外类型：B=需求，A=供应")
        private String type;

        @ApiParam("例外信息编码")
        private String exceptionNumber;

        @ApiParam("例外信息描述")
        private String exception;

        @ApiParam("信号灯：red/yellow/green")
        private String light;

        @ApiParam("优先级")
        private String priority;

        @ApiParam("例外产生原因")
        private String description;

        /**
         * A primitive int, so an Item whose count was never set reports 0, while the String fields
         * report null in that case.
         */
        @ApiParam("例外数量")
        private int count;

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

        public String getOperatorId() {
            return operatorId;
        }

        public void setOperatorId(String operatorId) {
            this.operatorId = operatorId;
        }

        public String getOperatorName() {
            return operatorName;
        }

        public void setOperatorName(String operatorName) {
            this.operatorName = operatorName;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getExceptionNumber() {
            return exceptionNumber;
        }

        public void setExceptionNumber(String exceptionNumber) {
            this.exceptionNumber = exceptionNumber;
        }

        public String getException() {
            return exception;
        }

        public void setException(String exception) {
            this.exception = exception;
        }

        public String getLight() {
            return light;
        }

        public void setLight(String light) {
            this.light = light;
        }

        public String getPriority() {
            return priority;
        }

        public void setPriority(String priority) {
            this.priority = priority;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
