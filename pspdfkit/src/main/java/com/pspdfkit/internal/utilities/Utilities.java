package com.pspdfkit.internal.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.R;

import com.pspdfkit.exceptions.InvalidThemeException;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Predicate;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Objects;
import java.util.RandomAccess;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Various utility methods.
 */
public class Utilities {
    private static final String LOG_TAG = "PSPDFKit.Internal.Utilities";

    public static boolean equals(@Nullable Object a, @Nullable Object b) {
        return (a == b) || (a != null && a.equals(b));
    }

    // A special case of equals comparing two Strings using "equals", taking into consideration null values for
    // both strings and treating them as equal, as well as nulls vs. empty strings.
    public static boolean stringsEquals(@Nullable String a, @Nullable String b) {
        // Null and empty strings are treated as equal, so null and "" compare as equal, while two
        // non-empty strings use String.equals.
        return (TextUtils.isEmpty(a) && TextUtils.isEmpty(b)) || (a != null && a.equals(b));
    }

    /**
     * Safely closing any resource.
     *
     * @param resource to be safely closed.
     */
    public static void safelyClose(@Nullable Closeable resource) {
        // Every Throwable, including runtime errors from close, is swallowed and only logged, so
        // this method never throws.
        try {
            if (resource != null) {
                resource.close();
            }
        } catch (Throwable e) {
            PdfLog.i(LOG_TAG, "Awaiting for safe closing failed and the exception was ignored.");
        }
    }

    /**
     * Worker method, that checks, whether the page rotation is allowed by the system. It will
     * throw {@link IllegalArgumentException} when the page rotation is illegal.
     *
     * @param pageRotation to be checked.
     */
    public static void checkPageRotationIsAllowed(final int pageRotation) {
        // Only the right angles 0, 90, 180 and 270 are accepted; negative angles and angles of 360
        // or more are rejected.
        if (pageRotation != 0 && pageRotation != 90 && pageRotation != 180 && pageRotation != 270) {
            throw new IllegalArgumentException(
                    String.format("Illegal page rotation: %d. Page rotation may be one the following: %d, %d, %d, %d", pageRotation, 0, 90, 180, 270));
        }
    }

    /**
     * Safely returns first value from the {@link List} object or null, if doesn't exist.
     *
     * @param objects to obtain first value from.
     * @param <T>     type of the object.
     * @return first object from the {@link List} object
     */
    @Nullable
    public static <T> T firstOrNull(@Nullable List<T> objects) {
        if (objects == null) {
            return null;
        }
        // An empty list gives null; a list whose first element is null also gives null, so the two
        // cases cannot be told apart.
        return objects.size() < 1 ? null : objects.get(0);
    }

    /**
     * Safely returns item from {@link List} object or null if it isn't present there.
     *
     * @param list  {@link List} object to return item from.
     * @param index of item, that should be returned.
     * @param <T>   type of item.
     * @return item from {@link List} object or null if it is not present there.
     */
    @Nullable
    public static <T> T itemOrNull(@Nullable List<T> list, @IntRange(from = 0) int index) {
        if (list == null) {
            return null;
        }
        // A negative index is not checked here, and List.get then throws for it.
        return list.size() <= index ? null : list.get(index);
    }

    @Nullable
    public static <T> HashSet<T> setToHashSet(@Nullable Set<T> set) {
        if (set == null) {
            return null;
        }
        // A HashSet input is returned as the same instance, not copied, so changes to the result
        // also change the input.
        return set instanceof HashSet ? (HashSet<T>) set : new HashSet<>(set);
    }

    public static <T extends Enum<T>> void setFlag(@NonNull EnumSet<T> set, @NonNull T flag, boolean enabled) {
        if (enabled) {
            if (!set.contains(flag)) {
                set.add(flag);
            }
        } else {
            if (set.contains(flag)) {
                set.remove(flag);
            }
        }
    }

    public static <T> ArrayList<T> listToArrayList(@Nullable List<T> list) {
        if (list == null) {
            return null;
        }
        // An ArrayList input is returned as the same instance; any other list type is copied.
        return list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<>(list);
    }

