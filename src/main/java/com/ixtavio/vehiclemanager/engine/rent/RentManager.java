/*
 * Keeps one shared RentManager and builds the rent records handed to callers. instance() creates
 * the object on its first call, and getRentInfos() builds a new list on each call.
 */
package com.ixtavio.vehiclemanager.engine.rent;

import com.ixtavio.vehiclemanager.engine.rent.beans.RentInfo;

import java.util.ArrayList;
import java.util.List;

public class RentManager {

    private static RentManager instanceObject;

    /**
     * 获取单实例对象
     *
     * @return
     */
    public static RentManager instance() {
        if (instanceObject == null) {
            synchronized (RentManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instanceObject == null) {
                    instanceObject = new RentManager();
                }
            }
        }
        return instanceObject;
    }

    private RentManager() {

    }

    /**
     * 获取用户租借信息
     *
     * @return
     */
    public List<RentInfo> getRentInfos() {
        List<RentInfo> testInfos = new ArrayList<RentInfo>(35);
        // Builds exactly 35 records. Only the name changes, numbered 1 through 35; the duration
        // and both dates are the same fixed text in every record.
        for (int i = 0; i < 35; i++) {
            RentInfo testInfo = new RentInfo();
            testInfo.setName("张三" + (i + 1));
            testInfo.setDuration("2小时40分");
            testInfo.setStartDate("2015-07-03 15:20:30");
            testInfo.setEndDate("2015-07-03 15:20:30");
            testInfos.add(testInfo);
        }
        return testInfos;
    }
}
