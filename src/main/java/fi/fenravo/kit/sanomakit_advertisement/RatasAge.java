package fi.fenravo.kit.sanomakit_advertisement;

import android.support.annotation.Nullable;

/**
 * Stores integer values for age field for RataS Age targeting
 */
public enum RatasAge {

	/**
	 * Codes run "1" to "8" in group order, and the age ranges follow each other without gaps.
	 */
	LESS_THAN_FIFTEEN("1", "0-14"),
	BETWEEN_FIFTEEN_AND_TWENTY_FOUR("2", "15-24"),
	BETWEEN_TWENTY_FIVE_AND_THIRTY_FOUR("3", "25-34"),
	BETWEEN_THIRTY_FIVE_AND_FORTY_FOUR("4", "35-44"),
	BETWEEN_FORTY_FIVE_AND_FIFTY_FOUR("5", "45-54"),
	BETWEEN_FIFTY_FIVE_AND_SIXTY_FOUR("6", "55-64"),
	BETWEEN_SIXTY_FIVE_AND_SEVENTY_FOUR("7", "65-74"),
	ABOVE_SEVENTY_FOUR("8", "75-200");

	/**
	 * Value of the age field that is expected by RataS servers.
	 */
	private String value;

	/**
	 * International age group string representation, i.e. "10-20"
	 */
	private String age;

	RatasAge(String value, String age){
		this.value = value;
		this.age = age;
	}

	/**
	 * Returns enum from given RataS age value
	 * @param value int value defined by RataS
	 * @return enum value, null if not found
	 */
	@Nullable
	public static RatasAge fromRatasValue(String value){
		// Matching is exact string equality, so "01" or " 1" finds nothing.
		for(RatasAge enumValue : RatasAge.values()){
			if(enumValue.value.equals(value))
				return enumValue;
		}
		// Null is also returned for a null value, because equals(null) is false.
		return null;
	}

	public String getAge(){
		return age;
	}
}
