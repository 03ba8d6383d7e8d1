/*
 * Carries the single optional input of the on-time delivery detail queries, the organisation id.
 * A null or zero value leaves the choice to the consumer, which falls back to the signed-in
 * organisation.
 */
package kd.mmc.mps.webapi.model;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 准时交付明细查询 - 入参
 */
@ApiModel
public class OnTimeDeliveryDetailParam implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiParam("组织ID（非必录），为空或0时取当前登录组织，用于定位默认非模拟运行方案")
    private Long orgId;

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }
}
