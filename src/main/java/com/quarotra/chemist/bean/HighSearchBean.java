/*
 * Serializable holder of seven PresetDataBean lists for an advanced search. Each getter creates
 * and stores an empty list when its field is null, so callers can add to the result directly and
 * later calls return that same list. A setter may store null, and the next get then replaces it
 * with a fresh empty list. Java serialization of this object also requires every stored
 * PresetDataBean to be serializable.
 */
package com.quarotra.chemist.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HighSearchBean implements Serializable{

	/**
	 * Kept fixed so streams written earlier still deserialize while the fields stay compatible.
	 */
	private static final long serialVersionUID = -5750148268435606828L;
	private ArrayList<PresetDataBean> SympotList;
	private ArrayList<PresetDataBean> DiseaseList;
	private ArrayList<PresetDataBean> EffectList;
	private ArrayList<PresetDataBean> DiseaseHisList;
	private ArrayList<PresetDataBean> IrritList;
	private ArrayList<PresetDataBean> formList;
	private ArrayList<PresetDataBean> methodList;
	
	/**
	 * The first call on a null field returns and keeps a new empty list rather than null.
	 */
	public ArrayList<PresetDataBean> getSympotList() {
		if (SympotList==null){
			SympotList = new ArrayList<PresetDataBean>();
		}
		return SympotList;
	}
	public void setSympotList(ArrayList<PresetDataBean> sympotList) {
		SympotList = sympotList;
	}
	public ArrayList<PresetDataBean> getDiseaseList() {
		if (DiseaseList==null){
			DiseaseList = new ArrayList<PresetDataBean>();
		}
		return DiseaseList;
	}
	public void setDiseaseList(ArrayList<PresetDataBean> diseaseList) {
		DiseaseList = diseaseList;
	}
	public ArrayList<PresetDataBean> getEffectList() {
		if (EffectList==null){
			EffectList = new ArrayList<PresetDataBean>();
		}
		return EffectList;
	}
	public void setEffectList(ArrayList<PresetDataBean> effectList) {
		EffectList = effectList;
	}
	public ArrayList<PresetDataBean> getDiseaseHisList() {
		if (DiseaseHisList==null){
			DiseaseHisList = new ArrayList<PresetDataBean>();
		}
		return DiseaseHisList;
	}
	public void setDiseaseHisList(ArrayList<PresetDataBean> diseaseHisList) {
		DiseaseHisList = diseaseHisList;
	}
	public ArrayList<PresetDataBean> getIrritList() {
		if (IrritList==null){
			IrritList = new ArrayList<PresetDataBean>();
		}
		return IrritList;
	}
	public void setIrritList(ArrayList<PresetDataBean> irritList) {
		IrritList = irritList;
	}
	public ArrayList<PresetDataBean> getFormList() {
		if (formList==null){
			formList = new ArrayList<PresetDataBean>();
		}
		return formList;
	}
	public void setFormList(ArrayList<PresetDataBean> formList) {
		this.formList = formList;
	}
	public ArrayList<PresetDataBean> getMethodList() {
		if (methodList==null){
			methodList = new ArrayList<PresetDataBean>();
		}
		return methodList;
	}
	public void setMethodList(ArrayList<PresetDataBean> methodList) {
		this.methodList = methodList;
	}
}
