/*
 * Stand-in for the run plan engine of the larger program: the algorithm steps are not rebuilt
 * here. Around them it does the service's own part: it resolves the run plan (the given one, else
 * the signed-in organisation's audited, enabled, default plan), takes the given steps or all the
 * plan's steps (stepentry.stepclass), and records the run as a new mps_orderpool_runlog record.
 */
package kd.mmc.mps.mservice.orderpool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.mps.mservice.api.orderpool.IOrderPoolRunPlanExecuteService;

/**
 * 订单履约运行方案执行服务（运行引擎替身）
 */
public class OrderPoolRunPlanExecuteServiceImpl implements IOrderPoolRunPlanExecuteService {

    private static final String ENTITY_RUN_PLAN = "mps_orderpoolrunplan";
    private static final String ENTITY_RUN_LOG = "mps_orderpool_runlog";
    /** 运行状态：已完成 */
    private static final String RUN_STATUS_FINISH = "C";

    @Override
    public Long executeRunPlan(Long runPlanId, List<Long> orderIds, List<String> stepClasses) {
        long orgId = RequestContext.get().getOrgId();
        DynamicObject runPlan;
        if (runPlanId != null) {
            runPlan = BusinessDataServiceHelper.loadSingle(runPlanId, ENTITY_RUN_PLAN);
            if (runPlan == null) {
                throw new KDException(ResManager.loadKDString("订单履约运行方案[%s]不存在。",
                        "OrderPoolRunPlanExecuteServiceImpl_0", "mmc-mps-mservice", runPlanId));
            }
        } else {
            runPlan = BusinessDataServiceHelper.loadSingle(ENTITY_RUN_PLAN, "id,stepentry.stepclass",
                    new QFilter[]{new QFilter("createorg.id", QCP.equals, orgId),
                            new QFilter("status", QCP.equals, "C"), new QFilter("enable", QCP.equals, "1"),
                            new QFilter("isdefaultscheme", QCP.equals, "1")});
            if (runPlan == null) {
                throw new KDException(ResManager.loadKDString("组织[%s]没有已审核、可用的默认订单履约运行方案。",
                        "OrderPoolRunPlanExecuteServiceImpl_1", "mmc-mps-mservice", orgId));
            }
        }

        List<String> steps = stepClasses;
        // Null or empty stepClasses falls back to the plan's stepentry classes, in entry order.
        if (steps == null || steps.isEmpty()) {
            steps = new ArrayList<>();
            DynamicObjectCollection stepEntries = runPlan.getDynamicObjectCollection("stepentry");
            if (stepEntries != null) {
                for (DynamicObject stepEntry : stepEntries) {
                    steps.add(stepEntry.getString("stepclass"));
                }
            }
        }

        DynamicObject org = new DynamicObject();
        org.set("id", orgId);
        DynamicObject runLog = BusinessDataServiceHelper.newDynamicObject(ENTITY_RUN_LOG);
        runLog.set("runplan", runPlan);
        runLog.set("org", org);
        runLog.set("orderids", orderIds == null ? "" : orderIds.stream().map(String::valueOf)
                .collect(Collectors.joining(",")));
        runLog.set("stepclasses", String.join(",", steps));
        // This stub runs none of the steps: the log is marked finished at once, and orderIds are
        // only joined into text.
        runLog.set("runstatus", RUN_STATUS_FINISH);
        runLog.set("createtime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{runLog});
        // The id is read after save, which gives the new log the next free id of its entity.
        return runLog.getLong("id");
    }
}