    /**
     * Wraps a single element to a new ArrayList
     *
     * @param element some element.
     * @param <T>     some type
     * @return data wrapped in a list
     */
    public static <T> ArrayList<T> toArrayList(@Nullable T element) {
        // A null element yields null, not an empty list.
        if (element == null) {
            return null;
        }

        ArrayList<T> list = new ArrayList<>(1);
        list.add(element);
        return list;
    }

    public static int[] toPrimitiveArray(@Nullable List<Integer> boxedList) {
        if (boxedList == null) {
            return null;
        }

        int[] primitives = new int[boxedList.size()];

        int i = 0;

        for (Integer value : boxedList) {
            // Unboxing throws NullPointerException if the list contains a null element.
            primitives[i++] = value;
        }

        return primitives;
    }

    public static float[] toPrimitiveArray(@Nullable Float[] boxedArray) {
        if (boxedArray == null) {
            return null;
        }

        float[] primitiveArray = new float[boxedArray.length];

        for (int i = 0; i < boxedArray.length; ++i) {
            // Unboxing throws NullPointerException if the array contains a null element.
            primitiveArray[i] = boxedArray[i];
        }
        return primitiveArray;
    }

    public static long[] toPrimitiveArray(@Nullable Long[] boxedArray) {
        if (boxedArray == null) {
            return null;
        }

        long[] primitiveArray = new long[boxedArray.length];

        for (int i = 0; i < boxedArray.length; ++i) {
            // Unboxing throws NullPointerException if the array contains a null element.
            primitiveArray[i] = boxedArray[i];
        }
        return primitiveArray;
    }

    public static Float[] toBoxedArray(@Nullable float[] primitiveArray) {
        if (primitiveArray == null) {
            return null;
        }

        Float[] boxedArray = new Float[primitiveArray.length];
        for (int i = 0; i < primitiveArray.length; ++i) {
            boxedArray[i] = primitiveArray[i];
        }
        return boxedArray;
    }

    public static Long[] toBoxedArray(@Nullable long[] primitiveArray) {
        if (primitiveArray == null) {
            return null;
        }

        Long[] boxedArray = new Long[primitiveArray.length];

        for (int i = 0; i < primitiveArray.length; ++i) {
            boxedArray[i] = primitiveArray[i];
        }
        return boxedArray;
    }

    public static List<Integer> toBoxedList(@Nullable int[] primitiveArray) {
        if (primitiveArray == null) {
            return null;
        }

        List<Integer> boxedList = new ArrayList<>(primitiveArray.length);

        for (int value : primitiveArray) {
            boxedList.add(value);
        }

        return boxedList;
    }

    public static List<Float> toFloatList(@Nullable List<Long> longList) {
        if (longList == null) {
            return null;
        }

        List<Float> floatList = new ArrayList<>(longList.size());

        for (Long aLong : longList) {
            floatList.add(aLong.floatValue());
        }

        return floatList;
    }

    /**
     * Normalizes time points.
     *
     * @param timePoints to be normalized.
     * @return normalized time points.
     */
    public static List<Long> normalize(@Nullable List<Long> timePoints) {
        if (timePoints == null) {
            return null;
        }

        List<Long> normalizedPoints = new ArrayList<>(timePoints.size());
        if (timePoints.size() > 0) {
            // All values are made relative to the first one, so [1000, 1200, 1500] becomes [0,
            // 200, 500]; values are not sorted first, so earlier values after the first become
            // negative.
            Long offsetTime = timePoints.get(0);
            for (int i = 0; i < timePoints.size(); i++) {
                normalizedPoints.add(timePoints.get(i) - offsetTime);
            }
        }

        return normalizedPoints;
    }

