package com.zennomex.alt399.userinfo.model;

import com.zennomex.alt399.userinfo.view.Salary;

/**
 * Payload of mc.salary.get: a Salary (staffNo, salaryId, content) with its pushTime
 * (yyyyMMddHHmmss).
 */
public class GetSalaryUserInfoRetDataModel extends Salary {
    /**
     * Uses the yyyyMMddHHmmss form of Salary's time field.
     */
    private String pushTime;

    public String getPushTime() {
        return pushTime;
    }
}
