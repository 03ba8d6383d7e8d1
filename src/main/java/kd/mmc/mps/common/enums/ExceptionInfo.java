/*
 * MPS exception codes read by the open APIs: the two plan-information exceptions kept for entries
 * outside MPS plan mode, and 113, whose name is matched against the exception text of a
 * calculation detail row.
 */
package kd.mmc.mps.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * MPS 例外信息
 */
public enum ExceptionInfo {

    /** 物料计划信息缺失 */
    CODE_88("88", "物料计划信息缺失"),
    /** 物料计划信息不可用 */
    CODE_90("90", "物料计划信息不可用"),
    /** 供应日期晚于需求日期 */
    CODE_113("113", "供应日期晚于需求日期");

    private final String code;
    private final String name;

    ExceptionInfo(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return ResManager.loadKDString(name, "ExceptionInfo_" + code, "mmc-mps-common");
    }
}
