/*
 * Regular-expression helpers that check e-mail addresses, split a mailto URI into its address and
 * query parameters, and turn a cookie header string into a name-to-value map.
 * validAndRecoverInfoFromMailto calls validEMail on the captured address before collecting
 * parameters with the shared key=value pattern. Every method compiles its pattern on each call.
 * main runs the same patterns on fixed sample strings and prints what they capture.
 */
package com.gi.androidutilities.manager;

import com.gi.androidutilities.manager.dto.EmailInfo;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegExpManager {

	/**
	 * Anchored at both ends; the text after the last dot must be 2 to 4 letters.
	 */
	private static final String EMAIL_PATTERN = "^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}$";
	
	/**
	 * Group 1 is the address and group 3 the query text after '?', which is null when there is no
	 * '?'.
	 */
	private static final String MAILTO_PATTERN = "mailto:([A-Za-z0-9._%+-]+@[A-Za-z0-9._-]+.[A-Za-z]+)(\\?((.)*))?";
	
	private static final String PARAMETERS_PATTERN = "(\\w+)=([^&]+)";
	
	private static final String COOKIES_PATTER = "([^=]+)=([^\\;]+);?";
	private static final String COOKIES_PATTER_EXAMPLE = "JSESSIONID=SESSION_ID_PLACEHOLDER; vfgestoken=TOKEN_PLACEHOLDER; vfgssotoken=\"SSO_TOKEN_PLACEHOLDER\"";
	
	
	public static void main(String[] args) {
    	try{
    		String test = "mailto:usuario@correo.example?cc=otro@ejemplo.example&subject=Omgaa";
    		
    		Pattern pattern = Pattern.compile("mailto:([A-Za-z0-9._]+@[A-Za-z0-9._]+.[A-Za-z]+)\\?((.)*)");
    		Matcher matcher = pattern.matcher(test);
    		
	    	if (matcher.matches()){
	    		System.out.println(matcher.group(0));
	    		System.out.println(matcher.group(1));
	    		System.out.println(matcher.group(2));
	    		System.out.println(matcher.group(3));
	    	}   	 
	    	
    		pattern = Pattern.compile(PARAMETERS_PATTERN);
    		// Group 2 of the mailto match is the query after '?', here the cc and subject pairs.
    		matcher = pattern.matcher(matcher.group(2));
    		HashMap<String, String> paramsMap = new HashMap<String, String>();
    		
    		while(matcher.find()){
    			paramsMap.put(matcher.group(1), matcher.group(2));
	        }
    		System.out.println(paramsMap);
    		
    		
			pattern = Pattern.compile(COOKIES_PATTER);
			matcher = pattern.matcher(COOKIES_PATTER_EXAMPLE);
			paramsMap = new HashMap<String, String>();
			
			while(matcher.find()){
				paramsMap.put(matcher.group(1), matcher.group(2));
	        }
			System.out.println(paramsMap);
	    	
    	}
    	catch (Exception e) {
    		System.out.println("Fallo");
			e.printStackTrace();
		}
    	
	}
	
	
	
	public static boolean validEMail(String email){
		boolean valid = false;
		
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		try {
			// Null, empty or all-space input gives false without matching.
			valid = email != null && !email.trim().equals("") && pattern.matcher(email).matches();
		} catch (Exception e) {}
		 
		return valid;
	}
	
	public static EmailInfo validAndRecoverInfoFromMailto(String mailto){
		EmailInfo emailInfo = null;
		
		try {
			Pattern pattern = Pattern.compile(MAILTO_PATTERN);
    		Matcher matcher = pattern.matcher(mailto);
    		
	    	// The captured address must also pass the anchored e-mail pattern before any parameter
	    	// is read.
	    	if (matcher.matches() && validEMail(matcher.group(1))){
	    		emailInfo = new EmailInfo(matcher.group(1));
	    		
	    		if(matcher.group(3) != null){
		    		Pattern p = Pattern.compile(PARAMETERS_PATTERN);
		    		Matcher m = p.matcher(matcher.group(3));
		    		
		    		while(m.find()){
		        		emailInfo.getParameters().put(m.group(1), m.group(2));
		            }	
	    		}
	    		
	    		return emailInfo;
	    		
	    	}   	 
    		
		} catch (Exception e) {
			System.out.println("Fallo al validar el mailto");
			// A null argument throws inside matcher and ends here, giving null just as a
			// non-matching string does.
			emailInfo = null;
		}
		
		return emailInfo; 
	}
	
	
	public static HashMap<String, String> getCookieMap(String cookieRaw){
		Pattern pattern = Pattern.compile(COOKIES_PATTER);
		Matcher matcher = pattern.matcher(cookieRaw);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		
		while(matcher.find()){
			try {
				// Trimming drops the space after each ';', so "a=1; b=2" maps a to 1 and b to 2.
				paramsMap.put(matcher.group(1).trim(), matcher.group(2).trim());	
			} catch (Exception e) {}
			
        }
		return paramsMap;
	}
	
}
