/*
 * Static helpers for strings and arrays: slicing where negative indexes count from the end, split,
 * join and replace, and reflective array copying and resizing. It also holds platform logging,
 * shared empty arrays and angle conversion factors. Slicing clamps out-of-range indexes instead of
 * throwing.
 */
package com.solvelix.adventuresmash;

import android.util.Log;

import java.lang.reflect.Array;
import java.text.NumberFormat;
import java.util.Vector;

class StringUtils
{
    /**
     * Unlike new String[count], every slot holds an empty string rather than null.
     */
    public static String[] newStrings(int count)
    {
        String[] newArray = new String[count];
        for (int i = 0; i < count; i++)
            newArray[i] = "";
        return newArray;
    }
    static String substringFrom(String str, int startIndex)
    {
        return substringRange(str, startIndex, str.length());
    }
    /**
     * Negative indexes count back from the end once, then are clamped into 0..length, so
     * substringRange("hello", -3, -1) gives "ll". An end at or before the start gives an empty
     * string.
     */
    static String substringRange(String str, int startIndex, int endIndex)
    {
        int len = str.length();

        if (startIndex < 0)
            startIndex += len;
        if (startIndex < 0)
            startIndex = 0;
        else if (startIndex > len)
            startIndex = len;

        if (endIndex < 0)
            endIndex += len;
        else if (endIndex > len)
            endIndex = len;

        if (endIndex <= startIndex)
            return "";

        return str.substring(startIndex, endIndex);
    }
    /**
     * An empty delimiter yields one string per character. Otherwise a first pass counts delimiters
     * to size the result and a second cuts between them, keeping empty pieces: split("a,,b", ",")
     * gives a, an empty string and b, and an empty input gives one empty string.
     */
    public static String[] split(String str, String del)
    {
        if (del.length() == 0)
        {
            String[] result = new String[str.length()];
            for (int i = 0; i < str.length(); i++)
                result[i] = String.valueOf(str.charAt(i));
            return result;
        }

        int count = 1;
        int offset = 0;
        while (true)
        {
            int index = str.indexOf(del, offset);
            if (index == -1)
                break;
            count++;
            offset = index + del.length();
        }
        String[] result = new String[count];

        offset = 0;
        for (int i = 0; i < count; i++)
        {
            int index = str.indexOf(del, offset);
            if (index == -1)
            {
                index = str.length();
            }
            result[i] = substringRange(str, offset, index);
            offset = index + del.length();
        }
        return result;
    }
    /**
     * Zero elements give an empty string, and one element is returned unchanged.
     */
    public static String join(String del, String[] arr)
    {
        if (arr.length <= 1)
            return arr.length == 0 ? "" : arr[0];

        StringBuilder str = new StringBuilder(arr[0]);
        boolean needDel = del.length() > 0;
        for (int i = 1; i < arr.length; i++)
        {
            if (needDel)
                str.append(del);
            str.append(arr[i]);
        }
        return str.toString();
    }
    /**
     * Scanning resumes after the inserted text, so a replacement containing find is not replaced
     * again: replacing a with aa in "aa" gives "aaaa".
     */
    public static String replaceAll(String source, String find, String replace)
    {
        int offset = 0;
        while (true)
        {
            int index = source.indexOf(find, offset);
            if (index == -1)
                break;

            source = source.substring(0, index) + replace + source.substring(index + find.length());
            offset = index + replace.length();
        }
        return source;
    }
    /**
     * Gives an empty string when log is empty. Otherwise it gives log followed by the stored lines
     * from the last index down to index 1, each ending in a newline.
     */
    static String dump()
    {
        String result;
        if (log.length() == 0)
        {
            result = "";
        } else
        {
            result = log + "\n";
            int i = logLines.size() - 1;
            while (i > 0)
            {
                result = result + (String)logLines.elementAt(i) + "\n";
                i--;
            }
        }
        return result;
    }
    static int logMessage(String message)
    {
        Log.v("Monkey", message);
        return 0;
    }
    /**
     * Never returns; it always throws a RuntimeException carrying message.
     */
    static int fail(String message)
    {
        throw new RuntimeException(message);
    }
    static boolean[] emptyBooleans = new boolean[0];
    static int[] emptyInts = new int[0];
    static float[] emptyFloats = new float[0];
    static String[] emptyStrings = new String[0];
    /**
     * Each int is narrowed to a char, keeping only its low 16 bits.
     */
    public static String intsToString(int[] chars)
    {             
        int n = chars.length;
        char[] ch = new char[n];
        for (int i = 0; i < n; i++)
            ch[i] = (char)chars[i];
            
        return new String(ch, 0, n);
    }
    /**
     * Gives one int per UTF-16 char, so characters outside the basic plane become two ints.
     */
    static int[] stringToInts(String value)
    {
        int[] result = new int[value.length()];
        for (int i = 0; i < value.length(); i++)
            result[i] = value.charAt(i);
        return result;
    }
    static int arrayLength(Object array)
    {
        return array != null ? Array.getLength(array) : 0;
    }
    /**
     * Follows the same slicing rules as substringRange and returns a new array of the same
     * component type. A five-element array with -2 and 5 gives its last two elements, an empty
     * range gives a zero-length array, and null gives null.
     */
    static Object copyRange(Object array, int offset, int index)
    {
        if (array == null)
            return null;

        Class arrClass = array.getClass();
        int length = Array.getLength(array);
        if (offset < 0)
            offset += length;
        if (offset < 0)
            offset = 0;
        else if (length < offset)
            offset = length;
        if (index < 0)
            index += length;
        else if (length < index)
            index = length;
        if (index < offset)
            index = offset;
        int resultLength = index - offset;
        Object result = Array.newInstance(arrClass.getComponentType(), resultLength);
        if (resultLength > 0)
            System.arraycopy(array, offset, result, 0, resultLength);
        return result;
    }
    /**
     * A null array yields newCount empty strings. Otherwise the prefix is copied, truncated when
     * shrinking, and the added slots are filled with empty strings.
     */
    static String[] resizeStrings(String[] array, int newCount)
    {
        String[] newArray;
        if (array == null)
        {
            newArray = newStrings(newCount);
            return newArray;
        }

        int oldCount = array.length;
        newArray = new String[newCount];
        int copyCount = oldCount < newCount ? oldCount : newCount;
        if (copyCount > 0)
            System.arraycopy(array, 0, newArray, 0, copyCount);
        for (int i = oldCount; i < newCount; i++)
            newArray[i] = "";
        return newArray;
    }
    /**
     * Always allocates a new array, copying as many leading elements as fit; added slots keep Java
     * defaults. The cast to T is unchecked, so subclass must match the caller's array type.
     */
    static <T> T resizeArray(Object array, int count, Class subclass)
    {
        Object newArray;
        if (array == null)
        {
            newArray = Array.newInstance(subclass, count);
            return (T) newArray;
        }

        int oldCount = Array.getLength(array);
        newArray = Array.newInstance(subclass, count);
        int copyCount = oldCount < count ? oldCount : count;
        if (copyCount > 0)
            System.arraycopy(array, 0, newArray, 0, copyCount);
        return (T) newArray;
    }
    /**
     * Gives null instead of throwing when object is not a clazz instance, including null.
     */
    public static <T> T cast(Class<T> clazz, Object object)
    {
        return clazz.isInstance(object) ? clazz.cast(object) : null;
    }
    
    static String log = "";
    static Vector logLines = new Vector();
    static float degToRad = (float)0.017453292519943295;
    static float radToDeg = (float)57.2957795130823229;
    static NumberFormat numberFormat = NumberFormat.getInstance();
}
