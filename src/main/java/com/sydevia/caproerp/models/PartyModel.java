/*
 * Serializable party record holding contact details, location, status and type ids, account type,
 * licence and tax numbers, and a balance. Parties are keyed by partyId, with equals and hashCode
 * built on it, so sets, maps and list lookups treat two records with the same id as one. toString
 * leaves out the country, state, party type and account type Local names, activityId and
 * countryCode.
 */
package com.sydevia.caproerp.models;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class PartyModel implements Serializable {

	public long partyId, assignedUserId, partyStatus, countryId, stateId, partyTypeId, accountTypeId;
	public String partyName, partyNameLocal, location, contactNo, whatsappNo, email, latitude,
			longitude, startTime, endTime, countryName, stateName, countryNameLocal, stateNameLocal, partyTypeName,
			partyCode, partyTypeNameLocal, accountTypeName, accountTypeNameLocal, currencyCode,
			licenseNo, taxNo, contactPerson;
	public double balanceAmt;
	public String partyImage;
	public long activityId;
	public String countryCode;

	@Override
	public String toString() {
		return "PartyModel{" +
				"partyId=" + partyId +
				", assignedUserId=" + assignedUserId +
				", partyStatus=" + partyStatus +
				", countryId=" + countryId +
				", stateId=" + stateId +
				", partyTypeId=" + partyTypeId +
				", accountTypeId=" + accountTypeId +
				", partyName='" + partyName + '\'' +
				", partyNameLocal='" + partyNameLocal + '\'' +
				", location='" + location + '\'' +
				", contactNo='" + contactNo + '\'' +
				", whatsappNo='" + whatsappNo + '\'' +
				", email='" + email + '\'' +
				", licenseNo='" + licenseNo + '\'' +
				", taxNo='" + taxNo + '\'' +
				", contactPerson='" + contactPerson + '\'' +
				", latitude='" + latitude + '\'' +
				", longitude='" + longitude + '\'' +
				", startTime='" + startTime + '\'' +
				", endTime='" + endTime + '\'' +
				", partyImage='" + partyImage + '\'' +
				", countryName='" + countryName + '\'' +
				", stateName='" + stateName + '\'' +
				", partyTypeName='" + partyTypeName + '\'' +
				", partyCode='" + partyCode + '\'' +
				", accountTypeName='" + accountTypeName + '\'' +
				", currencyCode='" + currencyCode + '\'' +
				", balanceAmt=" + balanceAmt +
				'}';
	}

	/**
	 * Parties are equal when partyId matches. hashCode is derived from partyId, so equal parties
	 * share a hash key.
	 */
	@Override
	public boolean equals(@Nullable Object obj) {
		PartyModel partyModel = null;
		if (obj instanceof PartyModel) {
			partyModel = (PartyModel) obj;
		}
		return partyModel != null && partyModel.partyId == this.partyId;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of its high and low halves: partyId 5 gives 5,
		// while 2^32+1 gives 1 XOR 1, which is 0.
		return (int) (partyId ^ (partyId >>> 32));
	}

	/**
	 * Only id, name and image have getters; other fields are read directly.
	 */
	public long getPartyId() {
		return partyId;
	}

	public String getPartyName() {
		return partyName;
	}

	public String getPartyImage() {
		return partyImage;
	}
}
