/*
 * Serializable holder of one preset row. Every field except name has only a getter, so name is the
 * one value callers can change after the object is filled. Every field is kept as text, visit_freq
 * and typeOrder included.
 */
package com.quarotra.chemist.bean;

import java.io.Serializable;

/**
 * One preset item (symptom, disease, effect, history, allergy, dosage form or usage).
 */
public class PresetDataBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String keyid;
	private String name;
	private String scope;
	private String visit_freq;
	private String typeOrder;
	private String formId;

	public String getId() {
		return id;
	}
	public String getKeyid() {
		return keyid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getScope() {
		return scope;
	}
	public String getVisit_freq() {
		return visit_freq;
	}
	public String getTypeOrder() {
		return typeOrder;
	}
	public String getFormId() {
		return formId;
	}
}
