/*
 * Three enums pair constants with fixed string keys, each key returned by getName(); the constants
 * group keys for drug-check arguments, drug info and check results.
 */
package com.quarotra.chemist.util;

public class PassParam {
	
	public enum DrugsCheckParam {
		
		DRUGID_ARG("drugsIdArg"),
		DRUGINFO("drugsInfo");
		
		
		/**
		 * Set once by the constructor; package-private, so code in this package can also read it
		 * directly.
		 */
		String paramName ;
		
		private DrugsCheckParam(String paramName){
			this.paramName = paramName ;
		}
		
		public String getName(){
			return paramName;
		}
	}
	
	public enum DrugInfoParam {
		
		DRUGID("drugId"),
		DRUGNAME("passDrugName"),
		DRUGINFO("passDrugInfo");
		
		String paramName ;
		
		private DrugInfoParam(String paramName){
			this.paramName = paramName ;
		}
		
		
		public String getName(){
			return paramName;
		}
	}
	
	public enum CheckResultParam{
		
		CHECKINFO("checkInfo"); ;
		
		String paramName ;
		
		private CheckResultParam(String paramName){
			this.paramName = paramName ;
		}
		
		public String getName(){
			return paramName;
		}
	}

}
