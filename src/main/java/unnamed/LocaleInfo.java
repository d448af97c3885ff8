package unnamed;

/**
 * A locale as language and country, e.g. "en_GB"; fullName is the language alone when the
 * country is not known.
 */
public final class LocaleInfo {
	public final String fullName;

	public LocaleInfo(String fullName) {
		this.fullName = fullName;
	}
}
