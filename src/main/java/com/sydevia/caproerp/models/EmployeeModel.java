/*
 * Serializable employee record holding ids, contact details, location, work hours, currency and
 * base salary, with getters for the id, name and image. toString prints most fields but leaves out
 * employeeCode and employeeDOB, so log output won't show them.
 */
package com.sydevia.caproerp.models;

import java.io.Serializable;

public class EmployeeModel implements Serializable {
	/**
	 * employeeStatus is a long, not a boolean, so any status code fits.
	 */
	public long employeeId, userId, employeeStatus, countryId, stateId;
	public String employeeCode, employeeName, employeeNameLocal, location, contactNo, whatsappNo,
			email, latitude, longitude, startTime, endTime, countryName, stateName, address, currencyCode, countryCode,
			employeeDOB;
	public double baseSalary;
	public String employeeImage;

	@Override
	public String toString() {
		return "EmployeeModel{" +
				"employeeId=" + employeeId +
				", userId=" + userId +
				", employeeStatus=" + employeeStatus +
				", countryId=" + countryId +
				", stateId=" + stateId +
				", employeeName='" + employeeName + '\'' +
				", employeeNameLocal='" + employeeNameLocal + '\'' +
				", location='" + location + '\'' +
				", contactNo='" + contactNo + '\'' +
				", whatsappNo='" + whatsappNo + '\'' +
				", email='" + email + '\'' +
				", latitude='" + latitude + '\'' +
				", longitude='" + longitude + '\'' +
				", startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				", countryName='" + countryName + '\'' +
				", stateName='" + stateName + '\'' +
				", address='" + address + '\'' +
				", currencyCode='" + currencyCode + '\'' +
				", countryCode='" + countryCode + '\'' +
				", baseSalary=" + baseSalary +
				", employeeImage=" + employeeImage +
				'}';
	}

	/**
	 * The getters cover only id, name and image; every other field is read directly as a public
	 * field.
	 */
	public long getEmployeeId() {
		return employeeId;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public String getEmployeeImage() {
		return employeeImage;
	}
}
