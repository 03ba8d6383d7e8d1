/*
 * Stand-in for the host platform: saves new records into the in-memory store, giving each one
 * without an id the next free id of its entity.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public final class SaveServiceHelper {

    private SaveServiceHelper() {}

    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        for (DynamicObject entity : dataEntities) {
            DataStore.insert(entity);
        }
        return dataEntities;
    }
}
