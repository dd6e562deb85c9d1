/*
 * A plain holder for one drug's details: identity, price, image path and many text sections. Only
 * six fields have setters (drugId, drugName, price, imgPath, dosageForm, pack); every other field
 * can only be read through this class's methods. All fields except price are Strings, so dates,
 * numbers and classes are kept as the raw text.
 */
package com.quarotra.chemist.bean;

/**
 * The detailed information of one drug (instructions for use).
 */
public class DrugDetailedInfoBean {

	/**
	 * A String here, while DrugboxDrugBean keeps its drug id as int, so comparing the two needs a
	 * conversion.
	 */
	private String drugId;
	private String drugName;
	/**
	 * The only numeric field; it reads 0.0 until set.
	 */
	private double price;
	private String imgPath;
	private String dosageForm;
	private String specification;
	private String pack;
	private String ingredient;
	private String trait;
	private String indication;
	private String usage;
	private String contraindication;
	private String announcements;
	private String untowardEffect;
	private String interaction;
	private String medicineFood;
	private String warining;
	private String medicationTips;
	private String fdaClass;
	private String womenDrug;
	private String kidDrug;
	private String oldDrug;
	private String overdose;
	private String pharmacology;
	private String toxicology;
	private String pharmacokinetics;
	private String chemical;
	private String store;
	/**
	 * Stored as text, with no date parsing done here.
	 */
	private String validityDate;
	private String approvalNum;
	private String enterprise;

	/**
	 * Each String getter returns null for a field that was never set.
	 */
	public String getDrugId() {
		return drugId;
	}
	public void setDrugId(String drugId) {
		this.drugId = drugId;
	}
	public String getDrugName() {
		return drugName;
	}
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	public String getDosageForm() {
		return dosageForm;
	}
	public void setDosageForm(String dosageForm) {
		this.dosageForm = dosageForm;
	}
	/**
	 * Read-only: specification has a getter but no setter, unlike dosageForm and pack.
	 */
	public String getSpecification() {
		return specification;
	}
	public String getPack() {
		return pack;
	}
	public void setPack(String pack) {
		this.pack = pack;
	}
	public String getIngredient() {
		return ingredient;
	}
	public String getTrait() {
		return trait;
	}
	public String getIndication() {
		return indication;
	}
	public String getUsage() {
		return usage;
	}
	public String getContraindication() {
		return contraindication;
	}
	public String getAnnouncements() {
		return announcements;
	}
	public String getUntowardEffect() {
		return untowardEffect;
	}
	public String getInteraction() {
		return interaction;
	}
	public String getMedicineFood() {
		return medicineFood;
	}
	public String getWarining() {
		return warining;
	}
	public String getMedicationTips() {
		return medicationTips;
	}
	public String getFdaClass() {
		return fdaClass;
	}
	public String getWomenDrug() {
		return womenDrug;
	}
	public String getKidDrug() {
		return kidDrug;
	}
	public String getOldDrug() {
		return oldDrug;
	}
	public String getOverdose() {
		return overdose;
	}
	public String getPharmacology() {
		return pharmacology;
	}
	public String getToxicology() {
		return toxicology;
	}
	public String getPharmacokinetics() {
		return pharmacokinetics;
	}
	public String getChemical() {
		return chemical;
	}
	public String getStore() {
		return store;
	}
	public String getValidityDate() {
		return validityDate;
	}
	public String getApprovalNum() {
		return approvalNum;
	}
	public String getEnterprise() {
		return enterprise;
	}
}
