/*
 * Carries the single required input of the order promise analysis query, a list of order pool ids
 * as strings.
 */
package kd.mmc.mps.webapi.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 订单履约承诺分析 - 入参
 */
@ApiModel
public class OrderPromiseAnalysisQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The setter accepts null or an empty list; no code in this class enforces the required flag.
     */
    @ApiParam(value = "订单履约单ID集合（必录），元素为不超过19位数字", required = true)
    private List<String> orderPoolIds;

    public List<String> getOrderPoolIds() {
        return orderPoolIds;
    }

    public void setOrderPoolIds(List<String> orderPoolIds) {
        this.orderPoolIds = orderPoolIds;
    }
}
