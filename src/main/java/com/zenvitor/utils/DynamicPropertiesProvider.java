package com.zenvitor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Properties are read from the file named by getSource() on first use and reloaded whenever the
 * file's modification time differs from the one recorded at the last load. A true
 * DEACTIVATE_DYNAMIC value in the loaded properties stops reloading.
 */
public abstract class DynamicPropertiesProvider {
	private File propFile;
	private Properties prop;
	private long lastPropTime;
	private static final String	PARAMNAME_DEACTIVATE_DYNAMIC = "DEACTIVATE_DYNAMIC"; 



	protected abstract String getSource() ;


	
		/**
		 * The path is resolved once, so later changes to what getSource() returns are never picked
		 * up.
		 */
		private synchronized File getPropFile() {
			if(propFile==null) {
				propFile = new File(getSource());
			}
			return propFile;
		}
	
		public String getParameter(String pKey) {
			try {
				// Values are trimmed. A missing key, or any failure while loading, yields null
				// instead of an exception.
				return getProp().getProperty(pKey).trim();
			}catch(Throwable e) {
				return null;
			}
		}
	
		public String getRequiredParameter(String pKey) {
			String answer_ = getParameter(pKey);
			// A missing or blank value returns the key itself, not null.
			return ((answer_!=null && !answer_.trim().equals(""))?answer_:pKey);
		}
		
		/**
		 * Will return the provided default value if something went wrong
		 */
		public int getIntParameter (String pKey, int pDefault) {
			try {
				return Integer.parseInt(getParameter(pKey));
			} catch(Throwable e) {
				return pDefault;
			}
		}

		/**
		 * Will return the provided default value if something went wrong
		 */
		public long getLongParameter (String pKey, long pDefault) {
			try {
				return Long.valueOf(getParameter(pKey)).longValue();
			} catch(Throwable e) {
				return pDefault;
			}
		}

		/**
		 * Will return the provided default value if something went wrong
		 */
		public double getDoubleParameter (String pKey, double pDefault) {
			try {
				return Double.valueOf(getParameter(pKey)).doubleValue();
			} catch(Throwable e) {
				return pDefault;
			}
		}

		/**
		 * Will return the provided default value if something went wrong
		 */
		public boolean getBooleanParameter (String pKey, boolean pDefault) {
			try {
				// Boolean.valueOf reads a missing key as false, so it is told apart here
				String value_ = getParameter(pKey);
				return (value_==null?pDefault:Boolean.valueOf(value_).booleanValue());
			} catch(Throwable e) {
				return pDefault;
			}
		}
		
		private boolean hasPropFileChanged() {
			if(!isDeactivateDynamic()) { //would have deactivated dynamic behaviour
				if(getPropFile().lastModified()!=lastPropTime) {
					return true;
				}
			}			
			return false;
		}
		
		/** 
		 * Hook called each time the property file is (re)loaded.
		 * */
		protected void refreshParameters() {
			
		}
		
		/** 
		 * The DEACTIVATE_DYNAMIC setting stops reloading
		 * when the property file changes.
		 * */		
		private boolean isDeactivateDynamic() {
			if(prop!=null) {
				// Only a value equal to "true", ignoring case, counts. A missing key reads as
				// false.
				if(new Boolean(prop.getProperty(PARAMNAME_DEACTIVATE_DYNAMIC)).booleanValue()) {
					return true;
				} 
			}
			return false;
		}
		
		
		/**
		 * Synchronized, so no other thread sees the new set before the file has been read into it.
		 */
		protected synchronized Properties getProp() {
			
			if(prop==null || hasPropFileChanged()){//load on first use or when the file changed
				
				prop = new Properties();
				
				FileInputStream fis_ = null; 
				try {
					fis_ = new FileInputStream(getPropFile());
					prop.load(fis_);
					
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fis_!=null) {
						try {
							fis_.close();
						} catch (IOException e) {
							e.printStackTrace();
						}	
					}
					// The time is recorded even when loading failed, so a failed read is not
					// retried until the file's timestamp changes again.
					lastPropTime = getPropFile().lastModified();
				}
				// The hook runs once the file has been read and its time recorded, so it sees the
				// new values and its own reads do not load the file again.
				refreshParameters();
			}
			return prop;
	}
	

}
