// Stand-in for the Leanplum SDK's Var: no server changes a variable, so each keeps its default.
package com.leanplum;

public class Var<T> {
    final T value;

    Var(T value) {
        this.value = value;
    }

    public static <T> Var<T> define(String name, T defaultValue) {
        return new Var<T>(defaultValue);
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
