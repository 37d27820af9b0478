// Stand-in for the platform interface kd.bos.inte.api.IInteService: the system's regional settings.
package kd.bos.inte.api;

import kd.bos.dataentity.entity.DynamicObject;

public interface IInteService {

    /** The system's time zone: a row whose "number" is the zone id (e.g. "Asia/Shanghai"). */
    DynamicObject getSysTimezone();
}
