/* Stand-in for the QuickBlox Android SDK (not on Maven Central), written from its callers in im.getsocial.sdk.chat; it talks to the in-process QBServer. */
package com.quickblox.core.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Query rules (eq, in, or, lt, a descending sort and a page limit), applied by the stand-in server
 * to the fields of each record.
 */
public class QBRequestGetBuilder {
    private final List<Object[]> rules = new ArrayList<Object[]>();
    private int pagesLimit = 100;
    private String sortDesc;

    public interface Fields<T> {
        Map<String, Object> fields(T item);
    }

    public void setPagesLimit(int pagesLimit) { this.pagesLimit = pagesLimit; }
    public void eq(String field, Object value) { rules.add(new Object[]{"eq", field, value}); }
    public void in(String field, Object... values) { rules.add(new Object[]{"in", field, values}); }
    public void or(String field, Object... values) { rules.add(new Object[]{"or", field, values}); }
    public void lt(String field, Object value) { rules.add(new Object[]{"lt", field, value}); }
    public void sortDesc(String field) { sortDesc = field; }

    private static boolean same(Object a, Object b) {
        return a == null || b == null ? a == b || "null".equals(String.valueOf(a == null ? b : a)) : String.valueOf(a).equals(String.valueOf(b));
    }

    private boolean matches(Map<String, Object> fields) {
        for (Object[] rule : rules) {
            Object value = fields.get((String) rule[1]);
            String op = (String) rule[0];
            if (op.equals("eq") && !same(value, rule[2])) {
                return false;
            } else if (op.equals("lt") && !(value != null && Double.parseDouble(String.valueOf(value)) < Double.parseDouble(String.valueOf(rule[2])))) {
                return false;
            } else if (op.equals("in") || op.equals("or")) {
                List<Object> wanted = new ArrayList<Object>();
                for (Object o : (Object[]) rule[2]) {
                    wanted.addAll(op.equals("or") ? Arrays.asList((Object[]) String.valueOf(o).split(",")) : Collections.singletonList(o));
                }
                Collection<?> have = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
                boolean found = false;
                for (Object h : have) {
                    for (Object w : wanted) {
                        found |= same(h, w);
                    }
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Filters, sorts and trims the records here in this process, whereas the QuickBlox builder
     * only turns these rules into request parameters that its server evaluates.
     */
    public <T> ArrayList<T> apply(Collection<T> items, final Fields<T> fields) {
        ArrayList<T> result = new ArrayList<T>();
        for (T item : items) {
            if (matches(fields.fields(item))) {
                result.add(item);
            }
        }
        if (sortDesc != null) {
            Collections.sort(result, new Comparator<T>() {
                @Override
                public int compare(T a, T b) {
                    return Double.compare(Double.parseDouble(String.valueOf(fields.fields(b).get(sortDesc))), Double.parseDouble(String.valueOf(fields.fields(a).get(sortDesc))));
                }
            });
        }
        while (result.size() > pagesLimit) {
            result.remove(result.size() - 1);
        }
        return result;
    }
}
