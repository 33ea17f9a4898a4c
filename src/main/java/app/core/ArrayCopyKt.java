/*
 * Copies the half-open range from startIndex up to endIndex of one object array into another at
 * destinationOffset, after null checks on both arrays. For example, start 2 and end 5 copy three
 * elements, and an end below the start makes System.arraycopy throw.
 */
package app.core;

public abstract class ArrayCopyKt extends ActivityHelper {
	public static final void copyInto(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
		ActivityHelper.checkNotNull(source, "<this>");
		ActivityHelper.checkNotNull(destination, "destination");
		System.arraycopy(source, startIndex, destination, destinationOffset, endIndex - startIndex);
	}
}
