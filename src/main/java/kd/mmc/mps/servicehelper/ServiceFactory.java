/*
 * Hands out the implementation registered for a service interface, by the implementation's class
 * name, so callers depend on the interface alone.
 */
package kd.mmc.mps.servicehelper;

import java.util.HashMap;
import java.util.Map;

import kd.mmc.mps.mservice.api.orderpool.IOrderPoolRunPlanExecuteService;

/**
 * MPS 服务工厂
 */
public final class ServiceFactory {

    /** 服务接口 → 实现类名 */
    private static final Map<String, String> SERVICE_MAP = new HashMap<>(4);

    static {
        SERVICE_MAP.put(IOrderPoolRunPlanExecuteService.class.getName(),
                "kd.mmc.mps.mservice.orderpool.OrderPoolRunPlanExecuteServiceImpl");
    }

    private ServiceFactory() {}

    /**
     * 获取服务实例
     *
     * @param serviceClass 服务接口
     * @return 服务实现实例
     */
    public static Object getService(Class<?> serviceClass) {
        String implClassName = SERVICE_MAP.get(serviceClass.getName());
        if (implClassName == null) {
            throw new IllegalArgumentException("No service registered for " + serviceClass.getName());
        }
        try {
            return Class.forName(implClassName).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create service " + implClassName, e);
        }
    }
}
