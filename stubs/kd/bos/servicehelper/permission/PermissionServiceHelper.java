/*
 * Stand-in for the host platform: function permission checks against the bos_permission grants of
 * the data file (user, org, app, form, permitem).
 */
package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {}

    public static int checkPermission(long userId, long orgId, String appId, String formId, String permItem) {
        QFilter filter = new QFilter("user", "=", userId);
        filter.and(new QFilter("org", "=", orgId));
        filter.and(new QFilter("app", "=", appId));
        filter.and(new QFilter("form", "=", formId));
        filter.and(new QFilter("permitem", "=", permItem));
        return QueryServiceHelper.queryOne("bos_permission", "id", filter.toArray()) != null ? 1 : 0;
    }
}
