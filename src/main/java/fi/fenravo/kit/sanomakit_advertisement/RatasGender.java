package fi.fenravo.kit.sanomakit_advertisement;

import android.support.annotation.Nullable;

import com.appnexus.opensdk.AdView;

/**
 * Stores integer values for gender for RataS gender targeting
 */
public enum RatasGender {

	/**
	 * Maps the RataS code to the AppNexus gender constant.
	 */
	MALE("1", AdView.GENDER.MALE),
	FEMALE("2", AdView.GENDER.FEMALE);

	private String value;
	private AdView.GENDER gender;

	RatasGender(String value, AdView.GENDER gender){
		this.value = value;
		this.gender = gender;
	}

	/**
	 * Gets enum value from String
	 * @param value integer value given by RataS
	 * @return enum value, null if not found
	 */
	@Nullable
	public static RatasGender fromRatasValue(String value){
		// Only "1" and "2" match; any other string, including null, gives null.
		for(RatasGender enumValue : RatasGender.values()){
			if(enumValue.value.equals(value))
				return enumValue;
		}
		return null;
	}

	public AdView.GENDER getGender(){
		return gender;
	}
}
