/*
 * Constants holding the string error codes PAY001 through PAY005.
 */
package com.talsavia.pdk.api;

public class PtNetErrorCode {
	
   public static final String PAYONE = "PAY001" ;
   public static final String PAYTWO = "PAY002" ;
   public static final String PAYTHREE = "PAY003" ;
   public static final String PAYFOUR = "PAY004" ;
   public static final String PAYFIVE = "PAY005" ;
   
}
