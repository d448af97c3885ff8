package unnamed;

/**
 * The forecast layer that a set of wind records belongs to, told apart by its id.
 */
public final class ForecastData {
	public final int id;

	public ForecastData(int id) {
		this.id = id;
	}

	public boolean equals(Object obj) {
		return obj instanceof ForecastData && ((ForecastData) obj).id == id;
	}

	public int hashCode() {
		return id;
	}
}
