package app.core;

/** Feature checks that report nothing as supported unless overridden. */
public abstract class FeatureProbe {

	public boolean isSupported() {
		return false;
	}

	/**
	 * Returns false for any input, including null.
	 */
	public boolean isSupportedFor(int[] value) {
		return false;
	}
}
