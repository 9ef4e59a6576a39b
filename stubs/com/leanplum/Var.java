// Stand-in for the Leanplum SDK's Var: no server changes a variable, so each keeps its default,
// unless a run sets it, as Leanplum's dashboard would, through the system property
// leanplum.<name> (e.g. -Dleanplum.wcpromo=1,0,0).
package com.leanplum;

public class Var<T> {
    final Object value;

    Var(Object value) {
        this.value = value;
    }

    public static <T> Var<T> define(String name, T defaultValue) {
        String set = System.getProperty("leanplum." + name);
        return new Var<T>(set != null ? set : defaultValue);
    }

    /**
     * A text value is read as a number where it is one, else gives 0.
     */
    public Number numberValue() {
        if (value instanceof Number) {
            return (Number) value;
        }
        try {
            return Double.valueOf(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String stringValue() {
        return String.valueOf(value);
    }
}
