/*
 * Serializable profile of a person exchanged through Gson, covering life stage, gender, condition,
 * symptom, disease, effect, liver and kidney status, history, irritabilities and identity fields.
 * @SerializedName maps several fields to different JSON keys, so the Java name and the wire name
 * must be kept apart when changing either. Getters for the profile attributes and isPrimary return
 * "" in place of null. The getters for account, userName, userId and birthday return the raw
 * field, which may be null, and RelateUserListAdapter null-checks userId before comparing it.
 */
package com.quarotra.chemist.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserNewBean implements Serializable{
	/**
	 * Fixed for Java serialization compatibility; because it is static, Gson also leaves it out of
	 * JSON by default.
	 */
	private static final long serialVersionUID = -8876095297852841610L;
	/**
	 * The JSON key "lifeProcName" fills objectName; without the annotation, Gson would expect the
	 * key "objectName".
	 */
	@SerializedName("lifeProcName")
	private String objectName;//生理阶段
	@SerializedName("lifeProcId")
	private String objectId;//生理阶段ID
	@SerializedName("genderName")
	private String sexName;//性别
	@SerializedName("genderId")
	private String sexId;
	@SerializedName("womanStageName")
	private String femaleDiseaseName;//女性疾病
	@SerializedName("womanStageId")
	private String femaleDiseaseId;
	/**
	 * Fields without an annotation use their own name as the JSON key, e.g. "symptomName".
	 */
	private String symptomName;
	private String symptomId;
	private String diseaseName;
	private String diseaseId;
	private String effectName;
	private String efffectId;
	@SerializedName("liverStatusName")
	private String liverName;
	@SerializedName("liverStatusId")
	private String liverId;
	@SerializedName("renalStatusName")
	private String kidneyName;
	@SerializedName("renalStatusId")
	private String kidneyId;
	@SerializedName("cureHistory")
	private String diseaseHisName;
	private String diseaseHisId;
	/**
	 * The key must match the JSON exactly as written in the annotation; renaming it breaks the
	 * mapping.
	 */
	@SerializedName("irritablilities")
	private String irriName;
	private String irriId;
	private String isPrimary;//是否为用药关联人
	
	private String account;
	@SerializedName("personName")
	private String userName;
	@SerializedName("personId")
	private String userId;
	private String birthday;
	public String getObjectName() {
		// Null becomes "", so callers can call equals or concatenate without a check, but a
		// missing value and an empty one look the same.
		return objectName==null?"":objectName;
	}
	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}
	public String getObjectId() {
		return objectId==null?"":objectId;
	}
	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
	public String getSexName() {
		return sexName==null?"":sexName;
	}
	public void setSexName(String sexName) {
		this.sexName = sexName;
	}
	public String getSexId() {
		return sexId==null?"":sexId;
	}
	public void setSexId(String sexId) {
		this.sexId = sexId;
	}
	public String getFemaleDiseaseName() {
		return femaleDiseaseName==null?"":femaleDiseaseName;
	}
	public void setFemaleDiseaseName(String femaleDiseaseName) {
		this.femaleDiseaseName = femaleDiseaseName;
	}
	public String getFemaleDiseaseId() {
		return femaleDiseaseId==null?"":femaleDiseaseId;
	}
	public void setFemaleDiseaseId(String femaleDiseaseId) {
		this.femaleDiseaseId = femaleDiseaseId;
	}
	public String getSymptomName() {
		return symptomName==null?"":symptomName;
	}
	public void setSymptomName(String symptomName) {
		this.symptomName = symptomName;
	}
	public String getSymptomId() {
		return symptomId==null?"":symptomId;
	}
	public void setSymptomId(String symptomId) {
		this.symptomId = symptomId;
	}
	public String getDiseaseName() {
		return diseaseName==null?"":diseaseName;
	}
	public void setDiseaseName(String diseaseName) {
		this.diseaseName = diseaseName;
	}
	public String getDiseaseId() {
		return diseaseId==null?"":diseaseId;
	}
	public void setDiseaseId(String diseaseId) {
		this.diseaseId = diseaseId;
	}
	public String getEffectName() {
		return effectName==null?"":effectName;
	}
	public void setEffectName(String effectName) {
		this.effectName = effectName;
	}
	public String getEfffectId() {
		return efffectId==null?"":efffectId;
	}
	public void setEfffectId(String efffectId) {
		this.efffectId = efffectId;
	}
	public String getLiverName() {
		return liverName==null?"":liverName;
	}
	public void setLiverName(String liverName) {
		this.liverName = liverName;
	}
	public String getLiverId() {
		return liverId==null?"":liverId;
	}
	public void setLiverId(String liverId) {
		this.liverId = liverId;
	}
	public String getKidneyName() {
		return kidneyName==null?"":kidneyName;
	}
	public void setKidneyName(String kidneyName) {
		this.kidneyName = kidneyName;
	}
	public String getKidneyId() {
		return kidneyId==null?"":kidneyId;
	}
	public void setKidneyId(String kidneyId) {
		this.kidneyId = kidneyId;
	}
	public String getDiseaseHisName() {
		return diseaseHisName==null?"":diseaseHisName;
	}
	public void setDiseaseHisName(String diseaseHisName) {
		this.diseaseHisName = diseaseHisName;
	}
	public String getDiseaseHisId() {
		return diseaseHisId==null?"":diseaseHisId;
	}
	public void setDiseaseHisId(String diseaseHisId) {
		this.diseaseHisId = diseaseHisId;
	}
	public String getIrriName() {
		return irriName==null?"":irriName;
	}
	public void setIrriName(String irriName) {
		this.irriName = irriName;
	}
	public String getIrriId() {
		return irriId==null?"":irriId;
	}
	public void setIrriId(String irriId) {
		this.irriId = irriId;
	}
	/**
	 * The getters for account, userName, userId and birthday return the field as stored, so null
	 * can reach callers, unlike the ""-defaulting getters above.
	 */
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	/**
	 * Static accessor for the serialization constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}	
	/**
	 * Defaults to "", like the profile getters above.
	 */
	public String getIsPrimary() {
		return isPrimary==null?"":isPrimary;
	}
	public void setIsPrimary(String isPrimary) {
		this.isPrimary = isPrimary;
	}
	
}