    /**
     * Safely returns list, if exists or {@link java.util.Collections#emptyList()} if not.
     *
     * @param list to be checked.
     * @param <T>  type of item.
     * @return list, if exists or {@link java.util.Collections#emptyList()} if not.
     */
    @NonNull
    public static <T> List<T> listOrEmpty(@Nullable List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * Safely create new list and adds items from input list to it. Or it creates {@code null}
     * list.
     *
     * @param list to be copied
     * @param <T>  to be copied
     * @return new {@code ArrayList} that holds input data
     */
    @Nullable
    public static <T> List<T> copyOrNull(@Nullable List<T> list) {
        // The returned list is a copy of the list only; the items themselves are shared with the
        // input.
        return list == null ? null : new ArrayList<T>(list);
    }

    /**
     * Implementation of a simple struct/tuple. Specifically makes it easy to build literal hash maps by returning
     * a key-value pair.
     */
    public static class MapEntry<K, V> {
        public static <K, V> MapEntry<K, V> put(K key, V value) {
            return new MapEntry<>(key, value);
        }

        public final K key;
        public final V value;

        public MapEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Returns a map with the key-value pairs specified in the {@code items} argument. The returned map is unmodifiable.
     *
     * @param items The key-value pairs to add to the map.
     * @return An unmodifiable map with the requested key-value pairs.
     */
    @SafeVarargs
    @NonNull
    public static <K, V> Map<K, V> unmodifiableMap(MapEntry<K, V>... items) {
        // For duplicate keys the later entry wins, because HashMap.put replaces the earlier value.
        Map<K, V> map = new HashMap<>(items.length);
        for (MapEntry<K, V> item : items) {
            map.put(item.key, item.value);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Make an efficient copy of an existing map.
     *
     * @param map The map to copy.
     * @return A copy of {@code map} as a {@code HashMap}. If {@code map} is itself a {@code HashMap},
     * then it just returns {@code map}.
     */
    @Nullable
    public static <K, V> HashMap<K, V> mapToHashMap(@Nullable Map<K, V> map) {
        if (map == null) {
            return null;
        }
        // A HashMap input is returned as the same instance, so changes to the result also change
        // the input.
        return map instanceof HashMap ? (HashMap<K, V>) map : new HashMap<>(map);
    }

    /**
     * Interface that defines methods for comparing value, obtained by a key, to a pre-defined
     * value, obtained by the same key.
     *
     * @param <T> type of the input value.
     */
    public interface KeyComparator<T> {
        /**
         * Compares given input value for a key to a given key value.
         *
         * @param value      of the key to be compared against.
         * @param valueToKey to be compared from the input value.
         * @return zero if given values are equal to each other, a negative value if input value is less than
         * key value and a positive value if input value is greater than key value.
         */
        int compare(@NonNull T value, int valueToKey);

    }

    /**
     * Internal worker method, that performs binary search with given comparator, where the
     * pre-defined search value may be given.
     *
     * @param list       immutable list to perform binary search in.
     * @param index      to search.
     * @param comparator to compare.
     * @return index of given key, if this key is within the search list and a negative (-low - 1)
     * where low is the point where the key may be, if it is not present in the list.
     */
    public static <T> int binarySearchForKey(@NonNull List<T> list, int index, KeyComparator<T> comparator) {
        // For an empty list, -1 means insertion point 0.
        if (list.isEmpty()) {
            return -1;
        }
        // Lists without fast indexed access are scanned linearly, so every get does not walk the
        // list; the scan stops at the first element greater than the key and returns its insertion
        // point.
        if (!(list instanceof RandomAccess)) {
            ListIterator<T> iterator = list.listIterator();
            while (iterator.hasNext()) {
                int result = comparator.compare(iterator.next(), index);
                if (result == 0) {
                    return iterator.previousIndex();
                }
                if (result > 0) {
                    return -iterator.previousIndex() - 1;
                }
            }
            // The key is greater than every element, so the insertion point is the list size.
            return -list.size() - 1;
        }
        int low = 0;
        int mid = list.size();
        int high = mid - 1;

        int result = 1;

        while (low <= high) {
            mid = (low + high) >>> 1;
            result = comparator.compare(list.get(mid), index);

            if (result < 0) {
                low = mid + 1;
            } else if (result > 0) {
                high = mid - 1;
            } else {
                return mid; // key found
            }
        }
        // On a miss, mid is the last probed index: if the element there was greater, the insertion
        // point is mid and the result is -mid-1; otherwise it is mid+1 and the result is -mid-2.
        return -mid - (result > 0 ? 1 : 2); // key not found.
    }

    /**
     * Simple worker method, that removes the first element matching the given {@link Predicate}.
     *
     * @param collection from which the element has to be removed.
     * @param shouldBePredicate the first element which matches this predicate is deleted
     * @param <T>               type of the item.
     * @return {@code true} if an item was removed.
     */
    public static <T> boolean removeIf(@NonNull Collection<? extends T> collection, Predicate<? super T> shouldBePredicate) {
        for (Iterator<? extends T> it = collection.iterator(); it.hasNext(); ) {
            try {
                // Only the first matching element is removed, even if others also match.
                if (shouldBePredicate.test(it.next())) {
                    it.remove();
                    return true;
                }
            } catch (Throwable throwable) {
                // Checked exceptions from the RxJava predicate are rethrown wrapped as unchecked
                // exceptions; runtime exceptions and errors pass through as they are.
                throw Exceptions.propagate(throwable);
            }
        }

        return false;
    }

    /**
     * Returns the last element returned by the set's iterator, or the default element if the set is empty.
     *
     * @param set          to iterate.
     * @param defaultValue to return if the set is empty.
     * @return the last element of the set, or {@code defaultValue} if the set is empty.
     */
    @NonNull
    public static <T> T getLastElementOrDefault(@NonNull Set<T> set, @NonNull T defaultValue) {
        if (set.isEmpty()) {
            return defaultValue;
        }
        // For unordered sets, "last" depends on the set's iteration order, and every element is
        // visited.
        Iterator<T> iterator = set.iterator();
        T value = iterator.next();
        while (iterator.hasNext()) {
            value = iterator.next();
        }
        return value;
    }

    /**
     * This method will allow us to detect if an activity is properly using the theme during creation on layout inflation.
     *
     * @param context The current activity context to check for valid theme.
     * @throws InvalidThemeException Thrown if an invalid theme is used by the activity.
     */
    @SuppressLint("PrivateResource")
    public static void checkForValidTheme(@NonNull Context context) {
        TypedArray a = context.obtainStyledAttributes(R.styleable.AppCompatTheme);
        boolean windowActionBar = a.getBoolean(R.styleable.AppCompatTheme_windowActionBar, true);
        boolean windowNoTitle = a.getBoolean(R.styleable.AppCompatTheme_windowNoTitle, false);

        // Both attributes default to failing values, so a theme that leaves them undefined is
        // rejected.
        if (windowActionBar || !windowNoTitle) {
            a.recycle();
            throw new InvalidThemeException(
                    "The theme used by the provided context does not disable the decor window action bar. "
                            + "Please use a theme that sets 'windowActionBar' to false and 'windowNoTitle' "
                            + "to true (e.g. Theme.AppCompat.NoActionBar) or define those values in your "
                            + "custom theme and apply it to the context.");
        }

        boolean colorPrimary = a.hasValue(R.styleable.AppCompatTheme_colorPrimary);
        boolean colorPrimaryDark = a.hasValue(R.styleable.AppCompatTheme_colorPrimaryDark);
        boolean colorAccent = a.hasValue(R.styleable.AppCompatTheme_colorAccent);

        // Each check recycles the TypedArray before it throws, so it is also recycled on
        // failure.
        if (!colorPrimary || !colorPrimaryDark || !colorAccent) {
            a.recycle();
            throw new InvalidThemeException(
                    "The theme used by the provided context does not specify values for theme color attributes. "
                            + "Please use a Theme.AppCompat.NoActionBar theme and define your colors for the "
                            + "colorPrimary, colorPrimaryDark, and colorAccent attributes.");
        }

        a.recycle();
    }

    private static AtomicBoolean isRunningTest;

    /**
     * You can use this to detect if the current application is running tests.
     *
     * @return true, if currently running a test, false otherwise.
     */
    public static synchronized boolean isRunningTest() {
        // Synchronizing the method lets the class lookup run only once; the result is then cached
        // for the life of the process.
        if (isRunningTest == null) {
            boolean istest;
            try {
                // This detects only whether Espresso is present on the classpath, not whether a
                // test is actually running.
                Class.forName("androidx.test.espresso.Espresso");
                istest = true;
            } catch (ClassNotFoundException ignored) {
                istest = false;
            }

            isRunningTest = new AtomicBoolean(istest);
        }
        return isRunningTest.get();
    }

    public static boolean isRobolectric() {
        return Objects.equals(Build.DEVICE, "robolectric");
    }
}
